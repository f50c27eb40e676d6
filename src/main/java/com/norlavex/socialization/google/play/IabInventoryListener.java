/*
 * Callback that receives the owned-item inventory together with the result of the query.
 */
package com.norlavex.socialization.google.play;

/**
 * 查询已拥有商品结束的回调
 */
public interface IabInventoryListener {
    void onFinished(Inventory inventory, IabResult result);
}
