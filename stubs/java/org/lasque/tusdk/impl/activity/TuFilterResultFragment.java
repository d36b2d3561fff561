/* Stand-in for the TuSDK video SDK (not served by any registry): an image editing component that returns the edited image to its delegate, first on a background thread (the ...EditedAsync call), then, unless that call took it, on the main thread. */
package org.lasque.tusdk.impl.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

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
    public void present() {
        if (getImage() == null || getImage().isRecycled()) {
            notifyComponentError(new Error("no image to edit"));
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("TuSdkEdit") {
            @Override
            public void run() {
                final TuSdkResult result = new TuSdkResult();
                result.image = editedImage(getImage());
                if (delegate == null || notifyEditedAsync(result)) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyEdited(result);
                    }
                });
            }
        }.start();
    }

    /** The edited image, a new bitmap: no setting was changed, so the image as given. */
    protected Bitmap editedImage(Bitmap image) {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }

    protected boolean notifyEditedAsync(TuSdkResult result) {
        return delegate.onTuFilterResultFragmentEditedAsync(this, result);
    }

    protected void notifyEdited(TuSdkResult result) {
        delegate.onTuFilterResultFragmentEdited(this, result);
    }

    @Override
    public void notifyComponentError(Error error) {
        if (delegate != null) delegate.onComponentError(this, null, error);
    }
}
