/*
 * Shows the menu of password recovery routes and opens the one tapped. The passport policy from
 * AGPCore's config is read in initData before the layout is built. initViews then shows the mobile
 * and customer-service rows only under the cn policy and leaves the email row as the layout has
 * it. The mobile and email rows both open AGPFindActivity with opposite flags, and the customer
 * row opens the phone dialer.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norlavex.platform.components.AGPCore;
import com.norlavex.platform.components.AGPLogUtil;
import com.norlavex.platform.components.AGPPassportPolicy;
import com.norlavex.platform.utils.AGPResUtil;

public class AGPForgetActivity extends Activity implements View.OnClickListener {

    private ImageButton ibHeadClose;
    private int ibHeadCloseId;
    private LinearLayout llForgetMobile;
    private int llForgetMobileId;
    private LinearLayout llForgetEmail;
    private int llForgetEmailId;
    private LinearLayout llForgetCustomer;
    private int llForgetCustomerId;
    /**
     * Starts at -1, which matches no enum ordinal, and is replaced in initData before initViews
     * reads it.
     */
    private int passportPolicy = -1;

    private void closeSelf() {
        finish();
    }

    private void initData() {
        passportPolicy = AGPCore.getInstance().getConfig()
                .getPassportPolicy();
    }

    private void initViews() {
        ibHeadCloseId = AGPResUtil.getId(this, "ib_head_close");
        ibHeadClose = (ImageButton) findViewById(ibHeadCloseId);
        ibHeadClose.setOnClickListener(this);
        llForgetMobileId = AGPResUtil.getId(this, "ll_forget_mobile");
        llForgetMobile = (LinearLayout) findViewById(llForgetMobileId);
        llForgetMobile.setOnClickListener(this);
        // The policy is kept as an int and compared with the cn ordinal, so changing the order of
        // AGPPassportPolicy's constants changes who sees these rows.
        if (passportPolicy == AGPPassportPolicy.cn.ordinal()) {
            llForgetMobile.setVisibility(View.VISIBLE);
        } else {
            llForgetMobile.setVisibility(View.GONE);
        }
        llForgetEmailId = AGPResUtil.getId(this, "ll_forget_email");
        llForgetEmail = (LinearLayout) findViewById(llForgetEmailId);
        llForgetEmail.setOnClickListener(this);
        llForgetCustomerId = AGPResUtil.getId(this, "ll_forget_customer");
        llForgetCustomer = (LinearLayout) findViewById(llForgetCustomerId);
        llForgetCustomer.setOnClickListener(this);
        if (passportPolicy == AGPPassportPolicy.cn.ordinal()) {
            llForgetCustomer.setVisibility(View.VISIBLE);
        } else {
            llForgetCustomer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == llForgetMobileId) {
            // Both extras are set explicitly so AGPFindActivity applies exactly one format check;
            // this row selects the mobile check.
            Intent intent = new Intent(this, AGPFindActivity.class);
            intent.putExtra("isFindByEmail", false);
            intent.putExtra("isFindByMobile", true);
            startActivity(intent);
        } else if (id == llForgetEmailId) {
            Intent intent = new Intent(this, AGPFindActivity.class);
            intent.putExtra("isFindByEmail", true);
            intent.putExtra("isFindByMobile", false);
            startActivity(intent);
        } else if (id == llForgetCustomerId) {
            try {
                // ACTION_DIAL only fills the number into the dialer and the user still places the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:5550123456");
                intent.setData(data);
                // resolveActivity returns null when no app handles dialing, for example on devices
                // without telephony, and the tap then does nothing instead of throwing
                // ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == ibHeadCloseId) {
            Intent intent = new Intent(this, AGPAccountLoginActivity.class);
            closeSelf();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AGPLogUtil.logPrint("[AGPForgetActivity][onCreate():START]");
        initData();
        setContentView(AGPResUtil.getLayoutId(this,
                "egls_agp_forget_layout"));
        initViews();
        AGPLogUtil.logPrint("[AGPForgetActivity][onCreate():END]");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled; returning true stops the default back handling
        // from also running, and repeats fall through to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

}
