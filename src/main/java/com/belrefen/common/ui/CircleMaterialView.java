/*
 * Paints a filled circle with a drop shadow as an ImageView background. On API 21 and up it relies
 * on view elevation. Below that, a custom oval shape draws a radial-gradient halo plus a paint
 * shadow layer, and the view pads and enlarges its measured size by the shadow radius on every
 * side so the shadow fits. setBackgroundColor later recolors the same ShapeDrawable, and animation
 * start and end callbacks are forwarded to an optional listener.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * draw a shadow under a circle
 */
class CircleMaterialView extends ImageView {

    //shadow radius in pixels
    private int shadowRadius;

    /**
     * Receives this view's animation start and end callbacks; may stay null, in which case they
     * are simply not forwarded.
     */
    private Animation.AnimationListener animationListener;

    /**
     * Sets the color and radius of the circle.
     *
     * @param color       The background color of the circle.
     * @param radiusDpi   The radius of the circle, in dp.
     */
    public CircleMaterialView(final Context context, final int color, final float radiusDpi) {
        super(context);

        final float density = getContext().getResources().getDisplayMetrics().density;
        // Pixel sizes are dp times density: a radius of 20 dp at density 2 gives an 80 px
        // diameter, and the shadow radius becomes 7 px.
        final int diameter = (int) (radiusDpi * density * 2);
        final int xOff = (int) (0f * density);
        final int yOff = (int) (1.75f * density);
        this.shadowRadius = (int) (3.5f * density);

        ShapeDrawable shapeDrawable;
        if (isElevationSupported()) {
            shapeDrawable = new ShapeDrawable(new OvalShape());
            // Here the platform draws the shadow from elevation, so no padding or measured-size
            // change is needed.
            ViewCompat.setElevation(this, 4 * density);
        }
        else {
            OvalShape circle = new GradientShadowShape(shadowRadius, diameter);

            //draw
            shapeDrawable = new ShapeDrawable(circle);

            //enable software rendering for certain drawables. e.g. the blur
            ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());

            shapeDrawable.getPaint().setShadowLayer(shadowRadius, xOff, yOff, 0x1e000000);

            //prevent clipping of shadow by the parent layout
            int sRadius = shadowRadius;
            this.setPadding(sRadius, sRadius, sRadius, sRadius);
        }

        //change circle color
        shapeDrawable.getPaint().setColor(color);

        //assign background.
        this.setBackgroundDrawable(shapeDrawable);
    }

    private boolean isElevationSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            // getAnimation() is the animation currently set on this view, so the listener sees
            // which one ended.
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!isElevationSupported()) {
            //set the new measured size to account for shadow.
            this.setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight() + shadowRadius * 2);
        }
    }

    @Override
    public void setBackgroundColor(int colorId) {
        // The argument is a color resource id, not a color value, and is resolved through
        // Resources; if the background is not a ShapeDrawable the call does nothing.
        if (getBackground() instanceof ShapeDrawable) {
            Resources res = getResources();
            ((ShapeDrawable) getBackground()).getPaint().setColor(res.getColor(colorId));
        }
    }

    private class GradientShadowShape extends OvalShape {

        private RadialGradient gradient;
        private Paint gradientPaint;
        private int diameter;
        private int shadowRadius;

        public GradientShadowShape(int shadowRadius, int diameter) {
            this.gradientPaint = new Paint();
            this.shadowRadius = shadowRadius;
            this.diameter = diameter;

            // The gradient fades from its first color at the center to transparent over
            // shadowRadius pixels.
            this.gradient = new RadialGradient(this.diameter / 2, this.diameter / 2, this.shadowRadius, new int[]{0x3d000000, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
            this.gradientPaint.setShader(this.gradient);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            final int viewWidth = CircleMaterialView.this.getWidth();
            final int viewHeight = CircleMaterialView.this.getHeight();

            // The gradient circle, larger by shadowRadius, is drawn first so the filled circle
            // painted over it leaves only a ring of halo visible; both circles are centered on the
            // view.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (diameter / 2 + shadowRadius), this.gradientPaint);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (diameter / 2), paint);
        }
    }

}
