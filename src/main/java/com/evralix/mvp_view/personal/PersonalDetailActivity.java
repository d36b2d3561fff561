/*
 * Shows the stored profile at once, then asks MyFragPresenter for a fresh one and redraws when the
 * answer comes back through getUserInfo(int, UserInfoBean). Each row starts an editor for a
 * result. onActivityResult shows the returned nickname, rereads the country setting, or reloads
 * the whole profile after a binding. A picked picture is copied into the cache on a background
 * task and uploaded by PersonDetailBiz, and the returned key is saved as the avatar. The email and
 * mobile fields hold the last values shown and decide how the bind rows behave.
 */
package com.evralix.mvp_view.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.beans.UserInfoBean;
import com.evralix.config.GduConfig;
import com.evralix.dao.UserInfoDao;
import com.evralix.mvp_biz.PersonDetailBiz;
import com.evralix.mvp_presenter.mainActivity.MyFragPresenter;
import com.evralix.mvp_view.ChangeNicknameActivity;
import com.evralix.mvp_view.ChangePwdActivity;
import com.evralix.mvp_view.ChangedCountryActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.iview.mainActivity.IMyfragView;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The signed-in user's details: head picture, nickname, country, bound mail and phone, and the
 * password. Each row opens its editor; the profile is reloaded from the server on entry and after
 * a binding. The caller rereads nickname, avatar and country when this closes.
 */
public class PersonalDetailActivity extends BaseActivity implements View.OnClickListener, IMyfragView {

    /**
     * Request code for the system picker. All request codes meet as case labels in
     * onActivityResult, and Java rejects duplicate labels, so a clash with another editor's code
     * would not compile.
     */
    private static final int REQUEST_PICK_HEAD = 1;
    /**
     * Extra key the country editor is started with; this screen always passes false.
     */
    private static final String NOTEXIT = "notExit";

    private ImageView iv_head;
    private TextView tv_nickname, tv_country, tv_email, tv_phone;
    /**
     * Created in initViews and reused for every reload after a binding.
     */
    private MyFragPresenter myFragPresenter;
    /**
     * Last email and mobile read from UserInfoDao, where empty means not bound; onClick reads them
     * to decide whether the bind screens open and in which mode.
     */
    private String email, mobile;

    @Override
    public int getContentView() {
        return R.layout.activity_personal_detail;
    }

