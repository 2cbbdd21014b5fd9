/*
 * Plain holder of a material's type, title, url and path, each set and read through a matching
 * setter and getter, with no checks or defaults.
 */
package com.belrefen.tiku.model;

public class Material {

	private int type;
	private String title;
	private String url;
	private String path;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
