package com.norlavex.platform.components;

import android.util.Log;

/**
 * Log lines of the account screens: a() for errors and third-party results, b() for the flow.
 */
public class a {
    private static final String TAG = "AGP";

    public static void a(String msg) {
        Log.w(TAG, msg);
    }

    public static void b(String msg) {
        Log.d(TAG, msg);
    }
}
