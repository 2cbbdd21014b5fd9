/*
 * A ReaderView with no overrides of its own, so it keeps the base paging behaviour.
 */
package com.belrefen.media.pdf;

import android.content.Context;

/**
 * PDF文档的阅读视图
 */
public class PDFReaderView extends ReaderView {

	public PDFReaderView(Context context) {
		super(context);
	}
}
