/*
 * Shows the sign-in details screen: a paged calendar of signed days and activities, streak and
 * total counters, an emblem grid and an incentive word that can be liked. onInit builds the views
 * and starts the sign info, calendar, emblem and word requests. Every answer returns through
 * onResult, which dispatches on the code packed into the result. User taps in onClick start
 * sign-in and like requests, and calendar paging arrives through onEvent, which loads further
 * month windows, skipping any whose start key is already in monthKeys. The two maps are handed
 * both to the calendar adapter and to each calendar request, and after a successful sign-in run()
 * is posted to update the counters and today's calendar entry locally.
 */
package com.belrefen.option.signin;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.adapter.SimpleListAdapter;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.framework.TitleButtons;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.DateFormatUtil;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.home.adapter.HomeDataHolder;
import com.belrefen.home.model.HomeData;
import com.belrefen.home.request.SignInTask;
import com.belrefen.option.adapter.CalendarAdapter;
import com.belrefen.option.adapter.OptionDataHolder;
import com.belrefen.option.model.ActivityInfo;
import com.belrefen.option.model.Emblem;
import com.belrefen.option.model.OneWord;
import com.belrefen.option.model.SignDay;
import com.belrefen.option.request.CalendarRequest;
import com.belrefen.option.request.EmblemWallRequest;
import com.belrefen.option.request.LikeWordRequest;
import com.belrefen.option.request.OneWordRequest;
import com.belrefen.option.request.SignInfoRequest;
import com.belrefen.util.AppState;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.listener.CalendarListener;
import com.ixberix.tiku.yhzp.CustomDialogActivity;
import com.ixberix.tiku.yhzp.R;
import com.ixberix.tiku.yhzp.WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for clicks, grid taps, request results, calendar events and the
 * delayed post. Each request is built with this as callback and a short code that onResult later
 * switches on: 112 calendar, 113 sign info, 115 emblems, 116 word, 117 like and 516 sign-in.
 */
public class SignInDetailsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback, CalendarListener, Runnable
{

    /**
     * sign info
     */
    private SignDay signInfo;
    /**
     * sign info task
     */
    private SignInfoRequest signInfoTask;
    /**
     * sign in task
     */
    private SignInTask signTask;
    /**
     * emblem wall task
     */
    private EmblemWallRequest emblemTask;
    /**
     * sign in status
     */
    private TextView signStatusView;

    /**
     * total day sign
     */
    private TextView totalDayView;
    /**
     * task to get the sign data, include the activities
     */
    private CalendarRequest signDataTask;
    /**
     * view page
     */
    private ViewPager signViewPager;
    /**
     * adapter
     */
    private CalendarAdapter signAdapter;

    /**
     * the first sign info
     */
    private SignDay signInfoForDate;
    /**
     * the last activity info
     */
    private ActivityInfo signInfoForCheck;

    /**
     * has load data for month
     */
    private StringBuilder monthKeys;

    /**
     * calendar data
     */
    private Map<String, SignDay> signInfoMap;

    /**
     * activity data
     */
    private Map<String, ActivityInfo> emblemMap;
    /**
     * Fetches the word shown in the incentive card; it is created in requestIncentiveWord and
     * answered under code 116.
     */
    private OneWordRequest incentiveTask;
    /**
     * Entry to the emblem wall web page; it is shown or hidden together with the emblem grid group
     * in the 115 result.
     */
    private View emblemGroupView;
    /**
     * Like counter for the incentive word, which also acts as the like button; it stays disabled
     * until a word arrives that the user has not liked yet.
     */
    private TextView likeNumView;
    /**
     * Card holding the incentive word; its height is set in onInit and it only becomes visible
     * once a word is loaded.
     */
    private View incentiveGroupView;
    /**
     * Screen size cached in onInit, used both for the card height and for the word's maximum width
     * in the 116 result.
     */
    private Point screenSize;
    /**
     * Word currently shown; a successful like bumps its count locally, so it must be non-null
     * before a like is sent, which onClick checks.
     */
    private OneWord incentiveWord;
    /**
     * Latest like request, answered under code 117.
     */
    private LikeWordRequest likeTask;


