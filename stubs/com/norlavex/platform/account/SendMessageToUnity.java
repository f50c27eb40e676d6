/*
 * Stand-in for the game engine's (Unity's) message entry, which cannot be had here: it prints what
 * the engine would receive.
 */
package com.norlavex.platform.account;

import android.util.Log;

import java.util.Map;

public class SendMessageToUnity {
    public static final int TYPE_SHOW_IGAW = 1;

    public static void sendMessage(int type, Map map) {
        String line = "[SendMessageToUnity] type = " + type + " " + map;
        System.out.println(line);
        Log.i("SendMessageToUnity", line);
    }
}
