package com.norlavex.platform.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.a.b;
import com.norlavex.platform.components.AGPIgawHelper;
import com.norlavex.platform.components.a;
import com.norlavex.platform.components.aj;
import com.norlavex.platform.components.am;
import com.norlavex.platform.components.o;
import com.norlavex.platform.components.p;
import com.norlavex.platform.components.r;
import com.norlavex.platform.components.t;
import com.norlavex.platform.components.u;
import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.d;
import com.norlavex.platform.utils.f;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry screen of the account flow. It offers quick, account and register login plus Facebook and
 * Google sign-in, and under the p.kr policy it hides them behind two consent toggles. Passport
 * results arrive later as broadcasts to IndexReceiver, which calls back into callbackSuccess,
 * callbackFail or callbackReLogin.
 */
public class AGPIndexActivity extends Activity implements View.OnClickListener {
    /**
     * Static so IndexReceiver can reach the live instance for toasts and strings; every onCreate
     * overwrites it through initData.
     */
    static Activity me;
    static aj agpProgress = null;
    static Handler uiHandler = new Handler();
    boolean isLoginSuccess = false;
    boolean isNeedRefreshLastData = false;
    static TextView tvIndexRight;
    static TextView tvIndexLeft;
    private IndexReceiver indexReceiver;
    /**
     * Filled in stages: the sign-in callbacks set the third-party token, uid and account, and
     * IndexReceiver adds the passport data after queryAccount succeeds.
     */
    b indexAGPPlayer = null;
    /**
     * Starts at -1, which matches no ordinal, so any check made before initData reads the real
     * policy takes the non-p.kr branch.
     */
    private int passportPolicy = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        a.b("[AGPIndexActivity][onCreate():START]");
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the layout choice depends on passportPolicy,
        // which initData sets.
        initData();

        if (passportPolicy == p.kr.ordinal()) {
            setContentView(f.a(this, "egls_agp_index_ko_layout"));
        } else {
            setContentView(f.a(this, "egls_agp_index_layout"));
        }

