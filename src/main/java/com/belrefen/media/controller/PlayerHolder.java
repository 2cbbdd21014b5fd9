/*
 * Wraps one Android MediaPlayer behind the VideoPlayer interface as a lazily created shared
 * instance, and reports playback changes to a PlayEventListener as short state codes. Callers
 * first call prepare, which stores the listener and builds the player. They then call
 * setMediaItem, which resets the player, sets its source (building a ProxyServer when the item
 * resolves for its mode) and starts async preparation. The player's callbacks feed back in:
 * onPrepared seeks to the saved start position, records the duration and starts playback,
 * onBufferingUpdate stores progress, and onCompletion either releases or stops. setPaused releases
 * the player, so prepare must run again before the next item can play.
 */
package com.belrefen.media.controller;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.belrefen.media.adapter.MediaItem;
import com.belrefen.media.adapter.PlayEventListener;
import com.belrefen.media.adapter.VideoPlayer;
import com.belrefen.media.crypto.ProxyServer;

import java.io.FileInputStream;

/**
 * Media play and state controller.
 */
public final class PlayerHolder implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, VideoPlayer {

	/**
	 * Created by prepare, then released and nulled by setPaused; the methods here that use it
	 * check it for null first.
	 */
	private MediaPlayer player;
	/**
	 * Kept across items: setPaused only closes its socket, and only stop discards it.
	 */
	private ProxyServer serverRunner;
	/**
	 * startPosition is used once, because onPrepared seeks to it and then zeroes it; duration
	 * stays 0 from setMediaItem until onPrepared reads it.
	 */
	private int bufferPercent, startPosition, duration;
	private PlayEventListener listener;
	private static VideoPlayer instance;

	private PlayerHolder() {
	}

	private final void notifyState(short state) {
		if (listener != null) {
			listener.onPlayEvent(state);
		}
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public final static VideoPlayer getInstance() {
		System.err.println("VideoPlayManager :: " + (instance == null));

		if (instance == null) {
			instance = new PlayerHolder();
		}

		return instance;
	}

	@Override
	public final void stop() {
		// prints the caller's stack trace
		try {
			throw new Exception();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Passing false releases the player without a state-6 event, so this call sends the
		// listener only state 5.
		setPaused(false);

		if (serverRunner != null) {
			serverRunner.stop();
			serverRunner = null;
		}

		notifyState((short) 5);

		// Cleared after the final notification, so the listener still receives state 5 but nothing
		// afterwards.
		listener = null;
	}

	@Override
	public final void seekTo(int pos) {
		System.err.println("JUMPTO :: " + (player != null) + " # " + pos);
		if (player != null) {
			player.seekTo(pos);
			notifyState((short) 3);
		}
	}

	@Override
	public final void prepare(PlayEventListener l, Context ctx) {
		listener = l;

		System.err.println("VideoPlayManager init :: " + (l != null) + " # "
				+ (ctx != null));

		// The listener is replaced on every call, but a new player is built and wired only when
		// none exists, for example after setPaused released the last one.
		if (player == null) {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);

			player.setOnPreparedListener(this);
			player.setOnBufferingUpdateListener(this);
			player.setOnCompletionListener(this);
		}
	}

	@Override
	public final void setMediaItem(MediaItem item) {
		// Zeroed so that getDuration reports 0 until onPrepared runs for the new item.
		duration = 0;
		// When the item resolves for its mode and no proxy exists yet, a ProxyServer is built for
		// it and the thread sleeps 384 ms before the URL is resolved; an existing proxy is reused
		// as is.
		if (item.resolveForMode(item.mode)) {
			if (serverRunner == null) {
				System.err.println("create MediaServerRunner");

				serverRunner = new ProxyServer(item);
				try {
					Thread.sleep(384);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		item.resolveUrl();
		// If prepare has not built a player, or no URL resolved, the item is dropped without any
		// event.
		if (item.resolvedUrl == null || player == null) {
			return;
		}

		System.err.println("resetPlayer :: " + item.resolvedUrl + " # "
				+ (player != null) + " # " + item.encrypted);

		player.reset();
		startPosition = item.position;

		try {
			int ofSet = item.getSourceType();
			// For an unencrypted item with a positive offset, only the bytes after the offset
			// reach the player; for example, a 1000-byte file with offset 16 gives a length of 984
			// starting at byte 16.
			if (!item.encrypted && ofSet > 0) {
				FileInputStream fis = new FileInputStream(item.resolvedUrl);
				player.setDataSource(fis.getFD(), ofSet, fis.available() - ofSet);
			} else {
				player.setDataSource(item.resolvedUrl);
			}
			player.setLooping(false);
			// Returns at once, and playback begins in onPrepared; any exception above is only
			// printed, so the listener gets no event.
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void setPaused(boolean notify) {
		System.err.println("VideoPlayManager release :: " + notify);

		if (notify) {
			notifyState((short) 6);
		}

		if (player != null) {
			// Stopping and releasing frees the native player; nulling it turns later calls into
			// no-ops until prepare builds another.
			player.stop();
			player.release();
			player = null;
		}

		if (serverRunner != null) {
			serverRunner.closeSocket();
		}
	}

	@Override
	public final boolean setDisplay(SurfaceHolder holder) {
		boolean rs = false;
		if (player != null) {
			try {
				System.err.println("switchDisplay :: " + (player == null)
						+ " # " + (holder == null));
				player.setDisplay(holder);
				rs = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rs;
	}

	@Override
	public final void play() {
		if (player != null) {
			player.start();
		}
	}

	@Override
	public final boolean isPlaying() {
		return player != null ? player.isPlaying() : false;
	}

	@Override
	public final boolean pause() {
		boolean rs = false;
		if (isPlaying()) {
			player.pause();
			notifyState((short) 4);
			rs = true;
		}
		return rs;
	}

	@Override
	public Point getVideoSize() {
		Point p = new Point();
		if (player != null) {
			p.x = player.getVideoWidth();
			p.y = player.getVideoHeight();
		}
		return p;
	}

	@Override
	public final int getPosition() {
		System.err.println("VideoPlayManager getCurPosition");
		return player != null ? player.getCurrentPosition() : 0;
	}

	@Override
	public final int getDuration() {
		System.err.println("VideoPlayManager getDuration");
		// -1 means there is no player; 0 means the current item is not prepared yet.
		return player != null ? duration : -1;
	}

	@Override
	public final int getBufferPercent() {
		return bufferPercent;
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPercent = percent;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		System.err.println("onCompletion :: " + mp.isPlaying() + " # " + duration + " # " + mp.getCurrentPosition());
		// stopped well before the end: treat as an interruption rather than completion
		if (getPosition() > 0 && getPosition() + 2000 < duration) {
			setPaused(true);
		} else {
			notifyState((short) 2);
			stop();
		}
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		System.err.println("onPrepared 1 :: " + startPosition);
		if (mp != null) {
			if (startPosition > 0) {
				// seekTo emits state 3 here, before the state 1 sent below.
				seekTo(startPosition);
				startPosition = 0;
			}
			duration = mp.getDuration();
			mp.start();
			notifyState((short) 1);
		}
	}

}
