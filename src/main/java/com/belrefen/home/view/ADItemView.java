/*
 * Shows one home-screen link item as an image with an optional title and live tag, and reports
 * taps on the image to the inherited listener. initViews looks up the child views and must run
 * before bindData. bindData reads the item's type and id to choose which overlays are visible,
 * then loads the item's picture through Glide. The bound item is kept in a field so the click
 * handler can send it, and release clears it.
 */
package com.belrefen.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.common.stat.RoundCornerTransform;
import com.belrefen.home.model.HomeData;
import com.belrefen.util.ui.view.AbsRelativeLayout;
import com.ixberix.tiku.yhzp.R;

/**
 * 首页广告
 */
public class ADItemView extends AbsRelativeLayout implements View.OnClickListener {

    private ImageView liveTagImage, itemImage;
    private TextView titleText;
    private HomeData.HomeLink item;

    public ADItemView(Context context) {
        super(context);
    }

    public ADItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        itemImage = (ImageView) findViewById(R.id.ad_item_img);
        itemImage.setOnClickListener(this);
        liveTagImage = (ImageView) findViewById(R.id.ad_live_tag_img);
        titleText = (TextView) findViewById(R.id.ad_title);
    }

    @Override
    public void bindData(Object obj) {
        item = (HomeData.HomeLink) obj;

        // Only type 1 items show the title text.
        if (item.getType() == 1) {
            titleText.setVisibility(VISIBLE);
        } else {
            titleText.setVisibility(GONE);
        }

        // The live tag needs type 1 and any id other than 3, so a type 1 item with id 3 shows its
        // title but no tag.
        if (item.getType() == 1 && item.getId() != 3) {
            liveTagImage.setVisibility(VISIBLE);
        } else {
            liveTagImage.setVisibility(GONE);
        }

        // The same drawable is the placeholder while loading and the fallback when the load fails,
        // so the slot is never blank; RoundCornerTransform rounds the corners using a value of 10.
        RoundCornerTransform transform = new RoundCornerTransform(context, 10);
        Glide.with(context)
                .load(item.getPicUrl())
                .transform(transform)
                .placeholder(R.drawable.home_bg_advert)
                .error(R.drawable.home_bg_advert)
                .into(itemImage);
    }

    @Override
    public void release() {
        item = null;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the image view are reported, with event code 254.
        if (v.getId() == R.id.ad_item_img && listener != null) {
            // Sends the item as last bound; after release this is null.
            listener.onEvent((short) 254, item);
        }
    }

}
