/*
 * Reports whether this is the first start, using a flag in private SharedPreferences. The first
 * call returns true and clears the flag, so every later call returns false, even within the same
 * run.
 */
package com.norlavex.manager.components;

import android.content.SharedPreferences;

public class AGMResManager {
    private static final AGMResManager instance = new AGMResManager();

    public static AGMResManager getInstance() {
        return instance;
    }

    /**
     * 是否首次启动，调用后即记为已启动
     */
    public boolean isFirstStart() {
        SharedPreferences prefs = AGMAdministrator.getActivity().getSharedPreferences("egls_agm", 0);
        boolean first = prefs.getBoolean("firstStart", true);
        if (first) {
            prefs.edit().putBoolean("firstStart", false).apply();
        }
        return first;
    }
}
