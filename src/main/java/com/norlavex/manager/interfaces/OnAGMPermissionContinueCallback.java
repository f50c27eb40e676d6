/*
 * Callback given the activity and request code when requesting again.
 */
package com.norlavex.manager.interfaces;

import android.app.Activity;

/**
 * 权限被拒绝后选择继续申请回调
 */
public interface OnAGMPermissionContinueCallback
{
	void onContinue(Activity activity, int requestCode);
}
