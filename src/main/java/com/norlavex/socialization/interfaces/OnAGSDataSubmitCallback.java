package com.norlavex.socialization.interfaces;

import android.content.ContentValues;

/**
 * 支付订单通知结果回调
 */
public interface OnAGSDataSubmitCallback {
    /**
     * @param operationCode AGSGlobal.AGSOperationCode 的序号
     * @param values        提交成功时为订单数据，其他为null
     */
    void onDataSubmit(int operationCode, ContentValues values);
}
