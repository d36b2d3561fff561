package com.evralix.host;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Host fidelity: on a device a video view's holder always has a Surface object (valid or not), while Robolectric's
 * fake holder answers null. This holder answers an empty Surface, as a device does before the surface is created.
 */
@Implements(VideoView.class)
public class ShadowVideoViewWithSurface extends ShadowVideoView {
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        private final Surface surface = new Surface();

        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }
}
