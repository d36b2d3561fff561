package com.evralix.mvp_presenter.mainActivity;

import android.content.Context;
import android.os.AsyncTask;

import com.evralix.beans.AdBanner;
import com.evralix.beans.TopicBean;
import com.evralix.mvp_biz.TopicBiz;
import com.evralix.mvp_view.iview.mainActivity.IExploreFragView;
import com.evralix.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Explore tab: loads topic pages (with the banners on request) and likes or collects topics.
 * Results reach the view on the main thread.
 */
public class ExplorePresenter {

    private final Context context;
    private final IExploreFragView view;

    public ExplorePresenter(Context context, IExploreFragView view) {
        this.context = context;
        this.view = view;
    }

    /** params: type ("recommend" or "latest"), access_token, page */
    public void getTopicData(Map<String, String> params) {
        load(params, false);
    }

    public void getTopicDataAndADS(Map<String, String> params) {
        load(params, true);
    }

    private void load(Map<String, String> params, final boolean withAds) {
        // Without a network the view shows its no-network panel (-1).
        if (context != null && !NetWorkUtils.isNetworkConnected(context)) {
            view.hadGetTopic(-1, new ArrayList<TopicBean>());
            return;
        }
        final Map<String, String> form = new HashMap<String, String>(params);
        new AsyncTask<Void, Void, Integer>() {
            private final TopicBiz topicBiz = new TopicBiz();
            private List<AdBanner> ads;

            @Override
            protected Integer doInBackground(Void... voids) {
                if (withAds) {
                    ads = topicBiz.getAdBanners();
                }
                return topicBiz.getTopics(form);
            }

            @Override
            protected void onPostExecute(Integer code) {
                if (ads != null && ads.size() > 0) {
                    view.hadADBanners(ads);
                }
                view.hadGetTopic(code, topicBiz.topics);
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
