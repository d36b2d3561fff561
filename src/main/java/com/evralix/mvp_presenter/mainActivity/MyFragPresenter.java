/*
 * Loads the profile of the signed-in user on an AsyncTask through MyFragBiz and reports code and
 * bean to the view on the main thread. The presenter keeps the last task, so a caller can cancel
 * it, for example when the tab goes away.
 */
package com.evralix.mvp_presenter.mainActivity;

import android.os.AsyncTask;

import com.evralix.beans.UserInfoBean;
import com.evralix.mvp_biz.mainActivity.MyFragBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.mainActivity.IMyfragView;

/**
 * Loads the signed-in user's profile for the My tab.
 */
public class MyFragPresenter {

    private final IMyfragView iMyfragView;
    private final MyFragBiz myFragBiz = new MyFragBiz();
    /**
     * Only the latest task is kept. Calling getUserInfo again replaces this reference, and an
     * earlier task can no longer be cancelled.
     */
    private AsyncTask<Void, Void, Integer> task;

    public MyFragPresenter(IMyfragView iMyfragView) {
        this.iMyfragView = iMyfragView;
    }

    public void getUserInfo() {
        // The token is read when getUserInfo is called, not when the request is sent.
        final String token = GduApplication.getSingleApp().getToken();
        final UserInfoBean bean = new UserInfoBean();
        task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return myFragBiz.getUserInfoBean(token, bean);
            }

            @Override
            protected void onPostExecute(Integer code) {
                iMyfragView.getUserInfo(code, bean);
            }
        };
        task.execute();
    }

    /** A cancelled request does not report to the view. */
    public void cancalTask() {
        if (task != null) {
            // cancel(true) may interrupt the worker thread. MyFragBiz may still have saved the
            // profile to its DAOs before the cancel takes effect.
            task.cancel(true);
        }
    }
}
