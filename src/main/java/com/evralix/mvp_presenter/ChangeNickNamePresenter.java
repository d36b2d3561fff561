/*
 * Sends a new nickname to the server on an AsyncTask through PersonDetailBiz.updateProfile. The
 * view gets onPreChange at once on the calling thread. Later, on the main thread, it gets
 * onChangeResult with the integer code that updateProfile returned.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.mvp_biz.PersonDetailBiz;
import com.evralix.mvp_view.iview.IChangeNickNameView;

/**
 * Stores a new nickname on the server.
 */
public class ChangeNickNamePresenter {

    private final IChangeNickNameView view;
    private final PersonDetailBiz personDetailBiz = new PersonDetailBiz();

    public ChangeNickNamePresenter(IChangeNickNameView view) {
        this.view = view;
    }

    public void changeNickName(final String nickName) {
        view.onPreChange();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // This is the same update call the country screen uses, keyed here by "nickname".
                return personDetailBiz.updateProfile("nickname", nickName);
            }

            @Override
            protected void onPostExecute(Integer code) {
                view.onChangeResult(code);
            }
        }.execute();
    }
}
