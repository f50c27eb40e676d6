/*
 * Robolectric tests feed '@'-separated command strings through AGMNativeManager.sendCommand and
 * check what each one leads to: calls recorded on GameActivity, replies appended to
 * AGMNativeManager.received, started intents, alarms, notifications, views and toasts. The numeric
 * id comes first and arguments follow, as commandFieldLayouts shows field by field. send() queues
 * a batch and then drains the main looper once, so the assertions that follow see all posted
 * results. waitFor() instead polls received for replies that arrive from another thread.
 */
package com.norlavex.manager;

import static com.norlavex.lib.AGMTestSupport.*;
import static com.norlavex.manager.natives.AGMNativeManager.received;
import static com.norlavex.manager.natives.AGMNativeManager.sendCommand;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norlavex.lib.GameActivity;
import com.norlavex.lib.R;
import com.norlavex.lib.TestActivity;
import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.components.AGMGlobal;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Engine commands sent through the engine stand-in, each reaching its result. */
@RunWith(RobolectricTestRunner.class)
public class AGMNativeHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every command is sent before a single idle(), so work the batch posted to the main looper
     * has run by the time the caller asserts.
     */
    private static void send(String... commands) {
        for (String command : commands) {
            sendCommand(command);
        }
        idle();
    }

    /**
     * Newest reply; throws IndexOutOfBoundsException when received is empty.
     */
    private static String last() {
        return received.get(received.size() - 1);
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, then fails with the whole received list
     * in the message.
     */
    private static void waitFor(String line) throws InterruptedException {
        for (int i = 0; i < 100 && !received.contains(line); i++) {
            Thread.sleep(50);
        }
        assertTrue(line + " not in " + received, received.contains(line));
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call gives the
     * next start and null means none is left.
     */
    private Intent nextStarted(GameActivity game) {
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void sdkCommandsReachTheGameWithTheirArguments() {
        GameActivity game = start(GameActivity.class);
        // Drops whatever the game recorded while starting, so only the commands below are
        // compared.
        game.calls.clear();
        // Role arguments in order: role id, name, level, server id, server name, as checked for
        // 1011 below; the game records only the name.
        String role = "@r1@Ann@3@s1@One";
        send("1002@cbOut", "1003@cbCenter", "1004@cbSwitch", "1005@true", "1011" + role, "1012" + role, "1013" + role,
                "1014" + role, "1015" + role, "1018@done", "1021@a", "1022@a", "1023@a", "1024@a", "1026@a",
                "1028@T@text@/img.png@http://u", "1031@a@b");
        // For 1021 to 1026 and 1031 the recorded number equals the command's field count including
        // the id: '1021@a' has 2 fields, '1031@a@b' has 3.
        assertEquals(asList("logout cbOut", "center cbCenter", "change cbSwitch", "toolbox true", "enter Ann", "create Ann",
                "logoutData Ann", "exitData Ann", "levelUp Ann", "mission done", "startApp 2", "authSuccess 2", "authFailed 2",
                "exitApp 2", "backLogin 2", "share http://u", "statistic 3"), game.calls);
    }

    @Test
    public void commandFieldLayouts() {
        // A purchase needs five fields: id, callback script, product, order and amount.
        AGMCommander.AGMCommand purchase = new AGMCommander.AGMCommand("1006@cb@gem@o1@9.99");
        assertEquals(1006, purchase.getCommandId());
        assertEquals(asList("cb", "gem", "o1", "9.99"), asList(purchase.getPurchaseCmd().getCallbackScriptName(),
                purchase.getPurchaseCmd().getProductId(), purchase.getPurchaseCmd().getOrderId(), purchase.getPurchaseCmd().getAmount()));
        AGMCommander.UserInfoSubmitCmd role = new AGMCommander.AGMCommand("1011@r@n@7@s@S").getUserInfoSubmitCmd();
        assertEquals(asList("r", "n", "7", "s", "S"), asList(role.getRoleId(), role.getRoleName(), role.getRoleLevel(), role.getServerId(), role.getServerName()));
        AGMCommander.SDKShareCmd share = new AGMCommander.AGMCommand("1028@t@x@a@u").getSDKShareCmd();
        assertEquals(asList("t", "x", "a", "u"), asList(share.getTitle(), share.getText(), share.getAddress(), share.getUrl()));
        assertEquals("body", new AGMCommander.AGMCommand("2006@T@body").getSystemShareCmd().getText());
        // too few fields: no command object; empty fields count; a bad id matches no command
        assertNull(new AGMCommander.AGMCommand("1006@cb@gem@o1").getPurchaseCmd());
        assertNull(new AGMCommander.AGMCommand("1011@r@n@7@s").getUserInfoSubmitCmd());
        assertNull(new AGMCommander.AGMCommand("1001").getLoginCmd());
        assertNull(new AGMCommander.AGMCommand("2006@T").getSystemShareCmd());
        assertEquals(3, new AGMCommander.AGMCommand("300@@").getCommandSize());
        // 'x1' is not a number, so the id becomes -1.
        assertEquals(-1, new AGMCommander.AGMCommand("x1@a").getCommandId());
    }

    @Test
    public void shortOrMalformedCommandsDoNothing() {
        GameActivity game = start(GameActivity.class);
        game.calls.clear();
        received.clear();
        // Examples: '1006@cb' lacks product, order and amount; '120@soon' has a non-numeric
        // duration where 120 elsewhere takes milliseconds; '5501@a@60' stops before the title and
        // text.
        send("x1@a", "100", "1043@cb", "1041", "2006@T", "2002@cb", "150@cb", "121", "120@soon",
                "160@cb@9@false", "5501@a@60", "303@hint@1", "1006@cb", "99999");
        assertNull(nextStarted(game));
        // received was cleared just above, so an empty list means no command replied.
        assertEquals(asList(), received);
        assertEquals(asList(), game.calls);
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertFalse(game.isFinishing());
    }

    @Test
    public void intentCommandsOpenTheirScreens() {
        GameActivity game = start(GameActivity.class);
        // The last field picks decoding: 'true' URL-decodes the address ('%3A' becomes ':'), while
        // 'false' or no field leaves '%41' untouched.
        send("100@http%3A%2F%2Fex.com%2Fa%3Fb%3D1@true");
        assertEquals("http://ex.com/a?b=1", nextStarted(game).getDataString());
        send("100@http://ex.com/%41@false");
        assertEquals("http://ex.com/%41", nextStarted(game).getDataString());
        send("100@http://ex.com/%41");
        assertEquals("http://ex.com/%41", nextStarted(game).getDataString());
        send("101@http://ex.com/g.apk");
        // 101 opens its URL with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, nextStarted(game).getAction());
        send("151@12345");
        assertEquals("tel:12345", nextStarted(game).getDataString());
        // The second field is not checked here; the address is URL-decoded ('%40' becomes '@')
        // into a mailto URI and the last field becomes the subject.
        send("152@x@a%40b.com@Hi");
        Intent mail = nextStarted(game);
        assertEquals("mailto:a@b.com", mail.getDataString());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        send("2006@Title@Body");
        // The started intent carries the send intent under EXTRA_INTENT, and the body text sits on
        // that inner intent.
        assertEquals("Body", ((Intent) nextStarted(game).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        send("98");
        Intent restart = nextStarted(game);
        assertEquals(TestActivity.class.getName(), restart.getComponent().getClassName());
        // 98 restarts TestActivity in a cleared task without finishing the game; 99 finishes it.
        assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertFalse(game.isFinishing());
        send("99");
        assertTrue(game.isFinishing());
    }

    @Test
    public void dataCommandsAnswerTheEngine() {
        start(GameActivity.class);
        send("104");
        // 104 replies with a directory path that starts with '/' and ends in the separator, so a
        // file name can be appended directly, as the recording test does.
        assertTrue(last(), last().startsWith("result /") && last().endsWith(File.separator));
        send("1043@cbLabel@com.norlavex.lib");
        assertEquals("script cbLabel Norlavex Game", last());
        send("1043@cbLabel@no.such.app");
        // With an unknown package the script still gets a reply, empty after the space.
        assertEquals("script cbLabel ", last());
        send("1042@cbApps");
        assertTrue(last(), last().startsWith("script cbApps ") && last().contains("com.norlavex.lib"));
        send("1041@cbRun");
        assertTrue(last(), last().startsWith("script cbRun ") && last().contains("com.norlavex.lib"));

        received.clear();
        // A second GameActivity is started from a VIEW intent; 2007 reports that URI as initData.
        GameActivity game = start(GameActivity.class, new Intent(Intent.ACTION_VIEW).setData(android.net.Uri.parse("game://invite?code=7")));
        game.calls.clear();
        send("2007");
        assertTrue(last(), last().contains("initData=game://invite?code=7"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        send("3969");
        // With Wi-Fi connected, 3969 reports wifi and also sets the static AGMGlobal flags, which
        // other code can read.
        assertTrue(last(), last().contains("netState=wifi") && last().contains("wifi=true"));
        assertTrue(AGMGlobal.STATUS_CONNECTION && AGMGlobal.STATUS_WIFI && !AGMGlobal.STATUS_MOBILE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // A null active network reads as none; the extra field in '3969@x' doesn't change the
        // reply.
        send("3969@x");
        assertTrue(last(), last().contains("netState=none") && last().contains("wifi=false"));
        assertFalse(AGMGlobal.STATUS_CONNECTION);
        // Each of the two 3969 commands reaches the game once, first as 'net 1' then as 'net 2'.
        assertEquals(asList("net 1", "net 2"), game.calls);
    }

    @Test
    public void permissionCheckAndRequestReplies() {
        GameActivity game = start(GameActivity.class);
        // Form '160@script@kind@request': with request false the reply is just 'kind|granted', so
        // here kind 2 is granted and kinds 4 and 1 are not.
        send("160@cbPerm@2@false", "160@cbPerm@4@false", "160@cbPerm@1@false");
        assertEquals(asList("script cbPerm 2|true", "script cbPerm 4|false", "script cbPerm 1|false"), received.subList(received.size() - 3, received.size()));
        // Overlays not allowed: the request asks, opens the settings, and answers when allowed there.
        send("160@cbPerm@1@true");
        // The first reply comes at once as false; the dialog's positive button then opens the
        // overlay settings.
        assertEquals("script cbPerm 1|false", last());
        click(R.id.positiveButton);
        Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(game).receiveResult(settings, 0, null);
        assertEquals("script cbPerm 1|true", last());
        send("160@cbPerm@4@true");
        // The reply for kind 4 waits until request code 12209 is answered, then turns true.
        answer(game, 12209, true);
        assertEquals("script cbPerm 4|true", last());
        send("160@cbPerm@0@true");
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission(12206), true);
        answer(game, 12206, false);
        // Kind 0 denied while a rationale is allowed gives no reply yet: the latest is still the
        // kind-4 line until the dialog's positive button answers false.
        assertEquals("script cbPerm 4|true", last());
        click(R.id.positiveButton);
        assertEquals("script cbPerm 0|false", last());
        assertFalse(game.isFinishing());
    }

    @Test
    public void httpsGetSendsTheBodyToTheScript() throws Exception {
        // Port 0 lets the system choose a free port, read back below through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/motd", exchange -> {
            byte[] body = "hello engine".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            start(GameActivity.class);
            send("2002@cbHttp@http://127.0.0.1:" + server.getAddress().getPort() + "/motd");
            // The body comes back on another thread, so the test polls instead of idling.
            waitFor("script cbHttp hello engine");
        } finally {
            // Stopped in finally so a failed wait doesn't leave the port bound.
            server.stop(0);
        }
    }

    @Test
    public void localAlertsPostWhileNotifyServiceIsOpen() throws Exception {
        start(GameActivity.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        // Fields: alert name, delay in seconds, title, text; the 60 means an alarm about 60000 ms
        // from now, allowed 5 s of slack.
        send("5501@daily@60@Energy@Your energy is full");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 5000);
        // The alarm is fired by sending its PendingIntent by hand; idling then lets the
        // notification be posted.
        alarm.operation.send();
        idle();
        assertEquals("Energy", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        send("56");
        notifications.cancelAll();
        alarm.operation.send();
        idle();
        // After 56 the fired alarm posts nothing; after 55 the same alarm posts one notification
        // again.
        assertEquals(0, shadowOf(notifications).size());
        send("55");
        alarm.operation.send();
        idle();
        assertEquals(1, shadowOf(notifications).size());
        send("5502@daily");
        // 5502 with the same name removes the scheduled alarm and its notification.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void deviceCommandsVibrateRecordMonitorAndPlay() throws Exception {
        GameActivity game = start(GameActivity.class);
        send("120@300");
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // 104 gives the directory that 141 reads temp.amr from; 140 is sent in the same batch.
        send("104", "140");
        try (FileOutputStream out = new FileOutputStream(last().substring("result ".length()) + "temp.amr")) {
            out.write(new byte[]{1, 2, 3, 4, 5, 6}); // what the recorder wrote
        }
        send("141");
        // 141 reports the size of temp.amr, six bytes here.
        assertEquals("record 6 bytes", last());

        send("121@true@20");
        Thread.sleep(200);
        send("121@false@0");
        int uploads = received.size();
        // 121@true@20 starts repeated reports carrying memoryUsed; after 121@false@0 the received
        // count must stay the same over the next 200 ms.
        assertTrue(last(), last().contains("memoryUsed="));
        Thread.sleep(200);
        assertEquals(uploads, received.size());

        send("150@cbVideo@/sdcard/intro.mp4");
        assertNotNull(game.findViewById(R.id.agmvv_media_view));
        game.findViewById(R.id.ib_media_skip).performClick();
        // The skip button removes the video view and tells the callback script 'end'.
        assertNull(game.findViewById(R.id.agmvv_media_view));
        assertEquals("script cbVideo end", last());
    }

    @Test
    public void inputBoxSendsTheConfirmedText() {
        GameActivity game = start(GameActivity.class);
        ViewGroup content = game.findViewById(android.R.id.content);
        // The hint fields are joined back with '@' into 'Your@name'; the last field, 5, is the
        // maximum length.
        send("300@Your@name@1@5");
        LinearLayout box = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
        EditText edit = (EditText) box.getChildAt(0);
        assertEquals("Your@name", edit.getHint().toString());
        edit.setText("abcdefg");
        assertEquals(game.getString(R.string.egls_agm_input_warning_max, 5), ShadowToast.getTextOfLatestToast());
        box.getChildAt(1).performClick();
        // Typing seven characters warns with the limit, and confirming sends only the first five,
        // 'abcde', then removes the box.
        assertEquals("result abcde", last());
        assertNull(box.getParent());

        // 303 URL-decodes its hint ('%20' becomes a space); 301 removes the box that is open.
        send("303@Code%20here@2@8");
        box = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Code here", ((EditText) box.getChildAt(0)).getHint().toString());
        send("301");
        assertNull(box.getParent());
    }
}
