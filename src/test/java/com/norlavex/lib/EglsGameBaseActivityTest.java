/*
 * Checks how the base activity starts a game, dispatches engine commands, guards the back key and
 * handles refused storage permissions. It observes all of this through the GameActivity recorder
 * and AGMTestSupport. Tests that use launch instead of start answer the tip and the prompts by
 * hand, so they can refuse at a chosen step. rationale sets whether the system would show a
 * permission explanation. That setting picks between the warn-and-retry path and the
 * no-longer-asked path.
 */
package com.norlavex.lib;

import static com.norlavex.lib.AGMTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.TextView;

import com.norlavex.manager.natives.AGMNativeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A game's start and the storage chain's refusal branches, seen from a game built on EglsGameBaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class EglsGameBaseActivityTest {
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    private static void rationale(int requestCode, boolean show) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission(requestCode), show);
    }

    @Test
    public void gameStartsThenGetsLoginPayKeysAndExits() {
        GameActivity game = start(GameActivity.class);
        // The setup order the shell keeps: the handler first, then the init-OK callback, then
        // data, then init.
        assertEquals(asList("initHandler", "initOK", "initData", "init"), game.calls);
        assertTrue(AGMNativeManager.received.contains("lifecycle onResume"));
        game.calls.clear();
        // The first bare 1001 reports the default callback name. After 1001@cbLogin, the next bare
        // 1001 reuses cbLogin, so the name persists between commands. The three-part 1006 adds no
        // call, and only the five-part one reaches pay.
        for (String command : new String[]{"1001", "1001@cbLogin", "1001", "1006@cbPay@gem_1", "1006@cbPay@gem_1@order-7@100"}) {
            AGMNativeManager.sendCommand(command);
        }
        idle();
        assertEquals(asList("login Channel_login_callback", "login cbLogin", "login cbLogin", "pay gem_1 order-7"), game.calls);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(game.getString(R.string.egls_agm_talk_exitgame), dialogMessage());
        // The negative button keeps the game running.
        click(R.id.negativeButton);
        // A repeated down event with repeat count 1 is ignored while the first press is held.
        // onKeyUp ends that press, so the next down opens the exit dialog again.
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(back, 1, 1)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(game.isFinishing());
        assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        click(R.id.positiveButton);
        assertTrue(game.isFinishing());
    }

    @Test
    public void refusalWarnsAndAskingAgainCanStillStart() {
        GameActivity game = launch(GameActivity.class);
        click(R.id.positiveButton);
        // With a rationale allowed, a refusal shows a warning that names the permission. Its
        // negative button leads to a fresh prompt for the same code, which answer then grants.
        rationale(12225, true);
        answer(game, 12225, false);
        assertEquals(game.getString(R.string.egls_agm_permission_warning_writeexternalstorage), dialogMessage());
        click(R.id.negativeButton);
        answer(game, 12225, true);
        rationale(12224, true);
        answer(game, 12224, false);
        assertEquals(game.getString(R.string.egls_agm_permission_warning_readexternalstorage), dialogMessage());
        click(R.id.negativeButton);
        answer(game, 12224, true);
        // init runs only once both storage permissions are granted.
        assertTrue(game.calls.contains("init"));
    }

    @Test
    public void refusalConfirmedClosesTheGame() {
        GameActivity game = launch(GameActivity.class);
        click(R.id.positiveButton);
        rationale(12225, true);
        answer(game, 12225, false);
        // The positive button on the warning confirms the refusal: a toast appears, the activity
        // finishes, and init is never reached.
        click(R.id.positiveButton);
        assertEquals(game.getString(R.string.egls_agm_permission_closed), ShadowToast.getTextOfLatestToast());
        assertTrue(game.isFinishing());
        assertFalse(game.calls.contains("init"));
    }

    @Test
    public void noLongerAskedStorageExplainsAndClosesTheGame() {
        GameActivity game = launch(GameActivity.class);
        click(R.id.positiveButton);
        answer(game, 12225, true);
        // No rationale was set for read storage, so refusing it takes the no-longer-asked path. An
        // exit explanation appears, and the game closes only once it is confirmed.
        answer(game, 12224, false);
        assertEquals(game.getString(R.string.egls_agm_permission_nolonger_exit), dialogMessage());
        assertFalse(game.isFinishing());
        click(R.id.positiveButton);
        assertTrue(game.isFinishing());
    }

    @Test
    public void overlaySettingsResultReachesThePermissionCheck() {
        GameActivity game = start(GameActivity.class);
        // Going by the test name, 12226 is the overlay-settings result code; delivering it shows
        // the system-alert-window warning.
        game.onActivityResult(12226, 0, null);
        assertEquals(game.getString(R.string.egls_agm_permission_warning_systemalertwindow), dialogMessage());
    }
}
