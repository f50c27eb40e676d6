/*
 * Immutable holder for a Facebook account's id, name and token; AGSHelper passes the id to the
 * achievement sign-in.
 */
package com.norlavex.socialization.facebook;

/**
 * Facebook帐号信息（登录成功后得到）
 */
public class FacebookUser {
    private final String id;
    private final String name;
    private final String token;

    public FacebookUser(String id, String name, String token) {
        this.id = id;
        this.name = name;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }
}
