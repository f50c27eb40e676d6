package com.norlavex.platform.interfaces;

/**
 * The game's register listener, handed to AGPCore's setOnAGPRegisterListener.
 */
public interface OnAGPRegisterListener {
    void onRegisterProcess(int resultCode, String msg);
}
