/*
 * Fills one full-screen ImageView, which closes the screen when tapped. The image comes from a
 * readable local file first, then from a download into the cache, and otherwise is the placeholder
 * icon.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.xiaoneng.image.ImageLoader;

import com.xiaoneng.xnchatui.R;

import java.io.File;

/**
 * Shows a chat picture: the local file (extra "picturelocal") when there is one, else the
 * download of "picturesource"; "unknown" marks a missing value. Tap to close.
 */
public class ShowPictureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_show_picture_activity);
		ImageView picture = (ImageView) findViewById(R.id.xn_picture);
		picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String local = getIntent().getStringExtra("picturelocal");
		String source = getIntent().getStringExtra("picturesource");
		// A local path is used only if it is set, is not "unknown" and the file exists; otherwise
		// the code falls back to the source.
		if (local != null && !"unknown".equals(local) && new File(local).exists()) {
			picture.setImageBitmap(BitmapFactory.decodeFile(local));
		} else if (source != null && !"unknown".equals(source)) {
			String file = getCacheDir().getAbsolutePath() + "/xiaoneng_pictures" + source.substring(source.indexOf("//") + 1);
			ImageLoader.getInstance(this).load(1, file, source, picture, null, R.drawable.pic_icon, 0, null);
		} else {
			// With neither value usable, the placeholder icon is shown.
			picture.setImageResource(R.drawable.pic_icon);
		}
	}
}
