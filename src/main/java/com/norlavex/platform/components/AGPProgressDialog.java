/*
 * Builds its content in code, without a layout resource: a white horizontal row holding a spinner
 * and a loading text, with 16 dp padding. initView() must run before initWindow(), because
 * initWindow() hands the built view to setContentView. requestWindowFeature has to come before
 * setContentView, or the framework throws.
 */
package com.norlavex.platform.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlavex.platform.utils.AGPResUtil;

/**
 * Progress dialog of the account screens: a spinner and a loading line while a passport request
 * is answered. initView() builds its view, initWindow() readies the window; then show() and
 * dismiss().
 */
public class AGPProgressDialog extends Dialog {
    private View contentView;

    public AGPProgressDialog(Context context) {
        super(context);
    }

    public void initView() {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp converted to pixels; at density 2.0 this gives 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(AGPResUtil.getStringId(context, "egls_agp_core_loading"));
        text.setTextColor(Color.BLACK);
        // Left padding only, which separates the text from the spinner.
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        contentView = layout;
    }

    public void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background means only the white row shows, without the
            // default dialog frame around it.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
