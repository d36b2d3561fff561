/*
 * Resets a password from three fields: a phone number, a verification code and a new password.
 * Tapping the verify action on the code field asks FindPwdPresenter for a code for the phone
 * number in the field at that moment. The confirm button passes all three fields to the
 * presenter's updatePassword. Progress comes back through beginSubmit, which starts the button
 * animation, and submitResult: 0 shows a log-in-again toast and closes the screen, and any other
 * code goes to visitHttpResult. The presenter is created in initViews, so initViews must run
 * before initLisenter, whose listeners call it.
 */
package com.evralix.mvp_view.findPassword;

import android.text.Editable;
import android.view.View;

import com.evralix.mvp_presenter.FindPwdPresenter;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.iview.IFindPwdView;
import com.evralix.phonedrone.R;
import com.evralix.util.ToastFactory;
import com.evralix.views.GduButton;
import com.evralix.views.GduEditTextView;

/**
 * 通过手机找回密码界面
 */

public class FindPasswordByPhoneActivity extends BaseActivity implements View.OnClickListener, IFindPwdView {

    private GduButton mConfirmButton;
    private GduEditTextView mPhoneEditTextView, mPasswordEditTextView, mVerifyCodeEditText;
    private FindPwdPresenter mFindPwdPresenter;

    @Override
    public void findViews() {
        mPhoneEditTextView = (GduEditTextView) findViewById(R.id.phone_edit_text);
        mPasswordEditTextView = (GduEditTextView) findViewById(R.id.password_edit);
        mVerifyCodeEditText = (GduEditTextView) findViewById(R.id.verification_code_edittext);
        mConfirmButton = (GduButton) findViewById(R.id.confirm_button);
    }

    @Override
    public void initViews() {
        // The activity is handed to the presenter as its IFindPwdView, which is the interface
        // beginSubmit and submitResult below implement.
        mFindPwdPresenter = new FindPwdPresenter(this);

        mConfirmButton.setText(getString(R.string.Label_Sure));

        // Each field gets its own GduEditTextView type code and a hint string; the code field's
        // type is the one that offers the verify action used in initLisenter.
        mPhoneEditTextView.setType(1);
        mPhoneEditTextView.setHint(R.string.hint_input_phone);

        mPasswordEditTextView.setType(3);
        mPasswordEditTextView.setHint(R.string.toast_pwdLength);

        mVerifyCodeEditText.setType(4);
        mVerifyCodeEditText.setHint(R.string.get_verification_code);
    }

    @Override
    public void initLisenter() {
        mConfirmButton.setOnClickListener(this);

        mPhoneEditTextView.setOnGduEditListener(new GduEditTextView.OnGduEditListener() {
            @Override
            public void onTextChanging(CharSequence content) {

            }

            @Override
            public void onTextChanged(Editable content) {

            }
        });

        mPasswordEditTextView.setOnGduEditListener(new GduEditTextView.OnGduEditListener() {
            @Override
            public void onTextChanging(CharSequence content) {

            }

            @Override
            public void onTextChanged(Editable content) {

            }
        });

        mVerifyCodeEditText.setOnVerifyClickListener(new GduEditTextView.OnVerifyClickListener() {
            @Override
            public void onVerifyCodeClick() {
                // The phone number is read when the verify action is tapped, not when it is typed,
                // so the request uses whatever the field holds at that instant.
                mFindPwdPresenter.getVerifyCode(mPhoneEditTextView.getText(), new FindPwdPresenter.OnVerifyCodeGetListener() {
                    @Override
                    public void onVerifyCodeGet() {

                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                updatePassword();
                break;
            default:
                break;
        }
    }

    /**
     * Reads all three fields at tap time and passes them straight to the presenter; no check for
     * empty fields or password length is made in this method.
     */
    private void updatePassword() {
        String userAccount = mPhoneEditTextView.getText();
        String verifyCode = mVerifyCodeEditText.getText().toString();
        String newPassword = mPasswordEditTextView.getText();

        mFindPwdPresenter.updatePassword(userAccount, verifyCode, newPassword, new FindPwdPresenter.OnUpdatePasswordListener() {
            @Override
            public void onUpdatePassword() {

            }
        });
    }

    @Override
    public void beginSubmit() {
        mConfirmButton.startLoadAnimation();
    }

    @Override
    public void submitResult(int result) {
        // Bails out when the base class's ViewHadDestory flag is set, so a reply that arrives
        // after teardown leaves the views untouched.
        if (ViewHadDestory) {
            return;
        }
        mConfirmButton.cancleLoadAnimation();
        // On success the user is told to log in again and the screen closes through exit; on any
        // non-zero code the screen stays open so the user can retry.
        if (result == 0) {
            ToastFactory.toastShort(this, getString(R.string.Label_LoginAgain));
            exit();
        } else {
            visitHttpResult(result);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_find_pass_by_phone;
    }
}
