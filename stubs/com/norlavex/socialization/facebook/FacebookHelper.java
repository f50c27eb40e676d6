// Stand-in for the Facebook login and Graph service, which cannot be had here. It keeps the
// device's logged-in account and every account that ever logged in on this device
// (SharedPreferences), asks for an account name in a plain dialog, and answers the friend list
// with the other accounts it knows.
package com.norlavex.socialization.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.facebook.FacebookException;
import com.norlavex.socialization.interfaces.OnAGSResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FacebookHelper {

    public interface FacebookSignInCallback {
        void onCancel();

        void onError(FacebookException exception);

        void onSuccess(String token, String uid, String nickName);
    }

    private FacebookUser facebookUser = null;

    /**
     * @param requestCode   kept for the real service's result screen; the dialog needs none
     * @param isForceSignIn true: ask for an account even when one is logged in
     */
    public void requestLogin(final Activity activity, int requestCode, boolean isForceSignIn,
                             final FacebookSignInCallback callback) {
        final SharedPreferences prefs = prefs(activity);
        String loggedIn = prefs.getString("account", null);
        if (!isForceSignIn && loggedIn != null) {
            answer(prefs, loggedIn, callback);
            return;
        }
        final EditText input = new EditText(activity);
        input.setHint("Facebook name");
        new AlertDialog.Builder(activity)
                .setTitle("Facebook login")
                .setView(input)
                .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String account = input.getText().toString().trim();
                        if (account.length() == 0) {
                            callback.onError(new FacebookException("no account given"));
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

    /**
     * @return the account of the last login in this process, null before one
     */
    public FacebookUser getFacebookUser() {
        return facebookUser;
    }

    /**
     * Answers a JSON array of {"id", "name"}: the other accounts known on this device.
     */
    public void getUserFriends(final Activity activity, final OnAGSResponseCallback callback) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (facebookUser == null) {
                    callback.onResponse(false, "not logged in");
                    return;
                }
                JSONArray friends = new JSONArray();
                try {
                    for (String name : prefs(activity).getStringSet("known", new HashSet<String>())) {
                        if (!name.equals(facebookUser.getName())) {
                            friends.put(new JSONObject().put("id", uidOf(name)).put("name", name));
                        }
                    }
                } catch (Exception e) {
                    callback.onResponse(false, e.getMessage());
                    return;
                }
                callback.onResponse(true, friends.toString());
            }
        });
    }

    private void answer(SharedPreferences prefs, String account, FacebookSignInCallback callback) {
        Set<String> known = new HashSet<String>(prefs.getStringSet("known", new HashSet<String>()));
        known.add(account);
        prefs.edit().putString("account", account).putStringSet("known", known).apply();
        facebookUser = new FacebookUser(uidOf(account), account, UUID.randomUUID().toString());
        callback.onSuccess(facebookUser.getToken(), facebookUser.getId(), account);
    }

    private static String uidOf(String account) {
        return UUID.nameUUIDFromBytes(("facebook:" + account).getBytes()).toString();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ags_stub_facebook", Context.MODE_PRIVATE);
    }
}
