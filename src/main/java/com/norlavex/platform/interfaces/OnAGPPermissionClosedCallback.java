package com.norlavex.platform.interfaces;

/**
 * The permission of requestCode stays refused.
 */
public interface OnAGPPermissionClosedCallback {
    void onClosed(int requestCode, boolean isRefused);
}
