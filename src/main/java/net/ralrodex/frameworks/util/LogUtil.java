/*
 * Writes log lines under one shared tag, which setTag changes for every later call; init does
 * nothing.
 */
package net.ralrodex.frameworks.util;

import android.content.Context;
import android.util.Log;

/**
 * 日志工具. Formats only when arguments are given, accepts a null message and never throws.
 */
public class LogUtil {

    private static String tag = "LogUtil";

    public static void init(Context context) {
        // nothing to prepare: android.util.Log needs no context
    }

    public static void setTag(String value) {
        tag = value;
    }

    public static void log(String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void debug(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void error(String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        // Without arguments the message is logged as it is, so text with a bare % sign, such as
        // "100%", needs no escaping.
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            return message;
        }
    }
}
