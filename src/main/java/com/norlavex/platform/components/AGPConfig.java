package com.norlavex.platform.components;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passport config, returned by AGPCore's getConfig(). Filled from the game's meta-data when the
 * game hands its activity to AGPCore. The agreement and privacy texts ship as assets and are read
 * on each call, so call getAgreement() and getPrivacy() off the UI thread.
 */
public class AGPConfig {
    static final String AGREEMENT_ASSET = "egls_agp_agreement.txt";
    static final String PRIVACY_ASSET = "egls_agp_privacy.txt";

    private Context context;
    private String secretKey = "";
    private int passportPolicy = AGPPassportPolicy.common.ordinal();

    void init(Context context, String secretKey, int passportPolicy) {
        this.context = context.getApplicationContext();
        this.secretKey = secretKey;
        this.passportPolicy = passportPolicy;
    }

    /**
     * @return the user agreement text, or null when it cannot be read
     */
    public String getAgreement() {
        return read(AGREEMENT_ASSET);
    }

    /**
     * @return the DES key (8 bytes or more) that stored accounts and passwords are encrypted with
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * @return the ordinal of the passport policy AGPPassportPolicy
     */
    public int getPassportPolicy() {
        return passportPolicy;
    }

    /**
     * @return the privacy policy text, or null when it cannot be read
     */
    public String getPrivacy() {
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
            AGPLogUtil.logErrorPrint("[AGPConfig][read():" + asset + " " + e + "]");
            return null;
        }
    }
}
