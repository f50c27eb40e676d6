/*
 * Stand-in for the passport server and its native client, which cannot be had here. It keeps a
 * small account table in memory: one guest per device, registered accounts (mobile or e-mail, with
 * a code it issues and prints, as the SMS or mail would carry it), third-party accounts, binding of
 * the logged-in account, password reset. Tokens last TOKEN_LIFETIME_MS of SystemClock time. Each
 * request is answered later on the main thread: the answer's request type (an AGPRequestType
 * ordinal), result (0 success, else an AGPResponseCode ordinal), message and account data are set
 * here, then the broadcast "com.norlavex.platform.RECEIVER" with int extra stateCode 1 goes to the
 * app of the activity that the game handed to AGPCore.
 */
package com.norlavex.platform.natives;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.norlavex.platform.components.AGPCore;
import com.norlavex.platform.components.AGPRequestType;
import com.norlavex.platform.components.AGPResponseCode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NativeManager {
    public static final String ACTION = "com.norlavex.platform.RECEIVER";
    public static final long TOKEN_LIFETIME_MS = 7L * 24 * 60 * 60 * 1000;
    private static final String TAG = "NativeManager";

    private static final class Account {
        String uid;
        String name;
        String password;
        String mobile;
        String mail;
        String device;
        String third;
    }

    private static final class Session {
        Account account;
        long expires;
    }

    private static final List<Account> accounts = new ArrayList<Account>();
    private static final Map<String, Session> sessions = new HashMap<String, Session>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();
    private static int nextUid = 10001;
    /** The client's guest session on this device. */
    private static String guestToken = null;

    private static int requestType = -1;
    private static int response = -1;
    private static String message = "";
    private static String loginToken = null;
    private static Account account = null;

    public static int getPassportRequestType() {
        return requestType;
    }

    public static int getPassportResponse() {
        return response;
    }

    public static String getPassportMessage() {
        return message;
    }

    public static String getLoginToken() {
        return loginToken;
    }

    public static String getLoginPassportAccountId() {
        return account == null ? null : account.uid;
    }

    public static String getLoginPassportAccount() {
        return account == null ? null : account.name;
    }

    public static String getAccountMobile() {
        return account == null ? null : account.mobile;
    }

    public static String getAccountMail() {
        return account == null ? null : account.mail;
    }

    public static synchronized void loginQuick() {
        if (guestToken != null) {
            Session session = session(guestToken);
            if (session == null) {
                guestToken = null;
                answer(AGPRequestType.loginQuick, AGPResponseCode.LOGIN_FAIL, "The guest session has expired, please log in again", null, null);
            } else {
                answer(AGPRequestType.loginQuick, AGPResponseCode.SUCCESS, "Login succeeded", guestToken, session.account);
            }
            return;
        }
        String device = deviceId();
        Account guest = null;
        for (Account one : accounts) {
            if (device.equals(one.device)) {
                guest = one;
            }
        }
        if (guest == null) {
            guest = create("guest_" + nextUid);
            guest.device = device;
        }
        guestToken = open(guest);
        answer(AGPRequestType.loginQuick, AGPResponseCode.SUCCESS, "Login succeeded", guestToken, guest);
    }

    public static synchronized void login(String name, String password) {
        Account one = find(name);
        if (one == null) {
            answer(AGPRequestType.login, AGPResponseCode.AUTHENTICATION_FAIL, "No such account", null, null);
        } else if (one.password == null || !one.password.equals(password)) {
            answer(AGPRequestType.login, AGPResponseCode.AUTHENTICATION_FAIL, "Wrong password", null, null);
        } else {
            answer(AGPRequestType.login, AGPResponseCode.SUCCESS, "Login succeeded", open(one), one);
        }
    }

    /**
     * @param type decimal text of AGPRequestType.loginThirdGoogle or loginThirdFacebook
     */
    public static synchronized void loginThird(String type, String uid, String token) {
        AGPRequestType kind = String.valueOf(AGPRequestType.loginThirdFacebook.ordinal()).equals(type) ? AGPRequestType.loginThirdFacebook : AGPRequestType.loginThirdGoogle;
        if (uid == null || uid.length() == 0 || token == null || token.length() == 0) {
            answer(kind, AGPResponseCode.AUTHENTICATION_FAIL, "Sign-in was not confirmed", null, null);
            return;
        }
        String key = kind.name() + ":" + uid;
        Account third = null;
        for (Account one : accounts) {
            if (key.equals(one.third)) {
                third = one;
            }
        }
        if (third == null) {
            third = create((kind == AGPRequestType.loginThirdFacebook ? "facebook_" : "google_") + uid);
            third.third = key;
        }
        answer(kind, AGPResponseCode.SUCCESS, "Login succeeded", open(third), third);
    }

    public static synchronized void queryAccount(String token) {
        Session session = session(token);
        if (session == null) {
            answer(AGPRequestType.queryAccount, AGPResponseCode.LOGIN_FAIL, "The login has expired, please log in again", null, null);
        } else {
            answer(AGPRequestType.queryAccount, AGPResponseCode.SUCCESS, "Account found", token, session.account);
        }
    }

    public static synchronized void sendMobileRegisterAuthCode(String mobile) {
        sendCode(AGPRequestType.sendMobileRegisterAuthCode, "register", mobile, false);
    }

    public static synchronized void sendMailRegisterAuthCode(String mail) {
        sendCode(AGPRequestType.sendMailRegisterAuthCode, "register", mail, false);
    }

    public static synchronized void sendMobileAuthCode(String mobile) {
        sendCode(AGPRequestType.sendMobileAuthCode, "bind", mobile, true);
    }

    public static synchronized void sendMailAuthCode(String mail) {
        sendCode(AGPRequestType.sendMailAuthCode, "bind", mail, true);
    }

    public static synchronized void registerMobile(String mobile, String password, String code) {
        register(AGPRequestType.registerMobile, mobile, password, code, true);
    }

    public static synchronized void registerMail(String mail, String password, String code) {
        register(AGPRequestType.registerMail, mail, password, code, false);
    }

    public static synchronized void bindMobile(String mobile, String password, String code) {
        bind(AGPRequestType.bindMobile, mobile, password, code, true);
    }

    public static synchronized void bindMail(String mail, String password, String code) {
        bind(AGPRequestType.bindMail, mail, password, code, false);
    }

    /**
     * @param way "mail" or "mobile"
     */
    public static synchronized void sendPasswordResetAuthCode(String name, String way) {
        Account one = find(name);
        boolean matches = one != null && name.equals("mobile".equals(way) ? one.mobile : one.mail);
        if (!matches) {
            answer(AGPRequestType.sendPasswordResetAuthCode, AGPResponseCode.AUTHENTICATION_FAIL, "No account uses " + name, null, null);
        } else {
            issue("reset", name);
            answer(AGPRequestType.sendPasswordResetAuthCode, AGPResponseCode.SUCCESS, "The verification code was sent to " + name, null, null);
        }
    }

    /**
     * Checks the reset code and gives the account a new password, sent (printed) as the mail or
     * SMS would carry it.
     */
    public static synchronized void resetPasswordMail(String name, String code) {
        Account one = find(name);
        if (one == null || !(name.equals(one.mail) || name.equals(one.mobile))) {
            answer(AGPRequestType.resetPasswordMail, AGPResponseCode.AUTHENTICATION_FAIL, "No account uses " + name, null, null);
        } else if (!check("reset", name, code)) {
            answer(AGPRequestType.resetPasswordMail, AGPResponseCode.AUTHENTICATION_FAIL, "Wrong verification code", null, null);
        } else {
            one.password = String.format(Locale.US, "%08d", random.nextInt(100000000));
            print("new password for " + name + ": " + one.password);
            answer(AGPRequestType.resetPasswordMail, AGPResponseCode.SUCCESS, "A new password was sent to " + name, null, null);
        }
    }

    private static void sendCode(AGPRequestType type, String purpose, String target, boolean needLogin) {
        if (needLogin && session(loginToken) == null) {
            answer(type, AGPResponseCode.LOGIN_FAIL, "Please log in first", null, null);
        } else if (find(target) != null) {
            answer(type, AGPResponseCode.ACCOUNT_REPEAT, target + " is already used by an account", null, null);
        } else {
            issue(purpose, target);
            answer(type, AGPResponseCode.SUCCESS, "The verification code was sent to " + target, null, null);
        }
    }

    private static void register(AGPRequestType type, String target, String password, String code, boolean isMobile) {
        if (find(target) != null) {
            answer(type, AGPResponseCode.ACCOUNT_REPEAT, target + " is already used by an account", null, null);
        } else if (!check("register", target, code)) {
            answer(type, AGPResponseCode.AUTHENTICATION_FAIL, "Wrong verification code", null, null);
        } else {
            Account one = create(target);
            one.password = password;
            if (isMobile) {
                one.mobile = target;
            } else {
                one.mail = target;
            }
            answer(type, AGPResponseCode.SUCCESS, "Registered " + target, null, null);
        }
    }

    private static void bind(AGPRequestType type, String target, String password, String code, boolean isMobile) {
        Session session = session(loginToken);
        if (session == null) {
            answer(type, AGPResponseCode.LOGIN_FAIL, "Please log in first", null, null);
        } else if (find(target) != null) {
            answer(type, AGPResponseCode.ACCOUNT_REPEAT, target + " is already used by an account", null, null);
        } else if (!check("bind", target, code)) {
            answer(type, AGPResponseCode.AUTHENTICATION_FAIL, "Wrong verification code", null, null);
        } else {
            Account one = session.account;
            one.password = password;
            if (isMobile) {
                one.mobile = target;
            } else {
                one.mail = target;
            }
            // A bound guest is an account of its own now; the device gets a new guest next time.
            if (one.device != null) {
                one.device = null;
                guestToken = null;
            }
            answer(type, AGPResponseCode.SUCCESS, target + " is bound to your account", null, null);
        }
    }

    private static Account create(String name) {
        Account one = new Account();
        one.uid = String.valueOf(nextUid++);
        one.name = name;
        accounts.add(one);
        return one;
    }

    /** The account whose name, mobile or mail is name. */
    private static Account find(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        for (Account one : accounts) {
            if (name.equals(one.name) || name.equals(one.mobile) || name.equals(one.mail)) {
                return one;
            }
        }
        return null;
    }

    private static String open(Account one) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        Session session = new Session();
        session.account = one;
        session.expires = SystemClock.elapsedRealtime() + TOKEN_LIFETIME_MS;
        sessions.put(token.toString(), session);
        return token.toString();
    }

    /** The live session of token, or null; an expired one is dropped. */
    private static Session session(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session != null && SystemClock.elapsedRealtime() >= session.expires) {
            sessions.remove(token);
            session = null;
        }
        return session;
    }

    private static void issue(String purpose, String target) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + target, code);
        print("verification code for " + target + ": " + code);
    }

    /** A code is good once. */
    private static boolean check(String purpose, String target, String code) {
        String key = purpose + ":" + target;
        if (code != null && code.equals(codes.get(key))) {
            codes.remove(key);
            return true;
        }
        return false;
    }

    private static String deviceId() {
        Activity activity = AGPCore.getInstance().getActivity();
        String id = activity == null ? null
                : Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "local" : id;
    }

    private static void print(String line) {
        System.out.println("[NativeManager] " + line);
        Log.i(TAG, line);
    }

    private static void answer(final AGPRequestType type, final AGPResponseCode result, final String msg, final String token,
            final Account one) {
        Activity activity = AGPCore.getInstance().getActivity();
        final Context context = activity == null ? null : activity.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (NativeManager.class) {
                    requestType = type.ordinal();
                    response = result.ordinal();
                    message = msg;
                    if (token != null) {
                        loginToken = token;
                        account = one;
                    }
                }
                print(type + " -> " + result + ": " + msg);
                if (context != null) {
                    Intent intent = new Intent(ACTION);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("stateCode", 1);
                    context.sendBroadcast(intent);
                }
            }
        });
    }
}
