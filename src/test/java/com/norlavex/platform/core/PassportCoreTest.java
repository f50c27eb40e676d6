/*
 * Tests, on top of AGPScreenTest, of what the account screens do with passport answers: guest
 * login, re-entry with a stored account, token expiry, the draw-overlays prompt and its stored
 * refusal, registration, binding, password reset and lost connection. Each test drives screens
 * through start(), type() and click() and then checks heard, toasts, started intents, the prop
 * file and the player store. A register listener added before each test writes 'register <code>'
 * into the same heard list, so register and login events can be checked in order.
 */
package com.norlavex.platform.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;

import com.norlavex.platform.AGPScreenTest;
import com.norlavex.platform.account.AGPAccountLoginActivity;
import com.norlavex.platform.account.AGPAlreadyLoginActivity;
import com.norlavex.platform.account.AGPFindActivity;
import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.account.AGPNewAccountActivity;
import com.norlavex.platform.b.AGPDBManager;
import com.norlavex.platform.components.AGPCore;
import com.norlavex.platform.components.AGPOperation;
import com.norlavex.platform.components.AGPProgressDialog;
import com.norlavex.platform.components.AGPRequestType;
import com.norlavex.platform.components.AGPTools;
import com.norlavex.platform.interfaces.OnAGPRegisterListener;
import com.norlavex.platform.natives.NativeManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The rules under the account screens: what the receivers do with each passport answer, the
 * draw-overlays step with its stored answer, the player store and the game's listeners.
 */
public class PassportCoreTest extends AGPScreenTest {
    @Before
    public void listenRegister() {
        AGPCore.getInstance().setOnAGPRegisterListener(new OnAGPRegisterListener() {
            public void onRegisterProcess(int code, String msg) {
                heard.add("register " + code);
            }
        });
    }

    @Test
    public void guestLoginReachesListenerAndStoredPlayerReturnsNextStart() throws Exception {
        AGPIndexActivity index = start(AGPIndexActivity.class, null);
        click(index, "btn_index_quick_login");
        String uid = NativeManager.getLoginPassportAccountId();
        // Quick login gives one login line carrying NativeManager's current uid and token.
        assertEquals("login 0 " + uid + " " + NativeManager.getLoginToken(), heard.get(0));
        // Index's continue callback keeps the answer and closes the screen.
        assertTrue(index.isFinishing());
        assertTrue(prop().contains("isRefusedDrawOverlays=false"));

        // Next start: the settings, the prop file and the store are read again.
        AGPCore.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("false", AGPCore.getInstance().getPropData().get("isRefusedDrawOverlays"));
        AGPAlreadyLoginActivity already = start(AGPAlreadyLoginActivity.class, null);
        assertEquals(string("egls_agp_account_free"), text(already, "tv_alreadylogin_firstaccount"));
        click(already, "btn_alreadylogin_enter");
        assertEquals("login 0 " + uid + " " + NativeManager.getLoginToken(), heard.get(1));
        // The same account is kept once, as the last used.
        AGPDBManager store = new AGPDBManager(game);
        Cursor cursor = store.queryPlayers();
        // One row after two logins of the same account; account_type '0' and the same uid as the
        // first login.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("0", cursor.getString(cursor.getColumnIndex("account_type")));
        assertEquals(uid, cursor.getString(cursor.getColumnIndex("egls_uid")));
        cursor.close();
        store.close();
    }

