/*
 * Builds the login entry screen and starts quick, Google and Facebook login from it. initData runs
 * before setContentView because the passport policy it reads decides the layout, and initViews
 * runs after it because it looks views up by resource name. Taps are routed in onClick by
 * comparing the view id with the ids stored in initViews. Each login path shows the static
 * progress dialog and hands off to NativeManager, and IndexReceiver later reads the reply and
 * calls back into this class. The static me, agpProgress and consent flags are shared with
 * IndexReceiver and carry over to later instances.
 */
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

import com.norlavex.platform.a.AGPPlayer;
import com.norlavex.platform.components.AGPAccountType;
import com.norlavex.platform.components.AGPCore;
import com.norlavex.platform.components.AGPIgawHelper;
import com.norlavex.platform.components.AGPLogUtil;
import com.norlavex.platform.components.AGPOperation;
import com.norlavex.platform.components.AGPPassportPolicy;
import com.norlavex.platform.components.AGPProgressDialog;
import com.norlavex.platform.components.AGPRequestType;
import com.norlavex.platform.components.AGPTools;
import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPFileUtil;
import com.norlavex.platform.utils.AGPResUtil;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry screen of the account flow. It offers quick, account and register login plus Facebook and
 * Google sign-in, and under the kr policy it hides them behind two consent toggles. Passport
 * results arrive later as broadcasts to IndexReceiver, which calls back into callbackSuccess,
 * callbackFail or callbackReLogin.
 */
public class AGPIndexActivity extends Activity implements View.OnClickListener {
    /**
     * Points at the most recently created instance. IndexReceiver uses it for toasts and string
     * lookups, and onDestroy clears it only while it still points at the instance being destroyed.
     */
    static Activity me;
    /**
     * Static so IndexReceiver can dismiss it directly on a lost connection. Each initData replaces
     * it with a dialog bound to the new instance.
     */
    static AGPProgressDialog agpProgress = null;
    /**
     * A Handler built with no arguments captures the looper of the thread that initialises this
     * class, and initViews uses it to post config text back from executor threads.
     */
    static Handler uiHandler = new Handler();
    /**
     * Set only by IndexReceiver after a successful login reply. The later queryAccount reply saves
     * the player only while this is true.
     */
    boolean isLoginSuccess = false;
    /**
     * When true, IndexReceiver clears the last player and deletes the matching account row before
     * inserting the refreshed player.
     */
    boolean isNeedRefreshLastData = false;
    /**
     * Static so the runnables posted from initViews can reach the kr text views without holding
     * the activity.
     */
    static TextView tvIndexRight;
    static TextView tvIndexLeft;
    private IndexReceiver indexReceiver;
    /**
     * Filled in stages. The sign-in callbacks make the first calls, IndexReceiver adds the rest on
     * the login and queryAccount replies, and then it is saved and handed to AGPCore.
     */
    AGPPlayer indexAGPPlayer = null;
    /**
     * Starts at -1, which matches no ordinal, so any check made before initData reads the real
     * policy takes the non-kr branch.
     */
    private int passportPolicy = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AGPLogUtil.logPrint("[AGPIndexActivity][onCreate():START]");
        super.onCreate(savedInstanceState);
        initData();

        // passportPolicy is already set here because initData has just run, so kr selects the
        // consent layout and every other policy selects the standard one.
        if (passportPolicy == AGPPassportPolicy.kr.ordinal()) {
            setContentView(AGPResUtil.getLayoutId(this, "egls_agp_index_ko_layout"));
        } else {
            setContentView(AGPResUtil.getLayoutId(this, "egls_agp_index_layout"));
        }

