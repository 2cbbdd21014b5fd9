/*
 * Opens a VideoView with a standard media controller and starts playback from the intent's local
 * path or URL.
 */
package cn.xiaoneng.video;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.xiaoneng.xnchatui.R;

import java.io.File;

/**
 * Plays a chat video: the local file (extra "localpath") when it exists, else "videourl".
 */
public class XNVideoPlayer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_video_player_activity);
		VideoView video = (VideoView) findViewById(R.id.xn_video);
		video.setMediaController(new MediaController(this));
		String local = getIntent().getStringExtra("localpath");
		String url = getIntent().getStringExtra("videourl");
		// The local path wins only if its file exists, otherwise the URL is used; when neither
		// extra is usable, start runs with no path set.
		if (local != null && new File(local).exists()) {
			video.setVideoPath(local);
		} else if (url != null) {
			video.setVideoPath(url);
		}
		video.start();
	}
}
