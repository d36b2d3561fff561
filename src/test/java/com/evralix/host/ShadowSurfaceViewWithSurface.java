package com.evralix.host;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceView;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

/**
 * Host fidelity: on a device a shown surface view's holder has its Surface, while Robolectric's fake holder answers
 * null. This holder answers a Surface over a texture, as a device does once the view's surface is created. (The holder
 * is set in place of Robolectric's, so that the video view's shadow, a sibling of this one, keeps its own.)
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceViewWithSurface extends ShadowSurfaceView {
    public ShadowSurfaceViewWithSurface() throws ReflectiveOperationException {
        Field holder = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
        holder.setAccessible(true);
        holder.set(this, new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        });
    }
}
