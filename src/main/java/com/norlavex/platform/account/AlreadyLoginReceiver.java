/*
 * Handles the result broadcasts for AGPAlreadyLoginActivity's passport calls. Only stateCode comes
 * from the intent; the finished request type, response code and message are read from
 * NativeManager. A successful login of any of the four types sets the activity's success flags and
 * sends queryAccount with the new token. The queryAccount result then fills the record chosen by
 * isOtherAccountPlayer, rewrites the PLAYER table, reports success and starts the draw-overlays
 * check. LOGIN_FAIL goes to callbackReLogin, EGLS AUTHENTICATION_FAIL to the account-login screen,
 * and other codes to callbackFail.
 */
package com.norlavex.platform.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.norlavex.platform.b.AGPDBManager;
import com.norlavex.platform.components.AGPAccountType;
import com.norlavex.platform.components.AGPCore;
import com.norlavex.platform.components.AGPLogUtil;
import com.norlavex.platform.components.AGPRequestType;
import com.norlavex.platform.components.AGPResponseCode;
import com.norlavex.platform.components.AGPTools;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPResUtil;

class AlreadyLoginReceiver extends BroadcastReceiver {

	/**
	 * Every flag and record the receiver reads or writes lives on this activity or its statics;
	 * the receiver keeps no state of its own.
	 */
	final AGPAlreadyLoginActivity activity;

	AlreadyLoginReceiver(AGPAlreadyLoginActivity alreadyloginactivity) {
		activity = alreadyloginactivity;
	}

