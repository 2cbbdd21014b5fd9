/*
 * Shows only the current page as its single child. setAdapter resets to page 0, and a fling moves
 * one page through setDisplayedViewIndex. Changing the page swaps the child for a new view from
 * the adapter and passes it the old child to reuse. Taps and drags only call empty hooks.
 */
package com.belrefen.media.pdf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 逐页显示适配器中的页面:左右滑动翻页,单击与拖动交给子类
 */
public class ReaderView extends FrameLayout {

	public static abstract class ViewMapper {
		abstract void applyToView(View view);
	}

	private Adapter adapter;
	private int current;
	private final GestureDetector detector;

	public ReaderView(Context context) {
		super(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector go on to report the scroll, tap and
				// fling that follow.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTapMainDocArea();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				onDocMotion();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// A negative x velocity is a leftward fling and goes to the next page; a rightward
				// fling goes back one page.
				setDisplayedViewIndex(vx < 0 ? current + 1 : current - 1);
				return true;
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		current = 0;
		showPage();
	}

	public int getDisplayedViewIndex() {
		return current;
	}

	public void setDisplayedViewIndex(int index) {
		// Indices out of range, and the current index, are ignored, so a fling past either end
		// does nothing.
		if (adapter == null || index < 0 || index >= adapter.getCount() || index == current) {
			return;
		}
		current = index;
		showPage();
		// The hook runs only after the new page is shown; setAdapter does not call it.
		onMoveToChild(index);
	}

	public void applyToChildren(ViewMapper mapper) {
		for (int i = 0; i < getChildCount(); i++) {
			mapper.applyToView(getChildAt(i));
		}
	}

	private void showPage() {
		// The old child is taken before removeAllViews so that the adapter can reuse it as
		// convertView.
		View old = getChildCount() > 0 ? getChildAt(0) : null;
		removeAllViews();
		if (adapter != null && adapter.getCount() > 0) {
			addView(adapter.getView(current, old, this));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	protected void onMoveToChild(int index) {
	}

	protected void onTapMainDocArea() {
	}

	protected void onDocMotion() {
	}
}