        initViews();
        a.b("[AGPIndexActivity][onCreate():END]");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero animations on pause, so switching to the next account screen shows no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData; the receiver holds a reference to this activity
        // and must not outlive it.
        if (indexReceiver != null) {
            unregisterReceiver(indexReceiver);
        }
        if (me == this) {
            me = null;
            agpProgress = null;
        }
    }

    private void initData() {
        me = AGPIndexActivity.this;
        indexReceiver = new IndexReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norlavex.platform.RECEIVER");
        // The RECEIVER_NOT_EXPORTED constant exists only from API 33; with it, only this app's
        // broadcasts reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(indexReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(indexReceiver, filter);
        }

        indexAGPPlayer = new b();

        agpProgress = new aj(AGPIndexActivity.this);
        // The user cannot dismiss the dialog, so every path that shows it has to end in a dismiss:
        // the sign-in cancel or error handlers, callbackFail, callbackReLogin, callbackSuccess, or
        // the lost-connection branch in IndexReceiver.
        agpProgress.setCancelable(false);

        agpProgress.b();
        agpProgress.a();

        // Read last; both the layout choice in onCreate and initViews depend on it.
        passportPolicy = u.a().t().c();
    }

    private int btnIndexQuickLoginId;
    private Button btnIndexQuickLogin;

    private int btnIndexAccountLoginId;
    private Button btnIndexAccountLogin;

    private int btnIndexRegisterId;
    private Button btnIndexRegister;

    private int ibHeadCloseId;
    private ImageButton ibHeadClose;

    private int ibIndexAgreementCheckId;
    private ImageButton ibIndexAgreementCheck;
    private int ibIndexIntelligenceCheckId;
    private ImageButton ibIndexIntelligenceCheck;

    private int llIndexChannelFacebookId;
    private LinearLayout llIndexChannelFacebook;
    private int llIndexChannelGooglePlusId;
    private LinearLayout llIndexChannelGooglePlus;

    private int tvIndexLeftId;
    private int tvIndexRightId;

    private int llIndexAccountChannelId;
    private LinearLayout llIndexAccountChannel;

    private int llIndexAgreementId;
    private int llIndexAccountLoginId;

    private LinearLayout llIndexAgreement;
    private LinearLayout llIndexAccountLogin;

    private static boolean isCheckedAgreement = false;
    private static boolean isCheckedIntelligence = false;

    private void initViews() {
        ibHeadCloseId = f.f(this, "ib_head_close");
        ibHeadClose = (ImageButton) findViewById(ibHeadCloseId);
        ibHeadClose.setOnClickListener(this);

        btnIndexQuickLoginId = f.f(this, "btn_index_quick_login");
        btnIndexQuickLogin = (Button) findViewById(btnIndexQuickLoginId);
        btnIndexQuickLogin.setOnClickListener(this);

        // The p.kr layout has no account or register button; their id fields keep the default 0.
        if (passportPolicy != p.kr.ordinal()) {
            btnIndexAccountLoginId = f.f(this, "btn_index_account_login");
            btnIndexAccountLogin = (Button) findViewById(btnIndexAccountLoginId);
            btnIndexAccountLogin.setOnClickListener(this);
        }

        if (passportPolicy != p.kr.ordinal()) {
            btnIndexRegisterId = f.f(this, "btn_index_register");
            btnIndexRegister = (Button) findViewById(btnIndexRegisterId);
            btnIndexRegister.setOnClickListener(this);
        }

        if (passportPolicy == p.kr.ordinal()) {
            tvIndexLeftId = f.f(this, "tv_index_left");
            tvIndexLeft = (TextView) findViewById(tvIndexLeftId);
            tvIndexLeft.setMovementMethod(ScrollingMovementMethod.getInstance());
            // Loads the agreement text off the UI thread
            u.a().E().execute(new Runnable() {
                @Override
                public void run() {
                    final String tips = u.a().t().a();

                    // Handed back through uiHandler rather than set from the executor thread. A
                    // null text leaves the view as laid out.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tvIndexLeft != null && tips != null) {
                                tvIndexLeft.setText(tips);
                            }
                        }
                    });
                }
            });

            tvIndexRightId = f.f(this, "tv_index_right");
            tvIndexRight = (TextView) findViewById(tvIndexRightId);
            tvIndexRight.setMovementMethod(ScrollingMovementMethod.getInstance());
            // Loads the privacy text off the UI thread
            u.a().E().execute(new Runnable() {
                @Override
                public void run() {
                    final String privacy = u.a().t().d();

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tvIndexRight != null && privacy != null) {
                                tvIndexRight.setText(privacy);
                            }
                        }
                    });
                }
            });
        }

        if (passportPolicy == p.kr.ordinal()) {
            llIndexAgreementId = f.f(this, "ll_index_agreement");
            llIndexAgreement = (LinearLayout) findViewById(llIndexAgreementId);

            llIndexAccountLoginId = f.f(this, "ll_index_account_login");
            llIndexAccountLogin = (LinearLayout) findViewById(llIndexAccountLoginId);

            // The consent flags are static and outlive this activity, so a later opening with both
            // already set goes straight to the login panel.
            if (isCheckedAgreement && isCheckedIntelligence) {
                llIndexAgreement.setVisibility(View.GONE);
                llIndexAccountLogin.setVisibility(View.VISIBLE);
            } else {
                llIndexAgreement.setVisibility(View.VISIBLE);
                llIndexAccountLogin.setVisibility(View.GONE);
            }
        }

        llIndexAccountChannelId = f.f(this, "ll_index_account_channel");
        llIndexAccountChannel = (LinearLayout) findViewById(llIndexAccountChannelId);

        // Under p.cn the row becomes INVISIBLE rather than GONE, so it still takes up its space in
        // the layout.
        if (passportPolicy != p.cn.ordinal()) {
            llIndexAccountChannel.setVisibility(View.VISIBLE);
        } else {
            llIndexAccountChannel.setVisibility(View.INVISIBLE);
        }

        llIndexChannelFacebookId = f.f(this, "ll_index_channel_facebook");
        llIndexChannelFacebook = (LinearLayout) findViewById(llIndexChannelFacebookId);

        llIndexChannelFacebook.setOnClickListener(this);

        // onClick repeats the same u.a().k() and u.a().f() checks, so a click starts a sign-in
        // only when the channel is enabled.
        if (u.a().k()) {
            llIndexChannelFacebook.setVisibility(View.VISIBLE);
        } else {
            llIndexChannelFacebook.setVisibility(View.GONE);
        }

        llIndexChannelGooglePlusId = f.f(this, "ll_index_channel_googleplus");
        llIndexChannelGooglePlus = (LinearLayout) findViewById(llIndexChannelGooglePlusId);

        llIndexChannelGooglePlus.setOnClickListener(this);

        if (u.a().f()) {
            llIndexChannelGooglePlus.setVisibility(View.VISIBLE);
        } else {
            llIndexChannelGooglePlus.setVisibility(View.GONE);
        }

        // Only the p.kr layout has the consent toggles; under other policies their id fields stay
        // 0.
        if (passportPolicy == p.kr.ordinal()) {
            ibIndexAgreementCheckId = f.f(this, "ib_index_agreement_check");
            ibIndexAgreementCheck = (ImageButton) findViewById(ibIndexAgreementCheckId);
            ibIndexAgreementCheck.setOnClickListener(this);

            ibIndexIntelligenceCheckId = f.f(this, "ib_index_intelligence_check");
            ibIndexIntelligenceCheck = (ImageButton) findViewById(ibIndexIntelligenceCheckId);
            ibIndexIntelligenceCheck.setOnClickListener(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 limits this to the first event of a held Back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (passportPolicy == p.kr.ordinal()) {
                if (u.a().B() != null) {
                    u.a().B().onLoginCancel();
                }

                // Consent is kept only when both toggles were on. A partial choice is cleared, so
                // the next opening starts with both unchecked.
                if (!isCheckedAgreement || !isCheckedIntelligence) {
                    isCheckedAgreement = false;
                    isCheckedIntelligence = false;
                }

                closeSelf();
            } else {
                if (u.a().B() != null) {
                    u.a().B().onLoginCancel();
                }

                closeSelf();
            }

            // Consumes the key, so the default Back handling does not also run.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        // Same handling as the Back key: notify the listener of the cancel, clear any partial
        // consent, finish.
        if (vId == ibHeadCloseId) {
            if (passportPolicy == p.kr.ordinal()) {
                if (u.a().B() != null) {
                    u.a().B().onLoginCancel();
                }

                if (!isCheckedAgreement || !isCheckedIntelligence) {
                    isCheckedAgreement = false;
                    isCheckedIntelligence = false;
                }

                closeSelf();
            } else {
                if (u.a().B() != null) {
                    u.a().B().onLoginCancel();
                }

                closeSelf();
            }
        } else if (vId == ibIndexAgreementCheckId) {
            // Unchecking only flips the flag and icon; once shown, the login panel stays visible.
            if (isCheckedAgreement) {
                isCheckedAgreement = false;

                ibIndexAgreementCheck.setImageResource(f.d(this, "kr_74"));
            } else {
                isCheckedAgreement = true;

                ibIndexAgreementCheck.setImageResource(f.d(this, "kr_40"));

                // The login panel is revealed only when this click completes the pair; the other
                // toggle may already have been on.
                if (isCheckedAgreement && isCheckedIntelligence) {
                    llIndexAgreement.setVisibility(View.GONE);
                    llIndexAccountLogin.setVisibility(View.VISIBLE);

                    if (u.a().p()) {
                        u.a().r();
                    }
                }
            }
        } else if (vId == ibIndexIntelligenceCheckId) {
            if (isCheckedIntelligence) {
                isCheckedIntelligence = false;

                ibIndexIntelligenceCheck.setImageResource(f.d(this, "kr_74"));
            } else {
                isCheckedIntelligence = true;

                ibIndexIntelligenceCheck.setImageResource(f.d(this, "kr_40"));

                if (isCheckedAgreement && isCheckedIntelligence) {
                    llIndexAgreement.setVisibility(View.GONE);
                    llIndexAccountLogin.setVisibility(View.VISIBLE);

                    if (u.a().p()) {
                        u.a().r();
                    }
                }
            }
        } else if (vId == btnIndexAccountLoginId) {
            // The next screen is started before finishing, so this one leaves the back stack.
            startActivity(new Intent(this, AGPAccountLoginActivity.class));

            closeSelf();
        } else if (vId == btnIndexRegisterId) {
            Intent intent = new Intent(this, AGPNewAccountActivity.class);

            // Sent as an ordinal, so the receiving screen must read it against the same enum
            // order.
            intent.putExtra("operationCode", o.Register.ordinal());

            startActivity(intent);

            closeSelf();
        } else if (vId == btnIndexQuickLoginId) {
            loginFree();
        } else if (vId == llIndexChannelGooglePlusId) {
            if (u.a().f()) {
                agpProgress.show();

                loginGooglePlus(u.a().y());
            }
        } else if (vId == llIndexChannelFacebookId) {
            if (u.a().k()) {
                agpProgress.show();

                loginFacebook(u.a().y());
            }
        }
    }

    /**
     * The dialog stays up until IndexReceiver handles the reply for request type r.loginQuick.
     */
    private void loginFree() {
        agpProgress.show();

        NativeManager.loginQuick();
    }

    private void loginGooglePlus(final boolean autoLogin) {
        agpProgress.show();

        final GoogleSignInHelper googleSignInHelper = AGSManager.getGoogleSignInHelper();

        googleSignInHelper.requestLogin(this, 1, autoLogin,
                new GoogleSignInHelper.GoogleSignInCallback() {
                    @Override
                    public void onCancel() {
                        agpProgress.dismiss();

                        a.a("[GoogleSignInCallback][onCancel():login cancel]");
                    }

                    @Override
                    public void onError() {
                        agpProgress.dismiss();

                        a.a("[GoogleSignInCallback][onError():login error]");
                    }

                    @Override
                    public void onSuccess(String idToken, String uid, String account) {
                        // The third-party fields are recorded before the native login, so they are
                        // in place when IndexReceiver completes the account data. The dialog stays
                        // up on success until the broadcast arrives.
                        indexAGPPlayer.f(idToken);
                        indexAGPPlayer.d(uid);
                        indexAGPPlayer.i(account);
                        indexAGPPlayer.a("", false);

                        // The provider is sent as the decimal string of the r ordinal, so
                        // reordering that enum changes what is sent.
                        NativeManager.loginThird(r.loginThirdGoogle.ordinal() + "", uid, idToken);

                        a.a("[GoogleSignInCallback][onSuccess():uid = " + uid + "]");
                    }
                }
        );
    }

    /**
     * Unlike loginGooglePlus, this method does not show the dialog itself; onClick shows it before
     * calling.
     */
    private void loginFacebook(final boolean autoLogin) {
        final FacebookHelper facebookHelper = AGSManager.getFacebookHelper();

        facebookHelper.requestLogin(this, 1, autoLogin,
                new FacebookHelper.FacebookSignInCallback() {
                    @Override
                    public void onCancel() {
                        agpProgress.dismiss();

                        a.a("[FacebookHelperCallback][onCancel():login cancel]");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        agpProgress.dismiss();

                        a.a("[FacebookHelperCallback][onError():exception ="
                                + exception.getMessage() + "]");
                    }

                    @Override
                    public void onSuccess(String token, String uid, String account) {
                        indexAGPPlayer.f(token);
                        indexAGPPlayer.d(uid);
                        indexAGPPlayer.i(account);
                        indexAGPPlayer.a("", false);

                        NativeManager.loginThird(r.loginThirdFacebook.ordinal() + "",
                                uid, token);

                        a.a("[FacebookHelperCallback][onSuccess():uid = "
                                + uid + "]");
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code is passed on; the result code and data go no further than super.
        am.a(this, requestCode);
    }

    private void closeSelf() {
        finish();
    }

    /**
     * The three callbacks below act only on request code 32226, the code IndexReceiver passes
     * after a successful account query; any other code does nothing.
     */
    final void checkRunTimePermission(int requestCode) {
        am.a(this, true, requestCode,
                activeCallback,
                continueCallback,
                closedCallback
        );
    }

    private OnAGPPermissionActiveCallback activeCallback = new OnAGPPermissionActiveCallback() {
        @Override
        public void onActive(int requestCode) {
            if (requestCode == 32226) {
                // Stored as the string "false" and written out together with the rest of the map
                // before the screen closes.
                u.a().v().put("isRefusedDrawOverlays", "false");

                d.a(u.a().w(), u.a().v());

                // closeSelf runs both from the popup callback and right after the popup is
                // requested, so the screen finishes without waiting for the popup.
                if (u.a().p()) {
                    u.a().q().showIgawPopUp(
                            u.a().x(),
                            AGPIgawHelper.SPACE_KEY_EGLS_LOGIN,
                            new Runnable() {
                                @Override
                                public void run() {
                                    closeSelf();
                                }
                            }
                    );
                }

                closeSelf();
            }
        }
    };

    private OnAGPPermissionContinueCallback continueCallback = new OnAGPPermissionContinueCallback() {
        @Override
        public boolean onContinue(int requestCode) {
            if (requestCode == 32226) {
                // Same outcome as onActive: the flag is stored as "false", the map is persisted
                // and the screen closes.
                u.a().v().put("isRefusedDrawOverlays", "false");

                d.a(u.a().w(), u.a().v());

                if (u.a().p()) {
                    u.a().q().showIgawPopUp(
                            u.a().x(),
                            AGPIgawHelper.SPACE_KEY_EGLS_LOGIN,
                            new Runnable() {
                                @Override
                                public void run() {
                                    closeSelf();
                                }
                            }
                    );
                }

                closeSelf();
                return true;
            }
            return false;
        }
    };

    private OnAGPPermissionClosedCallback closedCallback = new OnAGPPermissionClosedCallback() {
        @Override
        public void onClosed(int requestCode, boolean isRefused) {
            if (requestCode == 32226) {
                // The only difference from the other two callbacks: the flag is stored as "true".
                u.a().v().put("isRefusedDrawOverlays", "true");

                d.a(u.a().w(), u.a().v());

                if (u.a().p()) {
                    u.a().q().showIgawPopUp(
                            u.a().x(),
                            AGPIgawHelper.SPACE_KEY_EGLS_LOGIN,
                            new Runnable() {
                                @Override
                                public void run() {
                                    closeSelf();
                                }
                            }
                    );
                }

                closeSelf();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        am.a(this, requestCode, grantResults);
    }

    /**
     * Reports to the listener with a null token and uid, shows resultMsg and dismisses the dialog.
     * The screen stays open for another try.
     */
    final void callbackFail(int resultCode, String resultMsg) {
        if (u.a().B() != null) {
            u.a().B().onLoginProcess(resultCode, null, null, resultMsg);
        }

        Toast.makeText(me, resultMsg, Toast.LENGTH_SHORT).show();

        agpProgress.dismiss();
    }

    /**
     * The message is built from three string resources: the common prefix, the account kind, and a
     * suffix. Quick and EGLS take the re-login suffix, Google and Facebook the log-out suffix. An
     * unknown loginType leaves the message empty but still shows the toast and calls
     * onTokenFailure.
     */
    final void callbackReLogin(int loginType) {
        String message = "";

        if (loginType == t.Quick.ordinal()) {
            message = new StringBuilder(String.valueOf(getString(f.c(AGPIndexActivity.this, "egls_agp_now_your"))))
                    .append(getString(f.c(AGPIndexActivity.this, "egls_agp_account_free"))).
                            append(getString(f.c(AGPIndexActivity.this, "egls_agp_token_failure_relog_in"))).
                            toString();
        } else if (loginType == t.EGLS.ordinal()) {
            message = new StringBuilder(String.valueOf(getString(f.c(AGPIndexActivity.this, "egls_agp_now_your"))))
                    .append(getString(f.c(AGPIndexActivity.this, "egls_agp_account_egls"))).
                            append(getString(f.c(AGPIndexActivity.this, "egls_agp_token_failure_relog_in"))).
                            toString();
        } else if (loginType == t.GooglePlus.ordinal()) {
            message = new StringBuilder(String.valueOf(getString(f.c(AGPIndexActivity.this, "egls_agp_now_your"))))
                    .append(getString(f.c(AGPIndexActivity.this, "egls_agp_account_google_plus"))).
                            append(getString(f.c(AGPIndexActivity.this, "egls_agp_token_failure_log_out"))).
                            toString();
        } else if (loginType == t.Facebook.ordinal()) {
            message = new StringBuilder(String.valueOf(getString(f.c(AGPIndexActivity.this, "egls_agp_now_your"))))
                    .append(getString(f.c(AGPIndexActivity.this, "egls_agp_account_facebook"))).
                            append(getString(f.c(AGPIndexActivity.this, "egls_agp_token_failure_log_out"))).
                            toString();
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

        if (u.a().B() != null) {
            u.a().B().onTokenFailure();
        }

        agpProgress.dismiss();
    }

    /**
     * Without a listener, only the dialog is dismissed; no "login" event map is sent and u.a().s()
     * is not called. The screen is not finished here: IndexReceiver calls checkRunTimePermission
     * right after, and those callbacks close it.
     */
    final void callbackSuccess(int finalResultCode, String finalToken, String finalUid,
            String finalAccount, String gameMsg) {
        if (u.a().B() != null) {
            u.a().B().onLoginProcess(
                    finalResultCode,
                    finalToken,
                    finalUid,
                    gameMsg
            );

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("resultCode", finalResultCode);
            map.put("eglsToken", finalToken);
            map.put("eglsUid", finalUid);
            map.put("eglsAccount", finalAccount);
            map.put("msg", gameMsg);

            if (u.a().n()) {
                u.a().o().a(this, "login", map);
            }

            u.a().s();
        }

        agpProgress.dismiss();
    }
}
