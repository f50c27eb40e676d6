/*
 * Runs one Google Play purchase for a caller: initData reads the sku, order id, app id and request
 * code from the launching Intent, the shared IabHelper from GooglePlayService is set up if needed,
 * and the purchase flow is launched with the order id as developer payload. When the flow reports
 * back through onActivityResult, the payload is checked against the order id and the purchase is
 * consumed. A consumed purchase is written to the local "GooglePlay" table and returned to the
 * caller as result extras. Every exit sets a result code and marks consumption finished before
 * finish(), and the back key is held while a consume is pending.
 */
package com.norlavex.socialization.google.play;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.norlavex.socialization.utils.AGSDebugUtil;
import com.norlavex.socialization.utils.AGSResUtil;

public class BillingActivity extends Activity {
    /**
     * Result codes for the caller: 0 comes with an Intent of purchase extras, while 1 is set
     * without any extras.
     */
    private static final int BILLING_RESULT_OK = 0;
    private static final int BILLING_RESULT_ERROR = 1;

    private String appId = null;
    private String payKey = null;
    private String currentSku = null;
    private String currentOrderId = null;

    /**
     * Set to this in initData and used as the Context for error codes and the database manager.
     */
    private Activity me = null;
    /**
     * Stays -1 when the Intent has no "requestCode" extra, which sends onCreate down the setup
     * path.
     */
    private int currentRequestCode = -1;
    /**
     * Becomes true only once a matching purchase is handed to consumeAsync, and from then on the
     * back key is held.
     */
    private boolean isPurchasing = false;
    /**
     * Set on every path that calls finish() during the flow, so a back press after that can close
     * the activity.
     */
    private boolean isConsumeFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first, because both launch paths below read the fields it fills.
        initData();

