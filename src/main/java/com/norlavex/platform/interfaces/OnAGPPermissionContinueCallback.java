package com.norlavex.platform.interfaces;

/**
 * The permission of requestCode is not granted yet.
 */
public interface OnAGPPermissionContinueCallback {
    /**
     * @return true when the callback showed its own dialog; false lets the check open the settings
     *         screen itself
     */
    boolean onContinue(int requestCode);
}
