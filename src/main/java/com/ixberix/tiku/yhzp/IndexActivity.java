/*
 * Launches a fragment host screen and picks its content from a short key. start puts the key into
 * the intent extra "KEY" and opens this activity. loadContent maps keys 1 to 6 and 8 to a new
 * fragment on each call, and returns null for any other key.
 */
package com.ixberix.tiku.yhzp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrefen.account.ui.SelectExamDateFragment;
import com.belrefen.account.ui.WeixinCodeFragment;
import com.belrefen.common.framework.AbsFragmentActivity;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.index.fragment.RankFragment;
import com.belrefen.index.fragment.SysDetailFragment;
import com.belrefen.index.fragment.SysInfoFragment;
import com.belrefen.index.fragment.ZixunDetailFragment;
import com.belrefen.index.fragment.ZixunListFragment;

public class IndexActivity extends AbsFragmentActivity {

    /**
     * The key is stored as a short extra. For example, start(a, (short) 8) opens this activity
     * with "KEY" set to 8, and case 8 of loadContent builds a RankFragment.
     */
    public static final void start(Activity activity, short key) {
        Intent intent = new Intent();
        intent.putExtra("KEY", key);
        intent.setClass(activity, IndexActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected Fragment loadContent(short key) {
        BaseFragment fragment = null;
        switch (key) {
            case 1:
                fragment = new SelectExamDateFragment();
                break;
            case 2:
                fragment = new ZixunListFragment();
                break;
            case 3:
                fragment = new ZixunDetailFragment();
                break;
            case 4:
                fragment = new SysInfoFragment();
                break;
            case 5:
                fragment = new SysDetailFragment();
                break;
            case 6:
                fragment = new WeixinCodeFragment();
                break;
            case 8:
                fragment = new RankFragment();
                break;
            // Key 7 has no case, so it lands here with every other unmatched key and null is
            // returned.
            default:
                break;
        }
        return fragment;
    }

}
