/*
 * Persists the signed-in account and assorted flags in Android SharedPreferences through static
 * helpers. save and get are a matched pair that map UserAccount fields to fixed keys in the "user"
 * file. The other getters and setters each read or write a single key in that same file, except
 * the first-open flags, which live in a separate "other_data" file. Logging out is done with
 * save(context, null), which wipes the "user" file but keeps the phone number, so every other key
 * there falls back to its default afterwards.
 */
package com.belrefen.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.R;

public final class UserPreferences {

    /**
     * Name of the preferences file that holds the account and nearly every flag; anything written
     * here is erased when save is called with a null account.
     */
    private static final String USER_PREFERENCE_NAME = "user";

    /**
     * Separate file for the first-open flags, so the logout clear in save leaves them intact.
     */
    private static final String DATA_OTHER = "other_data";

    /**
     * Key in the "user" file; getWifiState defaults it to true, which also applies after a logout
     * clear.
     */
    private static final String WIFI_STATE = "wifi_STATE";

    /**
     * 上次登录的时间
     */
    public final static String LOGIN_DATE = "login_date";

    private UserPreferences() {

    }

    /**
     * Writes with commit and returns whether the write succeeded; returns false without touching
     * storage when context is null. A null account means logout: the file is cleared except for
     * the phone number.
     */
    public static boolean save(Context context, UserAccount userAccount) {
        boolean success = false;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);

