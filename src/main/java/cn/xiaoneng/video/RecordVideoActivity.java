/*
 * Shows the shared simple layout titled with the video function string. In onCreate, the only
 * control given behavior is the back view, which finishes the activity.
 */
package cn.xiaoneng.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xiaoneng.xnchatui.R;

/**
 * The short-video recording screen of the chat's function panel.
 */
public class RecordVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_simple_activity);
		((TextView) findViewById(R.id.xn_simple_title)).setText(R.string.xn_function_video);
		findViewById(R.id.xn_simple_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
