/*
 * Screen that either binds a new phone number or first verifies the account's current one, chosen
 * by the ISBIND extra. In verify mode the number comes from the MOBILE extra and is only shown. A
 * successful verify flips the screen into bind mode, so the flow is verify the old number, then
 * bind a new one. Code requests go through PhoneSecurityCodePresenter and start a countdown on the
 * send button. Bind and verify requests go through Replace2BindMobilePresenter, which answers in
 * bind2replaceResult. SmsCountdownisFinish is shared by the countdown, the text watcher and the
 * error paths to decide when the send button may be enabled again.
 */
package com.evralix.mvp_view.personal;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evralix.mvp_presenter.login2register.PhoneSecurityCodePresenter;
import com.evralix.mvp_presenter.login2register.Replace2BindMobilePresenter;
import com.evralix.mvp_view.helper.login2register.CountDownButtonHelper;
import com.evralix.mvp_view.iview.IBindView;
import com.evralix.mvp_view.iview.login2register.IPhoneSecurityCode;
import com.evralix.mvp_view.iview.login2register.IReplace2BindMobileView;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToolManager;

public class BindPhoneActivity extends AbBindActivity  implements IReplace2BindMobileView,IPhoneSecurityCode,IBindView {

    /**
     * Intent extra keys: ISBIND picks bind mode (true, the default) or verify mode, and MOBILE
     * carries the current number shown in verify mode.
     */
    public static final String ISBIND = "isbind";//编译标示，避免拼写错误
    public static final String MOBILE = "mobile";
    /**
     * Number that codes are sent to: it starts as the MOBILE extra, and in bind mode
     * sendNetVerifyCode overwrites it with the typed number each time.
     */
    private String mobile;//手机号码

    private TextView mTv_replace2bind;//绑定或者验证
    private TextView mTv_PhoneAccounts;//账号
    private EditText mEt_phoneAccounts;
    private EditText mEt_receive_Verifycode;//验证码
    private TextView mBt_send_VerifyCode;//获取验证码


    private DialogUtils dialogUtils;//提示框
    private boolean isBindMobile;//是否为绑定手机号（否则为验证原手机号）

    private Replace2BindMobilePresenter replace2BindMobilePresenter;
    private PhoneSecurityCodePresenter phoneSecurityCodePresenter;

    private CountDownButtonHelper countDownButtonHelper;

    private String againSendVerifyCodeText; // 获取验证码按钮 默认文字

    public static final int RequestCode = 0x00000402;    // 请求码

    @Override
    public void findViews() {
        super.findViews();
        mTv_replace2bind =  findViewById(R.id.tv_replace2bind_mobile);
        mTv_PhoneAccounts =  findViewById(R.id.tv_replace2bind_mobile_accounts);
        mEt_phoneAccounts =  findViewById(R.id.et_replace2bind_mobile_accounts);
        mEt_receive_Verifycode =  findViewById(R.id.et_replace2bind_mobile_receive_verifyCode);
        mBt_send_VerifyCode = findViewById(R.id. bt_replace2bind_mobile_send_verifyCode);
    }

    @Override
    public void initViews() {
        isBindMobile = getIntent().getBooleanExtra(ISBIND, true);//默认的是绑定手机号
        mobile = getIntent().getStringExtra(MOBILE);
        dialogUtils = new DialogUtils(this);
        replace2BindMobilePresenter = new Replace2BindMobilePresenter(this);
        phoneSecurityCodePresenter = new PhoneSecurityCodePresenter(this);
        // The countdown runs on the send-code button itself; its finish listener is attached in
        // initLisenter.
        countDownButtonHelper = new CountDownButtonHelper(mBt_send_VerifyCode, 120, 1);

        againSendVerifyCodeText = getResources().getString(R.string.Label_phone_again_send_verification_code);
        mTv_PhoneAccounts.setText(mobile);

        setUserAccountsUi();
    }

