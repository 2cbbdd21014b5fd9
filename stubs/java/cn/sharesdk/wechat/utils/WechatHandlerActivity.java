// Stand-in for ShareSDK's WeChat callback activity (cn.sharesdk.wechat.utils), written for this
// project: the two hooks an app's WXEntryActivity overrides. There is no WeChat client to send
// requests here: a request's type comes in the intent extra "_wxapi_command_type" (3, WeChat asks the app for a
// message), which calls onGetMessageFromWXReq; the activity then closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("_wxapi_command_type", 0) == 3) {
            // Always an empty message with mediaObject null, while the SDK passes the message from
            // WeChat's request.
            onGetMessageFromWXReq(new WXMediaMessage());
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
