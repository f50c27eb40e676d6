/*
 * Stand-in for the IGAW ad and tracking service, which cannot be had here. It keeps what the
 * passport tells it, prints each call, and "shows" a popup by printing it and running the
 * callback on the UI thread once the (absent) popup is closed.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.util.Log;

public class AGPIgawHelper {
    public static final String SPACE_KEY_EGLS_LOGIN = "egls_login";

    private boolean consent = false;
    private String userId = null;

    void setConsent(boolean consent) {
        this.consent = consent;
        Log.i("AGPIgawHelper", "consent = " + consent);
    }

    void setUserId(String userId) {
        this.userId = userId;
        Log.i("AGPIgawHelper", "userId = " + userId);
    }

    public void showIgawPopUp(Activity activity, String spaceKey, final Runnable callback) {
        Log.i("AGPIgawHelper", "popup " + spaceKey + " for user " + userId + " (consent " + consent + ")");
        if (activity != null && callback != null) {
            activity.runOnUiThread(callback);
        }
    }
}
