/*
 * Abstract Robolectric base for the account-screen tests. Before each test it builds a plain
 * Activity as the game, hands it to AGPCore and installs a login listener that writes every event
 * into heard; after each test it destroys started screens and sets overlays back to not allowed.
 * start() keeps one screen alive at a time. The other helpers find views by resource name, type,
 * click and then drain the main looper, and read the player store, the prop file and the
 * NativeManager log.
 */
package com.norlavex.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavex.platform.a.AGPPlayer;
import com.norlavex.platform.b.AGPDBManager;
import com.norlavex.platform.components.AGPCore;
import com.norlavex.platform.components.AGPOperation;
import com.norlavex.platform.interfaces.OnAGPLoginListener;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPResUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * What the account-screen tests share: the game handed over with a login listener that notes what
 * it hears, one screen started at a time, and the helpers that type, tap and read the store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AGPScreenTest {
    /**
     * Events as 'login <code> <uid> <token>', 'cancel' or 'tokenFailure', in the order heard;
     * subclasses append their own lines.
     */
    protected final List<String> heard = new ArrayList<String>();
    /**
     * Controllers of screens still alive, kept so each can go through pause, stop and destroy.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
    protected Activity game;

    @Before
    public void handOver() {
        // setup() runs create, start and resume, so AGPCore gets a resumed activity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AGPCore.getInstance().init(game);
        AGPCore.getInstance().setOnAGPLoginListener(new OnAGPLoginListener() {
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
    }

    @After
    public void destroyScreens() {
        destroyStarted();
        // Overlay permission is static shadow state, so it is reset to keep a grant from carrying
        // into the next test.
        ShadowSettings.setCanDrawOverlays(false);
    }

    private void destroyStarted() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The previous screen is destroyed first, so only one screen is ever alive.
        destroyStarted();
        Intent full = new Intent(game, cls);
        if (intent != null) {
            // Only the given intent's extras are copied; the target is always cls.
            full.putExtras(intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, full).setup();
        started.add(controller);
        // Work posted while the screen was set up has run before the caller uses it.
        idle();
        return controller.get();
    }

    protected static Intent operation(AGPOperation code) {
        // The operation travels as its enum ordinal under 'operationCode'.
        return new Intent().putExtra("operationCode", code.ordinal());
    }

    protected void storePlayer(String type, String account, String password) {
        AGPPlayer player = new AGPPlayer();
        player.a(type);
        player.a(account, true);
        player.b(account, true);
        player.c(password, true);
        // A store is opened for this one insert and closed right after, so no handle stays open.
        AGPDBManager store = new AGPDBManager(game);
        store.insertPlayer(player);
        store.close();
    }

    /**
     * Reads column from the first player row; with no rows moveToFirst fails and getString throws.
     */
    protected String stored(String column) {
        AGPDBManager store = new AGPDBManager(game);
        Cursor cursor = store.queryPlayers();
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(column));
        cursor.close();
        store.close();
        return value;
    }

    /** The last code the passport printed for target. */
    protected static String code(String target) {
        String code = null;
        // Scans every NativeManager log line and keeps the last match, so the newest code for
        // target wins; null if none. The code is the text after the last space.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeManager")) {
            if (item.msg.startsWith("verification code for " + target + ": ")) {
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    protected static String prop() throws Exception {
        // The whole prop file as UTF-8, for substring checks such as
        // 'isRefusedDrawOverlays=false'.
        return new String(Files.readAllBytes(AGPCore.getInstance().getPropFile().toPath()), "UTF-8");
    }

    protected static String loggedIn() {
        // Line heard expects after a successful login, built from NativeManager's current account
        // id and token.
        return "login 0 " + NativeManager.getLoginPassportAccountId() + " " + NativeManager.getLoginToken();
    }

    protected String last() {
        return heard.get(heard.size() - 1);
    }

    protected String string(String name) {
        return game.getString(AGPResUtil.getStringId(game, name));
    }

    protected static View view(Activity activity, String id) {
        // Ids are looked up by name through AGPResUtil rather than by R constant.
        return activity.findViewById(AGPResUtil.getId(activity, id));
    }

    protected static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, String id) {
        // Idling after the click lets work the screen posted run before the caller asserts.
        view(activity, id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
