/* Stand-in for the TuSDK video SDK (not served by any registry): an image editing component of the engine. The engine's editing screens are not here, so no setting is changed in them: once shown, the component hands its image back as edited. */
package org.lasque.tusdk.impl.activity;

import android.graphics.Bitmap;

public abstract class TuFragment {
    private Bitmap image;

    /** The image to edit. */
    public void setImage(Bitmap image) {
        this.image = image;
    }

    protected Bitmap getImage() {
        return image;
    }

    /** Closes the component's screen; none is open here. */
    public void dismissActivity() {
    }

    /** Shows the component; it ends as when the user confirms. */
    public abstract void present();

    /** Tells the component's delegate that it could not run. */
    public abstract void notifyComponentError(Error error);
}