    @Test
    public void expiredTokenIsReportedAndDecidesAutoLogin() {
        click(start(AGPIndexActivity.class, null), "btn_index_quick_login");
        // Idling the looper for TOKEN_LIFETIME_MS lets the first token run out before the second
        // quick login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NativeManager.TOKEN_LIFETIME_MS));

        click(start(AGPIndexActivity.class, null), "btn_index_quick_login");
        assertEquals("tokenFailure", last());
        // The toast joins three strings: the 'now your' text, the free-account label and the relog
        // text.
        assertEquals(string("egls_agp_now_your") + string("egls_agp_account_free")
                + string("egls_agp_token_failure_relog_in"), ShadowToast.getTextOfLatestToast());
        assertTrue(AGPCore.getInstance().isTokenFailure());
        // After a token failure, auto-login shows the screen instead of logging in.
        AGPAlreadyLoginActivity shown = start(AGPAlreadyLoginActivity.class, autoLogin());
        assertNotNull(view(shown, "btn_alreadylogin_enter"));

        heard.clear();
        click(start(AGPIndexActivity.class, null), "btn_index_quick_login");
        // A new quick login clears the failure flag, so auto-login below logs in without laying
        // out the enter button.
        assertFalse(AGPCore.getInstance().isTokenFailure());
        AGPAlreadyLoginActivity auto = start(AGPAlreadyLoginActivity.class, autoLogin());
        assertNull(view(auto, "btn_alreadylogin_enter"));
        // Two lines: the quick login and the one made by auto-login.
        assertEquals(2, heard.size());
        assertTrue(heard.get(1).startsWith("login 0 "));
    }

    @Test
    public void drawOverlaysStepKeepsTheAnswer() throws Exception {
        storePlayer("0", "guest_stored", null);
        AGPAlreadyLoginActivity already = start(AGPAlreadyLoginActivity.class, null);
        click(already, "btn_alreadylogin_enter");
        // No answer stored yet: the screen asks first, then sends the player to the settings.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string("egls_agp_ignore_draw_overlays"), shadowOf(dialog).getMessage());
        // The positive button opens the overlay settings with request code AGPTools.DRAW_OVERLAYS
        // and leaves the screen open until the result returns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(already).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(AGPTools.DRAW_OVERLAYS, settings.requestCode);
        assertFalse(already.isFinishing());
        // Back from the settings still refused: closed, and the refusal is kept.
        shadowOf(already).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(already.isFinishing());
        assertTrue(prop().contains("isRefusedDrawOverlays=true"));

        // A stored "false" goes straight to the settings; granted there: active.
        AGPCore.getInstance().getPropData().put("isRefusedDrawOverlays", "false");
        already = start(AGPAlreadyLoginActivity.class, null);
        click(already, "btn_alreadylogin_enter");
        // The same dialog is still the latest, so this time no new dialog was shown.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        settings = shadowOf(already).getNextStartedActivityForResult();
        ShadowSettings.setCanDrawOverlays(true);
        // Granted before the result returns, RESULT_OK closes the screen and writes false back.
        shadowOf(already).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(already.isFinishing());
        assertTrue(prop().contains("isRefusedDrawOverlays=false"));
    }

