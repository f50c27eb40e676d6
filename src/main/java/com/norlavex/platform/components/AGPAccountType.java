package com.norlavex.platform.components;

/**
 * Account kinds. Stored in the player table as the decimal text of the ordinal.
 */
public enum AGPAccountType {
    Quick, EGLS, GooglePlus, Facebook
}