    @Override
    protected int getLayoutId()
    {
        return R.layout.op_fm_sign_in_details;
    }

    @Override
    public void onInit()
    {
        int currentYear, currentMonth;

        UmengStats.logSimpleEvent(activity, "signDetails");
        signViewPager = (ViewPager) contentView.findViewById(R.id.op_sign_view_pager);
        RelativeLayout signGroup = (RelativeLayout) contentView.findViewById(R.id.op_sign_group);
        TitleButtons.setHeightByRatio(activity, signGroup, 1.6304348F);

        signStatusView = (TextView) contentView.findViewById(R.id.op_tv_sign_status);
        signStatusView.setOnClickListener(this);
        // Disabled until the sign info answer (code 113) shows whether today is already signed;
        // only the unsigned case enables it.
        signStatusView.setEnabled(false);
        GradientDrawable bgDrawable = new GradientDrawable();
        // Corner radii are in pixels, so the dp value is multiplied by the density, e.g. 30 at
        // density 3 gives 90 px.
        bgDrawable.setStroke(2, getResources().getColor(R.color.white));
        bgDrawable.setCornerRadius(30 * AppConfig.density);
        signStatusView.setBackgroundDrawable(bgDrawable);
        totalDayView = (TextView) contentView.findViewById(R.id.op_tv_sign_total_day);
        View backView = contentView.findViewById(R.id.gen_btn_topright);
        backView.setOnClickListener(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backView.getLayoutParams();
        params.rightMargin = (int) (10 * AppConfig.density);
        // The status bar height becomes the top margin, which pushes the close button below the
        // status bar.
        params.topMargin = getStatusBarHeight();
        View tagView = contentView.findViewById(R.id.op_sign_rule);
        tagView.setOnClickListener(this);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(15 * AppConfig.density);
        gradientDrawable.setStroke(2, getResources().getColor(R.color.app_main_color_press));
        // The same drawable instance is reused later as the emblem entry's background, so both
        // views share one background object.
        tagView.setBackgroundDrawable(gradientDrawable);
        View headView = contentView.findViewById(R.id.op_vw_head);

        Resources resources = getResources();
        int[] colors = new int[]{resources.getColor(R.color.app_main_color_press), resources.getColor(R.color.app_main_color)};
        GradientDrawable headBgDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top two corners are rounded.
        headBgDrawable.setCornerRadii(new float[]{15 * AppConfig.density, 15 * AppConfig.density, 15 * AppConfig.density, 15 * AppConfig.density, 0, 0, 0, 0});
        headView.setBackgroundDrawable(headBgDrawable);

        // Three small views get oval fills in the today, signed and activity colours.
        View todayView = contentView.findViewById(R.id.op_vw_current_date);
        GradientDrawable todayDrawable = new GradientDrawable();
        todayDrawable.setShape(GradientDrawable.OVAL);
        todayDrawable.setColor(resources.getColor(R.color.rili_current_date));
        todayView.setBackgroundDrawable(todayDrawable);

        View dakaView = contentView.findViewById(R.id.op_vw_yet_daka);
        GradientDrawable dakaDrawable = new GradientDrawable();
        dakaDrawable.setShape(GradientDrawable.OVAL);
        dakaDrawable.setColor(resources.getColor(R.color.rili_sign));
        dakaView.setBackgroundDrawable(dakaDrawable);

        View exerView = contentView.findViewById(R.id.op_vw_have_act);
        GradientDrawable exerDrawable = new GradientDrawable();
        exerDrawable.setShape(GradientDrawable.OVAL);
        exerDrawable.setColor(resources.getColor(R.color.rili_hiline));
        exerView.setBackgroundDrawable(exerDrawable);

        emblemGroupView = contentView.findViewById(R.id.op_all_emblem);
        emblemGroupView.setBackgroundDrawable(gradientDrawable);
        emblemGroupView.setOnClickListener(this);


        likeNumView = (TextView) contentView.findViewById(R.id.op_tv_like_word_num);
        likeNumView.setOnClickListener(this);
        // Stays disabled until the word result decides whether the user may still like it.
        likeNumView.setEnabled(false);
        // Sign info is requested first; its answer arrives as code 113 in onResult.
        signInfoTask = new SignInfoRequest(this, (short) 113);
        signInfoTask.start();

        monthKeys = new StringBuilder();
        // The same map objects are handed to the adapter and to each calendar request, so they
        // must exist before refreshSignAdapter builds the adapter.
        signInfoMap = new ArrayMap<>();
        emblemMap = new ArrayMap<>();
        // With no calendar request yet, this only creates the adapter and registers the date
        // listener.
        refreshSignAdapter();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get 1 to 12.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        int startYear, startMonth;
        startMonth = currentMonth;
        // Because currentMonth is 1 to 12 here, this branch is not taken and the seed key is the
        // current month's, e.g. month 4 gives the year followed by 0401.
        if (startMonth <= 0)
        {
            startYear = currentYear - 1;
            startMonth = startMonth + 12;
        }
        else
        {
            startYear = currentYear;
        }
        // monthKeys is a concatenation of the 8-character start keys of windows already requested;
        // seeding it with the current month makes any later window starting at the current month
        // count as loaded.
        monthKeys = new StringBuilder();
        monthKeys.append(startYear);
        if (startMonth < 10)
        {
            monthKeys.append("0");
        }
        monthKeys.append(startMonth).append("01");
        loadMonth(currentYear, currentMonth);

        emblemTask = new EmblemWallRequest(this, (short) 115);
        emblemTask.start();


        requestIncentiveWord();
        incentiveGroupView = contentView.findViewById(R.id.op_tv_incentive_word_group);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) incentiveGroupView.getLayoutParams();
        screenSize = CommonUtils.getScreenSize(activity);
        // Keeps the card at a 686:332 width-to-height ratio after subtracting 40dp from the screen
        // width: 1080 px at density 3 gives (1080 - 120) * 332 / 686 = 464 px with integer
        // division.
        params1.height = (screenSize.x - (int) (40 * AppConfig.density)) * 332 / 686;
        incentiveGroupView.requestLayout();
    }

