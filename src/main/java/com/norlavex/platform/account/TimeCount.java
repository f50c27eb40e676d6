/*
 * Counts down the wait before another verification code can be requested, driving the label,
 * background and clickability of AGPFindActivity's code button.
 */
package com.norlavex.platform.account;

import android.os.CountDownTimer;

import com.norlavex.platform.utils.AGPResUtil;

class TimeCount extends CountDownTimer {

    final AGPFindActivity activity;

    public TimeCount(AGPFindActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    /**
     * Restores the clickable button, its normal background and the original label once the whole
     * span has passed; cancel keeps this from being called.
     */
    @Override
    public void onFinish() {
        activity.asstvFindVerify.setClickable(true);
        activity.asstvFindVerify.setBackgroundResource(AGPResUtil
                .getDrawableId(AGPFindActivity.me, "kr_103_3"));
        activity.asstvFindVerify
                .setText(AGPFindActivity.me.getString(AGPResUtil.getStringId(AGPFindActivity.me,
                        "egls_agp_get_verification_code")));
    }

    /**
     * Each tick relocks the button and shows whole seconds left between two string resources;
     * 42300 ms left shows 42 because of integer division.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        activity.asstvFindVerify.setClickable(false);
        activity.asstvFindVerify.setBackgroundResource(AGPResUtil
                .getDrawableId(AGPFindActivity.me, "kr_103_3_1"));
        activity.asstvFindVerify.setText(AGPFindActivity.me.getString(AGPResUtil.getStringId(
                AGPFindActivity.me, "egls_agp_verify_time_leave_start"))
                + millisUntilFinished
                / 1000
                + AGPFindActivity.me.getString(AGPResUtil.getStringId(AGPFindActivity.me,
                "egls_agp_verify_time_leave_end")));
    }

}
