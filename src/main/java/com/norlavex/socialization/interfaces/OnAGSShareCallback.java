package com.norlavex.socialization.interfaces;

/**
 * 分享结果回调
 */
public interface OnAGSShareCallback {
    /**
     * @param channel 选择的分享渠道（AGSHelper.SHARE_CHANNELS 之一），未选择时为null
     * @param isSent  内容是否已发送给该渠道的应用
     */
    void onShare(String channel, boolean isSent);
}
