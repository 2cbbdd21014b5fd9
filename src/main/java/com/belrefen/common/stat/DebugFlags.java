/*
 * Switches that SensorsTracker.init reads to choose the analytics debug mode.
 */
package com.belrefen.common.stat;

/**
 * 调试用标志位
 */
public final class DebugFlags {

    public static boolean debugMode = false;

    public static boolean trackEnabled = false;
}
