/*
 * Collects unrelated static helpers for unit conversion, date formatting, query building, keyboard
 * hiding, cancelling AsyncRequest objects, connectivity and package checks, MD5 hex, version
 * lookup, screen size, device ID and regex tests. The methods share no state; each works only from
 * its arguments or the passed Context, and the version lookups swallow failures and return 0 or
 * their initial value.
 */
package com.belrefen.common.stat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrefen.util.net.AsyncRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the pixel count rounds to nearest: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

    public static String formatDateTime(long timeInSeconds) {
        return formatDate(timeInSeconds, "yyyy-MM-dd HH:mm");
    }

    /**
     * @param time System.currentTimeMillis() / 1000L
     */
    @SuppressLint("SimpleDateFormat")
    public static final String formatDate(long time, String pattern) {

        // time is in seconds and is scaled to milliseconds; a new SimpleDateFormat per call uses
        // the default locale and time zone, and no formatter is shared between threads.
        return new SimpleDateFormat(pattern).format(time * 1000L);
    }

    public static final String buildQuery(Map<String, String> params) {
        // 构造请求参数
        final StringBuffer sb = new StringBuffer("");
        sb.append('?');
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                sb.append(key).append('=').append(Uri.encode(params.get(key))).append('&');
            }
        }
        // Dropping the last character removes the trailing '&', or the lone '?' when params is
        // null or empty, so {a: "b c"} gives "?a=b%20c" and no params give an empty string; pair
        // order follows the map's key order.
        return sb.substring(0, sb.length() - 1).toString();
    }

    /**
     * 隐藏键盘
     */
    public static final void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        final InputMethodManager manager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides only while the input method is active; peekDecorView returns null before the
        // window's decor exists, and then nothing is done.
        if (manager.isActive()) {
            View v = activity.getWindow().peekDecorView();
            if (v != null) {
                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * 释放请求资源
     */
    public static final void releaseResource(AsyncRequest request) {
        // Already-cancelled requests are skipped; otherwise the listener is cleared before cancel
        // is called.
        if (request != null && request.isCancelled() == false) {
            request.clearListener();
            request.cancel();
        }
    }

    /**
     * 释放所有传入的请求
     */
    public static final void releaseAll(Object... objs) {
        if (objs != null) {
            for (Object obj : objs) {
                // instanceof is false for null and for other types, so those arguments are
                // ignored.
                if (obj instanceof AsyncRequest) {
                    releaseResource((AsyncRequest) obj);
                }
            }
        }
    }

    /**
     * 判断当前网络是否可用
     */
    public static final boolean isNetworkAvailable(Context context) {

        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean f = false;
        if (mgr != null) {
            NetworkInfo info = mgr.getActiveNetworkInfo();
            // All three checks must hold: an active network exists, reports available and is in
            // the CONNECTED state; a missing ConnectivityManager also gives false.
            f = info != null && info.isAvailable() && info.getState().equals(NetworkInfo.State.CONNECTED);
        }
        return f;
    }

    /**
     * 判断packageName包名的App，是否安装<br>
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        boolean f = false;
        // 遍历取出包名
        for (int i = 0; i < packageInfos.size(); i++) {
            f = packageInfos.get(i).packageName.equals(packageName);
            if (f) {
                // Setting i to the size ends the loop after the first match, keeping f true;
                // without a match f ends false.
                i = packageInfos.size();
            }
        }
        return f;
    }

    /**
     * 判定字符串是否匹配指定模式
     *
     * @return true=匹配；false=为空或不匹配
     */
    public static boolean matchesPattern(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // matches() needs the whole text to fit, so only an 11-digit string starting with 1
        // passes; a longer string containing such a run fails.
        Pattern pattern = Pattern.compile("1\\d{10}");
        Matcher matcher = pattern.matcher(text);
        // 字符串是否与正则表达式相匹配
        boolean matches = matcher.matches();
        return matches;
    }

    /**
     * 返回当前程序版本名
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        // Any lookup failure leaves the initial empty versionName.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * 计算字串的十六进制摘要值
     */
    public static final String toHexDigest(String src) {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
            m.reset();
            m.update(src.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.exit(-1);
        } catch (Exception e) {
        }

        byte[] s = m.digest();

        StringBuffer hexString = new StringBuffer();

        // Each digest byte is masked to 0..255 and padded to two hex digits, e.g. 0x0a gives "a"
        // and then "0a", so the 16 MD5 bytes yield 32 characters.
        for (int i = 0; i < s.length; i++) {
            if (Integer.toHexString(0xff & s[i]).length() == 1) {
                hexString.append('0');
                hexString.append(Integer.toHexString(0xFF & s[i]));
            } else {
                hexString.append(Integer.toHexString(0xFF & s[i]));
            }

        }
        return hexString.toString();
    }

    /**
     * 判断某一指定包名的App是否已经运行在运行中<br>
     *
     * @param packageName 待检测的App包名
     * @return true=已经运行<br>false=已经关闭
     */
    public static boolean isPackageRunning(Context context, String packageName) {

        boolean isRunning = false;
        // ActivityManager.RunningTaskInfo对象可以获取最新的task信息:
        ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 running tasks and reports true once any task's bottom activity
        // belongs to packageName.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = m.getRunningTasks(100);
        if (runningTaskInfos.size() <= 0) {
            return isRunning;
        } else {
            Iterator<ActivityManager.RunningTaskInfo> l = runningTaskInfos.iterator();

            while (l.hasNext()) {
                ActivityManager.RunningTaskInfo ti = l.next();

                // baseActivity表示在这个task上的栈底Activity
                ComponentName baseActivity = ti.baseActivity;
                if (baseActivity.getPackageName().equals(packageName)) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    /**
     * 返回当前程序版本号
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        // Stays 0 when the package lookup throws.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * 判断字符串是否为null、空白或"null"
     */
    public static boolean isNullOrEmpty(final String s) {
        boolean ret = true;
        if (s != null) {
            final String t = s.trim();
            // Case-sensitive: " null " trims to "null" and counts as empty, but "NULL" does not.
            if (!"null".equals(t) && t.length() != 0) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 获取屏幕大小<br>
     */
    public static final Point getScreenSize(Context context) {

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Point size = new Point();
        // Width and height are the resources' DisplayMetrics values in pixels.
        size.set(dm.widthPixels, dm.heightPixels);
        return size;
    }

    /**
     * 获取设备ID。<br>
     * 没有权限时，此方法将报异常
     */
    public static final String getDeviceId(Context context) {

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Null when no telephony service is available.
        return manager != null ? manager.getDeviceId() : null;
    }

    /**
     * 判断给定字符串是否是数字
     *
     * @param sn 待判定的字符串
     * @return true=所有字符都是数字；false=混合了非数字字符
     */
    public static boolean isDigits(String sn) {
        // The * quantifier lets an empty string match, so "" returns true while "12a" returns
        // false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isnum = pattern.matcher(sn);
        return isnum.matches();
    }
}
