// Stand-in for ShareSDK's WeChat app-extend object (cn.sharesdk.wechat.utils), written for this
// project: the extra info string that WeChat hands to the app.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
