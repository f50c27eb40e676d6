/*
 * Stand-in for the event tracking service behind AGPCore.getEventTracker(), which cannot be had
 * here: it prints each event and its values.
 */
package com.norlavex.platform.components;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AGPEventTracker {
    public void trackEvent(Context context, String event, Map map) {
        Log.i("AGPEventTracker", event + " " + map);
    }
}
