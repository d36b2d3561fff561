package com.evralix.mvp_view.iview;

import com.evralix.mvp_view.iview.mainActivity.IExploreFragView;

/**
 * Topic detail: the explore callbacks plus the result of deleting the topic (0 deleted).
 */
public interface ITopicDetailView extends IExploreFragView {

    void deleteTopicResult(int resultCode);
}
