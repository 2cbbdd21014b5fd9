/*
 * Sends analytics events through the Sensors Analytics SDK. init configures the shared SDK
 * instance and its debug mode; each track method builds a JSONObject, most first adding userId,
 * appName and platformType through addCommonProps, then adds event-specific keys and hands it to
 * track or trackInstallation. In the track methods any exception, including a JSONException from
 * addCommonProps, is printed and swallowed, so callers never see tracking failures.
 */
package com.belrefen.common.stat;

import android.content.Context;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 神策统计
 */
public class SensorsTracker {

    public static final JSONObject trackEvent(Context context, String eventName) {

        // Returns the properties that were sent, or null when building or sending threw.
        JSONObject properties = null;
        try {

            properties = new JSONObject();
            addCommonProps(context, properties);

            SensorsDataAPI.sharedInstance(context).track(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
            properties = null;
        }
        return properties;
    }

    /**
     * 初始化神策统计
     */
    public static final void init(Context context) {

        // 配置神策分析的debug模式
        final SensorsDataAPI.DebugMode mode;
        // Debug output is on only when debugMode is set; trackEnabled then picks DEBUG_AND_TRACK
        // over DEBUG_ONLY, and with debugMode off trackEnabled is ignored.
        if (DebugFlags.debugMode) {
            if (DebugFlags.trackEnabled) {
                mode = SensorsDataAPI.DebugMode.DEBUG_AND_TRACK;
            } else {
                mode = SensorsDataAPI.DebugMode.DEBUG_ONLY;
            }
        } else {
            mode = SensorsDataAPI.DebugMode.DEBUG_OFF;
        }
        // 初始化神策的配置信息
        final String SA_SERVER_URL = "http://sa.example:8006/sa?project=default&token=YOUR_SENSORS_TOKEN";
        final String CONFIGURE_URL = "http://sa.example:8006/config/?project=default";

        // This call sets up the shared instance that the track methods fetch with the one-argument
        // sharedInstance, so it should run before them.
        final SensorsDataAPI sd = SensorsDataAPI.sharedInstance(
                context,
                SA_SERVER_URL,
                CONFIGURE_URL,
                mode
        );
    }

    /**
     * 点击咨询按钮触发的事件，用于神策统计
     *
     * @param consultPosition 咨询按钮点击位置：0表示首页；1表示考点问答；2表示做题结果页；3表示试卷报告页;4表示首页广告
     */
    public static final void trackConsultClick(Context context, int consultPosition) {

        try {

            JSONObject properties = new JSONObject();

            addCommonProps(context, properties);

            // 根据用户点击的可能区域，进行参数构建
            String target;
            String buttonName;
            // Positions 0 to 4 map to fixed screen and button names; any other value falls back to
            // the position 0 names, e.g. 7 is reported like 0.
            switch (consultPosition) {
                case 0:
                    target = "Khome_top_Udesk";
                    buttonName = "home_top_Udesk";
                    break;
                case 1:
                    target = "Kkaodian_ask_Udesk";
                    buttonName = "kaodian_ask_Udesk";
                    break;
                case 2:
                    target = "Kzuoti_result_Udesk";
                    buttonName = "zuoti_result_Udesk";
                    break;
                case 3:
                    target = "Kshijuan_report_Udesk";
                    buttonName = "shijuan_report_Udesk";
                    break;
                case 4:
                    target = "Khome_context_ads";
                    buttonName = "home_context_ads";
                    break;
                default:
                    target = "Khome_top_Udesk";
                    buttonName = "home_top_Udesk";
                    break;
            }

            properties.put("currentScreen", target);
            properties.put("appbuttonPosition", buttonName);
            // The event name is fixed; only currentScreen and appbuttonPosition vary with the
            // position.
            SensorsDataAPI.sharedInstance(context).track("clickAppConsult", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据广告的点击信息统计用户行为
     *
     * @param advPosition   广告位置
     * @param advId         广告内容
     * @param extraValue    附加属性值
     * @param currentScreen 当前屏幕
     */
    public static final void trackAdvClick(Context context, String advPosition, String advId, String extraValue, String currentScreen) {
        try {
            JSONObject properties = new JSONObject();
            addCommonProps(context, properties);

            // advId is sent under the key advContent.
            properties.put("advPosition", advPosition);
            properties.put("advContent", advId);
            properties.put("", extraValue);
            properties.put("currentScreen", currentScreen);

            // 触发事件
            SensorsDataAPI.sharedInstance(context).track("appadvclick", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加公共属性（用户ID、应用名、平台）
     *
     * @param props 属性
     */
    private static final void addCommonProps(Context context, JSONObject props) throws JSONException {

        if (null == props) {
            props = new JSONObject();
        }
        int userId = UserAccount.getInstance().getStudentId();
        // A student id of 0 is sent as an empty userId; any other id is sent as its decimal
        // string.
        props.put("userId", 0 == userId ? "" : String.valueOf(userId));
        // The app name comes from a string resource, so a missing resource throws and aborts the
        // calling event.
        props.put("appName", context.getResources().getString(R.string.gd_app_name));
        props.put("platformType", "android");
    }


    /**
     * 已登录时以学员ID登录神策
     */
    public static final void login3(Context context) {
        // Only a logged-in user is identified to the SDK, with the student id as login id;
        // InvalidDataException is printed and ignored.
        if (UserAccount.getInstance().isLoggedIn()) {
            try {
                SensorsDataAPI.sharedInstance(context)
                        .login(String.valueOf(UserAccount.getInstance().getStudentId()));
            } catch (InvalidDataException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends clickMasterHandout with the common properties plus the caller's handoutAction value.
     */
    public static final void trackHandoutClick(Context context, String handoutAction) {

        try {
            JSONObject properties = new JSONObject();

            addCommonProps(context, properties);

            properties.put("handoutAction", handoutAction);
            SensorsDataAPI.sharedInstance(context).track("clickMasterHandout", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录AppInstall事件
     */
    public static final void trackInstall(Context context) {

        try {
            JSONObject properties = new JSONObject();
            // This event skips addCommonProps, so no userId is sent; utmSource is read from
            // AppConfig at call time and must be set before this runs to carry a source.
            properties.put("$utm_source", AppConfig.utmSource);
            properties.put("FirstUseTime", new Date());
            properties.put("appName", context.getResources().getString(R.string.gd_app_name));
            properties.put("platformType", "android");
            SensorsDataAPI.sharedInstance(context).trackInstallation("AppInstall", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录活动按钮点击
     * "active_name":活动名称（joinjijingroup）
     * "button_name":按钮名称
     */
    public static final void trackActiveButton(Context context, String buttonName) {
        try {
            JSONObject properties = new JSONObject();
            addCommonProps(context, properties);
            // active_name is fixed; only the button name varies per call.
            properties.put("active_name", "joinjijingroup");
            properties.put("button_name", buttonName);
            SensorsDataAPI.sharedInstance(context).track("active_button", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录注册事件
     * regPlatform(来源平台 app)
     * regMedium（注册方式 phoneNum）
     */
    public static final void trackRegister(Context context) {
        // Registration is always reported with the app platform and the phoneNum medium.
        try {
            JSONObject properties = new JSONObject();
            addCommonProps(context, properties);
            properties.put("regPlatform", "app");
            properties.put("regMedium", "phoneNum");
            SensorsDataAPI.sharedInstance(context).track("register", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
