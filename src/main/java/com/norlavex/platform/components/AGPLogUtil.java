package com.norlavex.platform.components;

import android.util.Log;

/**
 * Log lines of the account screens: logErrorPrint() for errors and third-party results, logPrint()
 * for the flow.
 */
public class AGPLogUtil {
    private static final String TAG = "AGP";

    public static void logErrorPrint(String msg) {
        Log.w(TAG, msg);
    }

    public static void logPrint(String msg) {
        Log.d(TAG, msg);
    }
}
