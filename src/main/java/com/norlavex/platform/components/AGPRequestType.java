package com.norlavex.platform.components;

/**
 * Passport request types; NativeManager.getPassportRequestType() returns one of these ordinals.
 */
public enum AGPRequestType {
    loginQuick, login, loginThirdGoogle, loginThirdFacebook, queryAccount,
    sendMobileRegisterAuthCode, sendMailRegisterAuthCode, sendMobileAuthCode, sendMailAuthCode,
    registerMobile, registerMail, bindMobile, bindMail,
    sendPasswordResetAuthCode, resetPasswordMail
}
