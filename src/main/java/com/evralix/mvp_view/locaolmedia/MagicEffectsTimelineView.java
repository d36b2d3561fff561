/*
 * Adapts the generic effects timeline to particle ("magic") effects. Its model extends TuSDK
 * particle effect data and gives the timeline a label colour, which is looked up from a colour
 * resource named after the effect's particle code and cached in the model.
 */
package com.evralix.mvp_view.locaolmedia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.video.editor.TuSDKMediaParticleEffectData;

public class MagicEffectsTimelineView extends EffectsTimelineView<MagicEffectsTimelineView.MagicEffectModel> {
    public MagicEffectsTimelineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public static class MagicEffectModel extends TuSDKMediaParticleEffectData
            implements EffectsTimelineView.EffectModelInterface {
        private int mColor;

        public MagicEffectModel(String code) {
            super(code);
        }

        @Override
        public int getLabelColor() {
            // A positive mColor is returned as the cached value; otherwise the resource named with
            // the particle code is resolved and stored.
            if (mColor > 0) return mColor;
            return mColor = TuSdkContext.getColor(TuSdkContext.getColorResId("lsq_margic_effect_color_" + getParticleCode()));
        }
    }
}
