/*
 * Resolves a string resource by name in the app's own package at run time; an unknown name yields
 * 0.
 */
package com.norlavex.socialization.utils;

import android.content.Context;

/**
 * 按名称获取资源Id
 */
public class AGSResUtil {
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
