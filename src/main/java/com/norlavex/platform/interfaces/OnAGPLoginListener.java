package com.norlavex.platform.interfaces;

/**
 * The game's login listener, handed to AGPCore's setOnAGPLoginListener.
 */
public interface OnAGPLoginListener {
    /**
     * resultCode 0 is success with the passport token and uid; otherwise both are null.
     */
    void onLoginProcess(int resultCode, String token, String uid, String msg);

    void onLoginCancel();

    void onTokenFailure();
}
