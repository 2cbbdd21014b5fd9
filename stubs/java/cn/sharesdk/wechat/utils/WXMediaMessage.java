// Stand-in for ShareSDK's WeChat message (cn.sharesdk.wechat.utils), written for this project: a
// message from WeChat carries one media object, such as a WXAppExtendObject.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public Object mediaObject;
}
