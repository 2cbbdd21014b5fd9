/*
 * Forwards at once to the main and account screens, then closes.
 */
package com.ixberix.tiku.yhzp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 引导页: 未登录时由启动页打开, 打开主界面与其上的登录页后结束
 * 
 */
public class GuideActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent login = new Intent(this, AccountActivity.class);
		login.putExtra("KEY", (short) 1);
		// The last intent goes on top, so back from login reaches main; finishing drops this
		// screen from the stack.
		startActivities(new Intent[]{new Intent(this, MainActivity.class), login});
		finish();
	}
}
