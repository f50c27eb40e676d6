// Stand-in for the Play billing helper set (see IabHelper): one paid purchase as the store
// records it, its JSON data and the store's signature over it.
package com.norlavex.socialization.google.play;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;

    Purchase(String orderId, String sku, String developerPayload, String originalJson, String signature) {
        this.orderId = orderId;
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * 0: purchased. The stand-in records only paid purchases.
     */
    public int getPurchaseState() {
        return 0;
    }
}
