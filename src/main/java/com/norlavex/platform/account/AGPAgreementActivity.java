/*
 * Shows the configured agreement text in a scrolling TextView and closes on the header button. The
 * text is fetched on AGPCore's executor and posted to the main thread through uiHandler. The
 * layout therefore appears first and is filled in afterwards. When the config returns null, the
 * view keeps whatever the layout set.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.platform.components.AGPCore;
import com.norlavex.platform.components.AGPLogUtil;
import com.norlavex.platform.utils.AGPResUtil;

/**
 * Shows the user agreement from the config (AGPConfig.getAgreement()); only the close button
 * reacts.
 */
public class AGPAgreementActivity extends Activity implements View.OnClickListener {

    /**
     * Bound to the main looper, so posts from the executor thread run where views may be touched.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private int ibHeadCloseId;
    private ImageButton ibHeadClose;
    private TextView tvAgreementContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AGPLogUtil.logPrint("[AGPAgreementActivity][onCreate():START]");
        super.onCreate(savedInstanceState);
        setContentView(AGPResUtil.getLayoutId(this, "egls_agp_agreement_layout"));
        initViews();
        AGPLogUtil.logPrint("[AGPAgreementActivity][onCreate():END]");
    }

    private void initViews() {
        ibHeadCloseId = AGPResUtil.getId(this, "ib_head_close");
        ibHeadClose = (ImageButton) findViewById(ibHeadCloseId);
        ibHeadClose.setOnClickListener(this);

        tvAgreementContent = (TextView) findViewById(AGPResUtil.getId(this, "tv_agreement_content"));
        // Lets the TextView scroll long text by itself, with no ScrollView around it.
        tvAgreementContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The text is read off the UI thread, as AGPIndexActivity reads it, and set back on it.
        AGPCore.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final String agreement = AGPCore.getInstance().getConfig().getAgreement();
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
        // Only the close button has this activity as its listener; any other id does nothing.
        if (v.getId() == ibHeadCloseId) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0, 0 drops the transition animation when this screen leaves the foreground.
        overridePendingTransition(0, 0);
    }
}
