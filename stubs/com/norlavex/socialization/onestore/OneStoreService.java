// Stand-in for the ONE store payment service, which cannot be had here: init only, keeping the
// app id and the payment notify address.
package com.norlavex.socialization.onestore;

import android.util.Log;

public class OneStoreService {
    private String appId = null;
    private String notifyUrl = null;

    public void init(String appId, String notifyUrl) {
        this.appId = appId;
        this.notifyUrl = notifyUrl;
        Log.i("AGS", "[OneStoreService stand-in][init():appId = " + this.appId + ", notifyUrl = " + this.notifyUrl + "]");
    }
}