    /**
     * 读取月的数据
     *
     * @param currentYear  currentYear
     * @param currentMonth currentMonth
     */
    private void loadMonth(int currentYear, int currentMonth)
    {
        // A year or month below 1 makes no request.
        if (currentYear < 1 || currentMonth < 1)
        {
            return;
        }
        int startYear, endYear, startMonth, endMonth;

        // The window spans six months either side of the given month, wrapping into the
        // neighbouring year: month 2 gives a start of 2 - 6 = -4, which becomes month 8 of the
        // previous year, and an end of month 8 of the same year.
        startMonth = currentMonth - 6;
        if (startMonth <= 0)
        {
            startYear = currentYear - 1;
            startMonth = startMonth + 12;
        }
        else
        {
            startYear = currentYear;
        }

        endMonth = currentMonth + 6;
        if (endMonth > 12)
        {
            endYear = currentYear + 1;
            endMonth = endMonth - 12;
        }
        else
        {
            endYear = currentYear;
        }

        // Keys are yyyyMM01 strings with a zero-padded month, the form the calendar request takes
        // and monthKeys stores.
        StringBuilder startBuilder = new StringBuilder();
        startBuilder.append(startYear);
        if (startMonth < 10)
        {
            startBuilder.append("0");
        }
        startBuilder.append(startMonth).append("01");
        StringBuilder endBuilder = new StringBuilder();
        endBuilder.append(endYear);
        if (endMonth < 10)
        {
            endBuilder.append("0");
        }
        endBuilder.append(endMonth).append("01");

        // Only the start key is checked, so a window is skipped when one with the same first month
        // was requested before; the key is recorded right after the request starts.
        if (!monthKeys.toString().contains(startBuilder.toString()))
        {
            requestSignData(startBuilder.toString(), endBuilder.toString());
            monthKeys.append(startBuilder.toString());
        }

    }

