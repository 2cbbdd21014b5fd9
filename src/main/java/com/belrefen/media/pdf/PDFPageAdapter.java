/*
 * Gives ReaderView one ImageView per PDF page. Each time a view is requested, the page is rendered
 * through PDFCore at the screen's pixel width. A reused view first drops and recycles its old
 * bitmap, so it does not keep the previous page's image.
 */
package com.belrefen.media.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 文档各页的视图
 */
public class PDFPageAdapter extends BaseAdapter {

	private final Context context;
	private final PDFCore core;

	public PDFPageAdapter(Context context, PDFCore core) {
		this.context = context;
		this.core = core;
	}

	@Override
	public int getCount() {
		return core.countPages();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A convertView of any other type is ignored and a new PageView is made.
		PageView view = convertView instanceof PageView ? (PageView) convertView : new PageView(context);
		view.releaseBitmaps();
		// Rendering runs on the calling thread, and a page is drawn again every time getView is
		// called for it.
		view.setImageBitmap(core.drawPage(position, context.getResources().getDisplayMetrics().widthPixels));
		return view;
	}

	private static final class PageView extends ImageView implements PDFView {

		PageView(Context context) {
			super(context);
			setScaleType(ScaleType.FIT_CENTER);
		}

		@Override
		public void releaseBitmaps() {
			Drawable drawable = getDrawable();
			// The drawable is detached before recycle, so the view never draws a recycled bitmap.
			setImageDrawable(null);
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
	}
}
