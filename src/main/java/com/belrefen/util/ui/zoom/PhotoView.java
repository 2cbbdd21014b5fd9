/*
 * Combines a ScaleGestureDetector for pinch zoom with a GestureDetector for taps, double taps and
 * drags, both fed from onTouchEvent. Zoom state is the accumulated scale plus a Matrix. The first
 * zoom copies the current image matrix and saves the configured ScaleType before switching to
 * MATRIX. reset restores that ScaleType. After every zoom or drag, applyMatrix recentres or clamps
 * the image against the view edges. Setting a new drawable resets the zoom first.
 */
package com.belrefen.util.ui.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.belrefen.util.ui.listener.CalendarListener;

/**
 * 可缩放的图片：双指缩放（1至3倍），放大后拖动，双击放大/还原，单击时向监听器发送事件0x0d11。
 * 未缩放时按设定的ScaleType显示，缩放时改用矩阵。
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private CalendarListener listener;
    private final Matrix matrix = new Matrix();
    /**
     * Non-null exactly while the view is in MATRIX mode for zooming, so it also serves as the
     * zoomed flag.
     */
    private ScaleType baseScaleType;
    /**
     * Always between 1 and MAX_SCALE; exactly 1 means the base ScaleType is in use.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector delivers the later tap, double-tap and scroll callbacks only
                // when onDown returns true.
                return true;
            }

            // A confirmed tap waits out the double-tap timeout, so a double tap never also sends
            // this single-tap event.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onEvent((short) 0x0d11);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles the zoom: any scale above 1 returns to the base ScaleType,
                // and otherwise the image doubles around the tap point.
                if (scale > 1f) {
                    reset();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    // dx and dy are the last position minus the current one, so they are negated
                    // to move the image with the finger.
                    matrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setIUIEventListener(CalendarListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Taps and drags are ignored while a pinch is in progress, so moving two fingers does not
        // also pan the image.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Consumes every touch so that both detectors see the whole gesture.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        reset();
        super.setImageDrawable(drawable);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        if (baseScaleType == null) {
            // 从当前的显示矩阵开始缩放
            matrix.set(getImageMatrix());
            baseScaleType = getScaleType();
            super.setScaleType(ScaleType.MATRIX);
        }
        // Clamps the resulting scale, then recomputes the step needed to reach it. For example, a
        // scale of 2.5 with factor 1.5 targets 3, so the applied factor becomes 1.2.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        matrix.postScale(factor, factor, focusX, focusY);
        // Reaching 1 returns to the base ScaleType, and the next zoom copies the image matrix
        // afresh.
        if (scale <= 1f) {
            reset();
        } else {
            applyMatrix();
        }
    }

    /**
     * 把图片限制在视图内：比视图小的方向居中，比视图大的方向不留空白
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        // Mapping the intrinsic bounds through the matrix gives the image's rectangle on screen.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        int w = getWidth(), h = getHeight();
        if (rect.width() <= w) {
            // For example, in a view 1080 wide, an image 800 wide with left at 50 gives dx = 140 -
            // 50 = 90, which moves its left edge to 140.
            dx = (w - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            // When the image is wider than the view, a gap on the left is closed first; otherwise
            // a gap on the right is closed.
            dx = -rect.left;
        } else if (rect.right < w) {
            dx = w - rect.right;
        }
        if (rect.height() <= h) {
            dy = (h - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < h) {
            dy = h - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private void reset() {
        scale = 1f;
        if (baseScaleType != null) {
            super.setScaleType(baseScaleType);
            baseScaleType = null;
        }
    }
}