    @Test
    public void rejectedStoredAccountOpensAccountLogin() {
        // The expected extra is the account in the encrypted form the store keeps, using the
        // config's secret key.
        String account = AGPTools.encrypt(AGPCore.getInstance().getConfig().getSecretKey(), "gone@example.com");
        storePlayer("1", "gone@example.com", "secret1");
        AGPAlreadyLoginActivity already = start(AGPAlreadyLoginActivity.class, null);
        click(already, "btn_alreadylogin_enter");
        assertEquals(string("egls_agp_modify_password_relog_in"), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(already).getNextStartedActivity();
        assertEquals(AGPAccountLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("accountType"));
        assertEquals(account, next.getStringExtra("userAccount"));
        assertFalse(next.getBooleanExtra("isOtherAccount", true));
        assertTrue(already.isFinishing());
        // The rejection goes to the account login screen and never reaches the login listener.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void registerReachesListenersAndTakenMailCannotBeBound() {
        // A nanoTime suffix gives each run its own address.
        String mail = "reg" + System.nanoTime() + "@example.com";
        register(mail, "pass1234");
        assertEquals("register 0", heard.get(0));
        // The login that follows registration comes second, with the new account's uid.
        assertTrue(heard.get(1).startsWith("login 0 " + NativeManager.getLoginPassportAccountId() + " "));
        assertEquals(AGPTools.encrypt(AGPCore.getInstance().getConfig().getSecretKey(), mail), stored("user_account"));

        AGPNewAccountActivity screen = start(AGPNewAccountActivity.class, operation(AGPOperation.Bind));
        type(screen, "et_newaccount_input_first", mail);
        type(screen, "et_newaccount_input_second", "123456");
        type(screen, "et_newaccount_input_third", "pass1234");
        click(screen, "btn_newaccount_confirm");
        // Binding an address that is already registered is refused with a toast, and the screen
        // stays open.
        assertEquals(string("egls_agp_bind_egls_already_warning"), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void passwordResetClearsStoredPasswordOnlyWithTheRightCode() {
        String mail = "find" + System.nanoTime() + "@example.com";
        register(mail, "pass1234");
        String saved = stored("user_password");
        // The password is stored encrypted with the same secret key as the account.
        assertEquals(AGPTools.encrypt(AGPCore.getInstance().getConfig().getSecretKey(), "pass1234"), saved);

        AGPFindActivity find = start(AGPFindActivity.class, new Intent().putExtra("isFindByEmail", true));
        type(find, "et_find_account", mail);
        click(find, "asstv_find_verify");
        // Prefixing 'x' to the real code gives a wrong one; the stored password must stay
        // unchanged.
        type(find, "et_find_verify", "x" + code(mail));
        click(find, "btn_find_confirm");
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        assertEquals(saved, stored("user_password"));
        assertFalse(find.isFinishing());

        type(find, "et_find_verify", code(mail));
        click(find, "btn_find_confirm");
        // With the right code the stored password becomes an empty string and the screen closes.
        assertEquals("", stored("user_password"));
        assertTrue(find.isFinishing());
    }

    @Test
    public void answerWithoutStateIsLostConnection() {
        Intent byMail = new Intent().putExtra("isFindByEmail", true).putExtra("isFindByMobile", false);
        AGPFindActivity find = start(AGPFindActivity.class, byMail);
        type(find, "et_find_account", "lost@example.com");
        type(find, "et_find_verify", "123456");
        // Queued ahead of the passport's own answer, which would close the dialog as well.
        game.sendBroadcast(new Intent(NativeManager.ACTION).setPackage(game.getPackageName()));
        // performClick without idle, so the progress dialog can be seen open before anything
        // queued has run.
        view(find, "btn_find_confirm").performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof AGPProgressDialog && progress.isShowing());
        // Runs only the broadcast queued above: it toasts lost connection, closes the dialog and
        // tells the listener nothing.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(string("egls_agp_lost_connection"), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void failedAccountQueryAfterRegisterIsReportedAndFreesTheScreen() {
        // The screen is filled but not confirmed through click(), so nothing is idled yet.
        AGPNewAccountActivity screen = fill("late" + System.nanoTime() + "@example.com", "pass1234");
        view(screen, "btn_newaccount_confirm").performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The new login's token runs out before its account query is answered.
        for (int i = 0; i < 20 && NativeManager.getPassportRequestType() != AGPRequestType.login.ordinal(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The clock moves ahead by one token lifetime, and idle() then lets the pending answer
        // arrive with the token already expired.
        ShadowSystemClock.advanceBy(Duration.ofMillis(NativeManager.TOKEN_LIFETIME_MS));
        idle();
        assertEquals("The login has expired, please log in again", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        // The listener gets code 1 with null uid and token.
        assertEquals("login 1 null null", last());
    }

    private void register(String mail, String password) {
        // click() idles, so the whole registration and the login after it finish before this
        // returns.
        click(fill(mail, password), "btn_newaccount_confirm");
    }

    private AGPNewAccountActivity fill(String mail, String password) {
        AGPNewAccountActivity screen = start(AGPNewAccountActivity.class, operation(AGPOperation.Register));
        type(screen, "et_newaccount_input_first", mail);
        // A code is asked for before code(mail) reads it from the log, so the typed code is the
        // one just issued.
        click(screen, "asstv_newaccount_get_verifycode");
        type(screen, "et_newaccount_input_second", code(mail));
        type(screen, "et_newaccount_input_third", password);
        return screen;
    }

    private static Intent autoLogin() {
        // Extra that makes AGPAlreadyLoginActivity try to log in by itself.
        return new Intent().putExtra("isEglsAutoLogin", true);
    }
}
