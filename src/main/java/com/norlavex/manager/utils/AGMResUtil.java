/*
 * Maps resource names to ids in the app's own package; each public getter fixes the resource type
 * and passes the name through to getResId.
 */
package com.norlavex.manager.utils;

import android.content.Context;

/**
 * 按名称取应用包内的资源id，找不到时为0
 */
public class AGMResUtil {
    /**
     * The package name comes from the context, so only resources under that package are found; an
     * unknown name or type gives 0.
     */
    private static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }
}
