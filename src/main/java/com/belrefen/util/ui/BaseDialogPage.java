/*
 * Page base class whose resume step checks a pending-dialog flag. If AppState is paused, it asks
 * the shared AppState to show its update on the hosting activity; otherwise it calls the
 * onDialogUnavailable hook.
 */
package com.belrefen.util.ui;

import android.view.View;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.util.AppState;

public abstract class BaseDialogPage extends BaseFragment implements View.OnClickListener {

	/**
	 * Written only through setDialogPending; onResume reads it but never clears it.
	 */
	private boolean dialogPending;

	public final void setDialogPending(boolean b) {
		dialogPending = b;
	}

	public void onDialogUnavailable() {};

	public void onDialogHidden() {};

	public void onDialogShown() {};

	public final void onResume() {
		super.onResume();
		if (activity == null) return;
		if (dialogPending) {
            if(AppState.getInstance().paused){
                AppState.getInstance().showUpdate(activity);
            }else{
			    onDialogUnavailable();
            }
		}
	}

	public void onClick(View v) {

	}

}
