/*
 * Receives WeChat callbacks through ShareSDK's handler activity. A request from WeChat, or a back
 * press, brings up the app's launch intent. A shown app-extend message with a template id and an
 * openid starts a WxTemplateTask. One without a template id shows its extInfo in a toast.
 */
package com.ixberix.tiku.yhzp.wxapi;

import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.belrefen.index.net.WxTemplateTask;

/**
 * 微信客户端回调activity
 */
public class WXEntryActivity extends WechatHandlerActivity {

    /**
     * 处理微信发出的向第三方应用请求app message，这里仅仅只是打开自己
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Any other media type, or a null message, is ignored.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            if (obj.extInfo.contains("template_id")) {
                // A template message without an openid is dropped silently.
                if (obj.extInfo.contains("openid")) {
                    new WxTemplateTask(null, obj.extInfo, (short) 256).start();
                }
            } else {
                Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity first, and the launch intent then reopens the
        // app's entry screen.
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }
}
