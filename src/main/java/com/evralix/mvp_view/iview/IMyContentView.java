package com.evralix.mvp_view.iview;

import com.evralix.beans.TopicBean;
import com.evralix.beans.UserInfoBean;

import java.util.List;

/**
 * A user's published (type 1) or collected (type 2) topics. Codes: 0 success, else the server's
 * error code or -1. Actions: 1 like, 2 unlike, 3 collect, 4 uncollect.
 */
public interface IMyContentView {

    void beginTopics();

    void hadTopics(int code, byte currentType, List<TopicBean> topicBeanList);

    void actionTopicResult(int code, int topicId, byte prepareTypeRes);

    void hadGetUserInfo(int code, UserInfoBean userInfoBean);
}
