package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.mvp_biz.TopicBiz;
import com.evralix.mvp_view.iview.ITopicPictureView;

/**
 * Picture viewer: asks the size of the original picture.
 */
public class TopicPicturePresenter {

    private final ITopicPictureView view;

    public TopicPicturePresenter(ITopicPictureView view) {
        this.view = view;
    }

    /** imgUrl is the picture's key as the topic holds it */
    public void getPictureSize(final String token, final String imgUrl) {
        new AsyncTask<Void, Void, Integer>() {
            private final TopicBiz topicBiz = new TopicBiz();

            @Override
            protected Integer doInBackground(Void... voids) {
                return topicBiz.getFileSize(token, imgUrl);
            }

            @Override
            protected void onPostExecute(Integer code) {
                view.getNetFileLength(code, topicBiz.fileSize);
            }
        }.execute();
    }
}
