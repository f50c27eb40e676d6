package com.norlavex.platform.components;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passport config, returned by u.a().t(). Filled from the game's meta-data when the game hands its
 * activity to u. The agreement and privacy texts ship as assets and are read on each call, so call
 * a() and d() off the UI thread.
 */
public class ab {
    static final String AGREEMENT_ASSET = "egls_agp_agreement.txt";
    static final String PRIVACY_ASSET = "egls_agp_privacy.txt";

    private Context context;
    private String secretKey = "";
    private int passportPolicy = p.common.ordinal();

    void a(Context context, String secretKey, int passportPolicy) {
        this.context = context.getApplicationContext();
        this.secretKey = secretKey;
        this.passportPolicy = passportPolicy;
    }

    /**
     * @return the user agreement text, or null when it cannot be read
     */
    public String a() {
        return read(AGREEMENT_ASSET);
    }

    /**
     * @return the DES key (8 bytes or more) that stored accounts and passwords are encrypted with
     */
    public String b() {
        return secretKey;
    }

    /**
     * @return the ordinal of the passport policy p
     */
    public int c() {
        return passportPolicy;
    }

    /**
     * @return the privacy policy text, or null when it cannot be read
     */
    public String d() {
        return read(PRIVACY_ASSET);
    }

    private String read(String asset) {
        if (context == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            a.a("[ab][read():" + asset + " " + e + "]");
            return null;
        }
    }
}
