// Stand-in for the Naver Cafe community service, which cannot be had here: it opens a plain
// page (a dialog) showing which cafe home was asked for, for whom, and with which tools.
package com.norlavex.socialization.naver;

import android.app.Activity;
import android.app.AlertDialog;

public class NaverCafe {
    /**
     * @param openType 0: the game's cafe home, 1: the MD (goods) home
     */
    public static void open(Activity activity, int openType, String gameUserId, boolean isUseVideoRecord,
                            boolean isUseScreenshot) {
        String message = "Home: " + (openType == 1 ? "MD" : "Game")
                + "\nUser: " + gameUserId
                + "\nVideo recording: " + (isUseVideoRecord ? "on" : "off")
                + "\nScreenshot: " + (isUseScreenshot ? "on" : "off");
        new AlertDialog.Builder(activity)
                .setTitle("Naver Cafe")
                .setMessage(message)
                .setPositiveButton("Close", null)
                .show();
    }
}
