/*
 * Shows a returning-player login screen and re-runs login against the stored PLAYER table.
 * initData loads the first stored row into lastAlreadyLoginAGPPlayer and the other rows into
 * otherLastLoginUserList, registers AlreadyLoginReceiver and reads the passport policy. initViews
 * and onClick branch on that policy. Each login route sets isOtherAccountPlayer, shows the shared
 * progress dialog, and calls NativeManager or the Google or Facebook sign-in helper. The receiver
 * reads that flag to decide which record to fill, then calls callbackSuccess, callbackFail or
 * callbackReLogin. After a successful account query the draw-overlays permission check runs, and
 * its three callbacks save the user's choice in AGPCore's prop data.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.a.AGPPlayer;
import com.norlavex.platform.b.AGPDBManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Login screen shown when a stored player row exists. It offers re-entry with the most recent
 * account or another login route. NativeManager calls return nothing here; each outcome arrives as
 * a "com.norlavex.platform.RECEIVER" broadcast handled by AlreadyLoginReceiver.
 */
public class AGPAlreadyLoginActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Static handle to the current instance, set first in initData. onDestroy clears it only while
	 * it still points to this instance. The receiver, the dialogs and the sign-in callbacks use it
	 * as their Context.
	 */
	static Activity me;
	/**
	 * Static, so it lasts across instances. The receiver sets it true on a LOGIN_FAIL response and
	 * false on each successful login response. It is then passed as the flag argument to the
	 * Google and Facebook sign-in helpers.
	 */
	static boolean isLoginFailed = false;
	/**
	 * Non-cancelable progress dialog built in initData. It is static so the anonymous sign-in
	 * callbacks and the receiver can dismiss it, and onDestroy nulls it together with me.
	 */
	static AGPProgressDialog agpProgress = null;
	private AlreadyLoginReceiver alreadyLoginReceiver;

	private int ibHeadCloseId;
	private ImageButton ibHeadClose;

	private int tvAlreadyLoginFirstAccountId;
	private TextView tvAlreadyLoginFirstAccount;

	private int ivAlreadyLoginFirstIconId;
	private ImageView ivAlreadyLoginFirstIcon;

	private int btnAlreadyLoginEnterId;
	private Button btnAlreadyLoginEnter;

	private int btnAlreadyLoginRegisterId;
	private Button btnAlreadyLoginRegister;

	private int btnAlreadyLoginOtherAccountId;
	private Button btnAlreadyLoginOtherAccount;

	private int llAlreadyLoginOtherAccountId;
	private LinearLayout llAlreadyLoginOtherAccount;

	private int llAlreadyLoginGuestId;
	private LinearLayout llAlreadyLoginGuest;

	private int llAlreadyLoginLastAccountId;
	private LinearLayout llAlreadyLoginLastAccount;

	private int llAlreadyLoginEGLSId;
	private LinearLayout llAlreadyLoginEGLS;

	private int llAlreadyLoginGooglePlusId;
	private LinearLayout llAlreadyLoginGooglePlus;

	private int llAlreadyLoginFacebookId;
	private LinearLayout llAlreadyLoginFacebook;

	/**
	 * One map per stored PLAYER row whose egls_account differs from the last player's d() value.
	 * showAccount and showIcon are added only for the four recognised account types.
	 */
	private List otherLastLoginUserList;
	/**
	 * Built from the first queryPlayers row. The receiver writes the new query results into it
	 * when isOtherAccountPlayer is false.
	 */
	AGPPlayer lastAlreadyLoginAGPPlayer = null;
	/**
	 * Replaced by a new AGPPlayer on each guest, Google or Facebook attempt. The receiver stamps
	 * its type, fills it and stores it when isOtherAccountPlayer is true.
	 */
	AGPPlayer otherAccountAGPPlayer = null;
	/**
	 * Set by the receiver on every login response, true for code 0 and false for failures. The
	 * later queryAccount response is acted on only while it is true.
	 */
	boolean isLoginSuccess = false;
	/**
	 * Selects which record the receiver updates. It is true for guest, Google, Facebook and the
	 * no-panel other-account route. It is false for lastAccountLogin and the EGLS entry.
	 */
	boolean isOtherAccountPlayer = false;
	/**
	 * Set on each successful login response. When true, the query branch calls clearLastPlayer and
	 * deleteEglsAccount before insertPlayer.
	 */
	boolean isNeedRefreshLastData = false;
	/**
	 * Stays -1 until the end of initData. initViews and onClick compare it to AGPPassportPolicy ordinals, so
	 * initData must run first.
	 */
	private int passportPolicy = -1;

	/**
	 * Reports failure to the login listener, if one is set, with null token and uid. Then it hides
	 * progress. The screen closes only in auto-login mode; otherwise it stays open so another
	 * route can be chosen.
	 */
	final void callbackFail(int resultCode, String message) {
		if(AGPCore.getInstance().getOnAGPLoginListener()!=null)
		{
			AGPCore.getInstance().getOnAGPLoginListener().onLoginProcess(resultCode, null, null, message);
		}
		agpProgress.dismiss();
		if (AGPCore.getInstance().isAutoLogin()) {
			closeSelf();
		}
	}

	/**
	 * Joins three string resources: a prefix, the account-type label and a suffix. Quick and EGLS
	 * get the relog-in suffix, while GooglePlus and Facebook get the log-out suffix. Any other
	 * type leaves the toast text empty. It then fires onTokenFailure and closes the screen in
	 * every case.
	 */
	final void callbackReLogin(int accountType) {
		String s = "";
		if (accountType == AGPAccountType.Quick.ordinal()) {
			s = new StringBuilder(
					this.getString(AGPResUtil.getStringId(this,"egls_agp_now_your")))
					.append(this.getString(AGPResUtil.getStringId(this,"egls_agp_account_free")))
					.append(this.getString(AGPResUtil.getStringId(this,
							"egls_agp_token_failure_relog_in"))).toString();
		} else if (accountType == AGPAccountType.EGLS.ordinal()) {
			s = new StringBuilder(
					this.getString(AGPResUtil.getStringId(this,"egls_agp_now_your")))
					.append(this.getString(AGPResUtil.getStringId(this,"egls_agp_account_egls")))
					.append(this.getString(AGPResUtil.getStringId(this,
							"egls_agp_token_failure_relog_in"))).toString();
		} else if (accountType == AGPAccountType.GooglePlus.ordinal()) {
			s = new StringBuilder(
					this.getString(AGPResUtil.getStringId(this,"egls_agp_now_your")))
					.append(this.getString(AGPResUtil.getStringId(this,
							"egls_agp_account_google_plus"))).append(
							this.getString(AGPResUtil.getStringId(this,
									"egls_agp_token_failure_log_out"))).toString();
		} else if (accountType == AGPAccountType.Facebook.ordinal()) {
			s = new StringBuilder(
					this.getString(AGPResUtil.getStringId(this,"egls_agp_now_your")))
					.append(this.getString(AGPResUtil.getStringId(this,
							"egls_agp_account_facebook"))).append(
							this.getString(AGPResUtil.getStringId(this,
									"egls_agp_token_failure_log_out")))
					.toString();
		}
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
		if(AGPCore.getInstance().getOnAGPLoginListener()!=null)
		{
			AGPCore.getInstance().getOnAGPLoginListener().onTokenFailure();
		}
		agpProgress.dismiss();
		closeSelf();
	}

	/**
	 * Packs the result into a map for optional event tracking, marks the login as reported and
	 * hides progress. It forwards token, uid and msg to the listener; eglsAccount reaches only the
	 * tracking map. It does not close the screen. The draw-overlays check that the receiver starts
	 * next decides when the screen finishes.
	 */
	final void callbackSuccess(int resultCode, String eglsToken, String eglsUid,
			String eglsAccount, String msg) {
		Map map = new HashMap();
		map.put("resultCode", Integer.valueOf(resultCode));
		map.put("eglsToken", eglsToken);
		map.put("eglsUid", eglsUid);
		map.put("eglsAccount", eglsAccount);
		map.put("msg", msg);
		// The map is forwarded as a "login" event only when AGPCore's isEventTrackingOn() is true.
		if (AGPCore.getInstance().isEventTrackingOn()) {
			AGPCore.getInstance().getEventTracker().trackEvent(this, "login", map);
		}
		AGPCore.getInstance().onLoginReported();
		agpProgress.dismiss();
		if(AGPCore.getInstance().getOnAGPLoginListener()!=null)
		{
			AGPCore.getInstance().getOnAGPLoginListener().onLoginProcess(resultCode, eglsToken, eglsUid, msg);
		}
	}

	/**
	 * Starts the runtime-permission flow for the given request code with this screen's active,
	 * continue and closed callbacks. The receiver calls it with DRAW_OVERLAYS after a successful
	 * query.
	 */
	final void checkRunTimePermission(int what) {
		AGPTools.requestRuntimePermission(this, true, what, activeCallback, continueCallback,
				closedCallback);
	}

	private void closeSelf() {
		finish();
	}

	/**
	 * Order matters. The auto-login flag is stored before isAutoLogin() is read. The receiver
	 * is registered before any login call can broadcast. The last player is loaded before
	 * initListParams dereferences it.
	 */
	private void initData() {
		me = this;
		// A missing extra defaults to false, which makes onCreate show the layout instead of
		// logging the last account in at once.
		boolean isEglsAutoLogin = getIntent().getBooleanExtra(
				"isEglsAutoLogin", false);
		AGPCore.getInstance().setAutoLogin(isEglsAutoLogin);
		AGPLogUtil.logPrint((new StringBuilder("isEglsAutoLogin = ")).append(
				AGPCore.getInstance().isAutoLogin()).toString());
		AGPLogUtil.logPrint((new StringBuilder("isLoginFailed = ")).append(isLoginFailed)
				.toString());
		alreadyLoginReceiver = new AlreadyLoginReceiver(this);
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.norlavex.platform.RECEIVER");
		// On TIRAMISU and later the receiver is registered with RECEIVER_NOT_EXPORTED, so other
		// apps cannot deliver the RECEIVER action to it. Older versions use the two-argument
		// overload, which has no export flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(alreadyLoginReceiver, intentfilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(alreadyLoginReceiver, intentfilter);
		}
		setlastAlreadyLoginAGPPlayer();
		initListParams();
		// Not cancelable, so the dialog stays up until a sign-in callback or the receiver
		// dismisses it.
		agpProgress = new AGPProgressDialog(this);
		agpProgress.setCancelable(false);
		agpProgress.initView();
		agpProgress.initWindow();
		passportPolicy = AGPCore.getInstance().getConfig().getPassportPolicy();
	}

	/**
	 * Reads every PLAYER row and skips the one whose egls_account equals d() on the last player,
	 * which means setlastAlreadyLoginAGPPlayer must run first. Each kept row becomes a map holding
	 * the raw columns plus the display values.
	 */
	private void initListParams() {
		otherLastLoginUserList = new ArrayList();
		AGPDBManager playerDb = new AGPDBManager(this);
		Cursor cursor = playerDb.query("PLAYER",
				null, null);
		// moveToNext returns false after the last row, or at once on an empty table, and that is
		// how the loop ends. continue only skips the current row.
		do {
			if (!cursor.moveToNext()) {
				break;
			}
			if (lastAlreadyLoginAGPPlayer
					.d()
					.equals(
							cursor.getString(cursor
									.getColumnIndex("egls_account"))))
				continue;
			Map map = new HashMap();
			String accountType = cursor.getString(cursor
					.getColumnIndex("account_type"));
			map.put("accountType", accountType);
			String loginType = cursor.getString(cursor
					.getColumnIndex("login_type"));
			map.put("loginType", loginType);
			String userAccount = cursor.getString(cursor
					.getColumnIndex("user_account"));
			map.put("userAccout", userAccount);
			String nickName = cursor.getString(cursor
					.getColumnIndex("extra_3"));
			map.put("nickName", nickName);
			// Account types are stored as the decimal text of AGPAccountType ordinals, e.g. "0" for the first
			// constant. A row whose type matches none of the branches gets no showAccount or
			// showIcon entry.
			if (accountType.equals(String.valueOf(AGPAccountType.Quick.ordinal()))) {
				map.put("showAccount", this.getString(AGPResUtil.getStringId(this,"egls_agp_account_free")));
				map.put("showIcon", Integer.valueOf(AGPResUtil.getDrawableId(
						this, "kr_76")));
			} else if (accountType.equals(String.valueOf(AGPAccountType.EGLS.ordinal()))) {
				map.put("showAccount", userAccount);
				map.put("showIcon", Integer.valueOf(AGPResUtil.getDrawableId(
						this, "kr_75")));
			} else if (accountType.equals(String.valueOf(AGPAccountType.GooglePlus.ordinal()))) {
				map.put("showAccount", nickName);
				map.put("showIcon", Integer.valueOf(AGPResUtil.getDrawableId(
						this, "kr_70_1")));
			} else if (accountType.equals(String.valueOf(AGPAccountType.Facebook.ordinal()))) {
				map.put("showAccount", nickName);
				map.put("showIcon", Integer.valueOf(AGPResUtil.getDrawableId(
						this, "kr_69")));
			}
			String eglsAccount = cursor
					.getString(cursor.getColumnIndex("egls_account"));
			map.put("eglsAccount", eglsAccount);
			String password = cursor
					.getString(cursor.getColumnIndex("user_password"));
			map.put("userPassword", password);
			String eglsUid = cursor.getString(cursor
					.getColumnIndex("egls_uid"));
			map.put("eglsUid", eglsUid);
			String eglsToken = cursor.getString(cursor
					.getColumnIndex("egls_token"));
			map.put("eglsToken", eglsToken);
			String channelUid = cursor.getString(cursor
					.getColumnIndex("channel_uid"));
			map.put("channelUid", channelUid);
			String channelToken = cursor.getString(cursor
					.getColumnIndex("channel_token"));
			map.put("channelToken", channelToken);
			otherLastLoginUserList.add(map);
		} while (true);
		if (cursor != null)
			cursor.close();
		playerDb.close();
	}

	/**
	 * Looks up views by resource name and sets this activity as their click listener. The
	 * last-account block (first account text and icon, enter, register, other account, EGLS) is
	 * bound only when the policy is not kr. Under kr those fields stay unset, and the kr branches
	 * of onClick and onKeyDown do not touch them.
	 */
	private void initViews() {
		ibHeadCloseId = AGPResUtil.getId(this, "ib_head_close");
		ibHeadClose = (ImageButton) findViewById(ibHeadCloseId);
		ibHeadClose.setOnClickListener(this);
		if(passportPolicy!=AGPPassportPolicy.kr.ordinal())
		{
			tvAlreadyLoginFirstAccountId = AGPResUtil.getId(this,
					"tv_alreadylogin_firstaccount");
			tvAlreadyLoginFirstAccount = (TextView) findViewById(tvAlreadyLoginFirstAccountId);
			// An EGLS account is passed through AGPTools.decrypt with the config's secret key before
			// display. Google and Facebook show the stored nickname.
			if (String.valueOf(AGPAccountType.Quick.ordinal()).equals(lastAlreadyLoginAGPPlayer.a())) {
				tvAlreadyLoginFirstAccount.setText(this
						.getString(AGPResUtil.getStringId(this,"egls_agp_account_free")));
			} else if (String.valueOf(AGPAccountType.EGLS.ordinal()).equals(lastAlreadyLoginAGPPlayer.a())) {
				tvAlreadyLoginFirstAccount.setText(AGPTools.decrypt(AGPCore.getInstance().getConfig().getSecretKey(),
						lastAlreadyLoginAGPPlayer.c()));
			} else if (String.valueOf(AGPAccountType.GooglePlus.ordinal()).equals(
					lastAlreadyLoginAGPPlayer.a())) {
				tvAlreadyLoginFirstAccount.setText(lastAlreadyLoginAGPPlayer
						.l());
			} else if (String.valueOf(AGPAccountType.Facebook.ordinal()).equals(
					lastAlreadyLoginAGPPlayer.a())) {
				tvAlreadyLoginFirstAccount.setText(lastAlreadyLoginAGPPlayer
						.l());
			}
			ivAlreadyLoginFirstIconId = AGPResUtil.getId(this,
					"iv_alreadylogin_firsticon");
			ivAlreadyLoginFirstIcon = (ImageView) findViewById(ivAlreadyLoginFirstIconId);
			ivAlreadyLoginFirstIcon.setOnClickListener(this);
			// The icon follows the same four-way type test as the text above. An unknown type
			// leaves both the text and the icon as the layout defines them.
			if (String.valueOf(AGPAccountType.Quick.ordinal()).equals(lastAlreadyLoginAGPPlayer.a())) {
				ivAlreadyLoginFirstIcon.setImageResource(AGPResUtil.getDrawableId(this,
						"kr_76"));
			} else if (String.valueOf(AGPAccountType.EGLS.ordinal()).equals(lastAlreadyLoginAGPPlayer.a())) {
				ivAlreadyLoginFirstIcon.setImageResource(AGPResUtil.getDrawableId(this,
						"kr_75"));
			} else if (String.valueOf(AGPAccountType.GooglePlus.ordinal()).equals(
					lastAlreadyLoginAGPPlayer.a())) {
				ivAlreadyLoginFirstIcon.setImageResource(AGPResUtil.getDrawableId(this,
						"kr_70_1"));
			} else if (String.valueOf(AGPAccountType.Facebook.ordinal()).equals(
					lastAlreadyLoginAGPPlayer.a())) {
				ivAlreadyLoginFirstIcon.setImageResource(AGPResUtil.getDrawableId(this,
						"kr_69"));
			}
			btnAlreadyLoginEnterId = AGPResUtil.getId(this, "btn_alreadylogin_enter");
			btnAlreadyLoginEnter = (Button) findViewById(btnAlreadyLoginEnterId);
			btnAlreadyLoginEnter.setOnClickListener(this);
			btnAlreadyLoginRegisterId = AGPResUtil.getId(this,
					"btn_alreadylogin_register");
			btnAlreadyLoginRegister = (Button) findViewById(btnAlreadyLoginRegisterId);
			btnAlreadyLoginRegister.setOnClickListener(this);
			btnAlreadyLoginOtherAccountId = AGPResUtil.getId(this,
					"btn_alreadylogin_otheraccount");
			btnAlreadyLoginOtherAccount = (Button) findViewById(btnAlreadyLoginOtherAccountId);
			btnAlreadyLoginOtherAccount.setOnClickListener(this);
			llAlreadyLoginLastAccountId = AGPResUtil.getId(this,
					"ll_alreadylogin_lastaccount");
			llAlreadyLoginLastAccount = (LinearLayout) findViewById(llAlreadyLoginLastAccountId);
			llAlreadyLoginEGLSId = AGPResUtil.getId(this, "ll_alreadylogin_egls");
			llAlreadyLoginEGLS = (LinearLayout) findViewById(llAlreadyLoginEGLSId);
			llAlreadyLoginEGLS.setOnClickListener(this);
		}

		llAlreadyLoginGuestId = AGPResUtil.getId(this, "ll_alreadylogin_guest");
		llAlreadyLoginGuest = (LinearLayout) findViewById(llAlreadyLoginGuestId);
		llAlreadyLoginGuest.setOnClickListener(this);
		// Outside kr, the guest entry is hidden when the last account is itself Quick. Under kr it
		// keeps its layout visibility.
		if(passportPolicy!=AGPPassportPolicy.kr.ordinal()&&lastAlreadyLoginAGPPlayer.a().equals(
				String.valueOf(AGPAccountType.Quick.ordinal()))) {
			llAlreadyLoginGuest.setVisibility(View.GONE);
		}
		llAlreadyLoginGooglePlusId = AGPResUtil.getId(this,
				"ll_alreadylogin_googleplus");
		llAlreadyLoginGooglePlus = (LinearLayout) findViewById(llAlreadyLoginGooglePlusId);
		llAlreadyLoginGooglePlus.setOnClickListener(this);
		// Google and Facebook each show only when the policy is not cn and their AGPCore switch is
		// on. For example, the cn policy hides both whatever the switches say.
		if(passportPolicy != AGPPassportPolicy.cn.ordinal()&&AGPCore.getInstance().isGoogleOn())
		{
			llAlreadyLoginGooglePlus.setVisibility(View.VISIBLE);
		}else{
			llAlreadyLoginGooglePlus.setVisibility(View.GONE);
		}

		llAlreadyLoginFacebookId = AGPResUtil.getId(this, "ll_alreadylogin_facebook");
		llAlreadyLoginFacebook = (LinearLayout) findViewById(llAlreadyLoginFacebookId);
		llAlreadyLoginFacebook.setOnClickListener(this);
		if(passportPolicy!=AGPPassportPolicy.cn.ordinal()&&AGPCore.getInstance().isFacebookOn())
		{
			llAlreadyLoginFacebook.setVisibility(View.VISIBLE);
		}else{
			llAlreadyLoginFacebook.setVisibility(View.GONE);
		}
		// Bound last. Its visibility is what onClick and onKeyDown test to decide whether close or
		// back returns to the last-account panel or leaves the screen.
		llAlreadyLoginOtherAccountId = AGPResUtil.getId(this,
				"ll_alreadylogin_otheraccount");
		llAlreadyLoginOtherAccount = (LinearLayout) findViewById(llAlreadyLoginOtherAccountId);
	}

	/**
	 * Logs in again with the last stored account, chosen by its stored type text. Quick and EGLS
	 * call NativeManager directly, while GooglePlus and Facebook go through the sign-in helpers
	 * with isLoginFailed. An unrecognised type does nothing and shows no progress.
	 * isOtherAccountPlayer is cleared first so the receiver fills lastAlreadyLoginAGPPlayer.
	 */
	private void lastAccountLogin() {
		isOtherAccountPlayer = false;
		if (lastAlreadyLoginAGPPlayer.a().equals(
				String.valueOf(AGPAccountType.Quick.ordinal()))) {
			agpProgress.show();
			NativeManager.loginQuick();
		} else if (lastAlreadyLoginAGPPlayer.a().equals(
				String.valueOf(AGPAccountType.EGLS.ordinal()))) {
			// An EGLS record with a null or empty e() value cannot log in directly. The user is
			// sent to account login with the stored type and account prefilled and isOtherAccount
			// false, and this screen closes.
			if (lastAlreadyLoginAGPPlayer.e() == null
					|| lastAlreadyLoginAGPPlayer.e().length() == 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								me,
								me.getString(AGPResUtil.getStringId(me,"egls_agp_modify_password_relog_in")),
								Toast.LENGTH_SHORT).show();
					}
				});
				Bundle bundle = new Bundle();
				bundle.putString("from", "already");
				bundle.putBoolean("isOtherAccount", false);
				bundle.putString("accountType",
						lastAlreadyLoginAGPPlayer.a());
				bundle.putString("userAccount",
						lastAlreadyLoginAGPPlayer.c());
				Intent intent = new Intent(this, AGPAccountLoginActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				closeSelf();
			} else {
				agpProgress.show();
				// Account and password both go through AGPTools.decrypt with the same key as the displayed
				// account.
				NativeManager.login(AGPTools.decrypt(AGPCore.getInstance().getConfig()
						.getSecretKey(),lastAlreadyLoginAGPPlayer.c()),
						AGPTools.decrypt(AGPCore.getInstance().getConfig().getSecretKey(),
								lastAlreadyLoginAGPPlayer.e()));
			}
		} else if (lastAlreadyLoginAGPPlayer.a().equals(
				String.valueOf(AGPAccountType.GooglePlus.ordinal()))) {
			agpProgress.show();
			// The static flag is passed, so after a LOGIN_FAIL response in this process the next
			// attempt passes true.
			loginGooglePlus(isLoginFailed);
		} else if (lastAlreadyLoginAGPPlayer.a().equals(
				String.valueOf(AGPAccountType.Facebook.ordinal()))) {
			agpProgress.show();
			loginFacebook(isLoginFailed);
		}
	}

	/**
	 * Runs only when isFacebookOn() is true. Cancel and error just hide progress and leave the screen
	 * open.
	 */
	private void loginFacebook(boolean isIgnore) {
		AGPLogUtil.logPrint("AGPAlreadyLoginActivity - loginFacebook():executed");
		if(AGPCore.getInstance().isFacebookOn())
		{
			// A new record is made on each attempt, even when isOtherAccountPlayer is false and
			// the result will go to the last-account record.
			otherAccountAGPPlayer = new AGPPlayer();
			AGSManager
					.getFacebookHelper()
					.requestLogin(this, 1, isIgnore,
							new FacebookHelper.FacebookSignInCallback() {
								public void onCancel() {
									com.norlavex.platform.account.AGPAlreadyLoginActivity.agpProgress
											.dismiss();
									AGPLogUtil
											.logErrorPrint("[FacebookHelperCallback][onCancel():login cancel]");
								}

								public void onError(FacebookException exception) {
									com.norlavex.platform.account.AGPAlreadyLoginActivity.agpProgress
											.dismiss();
									AGPLogUtil
											.logErrorPrint((new StringBuilder(
													"[FacebookHelperCallback][onError():exception ="))
													.append(
															exception
																	.getMessage())
													.append("]")
													.toString());
								}

								public void onSuccess(String token, String uid,
										String nickName) {
									// The helper's token, uid and nickname go to f, d and i of
									// whichever record isOtherAccountPlayer selects. The same uid
									// and token are then sent through loginThird, and the receiver
									// handles the reply as a loginThirdFacebook response.
									if (!isOtherAccountPlayer) {
										lastAlreadyLoginAGPPlayer
												.f(token);
										lastAlreadyLoginAGPPlayer
												.d(uid);
										lastAlreadyLoginAGPPlayer
												.i(nickName);
										lastAlreadyLoginAGPPlayer.a(
												"", false);
									} else {
										otherAccountAGPPlayer
												.f(token);
										otherAccountAGPPlayer
												.d(uid);
										otherAccountAGPPlayer
												.i(nickName);
										otherAccountAGPPlayer
												.a("",
														false);
									}
									// The third-party type is sent as the decimal text of the AGPRequestType
									// ordinal.
									NativeManager
											.loginThird(
													(new StringBuilder(
															String.valueOf(AGPRequestType.loginThirdFacebook.ordinal())))
															.toString(),
													uid, token);
									AGPLogUtil
											.logErrorPrint((new StringBuilder(
													"[FacebookHelperCallback][onSuccess():uid ="))
													.append(uid)
													.append("]")
													.toString());
									AGPLogUtil
											.logErrorPrint("[FacebookHelperCallback][onSuccess():token received]");
								}
							});
		}

	}

	/**
	 * Same flow as loginFacebook, but for Google sign-in. There is no isGoogleOn test inside; the
	 * flag is handed to the helper unchanged.
	 */
	private void loginGooglePlus(boolean shouldStartSignIn) {
		AGPLogUtil.logPrint("AGPAlreadyLoginActivity - loginGooglePlus():executed");
		otherAccountAGPPlayer = new AGPPlayer();
		AGSManager.getGoogleSignInHelper().requestLogin(this, 1,
				shouldStartSignIn,
				new GoogleSignInHelper.GoogleSignInCallback() {

					public void onCancel() {
						com.norlavex.platform.account.AGPAlreadyLoginActivity.agpProgress.dismiss();
						AGPLogUtil
								.logErrorPrint("[GooglePlusHelperIICallback][onCancel():login cancel]");
					}

					public void onError() {
						com.norlavex.platform.account.AGPAlreadyLoginActivity.agpProgress.dismiss();
						AGPLogUtil
								.logErrorPrint("[GooglePlusHelperIICallback][onError():login error]");
					}

					public void onSuccess(String token,
							String uid, String nickName) {
						// As in the Facebook callback, the values go into the selected record.
						// loginThird is then sent with the loginThirdGoogle ordinal as text, so
						// the receiver handles the reply in its loginThirdGoogle branch.
						if (!isOtherAccountPlayer) {
							lastAlreadyLoginAGPPlayer
									.f(token);
							lastAlreadyLoginAGPPlayer
									.d(uid);
							lastAlreadyLoginAGPPlayer
									.i(nickName);
							lastAlreadyLoginAGPPlayer
									.a("", false);
						} else {
							otherAccountAGPPlayer.f(token);
							otherAccountAGPPlayer
									.d(uid);
							otherAccountAGPPlayer
									.i(nickName);
							otherAccountAGPPlayer
									.a("",
											false);
						}
						NativeManager
								.loginThird(
										(new StringBuilder(
												String.valueOf(AGPRequestType.loginThirdGoogle.ordinal())))
												.toString(),
										uid, token);
						AGPLogUtil
								.logErrorPrint((new StringBuilder(
										"[GooglePlusHelperIICallback][googleLoginCallback():uid ="))
										.append(uid)
										.append("]")
										.toString());
						AGPLogUtil
								.logErrorPrint("[GooglePlusHelperIICallback][googleLoginCallback():data received]");
					}
				});
	}

	/**
	 * Reads only the first row of queryPlayers(). With no row, the record stays empty and is not
	 * registered with AGPCore.
	 */
	private void setlastAlreadyLoginAGPPlayer() {
		lastAlreadyLoginAGPPlayer = new AGPPlayer();
		AGPDBManager playerDb = new AGPDBManager(this);
		Cursor cursor = playerDb.queryPlayers();
		// moveToFirst is false on an empty table, which leaves every field of the new record at
		// its default. Later a() calls in initViews and lastAccountLogin depend on this branch
		// having run.
		if (cursor.moveToFirst()) {
			String accountType = cursor.getString(cursor
					.getColumnIndex("account_type"));
			lastAlreadyLoginAGPPlayer.a(accountType);
			String loginType = cursor.getString(cursor
					.getColumnIndex("login_type"));
			lastAlreadyLoginAGPPlayer.b(loginType);
			String account = cursor.getString(cursor
					.getColumnIndex("user_account"));
			lastAlreadyLoginAGPPlayer.a(account, false);
			String egls = cursor.getString(cursor
					.getColumnIndex("egls_account"));
			lastAlreadyLoginAGPPlayer.b(egls, false);
			String password = cursor.getString(cursor
					.getColumnIndex("user_password"));
			lastAlreadyLoginAGPPlayer.c(password, false);
			String eglsUid = cursor.getString(
					cursor.getColumnIndex("egls_uid"));
			lastAlreadyLoginAGPPlayer.c(eglsUid);
			String channelUid = cursor.getString(cursor
					.getColumnIndex("channel_uid"));
			lastAlreadyLoginAGPPlayer.d(channelUid);
			String eglsToken = cursor
					.getString(cursor.getColumnIndex("egls_token"));
			lastAlreadyLoginAGPPlayer.e(eglsToken);
			String channelToken = cursor.getString(cursor
					.getColumnIndex("channel_token"));
			lastAlreadyLoginAGPPlayer.f(channelToken);
			String channelNickName = cursor.getString(cursor
					.getColumnIndex("extra_3"));
			lastAlreadyLoginAGPPlayer.i(channelNickName);
			// Only a record filled from a row becomes AGPCore's current player here.
			AGPCore.getInstance().setPlayer(lastAlreadyLoginAGPPlayer);
		}
		if (cursor != null) {
			cursor.close();
		}
		playerDb.close();
	}

	/**
	 * Hands the result to AGPTools so a permission flow can continue after returning from another
	 * screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AGPTools.onActivityResult(this, requestCode);
	}

	/**
	 * Dispatches on view id. Close mirrors onKeyDown's back handling. With the other-account panel
	 * open, a non-kr policy returns to the last-account panel and re-enables Enter, while kr
	 * reports cancel and finishes. With the panel closed, cancel is reported and the screen
	 * finishes.
	 */
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == ibHeadCloseId) {
			if (llAlreadyLoginOtherAccount.getVisibility() == View.VISIBLE) {
				if (passportPolicy == AGPPassportPolicy.kr.ordinal()) {
					if (AGPCore.getInstance().getOnAGPLoginListener() != null) {
						AGPCore.getInstance().getOnAGPLoginListener().onLoginCancel();
					}
					finish();
				} else {
					btnAlreadyLoginEnter.setClickable(true);
					llAlreadyLoginLastAccount.setVisibility(View.VISIBLE);
					llAlreadyLoginOtherAccount.setVisibility(View.GONE);
				}
			} else {
				if (AGPCore.getInstance().getOnAGPLoginListener() != null) {
					AGPCore.getInstance().getOnAGPLoginListener().onLoginCancel();
				}
				finish();
			}
		} else if (vId == btnAlreadyLoginRegisterId) {
			// Register opens the new-account screen with the Register operation ordinal and closes
			// this screen without any listener callback.
			Intent intent = new Intent(this, AGPNewAccountActivity.class);
			intent
					.putExtra("operationCode",
							AGPOperation.Register.ordinal());
			startActivity(intent);
			closeSelf();
		} else if (vId == btnAlreadyLoginEnterId) {
			lastAccountLogin();
		} else if (vId == btnAlreadyLoginOtherAccountId) {
			// With isOtherAccountOn() the other-account panel replaces the last-account panel on
			// this screen, and Enter is made unclickable until close or back restores it.
			if (AGPCore.getInstance().isOtherAccountOn()) {
				btnAlreadyLoginEnter.setClickable(false);
				llAlreadyLoginLastAccount.setVisibility(View.GONE);
				llAlreadyLoginOtherAccount.setVisibility(View.VISIBLE);
			} else {
				// When isOtherAccountOn() is false there is no panel; the user goes straight to account
				// login with nothing prefilled.
				isOtherAccountPlayer = true;
				Bundle bundle = new Bundle();
				bundle.putString("from",
						"already");
				bundle.putBoolean("isOtherAccount", true);
				bundle.putString("accountType", "");
				bundle.putString("userAccount", "");
				Intent intent = new Intent(this, AGPAccountLoginActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				closeSelf();
			}
		} else if (vId == llAlreadyLoginGuestId) {
			// Guest login needs a new record. On success the receiver stamps it with the Quick
			// type and stores it.
			isOtherAccountPlayer = true;
			otherAccountAGPPlayer = new AGPPlayer();
			agpProgress.show();
			NativeManager.loginQuick();
		} else if (vId == llAlreadyLoginEGLSId) {
			// Opens account login with empty type and account and isOtherAccount true, then closes
			// this screen at once.
			isOtherAccountPlayer = false;
			Bundle bundle = new Bundle();
			bundle.putString("from",
					"already");
			bundle.putBoolean("isOtherAccount", true);
			bundle.putString("accountType", "");
			bundle.putString("userAccount", "");
			Intent intent = new Intent(this, AGPAccountLoginActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			closeSelf();
		} else if (vId == llAlreadyLoginGooglePlusId) {
			isOtherAccountPlayer = true;
			if(AGPCore.getInstance().isGoogleOn())
			{
				agpProgress.show();
				// With an active achievement session the session may be signed out first, and
				// sign-in is requested with false. Otherwise kr uses isLoginFailed or isTokenFailure(),
				// and other policies always pass true.
				if (AGSManager.isActiveAchievement()) {
					if (AGPCore.getInstance().isTokenFailure()) {
						AGSManager.signOutAchievement();
					}
					loginGooglePlus(false);
				} else {
					if(passportPolicy==AGPPassportPolicy.kr.ordinal())
					{
						if (isLoginFailed) {
							loginGooglePlus(isLoginFailed);
						} else {
							loginGooglePlus(AGPCore.getInstance().isTokenFailure());
						}
					}else{
						loginGooglePlus(true);
					}

				}
			}

		} else if (vId == llAlreadyLoginFacebookId) {
			// Progress shows before loginFacebook checks isFacebookOn(). The achievement sign-out
			// here needs both an active session and a token failure, and the policy then picks the
			// flag the same way as the Google entry.
			isOtherAccountPlayer = true;
			agpProgress.show();
			if (AGSManager.isActiveAchievement()
					&& AGPCore.getInstance().isTokenFailure()) {
				AGSManager.signOutAchievement();
			}
			if(passportPolicy == AGPPassportPolicy.kr.ordinal())
			{
				if (isLoginFailed) {
					loginFacebook(isLoginFailed);
				} else {
					loginFacebook(AGPCore.getInstance().isTokenFailure());
				}
			}else{
				loginFacebook(true);
			}

		}
	}

	/**
	 * In auto-login with isTokenFailure() false, no layout is set and the last account logs in straight
	 * away. Otherwise kr gets the ko layout and others the default.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		if(AGPCore.getInstance().isAutoLogin())
		{
			if(AGPCore.getInstance().isTokenFailure())
			{
				if(passportPolicy==AGPPassportPolicy.kr.ordinal())
				{
					setContentView(AGPResUtil.getLayoutId(this, "egls_agp_alreadylogin_ko_layout"));
				}else{
					setContentView(AGPResUtil.getLayoutId(this, "egls_agp_alreadylogin_layout"));
				}
				initViews();
			}else{
				// No layout is set on this path, so initViews does not run and the view fields
				// stay null. The result arrives only through the receiver.
				lastAccountLogin();
			}
		}else{
			if(passportPolicy==AGPPassportPolicy.kr.ordinal())
			{
				setContentView(AGPResUtil.getLayoutId(this, "egls_agp_alreadylogin_ko_layout"));
			}else{
				setContentView(AGPResUtil.getLayoutId(this, "egls_agp_alreadylogin_layout"));
			}
			initViews();
		}
	}

	/**
	 * Unregisters the receiver registered in initData. The static me and agpProgress are cleared
	 * only if me still refers to this instance, so a newer instance keeps its handles.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (alreadyLoginReceiver != null) {
			unregisterReceiver(alreadyLoginReceiver);
		}
		if (me == this) {
			me = null;
			agpProgress = null;
		}
	}

	/**
	 * A first back press, with repeat count 0, is handled like the header close button and returns
	 * true. Repeated back events and every other key go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (llAlreadyLoginOtherAccount.getVisibility() == View.VISIBLE) {
				if (passportPolicy == AGPPassportPolicy.kr.ordinal()) {
					if(AGPCore.getInstance().getOnAGPLoginListener()!=null)
					{
						AGPCore.getInstance().getOnAGPLoginListener().onLoginCancel();
					}
					finish();
				}else{
					btnAlreadyLoginEnter.setClickable(true);
					llAlreadyLoginLastAccount.setVisibility(View.VISIBLE);
					llAlreadyLoginOtherAccount.setVisibility(View.GONE);
				}
			} else {
				if(AGPCore.getInstance().getOnAGPLoginListener()!=null)
				{
					AGPCore.getInstance().getOnAGPLoginListener().onLoginCancel();
				}
				finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	protected void onPause() {
		super.onPause();
		// Turns off the transition animation when this screen is left.
		overridePendingTransition(0, 0);
	}

	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Only the request code and grant results are passed on; the permission names are not
		// used.
		AGPTools.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	// 32226 is the request code of the draw-overlays permission check
	private OnAGPPermissionActiveCallback activeCallback = new OnAGPPermissionActiveCallback() {
		// When draw-overlays is granted, saves isRefusedDrawOverlays as false in the prop file and
		// shows the Igaw popup if that feature is on. It then finishes the screen.
		public void onActive(int requestCode) {
			if (requestCode == AGPTools.DRAW_OVERLAYS) {
				AGPCore.getInstance().getPropData().put("isRefusedDrawOverlays", "false");
				AGPFileUtil.writePropFile(AGPCore.getInstance().getPropFile(), AGPCore.getInstance().getPropData());
				if(AGPCore.getInstance().isIgawOn())
				{
					AGPCore.getInstance().getIgawHelper().showIgawPopUp(AGPCore.getInstance().getActivity(),AGPIgawHelper.SPACE_KEY_EGLS_LOGIN, new Runnable() {
						public void run() {
							closeSelf();
						}
					});
				}
				// finish() runs right after the popup is requested, not only from its Runnable, so
				// the screen finishes whether or not the popup shows.
				finish();
			}
		}
	};

	private OnAGPPermissionContinueCallback continueCallback = new OnAGPPermissionContinueCallback() {
		// Returns true only when it shows its own dialog. That happens for DRAW_OVERLAYS when
		// isRefusedDrawOverlays is null, empty or "true". Any other stored value, such as "false",
		// or any other request code returns false.
		public boolean onContinue(final int requestCode) {
			boolean isShow = false;
			if (requestCode == AGPTools.DRAW_OVERLAYS) {
				final String isRefusedDrawOverlays = AGPCore.getInstance().getPropData().get(
						"isRefusedDrawOverlays");
				AGPLogUtil.logPrint((new StringBuilder("isRefusedDrawOverlays = "))
						.append(isRefusedDrawOverlays).toString());
				if (isRefusedDrawOverlays == null
						|| isRefusedDrawOverlays.equals("")
						|| isRefusedDrawOverlays.equals("true")) {
					AlertDialog alertdialog = (new AlertDialog.Builder(me))
							.create();
					alertdialog.setCancelable(false);
					alertdialog.setMessage(me.getString(AGPResUtil.getStringId(me,"egls_agp_ignore_draw_overlays")));
					// Button -1 is BUTTON_POSITIVE. It saves "false" and passes the request code
					// to AGPTools.onActivityResult, the same call made after returning from
					// another screen.
					alertdialog.setButton(-1, me.getString(AGPResUtil.getStringId(me,"egls_agp_ok")),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface,
										int which) {
									AGPCore.getInstance().getPropData().put("isRefusedDrawOverlays","false");
									AGPFileUtil.writePropFile(AGPCore.getInstance().getPropFile(),AGPCore.getInstance().getPropData());
									AGPTools.onActivityResult(me,requestCode);
									dialoginterface.dismiss();
								}
							});
					// Button -2 is BUTTON_NEGATIVE: it records "true" and closes, after the popup
					// when AGPCore's isIgawOn() is true.
					alertdialog
							.setButton(
									-2,
									me.getString(AGPResUtil.getStringId(me,"egls_agp_cancel")),
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialoginterface,
												int which) {
											AGPCore.getInstance()
													.getPropData().put("isRefusedDrawOverlays","true");
											AGPFileUtil.writePropFile(
													AGPCore.getInstance().getPropFile(),
													AGPCore.getInstance().getPropData());
											if(AGPCore.getInstance().isIgawOn())
											{
												AGPCore.getInstance().getIgawHelper().showIgawPopUp(AGPCore.getInstance().getActivity(),AGPIgawHelper.SPACE_KEY_EGLS_LOGIN,new Runnable() {
													public void run() {
														closeSelf();
													}
												});
											}else{
												closeSelf();
											}
											dialoginterface.dismiss();
										}
									});
					alertdialog.show();
					// Colours are set after show(), because AlertDialog creates its buttons only
					// when it is shown.
					alertdialog.getButton(-1)
							.setTextColor(
									me
											.getResources()
											.getColor(AGPResUtil.getColorId(me, "egls_agp_red")));
					alertdialog.getButton(-2).setTextColor(
							me.getResources().getColor(
									AGPResUtil.getColorId(me, "egls_agp_blue")));
					isShow = true;
				}
			}
			return isShow;
		}
	};

	private OnAGPPermissionClosedCallback closedCallback = new OnAGPPermissionClosedCallback() {
		// When the draw-overlays request is closed, saves "true", so the next continueCallback
		// shows its dialog. It then shows the Igaw popup if that feature is on and finishes.
		public void onClosed(int requestCode, boolean isClosedByUser) {
			if (requestCode == AGPTools.DRAW_OVERLAYS) {
				AGPCore.getInstance().getPropData().put("isRefusedDrawOverlays", "true");
				AGPFileUtil.writePropFile(AGPCore.getInstance().getPropFile(), AGPCore.getInstance().getPropData());
				if(AGPCore.getInstance().isIgawOn())
				{
					AGPCore.getInstance().getIgawHelper().showIgawPopUp(AGPCore.getInstance().getActivity(),AGPIgawHelper.SPACE_KEY_EGLS_LOGIN,new Runnable() {
						public void run() {
							closeSelf();
						}
					});
				}
				finish();
			}
		}
	};

}
