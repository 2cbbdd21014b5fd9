/*
 * Bottom action sheet built as a DialogFragment whose items, cancel text and listener are filled
 * in by the nested builder before show. onCreateDialog makes a title-less, transparent window
 * pinned to the bottom, and onStart stretches it to full width. onCreateView adds one row per item
 * above the cancel button. Every way of closing ends in onDismiss, which tells the listener
 * whether an item was picked through the isCancel flag.
 */
package com.belrefen.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.R;

/**
 * Action sheet at the bottom of the screen: one button per item and a cancel button below them.
 * Built and shown through {@link ActionSheetBuilder}.
 */
public class ActionDialog extends DialogFragment {

    private String[] items;
    private String cancelText;
    private ActionSheetListener listener;
    /** false once an item was chosen, so the dismiss is not reported as a cancel */
    private boolean isCancel = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // A transparent background leaves only the inflated layout visible, without the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set after super.onStart, once the dialog is showing; without it the window keeps the
        // default dialog width instead of spanning the screen.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gen_action_dialog, container, false);
        LinearLayout itemGroup = (LinearLayout) view.findViewById(R.id.action_dialog_items);
        // With no items, only the cancel button shows.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Copied into a final local so each row's listener reports its own index.
                final int index = i;
                TextView itemView = (TextView) inflater.inflate(R.layout.gen_item_action_dialog, itemGroup, false);
                itemView.setText(items[i]);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared before dismiss so the onDismiss that follows reports a choice,
                        // not a cancel.
                        isCancel = false;
                        if (listener != null) {
                            listener.onItemClick(ActionDialog.this, index);
                        }
                        dismiss();
                    }
                });
                itemGroup.addView(itemView);
            }
        }
        TextView cancelButton = (TextView) view.findViewById(R.id.action_dialog_cancel);
        // Without a cancel text, the layout's own text is kept.
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCancel stays true, so the listener sees a cancel; the back key and an outside
                // tap reach onDismiss the same way when the dialog is cancelable.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, after onItemClick when an item was tapped.
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    /**
     * Each setter writes straight into the one ActionDialog made with the builder and returns the
     * builder for chaining; show adds it to the given manager under the tag "ActionDialog" and
     * returns it.
     */
    public static class ActionSheetBuilder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private final ActionDialog dialog = new ActionDialog();

        public ActionSheetBuilder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        /**
         * Whether a tap outside the sheet or the back key closes it.
         */
        public ActionSheetBuilder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public ActionSheetBuilder setCancelText(int resId) {
            // The string is resolved with the builder's context at once.
            return setCancelText(context.getString(resId));
        }

        public ActionSheetBuilder setCancelText(String text) {
            dialog.cancelText = text;
            return this;
        }

        public ActionSheetBuilder setItems(String[] items) {
            dialog.items = items;
            return this;
        }

        public ActionSheetBuilder setListener(ActionSheetListener listener) {
            dialog.listener = listener;
            return this;
        }

        public ActionDialog show() {
            dialog.show(fragmentManager, "ActionDialog");
            return dialog;
        }
    }

    public interface ActionSheetListener {
        void onItemClick(ActionDialog dialog, int position);

        /**
         * @param isCancel true when closed without choosing an item
         */
        void onDismiss(ActionDialog dialog, boolean isCancel);
    }
}
