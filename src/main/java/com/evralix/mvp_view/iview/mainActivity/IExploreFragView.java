package com.evralix.mvp_view.iview.mainActivity;

import com.evralix.beans.AdBanner;
import com.evralix.beans.TopicBean;

import java.util.List;

/**
 * Explore lists. result 0 success, -1 no network, else the server's error code; the topic list is
 * never null. Actions: 1 like, 2 unlike, 3 collect, 4 uncollect.
 */
public interface IExploreFragView {

    void hadGetTopic(int result, List<TopicBean> topicBeanList);

    void actionTopicResult(int result, int topicId, byte action);

    void hadADBanners(List<AdBanner> ads);
}
