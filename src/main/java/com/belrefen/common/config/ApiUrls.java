/*
 * Builds the server addresses and the common request parameters for the app's HTTP calls. The host
 * getters pick a production, test or pre-release host from DebugFlags. The static URL constants
 * are computed from getApiHost once, when the class is first loaded. The put*Params methods fill a
 * caller's map with the client source, student and session ids, the action name, the app version
 * and a token from generateToken. That token digests a fixed prefix followed by the session id,
 * the action and the student id.
 */
package com.belrefen.common.config;

import android.text.TextUtils;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.DebugFlags;
import com.belrefen.common.stat.HashUtil;

import java.util.Map;

/**
 * 类描述：网络接口 <br>
 */

public class ApiUrls {
    /***
     * 平台域名
     */
    public final static String getApiHost() {
        // debugMode selects the test host; trackEnabled has an effect only together with
        // debugMode, where it selects the pre-release host.
        String hostDomain = "http://api.example/";// 正式环境
        if (DebugFlags.debugMode) {
            hostDomain = "http://t.api.example/";// 正式测试环境
            if (DebugFlags.trackEnabled) {
                hostDomain = "http://pre.api.example/";// 预上线环境
            }
        }
        return hostDomain;
    }

    /***
     * bokecc视频地址
     */
    public final static String bokeccUrl(String id) {
        // trim removes surrounding whitespace from the id; a null id throws a
        // NullPointerException.
        String videoId = id.trim();
        return "http://union.bokecc.com/file/YOUR_BOKECC_USER_ID/" + videoId + "";
    }

    /***
     * 获取视频地址
     */
    public final static String videoUrl(String id) {
        String videoId = id.trim();
        return "http://video1.cdn.example/pub/" + videoId + "";
    }

    /***
     * 获取视频域名
     */
    public final static String getVideoHost() {
        String hostVideo = "http://v.example/";
        if (DebugFlags.debugMode) {
            hostVideo = "http://t.v.example/"; // 正式测试环境
            if (DebugFlags.trackEnabled) {
                hostVideo = ""; // 预上线环境
            }
        }
        return hostVideo;
    }

    /***
     * 获取直播平台域名
     */
    public final static String getZhiboHost() {
        String zhiboDomain = "http://zhibo.example/";
        if (DebugFlags.debugMode) {
            zhiboDomain = "http://test.zhibo.example/";
            if (DebugFlags.trackEnabled) {
                zhiboDomain = "http://yun.zhibo.example/";
            }
        }
        return zhiboDomain;
    }

    /**
     * 直播专辑接口
     */

    public static final String zhiboApplyingUrl = getZhiboHost() + "index/applaying/";// 开课中专辑

    /**
     * These constants are fixed during class initialisation, so DebugFlags must be set before
     * ApiUrls is first used; later flag changes do not alter them.
     */
    public static final String membersUrl = getApiHost() + "Members";

    public static final String setUrl = getApiHost() + "Set";

    public static final String careUrl = getApiHost() + "Care";

    public static final String payUrl = getApiHost() + "Pay";

    public static final String alipayNotifyUrl = getApiHost() + "Pay"
            + "/alipayNotifyUrl";

    public static final String noteUrl = getApiHost() + "Note";

    public static final String otherUrl = getApiHost() + "Other";

    public static final String projectUrl = getApiHost() + "Project";

    public static final String signUrl = getApiHost() + "Sign";

    public final static String signRuleUrl() {
        // Built on each call so that it carries the current primary category id; its token is
        // written into the URL and does not come from generateToken.
        return signUrl + "?source=89&act=getSignRule&token=YOUR_SIGN_TOKEN&projectId="
                    + UserAccount.getInstance().getPrimaryCategoryId();
    }

    public static final String questionBankUrl = getApiHost()
            + "QuestionBank";

    public static final String oneWordUrl = getApiHost() + "OneWord";

    public static final String gLiveUrl = getApiHost() + "GLive";

    public static final String apiRootPath = getApiHost() + "";

