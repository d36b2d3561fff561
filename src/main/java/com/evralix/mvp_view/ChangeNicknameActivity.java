/*
 * Lets the user edit their nickname. The current name arrives in the launching Intent's "nickname"
 * extra. Either Save control runs saveNickName, which rejects empty, too long or illegal names
 * with a toast, and closes at once when nothing changed. Otherwise a ChangeNickNamePresenter is
 * given this activity as its view and the new name. onPreChange opens a loading dialog, and
 * onChangeResult closes it and, on code 0, stores the name locally and returns it to the caller.
 */
package com.evralix.mvp_view;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.dao.UserInfoDao;
import com.evralix.mvp_presenter.ChangeNickNamePresenter;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.iview.IChangeNickNameView;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;

import java.io.UnsupportedEncodingException;

/**
 * 编辑名字界面
 */
public class ChangeNicknameActivity extends BaseActivity  implements IChangeNickNameView {
	public static final int ChangeNicknameActivity_2 = 257;
	private EditText editText;
	private ChangeNickNamePresenter changeNickNamePresenter;
	private String nickName;
	private String newNickName;
	private TextView title;
	private TextView tv_select;
	@Override
	public void findViews() {
		title = (TextView) findViewById(R.id.tv_layout_head_title);
		title.setText(getString(R.string.Label_nickname));
		editText = (EditText) findViewById(R.id.et_change_nickname);
		tv_select = (TextView)findViewById(R.id.tv_select);
	}
	@Override
	public void initViews() {
		// Prefilled so the user edits the old name; saveNickName also compares against this value
		// to skip a request when the name is unchanged.
		nickName = getIntent().getStringExtra("nickname");
		editText.setText(nickName);
		tv_select.setVisibility(View.VISIBLE);
		tv_select.setText(getString(R.string.Label_save));
		tv_select.setTextColor(Color.parseColor("#262627"));
	}

	@Override
	public void initLisenter() {
		tv_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNickName();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_changeNick_save:
			saveNickName();
			break;
		case R.id.iv_remove_et:
			editText.setText("");
			break;
		}
	}

	/**
	 * Checks run in order: empty after trim, byte length, illegal characters, unchanged. The first
	 * one that fails shows its toast and stops.
	 */
	private void saveNickName() {
		newNickName = editText.getText().toString().trim();
		if (TextUtils.isEmpty(newNickName)) {
			Toast.makeText(this, R.string.NickNameNoEmpet, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// GBK encodes ASCII in one byte and Chinese characters in two, so the cap is 16 Latin
			// letters or 8 Chinese characters; "张三abc" is 7 bytes and passes. If GBK is
			// unavailable, the length check is skipped and the name goes on to the next check.
			if (newNickName.getBytes("GBK").length > 16) {
				Toast.makeText(this, R.string.NickNameTooLang, Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (RonStringUtils.checkStrContainIllegal(newNickName)) {
			Toast.makeText(this, R.string.NickNameCationIllegal, Toast.LENGTH_SHORT).show();
			return;
		}
		if (nickName.equals(newNickName)) {
			exit();
			return;
		}
		changeNickNamePresenter = new ChangeNickNamePresenter(this);
		changeNickNamePresenter.changeNickName(newNickName);
	}
	@Override
	public void onPreChange() {
		DialogUtils.createLoadDialog(this);
	}
	@Override
	public void onChangeResult(int resultCode) {
		// Returns without touching the dialog or views once the base class flags the view as
		// destroyed.
		if (ViewHadDestory) {
			return;
		}
		DialogUtils.cancelLoadDialog();
		if (resultCode == 0) {
			UserInfoDao userInfoDao = new UserInfoDao();
			// Caches the new name locally and hands it back to the caller under the same
			// "nickname" key it was launched with.
			userInfoDao.saveUserInfo_property("nickname", newNickName);
			Intent data = new Intent();
			data.putExtra("nickname", newNickName);
			setResult(RESULT_OK, data);
			exit();
		} else {
			// Nonzero codes are left to the base class handler.
			visitHttpResult(resultCode);
		}
	}
	@Override
    public int getContentView() {
        return R.layout.activity_changenickname;
    }
}
