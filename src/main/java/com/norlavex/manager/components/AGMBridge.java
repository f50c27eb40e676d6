package com.norlavex.manager.components;

import android.content.Intent;
import android.net.Uri;

/**
 * Opens a URL in whatever app handles ACTION_VIEW, started from the activity held by
 * AGMAdministrator; updateApk simply forwards to it.
 */
public class AGMBridge {
    public static void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        AGMAdministrator.getActivity().startActivity(intent);
    }

    /**
     * 打开新版本APK的下载地址
     */
    public static void updateApk(String url) {
        openURL(url);
    }
}
