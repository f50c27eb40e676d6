/*
 * Stand-in for the game engine (a Unity player), which cannot run here. It prints and keeps, in
 * order, what the engine would receive from the shell, and sendCommand passes a command string to
 * the shell the way the engine does.
 */
package com.norlavex.manager.natives;

import com.norlavex.manager.components.AGMController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AGMNativeManager {
    /** What the engine has received, oldest first. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static void receive(String what) {
        received.add(what);
        System.out.println("[engine] " + what);
    }

    public static void nativeSendResult(String result) {
        receive("result " + result);
    }

    public static void nativeSendRecordData(byte[] data) {
        receive("record " + data.length + " bytes");
    }

    public static void nativeRunScript(String scriptName, String text) {
        receive("script " + scriptName + " " + text);
    }

    public static void nativeOnLifecycle(String state) {
        receive("lifecycle " + state);
    }

    /** The engine sends a command: fields joined by "@", the command id first. */
    public static void sendCommand(String command) {
        AGMController.getInstance().handleNativeCommand(command);
    }
}