        // Must follow setContentView, since every findViewById in initViews resolves against the
        // layout chosen above.
        initViews();
        AGPLogUtil.logPrint("[AGPIndexActivity][onCreate():END]");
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
        // Passing 0 for both animations turns off the transition whenever this screen pauses,
        // including when it finishes.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration done in initData, so broadcasts stop reaching a destroyed
        // activity.
        if (indexReceiver != null) {
            unregisterReceiver(indexReceiver);
        }
        // If a newer instance has already replaced me, its pointer and dialog are left untouched.
        // Only the instance that still owns them clears them.
        if (me == this) {
            me = null;
            agpProgress = null;
        }
    }

    private void initData() {
        // Set before the receiver is registered, so a broadcast handled right away already finds
        // me.
        me = AGPIndexActivity.this;
        indexReceiver = new IndexReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norlavex.platform.RECEIVER");
        // On Android 13 and later the receiver is registered as not exported, so broadcasts sent
        // by other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(indexReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(indexReceiver, filter);
        }

        indexAGPPlayer = new AGPPlayer();

        agpProgress = new AGPProgressDialog(AGPIndexActivity.this);
        // Non-cancelable, so the user cannot remove the dialog with back. It goes away only when a
        // callback or IndexReceiver dismisses it.
        agpProgress.setCancelable(false);

        agpProgress.initView();
        agpProgress.initWindow();

        // Stored as an int and compared with AGPPassportPolicy ordinals in every policy check in
        // this class.
        passportPolicy = AGPCore.getInstance().getConfig().getPassportPolicy();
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
        // Each id is resolved by resource name at runtime and kept in a field, because onClick
        // matches taps against these stored ints rather than against constants.
        ibHeadCloseId = AGPResUtil.getId(this, "ib_head_close");
        ibHeadClose = (ImageButton) findViewById(ibHeadCloseId);
        ibHeadClose.setOnClickListener(this);

        // Quick login exists in both layouts, so it is bound regardless of policy.
        btnIndexQuickLoginId = AGPResUtil.getId(this, "btn_index_quick_login");
        btnIndexQuickLogin = (Button) findViewById(btnIndexQuickLoginId);
        btnIndexQuickLogin.setOnClickListener(this);

        // The kr layout has no account or register button; their id fields keep the default 0.
        if (passportPolicy != AGPPassportPolicy.kr.ordinal()) {
            btnIndexAccountLoginId = AGPResUtil.getId(this, "btn_index_account_login");
            btnIndexAccountLogin = (Button) findViewById(btnIndexAccountLoginId);
            btnIndexAccountLogin.setOnClickListener(this);
        }

        if (passportPolicy != AGPPassportPolicy.kr.ordinal()) {
            btnIndexRegisterId = AGPResUtil.getId(this, "btn_index_register");
            btnIndexRegister = (Button) findViewById(btnIndexRegisterId);
            btnIndexRegister.setOnClickListener(this);
        }

        if (passportPolicy == AGPPassportPolicy.kr.ordinal()) {
            tvIndexLeftId = AGPResUtil.getId(this, "tv_index_left");
            tvIndexLeft = (TextView) findViewById(tvIndexLeftId);
            // A scrolling movement method lets the long agreement text scroll inside the TextView
            // itself.
            tvIndexLeft.setMovementMethod(ScrollingMovementMethod.getInstance());
            // Loads the agreement text off the UI thread
            AGPCore.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final String tips = AGPCore.getInstance().getConfig().getAgreement();

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The text is set only when config returned a non-null string;
                            // otherwise the view keeps whatever the layout gave it.
                            if (tvIndexLeft != null && tips != null) {
                                tvIndexLeft.setText(tips);
                            }
                        }
                    });
                }
            });

            tvIndexRightId = AGPResUtil.getId(this, "tv_index_right");
            tvIndexRight = (TextView) findViewById(tvIndexRightId);
            tvIndexRight.setMovementMethod(ScrollingMovementMethod.getInstance());
            // Loads the privacy text off the UI thread
            AGPCore.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final String privacy = AGPCore.getInstance().getConfig().getPrivacy();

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

        if (passportPolicy == AGPPassportPolicy.kr.ordinal()) {
            // Under kr the consent panel and the login panel swap places. Only one of them is
            // visible at a time.
            llIndexAgreementId = AGPResUtil.getId(this, "ll_index_agreement");
            llIndexAgreement = (LinearLayout) findViewById(llIndexAgreementId);

            llIndexAccountLoginId = AGPResUtil.getId(this, "ll_index_account_login");
            llIndexAccountLogin = (LinearLayout) findViewById(llIndexAccountLoginId);

            // The flags are static, so a later instance opened after both consents were given goes
            // straight to the login panel. For example, with both flags true the agreement panel
            // is GONE and the login panel is VISIBLE.
            if (isCheckedAgreement && isCheckedIntelligence) {
                llIndexAgreement.setVisibility(View.GONE);
                llIndexAccountLogin.setVisibility(View.VISIBLE);
            } else {
                llIndexAgreement.setVisibility(View.VISIBLE);
                llIndexAccountLogin.setVisibility(View.GONE);
            }
        }

        llIndexAccountChannelId = AGPResUtil.getId(this, "ll_index_account_channel");
        llIndexAccountChannel = (LinearLayout) findViewById(llIndexAccountChannelId);

        // Under cn the row becomes INVISIBLE rather than GONE, so it still takes up its space in
        // the layout.
        if (passportPolicy != AGPPassportPolicy.cn.ordinal()) {
            llIndexAccountChannel.setVisibility(View.VISIBLE);
        } else {
            llIndexAccountChannel.setVisibility(View.INVISIBLE);
        }

        llIndexChannelFacebookId = AGPResUtil.getId(this, "ll_index_channel_facebook");
        llIndexChannelFacebook = (LinearLayout) findViewById(llIndexChannelFacebookId);

        // The listener is attached even when the channel ends up hidden; the checks below and in
        // onClick decide what a tap does.
        llIndexChannelFacebook.setOnClickListener(this);

        // onClick repeats the same isFacebookOn() and isGoogleOn() checks, so a click starts a sign-in
        // only when the channel is enabled.
        if (AGPCore.getInstance().isFacebookOn()) {
            llIndexChannelFacebook.setVisibility(View.VISIBLE);
        } else {
            llIndexChannelFacebook.setVisibility(View.GONE);
        }

        llIndexChannelGooglePlusId = AGPResUtil.getId(this, "ll_index_channel_googleplus");
        llIndexChannelGooglePlus = (LinearLayout) findViewById(llIndexChannelGooglePlusId);

        llIndexChannelGooglePlus.setOnClickListener(this);

        if (AGPCore.getInstance().isGoogleOn()) {
            llIndexChannelGooglePlus.setVisibility(View.VISIBLE);
        } else {
            llIndexChannelGooglePlus.setVisibility(View.GONE);
        }

        // Only the kr layout has the consent toggles; under other policies their id fields stay
        // 0.
        if (passportPolicy == AGPPassportPolicy.kr.ordinal()) {
            ibIndexAgreementCheckId = AGPResUtil.getId(this, "ib_index_agreement_check");
            ibIndexAgreementCheck = (ImageButton) findViewById(ibIndexAgreementCheckId);
            ibIndexAgreementCheck.setOnClickListener(this);

            ibIndexIntelligenceCheckId = AGPResUtil.getId(this, "ib_index_intelligence_check");
            ibIndexIntelligenceCheck = (ImageButton) findViewById(ibIndexIntelligenceCheckId);
            ibIndexIntelligenceCheck.setOnClickListener(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled. Repeat events from a held key fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (passportPolicy == AGPPassportPolicy.kr.ordinal()) {
                if (AGPCore.getInstance().getOnAGPLoginListener() != null) {
                    AGPCore.getInstance().getOnAGPLoginListener().onLoginCancel();
                }

                // Partial consent is discarded when the screen closes. For example, agreement true
                // and intelligence false become both false, while full consent survives for the
                // next open.
                if (!isCheckedAgreement || !isCheckedIntelligence) {
                    isCheckedAgreement = false;
                    isCheckedIntelligence = false;
                }

                closeSelf();
            } else {
                if (AGPCore.getInstance().getOnAGPLoginListener() != null) {
                    AGPCore.getInstance().getOnAGPLoginListener().onLoginCancel();
                }

                closeSelf();
            }

            // Returning true consumes the key, so super does not also handle back after closeSelf.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        if (vId == ibHeadCloseId) {
            // The close button repeats the back-key handling exactly: it reports the cancel,
            // resets partial consent under kr, then finishes.
            if (passportPolicy == AGPPassportPolicy.kr.ordinal()) {
                if (AGPCore.getInstance().getOnAGPLoginListener() != null) {
                    AGPCore.getInstance().getOnAGPLoginListener().onLoginCancel();
                }

                if (!isCheckedAgreement || !isCheckedIntelligence) {
                    isCheckedAgreement = false;
                    isCheckedIntelligence = false;
                }

                closeSelf();
            } else {
                if (AGPCore.getInstance().getOnAGPLoginListener() != null) {
                    AGPCore.getInstance().getOnAGPLoginListener().onLoginCancel();
                }

                closeSelf();
            }
        } else if (vId == ibIndexAgreementCheckId) {
            // Turning a flag off only changes its icon to kr_74. The panel swap and onConsentGiven
            // happen only on the tap that leaves both flags true.
            if (isCheckedAgreement) {
                isCheckedAgreement = false;

                ibIndexAgreementCheck.setImageResource(AGPResUtil.getDrawableId(this, "kr_74"));
            } else {
                isCheckedAgreement = true;

                ibIndexAgreementCheck.setImageResource(AGPResUtil.getDrawableId(this, "kr_40"));

                if (isCheckedAgreement && isCheckedIntelligence) {
                    llIndexAgreement.setVisibility(View.GONE);
                    llIndexAccountLogin.setVisibility(View.VISIBLE);

                    // Consent is reported to AGPCore only when the isIgawOn check passes.
                    if (AGPCore.getInstance().isIgawOn()) {
                        AGPCore.getInstance().onConsentGiven();
                    }
                }
            }
        } else if (vId == ibIndexIntelligenceCheckId) {
            if (isCheckedIntelligence) {
                isCheckedIntelligence = false;

                ibIndexIntelligenceCheck.setImageResource(AGPResUtil.getDrawableId(this, "kr_74"));
            } else {
                isCheckedIntelligence = true;

                ibIndexIntelligenceCheck.setImageResource(AGPResUtil.getDrawableId(this, "kr_40"));

                if (isCheckedAgreement && isCheckedIntelligence) {
                    llIndexAgreement.setVisibility(View.GONE);
                    llIndexAccountLogin.setVisibility(View.VISIBLE);

                    if (AGPCore.getInstance().isIgawOn()) {
                        AGPCore.getInstance().onConsentGiven();
                    }
                }
            }
        } else if (vId == btnIndexAccountLoginId) {
            // Hands over to the account login screen and finishes this one; that screen is not
            // started for a result.
            startActivity(new Intent(this, AGPAccountLoginActivity.class));

            closeSelf();
        } else if (vId == btnIndexRegisterId) {
            Intent intent = new Intent(this, AGPNewAccountActivity.class);

            // The operation is passed as the int ordinal of AGPOperation.Register under the extra
            // key "operationCode".
            intent.putExtra("operationCode", AGPOperation.Register.ordinal());

            startActivity(intent);

            closeSelf();
        } else if (vId == btnIndexQuickLoginId) {
            loginFree();
        } else if (vId == llIndexChannelGooglePlusId) {
            if (AGPCore.getInstance().isGoogleOn()) {
                agpProgress.show();

                // AGPCore's token-failure flag, which IndexReceiver sets on a LOGIN_FAIL reply, is
                // passed as the helper's autoLogin argument.
                loginGooglePlus(AGPCore.getInstance().isTokenFailure());
            }
        } else if (vId == llIndexChannelFacebookId) {
            if (AGPCore.getInstance().isFacebookOn()) {
                agpProgress.show();

                // Facebook gets its progress dialog here, because loginFacebook itself does not
                // show it.
                loginFacebook(AGPCore.getInstance().isTokenFailure());
            }
        }
    }

    /**
     * The dialog stays up until IndexReceiver handles the reply for AGPRequestType.loginQuick.
     */
    private void loginFree() {
        agpProgress.show();

        NativeManager.loginQuick();
    }

    /**
     * Request code 1 goes to the helper with autoLogin. Cancel and error dismiss the dialog.
     * Success passes the values to indexAGPPlayer, calls loginThird, and leaves the dialog up for
     * IndexReceiver's loginThirdGoogle reply.
     */
    private void loginGooglePlus(final boolean autoLogin) {
        agpProgress.show();

        final GoogleSignInHelper googleSignInHelper = AGSManager.getGoogleSignInHelper();

        googleSignInHelper.requestLogin(this, 1, autoLogin,
                new GoogleSignInHelper.GoogleSignInCallback() {
                    @Override
                    public void onCancel() {
                        agpProgress.dismiss();

                        AGPLogUtil.logErrorPrint("[GoogleSignInCallback][onCancel():login cancel]");
                    }

                    @Override
                    public void onError() {
                        agpProgress.dismiss();

                        AGPLogUtil.logErrorPrint("[GoogleSignInCallback][onError():login error]");
                    }

                    @Override
                    public void onSuccess(String idToken, String uid, String account) {
                        // The helper's idToken, uid and account are handed to indexAGPPlayer
                        // before the native call, so the player already holds them when
                        // IndexReceiver continues filling it.
                        indexAGPPlayer.f(idToken);
                        indexAGPPlayer.d(uid);
                        indexAGPPlayer.i(account);
                        indexAGPPlayer.a("", false);

                        // The provider is sent as the decimal AGPRequestType ordinal, so
                        // reordering that enum changes what is sent.
                        NativeManager.loginThird(AGPRequestType.loginThirdGoogle.ordinal() + "", uid, idToken);

                        AGPLogUtil.logErrorPrint("[GoogleSignInCallback][onSuccess():uid = " + uid + "]");
                    }
                }
        );
    }

    /**
     * Same flow as loginGooglePlus with the Facebook helper. The success callback feeds
     * indexAGPPlayer and sends loginThird with the loginThirdFacebook ordinal as the type.
     */
    private void loginFacebook(final boolean autoLogin) {
        final FacebookHelper facebookHelper = AGSManager.getFacebookHelper();

        facebookHelper.requestLogin(this, 1, autoLogin,
                new FacebookHelper.FacebookSignInCallback() {
                    @Override
                    public void onCancel() {
                        agpProgress.dismiss();

                        AGPLogUtil.logErrorPrint("[FacebookHelperCallback][onCancel():login cancel]");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        agpProgress.dismiss();

                        // The log line reads exception.getMessage(), so it depends on the helper
                        // passing a non-null exception.
                        AGPLogUtil.logErrorPrint("[FacebookHelperCallback][onError():exception ="
                                + exception.getMessage() + "]");
                    }

                    @Override
                    public void onSuccess(String token, String uid, String account) {
                        indexAGPPlayer.f(token);
                        indexAGPPlayer.d(uid);
                        indexAGPPlayer.i(account);
                        indexAGPPlayer.a("", false);

                        NativeManager.loginThird(AGPRequestType.loginThirdFacebook.ordinal() + "",
                                uid, token);

                        AGPLogUtil.logErrorPrint("[FacebookHelperCallback][onSuccess():uid = "
                                + uid + "]");
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // AGPTools receives this activity and the request code only; resultCode and data are not
        // forwarded.
        AGPTools.onActivityResult(this, requestCode);
    }

    /**
     * Every path that leaves this screen goes through here: cancel, the account and register
     * hand-offs, and the permission callbacks.
     */
    private void closeSelf() {
        finish();
    }

    /**
     * IndexReceiver calls this with AGPTools.DRAW_OVERLAYS after a successful account query. The
     * three callbacks below then record the outcome and finish the screen.
     */
    final void checkRunTimePermission(int requestCode) {
        AGPTools.requestRuntimePermission(this, true, requestCode,
                activeCallback,
                continueCallback,
                closedCallback
        );
    }

    /**
     * For DRAW_OVERLAYS it stores "isRefusedDrawOverlays" as "false", writes the prop file, shows
     * the popup when the isIgawOn check passes, and closes. Any other request code is ignored.
     */
    private OnAGPPermissionActiveCallback activeCallback = new OnAGPPermissionActiveCallback() {
        @Override
        public void onActive(int requestCode) {
            if (requestCode == AGPTools.DRAW_OVERLAYS) {
                AGPCore.getInstance().getPropData().put("isRefusedDrawOverlays", "false");

                AGPFileUtil.writePropFile(AGPCore.getInstance().getPropFile(), AGPCore.getInstance().getPropData());

                if (AGPCore.getInstance().isIgawOn()) {
                    AGPCore.getInstance().getIgawHelper().showIgawPopUp(
                            AGPCore.getInstance().getActivity(),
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

    /**
     * Does the same as activeCallback for DRAW_OVERLAYS and returns true. For any other request
     * code it returns false and does nothing.
     */
    private OnAGPPermissionContinueCallback continueCallback = new OnAGPPermissionContinueCallback() {
        @Override
        public boolean onContinue(int requestCode) {
            if (requestCode == AGPTools.DRAW_OVERLAYS) {
                AGPCore.getInstance().getPropData().put("isRefusedDrawOverlays", "false");

                AGPFileUtil.writePropFile(AGPCore.getInstance().getPropFile(), AGPCore.getInstance().getPropData());

                if (AGPCore.getInstance().isIgawOn()) {
                    AGPCore.getInstance().getIgawHelper().showIgawPopUp(
                            AGPCore.getInstance().getActivity(),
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

    /**
     * For DRAW_OVERLAYS it stores "isRefusedDrawOverlays" as "true" before writing the prop file,
     * then follows the same popup and close steps as the other two callbacks.
     */
    private OnAGPPermissionClosedCallback closedCallback = new OnAGPPermissionClosedCallback() {
        @Override
        public void onClosed(int requestCode, boolean isRefused) {
            if (requestCode == AGPTools.DRAW_OVERLAYS) {
                AGPCore.getInstance().getPropData().put("isRefusedDrawOverlays", "true");

                AGPFileUtil.writePropFile(AGPCore.getInstance().getPropFile(), AGPCore.getInstance().getPropData());

                if (AGPCore.getInstance().isIgawOn()) {
                    AGPCore.getInstance().getIgawHelper().showIgawPopUp(
                            AGPCore.getInstance().getActivity(),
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
        // The permission results are passed to AGPTools, which is expected to route them to the
        // callbacks registered in checkRunTimePermission.
        AGPTools.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Reports the failure with null token and uid, shows the server message through me, and
     * dismisses the dialog. The screen stays open so the user can try again.
     */
    final void callbackFail(int resultCode, String resultMsg) {
        if (AGPCore.getInstance().getOnAGPLoginListener() != null) {
            AGPCore.getInstance().getOnAGPLoginListener().onLoginProcess(resultCode, null, null, resultMsg);
        }

        Toast.makeText(me, resultMsg, Toast.LENGTH_SHORT).show();

        agpProgress.dismiss();
    }

    /**
     * The message joins three strings: egls_agp_now_your, then the account-type string, then a
     * suffix. Quick and EGLS use the relog_in suffix and GooglePlus and Facebook use log_out. For
     * example, Quick gives now_your + account_free + token_failure_relog_in.
     */
    final void callbackReLogin(int loginType) {
        String message = "";

        if (loginType == AGPAccountType.Quick.ordinal()) {
            message = getString(AGPResUtil.getStringId(AGPIndexActivity.this, "egls_agp_now_your"))
                    + getString(AGPResUtil.getStringId(AGPIndexActivity.this, "egls_agp_account_free"))
                    + getString(AGPResUtil.getStringId(AGPIndexActivity.this, "egls_agp_token_failure_relog_in"));
        } else if (loginType == AGPAccountType.EGLS.ordinal()) {
            message = getString(AGPResUtil.getStringId(AGPIndexActivity.this, "egls_agp_now_your"))
                    + getString(AGPResUtil.getStringId(AGPIndexActivity.this, "egls_agp_account_egls"))
                    + getString(AGPResUtil.getStringId(AGPIndexActivity.this, "egls_agp_token_failure_relog_in"));
        } else if (loginType == AGPAccountType.GooglePlus.ordinal()) {
            message = getString(AGPResUtil.getStringId(AGPIndexActivity.this, "egls_agp_now_your"))
                    + getString(AGPResUtil.getStringId(AGPIndexActivity.this, "egls_agp_account_google_plus"))
                    + getString(AGPResUtil.getStringId(AGPIndexActivity.this, "egls_agp_token_failure_log_out"));
        } else if (loginType == AGPAccountType.Facebook.ordinal()) {
            message = getString(AGPResUtil.getStringId(AGPIndexActivity.this, "egls_agp_now_your"))
                    + getString(AGPResUtil.getStringId(AGPIndexActivity.this, "egls_agp_account_facebook"))
                    + getString(AGPResUtil.getStringId(AGPIndexActivity.this, "egls_agp_token_failure_log_out"));
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

        if (AGPCore.getInstance().getOnAGPLoginListener() != null) {
            // The listener is told about the token failure after the toast is shown.
            AGPCore.getInstance().getOnAGPLoginListener().onTokenFailure();
        }

        agpProgress.dismiss();
    }

    /**
     * Without a listener, only the dialog is dismissed; no "login" event map is sent and onLoginReported()
     * is not called. The screen is not finished here: IndexReceiver calls checkRunTimePermission
     * right after, and those callbacks close it.
     */
    final void callbackSuccess(int finalResultCode, String finalToken, String finalUid,
            String finalAccount, String gameMsg) {
        if (AGPCore.getInstance().getOnAGPLoginListener() != null) {
            AGPCore.getInstance().getOnAGPLoginListener().onLoginProcess(
                    finalResultCode,
                    finalToken,
                    finalUid,
                    gameMsg
            );

            // The map carries the same values as onLoginProcess, plus the account, under the keys
            // the "login" tracking event uses.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("resultCode", finalResultCode);
            map.put("eglsToken", finalToken);
            map.put("eglsUid", finalUid);
            map.put("eglsAccount", finalAccount);
            map.put("msg", gameMsg);

            // The event is tracked only when the isEventTrackingOn check passes, but
            // onLoginReported runs whenever a listener exists.
            if (AGPCore.getInstance().isEventTrackingOn()) {
                AGPCore.getInstance().getEventTracker().trackEvent(this, "login", map);
            }

            AGPCore.getInstance().onLoginReported();
        }

        agpProgress.dismiss();
    }
}