        // The setup path is taken when the request code is negative or the helper has not finished
        // setup; a successful setup then launches the same purchase flow as the else branch.
        if (!(currentRequestCode > -1) || !GooglePlayService.getInstance().getIabHelper().getSetupDone()) {
            if (GooglePlayService.getInstance().getIabHelper() != null) {
                GooglePlayService.getInstance().getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {

                        // A failed setup ends the activity with an error result and code BA002,
                        // and no purchase is attempted.
                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            setResult(BILLING_RESULT_ERROR);
                            isConsumeFinished = true;
                            AGSDebugUtil.showErrorCode(me, "BA002");

                            finish();

                        } else {
                            try {
                                // currentOrderId is passed as the developer payload, and
                                // verifyDeveloperPayload later compares it with what the purchase
                                // carries back.
                                GooglePlayService.getInstance().getIabHelper().launchPurchaseFlow(BillingActivity.this, currentSku, currentRequestCode, mPurchaseFinishedListener, currentOrderId);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                                setResult(BILLING_RESULT_ERROR);
                                isConsumeFinished = true;
                                AGSDebugUtil.showErrorCode(me, "BA001");
                                finish();
                            }
                        }

                    }
                });
            }
        } else {
            try {
                GooglePlayService.getInstance().getIabHelper().launchPurchaseFlow(BillingActivity.this, currentSku, currentRequestCode, mPurchaseFinishedListener, currentOrderId);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                setResult(BILLING_RESULT_ERROR);
                isConsumeFinished = true;
                AGSDebugUtil.showErrorCode(me, "BA001");
                finish();
            }
        }
    }

    /**
     * Invoked by IabHelper while it handles the forwarded activity result, and it decides whether
     * the purchase moves on to consumption.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            AGSDebugUtil.logPrint("[BillingActivity][onIabPurchaseFinished():START]");

            // A failed flow ends with an error result but shows no error code, unlike the other
            // failure paths.
            if (result.isFailure()) {
                setResult(BILLING_RESULT_ERROR);
                isConsumeFinished = true;
                finish();
                return;
            } else if (!verifyDeveloperPayload(purchase)) {
                setResult(BILLING_RESULT_ERROR);
                isConsumeFinished = true;
                AGSDebugUtil.showErrorCode(me, "BA004");
                finish();
                return;
            }

            // Only a purchase of the SKU this activity was started for is consumed. For any other
            // SKU no result is set and the activity is not finished on this path.
            if (purchase != null && purchase.getSku().equals(currentSku)) {
                isPurchasing = true;
                try {
                    GooglePlayService.getInstance().getIabHelper().consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    setResult(BILLING_RESULT_ERROR);
                    isConsumeFinished = true;
                    AGSDebugUtil.showErrorCode(me, "BA005");
                    finish();
                }
            }
            AGSDebugUtil.logPrint("[BillingActivity][onIabPurchaseFinished():END]");
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    AGSDebugUtil.logPrint("[BillingActivity][onConsumeFinished():START]");
                    // Milliseconds since the epoch, taken at consume completion; the same string
                    // is both stored and returned.
                    String purchaseTime = System.currentTimeMillis() + "";
                    AGSDebugUtil.logPrint("purchaseTime = " + purchaseTime);
                    if (purchase == null) {
                        setResult(BILLING_RESULT_ERROR);
                        isConsumeFinished = true;
                        AGSDebugUtil.showErrorCode(me, "BA006");
                        finish();

                    } else if (purchase.getPurchaseState() != 0) {
                        setResult(BILLING_RESULT_ERROR);
                        isConsumeFinished = true;
                        AGSDebugUtil.showErrorCode(me, "BA007");
                        finish();

                    } else {
                        if (result.isSuccess()) {
                            try {
                                // 取得所需數據
                                String sig = purchase.getSignature();
                                String data = purchase.getOriginalJson();
                                String orderId = purchase.getOrderId();
                                String extra1 = purchase.getDeveloperPayload();

                                AGSDebugUtil.logPrint("[BillingActivity][onConsumeFinished():REPLACE DATA START]");

                                // 將內購成功資料記錄	至資料庫
                                IabDBManager manager = new IabDBManager(me);
                                // Column values for the new row, including appId, which came from
                                // the Intent rather than from the purchase.
                                ContentValues map = new ContentValues();
                                map.put("appId", appId);
                                map.put("orderId", orderId);
                                map.put("signature", sig);
                                map.put("data", data);
                                map.put("purchaseTime", purchaseTime);
                                map.put("extra_1", extra1);
                                try {
                                    // closeDB runs in the finally block even if the replace
                                    // throws, and such an exception then reaches the outer catch
                                    // and ends with BA008.
                                    manager.tableReplace("GooglePlay", null, map);
                                } finally {
                                    manager.closeDB();
                                }

                                AGSDebugUtil.logPrint("[BillingActivity][onConsumeFinished():REPLACE DATA END]");

                                // 將購買成功資料傳回調用方
                                Intent iabIntent = new Intent();
                                // The returned extras hold status, orderId, signature, data and
                                // purchaseTime. The developer payload is stored in the database
                                // but is not returned.
                                Bundle bundle = new Bundle();
                                bundle.putString("status", "success");
                                bundle.putString("orderId", orderId);
                                bundle.putString("signature", sig);
                                bundle.putString("data", data);
                                bundle.putString("purchaseTime", purchaseTime);
                                iabIntent.putExtras(bundle);
                                setResult(BILLING_RESULT_OK, iabIntent);

                                isConsumeFinished = true;

                                AGSDebugUtil.logPrint("[BillingActivity][onConsumeFinished():END]");
                                finish();

                            } catch (Exception e) {
                                AGSDebugUtil.logPrint("[BillingActivity][onConsumeFinished():REPLACE DATA ERROR]");
                                e.printStackTrace();
                                setResult(BILLING_RESULT_ERROR);
                                isConsumeFinished = true;
                                AGSDebugUtil.showErrorCode(me, "BA008");
                                finish();
                            }
                        } else {

                            setResult(BILLING_RESULT_ERROR);
                            isConsumeFinished = true;
                            AGSDebugUtil.showErrorCode(me, "BA009");
                            finish();

                        }
                    }
                }
            };

    /**
     * Results are offered to the helper first, which is how mPurchaseFinishedListener gets called;
     * only results it does not claim go to the default handling.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AGSDebugUtil.logPrint("[BillingActivity][onActivityResult():START]");

        // Pass on the activity result to the helper for handling
        if (!GooglePlayService.getInstance().getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }

        AGSDebugUtil.logPrint("[BillingActivity][onActivityResult():END]");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AGSDebugUtil.logPrint("[BillingActivity][onKeyDown():START]");
        boolean isBlock = false;
        // Only the first back event of a press is inspected, and auto-repeat events pass straight
        // through.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            // 已送出購買商品但尚未補單時阻擋back鍵的功能
            if (this.isPurchasing) {
                isBlock = true;
                // Once consumption has finished the activity closes itself; until then the press
                // is swallowed and a toast explains that data is still being submitted.
                if (this.isConsumeFinished) {
                    AGSDebugUtil.logPrint("isConsumeFinished = " + isConsumeFinished);
                    AGSDebugUtil.logPrint("[BillingActivity][onKeyDown():END]");
                    finish();
                } else {

                    // The message is looked up by resource name at runtime instead of through a
                    // generated R constant.
                    int msgId = AGSResUtil.getStringId(this, "egls_agg_submitting_data");
                    String msg = getString(msgId) + "";
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                    AGSDebugUtil.logPrint("isConsumeFinished = " + isConsumeFinished);
                    AGSDebugUtil.logPrint("[BillingActivity][onKeyDown():END]");

                }
            }
        }

        // Back presses before a consume starts fall through to the default Activity handling.
        if (!isBlock) {
            AGSDebugUtil.logPrint("[BillingActivity][onKeyDown():END]");
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    /**
     * Verifies the developer payload of a purchase.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        AGSDebugUtil.logPrint("[BillingActivity][verifyDeveloperPayload():START]");
        String responsePayload = p.getDeveloperPayload();
        AGSDebugUtil.logPrint("[BillingActivity][verifyDeveloperPayload():responsePayload = " + responsePayload + "]");
        AGSDebugUtil.logPrint("[BillingActivity][verifyDeveloperPayload():currentOrderId = " + currentOrderId + "]");
        AGSDebugUtil.logPrint("[BillingActivity][verifyDeveloperPayload():END]");

        // The check is an exact string match, so a null payload always fails. For example, an
        // order id of "A1" passes only when the payload is also "A1".
        return (responsePayload != null && responsePayload.equals(currentOrderId));
    }

    private void initData() {
        AGSDebugUtil.logPrint("[BillingActivity][initData():START]");
        me = this;
        Intent intent = getIntent();
        currentSku = intent.getStringExtra("sku");
        AGSDebugUtil.logPrint("currentSku = " + currentSku);

        currentOrderId = intent.getStringExtra("orderId");
        AGSDebugUtil.logPrint("currentOrderId = " + currentOrderId);

        appId = intent.getStringExtra("appId");
        AGSDebugUtil.logPrint("appId = " + appId);

        payKey = intent.getStringExtra("payKey");
        // the key itself is not logged
        AGSDebugUtil.logPrint("payKey set = " + (payKey != null));

        // A missing extra yields -1, which the condition in onCreate treats like an unfinished
        // setup.
        currentRequestCode = intent.getIntExtra("requestCode", -1);
        AGSDebugUtil.logPrint("currentRequestCode = " + currentRequestCode);
        AGSDebugUtil.logPrint("[GoogleIAB][initData():END]");
    }

}
