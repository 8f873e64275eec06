/*
 * Wraps android.util.Log behind a switch that setEnabled sets and that stays off until it is
 * called. error and debug both pass through println, which drops the message when logging is off
 * or the tag is empty.
 */
package cn.dalbevia.commonutils;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    private static boolean enabled;

    /**
     * 是否启用MarsRoom日志
     */
    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void error(String tag, String msg) {
        println(tag, msg, Log.ERROR);
    }

    public static void debug(String tag, String msg) {
        println(tag, msg, Log.DEBUG);
    }

    private static void println(String tag, String msg, int level) {
        if (!enabled || TextUtils.isEmpty(tag)) {
            return;
        }

        // A null message is logged as fixed text rather than skipped, and every tag gets the same
        // fixed prefix.
        if (null == msg) {
            msg = "Log value  is null";
        }
        Log.println(level, "MarsRoom_" + tag, msg);
    }

}
