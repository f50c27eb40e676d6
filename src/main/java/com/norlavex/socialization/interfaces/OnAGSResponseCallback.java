package com.norlavex.socialization.interfaces;

/**
 * 请求结果回调
 */
public interface OnAGSResponseCallback {
    /**
     * @param isSuccess 请求是否成功
     * @param response  成功时为返回的数据（JSON），失败时为错误信息
     */
    void onResponse(boolean isSuccess, String response);
}
