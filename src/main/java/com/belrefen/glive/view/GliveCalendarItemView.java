/*
 * Draws one row of the seven localized weekday names, Sunday first, spread evenly across the
 * view's width; the constructor loads the names and sizes from resources, and onDraw only places
 * the text.
 */
package com.belrefen.glive.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ixberix.tiku.yhzp.R;

public class GliveCalendarItemView  extends View {
    private Paint paint;
    private int[] xPositions;
    private String[] weeks;
    /**
     * This order sets the drawing order, so index 0 lands in the leftmost column.
     */
    private int[] resIds = {R.string.Sunday,R.string.Monday,R.string.Tuesday,
            R.string.Wednesday,R.string.Thursday,R.string.Friday,R.string.Saturday};
    private int height;
    public GliveCalendarItemView(Context context) {
        super(context);
    }

    public GliveCalendarItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        Resources resources=getResources();
        int textSize =  resources.getDimensionPixelSize(R.dimen.rili_font);
        paint.setTextSize(textSize);
        xPositions = new int[7];
        weeks= new String[resIds.length];
        for(int i=0;i<weeks.length;i++){
            weeks[i] = resources.getString(resIds[i]);
        }
        // Used only to place the text baseline; the view's own measured height is not read.
        height= resources.getDimensionPixelOffset(R.dimen.glive_rili_week);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0xffbcbcbc);
        // Each name is centered in its seventh of the width because the paint aligns text to the
        // center: at width 700, gap is 100 and x runs 50, 150, ... 650; at width 705 the 5
        // leftover pixels stay empty on the right.
        int gap = getWidth()/7;
        // The baseline sits two thirds down the week dimension, so 30 px gives y = 20.
        int y = height*2/3;
        for(int i=0;i<weeks.length;i++){
            xPositions[i] = gap/2+gap *i;
            paint.setColor(0xffbcbcbc);
            canvas.drawText(weeks[i],xPositions[i],y,paint);
        }
    }
}
