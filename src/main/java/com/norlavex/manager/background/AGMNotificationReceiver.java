/*
 * Posts a system notification when a broadcast arrives, unless a stored switch says notifications
 * are off. openNotifyService and closeNotifyService write that switch to private
 * SharedPreferences, and onReceive reads it. The notification's title and text come from the
 * intent extras, and its tag is the last path segment of the intent's data URI, so two broadcasts
 * with the same segment replace each other's notification.
 */
package com.norlavex.manager.background;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.norlavex.manager.utils.AGMResUtil;

/**
 * 本地通知到时后发出系统通知(推送服务开启时)
 */
public class AGMNotificationReceiver extends BroadcastReceiver {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";
    private static final String PREFS = "egls_agm_notify";
    private static final String KEY_OPEN = "open";
    private static final String CHANNEL_ID = "egls_agm_notify";

    public static void openNotifyService(Context context) {
        getPrefs(context).edit().putBoolean(KEY_OPEN, true).apply();
    }

    public static void closeNotifyService(Context context) {
        getPrefs(context).edit().putBoolean(KEY_OPEN, false).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The default of true means notifications show even if neither switch method has ever been
        // called.
        if (!getPrefs(context).getBoolean(KEY_OPEN, true)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 every notification needs a channel, so the channel is created on each
        // receive before the builder is bound to its id.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder.setSmallIcon(AGMResUtil.getDrawableId(context, "egls_agm_notify_icon"))
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_TEXT))
                .setAutoCancel(true)
                .build();
        // The broadcast intent needs a data URI here. The id is always 0, so the tag alone tells
        // notifications apart.
        manager.notify(intent.getData().getLastPathSegment(), 0, notification);
    }
}
