package com.norlavex.platform.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.a.AGPPlayer;
import com.norlavex.platform.components.AGPAccountType;
import com.norlavex.platform.components.AGPCore;
import com.norlavex.platform.components.AGPIgawHelper;
import com.norlavex.platform.components.AGPLogUtil;
import com.norlavex.platform.components.AGPOperation;
import com.norlavex.platform.components.AGPProgressDialog;
import com.norlavex.platform.components.AGPTools;
import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPFileUtil;
import com.norlavex.platform.utils.AGPResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Login with an account and its password. AGPIndexActivity starts it with no extras;
 * AGPAlreadyLoginActivity puts "from" = "already", "isOtherAccount", and the stored "accountType"
 * and "userAccount" (encrypted, as the player store keeps it) to prefill a known EGLS account.
 * Passport results arrive as broadcasts to AccountLoginReceiver.
 */
public class AGPAccountLoginActivity extends Activity implements View.OnClickListener {
    /**
     * Static so AccountLoginReceiver and the dialogs can reach the live instance; every onCreate
     * overwrites them in initData.
     */
    static Activity me;
    static AGPProgressDialog agpProgress = null;
    private AccountLoginReceiver accountLoginReceiver;
    /**
     * Set by the receiver when the login succeeded; only then is the following account query used.
     */
    boolean isLoginSuccess = false;
    /**
     * Built on each login tap with the typed account and password; the receiver adds the passport
     * data after queryAccount succeeds.
     */
    AGPPlayer accountLoginAGPPlayer = null;
    /**
     * "already" when AGPAlreadyLoginActivity started this screen; close and Back return there,
     * otherwise to AGPIndexActivity.
     */
    private String from;

