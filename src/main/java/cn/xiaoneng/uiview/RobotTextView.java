/*
 * Plain TextView subclass with code and XML constructors, adding no behavior of its own to
 * TextView.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of a robot's menu answer, whose items are tappable.
 */
public class RobotTextView extends TextView {

	public RobotTextView(Context context) {
		super(context);
	}

	public RobotTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
