package com.norlavex.platform.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.platform.components.a;
import com.norlavex.platform.components.u;
import com.norlavex.platform.utils.f;

/**
 * Shows the user agreement from the config (u.a().t().a()); only the close button reacts.
 */
public class AGPAgreementActivity extends Activity implements View.OnClickListener {

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private int ibHeadCloseId;
    private ImageButton ibHeadClose;
    private TextView tvAgreementContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        a.b("[AGPAgreementActivity][onCreate():START]");
        super.onCreate(savedInstanceState);
        setContentView(f.a(this, "egls_agp_agreement_layout"));
        initViews();
        a.b("[AGPAgreementActivity][onCreate():END]");
    }

    private void initViews() {
        ibHeadCloseId = f.f(this, "ib_head_close");
        ibHeadClose = (ImageButton) findViewById(ibHeadCloseId);
        ibHeadClose.setOnClickListener(this);

        tvAgreementContent = (TextView) findViewById(f.f(this, "tv_agreement_content"));
        tvAgreementContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The text is read off the UI thread, as AGPIndexActivity reads it, and set back on it.
        u.a().E().execute(new Runnable() {
            @Override
            public void run() {
                final String agreement = u.a().t().a();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (agreement != null) {
                            tvAgreementContent.setText(agreement);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ibHeadCloseId) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }
}
