// Stand-in for ShareSDK's WeChat callback activity (cn.sharesdk.wechat.utils), written for this
// project: the two hooks an app's WXEntryActivity overrides. There is no WeChat client to send
// requests here, so the activity closes once created.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
