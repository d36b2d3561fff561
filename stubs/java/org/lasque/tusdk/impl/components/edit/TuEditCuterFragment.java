/* Stand-in for the TuSDK video SDK (not served by any registry): the image crop component; the image engine is not available, so it is never shown. */
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFilterResultFragment;

public class TuEditCuterFragment extends TuFilterResultFragment {
    public interface TuEditCuterFragmentDelegate extends TuFilterResultFragmentDelegate {
        void onTuEditCuterFragmentEdited(TuEditCuterFragment fragment, TuSdkResult result);

        boolean onTuEditCuterFragmentEditedAsync(TuEditCuterFragment fragment, TuSdkResult result);
    }

    public void setDelegate(TuEditCuterFragmentDelegate delegate) {
        super.setDelegate(delegate);
    }
}
