// Stand-in for the MyCard payment service, which cannot be had here: init only, keeping the
// payment callback address.
package com.norlavex.socialization.mycard;

import android.util.Log;

public class MyCardService {
    private String callbackUrl = null;

    public void init(String url) {
        callbackUrl = url;
        Log.i("AGS", "[MyCardService stand-in][init():callbackUrl = " + callbackUrl + "]");
    }
}
