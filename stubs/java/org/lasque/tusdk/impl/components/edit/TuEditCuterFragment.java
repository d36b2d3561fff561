/* Stand-in for the TuSDK video SDK (not served by any registry): the image crop component; the crop frame covers the whole image unless the user moves it (no screen here), so the image comes back whole. */
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFilterResultFragment;

public class TuEditCuterFragment extends TuFilterResultFragment {
    public interface TuEditCuterFragmentDelegate extends TuFilterResultFragmentDelegate {
        void onTuEditCuterFragmentEdited(TuEditCuterFragment fragment, TuSdkResult result);

        boolean onTuEditCuterFragmentEditedAsync(TuEditCuterFragment fragment, TuSdkResult result);
    }

    private TuEditCuterFragmentDelegate delegate;

    public void setDelegate(TuEditCuterFragmentDelegate delegate) {
        super.setDelegate(delegate);
        this.delegate = delegate;
    }

    @Override
    protected boolean notifyEditedAsync(TuSdkResult result) {
        return delegate.onTuEditCuterFragmentEditedAsync(this, result);
    }

    @Override
    protected void notifyEdited(TuSdkResult result) {
        delegate.onTuEditCuterFragmentEdited(this, result);
    }
}
