package com.evralix.mvp_view.locaolmedia;

import android.content.Context;
import android.util.AttributeSet;

import org.lasque.tusdk.video.editor.TuSDKMediaSceneEffectData;

/**
 * The effect editor's timeline for scene effects.
 */
public class SceneEffectsTimelineView extends EffectsTimelineView<SceneEffectsTimelineView.SceneEffectModel> {

    public SceneEffectsTimelineView(Context context) {
        super(context, null);
    }

    public SceneEffectsTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A scene effect with the bar colour of its button in the SceneEffectListView. */
    public static class SceneEffectModel extends TuSDKMediaSceneEffectData
            implements EffectsTimelineView.EffectModelInterface {
        private final String mCode;

        public SceneEffectModel(String code) {
            super(code);
            mCode = code;
        }

        @Override
        public int getLabelColor() {
            return SceneEffectListView.colorOf(mCode);
        }
    }
}
