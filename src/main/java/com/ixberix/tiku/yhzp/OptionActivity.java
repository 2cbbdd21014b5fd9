/*
 * Hosts one screen: loadContent returns a new SignInDetailsFragment for key 581 and null for any
 * other key.
 */
package com.ixberix.tiku.yhzp;

import android.support.v4.app.Fragment;

import com.belrefen.common.framework.AbsFragmentActivity;
import com.belrefen.option.signin.SignInDetailsFragment;

public class OptionActivity extends AbsFragmentActivity{

	@Override
	protected Fragment loadContent(short key) {
		Fragment fragment = null;
		switch (key) {
			case 581:
				fragment = new SignInDetailsFragment();
				break;
			default:
				break;
		}
		return fragment;
	}

}
