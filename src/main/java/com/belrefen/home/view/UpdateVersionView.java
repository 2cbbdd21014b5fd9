/*
 * Dialog content for an update prompt with a title, a subtitle, a message, and either one confirm
 * button or a cancel/done pair, reporting button taps to a CalendarListener as short codes.
 * setContents is the only place the child views are looked up, so it must be called before
 * setContentGravity, showDoubleButtons or setSingleBtn. Taps send nothing until setOnListener
 * supplies a listener.
 */
package com.belrefen.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.util.ui.listener.CalendarListener;
import com.ixberix.tiku.yhzp.R;

public class UpdateVersionView extends RelativeLayout implements View.OnClickListener {

    private TextView updateTitleText, titleText, contentText, confirmButton, doneButton, cancelButton;
    private LinearLayout updateLayout;
    private CalendarListener listener;

    public UpdateVersionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置Content的TextView显示的方位
     *
     * @param gravity 显示的方位
     */
    public TextView setContentGravity(int gravity) {
        // Returns the content view so the caller can adjust it further.
        contentText.setGravity(gravity);
        return contentText;
    }

    /**
     * 显示包含取消和完成按钮Dialog
     */
    public void showDoubleButtons(int cancelRes, int doneRes) {
        // Two-button mode: the single confirm button is hidden. The first argument becomes the
        // cancel label.
        updateLayout.setVisibility(VISIBLE);
        confirmButton.setVisibility(GONE);
        doneButton.setText(doneRes);
        cancelButton.setText(cancelRes);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 设置Dialog显示的title和message
     *
     * @param message 显示的信息
     */
    public void setContents(String updateTitle, String title, String message) {
        contentText = (TextView) findViewById(R.id.tv_content);
        updateTitleText = (TextView) findViewById(R.id.tv_update_title);
        titleText = (TextView) findViewById(cn.udesk.R.id.tv_title);

        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        doneButton = (TextView) findViewById(R.id.btn_done);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        updateLayout = (LinearLayout) findViewById(R.id.ll_update);

        // A null or empty string leaves the text from the layout unchanged.
        if (!TextUtils.isEmpty(updateTitle))
            updateTitleText.setText(updateTitle);
        if (!TextUtils.isEmpty(title))
            titleText.setText(title);
        if (!TextUtils.isEmpty(message))
            contentText.setText(message);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Done sends -1, cancel sends -2 and confirm sends -3; any other view sends nothing.
            switch (v.getId()) {
                case R.id.btn_done:
                    listener.onEvent((short) -1);
                    break;
                case R.id.btn_confirm:
                    listener.onEvent((short) -3);
                    break;
                case R.id.btn_cancel:
                    listener.onEvent((short) -2);
                    break;
            }
        }
    }

    public void setOnListener(CalendarListener listener) {
        this.listener = listener;
    }

    public void setSingleBtn(int btnStringResID) {
        // Single-button mode hides the cancel/done row and shows only confirm, which reports -3.
        updateLayout.setVisibility(GONE);
        confirmButton.setVisibility(VISIBLE);
        confirmButton.setText(btnStringResID);
        confirmButton.setOnClickListener(this);
    }
}
