package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.mvp_biz.TopicBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.ITopicDetailView;

/**
 * Topic detail: like, collect and delete one topic. Results reach the view on the main thread.
 */
public class TopicDetailPresenter {

    private final ITopicDetailView view;

    public TopicDetailPresenter(ITopicDetailView view) {
        this.view = view;
    }

    public void deleteTopic(final int topicId) {
        final String token = GduApplication.getSingleApp().getToken();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return new TopicBiz().deleteTopic(token, topicId);
            }

            @Override
            protected void onPostExecute(Integer code) {
                view.deleteTopicResult(code);
            }
        }.execute();
    }

    /**
     * @param action 1 like, 2 unlike, 3 collect, 4 uncollect
     * @param type   the topic's media type (not needed by the server)
     */
    public void acitonTopic(final String token, final int topicId, final byte action, int type) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return new TopicBiz().actionTopic(token, topicId, action);
            }

            @Override
            protected void onPostExecute(Integer code) {
                view.actionTopicResult(code, topicId, action);
            }
        }.execute();
    }
}
