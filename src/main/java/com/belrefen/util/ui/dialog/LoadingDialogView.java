/*
 * Dialog view on a white background that starts its LoadingView spinner when data is set and stops
 * it on reset. It keeps the default type 3 and timeout-based expiry.
 */
package com.belrefen.util.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;

import com.belrefen.util.ui.LoadingView;
import com.ixberix.tiku.yhzp.R;

public class LoadingDialogView extends DefaultDialogView {

	private LoadingView loadingView;
	
	public LoadingDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.WHITE);
	}
	
	@Override
	protected void onReset() {
		super.onReset();
		// loadingView is assigned only in onSetData, so release must come after setData.
		loadingView.stop();
	}
	
	@Override
	protected void onSetData(Intent intent) {
		super.onSetData(intent);
		loadingView =  (LoadingView) findViewById(R.id.dialog_loading);
		loadingView.start();
	}
	
	@Override
	public boolean isExpired() {
		return super.isExpired();
	}

}
