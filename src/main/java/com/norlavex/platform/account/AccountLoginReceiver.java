package com.norlavex.platform.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.norlavex.platform.b.b;
import com.norlavex.platform.components.a;
import com.norlavex.platform.components.r;
import com.norlavex.platform.components.s;
import com.norlavex.platform.components.t;
import com.norlavex.platform.components.u;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.f;

/**
 * Handles "com.norlavex.platform.RECEIVER" broadcasts for AGPAccountLoginActivity. The intent
 * carries only stateCode; the request type, result code and account data are read back from
 * NativeManager.
 */
class AccountLoginReceiver extends BroadcastReceiver {
    final AGPAccountLoginActivity activity;

    AccountLoginReceiver(AGPAccountLoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        a.b("[AccountLoginReceiver][onReceive():START]");

        int stateCode = intent.getIntExtra("stateCode", 0);
        AGPDebugUtil.printInfo("stateCode = " + stateCode);

        if (stateCode == 2 || stateCode == 0) {
            AGPAccountLoginActivity.agpProgress.dismiss();
            Toast.makeText(AGPAccountLoginActivity.me,
                    AGPAccountLoginActivity.me.getString(f.c(AGPAccountLoginActivity.me, "egls_agp_lost_connection")),
                    Toast.LENGTH_SHORT).show();
        } else {
            int requestCode = NativeManager.getPassportRequestType();
            AGPDebugUtil.printInfo("requestCode = " + requestCode);

            if (requestCode == r.login.ordinal()) {
                int resultCode = NativeManager.getPassportResponse();
                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                // As with every login kind: success clears the token-failure flag and asks for the
                // account with the new token; that answer comes as r.queryAccount.
                if (resultCode == 0) {
                    AGPDebugUtil.printInfo(AGPAccountLoginActivity.me.getString(
                            f.c(AGPAccountLoginActivity.me, "egls_agp_login_success")));
                    activity.isLoginSuccess = true;
                    u.a().j(false);
                    activity.accountLoginAGPPlayer.a(t.EGLS.ordinal() + "");
                    NativeManager.queryAccount(NativeManager.getLoginToken());
                } else {
                    if (resultCode == s.LOGIN_FAIL.ordinal()) {
                        u.a().j(true);
                    }
                    // A wrong password comes back as s.AUTHENTICATION_FAIL with the passport's
                    // message.
                    activity.callbackFail(resultCode, NativeManager.getPassportMessage());
                }
            } else if (requestCode == r.queryAccount.ordinal()) {
                int resultCode = NativeManager.getPassportResponse();
                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                if (resultCode == 0) {
                    // A query this screen's login did not start is left alone.
                    if (activity.isLoginSuccess) {
                        activity.accountLoginAGPPlayer.e(NativeManager.getLoginToken());
                        activity.accountLoginAGPPlayer.c(NativeManager.getLoginPassportAccountId());
                        activity.accountLoginAGPPlayer.b(NativeManager.getLoginPassportAccount(), true);
                        activity.accountLoginAGPPlayer.g(NativeManager.getAccountMobile());
                        activity.accountLoginAGPPlayer.h(NativeManager.getAccountMail());

                        // The player replaces any older row of the same account and becomes the
                        // last used one.
                        b playerDb = new b(AGPAccountLoginActivity.me);
                        playerDb.a();
                        playerDb.a(activity.accountLoginAGPPlayer.d());
                        playerDb.a(activity.accountLoginAGPPlayer);
                        playerDb.d();
                        u.a().a(activity.accountLoginAGPPlayer);

                        activity.callbackSuccess(resultCode,
                                activity.accountLoginAGPPlayer.h(),
                                activity.accountLoginAGPPlayer.f(),
                                activity.accountLoginAGPPlayer.d(),
                                activity.accountLoginAGPPlayer.a());
                        activity.checkRunTimePermission(32226);
                    }
                } else {
                    activity.callbackFail(resultCode, NativeManager.getPassportMessage());
                }
            }
        }

        a.b("[AccountLoginReceiver][onReceive():END]");
    }
}
