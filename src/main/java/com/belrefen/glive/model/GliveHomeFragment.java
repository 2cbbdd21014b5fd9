/*
 * Hosts two tabs of lives in a ViewFlipper. Child 1 holds GliveAllFragment, added at init, and
 * child 0 holds GlivePastFragment, created only the first time its tab is chosen. The RadioGroup's
 * checked id picks the flipper child and moves the white text colour to the chosen button. When
 * the dialog page becomes unavailable, the all-lives list is asked to refresh.
 */
package com.belrefen.glive.model;

import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import cn.udesk.R;

import com.belrefen.util.ui.BaseDialogPage;

public class GliveHomeFragment extends BaseDialogPage implements RadioGroup.OnCheckedChangeListener {

    private GliveAllFragment allFragment;
    private GlivePastFragment pastFragment;

    private ViewFlipper flipper;
    private RadioButton allButton;
    private RadioButton pastButton;

    private Resources resources;

    @Override
    protected int getLayoutId() {
        return com.ixberix.tiku.yhzp.R.layout.home_fm_glive;
    }

    @Override
    public void onInit() {

        // On API 19 and above, the top spacer is sized to the status bar height.
        if (Build.VERSION.SDK_INT >= 19) {
            View topView = contentView.findViewById(R.id.top_view);
            topView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }

        RadioGroup rgGlivesTitleGroup = (RadioGroup) contentView.findViewById(com.ixberix.tiku.yhzp.R.id.home_glive_title);
        rgGlivesTitleGroup.setOnCheckedChangeListener(this);

        allButton = (RadioButton) rgGlivesTitleGroup.findViewById(com.ixberix.tiku.yhzp.R.id.home_rb_glive_all);
        pastButton = (RadioButton) rgGlivesTitleGroup.findViewById(com.ixberix.tiku.yhzp.R.id.home_rb_glive_past);

        resources = getResources();
        flipper = (ViewFlipper) contentView.findViewById(com.ixberix.tiku.yhzp.R.id.home_vf_glive);
        // Shows the all-lives container first, matching the fragment added below.
        flipper.setDisplayedChild(1);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        allFragment = new GliveAllFragment();
        transaction.add(com.ixberix.tiku.yhzp.R.id.home_fl_all_glive, allFragment);
        // Only the all-lives fragment is added now; the past one waits until its tab is chosen.
        transaction.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        switch (checkedId) {
            case com.ixberix.tiku.yhzp.R.id.home_rb_glive_all:
                flipper.setDisplayedChild(1);
                allButton.setTextColor(resources.getColor(R.color.white));
                pastButton.setTextColor(resources.getColor(R.color.gen_txt_title));
                break;
            case com.ixberix.tiku.yhzp.R.id.home_rb_glive_past:
                // The null check stops the past fragment from being added twice when tabs are
                // switched repeatedly.
                if (pastFragment == null) {
                    pastFragment = new GlivePastFragment();
                    FragmentManager manager = getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(com.ixberix.tiku.yhzp.R.id.home_fl_past_glive, pastFragment);
                    // commitAllowingStateLoss lets the add go through even after state has been
                    // saved, unlike the commit used in onInit.
                    transaction.commitAllowingStateLoss();
                }
                flipper.setDisplayedChild(0);
                allButton.setTextColor(resources.getColor(R.color.gen_txt_title));
                pastButton.setTextColor(resources.getColor(R.color.white));
                break;
        }
    }

    @Override
    public void onDialogUnavailable() {
        super.onDialogUnavailable();
        if (allFragment != null) {
            // Lets GliveAllFragment reload if its interval has passed and rebind its rows.
            allFragment.refreshData();
        }
    }
}
