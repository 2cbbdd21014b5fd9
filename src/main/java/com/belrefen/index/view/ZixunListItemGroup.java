/*
 * Binds one news list row: title and info text from a ZixunItem, and a picture that Glide loads
 * from its URL into the image view. Child views are looked up once in initViews and reused by each
 * bindData call.
 */
package com.belrefen.index.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrefen.index.model.ZixunItem;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.yhzp.R;

public class ZixunListItemGroup extends AbsLinearLayout {

    private TextView titleText;
    private TextView infoText;
    private ImageView picImage;

    public ZixunListItemGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.zixunTitle);
        infoText = (TextView) findViewById(R.id.zixunInfo);
        picImage = (ImageView) findViewById(R.id.zixunPic);
    }

    @Override
    protected void bindData(Object object) {
        ZixunItem item = (ZixunItem) object;
        titleText.setText(item.getTitle());
        infoText.setText(item.getInfo());

        // The placeholder shows while the picture loads, and the result is cached on disk, so
        // rebinding the same URL can skip the network.
        Glide.with(getContext())
                .load(item.getPicUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.zixun_list_defpic)
                .into(picImage);
    }

    @Override
    protected void release() {

    }
}
