package com.belrefen.common.framework;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.R;
import com.belrefen.common.stat.CommonUtils;

public final class TitleButtons {
    /**
     * create icon
     *
     * @param context        context
     * @param titleContainer title container
     * @param res            drawable resource
     * @return Image view which is used as button
     */
    public static final View createIconButton(Context context, RelativeLayout titleContainer, @DrawableRes int res) {
        // The resource overload resolves the drawable and delegates.
        return createIconButton(context, titleContainer, context.getResources().getDrawable(res));
    }

    /**
     * create icon
     *
     * @param context        context
     * @param titleContainer title container
     * @param drawable       drawable object
     * @return Image view which is used as button
     */
    public static final View createIconButton(Context context, RelativeLayout titleContainer, Drawable drawable) {
        ImageView iconButton = new ImageView(context);
        iconButton.setBackgroundResource(R.drawable.gen_bg);
        iconButton.setImageDrawable(drawable);
        iconButton.setScaleType(ImageView.ScaleType.CENTER);
        // Every icon button gets the same ID, so adding several to one title makes findViewById
        // return only the first.
        iconButton.setId(R.id.gen_btn_topleft);
        int w = context.getResources().getDimensionPixelOffset(R.dimen.gen_size_btn_intilte);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The button is pinned to the left edge, so further icon buttons overlap one another.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleContainer.addView(iconButton, params);
        return iconButton;
    }

    /**
     * create text button
     *
     * @param context        context
     * @param titleContainer title container
     * @param res            res id of String object
     * @return TextView which is used as button
     */
    public static final View createTextButton(Context context, RelativeLayout titleContainer, @StringRes int res) {
        return createTextButton(context, titleContainer, context.getString(res));
    }

    /**
     * create text button
     *
     * @param context        context
     * @param titleContainer title container
     * @param textString     string object
     * @return TextView which is used as button (button's id is R.id.gen_btn_topright)
     */
    public static final View createTextButton(Context context, RelativeLayout titleContainer, String textString) {
        Resources res = context.getResources();
        TextView textBtn = new TextView(context);
        // Every text button shares the ID gen_btn_topright and is pinned to the right edge.
        textBtn.setId(R.id.gen_btn_topright);
        textBtn.setText(textString);
        textBtn.setBackgroundResource(R.drawable.gen_bg);
        // The size is given in raw pixels because the dimen resource is already converted.
        textBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.gen_txt_intiltebtn));
        textBtn.setGravity(Gravity.CENTER);
        textBtn.setTextColor(res.getColor(R.color.txt_in_title));
        int padding = res.getDimensionPixelSize(R.dimen.gen_title_txtpadding);
        textBtn.setPadding(padding, 0, padding, 0);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleContainer.addView(textBtn, btnParams);
        return textBtn;
    }

    /**
     * set view's height by width and ratio(width div height)
     *
     * @param context context
     * @param view    which will set height
     * @param ratio   ratio width:height
     */
    public static final void setHeightByRatio(Context context, View view, float ratio) {
        // The height is the screen width divided by the ratio. For example, 1080 divided by 1.5
        // gives 720.
        int h = (int) (CommonUtils.getScreenSize(context).x / ratio);
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        // The params are changed in place without calling setLayoutParams, so the new height only
        // applies at the next layout pass.
        params.height = h;
    }

    /**
     * 带有向下箭头的textview view
     *
     * @param context
     * @param titleContainer
     * @param textString
     * @return
     */
    public static final TextView createArrowButton(Context context, RelativeLayout titleContainer, String textString) {
        TextView textBtn = (TextView) createTextButton(context, titleContainer, textString);
        Drawable arrowDrawable = context.getResources().getDrawable(R.drawable.triangle);
        // The bounds must be set before setCompoundDrawables, or the drawable has zero size and is
        // not drawn.
        arrowDrawable.setBounds(0,0,arrowDrawable.getMinimumWidth(),arrowDrawable.getMinimumHeight());
        textBtn.setSingleLine(true);
        textBtn.setCompoundDrawablePadding(8);
        textBtn.setCompoundDrawables(null,null,arrowDrawable,null);
        // The limits of 400 and 8 are raw pixels, not density-scaled. Single-line mode keeps long
        // text from wrapping under the arrow.
        textBtn.setMaxWidth(400);
        return textBtn;
    }
}
