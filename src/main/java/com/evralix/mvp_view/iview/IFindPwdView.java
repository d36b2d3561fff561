package com.evralix.mvp_view.iview;

/**
 * Find-password screens: result 0 means the mail was sent or the password was reset.
 */
public interface IFindPwdView {

    void beginSubmit();

    void submitResult(int result);
}
