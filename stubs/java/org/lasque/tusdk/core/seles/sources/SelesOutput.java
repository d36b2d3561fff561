/* Stand-in for the TuSDK video SDK (not served by any registry): a render chain node that sends frames to its targets. */
package org.lasque.tusdk.core.seles.sources;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.seles.SelesContext;
import org.lasque.tusdk.core.seles.SelesFramebuffer;
import org.lasque.tusdk.core.struct.TuSdkSize;

public abstract class SelesOutput {
    protected final List<SelesContext.SelesInput> mTargets = new ArrayList<SelesContext.SelesInput>();
    /** The texture index of each target, in the order of mTargets. */
    protected final List<Integer> mTargetTextureIndices = new ArrayList<Integer>();
    protected SelesFramebuffer mOutputFramebuffer;
    protected TuSdkSize mInputTextureSize;
    private SelesContext.SelesInput targetToIgnoreForUpdates;

    public void addTarget(SelesContext.SelesInput target, int textureLocation) {
        if (target == null || mTargets.contains(target)) return;
        mTargets.add(target);
        mTargetTextureIndices.add(textureLocation);
    }

    public void removeTarget(SelesContext.SelesInput target) {
        int index = mTargets.indexOf(target);
        if (index < 0) return;
        mTargets.remove(index);
        mTargetTextureIndices.remove(index);
    }

    public void removeAllTargets() {
        mTargets.clear();
        mTargetTextureIndices.clear();
    }

    public SelesContext.SelesInput getTargetToIgnoreForUpdates() {
        return targetToIgnoreForUpdates;
    }

    public void destroy() {
        onDestroy();
    }

    /** Releases what the node holds; called by destroy(). */
    protected void onDestroy() {
        removeAllTargets();
    }
}
