/*
 * Stand-in for the game engine's view, which holds the key/value strings the shell hands to the
 * engine. uploadNativeString passes them all to the engine stand-in (AGMNativeManager).
 */
package com.norlavex.lib;

import com.norlavex.manager.natives.AGMNativeManager;

import java.util.Map;
import java.util.TreeMap;

public class DemoGLSurfaceView {
    private static final Map<String, String> nativeStrings = new TreeMap<String, String>();

    public static synchronized void setNativeString(String key, String value) {
        nativeStrings.put(key, value);
    }

    public static synchronized void uploadNativeString() {
        AGMNativeManager.receive("strings " + nativeStrings);
    }
}
