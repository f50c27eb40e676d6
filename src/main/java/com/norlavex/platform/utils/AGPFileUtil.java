package com.norlavex.platform.utils;

import com.norlavex.platform.components.AGPLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * Writes the platform's prop map back to its file.
 */
public class AGPFileUtil {
    /**
     * Replaces the file's content with one key=value line per entry.
     */
    public static void writePropFile(File file, Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(sb.toString());
        } catch (IOException e) {
            AGPLogUtil.logErrorPrint("[AGPFileUtil][writePropFile():" + e + "]");
        }
    }
}
