package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The draw-overlays permission step (request code 32226) of the account screens, and the DES
 * encryption of the stored accounts and passwords.
 */
public class AGPTools {
    public static final int DRAW_OVERLAYS = 32226;

    private static OnAGPPermissionActiveCallback activeCallback = null;
    private static OnAGPPermissionContinueCallback continueCallback = null;
    private static OnAGPPermissionClosedCallback closedCallback = null;
    /**
     * True while the user is on the overlay settings screen this step opened.
     */
    private static boolean isSettingsOpened = false;

    /**
     * Runs the check: granted goes to active; otherwise the continue callback is asked first
     * (when askContinue), and when it showed no dialog of its own the settings screen is opened
     * for a result, which the activity hands back through onActivityResult(activity, requestCode).
     */
    public static void requestRuntimePermission(Activity activity, boolean askContinue, int requestCode,
            OnAGPPermissionActiveCallback active, OnAGPPermissionContinueCallback cont,
            OnAGPPermissionClosedCallback closed) {
        activeCallback = active;
        continueCallback = cont;
        closedCallback = closed;
        isSettingsOpened = false;
        if (requestCode != DRAW_OVERLAYS) {
            return;
        }
        if (canDrawOverlays(activity)) {
            if (activeCallback != null) {
                activeCallback.onActive(requestCode);
            }
            return;
        }
        boolean isShown = askContinue && continueCallback != null && continueCallback.onContinue(requestCode);
        if (!isShown) {
            openSettings(activity, requestCode);
        }
    }

    /**
     * Checks again, after the settings screen or the continue dialog: granted goes to active,
     * still refused after the settings screen goes to closed, else the settings screen opens.
     */
    public static void onActivityResult(Activity activity, int requestCode) {
        if (requestCode != DRAW_OVERLAYS) {
            return;
        }
        if (canDrawOverlays(activity)) {
            isSettingsOpened = false;
            if (activeCallback != null) {
                activeCallback.onActive(requestCode);
            }
        } else if (isSettingsOpened) {
            isSettingsOpened = false;
            if (closedCallback != null) {
                closedCallback.onClosed(requestCode, true);
            }
        } else {
            openSettings(activity, requestCode);
        }
    }

    /**
     * Result of a runtime permission request of this step.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode != DRAW_OVERLAYS) {
            return;
        }
        if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (activeCallback != null) {
                activeCallback.onActive(requestCode);
            }
        } else if (closedCallback != null) {
            closedCallback.onClosed(requestCode, true);
        }
    }

    private static boolean canDrawOverlays(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }

    private static void openSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        isSettingsOpened = true;
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * DES encryption of text with key (8 bytes or more) as upper-case hex. Null and empty text
     * stay as they are; on failure the text is returned unchanged.
     */
    public static String encrypt(String key, String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte one : data) {
                sb.append(String.format(Locale.US, "%02X", one & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            AGPLogUtil.logErrorPrint("[AGPTools][encrypt():" + e + "]");
            return text;
        }
    }

    /**
     * Decryption of what encrypt(key, text) made; on failure the text is returned unchanged.
     */
    public static String decrypt(String key, String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        try {
            byte[] data = new byte[text.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
        } catch (Exception e) {
            AGPLogUtil.logErrorPrint("[AGPTools][decrypt():" + e + "]");
            return text;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = key.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(keyBytes, 0, 8));
        return cipher;
    }
}
