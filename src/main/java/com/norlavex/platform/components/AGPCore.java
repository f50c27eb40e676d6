/*
 * Keeps one shared instance of the passport's settings, callbacks and session flags, which the
 * account screens read through getters. init(Activity) has to run first: it fills AGPConfig from
 * the manifest meta-data, sets the optional login and tracking flags, creates each optional helper
 * only when its flag is on, and reloads the key=value prop file from the app's files directory
 * into a map. The game and the screens set the listeners, the current player and the login flags
 * later. The prop map and its file are handed out as they are, and a two-thread pool is shared for
 * background work.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norlavex.platform.a.AGPPlayer;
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
 * The passport's shared state. The game hands over its activity with init(Activity), which reads the
 * EGLS_AGP_... meta-data and the platform prop file, and sets its listeners with
 * setOnAGPLoginListener and setOnAGPRegisterListener before it starts the account screens.
 */
public class AGPCore {
    public static final String PROP_FILE = "egls_agp.prop";

    /**
     * Created on first use by getInstance(), which is synchronized so that two threads calling it
     * at once cannot build two instances.
     */
    private static AGPCore instance = null;

    private final AGPConfig config = new AGPConfig();
    /**
     * Only init() fills this map. It is cleared on each init, so a second init drops what the
     * earlier load read before reading the file again.
     */
    private final HashMap<String, String> propData = new HashMap<String, String>();
    /**
     * The pool is fixed at two threads. A third task submitted while two are running waits in the
     * queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private File propFile;
    private Activity gameActivity;
    private OnAGPLoginListener loginListener;
    private OnAGPRegisterListener registerListener;
    private AGPPlayer player;
    private boolean isAutoLogin = false;
    private boolean isTokenFailure = false;
    /**
     * These five flags stay false until init() reads them, and a meta-data key that is missing
     * also leaves its flag false.
     */
    private boolean isGoogleOn = false;
    private boolean isFacebookOn = false;
    private boolean isOtherAccountOn = false;
    private boolean isEventTrackingOn = false;
    private boolean isIgawOn = false;
    /**
     * These helpers are null unless their flag was true at the last init(), so callers must check
     * for null.
     */
    private AGPEventTracker eventTracker;
    private AGPIgawHelper igawHelper;

    public static synchronized AGPCore getInstance() {
        if (instance == null) {
            instance = new AGPCore();
        }
        return instance;
    }

    /**
     * Hand-over of the game's activity: reads the settings from its manifest meta-data and loads
     * the platform prop file.
     */
    public void init(Activity activity) {
        gameActivity = activity;
        // meta stays null if the package lookup throws, and metaData is null when the manifest
        // declares none. Both cases fall back to an empty Bundle, so each getter below returns its
        // default.
        Bundle meta = null;
        try {
            meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            AGPLogUtil.logErrorPrint("[AGPCore][init():" + e + "]");
        }
        if (meta == null) {
            meta = new Bundle();
        }
        // The name is matched case-insensitively and an unknown name keeps common. For example,
        // "KR" gives ordinal 3, while "jp" stays at 0.
        int policy = AGPPassportPolicy.common.ordinal();
        String policyName = meta.getString("EGLS_AGP_PASSPORT_POLICY", AGPPassportPolicy.common.name());
        for (AGPPassportPolicy value : AGPPassportPolicy.values()) {
            if (value.name().equalsIgnoreCase(policyName)) {
                policy = value.ordinal();
            }
        }
        // An absent key gives an empty secret key. The config keeps only the application context,
        // not the activity.
        config.init(activity, meta.getString("EGLS_AGP_SECRET_KEY", ""), policy);
        isGoogleOn = meta.getBoolean("EGLS_AGP_GOOGLE_LOGIN", false);
        isFacebookOn = meta.getBoolean("EGLS_AGP_FACEBOOK_LOGIN", false);
        isOtherAccountOn = meta.getBoolean("EGLS_AGP_OTHER_ACCOUNT", false);
        isEventTrackingOn = meta.getBoolean("EGLS_AGP_EVENT_TRACKING", false);
        isIgawOn = meta.getBoolean("EGLS_AGP_IGAW", false);
        eventTracker = isEventTrackingOn ? new AGPEventTracker() : null;
        igawHelper = isIgawOn ? new AGPIgawHelper() : null;

        // propFile is set even when the file does not exist yet, so getPropFile() returns a path
        // after any init.
        propFile = new File(activity.getFilesDir(), PROP_FILE);
        propData.clear();
        if (propFile.isFile()) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(propFile), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int split = line.indexOf('=');
                    // split > 0 skips lines without '=' and lines that start with '=' (an empty
                    // key). "a = b=c" splits at the first '=' into key "a" and value "b=c". A key
                    // that repeats later overwrites the earlier value.
                    if (split > 0) {
                        propData.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
                    }
                }
            } catch (IOException e) {
                // A read error keeps whatever entries were read before it.
                AGPLogUtil.logErrorPrint("[AGPCore][init():" + e + "]");
            }
        }
        // policy is always an ordinal taken from values() or from common, so it is a valid index
        // here.
        AGPLogUtil.logPrint("[AGPCore][init():policy = " + AGPPassportPolicy.values()[policy] + "]");
    }

    public void setOnAGPLoginListener(OnAGPLoginListener listener) {
        loginListener = listener;
    }

    public void setOnAGPRegisterListener(OnAGPRegisterListener listener) {
        registerListener = listener;
    }

    /**
     * The player who logged in last.
     */
    public void setPlayer(AGPPlayer player) {
        this.player = player;
    }

    public AGPConfig getConfig() {
        return config;
    }

    public OnAGPLoginListener getOnAGPLoginListener() {
        return loginListener;
    }

    public OnAGPRegisterListener getOnAGPRegisterListener() {
        return registerListener;
    }

    public void setAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    /**
     * Set when the passport rejected a token, cleared by the next successful login.
     */
    public void setTokenFailure(boolean isTokenFailure) {
        this.isTokenFailure = isTokenFailure;
    }

    public boolean isTokenFailure() {
        return isTokenFailure;
    }

    public boolean isGoogleOn() {
        return isGoogleOn;
    }

    public boolean isFacebookOn() {
        return isFacebookOn;
    }

    public boolean isOtherAccountOn() {
        return isOtherAccountOn;
    }

    public boolean isEventTrackingOn() {
        return isEventTrackingOn;
    }

    public AGPEventTracker getEventTracker() {
        return eventTracker;
    }

    public boolean isIgawOn() {
        return isIgawOn;
    }

    public AGPIgawHelper getIgawHelper() {
        return igawHelper;
    }

    /**
     * The kr consent was given.
     */
    public void onConsentGiven() {
        // Does nothing unless the helper was created at init.
        if (igawHelper != null) {
            igawHelper.setConsent(true);
        }
    }

    /**
     * A login was reported to the game.
     */
    public void onLoginReported() {
        // Skipped when the helper is absent or setPlayer() has not been called yet, so setPlayer()
        // must come before this call for the id to be passed.
        if (igawHelper != null && player != null) {
            igawHelper.setUserId(player.f());
        }
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes are seen by every later
     * reader until the next init.
     */
    public HashMap<String, String> getPropData() {
        return propData;
    }

    public File getPropFile() {
        return propFile;
    }

    /**
     * Null until init() runs.
     */
    public Activity getActivity() {
        return gameActivity;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
