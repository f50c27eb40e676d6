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

import com.norlavex.platform.a.b;
import com.norlavex.platform.components.AGPIgawHelper;
import com.norlavex.platform.components.a;
import com.norlavex.platform.components.aj;
import com.norlavex.platform.components.am;
import com.norlavex.platform.components.o;
import com.norlavex.platform.components.p;
import com.norlavex.platform.components.r;
import com.norlavex.platform.components.t;
import com.norlavex.platform.components.u;
import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.d;
import com.norlavex.platform.utils.f;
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
	 * Static so the receiver, dialogs and UI runnables can reach the screen; each new instance
	 * overwrites it in initData.
	 */
	static Activity me;
	/**
	 * Static, so it outlives this instance. The receiver sets it on LOGIN_FAIL and clears it on
	 * any successful login, and it is passed on as the flag for third-party sign-in.
	 */
	static boolean isLoginFailed = false;
	/**
	 * Static because the receiver and sign-in callbacks dismiss it through the class; it is
	 * replaced on every initData.
	 */
	static aj agpProgress = null;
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

	private List otherLastLoginUserList;
	b lastAlreadyLoginAGPPlayer = null;
	b otherAccountAGPPlayer = null;
	boolean isLoginSuccess = false;
	/**
	 * Chooses which record the receiver and sign-in callbacks fill, so it must be set before each
	 * login call starts.
	 */
	boolean isOtherAccountPlayer = false;
	/**
	 * Set on every successful login. The receiver then runs its extra store calls before saving
	 * the record.
	 */
	boolean isNeedRefreshLastData = false;
	/**
	 * Stays -1 until the end of initData. initViews and onClick compare it against p ordinals, so
	 * initData must run first.
	 */
	private int passportPolicy = -1;

	/**
	 * Notifies the listener if one is set and hides progress. The screen closes only in auto-login
	 * mode; otherwise it stays open so the user can retry.
	 */
	final void callbackFail(int resultCode, String message) {
		if(u.a().B()!=null)
		{
			u.a().B().onLoginProcess(resultCode, null, null, message);
		}
		agpProgress.dismiss();
		if (u.a().z()) {
			closeSelf();
		}
	}

	/**
	 * Toast text is "now your" + account kind + suffix. Quick and EGLS use the relog-in suffix,
	 * GooglePlus and Facebook the log-out suffix. For any other type the toast is empty. The
	 * screen always closes.
	 */
	final void callbackReLogin(int accountType) {
		String s = "";
		if (accountType == t.Quick.ordinal()) {
			s = new StringBuilder(
					this.getString(f.c(this,"egls_agp_now_your")))
					.append(this.getString(f.c(this,"egls_agp_account_free")))
					.append(this.getString(f.c(this,
							"egls_agp_token_failure_relog_in"))).toString();
		} else if (accountType == t.EGLS.ordinal()) {
			s = new StringBuilder(
					this.getString(f.c(this,"egls_agp_now_your")))
					.append(this.getString(f.c(this,"egls_agp_account_egls")))
					.append(this.getString(f.c(this,
							"egls_agp_token_failure_relog_in"))).toString();
		} else if (accountType == t.GooglePlus.ordinal()) {
			s = new StringBuilder(
					this.getString(f.c(this,"egls_agp_now_your")))
					.append(this.getString(f.c(this,
							"egls_agp_account_google_plus"))).append(
							this.getString(f.c(this,
									"egls_agp_token_failure_log_out"))).toString();
		} else if (accountType == t.Facebook.ordinal()) {
			s = new StringBuilder(
					this.getString(f.c(this,"egls_agp_now_your")))
					.append(this.getString(f.c(this,
							"egls_agp_account_facebook"))).append(
							this.getString(f.c(this,
									"egls_agp_token_failure_log_out")))
					.toString();
		}
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
		if(u.a().B()!=null)
		{
			u.a().B().onTokenFailure();
		}
		agpProgress.dismiss();
		closeSelf();
	}

	/**
	 * Progress is hidden before the listener hears the result. The screen is not closed here; the
	 * permission callbacks close it after checkRunTimePermission.
	 */
	final void callbackSuccess(int resultCode, String eglsToken, String eglsUid,
			String eglsAccount, String msg) {
		Map map = new HashMap();
		map.put("resultCode", Integer.valueOf(resultCode));
		map.put("eglsToken", eglsToken);
		map.put("eglsUid", eglsUid);
		map.put("eglsAccount", eglsAccount);
		map.put("msg", msg);
		// The map is forwarded as a "login" event only when u.a().n() is true.
		if (u.a().n()) {
			u.a().o().a(this, "login", map);
		}
		u.a().s();
		agpProgress.dismiss();
		if(u.a().B()!=null)
		{
			u.a().B().onLoginProcess(resultCode, eglsToken, eglsUid, msg);
		}
	}

	/**
	 * The outcome comes back through the three callbacks at the bottom, matched by requestCode.
	 */
	final void checkRunTimePermission(int what) {
		am.a(this, true, what, activeCallback, continueCallback,
				closedCallback);
	}

	private void closeSelf() {
		finish();
	}

	/**
	 * Order matters. The auto-login flag is stored before anything reads u.a().z(). The receiver
	 * is registered before any login call can broadcast. The last player is loaded before
	 * initListParams dereferences it.
	 */
	private void initData() {
		me = this;
		boolean isEglsAutoLogin = getIntent().getBooleanExtra(
				"isEglsAutoLogin", false);
		u.a().k(isEglsAutoLogin);
		a.b((new StringBuilder("isEglsAutoLogin = ")).append(
				u.a().z()).toString());
		a.b((new StringBuilder("isLoginFailed = ")).append(isLoginFailed)
				.toString());
		alreadyLoginReceiver = new AlreadyLoginReceiver(this);
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.norlavex.platform.RECEIVER");
		// On API 33+ the not-exported flag means the receiver only gets broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(alreadyLoginReceiver, intentfilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(alreadyLoginReceiver, intentfilter);
		}
		setlastAlreadyLoginAGPPlayer();
		initListParams();
		agpProgress = new aj(this);
		agpProgress.setCancelable(false);
		agpProgress.b();
		agpProgress.a();
		passportPolicy = u.a().t().c();
	}

	/**
	 * Collects every stored player except the last-used one, which is matched by egls_account and
	 * shown separately. With no other rows the list stays empty.
	 */
	private void initListParams() {
		otherLastLoginUserList = new ArrayList();
		com.norlavex.platform.b.b playerDb = new com.norlavex.platform.b.b(this);
		Cursor cursor = playerDb.a("PLAYER",
				null, null);
		do {
			if (!cursor.moveToNext()) {
				break;
			}
			// Skips the last-used account, which is already shown at the top of the screen.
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
			// Account types are stored as the decimal text of t ordinals, e.g. "0" for the first
			// constant. A row whose type matches none of the branches gets no showAccount or
			// showIcon entry.
			if (accountType.equals((new StringBuilder(String.valueOf(
					t.Quick.ordinal())).toString()))) {
				map.put("showAccount", this.getString(f.c(this,"egls_agp_account_free")));
				map.put("showIcon", Integer.valueOf(f.d(
						this, "kr_76")));
			} else if (accountType.equals((new StringBuilder(String.valueOf(
					t.EGLS.ordinal())).toString()))) {
				map.put("showAccount", userAccount);
				map.put("showIcon", Integer.valueOf(f.d(
						this, "kr_75")));
			} else if (accountType.equals((new StringBuilder(String.valueOf(
					t.GooglePlus.ordinal())).toString()))) {
				map.put("showAccount", nickName);
				map.put("showIcon", Integer.valueOf(f.d(
						this, "kr_70_1")));
			} else if (accountType.equals((new StringBuilder(String.valueOf(
					t.Facebook.ordinal())).toString()))) {
				map.put("showAccount", nickName);
				map.put("showIcon", Integer.valueOf(f.d(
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
		playerDb.d();
	}

	/**
	 * The last-account block is bound only when the policy is not kr; under kr those fields stay
	 * null. The guest, Google and Facebook entries are bound under every policy.
	 */
	private void initViews() {
		ibHeadCloseId = f.f(this, "ib_head_close");
		ibHeadClose = (ImageButton) findViewById(ibHeadCloseId);
		ibHeadClose.setOnClickListener(this);
		if(passportPolicy!=p.kr.ordinal())
		{
			tvAlreadyLoginFirstAccountId = f.f(this,
					"tv_alreadylogin_firstaccount");
			tvAlreadyLoginFirstAccount = (TextView) findViewById(tvAlreadyLoginFirstAccountId);
			// An EGLS account is passed through am.b with the key from u.a().t().b() before
			// display. Google and Facebook show the stored nickname.
			if (new StringBuilder(String.valueOf(t.Quick.ordinal()))
					.toString().equals(lastAlreadyLoginAGPPlayer.a())) {
				tvAlreadyLoginFirstAccount.setText(this
						.getString(f.c(this,"egls_agp_account_free")));
			} else if (new StringBuilder(String.valueOf(t.EGLS.ordinal()))
					.toString().equals(lastAlreadyLoginAGPPlayer.a())) {
				tvAlreadyLoginFirstAccount.setText(am.b(u.a().t().b(),
						lastAlreadyLoginAGPPlayer.c()));
			} else if (new StringBuilder(String.valueOf(
					t.GooglePlus.ordinal())).toString().equals(
					lastAlreadyLoginAGPPlayer.a())) {
				tvAlreadyLoginFirstAccount.setText(lastAlreadyLoginAGPPlayer
						.l());
			} else if (new StringBuilder(String.valueOf(
					t.Facebook.ordinal())).toString().equals(
					lastAlreadyLoginAGPPlayer.a())) {
				tvAlreadyLoginFirstAccount.setText(lastAlreadyLoginAGPPlayer
						.l());
			}
			ivAlreadyLoginFirstIconId = f.f(this,
					"iv_alreadylogin_firsticon");
			ivAlreadyLoginFirstIcon = (ImageView) findViewById(ivAlreadyLoginFirstIconId);
			ivAlreadyLoginFirstIcon.setOnClickListener(this);
			if (new StringBuilder(String.valueOf(t.Quick.ordinal()))
					.toString().equals(lastAlreadyLoginAGPPlayer.a())) {
				ivAlreadyLoginFirstIcon.setImageResource(f.d(this,
						"kr_76"));
			} else if (new StringBuilder(String.valueOf(t.EGLS.ordinal()))
					.toString().equals(lastAlreadyLoginAGPPlayer.a())) {
				ivAlreadyLoginFirstIcon.setImageResource(f.d(this,
						"kr_75"));
			} else if (new StringBuilder(String.valueOf(
					t.GooglePlus.ordinal())).toString().equals(
					lastAlreadyLoginAGPPlayer.a())) {
				ivAlreadyLoginFirstIcon.setImageResource(f.d(this,
						"kr_70_1"));
			} else if (new StringBuilder(String.valueOf(
					t.Facebook.ordinal())).toString().equals(
					lastAlreadyLoginAGPPlayer.a())) {
				ivAlreadyLoginFirstIcon.setImageResource(f.d(this,
						"kr_69"));
			}
			btnAlreadyLoginEnterId = f.f(this, "btn_alreadylogin_enter");
			btnAlreadyLoginEnter = (Button) findViewById(btnAlreadyLoginEnterId);
			btnAlreadyLoginEnter.setOnClickListener(this);
			btnAlreadyLoginRegisterId = f.f(this,
					"btn_alreadylogin_register");
			btnAlreadyLoginRegister = (Button) findViewById(btnAlreadyLoginRegisterId);
			btnAlreadyLoginRegister.setOnClickListener(this);
			btnAlreadyLoginOtherAccountId = f.f(this,
					"btn_alreadylogin_otheraccount");
			btnAlreadyLoginOtherAccount = (Button) findViewById(btnAlreadyLoginOtherAccountId);
			btnAlreadyLoginOtherAccount.setOnClickListener(this);
			llAlreadyLoginLastAccountId = f.f(this,
					"ll_alreadylogin_lastaccount");
			llAlreadyLoginLastAccount = (LinearLayout) findViewById(llAlreadyLoginLastAccountId);
			llAlreadyLoginEGLSId = f.f(this, "ll_alreadylogin_egls");
			llAlreadyLoginEGLS = (LinearLayout) findViewById(llAlreadyLoginEGLSId);
			llAlreadyLoginEGLS.setOnClickListener(this);
		}

		llAlreadyLoginGuestId = f.f(this, "ll_alreadylogin_guest");
		llAlreadyLoginGuest = (LinearLayout) findViewById(llAlreadyLoginGuestId);
		llAlreadyLoginGuest.setOnClickListener(this);
		// Outside kr, the guest entry is hidden when the last account is already a guest (Quick)
		// account.
		if(passportPolicy!=p.kr.ordinal()&&lastAlreadyLoginAGPPlayer.a().equals(
				new StringBuilder(String.valueOf(t.Quick.ordinal()))
						.toString())) {
			llAlreadyLoginGuest.setVisibility(View.GONE);
		}
		llAlreadyLoginGooglePlusId = f.f(this,
				"ll_alreadylogin_googleplus");
		llAlreadyLoginGooglePlus = (LinearLayout) findViewById(llAlreadyLoginGooglePlusId);
		llAlreadyLoginGooglePlus.setOnClickListener(this);
		// Shown only outside the cn policy and when the matching feature flag is on. The same rule
		// applies to Facebook below.
		if(passportPolicy != p.cn.ordinal()&&u.a().f())
		{
			llAlreadyLoginGooglePlus.setVisibility(View.VISIBLE);
		}else{
			llAlreadyLoginGooglePlus.setVisibility(View.GONE);
		}

		llAlreadyLoginFacebookId = f.f(this, "ll_alreadylogin_facebook");
		llAlreadyLoginFacebook = (LinearLayout) findViewById(llAlreadyLoginFacebookId);
		llAlreadyLoginFacebook.setOnClickListener(this);
		if(passportPolicy!=p.cn.ordinal()&&u.a().k())
		{
			llAlreadyLoginFacebook.setVisibility(View.VISIBLE);
		}else{
			llAlreadyLoginFacebook.setVisibility(View.GONE);
		}
		llAlreadyLoginOtherAccountId = f.f(this,
				"ll_alreadylogin_otheraccount");
		llAlreadyLoginOtherAccount = (LinearLayout) findViewById(llAlreadyLoginOtherAccountId);
	}

	/**
	 * Clears isOtherAccountPlayer so the receiver writes the result into the last-used record.
	 */
	private void lastAccountLogin() {
		isOtherAccountPlayer = false;
		if (lastAlreadyLoginAGPPlayer.a().equals(
				(new StringBuilder(String.valueOf(t.Quick.ordinal())))
						.toString())) {
			agpProgress.show();
			NativeManager.loginQuick();
		} else if (lastAlreadyLoginAGPPlayer.a().equals(
				(new StringBuilder(String.valueOf(t.EGLS.ordinal())))
						.toString())) {
			// With no stored password (null or empty), the user is sent to account login with the
			// account prefilled instead of logging in silently.
			if (lastAlreadyLoginAGPPlayer.e() == null
					|| lastAlreadyLoginAGPPlayer.e().length() == 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								me,
								me.getString(f.c(me,"egls_agp_modify_password_relog_in")),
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
				// Account and password both go through am.b with the same key as the displayed
				// account.
				NativeManager.login(am.b(u.a().t()
						.b(),lastAlreadyLoginAGPPlayer.c()),
						am.b(u.a().t().b(),
								lastAlreadyLoginAGPPlayer.e()));
			}
		} else if (lastAlreadyLoginAGPPlayer.a().equals(
				(new StringBuilder(String.valueOf(t.GooglePlus.ordinal())))
						.toString())) {
			agpProgress.show();
			// isLoginFailed is passed through, so a token failure earlier in the process changes
			// how sign-in is requested.
			loginGooglePlus(isLoginFailed);
		} else if (lastAlreadyLoginAGPPlayer.a().equals(
				(new StringBuilder(String.valueOf(t.Facebook.ordinal())))
						.toString())) {
			agpProgress.show();
			loginFacebook(isLoginFailed);
		}
	}

	/**
	 * Runs only when u.a().k() is true. Cancel and error just hide progress and leave the screen
	 * open.
	 */
	private void loginFacebook(boolean isIgnore) {
		a.b("AGPAlreadyLoginActivity - loginFacebook():executed");
		if(u.a().k())
		{
			// A fresh record on each call keeps fields from an earlier attempt out of this one.
			otherAccountAGPPlayer = new b();
			AGSManager
					.getFacebookHelper()
					.requestLogin(this, 1, isIgnore,
							new FacebookHelper.FacebookSignInCallback() {
								public void onCancel() {
									com.norlavex.platform.account.AGPAlreadyLoginActivity.agpProgress
											.dismiss();
									a
											.a("[FacebookHelperCallback][onCancel():login cancel]");
								}

								public void onError(FacebookException exception) {
									com.norlavex.platform.account.AGPAlreadyLoginActivity.agpProgress
											.dismiss();
									a
											.a((new StringBuilder(
													"[FacebookHelperCallback][onError():exception ="))
													.append(
															exception
																	.getMessage())
													.append("]")
													.toString());
								}

								public void onSuccess(String token, String uid,
										String nickName) {
									// isOtherAccountPlayer is read when the callback fires, not
									// when the request was made.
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
									// The third-party type is sent as the decimal text of the r
									// ordinal.
									NativeManager
											.loginThird(
													(new StringBuilder(
															String.valueOf(r.loginThirdFacebook.ordinal())))
															.toString(),
													uid, token);
									a
											.a((new StringBuilder(
													"[FacebookHelperCallback][onSuccess():uid ="))
													.append(uid)
													.append("]")
													.toString());
									a
											.a("[FacebookHelperCallback][onSuccess():token received]");
								}
							});
		}

	}

	/**
	 * Same flow as loginFacebook but with no feature-flag guard. shouldStartSignIn is handed
	 * straight to the helper.
	 */
	private void loginGooglePlus(boolean shouldStartSignIn) {
		a.b("AGPAlreadyLoginActivity - loginGooglePlus():executed");
		otherAccountAGPPlayer = new b();
		AGSManager.getGoogleSignInHelper().requestLogin(this, 1,
				shouldStartSignIn,
				new GoogleSignInHelper.GoogleSignInCallback() {

					public void onCancel() {
						com.norlavex.platform.account.AGPAlreadyLoginActivity.agpProgress.dismiss();
						a
								.a("[GooglePlusHelperIICallback][onCancel():login cancel]");
					}

					public void onError() {
						com.norlavex.platform.account.AGPAlreadyLoginActivity.agpProgress.dismiss();
						a
								.a("[GooglePlusHelperIICallback][onError():login error]");
					}

					public void onSuccess(String token,
							String uid, String nickName) {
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
												String.valueOf(r.loginThirdGoogle.ordinal())))
												.toString(),
										uid, token);
						a
								.a((new StringBuilder(
										"[GooglePlusHelperIICallback][googleLoginCallback():uid ="))
										.append(uid)
										.append("]")
										.toString());
						a
								.a("[GooglePlusHelperIICallback][googleLoginCallback():data received]");
					}
				});
	}

	/**
	 * Reads only the first row of playerDb.c(). With no row, the record stays empty and is not
	 * registered with u.a().
	 */
	private void setlastAlreadyLoginAGPPlayer() {
		lastAlreadyLoginAGPPlayer = new b();
		com.norlavex.platform.b.b playerDb = new com.norlavex.platform.b.b(this);
		Cursor cursor = playerDb.c();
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
			// channel_token goes into f and the nickname into i, the same setters the sign-in
			// callbacks use for the fresh token and nickname.
			lastAlreadyLoginAGPPlayer.f(channelToken);
			String channelNickName = cursor.getString(cursor
					.getColumnIndex("extra_3"));
			lastAlreadyLoginAGPPlayer.i(channelNickName);
			u.a().a(lastAlreadyLoginAGPPlayer);
		}
		if (cursor != null) {
			cursor.close();
		}
		playerDb.d();
	}

	/**
	 * Hands the result to am so a permission flow can continue after returning from another
	 * screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		am.a(this, requestCode);
	}

	public void onClick(View v) {
		int vId = v.getId();
		if (vId == ibHeadCloseId) {
			// Close while the other-account panel is open: under kr it cancels the whole login,
			// otherwise it returns to the last-account panel.
			if (llAlreadyLoginOtherAccount.getVisibility() == View.VISIBLE) {
				if (passportPolicy == p.kr.ordinal()) {
					if (u.a().B() != null) {
						u.a().B().onLoginCancel();
					}
					finish();
				} else {
					btnAlreadyLoginEnter.setClickable(true);
					llAlreadyLoginLastAccount.setVisibility(View.VISIBLE);
					llAlreadyLoginOtherAccount.setVisibility(View.GONE);
				}
			} else {
				if (u.a().B() != null) {
					u.a().B().onLoginCancel();
				}
				finish();
			}
		} else if (vId == btnAlreadyLoginRegisterId) {
			Intent intent = new Intent(this, AGPNewAccountActivity.class);
			intent
					.putExtra("operationCode",
							o.Register.ordinal());
			startActivity(intent);
			closeSelf();
		} else if (vId == btnAlreadyLoginEnterId) {
			lastAccountLogin();
		} else if (vId == btnAlreadyLoginOtherAccountId) {
			if (u.a().l()) {
				// Enter is disabled while its panel is hidden so it cannot start a login
				// underneath.
				btnAlreadyLoginEnter.setClickable(false);
				llAlreadyLoginLastAccount.setVisibility(View.GONE);
				llAlreadyLoginOtherAccount.setVisibility(View.VISIBLE);
			} else {
				// When u.a().l() is false there is no panel; the user goes straight to account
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
			// The guest record starts empty; the receiver sets its type to Quick on success.
			isOtherAccountPlayer = true;
			otherAccountAGPPlayer = new b();
			agpProgress.show();
			NativeManager.loginQuick();
		} else if (vId == llAlreadyLoginEGLSId) {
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
			if(u.a().f())
			{
				agpProgress.show();
				// With an active achievement session the session may be signed out first, and
				// sign-in is requested with false. Otherwise kr uses isLoginFailed or u.a().y(),
				// and other policies always pass true.
				if (AGSManager.isActiveAchievement()) {
					if (u.a().y()) {
						AGSManager.signOutAchievement();
					}
					loginGooglePlus(false);
				} else {
					if(passportPolicy==p.kr.ordinal())
					{
						if (isLoginFailed) {
							loginGooglePlus(isLoginFailed);
						} else {
							loginGooglePlus(u.a().y());
						}
					}else{
						loginGooglePlus(true);
					}

				}
			}

		} else if (vId == llAlreadyLoginFacebookId) {
			isOtherAccountPlayer = true;
			agpProgress.show();
			// Same achievement and policy rules as Google, except the sign-out needs both
			// conditions together.
			if (AGSManager.isActiveAchievement()
					&& u.a().y()) {
				AGSManager.signOutAchievement();
			}
			if(passportPolicy == p.kr.ordinal())
			{
				if (isLoginFailed) {
					loginFacebook(isLoginFailed);
				} else {
					loginFacebook(u.a().y());
				}
			}else{
				loginFacebook(true);
			}

		}
	}

	/**
	 * In auto-login with u.a().y() false, no layout is set and the last account logs in straight
	 * away. Otherwise kr gets the ko layout and others the default.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		if(u.a().z())
		{
			if(u.a().y())
			{
				if(passportPolicy==p.kr.ordinal())
				{
					setContentView(f.a(this, "egls_agp_alreadylogin_ko_layout"));
				}else{
					setContentView(f.a(this, "egls_agp_alreadylogin_layout"));
				}
				initViews();
			}else{
				lastAccountLogin();
			}
		}else{
			if(passportPolicy==p.kr.ordinal())
			{
				setContentView(f.a(this, "egls_agp_alreadylogin_ko_layout"));
			}else{
				setContentView(f.a(this, "egls_agp_alreadylogin_layout"));
			}
			initViews();
		}
	}

	/**
	 * initData always registers the receiver, so this is its only matching unregister.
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// A repeat count of 0 makes a held key act once. The branches match the close button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (llAlreadyLoginOtherAccount.getVisibility() == View.VISIBLE) {
				if (passportPolicy == p.kr.ordinal()) {
					if(u.a().B()!=null)
					{
						u.a().B().onLoginCancel();
					}
					finish();
				}else{
					btnAlreadyLoginEnter.setClickable(true);
					llAlreadyLoginLastAccount.setVisibility(View.VISIBLE);
					llAlreadyLoginOtherAccount.setVisibility(View.GONE);
				}
			} else {
				if(u.a().B()!=null)
				{
					u.a().B().onLoginCancel();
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
		// Zero resources turn off the exit animation.
		overridePendingTransition(0, 0);
	}

	/**
	 * am dispatches grant results to the callbacks below.
	 */
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		am.a(this, requestCode, grantResults);
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	// 32226 is the request code of the draw-overlays permission check
	private OnAGPPermissionActiveCallback activeCallback = new OnAGPPermissionActiveCallback() {
		// Granted: the answer is stored as "false" and saved through d.a. finish() runs at once,
		// even when a popup is shown whose runnable also closes the screen.
		public void onActive(int requestCode) {
			if (requestCode == 32226) {
				u.a().v().put("isRefusedDrawOverlays", "false");
				d.a(u.a().w(), u.a().v());
				if(u.a().p())
				{
					u.a().q().showIgawPopUp(u.a().x(),AGPIgawHelper.SPACE_KEY_EGLS_LOGIN, new Runnable() {
						public void run() {
							closeSelf();
						}
					});
				}
				finish();
			}
		}
	};

	private OnAGPPermissionContinueCallback continueCallback = new OnAGPPermissionContinueCallback() {
		// Returns true only when it showed its own dialog. That happens when the stored answer is
		// missing, empty or "true".
		public boolean onContinue(final int requestCode) {
			boolean isShow = false;
			if (requestCode == 32226) {
				final String isRefusedDrawOverlays = u.a().v().get(
						"isRefusedDrawOverlays");
				a.b((new StringBuilder("isRefusedDrawOverlays = "))
						.append(isRefusedDrawOverlays).toString());
				if (isRefusedDrawOverlays == null
						|| isRefusedDrawOverlays.equals("")
						|| isRefusedDrawOverlays.equals("true")) {
					AlertDialog alertdialog = (new AlertDialog.Builder(me))
							.create();
					alertdialog.setCancelable(false);
					alertdialog.setMessage(me.getString(f.c(me,"egls_agp_ignore_draw_overlays")));
					// Button -1 is BUTTON_POSITIVE: it records "false" and asks again through am.a
					// with the same request code.
					alertdialog.setButton(-1, me.getString(f.c(me,"egls_agp_ok")),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface,
										int which) {
									u.a().v().put("isRefusedDrawOverlays","false");
									d.a(u.a().w(),u.a().v());
									am.a(me,requestCode);
									dialoginterface.dismiss();
								}
							});
					// Button -2 is BUTTON_NEGATIVE: it records "true" and closes, after the popup
					// when u.a().p() is true.
					alertdialog
							.setButton(
									-2,
									me.getString(f.c(me,"egls_agp_cancel")),
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialoginterface,
												int which) {
											u.a()
													.v().put("isRefusedDrawOverlays","true");
											d.a(
													u.a().w(),
													u.a().v());
											if(u.a().p())
											{
												u.a().q().showIgawPopUp(u.a().x(),AGPIgawHelper.SPACE_KEY_EGLS_LOGIN,new Runnable() {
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
					// getButton returns null before show(), so the colours can only be set after
					// it.
					alertdialog.getButton(-1)
							.setTextColor(
									me
											.getResources()
											.getColor(f.b(me, "egls_agp_red")));
					alertdialog.getButton(-2).setTextColor(
							me.getResources().getColor(
									f.b(me, "egls_agp_blue")));
					isShow = true;
				}
			}
			return isShow;
		}
	};

	private OnAGPPermissionClosedCallback closedCallback = new OnAGPPermissionClosedCallback() {
		// Closed without a grant: the answer is recorded as "true" and the screen finishes.
		public void onClosed(int requestCode, boolean isClosedByUser) {
			if (requestCode == 32226) {
				u.a().v().put("isRefusedDrawOverlays", "true");
				d.a(u.a().w(), u.a().v());
				if(u.a().p())
				{
					u.a().q().showIgawPopUp(u.a().x(),AGPIgawHelper.SPACE_KEY_EGLS_LOGIN,new Runnable() {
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
