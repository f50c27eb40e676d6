/*
 * Callback given a request code and the result code of its check.
 */
package com.norlavex.manager.interfaces;

/**
 * 必要权限检测结束回调
 */
public interface OnAGMNecessaryPermissonCheckCallback
{
	void onCheckResult(int requestCode, int result);
}
