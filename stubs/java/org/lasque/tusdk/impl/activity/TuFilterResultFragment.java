/* Stand-in for the TuSDK video SDK (not served by any registry): an image editing component that returns the edited image to its delegate. */
package org.lasque.tusdk.impl.activity;

import org.lasque.tusdk.core.TuSdkResult;

public abstract class TuFilterResultFragment extends TuFragment {
    public interface TuFilterResultFragmentDelegate {
        void onTuFilterResultFragmentEdited(TuFilterResultFragment fragment, TuSdkResult result);

        /** True when the delegate has handled the result on this background call. */
        boolean onTuFilterResultFragmentEditedAsync(TuFilterResultFragment fragment, TuSdkResult result);

        void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
    }

    private TuFilterResultFragmentDelegate delegate;

    public void setDelegate(TuFilterResultFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void notifyComponentError(Error error) {
        if (delegate != null) delegate.onComponentError(this, null, error);
    }
}
