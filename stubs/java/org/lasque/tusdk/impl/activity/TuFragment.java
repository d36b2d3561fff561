/* Stand-in for the TuSDK video SDK (not served by any registry): an image editing component of the engine; without the engine it is never shown. */
package org.lasque.tusdk.impl.activity;

import android.graphics.Bitmap;

public abstract class TuFragment {
    private Bitmap image;

    /** The image to edit. */
    public void setImage(Bitmap image) {
        this.image = image;
    }

    /** Closes the component's screen; none is open here. */
    public void dismissActivity() {
    }

    /** Tells the component's delegate that it could not run. */
    public abstract void notifyComponentError(Error error);
}
