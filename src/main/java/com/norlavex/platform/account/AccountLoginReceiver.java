/*
 * Drives the two passport steps of the password login for AGPAccountLoginActivity. A login answer
 * with result 0 sets isLoginSuccess, tags the pending player as EGLS and asks for the account. The
 * queryAccount answer then fills the player, saves it as the last player, reports success and
 * starts the draw-overlays permission step. Non-zero results go to callbackFail. Other request
 * types are ignored, and the static me and agpProgress are read alongside the activity reference.
 */
package com.norlavex.platform.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.norlavex.platform.b.AGPDBManager;
import com.norlavex.platform.components.AGPAccountType;
import com.norlavex.platform.components.AGPCore;
import com.norlavex.platform.components.AGPLogUtil;
import com.norlavex.platform.components.AGPRequestType;
import com.norlavex.platform.components.AGPResponseCode;
import com.norlavex.platform.components.AGPTools;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPResUtil;

/**
 * Handles "com.norlavex.platform.RECEIVER" broadcasts for AGPAccountLoginActivity. The intent
 * carries only stateCode; the request type, result code and account data are read back from
 * NativeManager.
 */
class AccountLoginReceiver extends BroadcastReceiver {
    /**
     * The instance that registered this receiver; its player and isLoginSuccess carry state from
     * the login step to the query step.
     */
    final AGPAccountLoginActivity activity;

    AccountLoginReceiver(AGPAccountLoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AGPLogUtil.logPrint("[AccountLoginReceiver][onReceive():START]");

        int stateCode = intent.getIntExtra("stateCode", 0);
        AGPDebugUtil.printInfo("stateCode = " + stateCode);

        // 0 is also the default when stateCode is missing, so such a broadcast counts as a lost
        // connection: the progress closes and no listener is called.
        if (stateCode == 2 || stateCode == 0) {
            AGPAccountLoginActivity.agpProgress.dismiss();
            Toast.makeText(AGPAccountLoginActivity.me,
                    AGPAccountLoginActivity.me.getString(AGPResUtil.getStringId(AGPAccountLoginActivity.me, "egls_agp_lost_connection")),
                    Toast.LENGTH_SHORT).show();
        } else {
            // The request type and results are read from NativeManager and compared with enum
            // ordinals.
            int requestCode = NativeManager.getPassportRequestType();
            AGPDebugUtil.printInfo("requestCode = " + requestCode);

            if (requestCode == AGPRequestType.login.ordinal()) {
                int resultCode = NativeManager.getPassportResponse();
                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                // As with every login kind: success clears the token-failure flag and asks for the
                // account with the new token; that answer comes as AGPRequestType.queryAccount.
                if (resultCode == 0) {
                    AGPDebugUtil.printInfo(AGPAccountLoginActivity.me.getString(
                            AGPResUtil.getStringId(AGPAccountLoginActivity.me, "egls_agp_login_success")));
                    activity.isLoginSuccess = true;
                    AGPCore.getInstance().setTokenFailure(false);
                    // Stored as decimal text of the ordinal, the form AGPAccountLoginActivity
                    // compares when it prefills the account.
                    activity.accountLoginAGPPlayer.a(AGPAccountType.EGLS.ordinal() + "");
                    // The player is not saved yet; that waits for the queryAccount answer.
                    NativeManager.queryAccount(NativeManager.getLoginToken());
                } else {
                    if (resultCode == AGPResponseCode.LOGIN_FAIL.ordinal()) {
                        // Only LOGIN_FAIL sets the token-failure flag; other failures leave it as
                        // it was.
                        AGPCore.getInstance().setTokenFailure(true);
                    }
                    // A wrong password comes back as s.AUTHENTICATION_FAIL with the passport's
                    // message.
                    activity.callbackFail(resultCode, NativeManager.getPassportMessage());
                }
            } else if (requestCode == AGPRequestType.queryAccount.ordinal()) {
                int resultCode = NativeManager.getPassportResponse();
                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                if (resultCode == 0) {
                    // A query this screen's login did not start is left alone.
                    if (activity.isLoginSuccess) {
                        activity.accountLoginAGPPlayer.e(NativeManager.getLoginToken());
                        activity.accountLoginAGPPlayer.c(NativeManager.getLoginPassportAccountId());
                        // Encrypted on the way in, like the typed account set in onClick.
                        activity.accountLoginAGPPlayer.b(NativeManager.getLoginPassportAccount(), true);
                        activity.accountLoginAGPPlayer.g(NativeManager.getAccountMobile());
                        activity.accountLoginAGPPlayer.h(NativeManager.getAccountMail());

                        // The player replaces any older row of the same account and becomes the
                        // last used one.
                        AGPDBManager playerDb = new AGPDBManager(AGPAccountLoginActivity.me);
                        playerDb.clearLastPlayer();
                        // deleteEglsAccount is given the encrypted account from d().
                        playerDb.deleteEglsAccount(activity.accountLoginAGPPlayer.d());
                        playerDb.insertPlayer(activity.accountLoginAGPPlayer);
                        playerDb.close();
                        AGPCore.getInstance().setPlayer(activity.accountLoginAGPPlayer);

                        // The token, uid and account are passed in their stored form, so the EGLS
                        // account reaches the listener encrypted.
                        activity.callbackSuccess(resultCode,
                                activity.accountLoginAGPPlayer.h(),
                                activity.accountLoginAGPPlayer.f(),
                                activity.accountLoginAGPPlayer.d(),
                                activity.accountLoginAGPPlayer.a());
                        // The screen stays open here; finishLogin in the permission callbacks
                        // closes it.
                        activity.checkRunTimePermission(AGPTools.DRAW_OVERLAYS);
                    }
                } else {
                    // A failed query reaches callbackFail whether or not this screen's login
                    // started it, since isLoginSuccess is checked only on success.
                    activity.callbackFail(resultCode, NativeManager.getPassportMessage());
                }
            }
        }

        AGPLogUtil.logPrint("[AccountLoginReceiver][onReceive():END]");
    }
}
