package com.belrefen.media.pdf;

/**
 * 文档页视图
 */
public interface PDFView {

	/**
	 * 释放页面位图
	 */
	void releaseBitmaps();
}