    @Override
    public void findViews() {
        iv_head = (ImageView) findViewById(R.id.iv_personal_head);
        tv_nickname = (TextView) findViewById(R.id.tv_personal_nickname);
        tv_country = (TextView) findViewById(R.id.tv_personal_country);
        tv_email = (TextView) findViewById(R.id.tv_personal_email);
        tv_phone = (TextView) findViewById(R.id.tv_personal_phone);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.Label_PersonalDetail));
        // The stored values go up first so the screen is filled while the server request runs;
        // getUserInfo shows the fresh ones later.
        showStored();
        myFragPresenter = new MyFragPresenter(this);
        myFragPresenter.getUserInfo();
    }

    @Override
    public void initLisenter() {
        findViewById(R.id.rl_personal_head).setOnClickListener(this);
        findViewById(R.id.rl_personal_nickname).setOnClickListener(this);
        findViewById(R.id.rl_personal_country).setOnClickListener(this);
        findViewById(R.id.rl_personal_email).setOnClickListener(this);
        findViewById(R.id.rl_personal_phone).setOnClickListener(this);
        findViewById(R.id.rl_personal_changePwd).setOnClickListener(this);
    }

    /** Shows what UserInfoDao and the settings hold. */
    private void showStored() {
        UserInfoDao dao = new UserInfoDao();
        tv_nickname.setText(dao.getUserInfoproperty("nickname"));
        showHead(dao.getUserInfoproperty("avatar"));
        showCountry(SPUtils.getString(this, GduConfig.CODE_COUNTRY));
        email = dao.getUserInfoproperty("email");
        mobile = dao.getUserInfoproperty("mobile");
        // An empty email or mobile shows the bind label instead, so with no mobile the phone row
        // reads R.string.bind.
        tv_email.setText(TextUtils.isEmpty(email) ? getString(R.string.bind) : email);
        tv_phone.setText(TextUtils.isEmpty(mobile) ? getString(R.string.bind) : mobile);
    }

    private void showHead(String avatar) {
        // The stored value goes through RonStringUtils.append2URl before ImageLoader loads it into
        // the head view with the application's head options.
        ImageLoader.getInstance().displayImage(RonStringUtils.append2URl(avatar), iv_head,
                GduApplication.getSingleApp().getOptionsHead());
    }

    /** codeCountry is "code|name". */
    private void showCountry(String codeCountry) {
        // Without a separator the value is not split and the row is blanked; "33|France" shows
        // France, while "France" alone shows nothing.
        if (TextUtils.isEmpty(codeCountry) || !codeCountry.contains("|")) {
            tv_country.setText("");
        } else {
            tv_country.setText(codeCountry.split("\\|")[1]);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_personal_head:
                // Lets any app that picks images answer; the chosen Uri comes back under
                // REQUEST_PICK_HEAD.
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICK_HEAD);
                break;
            case R.id.rl_personal_nickname:
                Intent nickIntent = new Intent(this, ChangeNicknameActivity.class);
                // The current text goes along so the editor opens with it.
                nickIntent.putExtra("nickname", tv_nickname.getText().toString());
                startActivityForResult(nickIntent, ChangeNicknameActivity.ChangeNicknameActivity_2);
                break;
            case R.id.rl_personal_country:
                Intent countryIntent = new Intent(this, ChangedCountryActivity.class);
                countryIntent.putExtra(NOTEXIT, false);
                startActivityForResult(countryIntent, ChangedCountryActivity.ChangecountryActivity);
                break;
            case R.id.rl_personal_email:
                // A bound address stays; only an account without one can bind.
                if (TextUtils.isEmpty(email)) {
                    startActivityForResult(new Intent(this, BindEmailActivity.class), BindEmailActivity.RequestCode);
                }
                break;
            case R.id.rl_personal_phone:
                // With a number the old one is verified first, then the new one bound.
                Intent phoneIntent = new Intent(this, BindPhoneActivity.class);
                // ISBIND is true when there is no number yet; the current number, which may be
                // empty or null, goes along as MOBILE.
                phoneIntent.putExtra(BindPhoneActivity.ISBIND, TextUtils.isEmpty(mobile));
                phoneIntent.putExtra(BindPhoneActivity.MOBILE, mobile);
                startActivityForResult(phoneIntent, BindPhoneActivity.RequestCode);
                break;
            case R.id.rl_personal_changePwd:
                // Started without a result, since nothing shown here changes.
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or editor returns another code, so nothing on the screen changes.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_HEAD:
                // Only a pick that carries a content Uri is uploaded.
                if (data != null && data.getData() != null) {
                    uploadHead(data.getData());
                }
                break;
            case ChangeNicknameActivity.ChangeNicknameActivity_2:
                if (data != null) {
                    // The returned name is shown as it is; this method does not write it to
                    // UserInfoDao.
                    tv_nickname.setText(data.getStringExtra("nickname"));
                }
                break;
            case ChangedCountryActivity.ChangecountryActivity:
                // The country is read again from the CODE_COUNTRY setting, not from the result
                // intent.
                showCountry(SPUtils.getString(this, GduConfig.CODE_COUNTRY));
                break;
            case BindEmailActivity.RequestCode:
            case BindPhoneActivity.RequestCode:
                // After a binding the whole profile is fetched again, so both bind rows and the
                // email and mobile fields follow the server.
                myFragPresenter.getUserInfo();
                break;
        }
    }

    /** Copies the picked picture into the cache and makes it the avatar. */
    private void uploadHead(final Uri uri) {
        // The load dialog stays up until onPostExecute.
        DialogUtils.createLoadDialog(this);
        // A fixed name, so each pick overwrites the previous copy.
        final File headFile = new File(getCacheDir(), "head.jpg");
        final PersonDetailBiz biz = new PersonDetailBiz();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // Stream copy in 8 KB chunks; the nested finally blocks close the output before
                // the input, even when a read or write fails.
                try {
                    InputStream in = getContentResolver().openInputStream(uri);
                    try {
                        OutputStream out = new FileOutputStream(headFile);
                        try {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    // A failed copy becomes code -1, which onPostExecute hands to visitHttpResult
                    // like a server error; no upload is tried.
                    e.printStackTrace();
                    return -1;
                }
                // PersonDetailBiz uploads on this background thread; 0 means success, and the key
                // it leaves in headKey is read on the UI thread afterwards.
                return biz.uploadHead(headFile.getPath());
            }

            @Override
            protected void onPostExecute(Integer code) {
                // With ViewHadDestory set nothing is touched, not even the load dialog.
                if (ViewHadDestory) {
                    return;
                }
                DialogUtils.cancelLoadDialog();
                if (code == 0) {
                    // The key is stored before it is shown, so a later showStored shows the same
                    // head.
                    new UserInfoDao().saveUserInfo_property("avatar", biz.headKey);
                    showHead(biz.headKey);
                } else {
                    visitHttpResult(code);
                }
            }
        }.execute();
    }

    @Override
    public void getUserInfo(int code, UserInfoBean userInfoBean) {
        if (ViewHadDestory) {
            return;
        }
        // 0 is success; any other code goes to visitHttpResult.
        if (code == 0) {
            // MyFragBiz has stored the profile.
            SPUtils.put(this, GduConfig.CODE_COUNTRY, userInfoBean.codeCountry);
            // The country is written to the settings first because showStored reads it from there,
            // not from the bean.
            showStored();
        } else {
            visitHttpResult(code);
        }
    }

    @Override
    protected void onDestroy() {
        if (myFragPresenter != null) {
            // Calls the presenter's cancalTask before the base teardown.
            myFragPresenter.cancalTask();
        }
        super.onDestroy();
    }
}
