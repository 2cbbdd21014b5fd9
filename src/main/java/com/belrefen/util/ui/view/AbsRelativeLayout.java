/*
 * Applies the same item-view lifecycle on top of RelativeLayout. After inflation, initViews runs a
 * single time, guarded by initialized. Binding records the position and then calls the abstract
 * bindData(Object). Each detach from the window calls release. Subclasses share the listener,
 * position and last fields as binding state.
 */
package com.belrefen.util.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belrefen.util.ui.listener.CalendarListener;

/**
 * 列表项等自定义View的基类(RelativeLayout)
 * <p/>
 * 布局加载完成后调用一次initViews,设置数据时先记录位置再调用bindData,离开窗口时调用release
 */
public abstract class AbsRelativeLayout extends RelativeLayout {

	protected Context context;
	// 向宿主发送事件的监听器
	protected CalendarListener listener;
	// 在列表中的位置
	protected int position;
	// 是否为列表最后一项
	protected boolean last;
	// initViews是否已执行
	protected boolean initialized;

	public AbsRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}

	public AbsRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AbsRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Guards against a repeated onFinishInflate, so child lookups and listener wiring happen
		// only once.
		if (!initialized) {
			initViews();
			initialized = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Runs on every detach, including for views that are later reattached and rebound without
		// another initViews.
		release();
	}

	/**
	 * 初始化子View,布局加载完成后调用一次
	 */
	protected abstract void initViews();

	/**
	 * 显示数据,position已记录
	 */
	protected abstract void bindData(Object data);

	/**
	 * 释放资源,离开窗口时调用
	 */
	protected abstract void release();

	public void setUIEventListener(CalendarListener listener) {
		this.listener = listener;
	}

	public void setLast(boolean last) {
		this.last = last;
	}


	public void bindData(Object data, int position) {
		// Records the position before the subclass displays the data, so position-dependent layout
		// sees the new value.
		this.position = position;
		bindData(data);
	}

}
