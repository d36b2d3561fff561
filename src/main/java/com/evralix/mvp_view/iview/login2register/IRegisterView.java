package com.evralix.mvp_view.iview.login2register;

/**
 * Registration: code 0 means the account was created.
 */
public interface IRegisterView {

    void registerFinished(int code);
}
