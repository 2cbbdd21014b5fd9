/*
 * Draws one feedback entry as a two-sided chat row: the user's message and avatar on the right,
 * and the reply or a fixed notice with a default avatar on the left. initViews() looks up the
 * child views and gives both bubbles rounded backgrounds. bindData() then picks the left text and
 * whether the right side and time are shown from the item's status. Every branch sets that
 * visibility explicitly, so a row that is rebound to another item does not keep a hidden or shown
 * state from its last item.
 */
package com.belrefen.setting.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.udesk.R;

import com.bumptech.glide.Glide;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.setting.feedback.FeedbackItem;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.belrefen.util.ui.view.RoundImageView;

public class FeedbackItemView extends AbsLinearLayout {

    private RelativeLayout rightLayout;
    private RoundImageView leftHead;
    private RoundImageView rightHead;
    private TextView leftMsg;
    private TextView rightMsg;
    private TextView timeView;

    public FeedbackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        // View ids come from com.ixberix.tiku.yhzp.R, while colors and drawables come from
        // cn.udesk.R.
        rightLayout = (RelativeLayout) findViewById(com.ixberix.tiku.yhzp.R.id.rl_right_item);
        leftHead = (RoundImageView) findViewById(com.ixberix.tiku.yhzp.R.id.img_left_head);
        rightHead = (RoundImageView) findViewById(com.ixberix.tiku.yhzp.R.id.img_right_head);
        leftMsg = (TextView) findViewById(com.ixberix.tiku.yhzp.R.id.tv_left_msg);
        rightMsg = (TextView) findViewById(com.ixberix.tiku.yhzp.R.id.tv_right_msg);
        timeView = (TextView) findViewById(com.ixberix.tiku.yhzp.R.id.tv_time);

        //学生聊天背景
        GradientDrawable gd = new GradientDrawable();
        // The radius is 8 density-independent pixels converted to pixels; at density 2.0 this
        // gives 16 px.
        gd.setCornerRadius((int)(8 * AppConfig.density));
        // User bubble: white fill with a 1-pixel border in the default color; the reply bubble
        // below uses the default color as its fill instead.
        gd.setStroke(1, getResources().getColor(R.color.gen_default));
        gd.setColor(getResources().getColor(R.color.white));
        rightMsg.setBackgroundDrawable(gd);

        //老师聊天背景
        GradientDrawable gr = new GradientDrawable();
        gr.setCornerRadius((int)(8 * AppConfig.density));
        gr.setColor(getResources().getColor(R.color.gen_default));
        gr.setStroke(1, getResources().getColor(R.color.gen_disable));
        leftMsg.setBackgroundDrawable(gr);
    }

    @Override
    protected void bindData(Object data) {

        FeedbackItem item = (FeedbackItem) data;
        // The left avatar is the default drawable whatever the status.
        leftHead.setImageResource(R.drawable.ac_default_avatar);

         switch (item.getStatus()) {
             // Statuses 1 and 3 pair the user's text with a fixed string resource on the left;
             // status 2 shows the server's reply there.
             case 1:
                 // Appending an empty string turns a null content into the text null instead of
                 // passing null to setText.
                 rightMsg.setText(item.getContent() + "");
                 leftMsg.setText(context.getResources().getString(com.ixberix.tiku.yhzp.R.string.st_fb_nullback));
                 bindAvatarAndTime(item);
                 break;
             case 2:
                 rightMsg.setText(item.getContent() + "");
                 leftMsg.setText(item.getRet());
                 bindAvatarAndTime(item);
                 break;
             case 3:
                 rightMsg.setText(item.getContent() + "");
                 leftMsg.setText(context.getResources().getString(com.ixberix.tiku.yhzp.R.string.st_fb_notback));
                 bindAvatarAndTime(item);
                 break;
             // Any other status hides the time and the whole right side, leaving only the reply
             // text on the left.
             default:
                 timeView.setVisibility(View.GONE);
                 rightLayout.setVisibility(View.GONE);
                 leftMsg.setText(item.getRet());
                 break;
         }
    }

    private void bindAvatarAndTime(FeedbackItem item) {
        // Loads the signed-in account's avatar into the right head, showing the default drawable
        // while loading and on error.
        Glide.with(context).
                load(UserAccount.getInstance().getAvatarUrlWithTimestamp())
            .error(R.drawable.ac_default_avatar)
            .placeholder(R.drawable.ac_default_avatar)
            .into(rightHead);
        // Shows again views that the default branch may have hidden when this row last held
        // another item.
        timeView.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
        String timeStr = CommonUtils.formatDateTime(item.getTime());
        timeView.setText(timeStr + "");
    }

    @Override
    protected void release() {

    }

}
