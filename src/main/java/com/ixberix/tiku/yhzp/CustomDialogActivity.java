/*
 * Launch helpers and the key-to-fragment table behind the dialog screens: start packs an optional
 * bundle and the short key into one intent, and loadContent, given a key, builds a fresh fragment
 * of the matching type each time it is called.
 */
package com.ixberix.tiku.yhzp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrefen.account.ui.RegistrationRuleFragment;
import com.belrefen.account.ui.RegistrationSuccessFragment;
import com.belrefen.common.framework.AbsFragmentActivity;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.home.drawer.ToScoreFragment;
import com.belrefen.home.drawer.UpdateFragment;
import com.belrefen.index.fragment.FloatAdFragment;
import com.belrefen.index.fragment.SubjectSelectFragment;
import com.belrefen.option.signin.ActivityIntroFragment;
import com.belrefen.option.signin.EmblemIntroFragment;
import com.belrefen.tiku.fragment.CategoryFragment;
import com.belrefen.tiku.fragment.HandoverChapterHintFragment;
import com.belrefen.tiku.fragment.IcidSelectFragment;
import com.belrefen.tiku.fragment.QuestionFloatFragment;
import com.belrefen.tiku.fragment.TagDisplayFragment;

/**
 * Hosts the screens shown as dialogs over the current page (translucent theme); the "KEY" extra
 * picks the screen.
 */
public class CustomDialogActivity extends AbsFragmentActivity {

    /**
     * Shorthand with no extra arguments; the key must be one that loadContent maps, or no fragment
     * is made.
     */
    public static final void start(Activity activity, short key) {
        start(activity, key, null);
    }

    /**
     * The bundle's values are added to the intent's extras.
     */
    public static final void start(Activity activity, short key, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Put after the bundle's extras, so a "KEY" entry inside the bundle is overwritten by the
        // key argument.
        intent.putExtra("KEY", key);
        // Explicit target class, started from the caller's activity, so the new screen opens in
        // the caller's task.
        intent.setClass(activity, CustomDialogActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected Fragment loadContent(short key) {
        BaseFragment fragment = null;
        switch (key) {
            case 1:
                fragment = new SubjectSelectFragment();
                break;
            case 2:
                fragment = new TagDisplayFragment();
                break;
            case 4:
                fragment = new FloatAdFragment();
                break;
            case 8:
                fragment = new QuestionFloatFragment();
                break;
            case 18:
                fragment = new UpdateFragment();
                break;
            case 32:
                fragment = new IcidSelectFragment();
                break;
            case 33:
                fragment = new RegistrationRuleFragment();
                break;
            case 34:
                fragment = new RegistrationSuccessFragment();
                break;
            case 35:
                fragment = new EmblemIntroFragment();
                break;
            case 36:
                fragment = new ActivityIntroFragment();
                break;
            case 37:
                fragment = new ToScoreFragment();
                break;
            case 101:
                fragment = new CategoryFragment();
                break;
            case 108:
                fragment = new HandoverChapterHintFragment();
                break;
            // Any other key leaves fragment null, and null is returned; callers of start must pass
            // one of the keys above.
            default:
                break;
        }
        return fragment;
    }
}
