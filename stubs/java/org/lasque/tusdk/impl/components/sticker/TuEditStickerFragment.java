/* Stand-in for the TuSDK video SDK (not served by any registry): the image sticker component; the image engine is not available, so it is never shown. */
package org.lasque.tusdk.impl.components.sticker;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFilterResultFragment;

public class TuEditStickerFragment extends TuFilterResultFragment {
    public interface TuEditStickerFragmentDelegate extends TuFilterResultFragmentDelegate {
        void onTuEditStickerFragmentEdited(TuEditStickerFragment fragment, TuSdkResult result);

        boolean onTuEditStickerFragmentEditedAsync(TuEditStickerFragment fragment, TuSdkResult result);
    }

    public void setDelegate(TuEditStickerFragmentDelegate delegate) {
        super.setDelegate(delegate);
    }
}
