package com.norlavex.platform.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavex.platform.account.AGPAccountLoginActivity;
import com.norlavex.platform.account.AGPAlreadyLoginActivity;
import com.norlavex.platform.account.AGPFindActivity;
import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.account.AGPNewAccountActivity;
import com.norlavex.platform.b.b;
import com.norlavex.platform.components.am;
import com.norlavex.platform.components.o;
import com.norlavex.platform.components.u;
import com.norlavex.platform.interfaces.OnAGPLoginListener;
import com.norlavex.platform.interfaces.OnAGPRegisterListener;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.f;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules under the account screens: what the receivers do with each passport answer, the
 * draw-overlays step with its stored answer, the player store and the game's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportCoreTest {
    private final List<String> heard = new ArrayList<String>();
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
    private Activity game;

    @Before
    public void handOver() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        u.a().a(game);
        u.a().a(new OnAGPLoginListener() {
            public void onLoginProcess(int code, String token, String uid, String msg) {
                heard.add("login " + code + " " + uid + " " + token);
            }

            public void onLoginCancel() {
                heard.add("cancel");
            }

            public void onTokenFailure() {
                heard.add("tokenFailure");
            }
        });
        u.a().a(new OnAGPRegisterListener() {
            public void onRegisterProcess(int code, String msg) {
                heard.add("register " + code);
            }
        });
    }

    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        ShadowSettings.setCanDrawOverlays(false);
    }

    @Test
    public void guestLoginReachesListenerAndStoredPlayerReturnsNextStart() throws Exception {
        AGPIndexActivity index = start(AGPIndexActivity.class, null);
        click(index, "btn_index_quick_login");
        String uid = NativeManager.getLoginPassportAccountId();
        assertEquals("login 0 " + uid + " " + NativeManager.getLoginToken(), heard.get(0));
        // Index's continue callback keeps the answer and closes the screen.
        assertTrue(index.isFinishing());
        assertTrue(prop().contains("isRefusedDrawOverlays=false"));

        // Next start: the settings, the prop file and the store are read again.
        u.a().a(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("false", u.a().v().get("isRefusedDrawOverlays"));
        AGPAlreadyLoginActivity already = start(AGPAlreadyLoginActivity.class, null);
        assertEquals(game.getString(f.c(game, "egls_agp_account_free")), text(already, "tv_alreadylogin_firstaccount"));
        click(already, "btn_alreadylogin_enter");
        assertEquals("login 0 " + uid + " " + NativeManager.getLoginToken(), heard.get(1));
        // The same account is kept once, as the last used.
        b store = new b(game);
        Cursor cursor = store.c();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("0", cursor.getString(cursor.getColumnIndex("account_type")));
        assertEquals(uid, cursor.getString(cursor.getColumnIndex("egls_uid")));
        cursor.close();
        store.d();
    }

    @Test
    public void expiredTokenIsReportedAndDecidesAutoLogin() {
        click(start(AGPIndexActivity.class, null), "btn_index_quick_login");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NativeManager.TOKEN_LIFETIME_MS));

        click(start(AGPIndexActivity.class, null), "btn_index_quick_login");
        assertEquals("tokenFailure", heard.get(heard.size() - 1));
        assertEquals(game.getString(f.c(game, "egls_agp_now_your")) + game.getString(f.c(game, "egls_agp_account_free"))
                + game.getString(f.c(game, "egls_agp_token_failure_relog_in")), ShadowToast.getTextOfLatestToast());
        assertTrue(u.a().y());
        // After a token failure, auto-login shows the screen instead of logging in.
        AGPAlreadyLoginActivity shown = start(AGPAlreadyLoginActivity.class, autoLogin());
        assertNotNull(shown.findViewById(f.f(game, "btn_alreadylogin_enter")));

        heard.clear();
        click(start(AGPIndexActivity.class, null), "btn_index_quick_login");
        assertFalse(u.a().y());
        AGPAlreadyLoginActivity auto = start(AGPAlreadyLoginActivity.class, autoLogin());
        assertNull(auto.findViewById(f.f(game, "btn_alreadylogin_enter")));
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
        assertEquals(game.getString(f.c(game, "egls_agp_ignore_draw_overlays")), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(already).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(am.DRAW_OVERLAYS, settings.requestCode);
        assertFalse(already.isFinishing());
        // Back from the settings still refused: closed, and the refusal is kept.
        shadowOf(already).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(already.isFinishing());
        assertTrue(prop().contains("isRefusedDrawOverlays=true"));

        // A stored "false" goes straight to the settings; granted there: active.
        u.a().v().put("isRefusedDrawOverlays", "false");
        already = start(AGPAlreadyLoginActivity.class, null);
        click(already, "btn_alreadylogin_enter");
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        settings = shadowOf(already).getNextStartedActivityForResult();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(already).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(already.isFinishing());
        assertTrue(prop().contains("isRefusedDrawOverlays=false"));
    }

    @Test
    public void rejectedStoredAccountOpensAccountLogin() {
        String account = am.a(u.a().t().b(), "gone@example.com");
        storePlayer("1", "gone@example.com", "secret1");
        AGPAlreadyLoginActivity already = start(AGPAlreadyLoginActivity.class, null);
        click(already, "btn_alreadylogin_enter");
        assertEquals(game.getString(f.c(game, "egls_agp_modify_password_relog_in")), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(already).getNextStartedActivity();
        assertEquals(AGPAccountLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("accountType"));
        assertEquals(account, next.getStringExtra("userAccount"));
        assertFalse(next.getBooleanExtra("isOtherAccount", true));
        assertTrue(already.isFinishing());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void registerReachesListenersAndTakenMailCannotBeBound() {
        String mail = "reg" + System.nanoTime() + "@example.com";
        register(mail, "pass1234");
        assertEquals("register 0", heard.get(0));
        assertTrue(heard.get(1).startsWith("login 0 " + NativeManager.getLoginPassportAccountId() + " "));
        assertEquals(am.a(u.a().t().b(), mail), storedColumn("user_account"));

        Intent bind = new Intent().putExtra("operationCode", o.Bind.ordinal());
        AGPNewAccountActivity screen = start(AGPNewAccountActivity.class, bind);
        type(screen, "et_newaccount_input_first", mail);
        type(screen, "et_newaccount_input_second", "123456");
        type(screen, "et_newaccount_input_third", "pass1234");
        click(screen, "btn_newaccount_confirm");
        assertEquals(game.getString(f.c(game, "egls_agp_bind_egls_already_warning")), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void passwordResetClearsStoredPasswordOnlyWithTheRightCode() {
        String mail = "find" + System.nanoTime() + "@example.com";
        register(mail, "pass1234");
        String stored = storedColumn("user_password");
        assertEquals(am.a(u.a().t().b(), "pass1234"), stored);

        AGPFindActivity find = start(AGPFindActivity.class, new Intent().putExtra("isFindByEmail", true));
        type(find, "et_find_account", mail);
        click(find, "asstv_find_verify");
        type(find, "et_find_verify", "x" + code(mail));
        click(find, "btn_find_confirm");
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, storedColumn("user_password"));
        assertFalse(find.isFinishing());

        type(find, "et_find_verify", code(mail));
        click(find, "btn_find_confirm");
        assertEquals("", storedColumn("user_password"));
        assertTrue(find.isFinishing());
    }

    @Test
    public void answerWithoutStateIsLostConnection() {
        start(AGPIndexActivity.class, null);
        game.sendBroadcast(new Intent(NativeManager.ACTION).setPackage(game.getPackageName()));
        idle();
        assertEquals(game.getString(f.c(game, "egls_agp_lost_connection")), ShadowToast.getTextOfLatestToast());
        assertTrue(heard.isEmpty());
    }

    private void register(String mail, String password) {
        Intent intent = new Intent().putExtra("operationCode", o.Register.ordinal());
        AGPNewAccountActivity screen = start(AGPNewAccountActivity.class, intent);
        type(screen, "et_newaccount_input_first", mail);
        click(screen, "asstv_newaccount_get_verifycode");
        type(screen, "et_newaccount_input_second", code(mail));
        type(screen, "et_newaccount_input_third", password);
        click(screen, "btn_newaccount_confirm");
    }

    private void storePlayer(String type, String account, String password) {
        com.norlavex.platform.a.b player = new com.norlavex.platform.a.b();
        player.a(type);
        player.a(account, true);
        player.b(account, true);
        player.c(password, true);
        b store = new b(game);
        store.a(player);
        store.d();
    }

    private String storedColumn(String column) {
        b store = new b(game);
        Cursor cursor = store.c();
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(column));
        cursor.close();
        store.d();
        return value;
    }

    /** The last code the passport printed for target. */
    private static String code(String target) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeManager")) {
            if (item.msg.startsWith("verification code for " + target + ": ")) {
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    private static Intent autoLogin() {
        return new Intent().putExtra("isEglsAutoLogin", true);
    }

    private static String prop() throws Exception {
        return new String(Files.readAllBytes(u.a().w().toPath()), "UTF-8");
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        Intent full = new Intent(game, cls);
        if (intent != null) {
            full.putExtras(intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, full).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(f.f(activity, id))).getText().toString();
    }

    private static void type(Activity activity, String id, String text) {
        ((EditText) activity.findViewById(f.f(activity, id))).setText(text);
    }

    private static void click(Activity activity, String id) {
        activity.findViewById(f.f(activity, id)).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