    //根据是绑定还是验证手机号重新 设置文本框
    private void setUserAccountsUi(){
        // In verify mode the number is already known, so a code can be requested at once. In bind
        // mode the button stays disabled until the text watcher sees a valid phone number.
        mBt_send_VerifyCode.setEnabled(!isBindMobile);
        mEt_phoneAccounts.setVisibility(isBindMobile ? View.VISIBLE : View.GONE);
        mTv_PhoneAccounts.setVisibility(!isBindMobile ? View.VISIBLE : View.GONE);
        mTitleTextView.setText(getString(isBindMobile ? R.string.hint_bind_phone : R.string.hint_verify_phone));
        mTv_replace2bind.setText(getString(isBindMobile ? R.string.bind : R.string.verify));
    }
    @Override
    public void initLisenter() {
        super.initLisenter();
        mTv_replace2bind.setOnClickListener(this);
        mBt_send_VerifyCode.setOnClickListener(this);
        countDownButtonHelper.setOnFinishListener(finishListener);
        mEt_phoneAccounts.addTextChangedListener(phoneAccounts);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_replace2bind_mobile_send_verifyCode:
                sendNetVerifyCode();
                break;
            case R.id.tv_replace2bind_mobile:
                initReplace2BindEvent();
                break;
        }
    }
    /**
     * Left empty; this screen checks its input in initReplace2BindEvent instead.
     */
    @Override
    public void verify() {
    }

    /**
     * Bind mode needs both a typed phone number and a code. Verify mode needs only the code,
     * because it checks the number from the intent. Each missing value shows a toast and stops
     * before any request is sent.
     */
    private void initReplace2BindEvent() {

        String verifyCode = mEt_receive_Verifycode.getText().toString().trim();
        String phone = mEt_phoneAccounts.getText().toString().trim();

        if (isBindMobile) {
            if (TextUtils.isEmpty(phone)) {
                dialogUtils.Toast(getString(R.string.hintLoginPhone));
                return;
            }

            if (TextUtils.isEmpty(verifyCode)) {
                dialogUtils.Toast(getString(R.string.Label_input_verifyCode));
                return;
            }
            replace2BindMobilePresenter.BindMobile(phone , verifyCode);//向服务器 发送绑定手机号码
        } else {
            if (TextUtils.isEmpty(verifyCode)) {
                dialogUtils.Toast(getString(R.string.Label_input_verifyCode));
                return;
            }
            replace2BindMobilePresenter.VerifyMobile(mobile , verifyCode);//向服务器 发送验证原手机号码
        }
    }



    private TextWatcher phoneAccounts = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // While a countdown is running the button must stay disabled, so editing the number
            // cannot enable it early.
            if (SmsCountdownisFinish == false) return;
            String phone = mEt_phoneAccounts.getText().toString().trim();
            boolean phone2 = ToolManager.isPhone(phone);
            mBt_send_VerifyCode.setEnabled(phone2);
        }
    };

   //发送 验证码请求
    public void sendNetVerifyCode() {
        if (isBindMobile) {
            mobile = mEt_phoneAccounts.getText().toString().trim();
        }
        phoneSecurityCodePresenter.sendSecurityCodRequest(mobile);
    }

    /**
     * 开始提交
     */
    @Override
    public void securitybeginSubmit() {
        if (mEt_phoneAccounts.getText().toString().trim() != null) {
            // The flag is cleared before start() so the text watcher cannot enable the button
            // during the countdown.
            SmsCountdownisFinish = false;
            countDownButtonHelper.start();
        }
    }
  //验证码 返回
    @Override
    public void GetPhoneVerificationCode(int result){
        // A non-zero code means the request failed. The error is shown and the countdown is
        // cancelled so the user can ask for a code again right away.
        if(result!=0){
            visitHttpResult(result);

            cancelSendVerifyCode();
        }
    }
   //短信倒计时是否结束
    private boolean SmsCountdownisFinish = true;
    /**
     * 获取结果
     */
    @Override
    public void bind2replaceResult(int result) {
        if(result==0){
            // Saves the mobile field under "bingPhone"; in bind mode that field holds the number
            // the last code was sent to.
            if (isBindMobile) {
                SPUtils.put(this, "bingPhone", mobile);
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // Success in verify mode starts the bind step. The old code is cleared and the
                // countdown stopped before the redraw, so setUserAccountsUi disables the send
                // button until a valid new number is typed.
                isBindMobile = true;
                initBindUI();
                setUserAccountsUi();
            }
        }else{
            visitHttpResult(result);
        }
    }
    private void initBindUI() {
        mEt_receive_Verifycode.setText("");
        cancelSendVerifyCode();
    }

    private void cancelSendVerifyCode() {
        // Resetting the flag lets the text watcher enable the button again; the label goes back to
        // the initial get-code text, not the resend text.
        SmsCountdownisFinish = true;
        mBt_send_VerifyCode.setText(getString(R.string.get_verification_code));
        countDownButtonHelper.cancel();
    }
    private final int MESSAGE_TIME = 120;//倒计时秒数

    private CountDownButtonHelper.OnFinishListener finishListener = new CountDownButtonHelper.OnFinishListener() {
        @Override
        public void finish() {
            // The countdown ended on its own, so the watcher may enable the button again and the
            // label switches to the resend text read in initViews.
            SmsCountdownisFinish = true;
            mBt_send_VerifyCode.setText(againSendVerifyCodeText);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishListener != null)
        {
            finishListener = null;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_bind_phone;
    }
}
