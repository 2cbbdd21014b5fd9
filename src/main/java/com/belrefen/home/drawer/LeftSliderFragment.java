/*
 * Drawer panel that lists subjects and offers three shortcuts: a rate-in-market image, a "more
 * functions" link and a weixin entry. The subject adapter is built lazily on the first onResume
 * from AppConfig.accounts, falling back to HomeDataFactory.loadSubjects when that list is null or
 * empty; refreshSubjects later reloads from the same source. Picking a subject stores its id and
 * name in UserAccount and UserPreferences, then signals the host through listener events. The
 * "more" link starts an AppListTask whose outcome comes back through onResult.
 */
package com.belrefen.home.drawer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.Subject;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.adapter.SimpleListAdapter;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.db.UserPreferences;
import com.belrefen.home.request.AppListTask;
import com.belrefen.util.cache.HomeDataFactory;
import com.belrefen.util.net.ResultCallback;
import com.ixberix.tiku.yhzp.AccountActivity;
import com.ixberix.tiku.yhzp.R;
import com.ixberix.tiku.yhzp.WebViewActivity;

import java.util.List;
import java.util.Map;

public class LeftSliderFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ResultCallback {

    // views
    private ImageView scoreImage;

    // handler
    private SimpleListAdapter<Subject> subjectAdapter;
    /**
     * Created on each "more" click and again after a forced logout; it is both the request in
     * flight and the source of the web view list and error message read in onResult.
     */
    private AppListTask logoutTask;

    @Override
    public void onInit() {
        super.onInit();
        TextView more = (TextView) contentView.findViewById(R.id.home_tv_more_function);
        scoreImage = (ImageView) contentView.findViewById(R.id.slider_to_scorse);
        TextView tv_weixin = (TextView) contentView.findViewById(R.id.home_tv_weixin);
        more.setOnClickListener(this);
        tv_weixin.setOnClickListener(this);
        scoreImage.setOnClickListener(this);

    }

    @Override
    public void onResult(short resultMsg) {
        // Splits the single short result into a request code and a category; only code 517, the
        // code every AppListTask here is built with, is handled.
        short code = JsonApiRequest.getCode(resultMsg);
        short category = JsonApiRequest.getCategory(resultMsg);

        switch (code) {
            case 517:
                switch (category) {
                    case 0:
                        if (logoutTask != null) {
                            // Category 0 means the list arrived, so it is opened in a web view.
                            WebViewActivity.startWebView(logoutTask.getAppList(), getActivity());
                        }
                        break;
                    case 4096:
                        showToast(logoutTask.message);
                        break;
                    case 8192:
                        // Category 8192 logs the account out and then re-issues the same request,
                        // so the list is fetched again as the logged-out user.
                        showToast(com.ixberix.tiku.yhzp.R.string.gen_logout);
                        UserAccount.getInstance().logout2(activity);
                        logoutTask = new AppListTask(this, (short) 517);
                        logoutTask.start();
                        break;
                    default:
                        // Any other category under code 517 is reported as a network error.
                        showToast(com.ixberix.tiku.yhzp.R.string.gen_network_error);
                        break;
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_fm_slider_left;
    }

    /**
     * Does nothing until onResume has created the adapter, so calls made before the first resume
     * are dropped.
     */
    public void refreshSubjects() {
        if (subjectAdapter != null) {
            List<Subject> accountList = AppConfig.accounts;
            if (accountList == null || accountList.size() == 0) {
                accountList = HomeDataFactory.loadSubjects(activity);
            }
            subjectAdapter.setItems(accountList);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.slider_to_scorse: {
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goMarket);
                    // Set only when a market app actually opened; onResume then reads it to show
                    // the "done" image and disable the button.
                    UserAccount.getInstance().pendingRefresh = true;
                } catch (ActivityNotFoundException e) {
                    // No app can handle the market URI, so the flag stays false and the button
                    // stays enabled.
                    showToast(R.string.please_to_install_app_market);
                }
                break;

            }
            case R.id.home_tv_more_function:
                UmengStats.logSimpleEvent(activity, "moretools");
                logoutTask = new AppListTask(this, (short) 517);
                logoutTask.start();
                break;

            case R.id.home_tv_weixin:
                UmengStats.logSimpleEvent(activity, "weixin");
                // Opens AccountActivity with request 19.
                AccountActivity.start(activity, (short) 19);

                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // logoutTask is null here if "more" was never clicked.
        CommonUtils.releaseResource(logoutTask);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Subject account = (Subject) parent.getItemAtPosition(position);
        // The numeric subject id is turned into a string for comparison with the stored one, e.g.
        // id 7 becomes "7".
        String accountId = account.getSubjectId() + "";
        if (!accountId.equals(UserAccount.getInstance()
                .getSecondaryCategoryId())) {
            String name = account.getSubjectName();
            // The subject name is stored through setTertiaryCategoryId, in the same step as the
            // id, so the two stay paired.
            UserAccount.getInstance().setSecondaryCategoryId(accountId);
            UserAccount.getInstance().setTertiaryCategoryId(name);
            UserPreferences.saveSubjectId(activity, accountId);
            UserPreferences.saveSubjectName(activity, name);
            subjectAdapter.notifyDataSetChanged();
            if (null != listener) {
                // Event 4081 fires only when the subject really changed; tapping the current
                // subject skips the save and this event.
                listener.onEvent((short) 4081);
            }
        }

        Map<String, String> map = new ArrayMap<String, String>();
        map.put("subjectName", account.getSubjectName());
        UmengStats.logEvent(activity, "SelectSubject", map);
        if (listener != null) {
            // Event 255 fires on every tap, changed or not, after the selection is logged.
            listener.onEvent((short) 255);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // pendingRefresh is set by a successful market launch, so returning from the market shows
        // the "yes" image and blocks a second launch.
        if (UserAccount.getInstance().pendingRefresh) {
            scoreImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.slider_to_scorse_yes));
            scoreImage.setEnabled(false);
        } else {
            scoreImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.slider_to_score_no));
            scoreImage.setEnabled(true);
        }
        // The adapter and the ListView wiring are made once; later resumes only redraw so a
        // subject change shows its new highlight.
        if (subjectAdapter == null) {
            List<Subject> accountList = AppConfig.accounts;
            if (accountList == null || accountList.size() == 0) {
                accountList = HomeDataFactory.loadSubjects(activity);
            }
            subjectAdapter = new SimpleListAdapter<>(
                    accountList, R.layout.home_item_left_subject);

            ListView subjects = (ListView) contentView
                    .findViewById(R.id.home_lv_subjects);
            subjects.setSelector(R.color.transparent);
            subjects.setOnItemClickListener(this);
            subjects.setAdapter(subjectAdapter);
        } else {
            subjectAdapter.notifyDataSetChanged();
        }
    }
}