    @Override
    public void onEvent(short what, Object... args)
    {
        int startYear, endYear;
        switch (what)
        {
            case 601:
                // calendar paged to a month: args are year, month and whether it is before the loaded range
                Object startYearObj = args[0];
                // A missing or non-Integer value becomes 0, which loadMonthWindow later rejects.
                if (startYearObj != null && startYearObj instanceof Integer)
                {
                    startYear = (int) startYearObj;
                }
                else
                {
                    startYear = 0;
                }

                Object endYearObj = args[1];
                if (endYearObj != null && endYearObj instanceof Integer)
                {
                    endYear = (int) endYearObj;
                }
                else
                {
                    endYear = 0;
                }

                boolean reqFlag = false;
                // The flag must be a non-null Boolean, since it is unboxed without a check.
                boolean preTag = (boolean) args[2];
                StringBuilder date = new StringBuilder();
                // The paged month becomes a yyyyMMdd key for its first day, e.g. year Y and month
                // 3 give Y0301.
                date.append(startYear);
                if (endYear < 10)
                {
                    date.append("0");
                }
                date.append(endYear).append("01");
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                try
                {
                    long dateLong = format.parse(date.toString()).getTime();
                    if (preTag)
                    {
                        // For a page before the loaded range, the boundary is the last activity's
                        // note date in yyyyMMdd form; loading is needed only when the paged month
                        // starts earlier than it.
                        if (signInfoForCheck != null && !CommonUtils.isNullOrEmpty(signInfoForCheck.getNoteDate()))
                        {
                            long firstDate = format.parse(signInfoForCheck.getNoteDate()).getTime();
                            reqFlag = dateLong < firstDate;
                        }

                    }
                    else
                    {
                        // For a page after the range, the boundary is the first sign's date in
                        // yyyy-MM-dd form, and loading is needed only when the paged month starts
                        // later; without a boundary object nothing is loaded.
                        if (signInfoForDate != null && !CommonUtils.isNullOrEmpty(signInfoForDate.getDate()))
                        {
                            long lastDate = new SimpleDateFormat("yyyy-MM-dd").parse(signInfoForDate.getDate()).getTime();
                            reqFlag = dateLong > lastDate;
                        }
                    }
                }
                catch (Exception e)
                {
                }

                // A parse failure leaves reqFlag false, so an unreadable date means no load rather
                // than an error.
                if (reqFlag)
                {
                    loadMonthWindow(startYear, endYear, preTag);
                }
                break;
            case 600:
                Object activityInfoObj = args[0];
                if(activityInfoObj!=null && activityInfoObj instanceof ActivityInfo){
                    ActivityInfo activityInfo=(ActivityInfo)activityInfoObj;
                    // The activity is placed in the shared holder before dialog type 36 starts; an
                    // argument of any other type is ignored.
                    OptionDataHolder.getInstance().activityInfo=activityInfo;
                    CustomDialogActivity.start(activity,(short) 36);
                }
                break;
        }
    }

    @Override
    public boolean interceptBack()
    {
        // Releases the calendar, like, emblem and sign-in requests; because it always returns
        // true, the close button in onClick always goes on to finish the activity.
        CommonUtils.releaseAll(signDataTask, likeTask, emblemTask, signTask);
        return true;
    }

