/*
 * Turns passport broadcasts into UI results for the activity that registered this receiver. A
 * stateCode of 0 or 2 is treated as a lost connection. Any other value leads to the request type
 * and result being read from NativeManager. A successful quick, Google or Facebook login is
 * followed by queryAccount, and that reply saves the player, sets it in AGPCore, calls
 * callbackSuccess and then asks for the overlay permission. State is shared through the activity's
 * fields and the static me and agpProgress.
 */
package com.norlavex.platform.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.norlavex.platform.b.AGPDBManager;
import com.norlavex.platform.components.AGPAccountType;
import com.norlavex.platform.components.AGPCore;
import com.norlavex.platform.components.AGPTools;
import com.norlavex.platform.components.AGPLogUtil;
import com.norlavex.platform.components.AGPRequestType;
import com.norlavex.platform.components.AGPResponseCode;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPResUtil;

/**
 * Handles "com.norlavex.platform.RECEIVER" broadcasts for the activity it was built with. The intent
 * carries only stateCode; the request type, result code and account data are read back from
 * NativeManager.
 */
class IndexReceiver extends BroadcastReceiver {
    /**
     * The owning activity, whose fields and callbacks are used directly. Toasts and string lookups
     * go through the static AGPIndexActivity.me instead.
     */
    final AGPIndexActivity activity;

