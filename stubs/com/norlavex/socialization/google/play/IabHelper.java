// Stand-in for the Play billing helper set (IabHelper, IabResult, Purchase, Inventory,
// IabBroadcastReceiver): the store cannot be had here. It keeps the store's record of paid,
// unconsumed purchases in memory and answers each call later on the caller's looper, as the
// real helper does. Every purchase is answered UNPAID: only the checkout that a test sets may
// pay one.
package com.norlavex.socialization.google.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Whether the player pays for a purchase (sku, developer payload).
     */
    public interface Checkout {
        boolean pay(String sku, String developerPayload);
    }

    /**
     * The stand-in's own checkout: the player never pays.
     */
    public static final Checkout UNPAID = new Checkout() {
        public boolean pay(String sku, String developerPayload) {
            return false;
        }
    };

    public static Checkout checkout = UNPAID;

    /** The store's record: paid and not yet consumed purchases, by sku. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

    private final String packageName;
    private final String publicKey;
    private boolean isSetupDone = false;
    private boolean isDebugLog = false;
    private String asyncOperation = null;

    public IabHelper(Context context, String publicKey) {
        this.packageName = context.getPackageName();
        this.publicKey = publicKey;
    }

    public void enableDebugLogging(boolean enable) {
        isDebugLog = enable;
    }

    public boolean getSetupDone() {
        return isSetupDone;
    }

    /**
     * Always succeeds at once without binding a billing service, while the real helper can report
     * billing as unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        isSetupDone = true;
        later(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "Setup successful"));
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String developerPayload)
            throws IabAsyncInProgressException {
        start("launchPurchaseFlow");
        final IabResult result;
        Purchase purchase = null;
        synchronized (owned) {
            // Without setup this answers result 6 where the real helper throws
            // IllegalStateException, and a paid purchase is recorded at once, with no store screen
            // or handleActivityResult step.
            if (!isSetupDone) {
                result = new IabResult(6, "Billing not set up");
            } else if (owned.containsKey(sku)) {
                result = new IabResult(7, "Item already owned: " + sku);
            } else if (!checkout.pay(sku, developerPayload)) {
                result = new IabResult(1, "Purchase not paid: " + sku);
            } else {
                purchase = record(sku, developerPayload);
                owned.put(sku, purchase);
                result = new IabResult(0, "Purchase paid: " + sku);
            }
        }
        final Purchase answer = purchase;
        later(new Runnable() {
            public void run() {
                end(result);
                listener.onIabPurchaseFinished(result, answer);
            }
        });
    }

    /**
     * The stand-in starts no store screen, so no activity result is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        start("consume");
        final IabResult result;
        synchronized (owned) {
            // Unlike the real helper, this checks no setup, so consuming also works after
            // disposeWhenFinished.
            result = purchase != null && owned.remove(purchase.getSku()) != null
                    ? new IabResult(0, "Consumed")
                    : new IabResult(8, "Item not owned");
        }
        later(new Runnable() {
            public void run() {
                end(result);
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        start("queryInventory");
        final Inventory inventory;
        synchronized (owned) {
            // The record is in memory and shared by all helpers, so each new process starts with
            // nothing owned, unlike the store.
            inventory = new Inventory(owned);
        }
        final IabResult result = isSetupDone ? new IabResult(0, "Inventory refreshed") : new IabResult(6, "Billing not set up");
        later(new Runnable() {
            public void run() {
                end(result);
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void disposeWhenFinished() {
        isSetupDone = false;
    }

    private synchronized void start(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + ": " + asyncOperation + " is in progress");
        }
        asyncOperation = operation;
    }

    private synchronized void end(IabResult result) {
        if (isDebugLog) {
            Log.d("IabHelper", asyncOperation + ": " + result);
        }
        asyncOperation = null;
    }

    private Purchase record(String sku, String developerPayload) {
        String orderId = "GPA." + UUID.randomUUID();
        try {
            String json = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
            // The store signs with its own private key; the stand-in digests the data with the key it has.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((publicKey + json).getBytes("UTF-8"));
            // Nothing here checks this signature against publicKey, while the real helper verifies
            // each purchase with it.
            return new Purchase(orderId, sku, developerPayload, json, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void later(Runnable runnable) {
        Looper looper = Looper.myLooper();
        new Handler(looper != null ? looper : Looper.getMainLooper()).post(runnable);
    }
}
