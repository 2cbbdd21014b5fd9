/*
 * Binds one system message row: title, info and time text, plus an unread marker that is visible
 * only while the item is unread. It is built only through the XML constructor, and initViews must
 * have found the children before bindData runs.
 */
package com.belrefen.index.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.index.model.SystemItem;
import com.belrefen.util.ui.view.AbsRelativeLayout;
import com.ixberix.tiku.yhzp.R;

public class SystemListItemGroup extends AbsRelativeLayout {

    private View unreadView;
    private TextView titleText;
    private TextView infoText;
    private TextView timeText;

    public SystemListItemGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.sysTitle);
        infoText = (TextView) findViewById(R.id.sysInfo);
        timeText = (TextView) findViewById(R.id.sysTime);
        unreadView = findViewById(R.id.sysUnread);
    }

    @Override
    protected void bindData(Object object) {
        SystemItem item = (SystemItem) object;

        // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows line up.
        unreadView.setVisibility(item.isRead() ? View.INVISIBLE : View.VISIBLE);
        titleText.setText(item.getTitle());
        infoText.setText(item.getInfo());
        timeText.setText(item.getTime());
    }

    @Override
    protected void release() {

    }
}
