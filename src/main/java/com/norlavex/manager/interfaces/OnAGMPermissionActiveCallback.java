/*
 * Callback given the activity and request code of a granted permission.
 */
package com.norlavex.manager.interfaces;

import android.app.Activity;

/**
 * 权限已允许回调
 */
public interface OnAGMPermissionActiveCallback
{
	void onActive(Activity activity, int requestCode);
}
