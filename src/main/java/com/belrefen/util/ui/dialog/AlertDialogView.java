/*
 * Single-button dialog view of type 2 that fills its done button and optional highlight line from
 * intent extras. Because it always reports itself expired, a tap on its root closes it at once.
 */
package com.belrefen.util.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixberix.tiku.yhzp.R;

public final class AlertDialogView extends DefaultDialogView {

	private TextView tvHighlight;
	private TextView btnDone;

	public AlertDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.dialogType = 2;
	}

	@Override
	public final void onReset() {
		btnDone = null;
	}

	@Override
	protected final void onSetData(Intent intent) {
		// Clicks on this button go to the shared onClick, which closes the dialog and then reports
		// -1024.
		btnDone = (TextView) findViewById(R.id.btn_done);
		btnDone.setOnClickListener(this);
		String con = intent.getStringExtra("BTN_DONE");
		if (con != null) {
			btnDone.setText(con);
		}

		con = intent.getStringExtra("HILITE");
		if (con != null) {
			tvHighlight = (TextView) findViewById(R.id.tv_hiline);
			tvHighlight.setText(con);
		}
	}

	@Override
	public final boolean isExpired() {
		return true;
	}
}
