/*
 * Callback given the activity and request code of a closed permission.
 */
package com.norlavex.manager.interfaces;

import android.app.Activity;

/**
 * 权限已关闭回调
 */
public interface OnAGMPermissionClosedCallback
{
	void onClosed(Activity activity, int requestCode);
}