    public static final String apiDefaultPath = getApiHost() + "";

    public static final String apiHomePath = getApiHost() + "";

    public static final String apiBase = getApiHost() + "";

    public static final String versionUrl = getApiHost() + "Version/index";

    public static final String zhiboUrl = getApiHost() + "Zhibo";

    public static final String orderUrl = getApiHost() + "Order";// 订单

    public static final String redEnvelopeUrl = getApiHost() + "RedEnvelope";//红包

    public static final String courseLearningUrl = getApiHost() + "CourseLearning";

    public static final String startPageUrl = getApiHost() + "StartPage";

    public static final String chapterPointUrl = getApiHost() + "ChapterPoint";

    // 题库课程地址
    public static final String tkCourseUrl = getApiHost() + "TkCourse/";

    // 课程地址
    public static final String courseUrl = getApiHost() + "Course";

    public static final String doTimeUrl = getApiHost() + "DoTime";

    public static final String shareRegUrl = getApiHost() + "ShareReg";

    public static final String giftUrl = getApiHost() + "Gift";

    public static final String pathUrl = getApiHost() + "Path";

    public final static void putGuestParams(
            Map<String, String> params, String act) {
        // A null action adds nothing at all to the map.
        if (act == null) {
            return;
        }

        // Guest calls always send student id 0 and an empty session id; the empty student id
        // passed to generateToken becomes 0 there, so the token agrees with student_id.
        int userId = 0;
        String sessionId = "";

        params.put("student_id", "" + userId);
        params.put("session_id", sessionId);
        params.put("source", "89");
        params.put("act", act);

        params.put("version", AppConfig.appVersionName);
        params.put("versionCode",
                String.valueOf(AppConfig.appVersionCode));
        params.put("token", generateToken("", sessionId, act));
    }

    public final static void putSessionParams(Map<String, String> params,
                                              String act) {
        if (act == null) {
            return;
        }
        String sessionId = "";
        int userId = 0;
        // A logged-out user falls back to student 0 and an empty session id, the same values the
        // guest path sends.
        if (UserAccount.getInstance().isLoggedIn()) {
            userId = UserAccount.getInstance().getStudentId();
            sessionId = UserAccount.getInstance().getSessionId();
        }
        params.put("student_id", "" + userId);
        params.put("session_id", sessionId);
        params.put("source", "89");
        params.put("act", act);

        params.put("version", AppConfig.appVersionName);
        params.put("versionCode",
                String.valueOf(AppConfig.appVersionCode));
        params.put("token", generateToken("" + userId, sessionId, act));
    }

    /**
     * 产生验证码
     */
    public final static String generateToken(String studentId,
                                             String sessionId, String act) {
        // A null session or action counts as empty, and an empty student id becomes 0; e.g.
        // session abc, action list and student 12 digest the prefix followed by abc, list, 12, in
        // that order.
        if (sessionId == null) {
            sessionId = "";
        }
        if (act == null) {
            act = "";
        }
        if (TextUtils.isEmpty(studentId)) {
            studentId = "0";
        }
        String gToken = "TOKEN_SALT" + sessionId + act + studentId;

        return HashUtil.digestHex(gToken);
    }


    public final static void putSignedParams(Map<String, String> params, String act) {
        String sessionId = "";
        // A logged-out user sends an empty student_id here, unlike the other two helpers, while
        // the token still uses 0 because generateToken replaces the empty id.
        String userId = "";
        if (UserAccount.getInstance().isLoggedIn()) {
            userId = "" + UserAccount.getInstance().getStudentId();
            sessionId = UserAccount.getInstance().getSessionId();
        }
        params.put("source", "89");
        params.put("student_id", userId);
        params.put("session_id", sessionId);
        params.put("version", AppConfig.appVersionName);
        params.put("versionCode", String.valueOf(AppConfig.appVersionCode));
        // act and token are added only for a non-null action; the id, session and version fields
        // are written either way.
        if(act != null){
            params.put("act", act);
            params.put("token", generateToken(userId, sessionId, act));
        }
    }

}