            if (userAccount == null) {
                // The phone is read before clear() and put back in the same edit, so getLastPhone
                // still returns it after logout.
                String phone = preferences.getString("phone", "");

                success = preferences.edit().clear().putString("phone", phone).commit();
            }
            else {
                // Each key here is the one get reads back. The login time goes under
                // "avatarModifyTime", the same key saveAvatarModifyTime overwrites, and the
                // tertiary category id goes under "subjectName".
                success = preferences.edit()
                                     .putInt("memberid", userAccount.getMembersId())
                                     .putString("sessionid", userAccount.getSessionId())
                                     .putInt("uid", userAccount.getUid())
                                     .putString("img", userAccount.getAvatarUrl())
                                     .putString("nickname", userAccount.getNickname())
                                     .putString("email", userAccount.getEmail())
                                     .putInt("studentId", userAccount.getStudentId())
                                     .putString("city", userAccount.getCity())
                                     .putString("phone", userAccount.getPhone())
                                     .putString("projectId", userAccount.getPrimaryCategoryId())
                                     .putString("subjectId", userAccount.getSecondaryCategoryId())
                                     .putString("subjectName", userAccount.getTertiaryCategoryId())
                                     .putLong("avatarModifyTime", userAccount.getLoginTime())
                                     .putString("doSubject", userAccount.doSubject)
                                     .commit();
            }
        }
        return success;
    }

    /**
     * Returns null only when context is null; otherwise it always returns a new object, even when
     * nobody is logged in.
     */
    public static UserAccount get(Context context) {
        UserAccount userAccount = null;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);

            userAccount = new UserAccount();
            // "memberid" exists only after save with a non-null account, since a logout clear
            // removes it; without it these fields keep their constructor values.
            if (preferences.contains("memberid")) {
                userAccount.setCity(preferences.getString("city", ""));
                userAccount.setMembersId(preferences.getInt("memberid", 0));
                userAccount.setSessionId(preferences.getString("sessionid", ""));
                userAccount.setStudentId(preferences.getInt("studentId", 0));
                userAccount.setUid(preferences.getInt("uid", 0));
                userAccount.setAvatarUrl(preferences.getString("img", ""));
                userAccount.setEmail(preferences.getString("email", ""));
                userAccount.setNickname(preferences.getString("nickname", ""));
                userAccount.setPhone(preferences.getString("phone", ""));
                userAccount.setLoginTime(preferences.getLong("avatarModifyTime", 0));
                userAccount.doSubject = preferences.getString("doSubject", "");
            }

            // The three category fields are filled whether or not anyone is logged in, falling
            // back to "410", a localized default name and "45" when the keys are absent, for
            // example right after a logout clear.
            userAccount.setSecondaryCategoryId(preferences.getString("subjectId", String.valueOf(410)));
            userAccount.setTertiaryCategoryId(preferences.getString("subjectName", context.getResources().getString(R.string.gen_default_subject_name)));
            userAccount.setPrimaryCategoryId(preferences.getString("projectId", String.valueOf(45)));
        }
        return userAccount;
    }

    /**
     * Context must be non-null here, unlike the setter, which skips a null context.
     */
    public static final String getSharedPreData(Context context, final String key, final String defaultValue) {
        return context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
                      .getString(key, defaultValue);
    }

    /**
     * Uses commit, so the call blocks until the write finishes; its result is discarded.
     */
    public static void setSharedPreData(Context context, final String key, final String value) {
        if (context != null) {
            context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
                   .edit()
                   .putString(key, value)
                   .commit();
        }
    }

    public static boolean getSharedBooleanData(Context context, final String key,
                                               final boolean defaultValue) {
        return context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
                      .getBoolean(key, defaultValue);
    }

    public static void setSharedBooleanData(Context context, final String key,
                                            final boolean booleanValue) {
        if (context != null) {
            context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
                   .edit()
                   .putBoolean(key, booleanValue)
                   .commit();
        }
    }

    /**
     * Reads from the "other_data" file, so these flags survive the logout clear in save; context
     * must be non-null.
     */
    public static boolean getShareFirstOpen(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(DATA_OTHER, Context.MODE_PRIVATE)
                      .getBoolean(key, defaultValue);
    }

    public static void setShareFirstOpen(Context context, String key, boolean value) {
        if (context != null) {
            context.getSharedPreferences(DATA_OTHER, Context.MODE_PRIVATE)
                   .edit()
                   .putBoolean(key, value)
                   .commit();
        }
    }

    /**
     * Returns an empty string for a null context or when no phone was ever saved.
     */
    public static String getLastPhone(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
                      .getString("phone", "");
    }

    /**
     * Shares the "avatarModifyTime" key with the login time written by save, so get later returns
     * this value as the login time.
     */
    public static boolean saveAvatarModifyTime(Context context, long time) {
        boolean result = false;
        if (context != null) {
            result = context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
                            .edit()
                            .putLong("avatarModifyTime", time)
                            .commit();
        }
        return result;
    }

    /**
     * Uses apply, so the write is asynchronous and reports no result, unlike the commit-based
     * setters; get reads this key as the secondary category id.
     */
    public static void saveSubjectId(Context context, String type) {
        if (context != null)
            context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
                   .edit()
                   .putString("subjectId", type)
                   .apply();
    }

    /**
     * Stored under "subjectName", which get reads as the tertiary category id.
     */
    public static void saveSubjectName(Context context, String name) {
        if (context != null)
            context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
                   .edit()
                   .putString("subjectName", name)
                   .apply();
    }

    public static void setWifiState(Context context, boolean isDownWifi) {
        if (context != null)
            context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
                   .edit()
                   .putBoolean(WIFI_STATE, isDownWifi)
                   .apply();
    }

    /**
     * Returns true both for a null context and for a missing key.
     */
    public static boolean getWifiState(Context context) {
        if (context == null) return true;
        return context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
                      .getBoolean(WIFI_STATE, true);
    }

    public static void saveToScoreNum(Context context, int num) {
        if (context != null)
            context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
                   .edit()
                   .putInt("toScoreNum", num)
                   .apply();
    }

    /**
     * Returns 0 for a null context or when nothing was stored, including after a logout clear.
     */
    public static int getToScoreNum(Context context) {
        if (context != null) return context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
                                           .getInt("toScoreNum", 0);

        return 0;
    }
}
