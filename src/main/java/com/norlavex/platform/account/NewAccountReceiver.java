/*
 * Handles the app-internal "com.norlavex.platform.RECEIVER" broadcast for the new-account screen.
 * A stateCode of 0 or 2 is reported as a lost connection. Otherwise
 * NativeManager.getPassportRequestType says which request finished, and getPassportResponse and
 * getPassportMessage give its result. A successful register starts a login, a successful login
 * starts queryAccount, and a successful query stores the player, notifies the login listener and
 * checks the overlay permission. A successful bind rewrites the stored player row and closes the
 * screen.
 */
package com.norlavex.platform.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

import java.util.HashMap;
import java.util.Map;

class NewAccountReceiver extends BroadcastReceiver{
	
	final AGPNewAccountActivity activity;
	
	
	
	
	/**
	 * Keeps the activity that registered it, to reach its countdown, flags and player object;
	 * toasts and dialogs go through the static me instead.
	 */
	NewAccountReceiver(AGPNewAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AGPLogUtil.logPrint("[NewAccountReceiver][onReceive():START]");
		
		// A broadcast without a "stateCode" extra defaults to 0 and so is handled as a lost
		// connection.
		int stateCode = intent.getIntExtra("stateCode", 0);
		AGPDebugUtil.printInfo("stateCode = " + stateCode);
		if(stateCode == 2 || stateCode == 0){
			AGPNewAccountActivity.agpProgress.dismiss();
			Toast.makeText(AGPNewAccountActivity.me, AGPNewAccountActivity.me.getString(AGPResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_lost_connection")), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The request type comes from NativeManager, not from the intent, so each branch relies on
		// the native layer still holding the last finished request.
		int requestCode = NativeManager.getPassportRequestType();
		AGPDebugUtil.printInfo("requestCode = " + requestCode);
		
		if(requestCode == AGPRequestType.sendMobileRegisterAuthCode.ordinal() || requestCode == AGPRequestType.sendMobileAuthCode.ordinal()){
			// resultCode
			int resultCode = NativeManager.getPassportResponse();
			AGPDebugUtil.printInfo("resultCode = " + resultCode);

			// On success only isSend is set; the running countdown keeps the get-code view locked
			// until it ends.
			if (resultCode == 0) {
				activity.isSend = true;
				AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(AGPResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_get_success_email_verification_code")));
			} else {
				// On failure onFinish restores the get-code view straight away, cancel stops
				// further ticks, and isSend goes false, so the user can request a new code right
				// away.
				activity.newAccountCDT.onFinish();
				activity.newAccountCDT.cancel();
				activity.isSend = false;
				Toast.makeText(AGPNewAccountActivity.me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();

			}
		}else if(requestCode == AGPRequestType.sendMailRegisterAuthCode.ordinal() || requestCode == AGPRequestType.sendMailAuthCode.ordinal()){
			// resultCode
			int resultCode = NativeManager.getPassportResponse();
			AGPDebugUtil.printInfo("resultCode = " + resultCode);

			if (resultCode == 0) {
				activity.isSend = true;
				AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(AGPResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_get_success_email_verification_code")));
			} else {
				activity.newAccountCDT.onFinish();
				activity.newAccountCDT.cancel();
				activity.isSend = false;
				Toast.makeText(AGPNewAccountActivity.me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();

			}
		}else if(requestCode == AGPRequestType.registerMobile.ordinal()){
			int resultCode = NativeManager.getPassportResponse();
			AGPDebugUtil.printInfo("resultCode = " + resultCode);

			if (resultCode == 0) {
				
				AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(AGPResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_register_success")));				
				// After a successful register, login is started with two values from the player
				// object, each decrypted with the config's secret key. The progress dialog stays
				// up, because the login result arrives as a later broadcast.
				activity.newAccountAGPPlayer.g(activity.newAccountAGPPlayer.c());
				NativeManager.login(AGPTools.decrypt(AGPCore.getInstance().getConfig().getSecretKey(), activity.newAccountAGPPlayer.c()), AGPTools.decrypt(AGPCore.getInstance().getConfig().getSecretKey(), activity.newAccountAGPPlayer.e()));
	
								
			} else {
				AGPNewAccountActivity.agpProgress.dismiss();
				Toast.makeText(AGPNewAccountActivity.me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
			}
			// The register listener hears every result, success or failure, with the same code and
			// message.
			if(AGPCore.getInstance().getOnAGPRegisterListener() != null){
				AGPCore.getInstance().getOnAGPRegisterListener().onRegisterProcess(resultCode, NativeManager.getPassportMessage());
			}
		}else if(requestCode == AGPRequestType.registerMail.ordinal()){
			int resultCode = NativeManager.getPassportResponse();
			AGPDebugUtil.printInfo("resultCode = " + resultCode);

			if (resultCode == 0) {
				
				AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(AGPResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_register_success")));				
				// Same flow as mobile registration except for the player method called before
				// login.
				activity.newAccountAGPPlayer.h(activity.newAccountAGPPlayer.c());
				NativeManager.login(AGPTools.decrypt(AGPCore.getInstance().getConfig().getSecretKey(), activity.newAccountAGPPlayer.c()), AGPTools.decrypt(AGPCore.getInstance().getConfig().getSecretKey(), activity.newAccountAGPPlayer.e()));
				
								
			} else {
				AGPNewAccountActivity.agpProgress.dismiss();
				Toast.makeText(AGPNewAccountActivity.me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
			}
			if(AGPCore.getInstance().getOnAGPRegisterListener() != null){
				AGPCore.getInstance().getOnAGPRegisterListener().onRegisterProcess(resultCode, NativeManager.getPassportMessage());
			}
		}else if(requestCode == AGPRequestType.bindMobile.ordinal() || requestCode == AGPRequestType.bindMail.ordinal()){
			int resultCode = NativeManager.getPassportResponse();
			AGPDebugUtil.printInfo("resultCode = " + resultCode);

			// Bind results are compared against AGPResponseCode.SUCCESS, and ACCOUNT_REPEAT gets its own long
			// toast.
			if (resultCode == AGPResponseCode.SUCCESS.ordinal()) {
				
				AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(AGPResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_bind_success")));
				// Only the first row from queryPlayers is used. When there are no rows, the
				// database is left untouched, but the screen still reports success and finishes.
				AGPDBManager playerDb = new AGPDBManager(AGPNewAccountActivity.me);
				Cursor cursor = playerDb.queryPlayers();
				if (cursor.moveToFirst()) {
					// The account type is stored as the decimal string of AGPAccountType.EGLS's
					// ordinal; the other values are copied from the row's login_type,
					// egls_account, egls_uid and egls_token columns.
					activity.newAccountAGPPlayer.a(new StringBuilder().append(AGPAccountType.EGLS.ordinal()).toString());
					activity.newAccountAGPPlayer.b(cursor.getString(cursor.getColumnIndex("login_type")));
					String egls_account = cursor.getString(cursor.getColumnIndex("egls_account"));
					activity.newAccountAGPPlayer.b(egls_account, false);
					activity.newAccountAGPPlayer.c(cursor.getString(cursor.getColumnIndex("egls_uid")));
					activity.newAccountAGPPlayer.e(cursor.getString(cursor.getColumnIndex("egls_token")));
                    if(requestCode == AGPRequestType.bindMobile.ordinal()){
                    	activity.newAccountAGPPlayer.g(activity.newAccountAGPPlayer.c());
                    }else if(requestCode == AGPRequestType.bindMail.ordinal()){
                    	activity.newAccountAGPPlayer.h(activity.newAccountAGPPlayer.c());
                    }
                    // The last-player mark and the old rows for this account are removed before
                    // insertPlayer writes the updated player.
                    playerDb.clearLastPlayer();
                    playerDb.deleteEglsAccount(egls_account);
                    playerDb.delete("egls_account", activity.newAccountAGPPlayer.d());
                    playerDb.insertPlayer(activity.newAccountAGPPlayer);
				}
				// Closed whether or not a row was found, and before the database itself is closed.
				if(cursor != null){
					cursor.close();
				}
				
				playerDb.close();
				
				AGPNewAccountActivity.agpProgress.dismiss();
				
				Toast.makeText(AGPNewAccountActivity.me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
				// The screen closes only on a successful bind; failures leave it open so the user
				// can fix the input and retry.
				activity.finish();
				
			} else if(resultCode == AGPResponseCode.ACCOUNT_REPEAT.ordinal()){
				AGPNewAccountActivity.agpProgress.dismiss();
				// A duplicate account shows a fixed local warning as a long toast instead of the
				// server message.
				Toast.makeText(AGPNewAccountActivity.me, activity.getString(AGPResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_bind_egls_already_warning")), Toast.LENGTH_LONG).show();
			}else {
				AGPNewAccountActivity.agpProgress.dismiss();
				Toast.makeText(AGPNewAccountActivity.me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
			}
			
		} else if(requestCode == AGPRequestType.login.ordinal()) {
			int resultCode = NativeManager.getPassportResponse();
			AGPDebugUtil.printInfo("resultCode = " + resultCode);

			if (resultCode == 0) {
				AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(AGPResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_login_success")));
                // The flag carries the login result into the queryAccount branch; the query is
                // sent with the token the login just produced.
                activity.isLoginSuccess = true;
				// query account info
				NativeManager.queryAccount(NativeManager.getLoginToken());
			}else {
				AGPNewAccountActivity.agpProgress.dismiss();
				Toast.makeText(AGPNewAccountActivity.me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
			}
			
		}else if(requestCode == AGPRequestType.queryAccount.ordinal()){
			int resultCode = NativeManager.getPassportResponse();
			AGPDebugUtil.printInfo("resultCode = " + resultCode);

			if (resultCode == 0) {
				AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(AGPResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_query_account_success")));
				// When isLoginSuccess is false, for example if this query did not follow a login
				// from this screen, the listener gets a non-zero-path callback with null token and
				// uid.
				if (activity.isLoginSuccess) {
					String eglsToken = NativeManager.getLoginToken();
					activity.newAccountAGPPlayer.e(eglsToken);
					String eglsUid = NativeManager.getLoginPassportAccountId();
					activity.newAccountAGPPlayer.c(eglsUid);
					String eglsAccount = NativeManager.getLoginPassportAccount();
					activity.newAccountAGPPlayer.b(eglsAccount,true);
					activity.newAccountAGPPlayer.a(new StringBuilder().append(AGPAccountType.EGLS.ordinal()).toString());
					String msg = NativeManager.getPassportMessage();
	                // The player is saved as the last player, replacing any stored row with the
	                // same account, before the listener is told.
	                AGPDBManager playerDb = new AGPDBManager(AGPNewAccountActivity.me);
	                playerDb.clearLastPlayer();
	                playerDb.deleteEglsAccount(activity.newAccountAGPPlayer.d());
	                playerDb.insertPlayer(activity.newAccountAGPPlayer);
	                playerDb.close();					
					
					// The tracking event and the overlay permission check both run only when a
					// login listener is set; the progress dialog is dismissed either way.
					if(AGPCore.getInstance().getOnAGPLoginListener() != null){
						AGPCore.getInstance().getOnAGPLoginListener().onLoginProcess(resultCode, eglsToken, eglsUid, msg);
						
						// The event map takes its token, uid and account from the player object,
						// while the listener gets the values read straight from NativeManager.
						Map map = new HashMap();
						map.put("resultCode", resultCode);
						map.put("eglsToken", activity.newAccountAGPPlayer.h());
						map.put("eglsUid", activity.newAccountAGPPlayer.f());
						map.put("eglsAccount", activity.newAccountAGPPlayer.d());
						map.put("msg", msg);
						if(AGPCore.getInstance().isEventTrackingOn()){
							AGPCore.getInstance().getEventTracker().trackEvent(AGPNewAccountActivity.me, "login", map);
						}
						// check run-time permission
						activity.checkRunTimePermission(AGPTools.DRAW_OVERLAYS);
					}									
					AGPNewAccountActivity.agpProgress.dismiss();
				} else {
					// Listeners receive null token and uid on this path, together with the
					// passport message.
					if(AGPCore.getInstance().getOnAGPLoginListener() != null){
						AGPCore.getInstance().getOnAGPLoginListener().onLoginProcess(resultCode, null, null, NativeManager.getPassportMessage());
					}
					Toast.makeText(AGPNewAccountActivity.me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
					AGPNewAccountActivity.agpProgress.dismiss();
				}
			} else {
				if(AGPCore.getInstance().getOnAGPLoginListener() != null){
					AGPCore.getInstance().getOnAGPLoginListener().onLoginProcess(resultCode, null, null, NativeManager.getPassportMessage());
				}
				Toast.makeText(AGPNewAccountActivity.me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
				AGPNewAccountActivity.agpProgress.dismiss();
			}	
			
		}		
	}	
}
