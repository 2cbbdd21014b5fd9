/*
 * Inflates a layout by resource id with the stored context; with no parent given, the root's
 * layout_ attributes are not applied.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Makes the view of a custom message from the app's layout.
 */
public class XCustomMsg {
	private Context context;

	public XCustomMsg(Context context) {
		this.context = context;
	}

	public View createView(int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, null);
	}
}