    IndexReceiver(AGPIndexActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AGPLogUtil.logPrint("[IndexReceiver][onReceive():START]");

        // A broadcast without the extra reads as 0 and takes the lost-connection branch.
        int stateCode = intent.getIntExtra("stateCode", 0);

        AGPDebugUtil.printInfo("stateCode = " + stateCode);

        // Only 0 and 2 count as lost connection; any other value, for example 1, goes on to read
        // the native reply.
        if (stateCode == 2 || stateCode == 0) {
            AGPIndexActivity.agpProgress.dismiss();

            Toast.makeText(
                    AGPIndexActivity.me,
                    AGPIndexActivity.me.getString(AGPResUtil.getStringId(AGPIndexActivity.me,
                            "egls_agp_lost_connection")),
                    Toast.LENGTH_SHORT
            ).show();
        } else {
            // Compared with AGPRequestType ordinals. A type that matches none of the four branches
            // only produces the log lines.
            int requestCode = NativeManager.getPassportRequestType();

            AGPDebugUtil.printInfo("requestCode = " + requestCode);

            if (requestCode == AGPRequestType.loginQuick.ordinal()) {
                int resultCode = NativeManager.getPassportResponse();

                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                // A successful login is not final. It sets both flags, records the login kind as
                // the decimal AGPAccountType ordinal, and sends queryAccount with the new token;
                // that reply comes back as another broadcast with AGPRequestType.queryAccount.
                if (resultCode == 0) {
                    AGPDebugUtil.printInfo(
                            AGPIndexActivity.me.getString(
                                    AGPResUtil.getStringId(
                                            AGPIndexActivity.me,
                                            "egls_agp_login_success"
                                    )
                            )
                    );

                    activity.isLoginSuccess = true;
                    activity.isNeedRefreshLastData = true;

                    AGPCore.getInstance().setTokenFailure(false);
                    // The account kind is passed to indexAGPPlayer as text, for example an ordinal
                    // of 0 becomes "0".
                    activity.indexAGPPlayer.a(AGPAccountType.Quick.ordinal() + "");

                    NativeManager.queryAccount(NativeManager.getLoginToken());
                } else if (resultCode == AGPResponseCode.LOGIN_FAIL.ordinal()) {
                    // The failure flag set here is read by onClick as the autoLogin argument for
                    // the next Google or Facebook sign-in.
                    AGPCore.getInstance().setTokenFailure(true);

                    AGPDebugUtil.printInfo(
                            AGPIndexActivity.me.getString(
                                    AGPResUtil.getStringId(
                                            AGPIndexActivity.me,
                                            "egls_agp_token_failure"
                                    )
                            )
                    );

                    activity.callbackReLogin(AGPAccountType.Quick.ordinal());
                } else {
                    // Any result other than success or LOGIN_FAIL is shown with the native message
                    // through callbackFail.
                    String resultMsg = NativeManager.getPassportMessage();

                    activity.callbackFail(resultCode, resultMsg);
                }
            } else if (requestCode == AGPRequestType.loginThirdGoogle.ordinal()) {
                int resultCode = NativeManager.getPassportResponse();

                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                if (resultCode == 0) {
                    AGPDebugUtil.printInfo(
                            AGPIndexActivity.me.getString(
                                    AGPResUtil.getStringId(
                                            AGPIndexActivity.me,
                                            "egls_agp_login_success"
                                    )
                            )
                    );

                    activity.isLoginSuccess = true;
                    activity.isNeedRefreshLastData = true;

                    AGPCore.getInstance().setTokenFailure(false);
                    activity.indexAGPPlayer.a(AGPAccountType.GooglePlus.ordinal() + "");

                    NativeManager.queryAccount(NativeManager.getLoginToken());
                } else if (resultCode == AGPResponseCode.LOGIN_FAIL.ordinal()) {
                    AGPCore.getInstance().setTokenFailure(true);

                    AGPDebugUtil.printInfo(
                            AGPIndexActivity.me.getString(
                                    AGPResUtil.getStringId(
                                            AGPIndexActivity.me,
                                            "egls_agp_token_failure"
                                    )
                            )
                    );

                    activity.callbackReLogin(AGPAccountType.GooglePlus.ordinal());
                } else {
                    String resultMsg = NativeManager.getPassportMessage();

                    activity.callbackFail(resultCode, resultMsg);
                }
            } else if (requestCode == AGPRequestType.loginThirdFacebook.ordinal()) {
                int resultCode = NativeManager.getPassportResponse();

                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                if (resultCode == 0) {
                    AGPDebugUtil.printInfo(
                            AGPIndexActivity.me.getString(
                                    AGPResUtil.getStringId(
                                            AGPIndexActivity.me,
                                            "egls_agp_login_success"
                                    )
                            )
                    );

                    activity.isLoginSuccess = true;
                    activity.isNeedRefreshLastData = true;

                    AGPCore.getInstance().setTokenFailure(false);
                    activity.indexAGPPlayer.a(AGPAccountType.Facebook.ordinal() + "");

                    NativeManager.queryAccount(NativeManager.getLoginToken());
                } else if (resultCode == AGPResponseCode.LOGIN_FAIL.ordinal()) {
                    AGPCore.getInstance().setTokenFailure(true);

                    AGPDebugUtil.printInfo(
                            AGPIndexActivity.me.getString(
                                    AGPResUtil.getStringId(
                                            AGPIndexActivity.me,
                                            "egls_agp_token_failure"
                                    )
                            )
                    );

                    activity.callbackReLogin(AGPAccountType.Facebook.ordinal());
                } else {
                    String resultMsg = NativeManager.getPassportMessage();

                    activity.callbackFail(resultCode, resultMsg);
                }
            } else if (requestCode == AGPRequestType.queryAccount.ordinal()) {
                int resultCode = NativeManager.getPassportResponse();

                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                if (resultCode == 0) {
                    AGPDebugUtil.printInfo(
                            AGPIndexActivity.me.getString(
                                    AGPResUtil.getStringId(
                                            AGPIndexActivity.me,
                                            "egls_agp_query_account_success"
                                    )
                            )
                    );

                    // A successful queryAccount reply is acted on only after this activity's own
                    // login succeeded; otherwise it falls through with no action.
                    if (activity.isLoginSuccess) {
                        // The token, account id, account, mobile and mail are each read from
                        // NativeManager and handed to indexAGPPlayer in turn.
                        String eglsToken = NativeManager.getLoginToken();

                        activity.indexAGPPlayer.e(eglsToken);

                        String openId = NativeManager.getLoginPassportAccountId();

                        activity.indexAGPPlayer.c(openId);

                        String eglsAccount = NativeManager.getLoginPassportAccount();

                        activity.indexAGPPlayer.b(eglsAccount, true);

                        String accountMobile = NativeManager.getAccountMobile();

                        activity.indexAGPPlayer.g(accountMobile);

                        String accountMail = NativeManager.getAccountMail();

                        activity.indexAGPPlayer.h(accountMail);

                        // Built on me. It is closed right after the insert, so it is not kept open
                        // between broadcasts.
                        AGPDBManager indexData = new AGPDBManager(AGPIndexActivity.me);

                        // The refresh calls run before the player is added and before
                        // indexData.close(), so the saved data already includes them.
                        if (activity.isNeedRefreshLastData) {
                            indexData.clearLastPlayer();
                            indexData.deleteEglsAccount(activity.indexAGPPlayer.d());
                        }

                        indexData.insertPlayer(activity.indexAGPPlayer);
                        indexData.close();

                        // AGPCore holds the player before callbackSuccess reports the login.
                        AGPCore.getInstance().setPlayer(activity.indexAGPPlayer);

                        // The values passed to callbackSuccess are read back from indexAGPPlayer,
                        // not from NativeManager.
                        String gameToken = activity.indexAGPPlayer.h();

                        String gameUid = activity.indexAGPPlayer.f();

                        String gameAccount = activity.indexAGPPlayer.d();

                        String gameMsg = activity.indexAGPPlayer.a();

                        activity.callbackSuccess(resultCode, gameToken, gameUid,
                                gameAccount, gameMsg);

                        // callbackSuccess has already dismissed the dialog. The permission
                        // callbacks now decide when the screen closes.
                        activity.checkRunTimePermission(AGPTools.DRAW_OVERLAYS);
                    }
                } else {
                    // A failed account query goes to callbackFail even though the login before it
                    // succeeded.
                    String resultMsg = NativeManager.getPassportMessage();

                    activity.callbackFail(resultCode, resultMsg);
                }
            }
        }

        AGPLogUtil.logPrint("[IndexReceiver][onReceive():END]");
    }
}
