package com.norlavex.platform.components;

/**
 * Passport policy, chosen by the game's meta-data EGLS_AGP_PASSPORT_POLICY. The screens compare
 * ordinals; common is every market without its own rules.
 */
public enum AGPPassportPolicy {
    common, cn, tw, kr
}
