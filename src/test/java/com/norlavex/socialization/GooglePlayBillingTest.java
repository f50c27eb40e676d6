/*
 * Runs the Google Play billing path under Robolectric. A local HTTP server plays the notify
 * server: it records each decoded request body and answers from a queue. The AGS submit callback
 * queues each operation code with its values. Each test starts the example game, points AGSManager
 * at that server, and drives a purchase in one of three ways: through the engine command and
 * BillingActivity (buy), straight through the IabHelper (paidInStore), or by storing a row and
 * sending its notify (notify). It then checks the posts, the submit codes and the rows left in the
 * GooglePlay table. tearDown undoes the static state that setUp and the tests change.
 */
package com.norlavex.socialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.norlavex.example.ExampleGameActivity;
import com.norlavex.lib.AGMTestSupport;
import com.norlavex.manager.natives.AGMNativeManager;
import com.norlavex.socialization.components.AGSGlobal.AGSOperationCode;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.google.play.BillingActivity;
import com.norlavex.socialization.google.play.GooglePlayService;
import com.norlavex.socialization.google.play.IabBroadcastReceiver;
import com.norlavex.socialization.google.play.IabDBManager;
import com.norlavex.socialization.google.play.IabHelper;
import com.norlavex.socialization.google.play.IabResult;
import com.norlavex.socialization.google.play.Purchase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {
    /** The player pays: only this test's code turns the billing stand-in paid. */
    private static final IabHelper.Checkout PAID = (sku, payload) -> true;

    /**
     * Each body that reached /notify, URL-decoded, in arrival order; tests poll it with a timeout
     * because the server answers on its own thread.
     */
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<String>();
    /** The notify server's next answers {status, body}; "200 success" when none is queued. */
    private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();
    /**
     * Each submit callback as {operation code ordinal, ContentValues}, in the order the callback
     * ran.
     */
    private final BlockingQueue<Object[]> submits = new LinkedBlockingQueue<Object[]>();
    /**
     * Lives from setUp to tearDown; its port is chosen per run, so the notify URL is built from
     * it.
     */
    private HttpServer server;
    /**
     * The running example game; buy, paidInStore, notify and rows all use it as their context.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so runs do not clash; a backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notify", exchange -> {
            // The form body is decoded as a whole so assertions can match plain JSON quotes, as in
            // "developerPayload":"order-1".
            posts.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
            Object[] answer = answers.poll();
            // An empty answers queue gives 200 "success"; a queued {500, "busy"} gives status 500
            // with body "busy".
            byte[] body = (answer == null ? "success" : (String) answer[1]).getBytes("UTF-8");
            exchange.sendResponseHeaders(answer == null ? 200 : (Integer) answer[0], body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Set before the game starts so that no submit made during start-up or init is missed.
        AGSHelper.onAGSDataSubmitCallback = (code, values) -> submits.add(new Object[]{code, values});
        game = AGMTestSupport.start(ExampleGameActivity.class);
        // The example's notify server is this test's.
        AGSManager.onDestory();
        AGSManager.initGooglePlay(game, "http://127.0.0.1:" + server.getAddress().getPort() + "/notify");
    }

    @After
    public void tearDown() {
        // AGSManager state is static and outlives the activity, so it is released here before the
        // next test builds its own.
        AGSManager.onDestory();
        // checkout is static; putting UNPAID back keeps a PAID left by one test from turning the
        // next test's purchase paid.
        IabHelper.checkout = IabHelper.UNPAID;
        server.stop(0);
    }

    @Test
    public void paidPurchaseIsConsumedStoredReturnedAndNotified() throws Exception {
        IabHelper.checkout = PAID;
        Intent started = buy("gem100", "order-1");
        // The purchase row is stored before the game gets the result, and it is deleted only once
        // the notify succeeds (see the last assertion).
        assertEquals(1, rows());
        Activity billing = billingActivity;
        assertEquals(0, shadowOf(billing).getResultCode());
        Intent result = shadowOf(billing).getResultIntent();
        assertEquals("success", result.getStringExtra("status"));
        // Hands BillingActivity's result back to the game as onActivityResult would, with the
        // request it was started for; this sends the notify.
        shadowOf(game).receiveResult(started, 0, result);

        String post = posts.poll(10, TimeUnit.SECONDS);
        // The post's fields come in the order appId, orderId, signature, and the orderId is the
        // one in the result intent, not the engine's "order-1".
        assertTrue(post, post.startsWith("appId=com.norlavex.lib&orderId=" + result.getStringExtra("orderId") + "&signature="));
        // The engine's order id travels as the developer payload inside the purchase data.
        assertTrue(post, post.contains("\"developerPayload\":\"order-1\""));
        Object[] submit = submits.poll(10, TimeUnit.SECONDS);
        assertEquals(AGSOperationCode.SubmitSuccess.ordinal(), submit[0]);
        assertEquals(result.getStringExtra("orderId"), ((ContentValues) submit[1]).getAsString("orderId"));
        assertEquals(0, rows());
    }

    @Test
    public void unpaidPurchaseIsReportedFailedAndNothingIsSent() throws Exception {
        Intent started = buy("gem100", "order-2");
        assertEquals(1, shadowOf(billingActivity).getResultCode());
        assertNull(shadowOf(billingActivity).getResultIntent());
        // An unpaid flow ends with code 1 and no intent, so the game gets exactly that.
        shadowOf(game).receiveResult(started, 1, null);
        assertEquals(AGSOperationCode.SubmitFailed.ordinal(), submits.poll(10, TimeUnit.SECONDS)[0]);
        assertEquals(0, rows());
        // A 200 ms wait is enough to show that no notify was sent for a failed purchase.
        assertNull(posts.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void notifyAnswersDecideTheCallbackAndTheStoredRow() throws Exception {
        // An answer the purchase data does not hold: failed, and the row is dropped.
        answers.add(new Object[]{200, "refused"});
        notify("GPA.1", "{\"orderId\":\"GPA.1\"}");
        assertTrue(posts.poll(10, TimeUnit.SECONDS).contains("orderId=GPA.1"));
        assertEquals(AGSOperationCode.SubmitFailed.ordinal(), submits.poll(10, TimeUnit.SECONDS)[0]);
        assertEquals(0, rows());
        // An answer the purchase data holds counts as success.
        answers.add(new Object[]{200, "GPA.2"});
        notify("GPA.2", "{\"orderId\":\"GPA.2\"}");
        assertTrue(posts.poll(10, TimeUnit.SECONDS).contains("orderId=GPA.2"));
        assertEquals(AGSOperationCode.SubmitSuccess.ordinal(), submits.poll(10, TimeUnit.SECONDS)[0]);
        assertEquals(0, rows());
        // A server error: again, and checkClientUnFinishedPurchase resends the stored row.
        answers.add(new Object[]{500, "busy"});
        notify("GPA.3", "{\"orderId\":\"GPA.3\"}");
        assertTrue(posts.poll(10, TimeUnit.SECONDS).contains("orderId=GPA.3"));
        assertEquals(AGSOperationCode.SubmitAgain.ordinal(), submits.poll(10, TimeUnit.SECONDS)[0]);
        // This second post of GPA.3 is the resend, answered with the default 200 "success" because
        // the queue is now empty.
        assertTrue(posts.poll(10, TimeUnit.SECONDS).contains("orderId=GPA.3"));
        assertEquals(AGSOperationCode.SubmitSuccess.ordinal(), submits.poll(10, TimeUnit.SECONDS)[0]);
        assertEquals(0, rows());
    }

    @Test
    public void unconsumedStorePurchaseIsFinishedByTheIabCheck() throws Exception {
        // The purchase is left paid and unconsumed in the store, as if the app had stopped before
        // consuming it.
        String orderId = paidInStore("gem5", "order-9").getOrderId();

        AGSManager.getGooglePlayService().checkIabUnFinishedPurchase();
        assertTrue(posts.poll(10, TimeUnit.SECONDS).contains("orderId=" + orderId));
        assertEquals(AGSOperationCode.SubmitSuccess.ordinal(), submits.poll(10, TimeUnit.SECONDS)[0]);
    }

    @Test
    public void paidPurchaseThatCannotBeConsumedYetEndsWithAnError() throws Exception {
        Purchase paid = paidInStore("gem7", "order-7");
        // The paid purchase comes back while the helper still runs this activity's own flow.
        Intent intent = new Intent(game, BillingActivity.class).putExtra("sku", "gem7")
                .putExtra("orderId", "order-7").putExtra("requestCode", 10001);
        // The activity is only created, so its own purchase flow has started but has not finished
        // when the listener is called below.
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, intent).create().get();
        // The listener is private, so it is read by reflection to call it the way the helper
        // would.
        IabHelper.OnIabPurchaseFinishedListener listener = ReflectionHelpers.getField(billing, "mPurchaseFinishedListener");
        listener.onIabPurchaseFinished(new IabResult(0, "Purchase paid: gem7"), paid);
        assertTrue(billing.isFinishing());
        // Code 1 is the same code an unpaid purchase gives, so the game treats this as a failure.
        assertEquals(1, shadowOf(billing).getResultCode());
        // Lets work the listener posted to the main thread run before the purchase is consumed.
        shadowOf(Looper.getMainLooper()).idle();
        // The store's record as before this test.
        AGSManager.getGooglePlayService().getIabHelper().consumeAsync(paid, (purchase, result) -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storeReceiverLivesFromInitToDestroyAndNoKeyMeansNoBilling() throws Exception {
        ShadowApplication app = shadowOf(game.getApplication());
        // Stays -1 when no IabBroadcastReceiver is registered.
        int flags = -1;
        for (ShadowApplication.Wrapper wrapper : app.getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof IabBroadcastReceiver) flags = wrapper.flags;
        }
        // The store is another app, so its broadcast needs an exported receiver.
        assertEquals(Context.RECEIVER_EXPORTED, flags & Context.RECEIVER_EXPORTED);
        // Destroying the game activity must end billing: the helper is released and the store
        // receiver unregistered.
        new Instrumentation().callActivityOnDestroy(game); // the game ends
        assertNull(AGSManager.getGooglePlayService().getIabHelper());
        assertEquals(0, app.getReceiversForIntent(new Intent("com.android.vending.billing.PURCHASES_UPDATED")).size());

        // Without this meta-data key, initGooglePlay must not create a helper; port 1 is never
        // contacted because no billing starts.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.remove("CHANNEL_GOOGLE_PUBLIC_KEY");
        AGSManager.initGooglePlay(game, "http://127.0.0.1:1/notify");
        assertNull(AGSManager.getGooglePlayService().getIabHelper());
    }

    /**
     * The BillingActivity that the last buy ran; tests read its result code and result intent.
     */
    private Activity billingActivity;

    /** The engine's purchase command to the game, then the BillingActivity it opens runs to its end. */
    private Intent buy(String sku, String orderId) throws Exception {
        // Fields are joined by "@" with the command id first; the last field (100) is passed as
        // the engine sends it.
        AGMNativeManager.sendCommand("1006@cbPay@" + sku + "@" + orderId + "@100");
        Intent started = null;
        // The command reaches the game asynchronously, so this checks every 10 ms, up to 500 times
        // (about 5 s), for the activity the game started for a result.
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            started = shadowOf(game).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(game).getNextStartedActivityForResult().intent;
        }
        assertNotNull(started);
        assertEquals(BillingActivity.class.getName(), started.getComponent().getClassName());
        // The game must start BillingActivity with request code 10001;
        // paidPurchaseThatCannotBeConsumedYetEndsWithAnError builds its intent with the same code.
        assertEquals(10001, started.getIntExtra("requestCode", -1));
        ActivityController<BillingActivity> controller = Robolectric.buildActivity(BillingActivity.class, started).create();
        // Runs the work BillingActivity posted during create, so its purchase flow completes and
        // it finishes before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        billingActivity = controller.get();
        assertTrue(billingActivity.isFinishing());
        return started;
    }

    /** A purchase the store holds paid and not consumed, bought straight through the helper. */
    private Purchase paidInStore(String sku, String payload) throws Exception {
        IabHelper.checkout = PAID;
        IabHelper helper = AGSManager.getGooglePlayService().getIabHelper();
        // Setup and the purchase flow report through main-thread callbacks, so the looper is idled
        // after each call.
        helper.startSetup(result -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the lambda hand back the purchase, since a lambda cannot assign
        // a local.
        final Purchase[] paid = new Purchase[1];
        // No consume follows, so the purchase stays owned in the store for the caller's test.
        helper.launchPurchaseFlow(game, sku, 3, (result, purchase) -> paid[0] = purchase, payload);
        shadowOf(Looper.getMainLooper()).idle();
        return paid[0];
    }

    /** Stores a purchase row and sends its notify, as the consume step does. */
    private void notify(String orderId, String data) {
        ContentValues values = new ContentValues();
        values.put("appId", "com.norlavex.lib");
        values.put("orderId", orderId);
        values.put("signature", "sig");
        values.put("data", data);
        values.put("purchaseTime", "1");
        IabDBManager db = new IabDBManager(game);
        // The row is written first, so the notify's outcome can be checked by whether the row is
        // still there afterwards.
        db.tableReplace("GooglePlay", null, values);
        db.closeDB();
        GooglePlayService.getInstance().sendPurchaseNotify(values, "orderId", orderId);
    }

    private int rows() {
        IabDBManager db = new IabDBManager(game);
        // Each call opens and closes its own IabDBManager, so the count reflects rows that the
        // billing code has already written or removed.
        Cursor cursor = db.tableSelectAll("GooglePlay");
        int count = cursor.getCount();
        cursor.close();
        db.closeDB();
        return count;
    }
}
