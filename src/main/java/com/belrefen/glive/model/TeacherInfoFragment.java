/*
 * Shows a teacher's avatar, name, introduction and contact code, taken from a LiveInfo handed over
 * through HomeDataHolder.liveConfig. The copy button puts the code on the clipboard and launches
 * the app with package com.tencent.mm when it is installed. Both buttons then close the activity.
 */
package com.belrefen.glive.model;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.home.adapter.HomeDataHolder;
import com.belrefen.util.ui.view.RoundImageView;
import com.ixberix.tiku.yhzp.R;

/**
 * 老师信息展示
 */
public class TeacherInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null when no LiveInfo was waiting in HomeDataHolder; the views then stay unbound and no
     * click listeners are set.
     */
    private LiveInfo teacher;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_glive_teacher_info;
    }

    @Override
    public void onInit() {
        super.onInit();
        teacher = HomeDataHolder.getInstance().liveConfig;
        // Clears the shared slot so the data is consumed once; a later onInit finds null.
        HomeDataHolder.getInstance().liveConfig = null;
        if (teacher != null) {
            TextView name = (TextView) contentView.findViewById(R.id.glive_teacher_name);
            RoundImageView iconView = (RoundImageView) contentView.findViewById(R.id.glive_teacher_icon);
            TextView intro = (TextView) contentView.findViewById(R.id.glive_teacher_introduction);

            // The default avatar shows while the image loads and if loading fails.
            Glide.with(activity)
                    .load(teacher.getTeacherHeadUrl())
                    .placeholder(cn.udesk.R.drawable.ac_default_avatar)
                    .error(cn.udesk.R.drawable.ac_default_avatar)
                    .into(iconView);
            name.setText(teacher.getTeacherName());
            intro.setText(teacher.getTeacherIntro());

            TextView verification = (TextView) contentView.findViewById(R.id.glive_teacher_verification);
            // Fills the teacher's code into the glive_teacher_wxcode format string.
            verification.setText(String.format(getString(R.string.glive_teacher_wxcode), teacher.getTeacherWxCode()));

            TextView copyBtn = (TextView) contentView.findViewById(R.id.glive_teacher_wx_copy_btn);
            copyBtn.setBackgroundResource(R.drawable.gen_maincolor_radius_20);
            // Listeners are set only inside the non-null branch, so onClick can use teacher
            // without a check.
            copyBtn.setOnClickListener(this);
            contentView.findViewById(R.id.back_btn).setOnClickListener(this);
        }
    }

    private void copyAndOpenWeixin(String text) {
        // Checks for the package first; without it, only a hint toast appears.
        if (CommonUtils.isPackageInstalled(activity, "com.tencent.mm")) {
            // 获取系统剪贴板
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(text);
            Intent intent = new Intent();
            // Targets that package's launcher activity explicitly and starts it as a new task.
            ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            startActivityForResult(intent, 0);
        } else {
            showToast(R.string.gen_hint_install_weixin);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.glive_teacher_wx_copy_btn:
                copyAndOpenWeixin(teacher.getTeacherWxCode());
                // Closes the activity after the copy whether or not the app was found.
                finishActivity();
                break;
            case R.id.back_btn:
                finishActivity();
                break;
        }
    }
}
