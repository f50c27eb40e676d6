/*
 * Finds resource ids at runtime by name and type through Resources.getIdentifier, in the calling
 * context's package. This lets code refer to resources by string. getIdentifier returns 0 when no
 * resource of that name and type exists, and each wrapper passes that 0 on unchanged.
 */
package com.norlavex.platform.utils;

import android.content.Context;

/**
 * Resource ids by name, in the app's own package.
 */
public class AGPResUtil {
    /**
     * The lookup runs on every call, because nothing here caches the ids.
     */
    private static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getColorId(Context context, String name) {
        return getResId(context, name, "color");
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }
}
