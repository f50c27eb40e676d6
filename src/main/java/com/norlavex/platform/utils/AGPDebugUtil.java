package com.norlavex.platform.utils;

import android.util.Log;

/**
 * Debug lines of the passport receivers.
 */
public class AGPDebugUtil {
    public static void printInfo(String msg) {
        Log.i("AGP", msg);
    }
}
