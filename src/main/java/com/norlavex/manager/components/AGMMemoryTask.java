/*
 * Uploads the heap in use and the heap limit, both in KB, to the engine on a repeating daemon
 * timer. start replaces any running timer and makes the first upload at once; stop cancels it.
 * Both methods are synchronized, so timer swaps cannot interleave.
 */
package com.norlavex.manager.components;

import com.norlavex.lib.DemoGLSurfaceView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 内存监测：每隔一段时间把内存占用(KB)交给引擎
 */
public class AGMMemoryTask {
    private static final AGMMemoryTask instance = new AGMMemoryTask();
    private Timer timer;

    public static AGMMemoryTask getInstance() {
        return instance;
    }

    public synchronized void start(long sleeptime) {
        stop();
        timer = new Timer("AGMMemoryTask", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Runtime runtime = Runtime.getRuntime();
                // For example, an 8 MB total heap with 2 MB free is sent as "6144".
                DemoGLSurfaceView.setNativeString("memoryUsed", String.valueOf((runtime.totalMemory() - runtime.freeMemory()) / 1024));
                DemoGLSurfaceView.setNativeString("memoryMax", String.valueOf(runtime.maxMemory() / 1024));
                DemoGLSurfaceView.uploadNativeString();
            }
        }, 0, sleeptime);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
