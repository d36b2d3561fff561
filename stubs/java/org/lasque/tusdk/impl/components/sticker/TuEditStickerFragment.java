/* Stand-in for the TuSDK video SDK (not served by any registry): the image sticker component; no sticker is picked (no screen here), so the image comes back as given. */
package org.lasque.tusdk.impl.components.sticker;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFilterResultFragment;

public class TuEditStickerFragment extends TuFilterResultFragment {
    public interface TuEditStickerFragmentDelegate extends TuFilterResultFragmentDelegate {
        void onTuEditStickerFragmentEdited(TuEditStickerFragment fragment, TuSdkResult result);

        boolean onTuEditStickerFragmentEditedAsync(TuEditStickerFragment fragment, TuSdkResult result);
    }

    private TuEditStickerFragmentDelegate delegate;

    public void setDelegate(TuEditStickerFragmentDelegate delegate) {
        super.setDelegate(delegate);
        this.delegate = delegate;
    }

    @Override
    protected boolean notifyEditedAsync(TuSdkResult result) {
        return delegate.onTuEditStickerFragmentEditedAsync(this, result);
    }

    @Override
    protected void notifyEdited(TuSdkResult result) {
        delegate.onTuEditStickerFragmentEdited(this, result);
    }
}
