/* Stand-in for the TuSDK video SDK (not served by any registry): a particle effect over a time range; its emitter stays at the frame centre. */
package org.lasque.tusdk.video.editor;

import android.graphics.Color;
import android.graphics.PointF;

public class TuSDKMediaParticleEffectData extends TuSDKMediaEffectData {
    private final String particleCode;

    public TuSDKMediaParticleEffectData(String particleCode) {
        this.particleCode = particleCode;
    }

    public String getParticleCode() {
        return particleCode;
    }

    /** The emitter position at this time, in 0..1 frame coordinates. */
    public PointF getPointF(long timeUs) {
        return new PointF(0.5f, 0.5f);
    }

    /** Particle size relative to the default. */
    public float getSize() {
        return 1f;
    }

    public int getColor() {
        return Color.WHITE;
    }

    @Override
    public boolean isVaild() {
        return particleCode != null && particleCode.length() > 0;
    }
}
