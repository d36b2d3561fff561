/* Stand-in for the TuSDK video SDK (not served by any registry): the image filter component; the image engine is not available, so it is never shown. */
package org.lasque.tusdk.impl.components.filter;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFilterResultFragment;

public class TuEditFilterFragment extends TuFilterResultFragment {
    public interface TuEditFilterFragmentDelegate extends TuFilterResultFragmentDelegate {
        void onTuEditFilterFragmentEdited(TuEditFilterFragment fragment, TuSdkResult result);

        boolean onTuEditFilterFragmentEditedAsync(TuEditFilterFragment fragment, TuSdkResult result);
    }

    public void setDelegate(TuEditFilterFragmentDelegate delegate) {
        super.setDelegate(delegate);
    }
}
