package com.norlavex.platform.utils;

import android.content.Context;

/**
 * Resource ids by name, in the app's own package.
 */
public class f {
    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int a(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int b(Context context, String name) {
        return id(context, name, "color");
    }

    public static int c(Context context, String name) {
        return id(context, name, "string");
    }

    public static int d(Context context, String name) {
        return id(context, name, "drawable");
    }

    public static int f(Context context, String name) {
        return id(context, name, "id");
    }
}
