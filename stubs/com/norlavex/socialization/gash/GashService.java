// Stand-in for the Gash payment service, which cannot be had here: init only.
package com.norlavex.socialization.gash;

import android.util.Log;

public class GashService {
    private boolean isInited = false;

    public void init() {
        isInited = true;
        Log.i("AGS", "[GashService stand-in][init():isInited = " + isInited + "]");
    }
}
