/*
 * Checks the email-or-phone and password typed into a login view, then builds a user record with
 * the app version and device code and hands it to LoginBiz. The no-argument login reads both
 * inputs from the view and reports the first failed check through hint as a string resource id.
 * Only when both checks pass does it start the loading animation and call the two-argument login,
 * which passes LoginBiz's result code back to the view.
 */
package com.evralix.mvp_presenter;

import android.content.Context;
import android.text.TextUtils;

import com.evralix.mini.GduUser;
import com.evralix.mvp_biz.LoginBiz;
import com.evralix.mvp_view.iview.ILoginView;
import com.evralix.phonedrone.R;
import com.evralix.util.AppCodeUtils;
import com.evralix.util.Validator;

public class LoginPresenter {

    private static final int SUCCEED = 0 ; //登录成功
    private LoginBiz loginBiz ;
    private ILoginView mLoginView ;
    private Context mContext ;


    public LoginPresenter(ILoginView mLoginView, Context context) {
        this.mLoginView = mLoginView ;
        this.mContext = context ;
        initData();
    }


    /**
     * 初始化数据
     */
    private void initData() {
        this.loginBiz = new LoginBiz() ;
    }



    /**
     * 用户登录
     * @param email
     * @param pwd
     */
    public void login(String email, String pwd) {
        // Version and device code travel inside the user object with the credentials, and the code
        // LoginBiz returns goes to the view unchanged.
        String version = AppCodeUtils.getVersion(mContext);
        String installation_id = AppCodeUtils.getDeviceCode(mContext) ;

        GduUser user = new GduUser();
        user.setEmail(email);
        user.setPassword(pwd);
        user.setVersion(version);
        user.setInstallation_id(installation_id);


        loginBiz.login(user, new LoginBiz.OnLoginListener() {
            @Override
            public void onLogin(int code) {
                mLoginView.loginFinished(code);
            }
        });

    }


    /**
     * 检查用户名和密码 ，并执行登录
     */
    public void login() {
        String userName = this.mLoginView.getUserEmailOrPhone();
        String  userPswd = this.mLoginView.getUserPassword();

        //检查用户名和密码
        int code = checkUserName(userName);
        // A nonzero code is a string resource id for the first rule that failed, so the password
        // is only checked once the name passes.
        if (code != 0) {
            this.mLoginView.hint(code);
            return;
        } else if (!checkUserPassword(userPswd)) {
            this.mLoginView.hint(R.string.toast_pwdLength);
            return;
        }

        //可以登录
        this.mLoginView.loadAnimation();
        login(userName, userPswd);
    }



    //---------Private Set

    /**
     * 检查用户名 （邮箱或者电话）
     * @param userName
     * @return
     */
    private int checkUserName(String userName) {
        // An empty name gives the Error_100006 message. When isEmailOrPhone yields 2 the name must
        // pass isEmail; any other value means it must pass isMobile. The method returns 0 only
        // when the name passes.
        if (TextUtils.isEmpty(userName)) {
            return R.string.Error_100006;
        } else if (Validator.isEmailOrPhone(userName) == 2) {
            if (!Validator.isEmail(userName)) {
                return R.string.toast_email_noEmpt;
            }
        } else if (!Validator.isMobile(userName)) {
            return R.string.toast_phone_error;
        }
        return 0;
    }


    /**
     * 检查用户密码
     * @param userPswd
     * @return
     */
    private boolean checkUserPassword(String userPswd) {
        // Null, empty or shorter than six characters fails; for example "abc12" (5 characters)
        // fails and "abc123" passes.
        if (TextUtils.isEmpty(userPswd)
                || userPswd.length() < 6) {
            return false;
        }
        return true;
    }
}
