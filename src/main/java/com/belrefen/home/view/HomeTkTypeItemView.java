/*
 * Fills four fixed text slots from the children of a CourseNode, each slot showing a child's name
 * with an icon above it, and reports taps as events carrying the tapped child's level. initViews
 * must run first so the slot array exists. bindData stores each shown child as its slot's tag, and
 * onClick reads that tag back.
 */
package com.belrefen.home.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.home.model.CourseNode;
import com.belrefen.util.ui.view.AbsRelativeLayout;
import com.ixberix.tiku.yhzp.R;

/**
 * 四科目
 */
public class HomeTkTypeItemView extends AbsRelativeLayout implements View.OnClickListener {
    private TextView[] typeViews;
    /**
     * Slot view ids in display order; the array length caps how many children can be shown, so a
     * fifth child is not displayed.
     */
    private int[] typeIds;

    {
        typeIds = new int[]{R.id.home_tk_type_1, R.id.home_tk_type_2, R.id.home_tk_type_3, R.id.home_tk_type_4,};
    }

    public HomeTkTypeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        typeViews = new TextView[typeIds.length];
        for (int i = 0; i < typeIds.length; i++) {
            typeViews[i] = (TextView) findViewById(typeIds[i]);
            typeViews[i].setOnClickListener(this);
        }
    }

    @Override
    protected void bindData(Object obj) {
        // Null input, input that is not a CourseNode, or a node with no children leaves the slots
        // as they were.
        if (obj == null || !(obj instanceof CourseNode))
            return;

        CourseNode node = (CourseNode) obj;
        if (node.children == null || node.children.size() <= 0)
            return;

        CourseNode n = null;
        for (int i = 0; i < typeIds.length; i++) {
            // Example: with two children, slots 0 and 1 show them and slots 2 and 3 become
            // invisible and disabled, so they take no clicks.
            if (node.children.size() <= i) {
                typeViews[i].setVisibility(INVISIBLE);
                typeViews[i].setEnabled(false);
            } else {
                n = node.children.get(i);
                String name = n.name;
                int iconId = n.id;
                typeViews[i].setVisibility(VISIBLE);
                typeViews[i].setEnabled(true);
                typeViews[i].setTag(n);

            }
            // Runs for hidden slots as well, using the last assigned child; the child's id field
            // is used as the drawable resource id, and bounds are set to the minimum size because
            // setCompoundDrawables does not size drawables itself.
            typeViews[i].setText(n.name);
            Drawable draw = ContextCompat.getDrawable(context, n.id);
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            typeViews[i].setCompoundDrawables(null, draw, null, null);
        }
    }

    @Override
    protected void release() {

    }

    @Override
    public void onClick(View v) {
        for (int i = 0, size = typeIds.length; i < size; i++) {
            // Matches the clicked view to a slot by id and stops at the first match.
            if (v.getId() == typeIds[i]) {
                if (listener != null) {
                    // The tag is the node bound in bindData; the event sends its level with code
                    // 250.
                    CourseNode node = (CourseNode) v.getTag();
                    if (node != null)
                        listener.onEvent((short) 250, node.level);
                }
                return;
            }
        }
    }
}
