package com.evralix.mvp_view.iview;

/**
 * Password change: respCode 0 means the new password is set.
 */
public interface IChangePwdView {

    void onPreChange();

    void onChangeResult(int respCode);
}
