/*
 * Schedules and cancels named local alerts. addLocalAlert turns a seconds offset into a wall-clock
 * time and hands a broadcast PendingIntent to AlarmManager. cancelLocalAlert rebuilds the same
 * PendingIntent from the name and cancels it. Both rely on getAlertIntent giving one name the same
 * data URI, which is what makes the two PendingIntents match.
 */
package com.norlavex.manager.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norlavex.manager.background.AGMNotificationReceiver;

/**
 * 本地通知：由AlarmManager在指定时间交给AGMNotificationReceiver
 */
public class AGMServiceUtil {
    /**
     * @param name  通知名称，同名通知会被替换
     * @param when  距现在的秒数
     * @param title 通知标题
     * @param text  通知内容
     */
    public static void addLocalAlert(Activity activity, String name, String when, String title, String text) {
        // when is whole seconds as text: " 90 " trims to 90 and fires 90000 ms from now.
        // Non-numeric text throws NumberFormatException before anything is scheduled.
        long triggerAt = System.currentTimeMillis() + Long.parseLong(when.trim()) * 1000L;
        Intent intent = getAlertIntent(activity, name);
        intent.putExtra(AGMNotificationReceiver.EXTRA_TITLE, title);
        intent.putExtra(AGMNotificationReceiver.EXTRA_TEXT, text);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT writes the new title and text into an existing PendingIntent for the
        // same name, so re-adding a name replaces its earlier alert.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        AGMDebugUtil.logPrint("[AGMServiceUtil][addLocalAlert():" + name + " at " + triggerAt + "]");
    }

    /**
     * @param flag 为true时同时移除已显示的该通知
     */
    public static void cancelLocalAlert(Activity activity, String name, boolean flag) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(activity, 0, getAlertIntent(activity, name), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // A shown notification is removed by the alert name as tag and id 0.
        if (flag) {
            ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(name, 0);
        }
    }

    private static Intent getAlertIntent(Context context, String name) {
        Intent intent = new Intent(context, AGMNotificationReceiver.class);
        // PendingIntent matching ignores extras but compares data, and all alerts share request
        // code 0, so the encoded name in the URI is what tells alerts apart.
        intent.setData(Uri.parse("agm://alert/" + Uri.encode(name)));
        return intent;
    }
}
