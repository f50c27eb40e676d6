package com.norlavex.platform.interfaces;

/**
 * The game's register listener, handed to u.a().a(OnAGPRegisterListener).
 */
public interface OnAGPRegisterListener {
    void onRegisterProcess(int resultCode, String msg);
}
