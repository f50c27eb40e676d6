/*
 * Drives a game activity under Robolectric the way a player would. launch clears the engine's
 * received log and runs the activity through setup. start also confirms the first-start dialog and
 * grants the two storage permissions in the order they are requested. answer and click both idle
 * the main looper afterwards, so the next dialog or prompt is already showing for the following
 * step.
 */
package com.norlavex.lib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.norlavex.manager.natives.AGMNativeManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts a game activity and answers its prompts as a player would. */
public class AGMTestSupport {
    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, null);
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // received is static, so it is cleared first to make sure each test sees only what its own
        // activity sent.
        AGMNativeManager.received.clear();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    /** Launches, confirms the first-start tip if shown and grants the storage prompts still open. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = launch(cls, intent);
        // The tip is confirmed only if it is still showing; as the tests show, its positive button
        // is followed by the storage prompts.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            click(R.id.positiveButton);
        }
        // With no permission request recorded, storage was already granted and there is nothing to
        // answer.
        if (shadowOf(activity).getLastRequestedPermission() == null) {
            return activity;
        }
        // Write storage is asked before read, so the answers must go in that order; answer throws
        // if the open prompt has a different code.
        answer(activity, 12225, true);
        answer(activity, 12224, true);
        // Emptying the queue means later getNextStartedActivity checks see only activities started
        // after start returns.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop the permission prompts' intents
        }
        return activity;
    }

    public static String permission(int requestCode) {
        switch (requestCode) {
            case 12225: return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case 12224: return Manifest.permission.READ_EXTERNAL_STORAGE;
            case 12206: return Manifest.permission.GET_ACCOUNTS;
            // Any other code falls back to the audio permission, so an unknown code never fails
            // here.
            default: return Manifest.permission.RECORD_AUDIO;
        }
    }

    /** Answers the prompt the activity has open, which must be for requestCode. */
    public static void answer(Activity activity, int requestCode, boolean grant) {
        // Only the most recent request is checked, so prompts must be answered in the order they
        // were raised.
        if (shadowOf(activity).getLastRequestedPermission().requestCode != requestCode) {
            throw new AssertionError("no prompt for " + requestCode);
        }
        String permission = permission(requestCode);
        if (grant) {
            // Granting on the shadow application before delivering the result lets permission
            // checks in the callback see it; a refusal leaves the permission ungranted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED.
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{grant ? 0 : -1});
        idle();
    }

    /** Clicks a button of the dialog on screen. */
    public static void click(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog showing");
        }
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    public static void idle() {
        // Runs every queued main-thread task, so posted dialogs and callbacks take effect before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
