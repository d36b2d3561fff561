package com.evralix.mvp_view.iview.mainActivity;

import com.evralix.beans.UserInfoBean;

/**
 * My tab: the signed-in user's profile (code 0) or the server's error code.
 */
public interface IMyfragView {

    void getUserInfo(int code, UserInfoBean userInfoBean);
}
