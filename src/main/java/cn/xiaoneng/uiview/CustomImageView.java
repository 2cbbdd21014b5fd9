/*
 * Plain ImageView subclass; the two-argument constructor lets layouts inflate it from XML with
 * their attributes.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The avatar view of the chat rows.
 */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context) {
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
