/*
 * Changes the account password. saveNewPwd validates the three fields and passes the old and new
 * password to a ChangePwdPresenter, which is created on first use and then reused. onPreChange
 * shows a loading dialog, and onChangeResult closes it. On code 0 it clears the session token,
 * sets the refresh flag, asks the user to log in again and leaves; other codes go to the base
 * class's visitHttpResult.
 */
package com.evralix.mvp_view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.config.GduConfig;
import com.evralix.mvp_presenter.ChangePwdPresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.iview.IChangePwdView;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;

/**
 * 修改密码界面
 */
public class ChangePwdActivity extends BaseActivity implements IChangePwdView {
	private ChangePwdPresenter changePwdPresenter; 
	private EditText et_oldPwd;
	private EditText et_newPwd;
	private EditText et_newPwd2;
	private TextView title;
	private TextView tv_select;
	@Override
	public void findViews() {
		title = (TextView) findViewById(R.id.tv_layout_head_title);
		et_oldPwd = (EditText)findViewById(R.id.et_changpwd_currentPwd);
		et_newPwd = (EditText)findViewById(R.id.et_changpwd_newPwd);
		et_newPwd2 = (EditText)findViewById(R.id.et_changpwd_ConFirmNewPwd);
		tv_select = (TextView)findViewById(R.id.tv_select);
	}
	@Override
	public void initViews() {
		title.setText(getString(R.string.Label_changepwd));
		tv_select.setVisibility(View.VISIBLE);
		tv_select.setText(getString(R.string.Label_save));
		tv_select.setTextColor(Color.parseColor("#262627"));
	}
	@Override
	public void initLisenter() {
		tv_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNewPwd();
			}
		});
	}
	@Override
	public void onChangeResult(int respCode) {
		// Returns without touching the dialog or views once the base class flags the view as
		// destroyed.
		if (ViewHadDestory) {
            return;
        }
		DialogUtils.cancelLoadDialog();
		if (respCode == 0) {
			// Emptying the stored token ends the current session, so the user must log in again
			// with the new password, as the toast says.
			GduApplication.getSingleApp().setToken("");
			SPUtils.put(this, GduConfig.REFRESH, true);
			ToastFactory.toastShort(this,getString(R.string.Label_LoginAgain));
			exit();
		} else {
			visitHttpResult(respCode);
		}
	}
	@Override
	public void onPreChange() {
		DialogUtils.createLoadDialog(this);
	}

	public void onClick(View v) {
		saveNewPwd();
	}

	/**
	 * Values are trimmed before the checks, so spaces around a password are never sent. The order
	 * is: old password at least 6 characters, new at least 6, confirmation equal to new, new
	 * different from old. For example, old "abc123" and new "abc123" pass the first three checks
	 * and fail the last.
	 */
	private void saveNewPwd() {
		String oldPwd = et_oldPwd.getText().toString().trim();
		String newPwd = et_newPwd.getText().toString().trim();
		String newPwd2 = et_newPwd2.getText().toString().trim();
		if (TextUtils.isEmpty(oldPwd) || oldPwd.length() < 6) {
			Toast.makeText(this, R.string.toast_pwdLength, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6) {
			Toast.makeText(this, R.string.toast_pwdLength, Toast.LENGTH_SHORT).show();
			return;
		}
		if(!newPwd.equals(newPwd2)){
			Toast.makeText(this, R.string.toast_check2Pwd, Toast.LENGTH_SHORT).show();
			return;
		}
		if(oldPwd.equals(newPwd)){
			Toast.makeText(this, R.string.toast_checkPwdIsOld, Toast.LENGTH_SHORT).show();
			return;
		}
		// Lazy creation keeps one presenter across repeated Save taps.
		if (changePwdPresenter == null) {
			changePwdPresenter = new ChangePwdPresenter(this);
		}
		changePwdPresenter.changePwd(oldPwd, newPwd);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_changepwd;
	}

}
