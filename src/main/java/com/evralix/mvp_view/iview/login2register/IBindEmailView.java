package com.evralix.mvp_view.iview.login2register;

/**
 * Binding a mail address to the account: result 0 bound.
 */
public interface IBindEmailView {

    void bindResult(int result);
}
