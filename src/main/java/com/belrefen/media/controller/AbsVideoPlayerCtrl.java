/*
 * Base controller that ties a VideoPlayer to a touch layer, control bar, seek bar and SurfaceView
 * that subclasses name through getViewId and createPlayer. bindViews must run first: it finds the
 * views, attaches listeners and creates the player. The controller is its own Runnable posted on
 * videoLayer, and run does three jobs by flag: toggling the controls after a single tap, preparing
 * the player after scheduleInit, and, while playing, a 255 ms tick that updates progress, fits the
 * surface and hides the controls after 3800 ms of visibility without dragging. Player events
 * arrive in onPlayEvent and store position and state into one static MediaItem.
 */
package com.belrefen.media.controller;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.belrefen.media.adapter.MediaItem;
import com.belrefen.media.adapter.PlayEventListener;
import com.belrefen.media.adapter.VideoPlayer;
import com.belrefen.util.ui.gesture.GestureHelper;

public abstract class AbsVideoPlayerCtrl implements OnClickListener,
		OnTouchListener, OnSeekBarChangeListener, PlayEventListener, Runnable {

	/**
	 * One instance shared by all controllers, created lazily by getMediaItem.
	 */
	private static MediaItem mediaItem;

	/**
	 * Last buffer percent pushed to the seek bar, so unchanged values are not set again.
	 */
	private int secondary;
	protected boolean locked;

	/**
	 * isToInit and isToShowHide mark work for the next run; pendingDisplay stays true while
	 * setDisplay keeps failing.
	 */
	private boolean isToInit;
	private boolean isToShowHide;
	private boolean pendingDisplay;

	private int lastWidth;
	private int lastHeight;

	// 当前播放位置
	protected int position;
	// 当前使用的播放器
	protected VideoPlayer player;

	protected AudioManager audioManager;
	protected int maxVolume;

	protected View videoLayer;

	protected ImageView playBtn;

	protected View controlBar;
	protected View bottomView;
	private SeekBar progbar;

	protected SurfaceView surfaceView;
	private SurfaceHolder holder;

	protected boolean isDrag;
	// 手势拖动进度中
	protected boolean isSeeking;
	/**
	 * updateSpan adds up the milliseconds the controls stayed visible during playback since its
	 * last reset; lastUpdate is the time of the previous tick.
	 */
	private long updateSpan;
	private long lastUpdate;
	/**
	 * Accumulated gesture seek offset, 0 while no drag is underway.
	 */
	private int forwardTime;
	private TranslateAnimation[] animes;

	// 手势感应
	private GestureHelper gHelper;

	/**
	 * 按视频比例调整画面尺寸
	 */
	private final void fixDisplaySize() {
		// Recomputes only when the layer has a non-zero size that differs from the last one
		// handled and the video size is known. The larger ratio decides which side fills: a
		// 1280x720 video in a 1000x1000 layer gives sW 1.28 over sH 0.72, so width stays 1000 and
		// height becomes 720*1000/1280 = 562. A side shrinks only when the fit is over 2 pixels
		// smaller.
		int vW = videoLayer.getWidth();
		int vH = videoLayer.getHeight();

		if (vW != 0 && vH != 0 && (lastWidth != vW || lastHeight != vH)) {
			Point pt = player.getVideoSize();
			int vdW = pt.x;
			int vdH = pt.y;
			System.err.println("fixDisplay 1 :: " + vdW + " # " + vdH);
			if (vdW != 0 && vdH != 0) {
				lastWidth = vW;
				lastHeight = vH;
				System.err.println("fixDisplay 2 :: " + vW + " # " + vH);
				float sW = (float) vdW / (float) vW;
				float sH = (float) vdH / (float) vH;
				System.err.println("fixDisplay 3 :: " + sW + " # " + sH);
				int fitW;
				int fitH;
				if (sW > sH) {
					fitH = Math.round(vdH * vW / vdW);
					fitW = vW;
				} else {
					fitW = Math.round(vdW * vH / vdH);
					fitH = vH;
				}
				System.err.println("fixDisplay 4 :: " + fitW + " # " + fitH);
				if (fitW + 2 < vW)
					vW = fitW;
				if (fitH + 2 < vH)
					vH = fitH;

				System.err.println("fixDisplay 5 :: " + vW + " # " + vH);
				holder.setFixedSize(vW, vH);
			}
		}
	}

	private final int computeSeekPosition() {
		// Clamps below at 0 and, at or past the end, to one second before it; position 58000 plus
		// offset 6000 with duration 60000 gives 59000.
		int nPos = player.getPosition() + forwardTime;
		if (nPos < 0)
			nPos = 0;
		else if (nPos >= player.getDuration())
			nPos = player.getDuration() - 1000;
		return nPos;
	}

	/**
	 * 按方向累加快进或快退的时长
	 * 
	 * @param delta
	 *            小于0快退,否则快进
	 */
	private final void seekByDelta(int delta) {
		if (locked)
			return;
		isDrag = true;
		isSeeking = true;
		// The first step of a drag jumps 5000 and then adds 1000, so the first call gives plus or
		// minus 6000 and each later call another 1000. Only the progress bar moves here; the
		// player seeks when the drag ends in onTouch.
		if (forwardTime == 0) {// 没有起始滑动值时
			if (delta < 0) {
				forwardTime = -5000;
			} else if (delta > 0) {
				forwardTime = 5000;
			}
		}
		if (delta < 0) {
			forwardTime -= 1000;
		} else {
			forwardTime += 1000;
		}
		updateProgress(computeSeekPosition());
	}

	/**
	 * A negative delta raises the music stream by one step and any other lowers it by one; onTouch
	 * passes -1 for gesture 11 and 1 for gesture 12, and flags 0 show no volume UI.
	 */
	private final void adjustVolume(int delta) {
		int val = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (delta < 0) {
			++val;
			if (delta >= maxVolume) {
				val = maxVolume;
			}
		} else {
			--val;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, val, 0);
	}

	/**
	 * Created on first call and reset, so url, position and play state start empty.
	 */
	public static final MediaItem getMediaItem() {
		if (null == mediaItem) {
			mediaItem = new MediaItem();
			mediaItem.reset();
		}
		return mediaItem;
	}

	/**
	 * 获取视图ID. 1:触控层 2:操作条 3:SurfaceView 4:播放按钮 5:进度条 6:底部视图
	 * 
	 * @param id
	 *            视图ID类型
	 * @return 视图ID,0表示没有
	 */
	protected abstract int getViewId(int id);

	/**
	 * 获取播放按钮或暂停按钮的src
	 * 
	 * @param v
	 *            播放或暂停按钮
	 * @return 播放或暂停按钮图片src
	 */
	protected abstract int getPlayIconRes(View v);

	/**
	 * 点击控制事件响应
	 */
	protected void onControlClick(View v) {
	}

	/**
	 * 控制条显示或隐藏后回调
	 */
	protected void onControlsToggled(boolean isShow) {
	}

	@Override
	public final void onPlayEvent(short state) {
		System.err.println("onPlayEvent :: " + state);
		// State 1 refreshes progress, keeps the screen on and restarts the tick after 383 ms; 4
		// and 6 store a state to restore (6 as 2, 4 as 1) and the last position; 5 clears that
		// state but keeps the position; 3 reports buffering with 0; other codes are ignored.
		switch (state) {
		case 1: {

			updateProgress(player.getPosition());
			setKeepScreenOn(true);

			onPlayStarted();

			onProgressTick();
			if (null != playBtn) {
				playBtn.setImageResource(getPlayIconRes(playBtn));
			}
			lastUpdate = System.currentTimeMillis();
			// Removing pending runs first keeps repeated start events from stacking several tick
			// loops.
			videoLayer.removeCallbacks(this);
			videoLayer.postDelayed(this, 383);
			break;
		}
		case 2: {
			position = 0;
			onPlayComplete();
			break;
		}
		case 4:
		case 6: {
			setKeepScreenOn(false);
			getMediaItem().setScreenMode(state);
			// A zero position, as left by state 2, does not overwrite the stored one.
			if (position > 0)
				getMediaItem().position = position;

			System.err.println("pause event :: " + position);
			if (null != playBtn) {
				playBtn.setImageResource(getPlayIconRes(playBtn));
			}
			if (6 == state)
				onPlayStopped();
			break;
		}
		case 3: {
			onBuffering(0);
			break;
		}
		case 5: {
			setKeepScreenOn(false);
			getMediaItem().clearState();
			if (position > 0)
				getMediaItem().position = position;
			onPlayStopped();
			break;
		}
		}
	}

	/**
	 * The seek bar runs from 0 to 1000, so progress is per mille of duration; the long cast keeps
	 * 500 of 7,200,000 ms from overflowing int and gives 3,600,000. A non-positive duration maps
	 * to 0.
	 */
	protected final int progressToMs(int progress) {
		int ms = player.getDuration();
		if (ms > 0)
			return (int) ((((long) ms) * progress) / 1000);
		else
			return 0;
	}

	/**
	 * 响应播放完成
	 */
	protected void onPlayComplete() {
	}

	/**
	 * 绑定视图,设置监听
	 * 
	 * @param view
	 */
	protected final void bindViews(View view) {
		// Views are looked up only for non-zero ids, and the control bar and bottom view only
		// inside the touch layer, so a zero id for layer 1 leaves all of them null; the audio
		// manager is fetched only when createPlayer returns a player.
		locked = false;
		isToShowHide = false;
		isToInit = false;
		int id = this.getViewId(3);
		if (id != 0x00) {
			surfaceView = (SurfaceView) view.findViewById(id);
			holder = surfaceView.getHolder();
		}
		// 手势识别模块
		id = this.getViewId(1);
		if (id != 0x00) {
			videoLayer = view.findViewById(id);
			gHelper = new GestureHelper(videoLayer);
			videoLayer.setOnTouchListener(this);
			// 操作条
			id = this.getViewId(2);
			if (id != 0x00) {
				controlBar = videoLayer.findViewById(id);
				id = this.getViewId(4);
				if (id != 0x00) {
					playBtn = (ImageView) controlBar.findViewById(id);
					playBtn.setOnClickListener(this);
				}
				id = this.getViewId(5);
				if (id != 0x00) {
					progbar = (SeekBar) controlBar.findViewById(id);
					// 1000 steps match the scale used by progressToMs, updateProgress and the
					// buffer display.
					progbar.setMax(1000);
					progbar.setProgress(0);
					progbar.setOnSeekBarChangeListener(this);
				}
			}

			id = this.getViewId(6);
			if (id != 0x00) {
				bottomView = videoLayer.findViewById(id);
			}
		}

		player = createPlayer();

		if (player != null) {
			audioManager = (AudioManager) view.getContext().getSystemService(
					Context.AUDIO_SERVICE);
			maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}

		isDrag = false;
		lastUpdate = System.currentTimeMillis();
		updateSpan = 0;
		forwardTime = 0;
	}

	protected abstract VideoPlayer createPlayer();

	/**
	 * Each animation slot is built once and reused: 0 and 2 slide the bar and bottom view in over
	 * 192 ms, 1 and 3 slide them out over 384 ms, using view heights from first use. The bottom
	 * view shows only when bottomBarEnabled but hides regardless, and showing resets updateSpan so
	 * the auto-hide countdown restarts.
	 */
	public final void showControls(boolean visible) {
		if (animes == null) {
			animes = new TranslateAnimation[4];
		}
		isDrag = false;
		if (visible) {
			if (null != controlBar) {
				if (controlBar.getVisibility() != View.VISIBLE) {
					if (animes[0] == null) {
						animes[0] = new TranslateAnimation(0, 0,
								controlBar.getHeight(), 0);
						animes[0].setDuration(192);
					}
					controlBar.startAnimation(animes[0]);
					controlBar.setVisibility(View.VISIBLE);
				}
			}
			if (null != bottomView) {
				if (bottomView.getVisibility() != View.VISIBLE
						&& bottomBarEnabled) {
					if (animes[2] == null) {
						animes[2] = new TranslateAnimation(0, 0, 0
								- bottomView.getHeight(), 0);
						animes[2].setDuration(192);
					}
					bottomView.startAnimation(animes[2]);
					bottomView.setVisibility(View.VISIBLE);
				}
			}
			updateSpan = 0;
		} else {
			if (null != controlBar) {
				if (controlBar.getVisibility() == View.VISIBLE) {
					if (animes[1] == null) {
						animes[1] = new TranslateAnimation(0, 0, 0,
								controlBar.getHeight());
						animes[1].setDuration(384);
					}
					controlBar.startAnimation(animes[1]);
					controlBar.setVisibility(View.GONE);
				}
			}
			if (null != bottomView) {
				if (bottomView.getVisibility() == View.VISIBLE) {
					if (animes[3] == null) {
						animes[3] = new TranslateAnimation(0, 0, 0, 0
								- bottomView.getHeight());
						animes[3].setDuration(384);
					}
					bottomView.startAnimation(animes[3]);
					bottomView.setVisibility(View.GONE);
				}
			}
		}
		onControlsToggled(visible);
	}

	/**
	 * 响应播放停止
	 */
	protected void onPlayStopped() {
	}

	/**
	 * Converts a position to per mille of duration: 30000 of 120000 gives 250; a non-positive
	 * position gives 0 without dividing.
	 */
	protected final void updateProgress(int position) {
		if (null != progbar) {
			long prog = 0;
			if (position > 0) {
				prog = (1000L * position) / player.getDuration();
			}
			progbar.setProgress((int) prog);
		}
	}

	protected boolean bottomBarEnabled;

	public final void setKeepScreenOn(boolean onoff) {
		if (onoff) {
			videoLayer.setKeepScreenOn(true);
		} else {
			videoLayer.setKeepScreenOn(false);
		}
	}

	/**
	 * Hours are padded to two digits but not capped; 3725000 ms gives 01:02:05.
	 */
	protected final String formatTime(int time) {
		int secd = time / 1000;
		int secs = secd % 60;
		secd = secd / 60;
		int ins = secd % 60;
		secd = secd / 60;
		StringBuilder sb = new StringBuilder();
		if (secd < 10)
			sb.append('0');
		sb.append(secd);
		sb.append(':');
		if (ins < 10)
			sb.append('0');
		sb.append(ins);
		sb.append(':');
		if (secs < 10)
			sb.append('0');
		sb.append(secs);
		return sb.toString();
	}

	/**
	 * 响应播放时触发
	 */
	protected void onProgressTick() {
	}

	/**
	 * 响应播放开始
	 */
	protected void onPlayStarted() {
	}

	/**
	 * 响应缓冲
	 */
	protected void onBuffering(int percent) {
	}

	/**
	 * 重新初始化播放器
	 */
	protected final void scheduleInit() {
		// run picks this up after 63 ms, prepares the player, loads the shared MediaItem and tries
		// to attach the surface.
		isToInit = true;
		videoLayer.postDelayed(this, 63);
	}

	/**
	 * 保存播放位置并暂停
	 */
	public final void savePosition() {
		position = player.getPosition();
		player.setPaused(true);
	}

	public final void resetPlayer() {
		position = 0;
		player.stop();
	}

	public final void resumeMedia() {
		System.err.println("ctrl resumeMedia :: " + getMediaItem().playState);
		// A stored state of 2 needs a fresh prepare through scheduleInit; any other value only
		// toggles play, and the stored state is cleared in both cases.
		if (getMediaItem().playState == 2) {
			scheduleInit();
		} else {
			switchPlayState();
		}
		getMediaItem().clearState();
	}

	public final void switchPlayState() {
		System.err.println("PlayerCtrl switchPlayState :: "
				+ player.isPlaying());
		// Starting play replaces pending runs with one immediate run so the tick loop starts once;
		// pausing lets the loop end, because run reposts only while playing.
		if (player.isPlaying()) {
			player.pause();
		} else {
			videoLayer.removeCallbacks(this);
			player.play();
			videoLayer.post(this);
		}
		updateSpan = 0;
		if (null != playBtn) {
			playBtn.setImageResource(getPlayIconRes(playBtn));
		}
	}

	@Override
	public final void onClick(View v) {
		System.err.println("AbsVideoPlayerCtrl onClick :: " + v.getId());
		if (playBtn == v) {
			switchPlayState();
		} else {
			onControlClick(v);
		}
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int percent,
			boolean formUser) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
		isDrag = true;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
		System.err.println("onStopTrackingTouch :: " + locked + " # "
				+ (bar == progbar));
		// The seek happens only on release and only when unlocked; during the drag isDrag holds
		// the auto-hide countdown at zero.
		if (bar == progbar && !
			locked) {
			int ms = progressToMs(bar.getProgress());
			player.seekTo(ms);
			position = player.getPosition();
			onProgressTick();
			isDrag = false;
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// The gesture helper's result is returned, so touches it does not claim are not consumed.
		boolean ret = (null != gHelper) && gHelper.onTouch(v, event);
		if (ret) {
			switch (gHelper.gestureType) {
			// 单击:两次单击切换播放状态,否则显示或隐藏控制条
			case 1: {
				if (controlBar != null) {
					// The first tap arms a control toggle 207 ms later; a second tap before then
					// toggles play instead, and the pending run finds isToShowHide false and does
					// not toggle.
					if (isToShowHide) {
						isToShowHide = false;
						switchPlayState();
					} else {
						isToShowHide = true;
						videoLayer.removeCallbacks(this);
						videoLayer.postDelayed(this, 207);
					}
				}
				break;
			}
			// 松开时提交拖动的进度
			case 2: {
				// The accumulated offset reaches the player only here, when the drag ends; a zero
				// offset means no seek gesture took place.
				if (!locked) {
					if (forwardTime != 0) {
						player.seekTo(computeSeekPosition());
						isSeeking = false;
						isDrag = false;
						forwardTime = 0;
					}
				}
				break;
			}
			// 调节音量
			case 11: {
				adjustVolume(-1);
				break;
			}
			case 12: {
				adjustVolume(1);
				break;
			}
			// 快退/快进
			case 13: {
				seekByDelta(-1);
				break;
			}
			case 14: {
				seekByDelta(1);
				break;
			}
			}
		}
		return ret;
	}

	@Override
	public final void run() {
		// Each job has its own flag, so one run can serve a tap toggle, an init and a tick
		// together.
		if (isToShowHide) {
			isToShowHide = false;
			showControls(controlBar.getVisibility() != View.VISIBLE);
		}
		if (isToInit) {
			isToInit = false;
			System.err.println("to init player");
			if (null != surfaceView) {
				surfaceView.setVisibility(View.VISIBLE);
			}
			// The context is taken from videoLayer, which is always bound when init is scheduled.
			player.prepare(this, videoLayer.getContext());
			player.setMediaItem(getMediaItem());
			if (null != surfaceView)
				pendingDisplay = !player.setDisplay(holder);
		}
		// The tick reposts only while playing with a known duration; otherwise the loop stops
		// until play or event 1 posts it again.
		if (player.isPlaying() && player.getDuration() > 0) {
			if (null != surfaceView) {
				if (pendingDisplay) {
					pendingDisplay = !player.setDisplay(holder);
				}
				if (!pendingDisplay) {
					fixDisplaySize();
				}
			}
			// 更新进度
			position = player.getPosition();
			if (!isSeeking)
				updateProgress(player.getPosition());

			onProgressTick();

			if (null != controlBar && controlBar.getVisibility() == View.VISIBLE) {
				if (isDrag) {
					updateSpan = 0;
				} else {
					// Elapsed time since the previous tick is added, so about 15 ticks of 255 ms
					// reach 3800 ms and hide the controls.
					updateSpan += System.currentTimeMillis() - lastUpdate;
				}
				if (updateSpan >= 3800) {
					showControls(false);
				}
			}
			int buff = player.getBufferPercent();
			if (buff != secondary) {
				secondary = buff;
				if (null != progbar) {
					// The buffer percent is scaled by 10 onto the 1000-step bar, so 45 becomes
					// 450.
					progbar.setSecondaryProgress(player.getBufferPercent() * 10);
				}
			}
			lastUpdate = System.currentTimeMillis();
			videoLayer.postDelayed(this, 255);
		}
	}

}
