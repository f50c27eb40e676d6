// Stand-in for the Google sign-in service, which cannot be had here. It keeps the device's
// signed-in account (SharedPreferences) and asks for an account name in a plain dialog; the uid
// follows from the account name and each sign-in gets a fresh id token.
package com.norlavex.socialization.google.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.UUID;

public class GoogleSignInHelper {

    public interface GoogleSignInCallback {
        void onCancel();

        void onError();

        void onSuccess(String idToken, String uid, String account);
    }

    /**
     * @param requestCode  kept for the real service's result screen; the dialog needs none
     * @param isForceSignIn true: ask for an account even when one is signed in
     */
    public void requestLogin(final Activity activity, int requestCode, boolean isForceSignIn,
                             final GoogleSignInCallback callback) {
        final SharedPreferences prefs = activity.getSharedPreferences("ags_stub_google_signin", Context.MODE_PRIVATE);
        String signedIn = prefs.getString("account", null);
        if (!isForceSignIn && signedIn != null) {
            answer(prefs, signedIn, callback);
            return;
        }
        final EditText input = new EditText(activity);
        input.setHint("account@gmail.com");
        new AlertDialog.Builder(activity)
                .setTitle("Google sign-in")
                .setView(input)
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String account = input.getText().toString().trim();
                        if (account.length() == 0) {
                            callback.onError();
                        } else {
                            answer(prefs, account, callback);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    private void answer(SharedPreferences prefs, String account, GoogleSignInCallback callback) {
        prefs.edit().putString("account", account).apply();
        String uid = UUID.nameUUIDFromBytes(("google:" + account).getBytes()).toString();
        callback.onSuccess(UUID.randomUUID().toString(), uid, account);
    }
}
