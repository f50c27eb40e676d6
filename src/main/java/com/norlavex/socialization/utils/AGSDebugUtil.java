/*
 * Sends SDK logging under one tag. Info logs are gated by a process-wide flag, error logs are
 * always written, and error codes are shown to the user as toasts.
 */
package com.norlavex.socialization.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * AGS日志与错误码提示
 */
public class AGSDebugUtil {
    private static final String TAG = "AGS";
    /**
     * Off until initSystemProp enables it; it is static, so it applies to every caller in the
     * process.
     */
    private static boolean isPrintLog = false;

    public static void setPrintLog(boolean printLog) {
        isPrintLog = printLog;
    }

    public static void logPrint(String msg) {
        if (isPrintLog) {
            Log.i(TAG, msg);
        }
    }

    public static void logErrorPrint(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * 提示错误码（工作线程也会调用，因此在UI线程中显示）
     */
    public static void showErrorCode(final Activity activity, final String code) {
        logErrorPrint("[AGSDebugUtil][showErrorCode():code = " + code + "]");
        // A null activity still gets the code logged but has no toast shown.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The resource is a format string, and the code fills its argument.
                String msg = activity.getString(AGSResUtil.getStringId(activity, "egls_ags_error_code"), code);
                Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
