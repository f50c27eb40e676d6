package com.norlavex.lib;

import com.norlavex.manager.components.AGMNativeHandler;

/**
 * Supplies TestActivity's handler, bound to the activity AGMAdministrator was started with.
 */
public class TestLibManager {
    public static AGMNativeHandler getAGMNativeHandler() {
        return new AGMNativeHandler();
    }
}
