/*
 * Writes to the Android log under the tag "AGM". logPrint writes only while printing is enabled
 * and uses the configured level, while logErrorPrint always writes at error level. Printing is off
 * by default, and the default level is DEBUG.
 */
package com.norlavex.manager.utils;

import android.util.Log;

/**
 * 日志输出，是否输出及级别由系统配置文件(egls.prop)决定
 */
public class AGMDebugUtil {
    private static final String TAG = "AGM";
    private static boolean printLog = false;
    private static int logLevel = Log.DEBUG;

    public static void setPrintLog(boolean print) {
        printLog = print;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void logPrint(String msg) {
        if (printLog) {
            Log.println(logLevel, TAG, msg);
        }
    }

    public static void logErrorPrint(String msg) {
        Log.e(TAG, msg);
    }
}
