/*
 * Abstracts a playback engine behind the calls the controller uses: prepare binds the event
 * listener and context, setMediaItem supplies the source, and play, pause, seekTo and stop drive
 * playback.
 */
package com.belrefen.media.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.SurfaceHolder;

// 播放适配器
public interface VideoPlayer {
	public void setMediaItem(MediaItem item);

	public void prepare(PlayEventListener playEventListener, Context context);

	public boolean isPlaying();

	public void setPaused(boolean paused);

	public int getDuration();

	public int getPosition();

	public int getBufferPercent();

	public Point getVideoSize();

	/**
	 * A false result makes the controller retry attaching the surface on later ticks.
	 */
	public boolean setDisplay(SurfaceHolder surfaceHolder);

	public void play();

	public boolean pause();

	public void seekTo(int position);

	public void stop();
}
