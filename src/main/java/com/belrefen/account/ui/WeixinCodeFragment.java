/*
 * Shows an account QR image and name fetched by a WeixinCodeTask with id 518. A button copies the
 * account name and opens the app with package com.tencent.mm. The name copied is the task's title,
 * or a string resource when the result supplied none. The task is released when the fragment is.
 */
package com.belrefen.account.ui;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.home.request.WeixinCodeTask;
import com.belrefen.util.net.ResultCallback;
import com.ixberix.tiku.yhzp.R;

public class WeixinCodeFragment extends TitleBarFragment implements ResultCallback {

	private ImageView	weixinCodeImg;
	private WeixinCodeTask weixinCodeTask;
	private TextView weixinCodeName;
	private String weixinName;

	@Override
	public void onInit() {
		super.onInit();
		setTitle(R.string.home_weixin_code_title);
		createBackButton();
		weixinCodeImg = (ImageView) titleBar.findViewById(R.id.weixin_code_img);
		titleBar.findViewById(R.id.weixin_code_btn).setOnClickListener(this);
		weixinCodeName = (TextView) titleBar.findViewById(R.id.home_tv_weixin_code_name);
		showLoading2();
		weixinCodeTask = new WeixinCodeTask(this, (short) 518);
		weixinCodeTask.start();
	}

	@Override
	public void onResult(short code) {
		// The short id is split into a code, matched against 518, and a category that picks the
		// outcome.
		int c = JsonApiRequest.getCode(code);
		int category = JsonApiRequest.getCategory(code);
		switch (c){
			case 518:
				dismissLoading();
				if (weixinCodeTask != null){
					switch (category){
						// Category 0 loads url2 into the image through Glide with a placeholder,
						// keeps title for copying, and shows showTitle inside the formatted text.
						case 0:
							Glide.with(getActivity()).load(weixinCodeTask.url2)
									.placeholder(R.drawable.wx_ic_default)
									.into(weixinCodeImg);
							weixinName = weixinCodeTask.title;
							if (weixinCodeName != null){
								String name = weixinCodeTask.showTitle;
								String text = String.format(getString(R.string.home_weixin_code_text), ""+name);
								weixinCodeName.setText(text);
							}
							break;
						// Category 4096 shows the server's message. Category 8192 shows a logout
						// notice, clears the account and issues the request again under the same
						// id. Any other category shows a network error.
						case 4096:
							showToast(weixinCodeTask.message);
							break;
						case 8192:
							showToast(cn.udesk.R.string.gen_logout);
							UserAccount.getInstance().logout2(activity);
							weixinCodeTask = new WeixinCodeTask(this, (short) 518);
							weixinCodeTask.start();
							break;
						default:
							showToast(cn.udesk.R.string.gen_network_error);
							break;
					}
				}
				break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_weixin_code;
	}

	@Override
	public void onRelease() {
		super.onRelease();
		// Releases the pending task when its host ends.
		CommonUtils.releaseResource(weixinCodeTask);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case cn.udesk.R.id.gen_btn_topleft:
				finishActivity();
				break;
			case R.id.weixin_code_btn:
				if(CommonUtils.isNullOrEmpty(weixinName)){
					weixinName = getString(R.string.gen_gdwx_weixin_name);
				}
				copyAndOpenWeixin(weixinName);
				break;
		}
	}

	private void copyAndOpenWeixin(String weixinName){
		// Only when that package is installed, puts the name on the clipboard and starts its
		// launcher activity in a new task; otherwise a toast asks the user to install it.
		if(CommonUtils.isPackageInstalled(activity, "com.tencent.mm")){
			ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(weixinName);
			Intent intent = new Intent();
			ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			startActivityForResult(intent, 0);
		}else{
			showToast(R.string.gen_hint_install_weixin);
		}
	}


}
