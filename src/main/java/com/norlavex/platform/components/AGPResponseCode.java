package com.norlavex.platform.components;

/**
 * Passport result codes; NativeManager.getPassportResponse() returns one of these ordinals, and 0
 * is success.
 */
public enum AGPResponseCode {
    SUCCESS, LOGIN_FAIL, AUTHENTICATION_FAIL, ACCOUNT_REPEAT
}
