/*
 * Hosts one account screen per launch. start puts a short key in the intent under KEY, and
 * loadContent maps a key to a new fragment of the matching screen. The public static flags hold
 * state other screens can read. onCreate sets isFirstSetup when the intent carries from_regist,
 * before the base onCreate runs.
 */
package com.ixberix.tiku.yhzp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrefen.account.ui.AgreementFragment;
import com.belrefen.account.ui.CityFragment;
import com.belrefen.account.ui.ForgetPasswordFragment;
import com.belrefen.account.ui.LoginFragment;
import com.belrefen.account.ui.MobileBindFragment;
import com.belrefen.account.ui.PersonalFragment;
import com.belrefen.account.ui.RegisterFragment;
import com.belrefen.account.ui.SelectExamDateFragment;
import com.belrefen.account.ui.SetPasswordFragment;
import com.belrefen.account.ui.UsernameFragment;
import com.belrefen.account.ui.WeixinCodeFragment;
import com.belrefen.common.framework.AbsFragmentActivity;

/**
 * 账户: 登录、注册、找回密码、个人信息、考试日期等
 * 
 */
public class AccountActivity extends AbsFragmentActivity
{

	/** 注册后首次设置个人信息(由"from_regist"带入) */
	public static boolean isFirstSetup;

	/** 是否由注册页进入 */
	public static boolean fromRegister;

	/**
	 * The key is stored as a short extra, the same type as the key that loadContent receives.
	 */
	public static void start(Activity activity, short key)
	{
		Intent intent = new Intent(activity, AccountActivity.class);
		intent.putExtra("KEY", key);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so that anything triggered by the base creation already sees
		// it. This class only ever sets the flag to true.
		if (getIntent().getBooleanExtra("from_regist", false))
		{
			isFirstSetup = true;
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment loadContent(short key)
	{

		Fragment fragment = null;
		// Keys 1 to 3 open login, registration and password recovery. The other listed keys open
		// profile, exam-date, binding and agreement screens. Unlisted keys, such as 4 to 11 and
		// 17, return null.
		switch (key)
		{
			case 1:
				fragment = new LoginFragment();
				break;
			case 2:
				fragment = new RegisterFragment();
				break;
			case 3:
				fragment = new ForgetPasswordFragment();
				break;
			case 12:
				fragment = new UsernameFragment();
				break;
			case 13:
				fragment = new CityFragment();
				break;
			case 14:
				fragment = new MobileBindFragment();
				break;
			case 15:
				fragment = new SetPasswordFragment();
				break;
			case 16:
				fragment = new PersonalFragment();
				break;
			case 18:
				fragment = new SelectExamDateFragment();
				break;
			case 19:
				fragment = new WeixinCodeFragment();
				break;
			case 20:
				fragment = new AgreementFragment();
				break;
		}
		return fragment;
	}
}
