/* Stand-in for the TuSDK video SDK (not served by any registry): the GL preview view of the engine; here a plain black view that draws nothing, but runs its renderer on a render thread of its own when asked to, as a GL view does, so the work queued for the GL thread runs. A frame a decoder puts on the view's surface (drawFrame) is handed, after the render, to the target set on that render thread (the encoder), as the GL chain would draw it there. */
package org.lasque.tusdk.core.seles.output;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.view.View;

import org.lasque.tusdk.core.seles.SelesContext;
import org.lasque.tusdk.core.seles.SelesFramebuffer;

public class SelesView extends View {
    private static final ThreadLocal<SelesView> RENDERING = new ThreadLocal<SelesView>();

    private GLSurfaceView.Renderer renderer;
    private RectF displayRect;
    private Thread renderThread;
    private boolean renderRequested;
    private SelesFramebuffer pendingFrame;
    private SelesContext.SelesInput frameTarget;

    public SelesView(Context context) {
        super(context);
    }

    /** The view whose render thread is the calling thread, or null. */
    public static SelesView rendering() {
        return RENDERING.get();
    }

    /** A null renderer ends the render thread. */
    public synchronized void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        notifyAll();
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

    public synchronized void requestRender() {
        renderRequested = true;
        if (renderThread == null && renderer != null) {
            renderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    renderLoop();
                }
            }, "SelesView render");
            renderThread.setDaemon(true);
            renderThread.start();
        }
        notifyAll();
    }

    /** Where the frames put on the surface go; called on the render thread. */
    public synchronized void setFrameTarget(SelesContext.SelesInput target) {
        frameTarget = target;
    }

    /** Whether frames put on the surface go to a target (a recording). */
    public synchronized boolean hasFrameTarget() {
        return frameTarget != null;
    }

    /** Puts a frame on the surface and waits until a render has passed it on; false if the view stopped rendering. */
    public synchronized boolean drawFrame(SelesFramebuffer frame) throws InterruptedException {
        while (pendingFrame != null && renderer != null) wait();
        if (renderer == null) return false;
        pendingFrame = frame;
        requestRender();
        while (pendingFrame == frame && renderer != null) wait();
        return pendingFrame != frame;
    }

    private void renderLoop() {
        RENDERING.set(this);
        boolean created = false;
        while (true) {
            GLSurfaceView.Renderer current;
            synchronized (this) {
                while (renderer != null && !renderRequested) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                current = renderer;
                renderRequested = false;
                if (current == null) {
                    renderThread = null;
                    notifyAll();
                    return;
                }
            }
            if (!created) {
                current.onSurfaceCreated(null, null);
                current.onSurfaceChanged(null, getWidth(), getHeight());
                created = true;
            }
            current.onDrawFrame(null);
            synchronized (this) {
                if (pendingFrame != null) {
                    if (frameTarget != null) {
                        frameTarget.setInputFramebuffer(pendingFrame, 0);
                        frameTarget.newFrameReady(pendingFrame.info.presentationTimeUs, 0);
                    }
                    pendingFrame = null;
                    notifyAll();
                }
            }
        }
    }
}
