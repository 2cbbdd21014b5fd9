/*
 * Two-button dialog view of type 1 that reads its highlight text and button labels from intent
 * extras. Its buttons report through the shared onClick, and since it always reports itself
 * expired, a tap on its root closes it at once.
 */
package com.belrefen.util.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixberix.tiku.yhzp.R;

public final class ConfirmDialogView extends DefaultDialogView {

	private TextView tvHighlight;
	private TextView btnConfirm;
	private TextView btnCancel;

	public ConfirmDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.dialogType = 1;
	}

	@Override
	public final void onReset() {
		tvHighlight = null;
		btnConfirm = null;
		btnCancel = null;
	}

	@Override
	protected final void onSetData(Intent intent) {
		String con = intent.getStringExtra("HILITE");
		if (con != null) {
			// Looked up and made visible only when HILITE is present; without it, tvHighlight
			// stays null.
			tvHighlight = (TextView) findViewById(R.id.tv_hiline);
			tvHighlight.setText(con);
			tvHighlight.setVisibility(View.VISIBLE);
		}

		btnConfirm = (TextView) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		con = intent.getStringExtra("BTN_YES");
		if (con != null) {
			btnConfirm.setText(con);
		}

		btnCancel = (TextView) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		con = intent.getStringExtra("BTN_NO");
		if (con != null) {
			btnCancel.setText(con);
		}
	}

	@Override
	public final boolean isExpired() {
		return true;
	}
}
