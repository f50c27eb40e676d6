/*
 * Null, empty and whitespace-only text all count as blank.
 */
package com.norlavex.manager.utils;

public class AGMStringUtil {
    public static boolean isStringBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
