/*
 * Binds live lesson rows: title, time span, teacher name and photo, a vertical timeline dot, and a
 * status pill whose text, colors and size depend on whether the lesson is live, ended or upcoming.
 * For an upcoming lesson, the booked state comes from LiveInfo when the user is logged in. When
 * not logged in, it comes from the LiveRecordStore given to setOrderCache, and the result is
 * written back into the LiveInfo. Tapping the pill sends event 384 and tapping the row sends 385,
 * both with the lesson and its position.
 */
package com.belrefen.glive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.adapter.BaseRecyclerAdapter;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.glive.db.LiveRecordStore;
import com.belrefen.glive.model.LiveInfo;
import com.belrefen.glive.view.GliveVerticalPointLineView;
import com.belrefen.util.screen.CommonViewHolder;
import com.belrefen.util.ui.listener.CalendarListener;
import com.ixberix.tiku.yhzp.CpaApplication;
import com.ixberix.tiku.yhzp.R;

import java.util.List;
import java.util.Map;

/**
 * 正在直播适配器
 */
public class LiveAdapter extends BaseRecyclerAdapter<LiveInfo> {

    /**
     * Optional; when unset, an upcoming row for a logged-out user gets no booked lookup.
     */
    private LiveRecordStore orderCache;

    private Context appContext;

    public LiveAdapter(CalendarListener listener, List<LiveInfo> list, int layoutId) {
        super(listener, list, layoutId);
        // Application context, used for Glide loads and resource lookups in every bind.
        appContext = CpaApplication.getInstance().getApplicationContext();
    }

    public void setOrderCache(LiveRecordStore orderCache) {
        this.orderCache = orderCache;
    }

    @Override
    protected void bindItem(CommonViewHolder holder, final int position, List<LiveInfo> list) {
        final LiveInfo live = list.get(position);
        holder.setText2(R.id.glive_tv_name, live.getTitle());
        holder.setText2(R.id.glive_tv_time, live.getStartTime() + "-" + live.getEndTime());
        holder.setText2(R.id.glive_tv_teacher_name, live.getTeacherName());
        ImageView imageView = (ImageView) holder.findView(R.id.glive_iv_teacher_photo);
        Glide.with(appContext)
                            .load(live.getTeacherHeadUrl())
                            .placeholder(cn.udesk.R.drawable.ac_default_avatar)
                            .into(imageView);

        int appColor = appContext.getResources().getColor(cn.udesk.R.color.app_main_color);
        GliveVerticalPointLineView pointLineView = (GliveVerticalPointLineView) holder.findView(R.id.glive_line_point);
        pointLineView.setDotsColor(appColor);
        // The first row's line starts 16 units lower, scaled by density, and the last row is
        // flagged through setLast; other rows are reset because rows are recycled.
        if (position == 0) {
            pointLineView.setStartY((int) (16 * AppConfig.density));
        } else {
            pointLineView.setStartY(0);
        }
        if (position == list.size() - 1) {
            pointLineView.setLast(true);
        } else {
            pointLineView.setLast(false);
        }
        //设置绘画颜色样式
        ImageView iconImage = (ImageView) holder.findView(R.id.glive_iv_status);
        // Rows are recycled, so the icon is reset and hidden before the branch below decides
        // whether to show it.
        iconImage.setImageResource(cn.udesk.R.color.white);
        iconImage.setVisibility(View.GONE);
        View status = holder.findView(R.id.glive_ll_status);
        TextView statusText = (TextView) holder.findView(R.id.glive_tv_status);
        // Default pill size is 74 by 26 scaled units; only the live branch replaces it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (74 * AppConfig.density),
                (int) (26 * AppConfig.density));
        statusText.setGravity(Gravity.CENTER);
        // Seconds since the epoch; the start and end timestamps are compared with it in that unit.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(13 * AppConfig.density);
        // A lesson counts as live from 300 seconds before its start until its end; e.g. a lesson
        // starting 200 s from now, with its end still ahead, takes this branch. When the end
        // equals now exactly, neither this test nor the ended test holds, and the row is shown as
        // upcoming.
        if (live.getEndTimestamp() - currentTime > 0 && live.getStartTimestamp() - currentTime < 300) {
            //直播中
            drawable.setColor(appColor);
            statusText.setText(R.string.glive_goto_class);
            statusText.setTextColor(Color.WHITE);
            pointLineView.setDotsColor(appColor);
            pointLineView.setStyle(Paint.Style.FILL);
            iconImage.setVisibility(View.VISIBLE);
            // Narrower 54-unit width while the animated icon sits beside the text, which is
            // aligned left instead of centered.
            params = new LinearLayout.LayoutParams((int) (54 * AppConfig.density), (int) (26 * AppConfig.density));
            statusText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            Glide.with(appContext)
                                .load(Integer.valueOf(R.drawable.glive_iv_living)).asGif().into(iconImage);
        } else if (live.getEndTimestamp() < currentTime) {
            //已结束
            drawable.setColor(0xFFEBEBEB);
            statusText.setText(R.string.glive_yet_end);
            statusText.setTextColor(0xFFA3A3A3);
            pointLineView.setDotsColor(0xFFC4C4C4);
            pointLineView.setStyle(Paint.Style.FILL);
        } else {
            //未开始
            pointLineView.setDotsColor(appColor);
            pointLineView.setStyle(Paint.Style.STROKE);
            // Logged-in users rely on the isSub flag carried by LiveInfo; logged-out users fall
            // back to the local store below.
            UserAccount account = UserAccount.getInstance();
            if (account.isLoggedIn()) {
                if (live.isSub()) {
                    //已预约
                    statusText.setText(R.string.glive_yet_order);
                    drawable.setColor(Color.WHITE);
                    drawable.setStroke(2, 0xFF979797);
                    statusText.setTextColor(0xFF9A9A9A);
                } else {
                    //未预约
                    statusText.setText(R.string.glive_order_live);
                    drawable.setColor(Color.WHITE);
                    drawable.setStroke(2, appColor);
                    statusText.setTextColor(appColor);
                }
            } else {
                //未预约
                if (orderCache != null) {
                    statusText.setText(R.string.glive_order_live);
                    drawable.setStroke(2, appColor);
                    statusText.setTextColor(appColor);
                    // Reset to not booked first, then set to 1 only if the store holds a matching
                    // record.
                    live.setSubFlag(0);
                    Map<String, List<LiveInfo>> liveInfos = orderCache.getRecordsByDate();
                    // Records are grouped by the lesson's name; a row counts as booked when any
                    // record in that group has the same glive id.
                    if (liveInfos != null && liveInfos.containsKey(live.getLiveName())) {
                        List<LiveInfo> infos = liveInfos.get(live.getLiveName());
                        for (LiveInfo info : infos) {
                            if (info.getGliveId() == live.getGliveId()) {
                                //已预约
                                statusText.setText(R.string.glive_yet_order);
                                drawable.setStroke(2, 0xFF979797);
                                statusText.setTextColor(0xFF9A9A9A);
                                live.setSubFlag(1);
                            }
                        }
                    }
                }
            }

        }

        //设置课程状态
        status.setBackgroundDrawable(drawable);
        // Applies the pill size chosen above: either the default or the live-branch width.
        statusText.setLayoutParams(params);
        // Forces the timeline view to redraw with the color, style and offsets set in this bind.
        pointLineView.invalidate();
        statusText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onEvent((short) 384, live, position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onEvent((short) 385, live, position);
            }
        });
    }
}
