/*
 * Registers the device with the Huawei push agent and reports badge clears and logins to a push
 * server whose base URL comes from the site config. clearBadge and login each load the site config
 * asynchronously through SettingsLoader with XPushClient.settingsKey. They then build a GET URL
 * from the static user and client ids in XPushClient and send it once by calling onTick(0) on an
 * HttpCallback that passes itself to requestAsync. Only login acts on the reply: a JSON body whose
 * "expire" is true marks the session right status false.
 */
package cn.xiaoneng.xpush.huawei;

import android.content.Context;

import cn.xiaoneng.util.Logger;
import cn.xiaoneng.net.HttpClient;
import cn.xiaoneng.net.HttpCallback;
import cn.xiaoneng.config2.ConfigCallback;
import cn.xiaoneng.config2.SettingsLoader;
import cn.xiaoneng.xpush.util.PrefUtil;
import cn.xiaoneng.xpush.util.SessionUtil;
import cn.xiaoneng.xpush.XPushClient;

import com.huawei.android.pushagent.api.PushManager;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public class HuaweiPush{
	    /**
	     * The token is requested here, but this method never sets XPushClient.pushToken, so the
	     * log shows whatever value that field already holds.
	     */
	    public static void registerPush(Context ctx) {
		PushManager.requestToken(ctx);
		Logger.info("huaweipush", "huaweipush registerPush "+XPushClient.pushToken);
	}

	    public static void clearBadge(Context ctx, String settingId) {
	        SettingsLoader.loadSiteConfig(ctx, XPushClient.settingsKey, new ConfigCallback() {
	            @Override
	            public void onConfigLoaded(String data, final Map<String, String> map) {
	                // A missing xpushthirdpush entry falls back to the built-in default base URL.
	                String xpushthirdpush = null;
	                if(map.get("xpushthirdpush") != null)
	                    xpushthirdpush = map.get("xpushthirdpush");
	                else
	                    xpushthirdpush = "http://192.168.30.246/thirdpush";

	                // Example: base ".../thirdpush", userId "u1" and settingId "s2" give
	                // ".../thirdpush/badge?userid=u1&settingid=s2".
	                final String contentUrl = xpushthirdpush+"/badge?userid="+XPushClient.userId+"&settingid="+settingId;
	                // Calling onTick(0) directly sends the request once; passing this makes
	                // onResponse receive the reply.
	                new HttpCallback(){
	                    @Override
	                    public void onTick(int fireCount) {
	                        Logger.debug("清零返回","huaweipush contentUrl="+contentUrl);
	                        HttpClient.getInstance().requestAsync(contentUrl, 100, this);
	                    }

	                    @Override
	                    public void onResponse(int status, int code, String message, InputStream inputStream) {
	                        // The badge reply is only logged, so a failed clear goes unnoticed
	                        // here.
	                        Logger.debug("清零返回","huaweipush responseString="+message);
	                    }
	                }.onTick(0);
	            }
	        });
	    }

	    public static void login(final Context context) {
	        SettingsLoader.loadSiteConfig(context, XPushClient.settingsKey, new ConfigCallback() {
	            @Override
	            public void onConfigLoaded(String data, final Map<String, String> map) {
	                String xpushthirdpush = null;
	                if(map.get("xpushthirdpush") != null)
	                    xpushthirdpush = map.get("xpushthirdpush");
	                else
	                    xpushthirdpush = "http://192.168.30.246/thirdpush";
	                // With no stored msgversion the server receives "-1".
	                String msgversion = PrefUtil.getString(context, "msgversion", String.valueOf(-1));
	                // Example: userId "u1", clientId "c1", msgversion "-1" and expiration time T
	                // give
	                // ".../login?userid=u1&clientid=c1&msgversion=-1&devicetype=huawei&lastchattime=T".
	                final String contentUrl = xpushthirdpush + "/login?userid="+XPushClient.userId+"&clientid="+XPushClient.clientId+"&msgversion="+String.valueOf(msgversion)+"&devicetype=huawei"+"&lastchattime="+ SessionUtil.getExpirationTime(context);
	                new HttpCallback(){
	                    @Override
	                    public void onTick(int fireCount) {
							Logger.debug("登录返回","huaweipush contentUrl="+contentUrl);
	                        HttpClient.getInstance().requestAsync(contentUrl, 100, this);
	                    }

	                    @Override
	                    public void onResponse(int status, int code, String message, InputStream inputStream) {
	                        Logger.debug("登录返回","huaweipush responseString="+message);
	                        try {
	                            // A non-JSON body or a missing "expire" key throws, which is
	                            // caught below and leaves the session status unchanged.
	                            JSONObject json = new JSONObject(message);
	                            // Only a true value changes state; false leaves the stored status
	                            // as it was.
	                            if (json.getBoolean("expire")) {
	                                SessionUtil.saveRightStatus(context, false);
	                            }
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }
	                    }
	                }.onTick(0);
	            }
	        });
	    }
}
