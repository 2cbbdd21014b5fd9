/*
 * Feeds a strip of past-exam cards: at most three chapters taken from the list, followed by one
 * extra card that raises a different event when tapped. The constructor fixes the data and count
 * once. Creation caches the parent's context, and binding hands the list, position, context and
 * listener to the holder. The holder picks the card kind by position and reports taps to the
 * listener, with the chapter attached or not.
 */
package com.belrefen.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.stat.AppConfig;
import com.belrefen.tiku.model.Chapter2;
import com.belrefen.tiku.view.StarProgressBar;
import com.belrefen.util.ui.listener.CalendarListener;
import com.ixberix.tiku.yhzp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description:历年考试adapter
 */

public class ExamAdapter extends RecyclerView.Adapter {
    private List<Chapter2> items;
    private int itemCount;
    private Context context;
    private CalendarListener eventListener;

    public ExamAdapter(List<Chapter2> list, CalendarListener eventListener) {
        // A null or empty list leaves items null and the count at 0, so nothing is shown and the
        // listener is never stored.
        if (list == null || list.size() < 1) {
            return;
        }
        //数据必须在使用前初始化
        items = new ArrayList<Chapter2>();
        // The count is one more than the chapters kept: 5 chapters keep 3 and count 4; 2 chapters
        // keep 2 and count 3.
        itemCount = list.size() > 3 ? 4 : (list.size() + 1);
        int len = list.size() > 3 ? 3 : list.size();
        for (int i = 0; i < len; i++) {
            items.add(list.get(i));
        }
        this.eventListener = eventListener;
    }

    public ExamViewHolder createExamViewHolder(ViewGroup parent, int viewType) {
        // The first parent's context is kept and reused for every later holder and for string
        // lookups in bind.
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(
                R.layout.home_item_live_rv_examination, parent, false);
        return new ExamViewHolder(view);
    }

    public void bindExamViewHolder(ExamViewHolder viewHolder, int position) {
        // Covers the empty-list constructor path, where itemCount is also 0.
        if (items == null || items.size() <= 0) {
            return;
        }
        viewHolder.bind(items, position, context, eventListener);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Shows either a chapter card or the trailing extra card, and remembers which so that a tap
     * sends the matching event.
     */
    public static class ExamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final LinearLayout allLayout;
        private final LinearLayout contentLayout;
        private final TextView titleView;
        private final TextView countView;
        private final StarProgressBar ratingBar;

        private View itemView;
        private CalendarListener eventListener;
        private boolean isEmptyItem;
        private Chapter2 item;

        public ExamViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            allLayout = (LinearLayout) itemView
                    .findViewById(R.id.home_rv_item_examination_all_ll);
            contentLayout = (LinearLayout) itemView
                    .findViewById(R.id.home_rv_item_examination_ll);
            titleView = (TextView) itemView
                    .findViewById(R.id.home_rv_item_examination_titile);
            countView = (TextView) itemView
                    .findViewById(R.id.home_rv_item_examination_num);
            ratingBar = (StarProgressBar) itemView.findViewById(R.id.home_rv_item_examination_rb);
            // The padding between stars is 2 dp, converted with the app's density.
            ratingBar.setStatPadding((int) (2f * AppConfig.density));
            itemView.setOnClickListener(this);
        }

        public void bind(List<Chapter2> items, int position, Context context, CalendarListener eventListener) {
            this.eventListener = eventListener;
            LinearLayout.LayoutParams  vlp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every card gets a 10 dp right margin and only the first also gets 10 dp on the left,
            // so the gaps between cards are not doubled.
            vlp.rightMargin = (int)(10f*AppConfig.density);//动态设置每个item的外边距
            if(position==0){
                vlp.leftMargin=vlp.rightMargin;
            }else {
                vlp.leftMargin = 0;
            }
            itemView.setLayoutParams(vlp);
            // Positions past the kept chapters are the trailing extra card.
            if (position < items.size()) {
                Chapter2 chapter = items.get(position);
                if(null == chapter) return;
                this.item = chapter;
                allLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                titleView.setText(chapter.getName());
                // The star count comes from the chapter's rank, converted with Integer.valueOf.
                ratingBar.setNumStars(Integer.valueOf(chapter.getRank()));
                ratingBar.setDrawId(R.drawable.rating_img);
                List<Chapter2> list = chapter.getSonChapters();
                String countText = context.getResources().getString(R.string.tk_testing_examination_num);
                // Formats the son-chapter count into the resource template; a null list counts as
                // 0.
                String text = String.format(countText, list == null ? 0 : list.size());
                countView.setText(text);
                isEmptyItem = false;
            } else {
                isEmptyItem = true;
                allLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        }


        @Override
        public void onClick(View v) {
            if (eventListener != null) {
                // The extra card sends event 528 with no data; a chapter card sends 521 with its
                // chapter.
                if (isEmptyItem) {
                    eventListener.onEvent((short) 528);
                } else {
                    eventListener.onEvent((short) 521, item);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever makes ExamViewHolder instances.
        bindExamViewHolder((ExamViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createExamViewHolder(parent, viewType);
    }
}
