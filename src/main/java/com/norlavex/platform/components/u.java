package com.norlavex.platform.components;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norlavex.platform.a.b;
import com.norlavex.platform.interfaces.OnAGPLoginListener;
import com.norlavex.platform.interfaces.OnAGPRegisterListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The passport's shared state. The game hands over its activity with a(Activity), which reads the
 * EGLS_AGP_... meta-data and the platform prop file, and sets its listeners with
 * a(OnAGPLoginListener) and a(OnAGPRegisterListener) before it starts the account screens.
 */
public class u {
    public static final String PROP_FILE = "egls_agp.prop";

    private static u instance = null;

    private final ab config = new ab();
    private final HashMap<String, String> propData = new HashMap<String, String>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private File propFile;
    private Activity gameActivity;
    private OnAGPLoginListener loginListener;
    private OnAGPRegisterListener registerListener;
    private b player;
    private boolean isAutoLogin = false;
    private boolean isTokenFailure = false;
    private boolean isGoogleOn = false;
    private boolean isFacebookOn = false;
    private boolean isOtherAccountOn = false;
    private boolean isEventTrackingOn = false;
    private boolean isIgawOn = false;
    private AGPEventTracker eventTracker;
    private AGPIgawHelper igawHelper;

    public static synchronized u a() {
        if (instance == null) {
            instance = new u();
        }
        return instance;
    }

    /**
     * Hand-over of the game's activity: reads the settings from its manifest meta-data and loads
     * the platform prop file.
     */
    public void a(Activity activity) {
        gameActivity = activity;
        Bundle meta = null;
        try {
            meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            a.a("[u][a():" + e + "]");
        }
        if (meta == null) {
            meta = new Bundle();
        }
        int policy = p.common.ordinal();
        String policyName = meta.getString("EGLS_AGP_PASSPORT_POLICY", p.common.name());
        for (p value : p.values()) {
            if (value.name().equalsIgnoreCase(policyName)) {
                policy = value.ordinal();
            }
        }
        config.a(activity, meta.getString("EGLS_AGP_SECRET_KEY", ""), policy);
        isGoogleOn = meta.getBoolean("EGLS_AGP_GOOGLE_LOGIN", false);
        isFacebookOn = meta.getBoolean("EGLS_AGP_FACEBOOK_LOGIN", false);
        isOtherAccountOn = meta.getBoolean("EGLS_AGP_OTHER_ACCOUNT", false);
        isEventTrackingOn = meta.getBoolean("EGLS_AGP_EVENT_TRACKING", false);
        isIgawOn = meta.getBoolean("EGLS_AGP_IGAW", false);
        eventTracker = isEventTrackingOn ? new AGPEventTracker() : null;
        igawHelper = isIgawOn ? new AGPIgawHelper() : null;

        propFile = new File(activity.getFilesDir(), PROP_FILE);
        propData.clear();
        if (propFile.isFile()) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(propFile), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int split = line.indexOf('=');
                    if (split > 0) {
                        propData.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
                    }
                }
            } catch (IOException e) {
                a.a("[u][a():" + e + "]");
            }
        }
        a.b("[u][a():policy = " + p.values()[policy] + "]");
    }

    public void a(OnAGPLoginListener listener) {
        loginListener = listener;
    }

    public void a(OnAGPRegisterListener listener) {
        registerListener = listener;
    }

    /**
     * The player who logged in last.
     */
    public void a(b player) {
        this.player = player;
    }

    public ab t() {
        return config;
    }

    public OnAGPLoginListener B() {
        return loginListener;
    }

    public OnAGPRegisterListener C() {
        return registerListener;
    }

    public void k(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public boolean z() {
        return isAutoLogin;
    }

    /**
     * Set when the passport rejected a token, cleared by the next successful login.
     */
    public void j(boolean isTokenFailure) {
        this.isTokenFailure = isTokenFailure;
    }

    public boolean y() {
        return isTokenFailure;
    }

    public boolean f() {
        return isGoogleOn;
    }

    public boolean k() {
        return isFacebookOn;
    }

    public boolean l() {
        return isOtherAccountOn;
    }

    public boolean n() {
        return isEventTrackingOn;
    }

    public AGPEventTracker o() {
        return eventTracker;
    }

    public boolean p() {
        return isIgawOn;
    }

    public AGPIgawHelper q() {
        return igawHelper;
    }

    /**
     * The kr consent was given.
     */
    public void r() {
        if (igawHelper != null) {
            igawHelper.setConsent(true);
        }
    }

    /**
     * A login was reported to the game.
     */
    public void s() {
        if (igawHelper != null && player != null) {
            igawHelper.setUserId(player.f());
        }
    }

    public HashMap<String, String> v() {
        return propData;
    }

    public File w() {
        return propFile;
    }

    public Activity x() {
        return gameActivity;
    }

    public ExecutorService E() {
        return executor;
    }
}
