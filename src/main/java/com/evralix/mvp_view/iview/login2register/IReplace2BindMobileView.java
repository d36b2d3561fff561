package com.evralix.mvp_view.iview.login2register;

/**
 * Verifying the old phone number or binding a new one: result 0 done.
 */
public interface IReplace2BindMobileView {

    void bind2replaceResult(int result);
}
