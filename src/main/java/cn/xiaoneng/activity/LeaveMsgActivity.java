/*
 * A titled screen whose only action is the back button, which closes it.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xiaoneng.xnchatui.R;

/**
 * The leave-a-message screen of the chat (opened from the queue and "agents away" notices).
 */
public class LeaveMsgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_simple_activity);
		((TextView) findViewById(R.id.xn_simple_title)).setText(R.string.xn_leavemsg_title);
		findViewById(R.id.xn_simple_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
