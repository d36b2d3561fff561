/*
 * One screen with two modes, switched by showTab. Login and register share the account and
 * password fields; register mode adds the verification-code row and hides the forgotten-password
 * link. The activity is the view for LoginPresenter, RegisterPresenter and
 * PhoneSecurityCodePresenter, and gets their results in loginFinished, registerFinished and
 * GetPhoneVerificationCode. isRegister decides whether submit logs in or registers. A successful
 * registration is followed at once by a login with the same account and password.
 */
package com.evralix.mvp_view.LoginRegisterActivity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evralix.mvp_presenter.LoginPresenter;
import com.evralix.mvp_presenter.login2register.PhoneSecurityCodePresenter;
import com.evralix.mvp_presenter.login2register.RegisterPresenter;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.findPassword.FindPasswordByEmailActivity;
import com.evralix.mvp_view.findPassword.FindPasswordByPhoneActivity;
import com.evralix.mvp_view.helper.login2register.CountDownButtonHelper;
import com.evralix.mvp_view.iview.ILoginView;
import com.evralix.mvp_view.iview.login2register.IPhoneSecurityCode;
import com.evralix.mvp_view.iview.login2register.IRegisterView;
import com.evralix.phonedrone.R;
import com.evralix.util.ToolManager;

/**
 * Logs in or registers by mail address or phone number. Two tabs share the account and password
 * fields; registering by phone also needs the SMS code. After a login (or a registration, which
 * then logs in) the "login" broadcast tells the other screens and this screen closes.
 * Extra "LoginAnotherDevice": the account was signed in elsewhere, the user is told so.
 */