    @Override
    public void onResult(short cmd)
    {
        // Each result packs the request's short code and a category; in every branch below,
        // category 0 is the only one handled as success.
        short code = JsonApiRequest.getCode(cmd);
        short state = JsonApiRequest.getCategory(cmd);
        switch (code)
        {
            case 112:
                // A result is acted on only while its request field is set.
                if (signDataTask != null)
                {
                    switch (state)
                    {
                        case 0:
                            // The calendar request was given the same map objects the adapter
                            // holds, so refreshing re-reads them and updates the paging
                            // boundaries.
                            refreshSignAdapter();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 113:
                if (signInfoTask != null)
                {
                    switch (state)
                    {
                        case 0:
                            signInfo = signInfoTask.getSignDay();
                            if (signInfo != null)
                            {
                                signStatusView.setVisibility(View.VISIBLE);
                                // HomeData from the shared holder gets the signed flag and the
                                // continuous count; when none is held it is left alone.
                                HomeData homeData = HomeDataHolder.getInstance().getHomeData(activity);
                                if (homeData != null)
                                {
                                    homeData.setIsSign(signInfo.isSigned());
                                    homeData.setSignNum(signInfo.getContSign());
                                }

                                // getString needs the fragment to be attached, so text is only set
                                // while it is added; the total line uses getCountSign while the
                                // button shows getContSign.
                                if (isAdded())
                                {
                                    totalDayView.setText(String.format(getString(R.string.op_sign_total_day), signInfo.getCountSign()));
                                    if (signInfo.isSigned())
                                    {
                                        // Already signed: the button shows the streak and stays
                                        // disabled.
                                        signStatusView.setText(String.format(getString(R.string.op_sign_status), signInfo.getContSign()));
                                        signStatusView.setEnabled(false);
                                    }
                                    else
                                    {
                                        // Not signed yet: the button becomes the way to sign in.
                                        signStatusView.setEnabled(true);
                                    }
                                }
                            }
                            break;
                    }
                }
                break;
            case 516:
                if (signTask != null)
                {
                    switch (state)
                    {
                        case 0:
                            HomeData homeData = HomeDataHolder.getInstance().getHomeData(activity);
                            // Unlike the 113 branch, a missing HomeData is created and stored
                            // here, so the reward fields below have an object to go into.
                            if (homeData == null)
                            {
                                homeData = new HomeData();
                                HomeDataHolder.getInstance().setHomeData(homeData);
                            }
                            // set sign in flag
                            AppState.getInstance().recordTime(3, false);
                            // Coin and message are stored on HomeData before dialog type 34
                            // starts.
                            homeData.setHeadline(signTask.coinGet);
                            homeData.setSubtitle(signTask.message);

                            CustomDialogActivity.start(activity,(short) 34);
                            if (signInfo != null)
                            {
                                homeData.setIsSign(true);
                                homeData.setSignNum(signInfo.getContSign());
                            }


                            // After 1300 ms run() bumps the counters and marks today in the
                            // calendar; posting through a view runs it on the UI thread.
                            likeNumView.postDelayed(this, 1300);
                            break;
                        default:
                            // On a failure category, or when no request is held, the button is
                            // re-enabled so the user can try again.
                            signStatusView.setEnabled(true);
                            break;
                    }
                }
                else
                {
                    signStatusView.setEnabled(true);
                }
                break;
            case 115:
                if (emblemTask != null)
                {
                    switch (state)
                    {
                        case 0:
                            // A null list hides both the grid group and the wall entry; any list,
                            // even an empty one, shows them.
                            List<Emblem> data = emblemTask.getEmblems();
                            if (data != null)
                            {
                                SimpleListAdapter<Emblem> adapter = new SimpleListAdapter<>(data, R.layout.op_item_emblem);
                                GridView gv = (GridView) contentView.findViewById(R.id.op_gv_emblem);
                                gv.setOnItemClickListener(this);
                                gv.setAdapter(adapter);
                                contentView.findViewById(R.id.op_emblem_group).setVisibility(View.VISIBLE);
                                emblemGroupView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                contentView.findViewById(R.id.op_emblem_group).setVisibility(View.GONE);
                                emblemGroupView.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            showToast(emblemTask.message);
                            break;
                    }
                }
                break;
            case 116:
                if (incentiveTask != null)
                {
                    switch (state)
                    {
                        case 0:
                            incentiveWord = incentiveTask.getOneWord();
                            if (incentiveWord != null)
                            {
                                TextView wordView = (TextView) contentView.findViewById(R.id.op_tv_incentive_word);
                                wordView.setText(incentiveWord.getWord());
                                // The word is limited to three lines and to the screen width less
                                // 111dp.
                                wordView.setMaxLines(3);
                                incentiveGroupView.setVisibility(View.VISIBLE);
                                wordView.setMaxWidth(screenSize.x - (int) (111 * AppConfig.density));
                                likeNumView.setText(String.valueOf(incentiveWord.getLikes()));

                                if (isAdded())
                                {
                                    // A value of 1 marks a word the user already liked: the liked
                                    // icon is shown and the counter stays disabled; otherwise the
                                    // empty icon is shown and the counter becomes clickable.
                                    if (incentiveWord.getHadTouchLikeIt() == 1)
                                    {
                                        setTopDrawable(likeNumView, R.drawable.op_ic_yet_click_like);
                                    }
                                    else
                                    {
                                        setTopDrawable(likeNumView, R.drawable.op_ic_not_click_like);
                                        likeNumView.setEnabled(true);
                                    }
                                }
                            }

                            break;
                    }
                }
                break;
            case 117:
                if (likeTask != null)
                {
                    switch (state)
                    {
                        case 0:
                            // The like is counted locally by adding one to the cached count,
                            // without fetching the word again; the counter stays disabled, so the
                            // same word cannot be liked twice.
                            int likes = incentiveWord.getLikes() + 1;
                            incentiveWord.setLikes(likes);
                            likeNumView.setText(String.valueOf(likes));
                            setTopDrawable(likeNumView, R.drawable.op_ic_yet_click_like);
                            break;
                        default:
                            // On failure the counter is re-enabled and the request's message is
                            // shown.
                            likeNumView.setEnabled(true);
                            showToast(likeTask.message);
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * load the months next to the paged month, before it when preTag is set, else after it
     */
    private void loadMonthWindow(int startYear, int endYear, boolean preTag)
    {
        // The 0 fallbacks from onEvent end here.
        if (startYear < 1 || endYear < 1)
        {
            return;
        }
        int tempStartYear, tempEndYear, tempStartMonth, tempEndMonth;
        // Both years start from the paged year; only month overflow moves them.
        tempStartYear = startYear;
        tempEndYear = startYear;

        // With preTag the window runs from the paged month to six months after it, otherwise from
        // seven months before it to the paged month: year Y, month 9 with preTag gives Y0901 to
        // (Y+1)0301, while month 3 without preTag gives (Y-1)0801 to Y0301.
        tempStartMonth = preTag ? endYear : endYear - 7;
        if (tempStartMonth <= 0)
        {
            tempStartYear = tempStartYear - 1;
            tempStartMonth = tempStartMonth + 12;
        }

        tempEndMonth = preTag ? endYear + 6 : endYear;
        if (tempEndMonth > 12)
        {
            tempEndYear = tempEndYear + 1;
            tempEndMonth = tempEndMonth - 12;
        }

        StringBuilder startBuilder = new StringBuilder();
        startBuilder.append(tempStartYear);
        if (tempStartMonth < 10)
        {
            startBuilder.append("0");
        }
        startBuilder.append(tempStartMonth).append("01");
        StringBuilder endBuilder = new StringBuilder();
        endBuilder.append(tempEndYear);
        if (tempEndMonth < 10)
        {
            endBuilder.append("0");
        }
        endBuilder.append(tempEndMonth).append("01");

        // Same start-key check as in loadMonth.
        if (!monthKeys.toString().contains(startBuilder.toString()))
        {
            requestSignData(startBuilder.toString(), endBuilder.toString());
            monthKeys.append(startBuilder.toString());
        }
    }

    /**
     * set drawable to the TextView at top position
     *
     * @param textView   the TextView
     * @param resourceId res_id for the image
     */
    private void setTopDrawable(TextView textView, int resourceId)
    {
        if (textView != null)
        {
            // set drawable
            Drawable drawable = ContextCompat.getDrawable(activity, resourceId);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; otherwise it would have empty bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // 12 pixels of space between the icon and the text.
            textView.setCompoundDrawablePadding(12);
            textView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * request sign data from start month to end month
     *
     * @param startMonth the start month, format like: 20160801
     * @param endMonth   the end month, format like: 20170201
     */
    private void requestSignData(String startMonth, String endMonth)
    {
        // Each call replaces signDataTask, so the 112 branch and refreshSignAdapter read
        // boundaries from the newest request only.
        signDataTask = new CalendarRequest(this, (short) 112);
        signDataTask.setSignDays(signInfoMap);
        signDataTask.setActivities(emblemMap);
        signDataTask.setStartMonth(startMonth);
        signDataTask.setEndMonth(endMonth);
        signDataTask.start();
    }

    /**
     * get one word
     */
    private void requestIncentiveWord()
    {
        incentiveTask = new OneWordRequest(this, (short) 116);
        incentiveTask.start();
    }

    /**
     * notify the adapter data changed
     */
    private void refreshSignAdapter()
    {
        if (signDataTask != null)
        {
            // The newest calendar request supplies the first sign and the last activity, which
            // onEvent uses as boundaries for loading more months.
            signInfoForDate = signDataTask.getFirstSign();
            signInfoForCheck = signDataTask.getLastActivity();
        }

        // The adapter is created once with the pager and the two maps; later calls only notify it.
        if (signAdapter == null)
        {
            signAdapter = new CalendarAdapter(signViewPager, signInfoMap, emblemMap);
        }
        else
        {
            signAdapter.notifyDataSetChanged();
        }
        // Registers this fragment as the adapter's date listener; later calls set the same
        // listener again.
        signAdapter.setOnDateSelectListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.gen_btn_topright:
                // close
                if (interceptBack())
                {
                    finishActivity();
                }
                break;
            case R.id.op_tv_sign_status:
                // sign in today
                UmengStats.logSimpleEvent(activity, "sign");
                // A sign-in starts only when sign info is loaded and today is unsigned. The button
                // is disabled first, so repeated taps send no second request before the 516
                // result.
                if (signInfo != null && !signInfo.isSigned())
                {
                    signStatusView.setEnabled(false);
                    signTask = new SignInTask(UserAccount.getInstance().getPrimaryCategoryId(), this, (short) 516);
                    signTask.start();
                }

                break;
            case R.id.op_sign_rule:
                // show sign desc
                CustomDialogActivity.start(activity, (short) 33);
                break;
            case R.id.op_all_emblem:
                if (emblemTask != null)
                {
                    // open emblem wall
                    String url = emblemTask.getWallUrl();
                    // A missing or empty wall URL opens nothing.
                    if (!CommonUtils.isNullOrEmpty(url))
                    {
                        WebViewActivity.startWebViewWithTitle(url, getString(R.string.op_emblem_wall), activity);
                    }
                }
                break;
            case R.id.op_tv_like_word_num:
                // A like request is sent only when a word is loaded and not already liked. The
                // counter is disabled until the 117 result arrives.
                if (incentiveWord != null && incentiveWord.getHadTouchLikeIt() != 1)
                {
                    // like
                    likeNumView.setEnabled(false);
                    likeTask = new LikeWordRequest(this, (short) 117, incentiveWord.getWordId());
                    likeTask.start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Object obj = parent.getItemAtPosition(position);
        if (obj != null && obj instanceof Emblem)
        {
            Emblem emblem = (Emblem) obj;
            // The grid position is stored in the emblem's progress field before the emblem goes
            // into the shared holder for dialog type 35.
            emblem.setProgress(position);
            // save the emblem data
            OptionDataHolder.getInstance().emblemInfo = emblem;
            // show dialog
            CustomDialogActivity.start(activity,(short) 35);
        }
    }

    @Override
    public void run()
    {
        // Nothing changes when the fragment is detached or no sign info is loaded.
        if (signInfo != null && isAdded())
        {
            // Streak and total each move up by one locally instead of being fetched again, e.g. a
            // streak of 4 and a total of 20 become 5 and 21.
            signInfo.setContSign(signInfo.getContSign() + 1);
            signInfo.setCountSign(signInfo.getCountSign() + 1);
            signStatusView.setText(String.format(getString(R.string.op_sign_status), signInfo.getContSign()));
            totalDayView.setText(String.format(getString(R.string.op_sign_total_day), signInfo.getCountSign()));
            if (signInfoMap == null)
            {
                signInfoMap = new ArrayMap<>();
            }
            // The current time is divided by 1000 to give seconds before formatting; under the
            // resulting yyyy-MM-dd key the sign info goes into the calendar map, which marks today
            // as signed.
            String key = DateFormatUtil.formatWithPattern(System.currentTimeMillis() / 1000, "yyyy-MM-dd");
            signInfoMap.put(key, signInfo);

            // Re-reads the updated map into the pager.
            refreshSignAdapter();
        }
    }
}