	public void onReceive(Context context, Intent intent) {
		AGPLogUtil.logPrint("[AlreadyLoginReceiver][onReceive():START]");
		// A broadcast without stateCode yields 0 and falls into the lost-connection branch at the
		// end.
		int stateCode = intent.getIntExtra("stateCode", 0);
		AGPDebugUtil.printInfo((new StringBuilder("stateCode = ")).append(
				stateCode).toString());
		// state codes 0 and 2 are treated as a lost connection
		if (stateCode != 2
				&& stateCode != 0) {
			int resultCode;
			// The request type tells which of five branches applies. A type matching none of them
			// is only logged.
			int requestCode = NativeManager.getPassportRequestType();
			AGPDebugUtil.printInfo((new StringBuilder("requestCode = ")).append(
					requestCode).toString());
			if (requestCode == AGPRequestType.loginQuick.ordinal()) {
				resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo((new StringBuilder("resultCode = ")).append(
						resultCode).toString());
				// Response 0 means success. isLoginFailed is cleared, isLoginSuccess enables the
				// query branch below, isNeedRefreshLastData asks for the old row to be replaced,
				// and AGPCore's token failure is reset.
				if (resultCode == 0) {
					AGPAlreadyLoginActivity.isLoginFailed = false;
					activity.isLoginSuccess = true;
					activity.isNeedRefreshLastData = true;
					AGPCore.getInstance().setTokenFailure(false);
					// Only the other-account record has its type set here; the last-account record
					// already holds the type read from the database.
					if (activity.isOtherAccountPlayer) {
						activity.otherAccountAGPPlayer
								.a((new StringBuilder(String
										.valueOf(AGPAccountType.Quick.ordinal())))
										.toString());
					}
					AGPDebugUtil
							.printInfo(activity.me
									.getString(AGPResUtil.getStringId(activity.me,"egls_agp_login_success")));
					// The query's reply comes back as another broadcast and is handled by the
					// queryAccount branch.
					NativeManager.queryAccount(NativeManager
							.getLoginToken());
				} else {
					// LOGIN_FAIL sets the static isLoginFailed, so the next Google or Facebook
					// attempt can pass true to its helper, and then calls callbackReLogin. Any
					// other non-zero code clears isLoginSuccess and goes to callbackFail with
					// NativeManager's message.
					if (resultCode == AGPResponseCode.LOGIN_FAIL
							.ordinal()) {
						AGPAlreadyLoginActivity.isLoginFailed = true;
						AGPDebugUtil
								.printInfo(activity.me
										.getString(AGPResUtil.getStringId(activity.me,"egls_agp_token_failure")));
						activity.callbackReLogin(AGPAccountType.Quick.ordinal());
					} else {
						activity.isLoginSuccess = false;
						activity.callbackFail(resultCode,
								NativeManager.getPassportMessage());
					}
				}
			} else if (requestCode == AGPRequestType.login
					.ordinal()) {
				resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo((new StringBuilder("resultCode = ")).append(
						resultCode).toString());
				if (resultCode == 0) {
					AGPAlreadyLoginActivity.isLoginFailed = false;
					activity.isLoginSuccess = true;
					activity.isNeedRefreshLastData = true;
					AGPCore.getInstance().setTokenFailure(false);
					if (activity.isOtherAccountPlayer) {
						activity.otherAccountAGPPlayer
								.a((new StringBuilder(String
										.valueOf(AGPAccountType.EGLS.ordinal())))
										.toString());
					}
					AGPDebugUtil
							.printInfo(activity.me
									.getString(AGPResUtil.getStringId(activity.me,"egls_agp_login_success")));
					NativeManager.queryAccount(NativeManager
							.getLoginToken());
				} else if (resultCode == AGPResponseCode.LOGIN_FAIL
						.ordinal()) {
					AGPAlreadyLoginActivity.isLoginFailed = true;
					AGPDebugUtil
							.printInfo(activity.me
									.getString(AGPResUtil.getStringId(activity.me,"egls_agp_token_failure")));
					activity.callbackReLogin(AGPAccountType.EGLS.ordinal());
				} else {
					// AUTHENTICATION_FAIL is handled only for the EGLS login. Account login
					// reopens prefilled from whichever record isOtherAccountPlayer selects, with
					// isOtherAccount false. The activity then finishes without a listener callback
					// or dismissing progress.
					if (resultCode == AGPResponseCode.AUTHENTICATION_FAIL
							.ordinal()) {
						Toast
								.makeText(
										activity.me,
										activity.me
												.getString(AGPResUtil.getStringId(activity.me,"egls_agp_modify_password_relog_in")),
										Toast.LENGTH_SHORT).show();
						Bundle bundle = new Bundle();
						bundle.putString("from",
								"already");
						bundle.putBoolean("isOtherAccount",
								false);
						if(!activity.isOtherAccountPlayer)
						{
							bundle.putString(
									"accountType",
									activity.lastAlreadyLoginAGPPlayer
											.a());
							bundle.putString(
									"userAccount",
									activity.lastAlreadyLoginAGPPlayer
											.c());
						}else{
							bundle.putString(
									"accountType",
									activity.otherAccountAGPPlayer
											.a());
							bundle.putString(
									"userAccount",
									activity.otherAccountAGPPlayer
											.c());
						}
						Intent loginIntent = new Intent(activity.me,
								AGPAccountLoginActivity.class);
						loginIntent.putExtras(bundle);
						activity.startActivity(loginIntent);
						activity.finish();
					} else {
						activity.isLoginSuccess = false;
						activity.callbackFail(
								resultCode,
								NativeManager.getPassportMessage());
					}
				}
			} else if (requestCode == AGPRequestType.loginThirdGoogle
					.ordinal()) {
				resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo((new StringBuilder("resultCode = ")).append(
						resultCode).toString());
				if (resultCode == 0) {
					AGPAlreadyLoginActivity.isLoginFailed = false;
					activity.isLoginSuccess = true;
					activity.isNeedRefreshLastData = true;
					AGPCore.getInstance().setTokenFailure(false);
					if (activity.isOtherAccountPlayer) {
						activity.otherAccountAGPPlayer
								.a((new StringBuilder(
										String.valueOf(AGPAccountType.GooglePlus
												.ordinal())))
										.toString());
					}
					AGPDebugUtil
							.printInfo(activity.me
									.getString(AGPResUtil.getStringId(activity.me,"egls_agp_login_success")));
					NativeManager.queryAccount(NativeManager
							.getLoginToken());
				} else {
					if (resultCode == AGPResponseCode.LOGIN_FAIL
							.ordinal()) {
						AGPAlreadyLoginActivity.isLoginFailed = true;
						AGPDebugUtil
								.printInfo(activity.me
										.getString(AGPResUtil.getStringId(activity.me,"egls_agp_token_failure")));
						activity.callbackReLogin(AGPAccountType.GooglePlus.ordinal());
					} else {
						activity.isLoginSuccess = false;
						activity.callbackFail(resultCode,
								NativeManager.getPassportMessage());
					}
				}
			} else if (requestCode == AGPRequestType.loginThirdFacebook
					.ordinal()) {
				resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo((new StringBuilder("resultCode = ")).append(
						resultCode).toString());
				if (resultCode == 0) {
					AGPAlreadyLoginActivity.isLoginFailed = false;
					activity.isLoginSuccess = true;
					activity.isNeedRefreshLastData = true;
					AGPCore.getInstance().setTokenFailure(false);
					if (activity.isOtherAccountPlayer) {
						activity.otherAccountAGPPlayer
								.a((new StringBuilder(
										String.valueOf(AGPAccountType.Facebook
												.ordinal())))
										.toString());
					}
					AGPDebugUtil
							.printInfo(activity.me
									.getString(AGPResUtil.getStringId(activity.me,"egls_agp_login_success")));
					NativeManager.queryAccount(NativeManager
							.getLoginToken());
				} else {
					if (resultCode == AGPResponseCode.LOGIN_FAIL
							.ordinal()) {
						AGPAlreadyLoginActivity.isLoginFailed = true;
						AGPDebugUtil
								.printInfo(activity.me
										.getString(AGPResUtil.getStringId(activity.me,"egls_agp_token_failure")));
						activity.callbackReLogin(AGPAccountType.Facebook.ordinal());
					} else {
						activity.isLoginSuccess = false;
						activity.callbackFail(resultCode,
								NativeManager.getPassportMessage());
					}
				}
			} else if (requestCode == AGPRequestType.queryAccount
					.ordinal()) {
				resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo((new StringBuilder("resultCode = ")).append(
						resultCode).toString());
				// Success is acted on only after a login response in this activity set
				// isLoginSuccess. Otherwise it is only logged.
				if (resultCode == 0) {
					AGPDebugUtil
							.printInfo(activity.me
									.getString(AGPResUtil.getStringId(activity.me,"egls_agp_query_account_success")));
					if (activity.isLoginSuccess) {
						String eglsToken = NativeManager
								.getLoginToken();
						AGPLogUtil
								.logPrint("[onReceive():eglsToken received]");
						String eglsUid = NativeManager
								.getLoginPassportAccountId();
						AGPLogUtil
								.logPrint((new StringBuilder(
										"[onReceive():eglsUid = "))
										.append(eglsUid)
										.append("]")
										.toString());
						String eglsAccount = NativeManager
								.getLoginPassportAccount();
						AGPLogUtil
								.logPrint((new StringBuilder(
										"[onReceive():eglsAccount = "))
										.append(eglsAccount)
										.append("]")
										.toString());
						// Other-account path: the record takes the queried token, uid, account,
						// mobile and mail through e, c, b, g and h before it is written to the
						// table.
						if (activity.isOtherAccountPlayer) {
							activity.otherAccountAGPPlayer
									.e(eglsToken);
							activity.otherAccountAGPPlayer
									.c(eglsUid);
							activity.otherAccountAGPPlayer
									.b(eglsAccount, true);
							activity.otherAccountAGPPlayer
									.g(NativeManager
											.getAccountMobile());
							activity.otherAccountAGPPlayer
									.h(NativeManager
											.getAccountMail());
							AGPDBManager playerDb = new AGPDBManager(
									AGPAlreadyLoginActivity.me);
							// clearLastPlayer and deleteEglsAccount run only after a fresh
							// successful login in this activity, and always before the insert.
							if (activity.isNeedRefreshLastData) {
								playerDb.clearLastPlayer();
								playerDb.deleteEglsAccount(activity.otherAccountAGPPlayer.d());
							}
							// Google and Facebook records also call delete keyed on account_type
							// with their own type before the insert; Quick and EGLS records skip
							// this.
							if (activity.otherAccountAGPPlayer
									.a().equals(
											(new StringBuilder(
													String.valueOf(AGPAccountType.GooglePlus
															.ordinal())))
													.toString())
									|| activity.otherAccountAGPPlayer
											.a()
											.equals(
													(new StringBuilder(
															String.valueOf(AGPAccountType.Facebook
																	.ordinal())))
															.toString())) {
								playerDb
										.delete(
												"account_type",
												activity.otherAccountAGPPlayer
														.a());
							}
							playerDb.insertPlayer(activity.otherAccountAGPPlayer);
							playerDb.close();
							// The stored record becomes AGPCore's current player before the
							// listener is told of success.
							AGPCore.getInstance()
									.setPlayer(activity.otherAccountAGPPlayer);
							// callbackSuccess receives the record's h(), f(), d() and a() values
							// in its token, uid, account and message positions.
							activity.callbackSuccess(resultCode,
									activity.otherAccountAGPPlayer
											.h(),
									activity.otherAccountAGPPlayer
											.f(),
									activity.otherAccountAGPPlayer
											.d(),
									activity.otherAccountAGPPlayer
											.a());
						} else {
							// Last-account path: the same updates and table rewrite on
							// lastAlreadyLoginAGPPlayer, without the delete by account_type.
							activity.lastAlreadyLoginAGPPlayer
									.c(eglsUid);
							activity.lastAlreadyLoginAGPPlayer
									.e(eglsToken);
							activity.lastAlreadyLoginAGPPlayer
									.b(eglsAccount, true);
							activity.lastAlreadyLoginAGPPlayer
									.g(NativeManager
											.getAccountMobile());
							activity.lastAlreadyLoginAGPPlayer
									.h(NativeManager
											.getAccountMail());
							AGPDBManager playerDb = new AGPDBManager(
									AGPAlreadyLoginActivity.me);
							if (activity.isNeedRefreshLastData) {
								playerDb.clearLastPlayer();
								playerDb.deleteEglsAccount(activity.lastAlreadyLoginAGPPlayer.d());
							}
							playerDb.insertPlayer(activity.lastAlreadyLoginAGPPlayer);
							playerDb.close();
							AGPCore
									.getInstance()
									.setPlayer(
											activity.lastAlreadyLoginAGPPlayer);
							activity.callbackSuccess(
									resultCode,
									activity.lastAlreadyLoginAGPPlayer
											.h(),
									activity.lastAlreadyLoginAGPPlayer
											.f(),
									activity.lastAlreadyLoginAGPPlayer
											.d(),
									activity.lastAlreadyLoginAGPPlayer
											.a());
						}
						// request code of the draw-overlays permission check
						activity
								.checkRunTimePermission(AGPTools.DRAW_OVERLAYS);
					}
				} else {
					// A non-zero query response reports failure whatever isLoginSuccess holds.
					activity.callbackFail(resultCode,
							NativeManager.getPassportMessage());
				}
			}
		} else {
			// A lost connection only hides progress and shows a long toast. No listener callback
			// fires, and the screen stays open so the user can retry.
			AGPAlreadyLoginActivity.agpProgress.dismiss();
			Toast.makeText(
					AGPAlreadyLoginActivity.me,
					activity.getString(AGPResUtil.getStringId(AGPAlreadyLoginActivity.me,"egls_agp_lost_connection")),
					Toast.LENGTH_LONG).show();
		}
		AGPLogUtil.logPrint("[AlreadyLoginReceiver][onReceive():END]");
	}
}
