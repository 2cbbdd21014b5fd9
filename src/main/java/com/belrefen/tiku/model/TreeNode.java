/*
 * Holds one node of an id-and-name tree with its child list and a selection flag; because it is
 * Serializable, the children list it holds must be serializable too.
 */
package com.belrefen.tiku.model;

import java.io.Serializable;
import java.util.List;

public class TreeNode implements Serializable {

    private int id;
    private String name;
    private List<TreeNode> children;

    private boolean selected;

    public String getName() {
        return name;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public List<TreeNode> getChildren() {
        return children;
    }
}
