/* Stand-in for bm-library's PhotoView (not served by any registry): an ImageView whose zoom is off until enable(); the zooming itself is the project's own com.evralix.views.PhotoView.PhotoView. */
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends com.evralix.views.PhotoView.PhotoView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZoomable(false);
    }

    /** Turns pinch and double-tap zoom on. */
    public void enable() {
        setZoomable(true);
    }
}
