/*
 * Shows the smallest game built on EglsGameBaseActivity. It supplies a native handler, starts the
 * socialization SDK in initData, and sends account login results back to a game script in init.
 * Login and pay commands go to the account screens and to Google Play billing. The two overrides
 * at the bottom forward activity results to AGSManager and call onDestory when the activity ends.
 */
package com.norlavex.example;

import android.content.Intent;
import android.os.Bundle;

import com.norlavex.lib.EglsGameBaseActivity;
import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.components.AGMController;
import com.norlavex.manager.components.AGMNativeHandler;
import com.norlavex.platform.account.AGPAlreadyLoginActivity;
import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.b.AGPDBManager;
import com.norlavex.platform.components.AGPCore;
import com.norlavex.platform.interfaces.OnAGPLoginListener;
import com.norlavex.socialization.components.AGSManager;

/** The README's example: a game on the SDK (kept here so that it keeps compiling). */
public class ExampleGameActivity extends EglsGameBaseActivity {
    @Override
    protected AGMNativeHandler initHandler() {
        return new AGMNativeHandler();
    }

    @Override
    protected void initData() {
        // Runs before init: the tests show the shell's order as initHandler, initOK, initData,
        // init.
        AGSManager.initSDK(this);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        AGPCore.getInstance().init(this); // hand the game to the account layer
        AGPCore.getInstance().setOnAGPLoginListener(new OnAGPLoginListener() {
            @Override
            public void onLoginProcess(int resultCode, String token, String uid, String msg) {
                // The result code, uid and token reach the script as one pipe-joined string; for
                // example, code 0, uid 42 and token abc give "0|42|abc".
                AGMController.getInstance().runScripts(loginCallBackScriptName, resultCode + "|" + uid + "|" + token);
            }

            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onTokenFailure() {
            }
        });
        AGSManager.initGooglePlay(this, "https://pay.example.com/notify");
    }

    @Override
    protected void login(AGMCommander.LoginCmd cmd) {
        // The player store is opened only for this check and closed at once. A stored player
        // selects the already-logged-in screen; otherwise the index screen opens.
        AGPDBManager players = new AGPDBManager(this);
        boolean returning = players.hasPlayer(); // a player is stored
        players.close();
        startActivity(new Intent(this, returning ? AGPAlreadyLoginActivity.class : AGPIndexActivity.class));
    }

    @Override
    protected void pay(AGMCommander.PurchaseCmd cmd) {
        AGSManager.getGooglePlayService().requestPurchase(this, cmd.getProductId(), cmd.getOrderId(), 10001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Calls the base class first, then hands the same result to AGSManager; this is the path
        // the purchase started in pay takes back.
        AGSManager.onActivityResult(requestCode, resultCode, data); // billing results
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AGSManager.onDestory();
    }
}
