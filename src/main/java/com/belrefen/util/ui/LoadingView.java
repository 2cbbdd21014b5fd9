/*
 * Draws four coloured dots as a looping loading animation in three phases: stretch, spin and
 * pulse. In stretch the dots grow into capsules while the canvas turns once. In spin round dots
 * turn once more, and in pulse the dots slide outward and back without rotation. Each phase's end
 * listener picks the next phase and starts it while running is true. onMeasure builds the centre
 * and dot positions that onDraw reads.
 */
package com.belrefen.util.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoadingView extends View {

	/**
	 * One colour per dot, indexed by the dot's position in dotCenters, so its length must match
	 * the four centres built in onMeasure.
	 */
	private int[] colors = { -1333867558, -1327060692, -1328152243, -1336231276 };
	private float centerX;
	private float centerY;
	/**
	 * Static, so it is shared by all instances and rebuilt on every measure; onDraw needs a prior
	 * onMeasure.
	 */
	private static ArrayList<float[]> dotCenters;
	private int radius = 20;
	private int maxStretch = 100;
	private int minStretch = 0;
	private int rotation = 0;
	/**标识动画阶段,伸展-旋转-压缩 1-2-3 的往复循环*/
	private int phase = 1;
	/**阶段3的偏移*/
	private int offset = 0;

	private int stretch;

	private Paint paint;
	private boolean running = false;
	/**
	 * Every animator started since start(), so stop() can cancel them all; only stop empties it.
	 */
	List<Animator> animators = new ArrayList<Animator>();

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(colors[0]);

		resetState();
	}

	/**
	 * Restores the starting values, so a restart after stop begins at phase 1 with no rotation,
	 * stretch or offset.
	 */
	private void resetState() {
		radius = 20;
		maxStretch = 100;
		minStretch = 0;
		rotation = 0;
		phase = 1;
		offset = 0;
		stretch = 0;
	}

	/*压缩*/
	private void playPulsePhase() {
		// Animates the slide distance 0, then 50 (half of maxStretch), then 0 over one second. For
		// example, at the midpoint offset is 50 and the first dot is drawn 50 pixels right of its
		// centre.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int) (maxStretch * .5), 0);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Integer) animation.getAnimatedValue();
				invalidate();
			}
		});
		valueAnimator.setRepeatCount(0);
		valueAnimator.setDuration(1000L);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addListener(new Animator.AnimatorListener() {

			public void onAnimationStart(Animator animation) {}

			public void onAnimationRepeat(Animator animation) {}

			public void onAnimationEnd(Animator animation) {
				phase = 1;
				if (running) playStretchPhase();
			}

			public void onAnimationCancel(Animator animation) {}
		});
		animators.add(valueAnimator);
		valueAnimator.start();
	}

	/*旋转*/
	private void playSpinPhase() {

		// Continues from the current angle so the turn has no jump; after the first stretch phase
		// rotation is 360, so this runs from 360 to 720.
		ValueAnimator animator = ValueAnimator.ofInt(rotation + 0, rotation + 360);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				rotation = (Integer) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.setRepeatCount(0);
		animator.setDuration(1000L);
		animator.setInterpolator(new LinearInterpolator());
		animator.addListener(new Animator.AnimatorListener() {

			public void onAnimationStart(Animator animation) {

			}

			public void onAnimationRepeat(Animator animation) {
			}

			public void onAnimationEnd(Animator animation) {
				// The pulse drawing skips the canvas rotation. Rotation is a multiple of 360 here
				// (720 after the first loop), so the dots stay where the spin left them.
				phase = 3;
				if (running) playPulsePhase();
			}

			public void onAnimationCancel(Animator animation) {
			}
		});
		animator.start();
		animators.add(animator);
	}

	/**伸展*/
	private void playStretchPhase() {

		Collection<Animator> list = new ArrayList<Animator>();

		ValueAnimator animator1 = ValueAnimator.ofInt(minStretch, maxStretch, minStretch);
		// No invalidate here, because animator2 runs in the same set and redraws on each of its
		// frames, which also shows the new stretch.
		animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				stretch = (Integer) animation.getAnimatedValue();
			}
		});
		ValueAnimator animator2 = ValueAnimator.ofInt(rotation + 0, rotation + 360);
		animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				rotation = (Integer) animation.getAnimatedValue();
				invalidate();
			}
		});

		list.add(animator2);
		list.add(animator1);

		animators.add(animator2);
		animators.add(animator1);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(list);
		// Applies to both child animators, so the stretch and the turn each take 1.5 seconds.
		animatorSet.setDuration(1500);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.addListener(new Animator.AnimatorListener() {

			public void onAnimationStart(Animator arg0) {
			}

			public void onAnimationRepeat(Animator arg0) {
			}

			public void onAnimationEnd(Animator arg0) {
				phase = 2;
				if (running) playSpinPhase();
			}

			public void onAnimationCancel(Animator arg0) {
			}
		});
		animators.add(animatorSet);
		animatorSet.start();
	}

	public void start() {
		// Ignored while already running, so a second call cannot launch a parallel chain of
		// phases.
		if (!running) {
			running = true;
			resetState();
			playStretchPhase();
		}
	}

	public void stop() {
		if (running) {
			// Cleared before cancelling, because Animator.cancel also fires onAnimationEnd, whose
			// running check would otherwise start the next phase.
			running = false;

			for (Animator animator : animators)
				animator.cancel();
			animators.clear();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Phase 1 draws each dot as a capsule: a half circle at its centre, a rectangle stretch
		// pixels long, and a half circle at the far end. Dot 0 grows right, dot 1 down, dot 2 left
		// and dot 3 up.
		switch (phase) {
		case 1:
			canvas.rotate(rotation, centerX, centerY);
			for (int i = 0; i < dotCenters.size(); i++) {
				paint.setColor(colors[i]);
				RectF rect;
				RectF rect2;
				float[] doc = dotCenters.get(i);
				switch (i) {
				case 0:
					rect = new RectF(doc[0] - radius, doc[1] - radius, doc[0] + radius, doc[1] + radius);
					canvas.drawArc(rect, 90, 180, true, paint);
					canvas.drawRect(doc[0], doc[1] - radius, doc[0] + stretch, doc[1] + radius, paint);
					rect2 = new RectF(doc[0] + stretch - radius, doc[1] - radius, doc[0] + stretch + radius, doc[1]
							+ radius);
					canvas.drawArc(rect2, 270, 180, true, paint);
					break;
				case 1:
					rect = new RectF(doc[0] - radius, doc[1] - radius, doc[0] + radius, doc[1] + radius);
					canvas.drawArc(rect, 180, 180, true, paint);
					canvas.drawRect(doc[0] - radius, doc[1], doc[0] + radius, doc[1] + stretch, paint);
					rect2 = new RectF(doc[0] - radius, doc[1] + stretch - radius, doc[0] + radius, doc[1]
							+ stretch + radius);
					canvas.drawArc(rect2, 0, 180, true, paint);
					break;
				case 2:
					rect = new RectF(doc[0] - radius, doc[1] - radius, doc[0] + radius, doc[1] + radius);
					canvas.drawArc(rect, 270, 180, true, paint);
					canvas.drawRect(doc[0] - stretch, doc[1] - radius, doc[0], doc[1] + radius, paint);
					rect2 = new RectF(doc[0] - stretch - radius, doc[1] - radius, doc[0] - stretch + radius, doc[1]
							+ radius);
					canvas.drawArc(rect2, 90, 180, true, paint);
					break;
				case 3:
					rect = new RectF(doc[0] - radius, doc[1] - stretch - radius, doc[0] + radius, doc[1]
							- stretch + radius);
					canvas.drawArc(rect, 180, 180, true, paint);
					canvas.drawRect(doc[0] - radius, doc[1] - stretch, doc[0] + radius, doc[1], paint);
					rect2 = new RectF(doc[0] - radius, doc[1] - radius, doc[0] + radius, doc[1] + radius);
					canvas.drawArc(rect2, 0, 180, true, paint);
					break;
				}
			}
			break;
		case 2:
			canvas.rotate(rotation, centerX, centerY);
			for (int i = 0; i < dotCenters.size(); i++) {
				paint.setColor(colors[i]);
				float[] doc = dotCenters.get(i);
				canvas.drawCircle(doc[0], doc[1], radius, paint);
			}
			break;
		// Phase 3 draws unrotated circles shifted by offset in the same direction each dot
		// stretched in phase 1.
		case 3:
			for (int i = 0; i < dotCenters.size(); i++) {
				paint.setColor(colors[i]);
				float[] doc = dotCenters.get(i);
				switch (i) {
				case 0:
					canvas.drawCircle(doc[0] + offset, doc[1], radius, paint);
					break;
				case 1:
					canvas.drawCircle(doc[0], doc[1] + offset, radius, paint);
					break;
				case 2:
					canvas.drawCircle(doc[0] - offset, doc[1], radius, paint);
					break;
				case 3:
					canvas.drawCircle(doc[0], doc[1] - offset, radius, paint);
					break;
				}
			}
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		dotCenters = new ArrayList<float[]>();
		// Integer division, so odd sizes round down; for example a 301-pixel width gives centerX
		// 150, and the first dot then sits at x 75.
		centerX = getMeasuredWidth() / 2;
		centerY = getMeasuredHeight() / 2;
		// The four centres sit 75 and 23 pixels from the middle, each a quarter turn from the
		// previous one.
		dotCenters.add(new float[] { centerX - 75, centerY - 23 });// top left
		dotCenters.add(new float[] { centerX + 23, centerY - 75 });// top right
		dotCenters.add(new float[] { centerX + 75, centerY + 23 });// right down
		dotCenters.add(new float[] { centerX - 23, centerY + 75 });// down left
	}

}
