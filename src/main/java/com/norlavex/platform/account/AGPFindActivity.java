/*
 * Runs the screen where a user who lost a password asks for a verification code by mail or mobile
 * and then submits it to reset the password. The intent extras chosen by the caller decide which
 * format check applies. A code request starts a 60 second TimeCount that locks the code button,
 * and a confirm request shows a blocking progress dialog. Results arrive as a broadcast handled by
 * FindPasswordReceiver, which uses the static me and agpProgress and this instance's userAccount
 * and isFindSuccess, so initData must run before any click.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norlavex.platform.components.AGPProgressDialog;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPFormatUtil;
import com.norlavex.platform.utils.AGPResUtil;
import com.norlavex.platform.views.AGPAutoScaleMinSizeTextView;

public class AGPFindActivity extends Activity implements View.OnClickListener {

    /**
     * Static so the receiver and the countdown can reach resources and show toasts. It holds the
     * latest instance, set in initData and cleared when that instance is destroyed.
     */
    static Activity me;
    /**
     * Account text read from the input at the latest click; FindPasswordReceiver encrypts it to
     * find and clear the saved password, so it holds the account that was last submitted.
     */
    String userAccount;
    private String verificationCode;
    /**
     * Package-visible so TimeCount can relock and relabel it on each tick.
     */
    AGPAutoScaleMinSizeTextView asstvFindVerify;
    /**
     * Both flags default to false when the extra is missing; then clicks pass the empty-field
     * checks but nothing is sent.
     */
    private boolean isFindByEmail = false;
    private boolean isFindByMobile = false;

    private Button btnFindConfirm;
    private EditText etFindAccount;
    private EditText etFindVerify;

    private ImageButton ibHeadClose;
    private int asstvFindVerifyId;
    private int btnFindConfirmId;
    private int ibHeadCloseId;
    private int etFindAccountId;
    private int etFindVerifyId;

    private TimeCount timeCount;
    private FindPasswordReceiver findPasswordReceiver;
    /**
     * Set by FindPasswordReceiver after a successful reset; once true, the receiver finishes the
     * activity after its toast.
     */
    boolean isFindSuccess = false;
    /**
     * Static so the receiver can dismiss it. Each new instance replaces the previous dialog; it is
     * cleared with me.
     */
    static AGPProgressDialog agpProgress = null;

    private void closeSelf() {
        finish();
    }

    /**
     * Runs before setContentView, so it touches no views: it reads the extras, builds the 60000 ms
     * timer with 1000 ms ticks, registers the receiver and prepares the non-cancelable dialog.
     */
    private void initData() {
        me = this;
        isFindByEmail = getIntent().getBooleanExtra("isFindByEmail", false);
        isFindByMobile = getIntent().getBooleanExtra("isFindByMobile", false);
        timeCount = new TimeCount(this, 60000, 1000);
        findPasswordReceiver = new FindPasswordReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norlavex.platform.RECEIVER");
        // From API 33 (TIRAMISU) a runtime receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(findPasswordReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(findPasswordReceiver, intentFilter);
        }
        agpProgress = new AGPProgressDialog(this);
        agpProgress.setCancelable(false);
        agpProgress.initView();
        agpProgress.initWindow();
    }

    /**
     * Resource ids are looked up by name at run time and kept in fields so onClick can compare the
     * clicked view's id against them.
     */
    private void initViews() {
        ibHeadCloseId = AGPResUtil.getId(this, "ib_head_close");
        ibHeadClose = (ImageButton) findViewById(ibHeadCloseId);
        ibHeadClose.setOnClickListener(this);
        asstvFindVerifyId = AGPResUtil.getId(this, "asstv_find_verify");
        asstvFindVerify = (AGPAutoScaleMinSizeTextView) findViewById(asstvFindVerifyId);
        asstvFindVerify.setOnClickListener(this);
        btnFindConfirmId = AGPResUtil.getId(this, "btn_find_confirm");
        btnFindConfirm = (Button) findViewById(btnFindConfirmId);
        btnFindConfirm.setOnClickListener(this);
        etFindAccountId = AGPResUtil.getId(this, "et_find_account");
        etFindAccount = (EditText) findViewById(etFindAccountId);
        etFindVerifyId = AGPResUtil.getId(this, "et_find_verify");
        etFindVerify = (EditText) findViewById(etFindVerifyId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ibHeadCloseId) {
            finish();
        } else if (id == asstvFindVerifyId) {
            // The account is reread on every click, so edits made between the code request and the
            // confirm are what gets sent.
            userAccount = etFindAccount.getText().toString();
            if (TextUtils.isEmpty(userAccount)) {
                Toast.makeText(
                        this,
                        getString(AGPResUtil.getStringId(this,
                                "egls_agp_please_input_account_which_lost")),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Email and mobile are separate ifs: with one flag set, only its branch runs, and a
            // failed format check starts no timer and only shows a toast.
            if (isFindByEmail) {
                if (AGPFormatUtil.isMail(userAccount)) {
                    // The timer starts before the request, so the button locks even if the request
                    // later fails; the first tick comes almost at once and shows about 60 seconds.
                    timeCount.start();
                    NativeManager.sendPasswordResetAuthCode(userAccount,
                            "mail");
                } else {
                    Toast.makeText(
                            this,
                            getString(AGPResUtil.getStringId(this,
                                    "egls_agp_email_warning_wrong_format")),
                            Toast.LENGTH_SHORT).show();
                }
            }
            if (isFindByMobile) {
                if (AGPFormatUtil.isMobile(userAccount)) {
                    timeCount.start();
                    NativeManager.sendPasswordResetAuthCode(userAccount,
                            "mobile");
                } else {
                    Toast.makeText(
                            this,
                            getString(AGPResUtil
                                    .getStringId(
                                            this,
                                            "egls_agp_mobile_warning_wrong_format")),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == btnFindConfirmId) {
            userAccount = etFindAccount.getText().toString();
            verificationCode = etFindVerify.getText().toString();
            if (TextUtils.isEmpty(userAccount)) {
                Toast.makeText(
                        this,
                        getString(AGPResUtil.getStringId(this,
                                "egls_agp_please_input_account_which_lost")),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Both fields must be non-empty before any format check, so an empty code stops here
            // with its own toast.
            if (TextUtils.isEmpty(verificationCode)) {
                Toast.makeText(
                        this,
                        getString(AGPResUtil.getStringId(this,
                                "egls_agp_please_input_verification_code")),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (isFindByEmail) {
                if (AGPFormatUtil.isMail(userAccount)) {
                    NativeManager
                            .resetPasswordMail(userAccount, verificationCode);
                    // The dialog stays up until FindPasswordReceiver dismisses it; because it was
                    // made non-cancelable, the user cannot close it.
                    agpProgress.show();
                    // Returning here keeps the mobile branch from also running when both flags are
                    // set.
                    return;
                } else {
                    Toast.makeText(
                            this,
                            getString(AGPResUtil.getStringId(this,
                                    "egls_agp_email_warning_wrong_format")),
                            Toast.LENGTH_SHORT).show();
                }
            }
            if (isFindByMobile) {
                if (AGPFormatUtil.isMobile(userAccount)) {
                    NativeManager
                            .resetPasswordMail(userAccount, verificationCode);
                    agpProgress.show();
                } else {
                    Toast.makeText(
                            this,
                            getString(AGPResUtil
                                    .getStringId(
                                            this,
                                            "egls_agp_mobile_warning_wrong_format")),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData only needs the intent and context, so it can run before the layout exists,
        // while initViews needs the inflated layout.
        initData();
        setContentView(AGPResUtil.getLayoutId(this,
                "egls_agp_find_layout"));
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (findPasswordReceiver != null) {
            unregisterReceiver(findPasswordReceiver);
        }
        // Cancelling stops onTick and onFinish from touching this activity's views after it is
        // destroyed.
        timeCount.cancel();
        // Only the instance that still owns the statics clears them, so a newer instance's context
        // and dialog survive an older instance's destruction.
        if (me == this) {
            me = null;
            agpProgress = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0, 0 turns off the transition animation when the screen leaves the foreground.
        overridePendingTransition(0, 0);
    }

}
