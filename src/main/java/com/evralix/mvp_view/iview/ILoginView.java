package com.evralix.mvp_view.iview;

/**
 * Login screen as LoginPresenter sees it.
 */
public interface ILoginView {

    /** mail address or phone number as typed */
    String getUserEmailOrPhone();

    String getUserPassword();

    /** shows a string resource as a hint */
    void hint(int resId);

    /** the input is valid and the request is on its way */
    void loadAnimation();

    /** 0 logged in, any other code is the server's error code (-1 no answer) */
    void loginFinished(int code);
}
