/*
 * Renders one row of a video list: initViews looks up the title bar, title and content views once,
 * then bindData fills them from a VideoItem. The row whose position equals the index held by the
 * shared MediaDataHolder singleton is drawn highlighted.
 */
package com.belrefen.media.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.media.MediaDataHolder;
import com.belrefen.media.R;
import com.belrefen.media.VideoItem;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * @category 视频简介 列表项
 */
public class VideoListItem extends AbsLinearLayout {

    /**
     * Packed ARGB colour with alpha 0xa0, so the highlight is partly see-through.
     */
    private final int selectedBackground = 0xa0596273;

    /**
     * Colour 0 has zero alpha, so the content background becomes fully transparent.
     */
    private final int defaultValue = 0;

    private TextView contentView;
    private TextView titleView;
    private View titleLayout;

    public VideoListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        titleLayout = findViewById(R.id.ll_title_view);
    }

    /**
     * 视频子标题内容
     */
    @Override
    protected final void bindData(Object obj) {
        VideoItem item = (VideoItem) obj;

        // The section bar appears only when the item is selected and has a non-empty remark;
        // otherwise it is removed from layout.
        titleLayout.setVisibility(item.selected
                && !TextUtils.isEmpty(item.remark) ? VISIBLE : GONE);

        titleView.setText(getContext().getString(R.string.section_string)
                + item.remark);

        contentView.setText(item.subtitle);

        // highlight the item that is currently playing
        int currentId = MediaDataHolder.getInstance().getIndex();
        // Both branches set text and background colours, so a row that stops being the current one
        // loses its highlight.
        if (position == currentId) {
            contentView.setTextColor(getResources().getColor(
                    R.color.app_main_color_press));
            contentView.setBackgroundColor(selectedBackground);
        } else {
            contentView.setTextColor(Color.WHITE);
            contentView.setBackgroundColor(defaultValue);
        }

    }

    @Override
    protected void release() {
    }

}
