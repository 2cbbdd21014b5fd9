package com.belrefen.common.stat;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 提供对umeng统计的支持
 */
public class UmengStats {

    /**
     * 记录账户相关的统计
     *
     * @param type 类型
     */
    public static final void logAccountStats(Context context, String type) {
        Map<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("type", type);
        logEvent(context, "AccountStats", arrayMap);
    }

    /**
     * 根据用户行为，记录日志<br>
     *
     * @param context 上下文
     * @param EventId 事件ID
     * @param value   事件的数值
     */
    public static final void logEventWithValue(Context context, String EventId, int value) {
        logEventValue(context, EventId, null, value);
    }

    /**
     * 根据类型标签，记录日志<br>
     *
     * @param eventId 事件ID
     * @param type    类型
     */
    public static final void logTypedEvent(Context context, String eventId, String type) {
        Map<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("type", type);
        logEvent(context, eventId, arrayMap);
    }

    /**
     * 根据用户行为，记录日志<br>
     *
     * @param context 上下文
     * @param eventId 事件ID
     * @param map     标签数组
     */
    public static final void logEvent(Context context, String eventId, Map<String, String> map) {
        if (null == map) {
            map = new ArrayMap<>();
        }
        map.put("time", CommonUtils.formatDate(System.currentTimeMillis() / 1000L, "HH"));
        map.put("version", CommonUtils.getVersionName(context));
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * 根据用户行为，记录日志<br>
     *
     * @param context 上下文
     * @param eventId 事件ID
     * @param map     标签数组
     * @param value   事件的数值
     */
    public static final void logEventValue(Context context, String eventId, Map<String, String> map, int value) {
        if (null == map) {
            map = new ArrayMap<>();
        }
        map.put("time", CommonUtils.formatDate(System.currentTimeMillis() / 1000L, "HH"));
        map.put("version", CommonUtils.getVersionName(context));
        MobclickAgent.onEventValue(context, eventId, map, value);
    }

    /**
     * 根据用户行为，记录没有标签的日志<br>
     *
     * @param context 上下文
     * @param eventId 事件Id
     */
    public static final void logSimpleEvent(Context context, String eventId) {
        logEvent(context, eventId, (Map<String, String>) null);
    }
}
