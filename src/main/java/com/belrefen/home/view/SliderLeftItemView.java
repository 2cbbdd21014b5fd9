/*
 * Row view for the side menu's subject list: it shows a subject's name and highlights the row
 * whose subject id matches the account's secondary category id.
 */
package com.belrefen.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.account.model.Subject;
import com.belrefen.account.model.UserAccount;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.yhzp.R;

/**
 * 侧滑菜单科目列表
 */
public class SliderLeftItemView extends AbsLinearLayout {
    private TextView subjectName;

    public SliderLeftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        subjectName = (TextView) findViewById(R.id.home_tv_subject_name);
    }

    @Override
    protected void bindData(Object obj) {
        // Null input or input that is not a Subject leaves the row unchanged.
        if (obj == null || !(obj instanceof Subject))
            return;

        Subject subject = (Subject) obj;
        subjectName.setText(subject.getSubjectName());
        // The numeric id is turned into a string to compare with the stored category id; a null
        // category id never matches, so no row is highlighted.
        String sid = "" + subject.getSubjectId();
        String categoryId = UserAccount.getInstance().getSecondaryCategoryId();

        if (sid.equals(categoryId)) {
            // 0x33FFFFFF is white at low alpha, giving the selected row a light overlay.
            setBackgroundColor(0x33FFFFFF);
        } else {
            setBackgroundResource(cn.udesk.R.color.transparent);
        }
    }

    @Override
    protected void release() {

    }
}
