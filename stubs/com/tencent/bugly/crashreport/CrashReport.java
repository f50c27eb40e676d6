/*
 * Stand-in for the crash-reporting client, which is served only as an AAR that a Maven class path
 * cannot take. It keeps and prints the set-up it is given; it uploads nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /** The strategy of the last initCrashReport, null before it. */
    public static UserStrategy initStrategy;

    public static class UserStrategy {
        public final Context context;
        public boolean uploadProcess = true;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }
    }

    public static void initCrashReport(Context context, UserStrategy strategy) {
        initStrategy = strategy;
        System.out.println("[CrashReport] init " + context.getPackageName() + ", upload process: " + strategy.uploadProcess);
    }
}
