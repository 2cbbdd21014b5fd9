/*
 * Declares the callback through which a control reports an event as its view plus an int code.
 */
package com.belrefen.util.ui.listener;

import android.view.View;

/**
 * Events of a control (tab, player control, timer, edit box) as the view and a code.
 */
public interface ControlListener {

	void onControlEvent(View v, int code);
}
