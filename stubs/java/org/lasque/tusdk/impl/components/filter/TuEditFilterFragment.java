/* Stand-in for the TuSDK video SDK (not served by any registry): the image filter component; the filter stays on none (no screen here), so the image comes back as given. */
package org.lasque.tusdk.impl.components.filter;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFilterResultFragment;

public class TuEditFilterFragment extends TuFilterResultFragment {
    public interface TuEditFilterFragmentDelegate extends TuFilterResultFragmentDelegate {
        void onTuEditFilterFragmentEdited(TuEditFilterFragment fragment, TuSdkResult result);

        boolean onTuEditFilterFragmentEditedAsync(TuEditFilterFragment fragment, TuSdkResult result);
    }

    private TuEditFilterFragmentDelegate delegate;

    public void setDelegate(TuEditFilterFragmentDelegate delegate) {
        super.setDelegate(delegate);
        this.delegate = delegate;
    }

    @Override
    protected boolean notifyEditedAsync(TuSdkResult result) {
        return delegate.onTuEditFilterFragmentEditedAsync(this, result);
    }

    @Override
    protected void notifyEdited(TuSdkResult result) {
        delegate.onTuEditFilterFragmentEdited(this, result);
    }
}
