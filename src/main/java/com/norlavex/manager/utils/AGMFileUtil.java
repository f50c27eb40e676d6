package com.norlavex.manager.utils;

import android.app.Activity;

import com.norlavex.manager.components.AGMAdministrator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * File helpers built on the activity from AGMAdministrator: a key=value file reader, the resource
 * root directory path, and clearing the log folder under that root.
 */
public class AGMFileUtil {
    /**
     * 读取 key=value 格式的配置文件
     */
    public static void loadPropertyFile(File file, HashMap<String, String> data) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf('=');
                // index > 0 skips lines with no '=' and lines that start with '='. Only the first
                // '=' splits, so "a=b=c" gives key "a" and value "b=c"; a repeated key overwrites
                // the earlier value.
                if (index > 0) {
                    data.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
                }
            }
        } catch (IOException e) {
            // A read error leaves any entries read before it in the map.
            e.printStackTrace();
        }
    }

    /**
     * 游戏资源根目录(以分隔符结尾)
     */
    public static String getResRootDir() {
        Activity activity = AGMAdministrator.getActivity();
        File dir = activity.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead.
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 清空日志目录
     */
    public static void clearLogRootDir() {
        File[] files = new File(getResRootDir() + "log").listFiles();
        if (files != null) {
            for (File file : files) {
                // Only direct entries are removed; File.delete fails on a subdirectory that still
                // has contents.
                file.delete();
            }
        }
    }
}
