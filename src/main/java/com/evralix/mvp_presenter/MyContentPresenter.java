/*
 * Runs each request on its own AsyncTask and hands the result to the view on the main thread. The
 * three requests are the user's profile through MyFragBiz, a page of published or collected
 * topics, and a like or collect action through TopicBiz. Every call builds a fresh task, so calls
 * that overlap do not share any state.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.beans.UserInfoBean;
import com.evralix.mvp_biz.TopicBiz;
import com.evralix.mvp_biz.mainActivity.MyFragBiz;
import com.evralix.mvp_view.iview.IMyContentView;

/**
 * A user's published or collected topics, their like/collect actions, and the user's counts.
 * Results reach the view on the main thread.
 */
public class MyContentPresenter {

    private final IMyContentView view;

    public MyContentPresenter(IMyContentView view) {
        this.view = view;
    }

    public void beginGetUserInfo(final String token) {
        // The bean is created here and filled in the background. The view gets this same object
        // even on a nonzero code, and in that case MyFragBiz has set none of its fields.
        final UserInfoBean bean = new UserInfoBean();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // On success this call also stores the profile in UserInfoDao and TokenDao, not
                // just in the bean.
                return new MyFragBiz().getUserInfoBean(token, bean);
            }

            @Override
            protected void onPostExecute(Integer code) {
                view.hadGetUserInfo(code, bean);
            }
        }.execute();
    }

    /**
     * @param type 1 published, 2 collected
     */
    public void getTopics(final int page, final byte type, final int uid) {
        view.beginTopics();
        new AsyncTask<Void, Void, Integer>() {
            // Each task holds its own TopicBiz. That way onPostExecute reads the topics that this
            // task's getUserTopics left in topicBiz.topics, and not the topics of a later page.
            private final TopicBiz topicBiz = new TopicBiz();

            @Override
            protected Integer doInBackground(Void... voids) {
                return topicBiz.getUserTopics(page, type, uid);
            }

            @Override
            protected void onPostExecute(Integer code) {
                view.hadTopics(code, type, topicBiz.topics);
            }
        }.execute();
    }

    /**
     * @param action 1 like, 2 unlike, 3 collect, 4 uncollect
     */
    public void acitonTopic(final String token, final int topicId, final byte action) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return new TopicBiz().actionTopic(token, topicId, action);
            }

            @Override
            protected void onPostExecute(Integer code) {
                // topicId and action are returned with the code, so the view can find the item and
                // apply the change.
                view.actionTopicResult(code, topicId, action);
            }
        }.execute();
    }
}
