/*
 * Base overlay view for dialogs hosted in an activity. setData reads the text and timeout extras,
 * then lets subclasses fill their own parts. Button clicks finish the activity and report a code,
 * the dialog type and the timestamp to the callback. release reports a final code and drops the
 * callback.
 */
package com.belrefen.util.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.tiku.R;

public class DefaultDialogView extends RelativeLayout implements
		View.OnClickListener {

	protected TextView contentText;
	protected int dialogType;
	public long timestamp;
	private long timeoutMillis;

	private DialogCallback callback;
	private long createdTime;

	public DefaultDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(context.getResources().getColor(R.color.gen_view_mask));
		createdTime = System.currentTimeMillis();
		timestamp = createdTime;
		dialogType = 3;
	}

	protected void onReset() {

	}

	public final void notifyResult(int code) {
		if(callback != null)
			callback.onDialogResult(code, dialogType, timestamp);
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case com.ixberix.tiku.yhzp.R.id.btn_cancel:
			closeDialog();
            notifyResult(-1023);
			break;
		case com.ixberix.tiku.yhzp.R.id.btn_confirm:
            notifyResult(-1021);
			closeDialog();
			break;
		case com.ixberix.tiku.yhzp.R.id.btn_done:
			closeDialog();
            notifyResult(-1024);
			break;
		// A tap on the root closes only once isExpired is true. Clicks on gp_body also arrive here
		// but fall to default, so taps inside the body never close the dialog.
		case com.ixberix.tiku.yhzp.R.id.gp_root:
			if (isExpired()) {
				closeDialog();
			}
			break;

		default:
			break;
		}
	}

	protected void onSetData(Intent intent) {

	}

	public final void setData(Intent intent) {
		setOnClickListener(this);
		findViewById(com.ixberix.tiku.yhzp.R.id.gp_body).setOnClickListener(this);
		String con = intent.getStringExtra("TXT");
		if (con != null) {
			contentText = (TextView) findViewById(com.ixberix.tiku.yhzp.R.id.tv_content);
			con = con.replace("\\n", "\n");
			contentText.setText(con);
		}

		long time = intent.getLongExtra("TIME", 0);
		// A missing or zero TIME gives a 10000 ms timeout; for example, with TIME absent,
		// isExpired turns true once more than 10 seconds have passed since construction.
		if (time == 0) {
			timeoutMillis = 10000;
		} else {
			timeoutMillis = time;
		}

		onSetData(intent);
	}

	public final void setCallback(DialogCallback callback, long timestamp) {
		this.callback = callback;
		if (timestamp != 0) {
			this.timestamp = timestamp;
		}
	}

	public boolean isExpired() {
		return System.currentTimeMillis() - createdTime > timeoutMillis;
	}

	public final void closeDialog() {
		// Requires the view to be inflated with an Activity context, or the cast fails.
		Activity activity = (Activity) getContext();
		if (!activity.isFinishing()) {
			activity.finish();
			activity.overridePendingTransition(0, 0);
		}
	}

	public final void release() {
		onReset();
		contentText = null;
		// Sent before the callback is cleared, so the callback hears -1020 on release.
		notifyResult(-1020);
		callback = null;
	}
}
