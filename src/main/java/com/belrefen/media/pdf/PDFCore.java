/*
 * Opens a file read-only, hands the descriptor to PdfRenderer and renders pages on request.
 * onDestroy closes the renderer and then the descriptor, after which the renderer can no longer be
 * used.
 */
package com.belrefen.media.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * 打开的PDF文档,由系统的PdfRenderer渲染
 */
public class PDFCore {

	private ParcelFileDescriptor fileDescriptor;
	private PdfRenderer renderer;

	public PDFCore(Context context, String path) throws IOException {
		fileDescriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
		renderer = new PdfRenderer(fileDescriptor);
	}

	public int countPages() {
		return renderer.getPageCount();
	}

	/**
	 * 按指定宽度渲染一页
	 */
	public synchronized Bitmap drawPage(int index, int width) {
		// PdfRenderer allows only one open page at a time, so drawPage is synchronized and the
		// page is always closed in finally.
		PdfRenderer.Page page = renderer.openPage(index);
		try {
			// The height keeps the page's aspect ratio: a 612 by 792 page at width 1080 gives 1080
			// * 792 / 612 = 1397 px after integer division.
			int height = width * page.getHeight() / page.getWidth();
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// The bitmap is filled white first, so the page draws over white rather than a
			// transparent background.
			bitmap.eraseColor(Color.WHITE);
			page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			return bitmap;
		} finally {
			page.close();
		}
	}

	// PdfRenderer runs no document scripts, so there are no alerts to wait for.
	public void startAlerts() {
	}

	public void stopAlerts() {
	}

	public void onDestroy() {
		renderer.close();
		try {
			fileDescriptor.close();
		} catch (IOException e) {
		}
	}
}
