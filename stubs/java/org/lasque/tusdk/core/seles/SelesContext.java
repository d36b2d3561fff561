/* Stand-in for the TuSDK video SDK (not served by any registry): the GL engine's shared context; without the engine programs never link and frames go nowhere. */
package org.lasque.tusdk.core.seles;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.image.ImageOrientation;

public class SelesContext {
    /** A node of the render chain that takes frames in. */
    public interface SelesInput {
        boolean isEnabled();

        void setInputRotation(ImageOrientation rotation, int textureIndex);

        void setInputSize(TuSdkSize size, int textureIndex);

        boolean wantsMonochromeInput();

        void setCurrentlyReceivingMonochromeInput(boolean monochrome);

        void setInputFramebuffer(SelesFramebuffer framebuffer, int textureIndex);

        void newFrameReady(long frameTime, int textureIndex);
    }

    private static final SelesFramebufferCache framebufferCache = new SelesFramebufferCache();

    public static SelesGLProgram program(String vertexShader, String fragmentShader) {
        return new SelesGLProgram(vertexShader, fragmentShader);
    }

    public static void setActiveShaderProgram(SelesGLProgram program) {
    }

    /** The EGL context current on the calling (GL) thread; null where the host has no EGL. */
    public static EGLContext currentEGLContext() {
        try {
            return ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        } catch (LinkageError e) {
            // a host without EGL (the JVM under Robolectric): there is no context
            return null;
        }
    }

    public static SelesFramebufferCache sharedFramebufferCache() {
        return framebufferCache;
    }
}
