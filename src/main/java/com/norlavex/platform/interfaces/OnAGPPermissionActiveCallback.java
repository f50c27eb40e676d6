package com.norlavex.platform.interfaces;

/**
 * The permission of requestCode is granted.
 */
public interface OnAGPPermissionActiveCallback {
    void onActive(int requestCode);
}