public class LoginAndRegisterActivity extends BaseActivity implements View.OnClickListener,
        ILoginView, IRegisterView, IPhoneSecurityCode {

    /**
     * Boolean extra; when true, initViews shows the log-in-again toast.
     */
    public static final String LOGIN_ANOTHER_DEVICE = "LoginAnotherDevice";

    private TextView tv_loginTab, tv_registerTab, tv_getVerifyCode, tv_forgetPwd;
    private EditText et_account, et_password, et_verifyCode;
    private View ll_verifyCode;
    private Button btn_submit;
    private ProgressBar pb_loading;

    private LoginPresenter loginPresenter;
    private RegisterPresenter registerPresenter;
    private PhoneSecurityCodePresenter phoneSecurityCodePresenter;
    private CountDownButtonHelper countDownButtonHelper;
    /**
     * True while the register tab is shown; only showTab sets it and only the submit handler reads
     * it.
     */
    private boolean isRegister;

    @Override
    public int getContentView() {
        return R.layout.activity_login_register;
    }

    @Override
    public void findViews() {
        tv_loginTab = (TextView) findViewById(R.id.tv_login_tab);
        tv_registerTab = (TextView) findViewById(R.id.tv_register_tab);
        et_account = (EditText) findViewById(R.id.et_login_account);
        et_password = (EditText) findViewById(R.id.et_login_password);
        ll_verifyCode = findViewById(R.id.ll_login_verifyCode);
        et_verifyCode = (EditText) findViewById(R.id.et_login_verifyCode);
        tv_getVerifyCode = (TextView) findViewById(R.id.tv_login_getVerifyCode);
        btn_submit = (Button) findViewById(R.id.btn_login_submit);
        tv_forgetPwd = (TextView) findViewById(R.id.tv_login_forgetPwd);
        pb_loading = (ProgressBar) findViewById(R.id.pb_login_loading);
    }

    @Override
    public void initViews() {
        loginPresenter = new LoginPresenter(this, this);
        registerPresenter = new RegisterPresenter(this, this);
        phoneSecurityCodePresenter = new PhoneSecurityCodePresenter(this);
        // The helper drives tv_getVerifyCode with the values 120 and 1; when it ends, the listener
        // below sets the resend label.
        countDownButtonHelper = new CountDownButtonHelper(tv_getVerifyCode, 120, 1);
        countDownButtonHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void finish() {
                tv_getVerifyCode.setText(R.string.Label_phone_again_send_verification_code);
            }
        });
        // The progress bar starts hidden and is shown only by loadAnimation.
        pb_loading.setVisibility(View.GONE);
        // The screen always opens on the login tab, even when launched for a repeated login.
        showTab(false);
        if (getIntent().getBooleanExtra(LOGIN_ANOTHER_DEVICE, false)) {
            dialogUtils.Toast(getString(R.string.Label_LoginAgain));
        }
    }

    @Override
    public void initLisenter() {
        tv_loginTab.setOnClickListener(this);
        tv_registerTab.setOnClickListener(this);
        tv_getVerifyCode.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_forgetPwd.setOnClickListener(this);
    }

    /**
     * Title, button text and visible rows all follow the mode, while the account and password
     * fields are left as typed, so switching tabs keeps the input.
     */
    private void showTab(boolean register) {
        isRegister = register;
        tv_loginTab.setSelected(!register);
        tv_registerTab.setSelected(register);
        ll_verifyCode.setVisibility(register ? View.VISIBLE : View.GONE);
        tv_forgetPwd.setVisibility(register ? View.GONE : View.VISIBLE);
        btn_submit.setText(getString(register ? R.string.Label_register : R.string.Label_login));
        setTitle(getString(register ? R.string.Label_register : R.string.Label_login));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_tab:
                showTab(false);
                break;
            case R.id.tv_register_tab:
                showTab(true);
                break;
            case R.id.tv_login_getVerifyCode:
                // The code is requested for whatever is in the account field, which must pass
                // ToolManager.isPhone; a mail address gets the phone-error toast and no request is
                // sent.
                String phone = getUserEmailOrPhone();
                if (!ToolManager.isPhone(phone)) {
                    hint(R.string.toast_phone_error);
                    return;
                }
                phoneSecurityCodePresenter.sendSecurityCodRequest(phone);
                break;
            case R.id.btn_login_submit:
                if (isRegister) {
                    register();
                } else {
                    // No arguments are passed here; the outcome comes back through loginFinished.
                    loginPresenter.login();
                }
                break;
            case R.id.tv_login_forgetPwd:
                String account = getUserEmailOrPhone();
                // A mail address opens the mail reset screen with the address in the
                // "find_password_type" extra. Anything else, including an empty field, opens the
                // phone reset screen.
                if (ToolManager.isEmail(account)) {
                    Intent intent = new Intent(this, FindPasswordByEmailActivity.class);
                    intent.putExtra("find_password_type", account);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, FindPasswordByPhoneActivity.class));
                }
                break;
        }
    }

    private void register() {
        String account = getUserEmailOrPhone();
        String password = getUserPassword();
        String code = et_verifyCode.getText().toString().trim();
        // Checks run in order and stop at the first failure. The account must be a mail address or
        // a phone number, and the password at least 6 characters. A non-empty code is needed only
        // for a phone account; for a mail account the field's content is passed on as it is.
        boolean isEmail = ToolManager.isEmail(account);
        if (!isEmail && !ToolManager.isPhone(account)) {
            // The toast is chosen by the presence of '@'. For example, "a@b" that fails isEmail
            // gets the mail message, while "12345" gets the phone message.
            hint(account.contains("@") ? R.string.toast_email_noEmpt : R.string.toast_phone_error);
            return;
        }
        // Length is counted after trim, so leading or trailing spaces do not count toward the 6.
        if (password.length() < 6) {
            hint(R.string.toast_pwdLength);
            return;
        }
        if (!isEmail && TextUtils.isEmpty(code)) {
            hint(R.string.Label_input_verifyCode);
            return;
        }
        // Shows progress and disables submit. registerFinished undoes this on failure; on success
        // it stays until loginFinished runs for the chained login.
        loadAnimation();
        registerPresenter.register(account, code, password);
    }

    //----------------- ILoginView

    @Override
    public String getUserEmailOrPhone() {
        return et_account.getText().toString().trim();
    }

    @Override
    public String getUserPassword() {
        return et_password.getText().toString().trim();
    }

    @Override
    public void hint(int resId) {
        dialogUtils.Toast(getString(resId));
    }

    @Override
    public void loadAnimation() {
        pb_loading.setVisibility(View.VISIBLE);
        btn_submit.setEnabled(false);
    }

    @Override
    public void loginFinished(int code) {
        // A result can arrive after the screen has closed; then no view is touched.
        if (ViewHadDestory) {
            return;
        }
        pb_loading.setVisibility(View.GONE);
        btn_submit.setEnabled(true);
        if (code == 0) {
            // The "login" broadcast and RESULT_OK both go out before the screen closes, so other
            // listeners and the calling screen both learn of the login.
            sendBroadcast(new Intent("login"));
            setResult(RESULT_OK);
            exit();
        } else {
            visitHttpResult(code);
        }
    }

    //----------------- IRegisterView

    @Override
    public void registerFinished(int code) {
        if (ViewHadDestory) {
            return;
        }
        if (code == 0) {
            // A "regist" broadcast goes out first. Progress stays visible and submit stays
            // disabled until the chained login reports back in loginFinished.
            sendBroadcast(new Intent("regist"));
            // The new account logs in with what was just typed.
            loginPresenter.login(getUserEmailOrPhone(), getUserPassword());
        } else {
            pb_loading.setVisibility(View.GONE);
            btn_submit.setEnabled(true);
            visitHttpResult(code);
        }
    }

    //----------------- IPhoneSecurityCode

    @Override
    public void securitybeginSubmit() {
        countDownButtonHelper.start();
    }

    @Override
    public void GetPhoneVerificationCode(int result) {
        if (ViewHadDestory) {
            return;
        }
        // Only a failure is handled: the countdown stops and the label returns to its get-code
        // text so the user can ask again. On success the countdown started in securitybeginSubmit
        // keeps running.
        if (result != 0) {
            countDownButtonHelper.cancel();
            tv_getVerifyCode.setText(R.string.get_verification_code);
            visitHttpResult(result);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps the countdown from updating tv_getVerifyCode after the screen is gone.
        if (countDownButtonHelper != null) {
            countDownButtonHelper.cancel();
        }
        super.onDestroy();
    }
}
