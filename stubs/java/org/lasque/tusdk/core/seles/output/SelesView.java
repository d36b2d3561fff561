/* Stand-in for the TuSDK video SDK (not served by any registry): the GL preview view of the engine; here a plain black view that never renders, so queued GL work does not run. */
package org.lasque.tusdk.core.seles.output;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.view.View;

public class SelesView extends View {
    private GLSurfaceView.Renderer renderer;
    private RectF displayRect;

    public SelesView(Context context) {
        super(context);
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    /** Render only on request (the default here). */
    public void setRenderModeDirty() {
    }

    public void setDisplayRect(RectF displayRect) {
        this.displayRect = displayRect;
    }

    /** Colour channels 0..1. */
    public void setBackgroundColor(float red, float green, float blue, float alpha) {
        setBackgroundColor(Color.argb((int) (alpha * 255), (int) (red * 255), (int) (green * 255), (int) (blue * 255)));
    }

    /** Without the GL engine no frame is drawn. */
    public void requestRender() {
    }
}
