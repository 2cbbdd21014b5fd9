/*
 * Confirmation dialog fragment showing a message with confirm and cancel buttons, configured
 * through chained setters before showDialog is called. When its view is built, it removes the
 * title and background and inflates either its default layout or the one given. Each button
 * dismisses the dialog first and then notifies the ConfirmListener; confirm also passes the
 * timestamp and the extra object.
 */
package com.belrefen.common.framework;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belrefen.common.R;

public class ConfirmDialog extends DialogFragment {
    private static final String TAG = ConfirmDialog.class.getSimpleName();
    private String message;
    private ConfirmListener callback;
    private Dialog dialog;
    private TextView messageText;
    private TextView confirmButton;
    private TextView cancelButton;
    /**
     * -1 selects the built-in fm_confirm_dialog layout in onCreateView.
     */
    private int layoutId = -1;

    private int cancelHidden;// 隐藏取消按钮

    private boolean cancelable = true;
    //格式化数据对象
    private Object extra;

    private String confirmText;
    private String cancelText;
    /**
     * 响应此对话框的时间戳
     */
    private long timestamp;

    /**
     * Leaves timestamp at 0 and every text null, so the layout's own texts are shown.
     */
    public ConfirmDialog() {
    }

    public ConfirmDialog(String message, int layoutId) {
        this.message = message;
        this.layoutId = layoutId;
        // The creation time is handed back through onConfirm so the caller can tell which dialog
        // answered.
        timestamp = System.currentTimeMillis();
    }

    public ConfirmDialog(String message, int layoutId, Object extra) {
        this.extra = extra;
        this.message = message;
        this.layoutId = layoutId;
        timestamp = System.currentTimeMillis();
    }

    public ConfirmDialog setCallback(ConfirmListener callback) {
        this.callback = callback;
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setCancelOnTouchOutside(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 显示框
     *
     * @param manager
     */
    public void showDialog(FragmentManager manager) {
        // Uses the class's simple name as the fragment tag.
        super.show(manager, TAG);
    }

    public ConfirmDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ConfirmDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialog = getDialog();
        // Must run before the dialog receives its content view, which is why it is done here and
        // not later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Colour 0 gives a transparent window background, so only the inflated layout's own
        // background is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCanceledOnTouchOutside(cancelable);
        // Any custom layout must contain dialog_msg_text, dialog_confirm and dialog_cancel,
        // because onViewCreated looks up all three.
        return layoutId == -1 ? inflater.inflate(R.layout.fm_confirm_dialog, container, false) : inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        messageText = (TextView) view.findViewById(R.id.dialog_msg_text);
        // Null or empty strings keep the text defined in the layout.
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        confirmButton = (TextView) view.findViewById(R.id.dialog_confirm);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onConfirm(timestamp, extra);
                }
            }
        });
        cancelButton = (TextView) view.findViewById(R.id.dialog_cancel);
        // Any positive value hides the cancel button, and no listener is attached to it.
        if(cancelHidden>0){
            cancelButton.setVisibility(View.GONE);
        }else{
            if (!TextUtils.isEmpty(cancelText)) {
                cancelButton.setText(cancelText);
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }

    }

    public interface ConfirmListener {
        /**
         * The extra arrives as obj[0], since one Object argument is wrapped in an array of length
         * 1, even when it is null.
         */
        void onConfirm(long timestamp, Object... obj);

        void onCancel();
    }
}
