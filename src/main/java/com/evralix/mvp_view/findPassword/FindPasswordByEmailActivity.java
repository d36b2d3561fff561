/*
 * Shows the address passed in the launching intent and asks a FindPwdPresenter to send a
 * password-recovery message to it. The presenter reports back through beginSubmit, which starts
 * the send button's loading animation, and submitResult, which stops it. A result of 0 sets
 * isFinished, relabels the button and reveals the hint, so the next tap on the same button closes
 * the screen through exit instead of sending again. Any other result code goes to visitHttpResult.
 * initViews and initLisenter both use the view fields that findViews fills, so they depend on it
 * having run first.
 */
package com.evralix.mvp_view.findPassword;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.config.GduConfig;
import com.evralix.mvp_presenter.FindPwdPresenter;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.iview.IFindPwdView;
import com.evralix.phonedrone.R;
import com.evralix.views.GduButton;

/**
 * 通过邮箱找回密码界面
 */

public class FindPasswordByEmailActivity extends BaseActivity implements View.OnClickListener, IFindPwdView {

    private ImageView mBackImageView;
    private TextView mEmailTextView, mToLoginTextView, mHintTextView;
    private GduButton mSendEmailButton;

    private String mEmail;
    private Context mContext;

    private boolean isFinished;
    private FindPwdPresenter mFindPwdPresenter;

    @Override
    public void findViews() {
        mBackImageView = (ImageView) findViewById(R.id.iv_back);
        mEmailTextView = (TextView) findViewById(R.id.email_textview);
        mToLoginTextView = (TextView) findViewById(R.id.to_login_textview);
        mHintTextView = (TextView) findViewById(R.id.hint_textview);
        mSendEmailButton = (GduButton) findViewById(R.id.send_to_email_button);
    }

    @Override
    public void initViews() {
        mContext = this;
        mFindPwdPresenter = new FindPwdPresenter(this);
        // The extra stored under this key is the address itself: it is displayed below and later
        // passed unchanged to sendFindPwd, and a missing extra leaves mEmail null.
        mEmail = getIntent().getStringExtra("find_password_type");
        // The hint stays hidden until a send succeeds in submitResult.
        mHintTextView.setVisibility(View.GONE);
        mEmailTextView.setText(mEmail);
        mSendEmailButton.setGduEnable(true);
        mSendEmailButton.setText(getResources().getString(R.string.Send_UserEmail));
    }

    @Override
    public void initLisenter() {
        mBackImageView.setOnClickListener(this);
        mSendEmailButton.setOnClickListener(this);
        mToLoginTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.send_to_email_button:
                // Once a send has succeeded, this button acts as a close button and no second
                // request is made.
                if (isFinished) {
                    exit();
                } else {
                    String language;
                    // The presenter gets "cn" when GduConfig.isCN() is true and "en" in every
                    // other case.
                    if (GduConfig.isCN()) {
                        language = "cn";
                    } else {
                        language = "en";
                    }
                    mFindPwdPresenter.sendFindPwd(mEmail, language);
                }
                break;
            case R.id.to_login_textview:
                // The login screen opens on top and this activity is not finished, so back returns
                // here.
                Intent intent = new Intent(this, LoginAndRegisterActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }


    @Override
    public void beginSubmit() {
        mSendEmailButton.startLoadAnimation();
    }

    @Override
    public void submitResult(int result) {
        // Bails out when the base class's ViewHadDestory flag is set, so a reply that arrives late
        // leaves the views untouched.
        if (ViewHadDestory) {
            return;
        }

        mSendEmailButton.cancleLoadAnimation();
        // Only 0 counts as success; every other code is handed to the base class's
        // visitHttpResult.
        if (result == 0) {
            isFinished = true;
            mSendEmailButton.setText(getString(R.string.Label_Finish));
            mHintTextView.setVisibility(View.VISIBLE);
        } else {
            visitHttpResult(result);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_find_pass_by_email;
    }
}
