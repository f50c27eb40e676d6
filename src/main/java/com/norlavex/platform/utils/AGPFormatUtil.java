package com.norlavex.platform.utils;

import java.util.regex.Pattern;

/**
 * Format checks of what the user types as an account.
 */
public class AGPFormatUtil {
    private static final Pattern MAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * @return true when text is an e-mail address
     */
    public static boolean isMail(String text) {
        return text != null && MAIL.matcher(text.trim()).matches();
    }

    /**
     * @return true when text is a mobile number (11 digits starting with 13-19)
     */
    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text.trim()).matches();
    }
}
