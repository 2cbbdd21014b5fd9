/*
 * Opens a settings host screen whose content is picked by a short key. start puts the key in the
 * "KEY" extra, and loadContent builds a fresh fragment for that key.
 */
package com.ixberix.tiku.yhzp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrefen.common.framework.AbsFragmentActivity;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.setting.fragment.FeedbackFragment;
import com.belrefen.setting.fragment.SettingFragment;

/**
 * 设置
 * 
 */
public class SettingsActivity extends AbsFragmentActivity
{


	public static void start(Activity activity, short key)
	{
		Intent intent = new Intent(activity, SettingsActivity.class);
		intent.putExtra("KEY", key);
		activity.startActivity(intent);
	}

	@Override
	protected Fragment loadContent(short key)
	{

		// Because the variable is typed TitleBarFragment, any fragment added as a case has to be
		// assignable to that type.
		TitleBarFragment fragment = null;
		// Key 1 opens settings and key 2 opens feedback; any other key returns null.
		switch (key)
		{
			case 1:
				fragment = new SettingFragment();
				break;
			case 2:
				fragment = new FeedbackFragment();
				break;
		}
		return fragment;
	}
}
