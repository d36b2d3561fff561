/*
 * Collects feedback text and an optional contact and sends them through FeedBackBiz on a
 * background AsyncTask. The returned code is handled on the main thread. The submit button is
 * disabled and a load dialog is shown while the request runs. A code of 0 shows the success toast
 * and closes the screen; any other code goes to visitHttpResult.
 */
package com.evralix.mvp_view;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evralix.mvp_biz.FeedBackBiz;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;

/**
 * Feedback: the user's text and an optional contact go to the back end.
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_content, et_contact;
    private Button btn_submit;

    @Override
    public int getContentView() {
        return R.layout.activity_feedback;
    }

    @Override
    public void findViews() {
        et_content = (EditText) findViewById(R.id.et_feedback_content);
        et_contact = (EditText) findViewById(R.id.et_feedback_contact);
        btn_submit = (Button) findViewById(R.id.btn_feedback_submit);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.Label_feedback));
    }

    @Override
    public void initLisenter() {
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String content = et_content.getText().toString().trim();
        final String contact = et_contact.getText().toString().trim();
        // Only the content is required; an empty contact is passed on as an empty string after
        // trim.
        if (TextUtils.isEmpty(content)) {
            dialogUtils.Toast(getString(R.string.feedback_empty));
            return;
        }
        // Disabling the button keeps a second tap from starting a parallel request while this one
        // runs; onPostExecute enables it again.
        btn_submit.setEnabled(false);
        DialogUtils.createLoadDialog(this);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // Runs on a worker thread; the code it returns is handed to onPostExecute on the
                // main thread.
                return new FeedBackBiz().sendFeedBack(content, contact);
            }

            @Override
            protected void onPostExecute(Integer code) {
                // onPostExecute runs even if the screen closed while the request ran; when
                // ViewHadDestory is set, the dialog and views are left alone.
                if (ViewHadDestory) {
                    return;
                }
                DialogUtils.cancelLoadDialog();
                btn_submit.setEnabled(true);
                if (code == 0) {
                    dialogUtils.Toast(getString(R.string.feedback_success));
                    exit();
                } else {
                    visitHttpResult(code);
                }
            }
        }.execute();
    }
}
