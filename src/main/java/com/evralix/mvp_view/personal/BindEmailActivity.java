/*
 * Screen for binding an email address to the account. A tap on the bind text runs verify(), which
 * rejects an empty or malformed address with a toast and otherwise passes it to
 * BindEmailPresenter. The presenter answers through bindResult: 0 stores the address and closes
 * the screen with RESULT_OK, and any other code goes to visitHttpResult.
 */
package com.evralix.mvp_view.personal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evralix.mvp_biz.PersonDetailBiz;
import com.evralix.mvp_presenter.login2register.BindEmailPresenter;
import com.evralix.mvp_view.iview.IBindView;
import com.evralix.mvp_view.iview.login2register.IBindEmailView;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToolManager;
import com.evralix.views.EmailAutoCompleteTextView;

public class BindEmailActivity extends AbBindActivity implements IBindEmailView,IBindView {
    private EmailAutoCompleteTextView mEmailEdit;
    private TextView mBindTextView;
    private DialogUtils dialogUtils;//提示框
    private PersonDetailBiz mPersonDetailBiz;//网络请求接口

    private BindEmailPresenter bindEmailPresenter;

    /**
     * Holds the address last sent to the presenter, so bindResult stores exactly that value
     * instead of rereading the edit box.
     */
    private String email;
    public static final int RequestCode = 0x00000401;

    @Override
    public int getContentView() {
        return R.layout.activity_bind_email;
    }

    @Override
    public void findViews() {
        super.findViews();
        mBindTextView = findViewById(R.id.bind_textview);
        mEmailEdit = findViewById(R.id.email_edit_text);
    }

    @Override
    public void initViews() {
        // Uses views found in findViews, including the inherited title view, so that lookup has to
        // run first.
        dialogUtils = new DialogUtils(this);
        mPersonDetailBiz = new PersonDetailBiz();
        bindEmailPresenter=new BindEmailPresenter(this);

        mTitleTextView.setText(getString(R.string.hint_bind_email));//设置啊绑定界面标题栏文字
        mEmailEdit.setHint(R.string.hint_input_email);//提示输入邮箱
        mBindTextView.setText(getString(R.string.bind));//绑定
    }

    @Override
    public void initLisenter() {
        super.initLisenter();
        mBindTextView.setOnClickListener( this  );//绑定的点击事件
    }



  //1. 点击“绑定” 按钮后 执行到 此处，对  输入的邮箱进行验证
    @Override
    public void verify() {
        email = mEmailEdit.getText().toString().toString();
        if (TextUtils.isEmpty(email)) {
            dialogUtils.Toast(R.string.hint_LoginEmail);//提示邮箱不能为空
            return;
        }
        if (!ToolManager.isEmail(email)) {
            dialogUtils.Toast(R.string.toast_email_noEmpt);//提示邮箱格式错误
            return;
        }

        //2.正常输入后，交给 presenter 发送绑定请求
        bindEmailPresenter.startBindEmail(email);

    }
    @Override
    public void onClick(View view) {
        // The base class handles the back button; this switch only adds the bind action.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.bind_textview:
                verify();
                break;
        }
    }
    //绑定邮箱的结果：成功则保存邮箱并返回，否则提示错误
    @Override
    public void bindResult(int result)  {
        if(result==0){
            // Stored in preferences under "bingEmail"; anything reading it back must use that
            // exact key.
            SPUtils.put(BindEmailActivity.this, "bingEmail", email);
        setResult(Activity.RESULT_OK);
            finish();
        }else{
            visitHttpResult(result);
        }

    }


}
