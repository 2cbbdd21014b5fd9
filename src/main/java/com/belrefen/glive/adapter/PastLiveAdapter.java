/*
 * Binds past live lesson rows: title, a time label built from the start date and the start and end
 * times, the teacher's name and photo, and a grey filled timeline dot. Tapping a row sends event
 * 384 with the lesson only, without its position.
 */
package com.belrefen.glive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belrefen.common.adapter.BaseRecyclerAdapter;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.DateFormatUtil;
import com.belrefen.glive.model.LiveInfo;
import com.belrefen.glive.view.GliveVerticalPointLineView;
import com.belrefen.util.screen.CommonViewHolder;
import com.belrefen.util.ui.listener.CalendarListener;
import com.ixberix.tiku.yhzp.CpaApplication;
import com.ixberix.tiku.yhzp.R;

import java.util.List;

/**
 * 历史直播适配器
 */
public class PastLiveAdapter extends BaseRecyclerAdapter<LiveInfo> {

    private Context context2;

    public PastLiveAdapter(CalendarListener listener, List<LiveInfo> list, int layoutId) {
        super(listener, list, layoutId);
        context2 = CpaApplication.getInstance().getApplicationContext();
    }

    @Override
    protected void bindItem(CommonViewHolder holder, int position, List<LiveInfo> list) {
        final LiveInfo live = list.get(position);
        holder.setText2(R.id.glive_tv_name, live.getTitle());
        StringBuffer sb = new StringBuffer();
        // The start timestamp is formatted with the localized month-day pattern, and the start and
        // end times are appended directly after it with a hyphen between them.
        sb.append(DateFormatUtil.formatWithPattern(live.getStartTimestamp(), context2.getString(R.string.gen_month_day)))
          .append(live.getStartTime())
          .append("-")
          .append(live.getEndTime());
        holder.setText2(R.id.glive_tv_time, sb.toString());
        holder.setText2(R.id.glive_tv_teacher_name, live.getTeacherName());
        ImageView imageView = (ImageView) holder.findView(R.id.glive_iv_teacher_photo);
        Glide.with(context2)
                            .load(live.getTeacherHeadUrl())
                            .placeholder(cn.udesk.R.drawable.ac_default_avatar)
                            .into(imageView);
        GliveVerticalPointLineView pointLineView = (GliveVerticalPointLineView) holder.findView(R.id.glive_line_point);
        pointLineView.setDotsColor(Color.RED);
        // The first row's line starts 16 units lower, scaled by density, as in LiveAdapter.
        if (position == 0) {
            pointLineView.setStartY((int) (16 * AppConfig.density));
        } else {
            pointLineView.setStartY(0);
        }
        // This grey replaces the color set above, so every past row shows the same dot color.
        pointLineView.setDotsColor(0xFFD2D2D2);
        pointLineView.setStyle(Paint.Style.FILL);
        // Only the last row is flagged; every other row is reset to false because rows are
        // recycled.
        if (position == list.size() - 1) {
            pointLineView.setLast(true);
        } else {
            pointLineView.setLast(false);
        }
        // Redraws so the new color, style and offsets take effect.
        pointLineView.invalidate();
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onEvent((short) 384, live);
            }
        });
    }
}
