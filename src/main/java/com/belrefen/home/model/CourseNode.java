/*
 * Plain mutable tree node: id, name, level and child nodes.
 */
package com.belrefen.home.model;

import java.util.List;

public class CourseNode {
	public int id;
	public String name;
	public List<CourseNode> children;
	public int level;
}
