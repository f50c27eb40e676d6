/*
 * Reads the app's ApplicationInfo with the manifest meta-data requested.
 */
package com.norlavex.socialization.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AGSTools {
    /**
     * 获取应用信息（含manifest的meta-data）
     */
    public static ApplicationInfo getApplicationMetaInfo(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            AGSDebugUtil.logErrorPrint("[AGSTools][getApplicationMetaInfo():e = " + e.getMessage() + "]");
            // The fallback info was not fetched with GET_META_DATA, so callers should not assume
            // its metaData is filled.
            return context.getApplicationInfo();
        }
    }
}
