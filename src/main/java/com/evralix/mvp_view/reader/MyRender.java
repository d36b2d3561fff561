/*
 * setYUVData copies one frame's three planes into direct buffers under the object lock. On the GL
 * thread, onDrawFrame takes the same lock, uploads each plane as a one-byte luminance texture and
 * draws a full-view quad. The fragment shader converts the three samples to RGB. onSurfaceCreated
 * must run first to build the program and the three textures, and until a frame arrives only black
 * is drawn.
 */
package com.evralix.mvp_view.reader;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws decoded live-video frames (YUV 4:2:0 planar, I420) on a GLSurfaceView: the three planes
 * go into three textures and a shader turns them into RGB over the whole view.
 */
public class MyRender implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vTexCoord = aTexCoord;\n"
                    + "}\n";

    /**
     * Full-range BT.601 conversion: chroma is centred by subtracting 0.5, so y = 0.5 with u = v =
     * 0.5 gives mid-grey.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D yTex;\n"
                    + "uniform sampler2D uTex;\n"
                    + "uniform sampler2D vTex;\n"
                    + "void main() {\n"
                    + "  float y = texture2D(yTex, vTexCoord).r;\n"
                    + "  float u = texture2D(uTex, vTexCoord).r - 0.5;\n"
                    + "  float v = texture2D(vTex, vTexCoord).r - 0.5;\n"
                    + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
                    + "}\n";

    /**
     * Strip order: bottom-left, bottom-right, top-left, top-right, covering the whole clip space.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * t runs opposite to y, so the first row of the frame, which is uploaded at t = 0, shows at
     * the top.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
    private final FloatBuffer texBuffer = floatBuffer(TEX_COORDS);
    /**
     * One texture each for Y, U and V, bound to units 0, 1 and 2.
     */
    private final int[] textures = new int[3];
    private int program;

    /**
     * Reallocated only when the frame size changes, then refilled in place.
     */
    private ByteBuffer yPlane;
    private ByteBuffer uPlane;
    private ByteBuffer vPlane;
    private int frameWidth;
    private int frameHeight;

    /** Hands over one I420 frame; GLSurfaceView.requestRender() then shows it. */
    public synchronized void setYUVData(byte[] data, int width, int height) {
        // For 1280×720, ySize is 921600 and each chroma plane 230400, so data must hold at least
        // 1382400 bytes.
        int ySize = width * height;
        int uvSize = ySize / 4;
        if (width != frameWidth || height != frameHeight) {
            frameWidth = width;
            frameHeight = height;
            yPlane = ByteBuffer.allocateDirect(ySize);
            uPlane = ByteBuffer.allocateDirect(uvSize);
            vPlane = ByteBuffer.allocateDirect(uvSize);
        }
        yPlane.clear();
        // position(0) lets glTexImage2D read each plane from its start.
        yPlane.put(data, 0, ySize).position(0);
        uPlane.clear();
        uPlane.put(data, ySize, uvSize).position(0);
        vPlane.clear();
        vPlane.put(data, ySize + uvSize, uvSize).position(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs again whenever the GL context is recreated, so program and textures are rebuilt
        // each time.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Linear filtering without mipmaps and clamp-to-edge wrapping are what OpenGL ES 2.0
            // accepts for non-power-of-two textures such as 640×360 planes.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The frame is stretched to the view's shape, with no letterboxing.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // Cleared to black; until the first setYUVData the method stops here.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (yPlane == null) {
            return;
        }
        GLES20.glUseProgram(program);
        // Rows of a half-width chroma plane need not be a multiple of 4 bytes; the default
        // alignment of 4 would shift each row.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        upload(0, "yTex", yPlane, frameWidth, frameHeight);
        // Chroma planes are half width and half height, matching the quarter-size copies in
        // setYUVData.
        upload(1, "uTex", uPlane, frameWidth / 2, frameHeight / 2);
        upload(2, "vTex", vPlane, frameWidth / 2, frameHeight / 2);

        // Attribute locations are looked up on each frame, not cached.
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private void upload(int unit, String sampler, ByteBuffer plane, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
        // Re-specifies the whole texture each frame; each byte becomes one luminance texel, which
        // the shader reads from .r.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
        // Ties the shader's sampler to the texture unit used above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, sampler), unit);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        // Returns the handle right after compiling.
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Direct and in native byte order, 4 bytes per float, as glVertexAttribPointer reads
        // client buffers; rewound so drawing starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
