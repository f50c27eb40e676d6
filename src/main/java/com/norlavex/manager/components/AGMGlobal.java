package com.norlavex.manager.components;

/**
 * Static state shared across the app: network connection flags, two debug switches, and a table
 * that maps a script permission index to a request code.
 */
public class AGMGlobal {
    // 网络状态
    public static boolean STATUS_CONNECTION = false;
    public static boolean STATUS_WIFI = false;
    public static boolean STATUS_MOBILE = false;

    // 调试模式(egls.prop)
    public static boolean isGodModeForGoodGuy = false;
    public static boolean isGodModeForRedeemer = false;

    /**
     * 脚本权限序号 -> AGMTools权限请求码:
     * 0 GET_ACCOUNTS, 1 SYSTEM_ALERT_WINDOW, 2 WRITE_EXTERNAL_STORAGE, 3 READ_EXTERNAL_STORAGE, 4 RECORD_AUDIO
     */
    public static final int[] ScriptPermissonCode = {12206, 12226, 12225, 12224, 12209};
}
