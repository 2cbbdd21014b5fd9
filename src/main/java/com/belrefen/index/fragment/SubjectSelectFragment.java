/*
 * Lets the user pick a subject from AppConfig.accounts in an overlay list and makes it the current
 * subject. onInit wires up the list and the outer container, styles the list and positions the
 * pointer triangle. A tap on a row saves the new subject id and name when they differ from the
 * current ones, logs the choice and closes. A tap on the container just closes. SubjectAdapter
 * highlights the row of the subject that was current when the adapter was built.
 */
package com.belrefen.index.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.Subject;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.db.UserPreferences;
import com.belrefen.util.AppState;
import com.ixberix.tiku.yhzp.R;

import java.util.List;
import java.util.Map;

public class SubjectSelectFragment extends BaseFragment implements
        OnClickListener, OnItemClickListener
{

    private List<Subject> subjects;
    private ListView subjectList;
    private LinearLayout containerLayout;
    private SubjectAdapter adapter;

    @Override
    public void onInit()
    {
        subjects = AppConfig.accounts;
        // With no subjects there is nothing to choose, so the activity closes and onInit returns
        // before any view is looked up.
        if (subjects == null || subjects.size() == 0)
        {
            finishActivity();
            return;
        }
        containerLayout = (LinearLayout) contentView
                .findViewById(R.id.dialog_container);
        containerLayout.setOnClickListener(this);
        subjectList = (ListView) contentView.findViewById(R.id.subjects_list);
        subjectList.setOnItemClickListener(this);
        adapter = new SubjectAdapter(subjects);
        subjectList.setAdapter(adapter);
        View vw_triangle = contentView.findViewById(R.id.home_vw_triangle);

        // Translucent black rounded background; the radius is 8 dp converted to pixels, e.g. 24 px
        // at density 3.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0x4a000000);
        gd.setCornerRadius(8 * AppConfig.density);
        subjectList.setBackgroundDrawable(gd);

        // place the triangle below the status bar and the title bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {

            // The margin is the status bar height plus the 48 dp title bar plus 5 px, e.g. 72 + 48
            // × 3 + 5 = 221 px at density 3. The cast requires the triangle's parent to be a
            // LinearLayout.
            LayoutParams params = (LayoutParams) vw_triangle.getLayoutParams();
            params.topMargin = (int) (getStatusBarHeight()
                    + AppConfig.density * 48 + 5);
            vw_triangle.setLayoutParams(params);
        }

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.home_fm_select_subject;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.dialog_container:
                // Any tap on the container outside the list dismisses the overlay, using a
                // fade-out for both the entering and the leaving screen.
                finishActivity();
                activity.overridePendingTransition(android.R.anim.fade_out,
                        android.R.anim.fade_out);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {

        Subject subject = subjects.get(position);
        // The numeric id becomes a string because UserAccount holds the current id as a string.
        String sjId = subject.getSubjectId() + "";
        // The stores run only when the picked id differs from the current subject id; picking the
        // current subject still logs the event and closes.
        if (!sjId.equals(UserAccount.getInstance().getSecondaryCategoryId()))
        {
            String sjName = subject.getSubjectName();
            // The new subject is set on the UserAccount singleton and also saved through
            // UserPreferences with the activity as context; the name is passed to
            // setTertiaryCategoryId.
            UserAccount.getInstance().setSecondaryCategoryId(sjId);
            UserAccount.getInstance().setTertiaryCategoryId(sjName);
            UserPreferences.saveSubjectId(activity, sjId);
            UserPreferences.saveSubjectName(activity, sjName);
            AppState.getInstance().recordTime(3, false);
        }
        Map<String, String> map = new ArrayMap<>();
        map.put("subjectName", subject.getSubjectName());
        UmengStats.logEvent(activity, "SelectSubject", map);
        finishActivity();
    }

    /**
     * Colors the row whose id matches the current subject id, read once when the adapter is
     * built; all other rows are white.
     */
    class SubjectAdapter extends BaseListAdapter<Subject>
    {

        private int selectedId;
        private int textDefaultColor = 0xff555555;

        public SubjectAdapter(List<Subject> items)
        {
            super(items);

            // The initial gray is replaced by the gen_default color resource, which is used only
            // for the highlighted row.
            textDefaultColor = getResources().getColor(cn.udesk.R.color.gen_default);
            try
            {
                // A current id that is null or not numeric throws NumberFormatException, which is
                // ignored and leaves selectedId at 0, so only a subject whose id is 0 would then
                // be highlighted.
                selectedId = Integer.parseInt(UserAccount.getInstance()
                        .getSecondaryCategoryId());
            }
            catch (NumberFormatException ignore)
            {
            }
        }

        @Override
        protected int getLayoutId(int position)
        {
            return R.layout.home_item_subject;
        }

        @Override
        protected void bindView(View view, int position)
        {

            // The row layout's root is cast straight to TextView, so home_item_subject must be a
            // single TextView. Size and color are set on every bind because rows are recycled.
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            Subject subject = items.get(position);
            textView.setText(subject.getSubjectName());
            if (selectedId == subject.getSubjectId())
            {
                textView.setTextColor(textDefaultColor);

            }
            else
            {
                textView.setTextColor(0xFFffffff);
            }
        }

    }

}
