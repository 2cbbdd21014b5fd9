package com.belrefen.tiku.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Catalog tree node. The children list is created lazily, so getChildren returns null until
 * addChild is called.
 */
public class CatalogNode implements Serializable {
	private int parentId;
	private String name;
	/**
	 * index is public and has no setter in this class.
	 */
	public int index;
	private int level;
	private boolean leaf;
	private List<CatalogNode> children;
	private int total;
	private int id;
	/**
	 * The node's handout; null when it has none.
	 */
	private VideoResource video;
	private String path;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param parentId
	 *            the parentId to set
	 */
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	/**
	 * @param node
	 *            the child to add
	 */
	public void addChild(CatalogNode node) {
		if (children == null) {
			children = new ArrayList<CatalogNode>();
		}
		children.add(node);
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param leaf
	 *            the leaf to set
	 */
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	/**
	 * @return the total
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @param total
	 *            the total to set
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param level
	 *            the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * @return the leaf
	 */
	public boolean isLeaf() {
		return leaf;
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @return the children
	 */
	public List<CatalogNode> getChildren() {
		return children;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the video
	 */
	public VideoResource getVideo() {
		return video;
	}

	public void setVideo(VideoResource video) {
		this.video = video;
	}

	public static class VideoResource implements Serializable {
		private String title;
		private String url;
		private long fileSize;

		/**
		 * Null in gives null out; fileSize comes from "duration" and is the file size in bytes.
		 */
		public static VideoResource fromJson(JSONObject obj) {
			if (obj == null) {
				return null;
			}
			VideoResource v = new VideoResource();
			v.title = obj.optString("title");
			v.url = obj.optString("url");
			v.fileSize = obj.optLong("duration");
			return v;
		}

		/**
		 * @return the url
		 */
		public String getUrl() {
			return url;
		}

		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * @return the fileSize
		 */
		public long getFileSize() {
			return fileSize;
		}
	}

	/**
	 * Returns an empty string, so logging shows no field data.
	 */
	@Override
	public String toString() {
		return "";
	}
}
