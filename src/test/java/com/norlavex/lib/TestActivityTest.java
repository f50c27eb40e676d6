/*
 * Robolectric tests drive TestActivity from launch until the engine has heard "lifecycle
 * onCreate", checking dialog text, toasts, permission requests and the lines left in
 * AGMNativeManager.received. The first test walks the tip dialog, the answers to two requests and
 * a data query. The other two check that a second start asks for nothing and that a false
 * EGLS_AGM_PERMISSION_TIP meta-data flag removes the dialog.
 */
package com.norlavex.lib;

import static com.norlavex.lib.AGMTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;
import android.widget.TextView;

import com.norlavex.manager.natives.AGMNativeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shell starts TestActivity through the tip, the storage prompts and the controller. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    /**
     * Reads the text of the newest dialog's R.id.message view; ShadowDialog.getLatestDialog
     * returns null when no dialog was shown, so this fails with a NullPointerException unless a
     * dialog is expected.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void firstStartShowsTipThenAsksStorageThenReachesEngine() {
        TestActivity activity = launch(TestActivity.class);
        // Nothing is requested while the tip is up; requests start only after its positive button.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(activity.getString(R.string.egls_agm_permission_tip), dialogMessage());
        click(R.id.positiveButton);
        // Answering 12225 brings a toast but not onCreate; only after 12224 is also answered does
        // the start reach the engine.
        answer(activity, 12225, true);
        assertEquals(activity.getString(R.string.egls_agm_permission_active), ShadowToast.getTextOfLatestToast());
        assertFalse(AGMNativeManager.received.contains("lifecycle onCreate"));
        answer(activity, 12224, true);

        assertTrue(AGMNativeManager.received.contains("lifecycle onCreate"));
        // Tests only the keep-screen-on bit of the window flags, so other flags set on the window
        // don't matter.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The reply to 2001 is the newest entry in received once idle() has run the queued work;
        // it must carry the app name, id and package.
        AGMNativeManager.sendCommand("2001");
        idle();
        String data = AGMNativeManager.received.get(AGMNativeManager.received.size() - 1);
        assertTrue(data, data.contains("appName=Norlavex Game") && data.contains("eglsAppId=NV1001") && data.contains("packageName=com.norlavex.lib"));
    }

    @Test
    public void laterStartWithStorageGrantedGoesStraightThrough() {
        // A first instance is brought all the way up, so the second launch must ask for nothing
        // and still reach onCreate.
        start(TestActivity.class);
        TestActivity again = launch(TestActivity.class);
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertTrue(AGMNativeManager.received.contains("lifecycle onCreate"));
    }

    @Test
    public void firstStartWithoutTipAsksStorageAtOnce() {
        // The flag is changed in the installed package's meta-data before launch, so the activity
        // reads false and skips the tip.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.norlavex.lib")
                .applicationInfo.metaData.putBoolean("EGLS_AGM_PERMISSION_TIP", false);
        TestActivity activity = launch(TestActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        answer(activity, 12225, true);
        answer(activity, 12224, true);
        assertTrue(AGMNativeManager.received.contains("lifecycle onCreate"));
    }
}
