package com.evralix.mvp_view.iview.login2register;

/**
 * SMS verification code: securitybeginSubmit when the request starts, then the server's result
 * (0 sent).
 */
public interface IPhoneSecurityCode {

    void securitybeginSubmit();

    void GetPhoneVerificationCode(int result);
}
