package com.evralix.mvp_view.locaolmedia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The scene effect panel of the video editor: the effect timeline above the row of effect
 * buttons. loadView() builds both; the editor then sizes them with RelativeLayout params.
 */
public class SceneEffectLayout extends RelativeLayout {

    private SceneEffectsTimelineView mTimelineView;
    private SceneEffectListView mListView;

    public SceneEffectLayout(Context context) {
        super(context);
    }

    public SceneEffectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadView() {
        if (mTimelineView != null) {
            return;
        }
        mTimelineView = new SceneEffectsTimelineView(getContext());
        addView(mTimelineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mListView = new SceneEffectListView(getContext());
        LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mListView, listParams);
    }

    public SceneEffectsTimelineView getSceneEffectsTimelineView() {
        return mTimelineView;
    }

    public SceneEffectListView getSceneEffectListView() {
        return mListView;
    }

    public void setDelegate(SceneEffectListView.SceneEffectListViewDelegate delegate) {
        mListView.setDelegate(delegate);
    }

    public void setDelegate(EffectsTimelineView.EffectsTimelineViewDelegate delegate) {
        mTimelineView.setDelegate(delegate);
    }

    /** True while an effect button is held: the last effect then follows playback. */
    public void setEditable(boolean editable) {
        mTimelineView.setEditable(editable);
    }
}
