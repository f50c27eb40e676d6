/*
 * Looks up a process name by pid. For its own pid on API 28 and later it asks Application;
 * otherwise it reads /proc/<pid>/cmdline and returns null if that cannot be read.
 */
package com.norlavex.manager.components;

import android.app.Application;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class AGMSystem {
    /**
     * 进程名，取不到时为null
     */
    public static String getProcessName(int pid) {
        if (pid == android.os.Process.myPid() && Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String line = reader.readLine();
            // trim removes characters up to and including space from both ends, which covers NUL
            // bytes at the ends.
            return line == null ? null : line.trim();
        } catch (IOException e) {
            return null;
        }
    }
}
