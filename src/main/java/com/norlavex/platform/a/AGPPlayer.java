package com.norlavex.platform.a;

import com.norlavex.platform.components.AGPCore;
import com.norlavex.platform.components.AGPTools;

/**
 * A player as the PLAYER table keeps it. The user account, EGLS account and password setters take
 * enc: true encrypts the value with the config key (AGPTools.encrypt), false keeps it as given,
 * e.g. when it is read back from the table. Getters return the stored form.
 */
public class AGPPlayer {
    private String accountType;
    private String loginType;
    private String userAccount;
    private String eglsAccount;
    private String password;
    private String eglsUid;
    private String channelUid;
    private String eglsToken;
    private String channelToken;
    private String mobile;
    private String mail;
    private String nickName;

    private static String store(String value, boolean enc) {
        return enc ? AGPTools.encrypt(AGPCore.getInstance().getConfig().getSecretKey(), value) : value;
    }

    /** Account type: decimal text of an AGPAccountType ordinal. */
    public String a() {
        return accountType;
    }

    public String b() {
        return loginType;
    }

    public String c() {
        return userAccount;
    }

    public String d() {
        return eglsAccount;
    }

    public String e() {
        return password;
    }

    public String f() {
        return eglsUid;
    }

    public String g() {
        return channelUid;
    }

    public String h() {
        return eglsToken;
    }

    public String i() {
        return channelToken;
    }

    public String j() {
        return mobile;
    }

    public String k() {
        return mail;
    }

    public String l() {
        return nickName;
    }

    public void a(String accountType) {
        this.accountType = accountType;
    }

    public void b(String loginType) {
        this.loginType = loginType;
    }

    public void a(String userAccount, boolean enc) {
        this.userAccount = store(userAccount, enc);
    }

    public void b(String eglsAccount, boolean enc) {
        this.eglsAccount = store(eglsAccount, enc);
    }

    public void c(String password, boolean enc) {
        this.password = store(password, enc);
    }

    public void c(String eglsUid) {
        this.eglsUid = eglsUid;
    }

    public void d(String channelUid) {
        this.channelUid = channelUid;
    }

    public void e(String eglsToken) {
        this.eglsToken = eglsToken;
    }

    public void f(String channelToken) {
        this.channelToken = channelToken;
    }

    public void g(String mobile) {
        this.mobile = mobile;
    }

    public void h(String mail) {
        this.mail = mail;
    }

    public void i(String nickName) {
        this.nickName = nickName;
    }
}
