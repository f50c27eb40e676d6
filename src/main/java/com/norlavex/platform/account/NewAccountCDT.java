/*
 * Drives the countdown on the get-code view. Each tick makes the view unclickable and shows the
 * seconds left. When the timer ends, the view becomes clickable again, its label is restored and
 * isSend is cleared, which allows another request. Views are reached through the activity field,
 * while strings and drawables are resolved through the static AGPNewAccountActivity.me.
 */
package com.norlavex.platform.account;

import android.os.CountDownTimer;

import com.norlavex.platform.utils.AGPResUtil;

class NewAccountCDT extends CountDownTimer{

	final AGPNewAccountActivity activity;

	public NewAccountCDT(AGPNewAccountActivity activity,long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	/**
	 * Also called directly by NewAccountReceiver when a code request fails, to restore the view at
	 * once, just before it cancels the timer.
	 */
	@Override
	public void onFinish() {
		
		activity.asstvNewAccountGetVerifyCode.setClickable(true);
		activity.asstvNewAccountGetVerifyCode.setBackgroundResource(AGPResUtil.getDrawableId(AGPNewAccountActivity.me, "kr_103_3"));
		activity.asstvNewAccountGetVerifyCode.setText(AGPNewAccountActivity.me.getString(AGPResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_get_verification_code")));
		activity.isSend = false;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		activity.asstvNewAccountGetVerifyCode.setClickable(false);
		activity.asstvNewAccountGetVerifyCode.setBackgroundResource(AGPResUtil.getDrawableId(AGPNewAccountActivity.me, "kr_103_3_1"));
		// The seconds value is millisUntilFinished / 1000 with integer division; for example
		// 42,700 ms left shows 42 between the start and end strings.
		activity.asstvNewAccountGetVerifyCode.setText(new StringBuilder()
			.append(AGPNewAccountActivity.me.getString(AGPResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_verify_time_leave_start"))).append(millisUntilFinished / 1000).append(AGPNewAccountActivity.me.getString(AGPResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_verify_time_leave_end")))
			.toString());
		
	}

}
