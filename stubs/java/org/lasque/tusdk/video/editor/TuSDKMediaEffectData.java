/* Stand-in for the TuSDK video SDK (not served by any registry): an effect applied to a video over a time range. */
package org.lasque.tusdk.video.editor;

public abstract class TuSDKMediaEffectData {
    private TuSDKTimeRange atTimeRange;
    private boolean applied;

    /** Whether the effect has what it needs to be applied. */
    public abstract boolean isVaild();

    public TuSDKTimeRange getAtTimeRange() {
        return atTimeRange;
    }

    public void setAtTimeRange(TuSDKTimeRange atTimeRange) {
        this.atTimeRange = atTimeRange;
    }

    /** True when the effect has its own valid range; otherwise it covers the whole video. */
    public boolean validateTimeRange() {
        return atTimeRange != null && atTimeRange.isValid();
    }

    public boolean isApplied() {
        return applied;
    }

    public void setIsApplied(boolean applied) {
        this.applied = applied;
    }
}
