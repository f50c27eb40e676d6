package com.norlavex.platform.components;

/**
 * Operation of AGPNewAccountActivity, passed as the ordinal in the extra "operationCode".
 */
public enum AGPOperation {
    Register, RegisterMobile, RegisterEmail, Bind, BindMobile, BindEmail
}