    private int ibHeadCloseId;
    private ImageButton ibHeadClose;
    private int etAccountLoginAccountId;
    private EditText etAccountLoginAccount;
    private int etAccountLoginPasswordId;
    private EditText etAccountLoginPassword;
    private int btnAccountLoginLoginId;
    private Button btnAccountLoginLogin;
    private int tvAccountLoginForgetId;
    private TextView tvAccountLoginForget;
    private int btnAccountLoginRegisterId;
    private Button btnAccountLoginRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AGPLogUtil.logPrint("[AGPAccountLoginActivity][onCreate():START]");
        super.onCreate(savedInstanceState);
        initData();
        setContentView(AGPResUtil.getLayoutId(this, "egls_agp_accountlogin_layout"));
        initViews();
        AGPLogUtil.logPrint("[AGPAccountLoginActivity][onCreate():END]");
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (accountLoginReceiver != null) {
            unregisterReceiver(accountLoginReceiver);
        }
        if (me == this) {
            me = null;
            agpProgress = null;
        }
    }

    private void initData() {
        me = this;
        from = getIntent().getStringExtra("from");
        accountLoginReceiver = new AccountLoginReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norlavex.platform.RECEIVER");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(accountLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(accountLoginReceiver, filter);
        }
        accountLoginAGPPlayer = new AGPPlayer();
        agpProgress = new AGPProgressDialog(this);
        // Not cancelable: the receiver dismisses it on every answer.
        agpProgress.setCancelable(false);
        agpProgress.initView();
        agpProgress.initWindow();
    }

    private void initViews() {
        ibHeadCloseId = AGPResUtil.getId(this, "ib_head_close");
        ibHeadClose = (ImageButton) findViewById(ibHeadCloseId);
        ibHeadClose.setOnClickListener(this);

        etAccountLoginAccountId = AGPResUtil.getId(this, "et_accountlogin_account");
        etAccountLoginAccount = (EditText) findViewById(etAccountLoginAccountId);
        etAccountLoginPasswordId = AGPResUtil.getId(this, "et_accountlogin_password");
        etAccountLoginPassword = (EditText) findViewById(etAccountLoginPasswordId);

        // Only the player's own EGLS account is filled in, so a changed or missing password is
        // typed again; "other account" starts empty.
        String userAccount = getIntent().getStringExtra("userAccount");
        if (!getIntent().getBooleanExtra("isOtherAccount", true)
                && String.valueOf(AGPAccountType.EGLS.ordinal()).equals(getIntent().getStringExtra("accountType"))
                && !TextUtils.isEmpty(userAccount)) {
            etAccountLoginAccount.setText(AGPTools.decrypt(AGPCore.getInstance().getConfig().getSecretKey(), userAccount));
        }

        btnAccountLoginLoginId = AGPResUtil.getId(this, "btn_accountlogin_login");
        btnAccountLoginLogin = (Button) findViewById(btnAccountLoginLoginId);
        btnAccountLoginLogin.setOnClickListener(this);

        tvAccountLoginForgetId = AGPResUtil.getId(this, "tv_accountlogin_forget");
        tvAccountLoginForget = (TextView) findViewById(tvAccountLoginForgetId);
        tvAccountLoginForget.setOnClickListener(this);

        btnAccountLoginRegisterId = AGPResUtil.getId(this, "btn_accountlogin_register");
        btnAccountLoginRegister = (Button) findViewById(btnAccountLoginRegisterId);
        btnAccountLoginRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == ibHeadCloseId) {
            backToCaller();
        } else if (vId == btnAccountLoginLoginId) {
            String account = etAccountLoginAccount.getText().toString();
            String password = etAccountLoginPassword.getText().toString();
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_please_input_account")), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_please_input_password")), Toast.LENGTH_SHORT).show();
            } else {
                // Kept encrypted, as the player store holds accounts and passwords.
                accountLoginAGPPlayer = new AGPPlayer();
                accountLoginAGPPlayer.a(account, true);
                accountLoginAGPPlayer.c(password, true);
                isLoginSuccess = false;
                agpProgress.show();
                NativeManager.login(account, password);
            }
        } else if (vId == tvAccountLoginForgetId) {
            // This screen stays below; AGPForgetActivity's close returns here.
            startActivity(new Intent(this, AGPForgetActivity.class));
        } else if (vId == btnAccountLoginRegisterId) {
            Intent intent = new Intent(this, AGPNewAccountActivity.class);
            intent.putExtra("operationCode", AGPOperation.Register.ordinal());
            startActivity(intent);
            closeSelf();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backToCaller();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The screen that started this one finished itself, so it is opened again.
     */
    private void backToCaller() {
        if ("already".equals(from)) {
            startActivity(new Intent(this, AGPAlreadyLoginActivity.class));
        } else {
            startActivity(new Intent(this, AGPIndexActivity.class));
        }
        closeSelf();
    }

    private void closeSelf() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AGPTools.onActivityResult(this, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AGPTools.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Reports the failure with a null token and uid and shows the passport's message (a wrong
     * password among them); the screen stays open for another try.
     */
    final void callbackFail(int resultCode, String resultMsg) {
        if (AGPCore.getInstance().getOnAGPLoginListener() != null) {
            AGPCore.getInstance().getOnAGPLoginListener().onLoginProcess(resultCode, null, null, resultMsg);
        }
        Toast.makeText(me, resultMsg, Toast.LENGTH_SHORT).show();
        agpProgress.dismiss();
    }

    /**
     * The screen is not finished here: the receiver starts the 32226 step next, and its callbacks
     * close it.
     */
    final void callbackSuccess(int resultCode, String eglsToken, String eglsUid,
            String eglsAccount, String msg) {
        if (AGPCore.getInstance().getOnAGPLoginListener() != null) {
            AGPCore.getInstance().getOnAGPLoginListener().onLoginProcess(resultCode, eglsToken, eglsUid, msg);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("resultCode", resultCode);
            map.put("eglsToken", eglsToken);
            map.put("eglsUid", eglsUid);
            map.put("eglsAccount", eglsAccount);
            map.put("msg", msg);
            if (AGPCore.getInstance().isEventTrackingOn()) {
                AGPCore.getInstance().getEventTracker().trackEvent(this, "login", map);
            }
            AGPCore.getInstance().onLoginReported();
        }
        agpProgress.dismiss();
    }

    final void checkRunTimePermission(int requestCode) {
        AGPTools.requestRuntimePermission(this, true, requestCode, activeCallback, continueCallback, closedCallback);
    }

    /**
     * Ends the 32226 step: keeps the answer for the next login, shows the IGAW popup when IGAW is
     * on, and closes the screen.
     */
    private void finishLogin(String isRefusedDrawOverlays) {
        AGPCore.getInstance().getPropData().put("isRefusedDrawOverlays", isRefusedDrawOverlays);
        AGPFileUtil.writePropFile(AGPCore.getInstance().getPropFile(), AGPCore.getInstance().getPropData());
        if (AGPCore.getInstance().isIgawOn()) {
            AGPCore.getInstance().getIgawHelper().showIgawPopUp(AGPCore.getInstance().getActivity(), AGPIgawHelper.SPACE_KEY_EGLS_LOGIN, new Runnable() {
                @Override
                public void run() {
                    closeSelf();
                }
            });
        }
        closeSelf();
    }

    private OnAGPPermissionActiveCallback activeCallback = new OnAGPPermissionActiveCallback() {
        @Override
        public void onActive(int requestCode) {
            if (requestCode == AGPTools.DRAW_OVERLAYS) {
                finishLogin("false");
            }
        }
    };

    private OnAGPPermissionContinueCallback continueCallback = new OnAGPPermissionContinueCallback() {
        /**
         * Asks first unless the player already agreed once ("false" stored); returns true when it
         * asked, so am leaves the settings trip to the dialog's OK.
         */
        @Override
        public boolean onContinue(final int requestCode) {
            if (requestCode != AGPTools.DRAW_OVERLAYS || "false".equals(AGPCore.getInstance().getPropData().get("isRefusedDrawOverlays"))) {
                return false;
            }
            AlertDialog dialog = new AlertDialog.Builder(me).create();
            dialog.setCancelable(false);
            dialog.setMessage(me.getString(AGPResUtil.getStringId(me, "egls_agp_ignore_draw_overlays")));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, me.getString(AGPResUtil.getStringId(me, "egls_agp_ok")),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            AGPCore.getInstance().getPropData().put("isRefusedDrawOverlays", "false");
                            AGPFileUtil.writePropFile(AGPCore.getInstance().getPropFile(), AGPCore.getInstance().getPropData());
                            AGPTools.onActivityResult(me, requestCode);
                            dialogInterface.dismiss();
                        }
                    });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, me.getString(AGPResUtil.getStringId(me, "egls_agp_cancel")),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            finishLogin("true");
                        }
                    });
            dialog.show();
            return true;
        }
    };

    private OnAGPPermissionClosedCallback closedCallback = new OnAGPPermissionClosedCallback() {
        @Override
        public void onClosed(int requestCode, boolean isClosedByUser) {
            if (requestCode == AGPTools.DRAW_OVERLAYS) {
                finishLogin("true");
            }
        }
    };
}
