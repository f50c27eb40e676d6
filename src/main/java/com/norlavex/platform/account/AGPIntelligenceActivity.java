/*
 * Displays an information screen from a layout looked up by name and closes it when the header
 * close button is tapped, with no transition animation on pause.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.norlavex.platform.utils.AGPResUtil;

public class AGPIntelligenceActivity extends Activity implements View.OnClickListener {

    private ImageButton ibHeadClose;
    private int ibHeadCloseId;

    /**
     * The id is kept in a field because onClick compares the clicked view's id against it.
     */
    private void initViews() {
        ibHeadCloseId = AGPResUtil.getId(this, "ib_head_close");
        ibHeadClose = (ImageButton) findViewById(ibHeadCloseId);
        ibHeadClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ibHeadCloseId) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AGPResUtil.getLayoutId(this,
                "egls_agp_intelligence_ko_layout"));
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

}
