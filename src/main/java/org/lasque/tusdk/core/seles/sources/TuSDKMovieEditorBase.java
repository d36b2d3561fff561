/*
 * Decodes a video source into a GL texture and pushes each decoded frame through a filter chain
 * that is shown in a preview view. loadVideo creates a SurfaceTexture and its Surface, then starts
 * a decoder that renders into that Surface. Each decoded frame triggers onFrameAvailable, which
 * queues an updateTexImage-and-draw task and requests a render. onDrawFrame then drains the task
 * queue on the GL thread and hands the output framebuffer to every enabled target. All GL work
 * goes through runOnDraw, so it runs only inside onDrawFrame, and decoder events are posted
 * through ThreadHelper to the subclass hooks.
 */
package org.lasque.tusdk.core.seles.sources;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.Surface;
import android.widget.RelativeLayout;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.decoder.TuSDKMovieDecoder;
import org.lasque.tusdk.core.decoder.TuSDKVideoInfo;
import org.lasque.tusdk.core.encoder.video.TuSDKVideoEncoderSetting;
import org.lasque.tusdk.core.secret.SdkValid;
import org.lasque.tusdk.core.seles.SelesContext;
import org.lasque.tusdk.core.seles.SelesFramebuffer;
import org.lasque.tusdk.core.seles.SelesGLProgram;
import org.lasque.tusdk.core.seles.filters.SelesFilter;
import org.lasque.tusdk.core.seles.output.SelesView;
import org.lasque.tusdk.core.seles.tusdk.FilterManager;
import org.lasque.tusdk.core.seles.tusdk.FilterWrap;
import org.lasque.tusdk.core.seles.tusdk.combo.Face2DComboFilterWrap;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.RectHelper;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.ThreadHelper;
import org.lasque.tusdk.core.utils.TuSdkDate;
import org.lasque.tusdk.core.utils.TuSdkWaterMarkOption;
import org.lasque.tusdk.core.utils.image.ImageOrientation;
import org.lasque.tusdk.video.editor.TuSDKTimeRange;

/**
 * 视频处理基类
 */
@TargetApi(16)
public abstract class TuSDKMovieEditorBase extends SelesOutput implements SurfaceTexture.OnFrameAvailableListener,
        GLSurfaceView.Renderer,
        TuSDKMovieCreatorInterface
{
    /**
     * Optional trim window. When it is valid, its start is added to seek times and subtracted from
     * sample times, and its duration can cap getVideoDuration.
     */
    private TuSDKTimeRange timeRange;
    /**
     * Requested output size. getOutputSize uses it only when its aspect ratio equals the video's
     * exactly and no output region is set.
     */
    private TuSdkSize outputSize;
    /**
     * Rotation applied to each target, both when the target is added and again on every frame.
     */
    protected ImageOrientation mOutputRotation;
    /**
     * When set, onDrawFrame times the frames that had pending draw tasks and logs the running
     * average.
     */
    private boolean benchmarkEnabled;
    /**
     * Number of timed frames and the sum of their milliseconds; resetBenchmarkAverage zeroes both.
     */
    private long frameCount;
    private long totalFrameTimeMs;
    /**
     * Captured in onSurfaceCreated from the GL thread's current context and exposed to subclasses.
     */
    private EGLContext eglContext;
    /**
     * Created on the GL thread by setupSurfaceTexture. Its Surface is what the decoder is prepared
     * with, and onDestroy releases both.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Set once, on the first decoded frame. After that loadVideo does nothing and startProcessing
     * is allowed.
     */
    private boolean videoLoaded;
    /**
     * Set after the surface is created and cleared once activateOutputFramebuffer has fetched the
     * framebuffer, so the framebuffer is fetched once per surface setup.
     */
    private boolean textureReady;
    /**
     * Set by onFrameAvailable and cleared by stopProcessing. While it is false, onDrawFrame still
     * runs queued tasks but forwards no frame to targets.
     */
    private boolean frameAvailable;
    private boolean decodeAudioEnabled = true;
    private TuSDKVideoEncoderSetting encoderSetting;
    private TuSDKMovieDecoder movieDecoder;
    private boolean looping = false;
    private SelesGLProgram program;
    /**
     * FIFO of work that must run with the GL context current. Every access synchronizes on the
     * queue itself.
     */
    private final Queue<Runnable> onDrawTasks;
    private Context context;
    private final RelativeLayout holderView;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private int positionAttribute;
    private int textureCoordAttribute;
    private int textureUniform;
    /**
     * Stays -1 until the queued setup task has generated a texture name.
     */
    private int inputTexture = -1;
    /** 水印图片 */
    private Bitmap waterMarkImage;
    /** 水印位置 */
    private TuSdkWaterMarkOption.WaterMarkPosition waterMarkPosition;
    /**
     * processing is true while decoding is running for playback. processPaused is true only after
     * a pause that interrupted running processing.
     */
    private boolean processing;
    private boolean processPaused;

    /** 滤镜管理类 */
    protected FilterWrap mFilterWrap;
    /**
     * Set just before applyFilter runs and cleared at its end. While it is set, switchFilter's
     * task ignores further requests.
     */
    private boolean filterChanging;

    protected SelesView mPreviewView;

    /**
     * Replaced by the decoder's video orientation. It selects the texture-coordinate table the
     * first time getTextureBuffer builds it.
     */
    protected ImageOrientation mInputRotation;

    /** 输出区域 */
    protected RectF mOutputRegion;

    /**
     * Order matters here: onDrawTasks must exist before initEditor, because initProgram queues its
     * work through runOnDraw. Both rotations must be set too, because addTarget reads
     * mOutputRotation.
     */
    public TuSDKMovieEditorBase(Context context, RelativeLayout holderView)
    {
        this.context = context;
        this.holderView = holderView;
        onDrawTasks = new LinkedList<Runnable>();
        mOutputRotation = ImageOrientation.Up;
        mInputRotation = ImageOrientation.Up;
        initEditor();
    }

    /**
     * The program is only queued here and is built on the first onDrawFrame. The preview view and
     * the default filter are wired immediately, and that filter becomes target index 0.
     */
    protected void initEditor()
    {
        initProgram();

        mPreviewView = buildSelesView();
        mPreviewView.setRenderModeDirty();
        mPreviewView.setDisplayRect(getOutputRegion());
        mPreviewView.setBackgroundColor(0f, 0f, 0f, 1f);

        // 初始化默认滤镜
        mFilterWrap = Face2DComboFilterWrap.creat();
        applyFilterWrap(mFilterWrap);

        addTarget(mFilterWrap.getFilter(), 0);
        mFilterWrap.processImage();
    }

    /**
     * Builds the program that copies the external video texture. The queued task looks up the
     * attribute and uniform indices that drawFrame uses. On link failure it logs the three logs
     * and leaves program null.
     */
    private void initProgram()
    {
        if (program != null) return;

        runOnDraw(new Runnable() {
            public void run() {
                program = SelesContext.program(
                        "attribute vec4 position;attribute vec4 inputTextureCoordinate;varying vec2 textureCoordinate;void main(){    gl_Position = position;    textureCoordinate = inputTextureCoordinate.xy;}",
                        "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 textureCoordinate;\nuniform samplerExternalOES inputImageTexture;\nvoid main() {\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n");

                // SelesContext.program may return an already linked program, so attributes are
                // bound only before the first link.
                if (!program.isInitialized())
                {
                    program.addAttribute("position");
                    program.addAttribute("inputTextureCoordinate");

                    if (!program.link()) {
                        TLog.i("Program link log: %s", program.getProgramLog());
                        TLog.i("Fragment shader compile log: %s", program.getFragmentShaderLog());
                        TLog.i("Vertex link log: %s", program.getVertexShaderLog());
                        program = null;
                        TLog.e("Filter shader link failed: %s", getClass());
                        return ;
                    }
                }

                positionAttribute = program.attributeIndex("position");
                textureCoordAttribute = program.attributeIndex("inputTextureCoordinate");
                textureUniform = program.uniformIndex("inputImageTexture");

                // The two vertex attribute arrays are enabled once here. drawFrame only sets their
                // pointers and relies on them staying enabled.
                SelesContext.setActiveShaderProgram(program);
                GLES20.glEnableVertexAttribArray(positionAttribute);
                GLES20.glEnableVertexAttribArray(textureCoordAttribute);
            }
        });
    }

    /**
     *  @param code
     *            滤镜代码
     *  @param notify
     *            是否通知滤镜已改变
     */
    private void applyFilter(final String code, final boolean notify)
    {
        // Runs on the GL thread, from switchFilter's task. The old filter is removed as a target
        // before changeFilter, and the wrap's filter is added back at index 0, so the source never
        // feeds two filters at once.
        removeTarget(mFilterWrap.getFilter());
        mFilterWrap.changeFilter(code);
        addTarget(mFilterWrap.getFilter(), 0);
        applyFilterWrap(mFilterWrap);
        mFilterWrap.processImage();
        updateFilterStickerData();
        filterChanging = false;

        // Preview refresh and notification are posted off the GL thread. A render is requested
        // only when not processing, because during playback new frames already trigger renders.
        ThreadHelper.post(new Runnable() {
            public void run() {
                // 若为非播放状态刷新显示
                if (!isProcessing()) {
                    requestPreviewRender();
                }

                if (notify)
                    onFilterChanged();
            }
        });
    }

    /**
     * 贴纸数据刷新
     */
    protected abstract void updateFilterStickerData();

    /**
     * The queue lock is held while each task runs. Other threads calling runOnDraw block until the
     * drain ends, and tasks added by a running task on the same thread run in the same drain.
     */
    private void runTasks(Queue<Runnable> queue)
    {
        synchronized (queue) {
            while (!queue.isEmpty())
                queue.poll().run();
        }
    }

    /**
     * The decoder is detached and destroyed before the surface it renders into is released.
     */
    @Override
    protected void onDestroy()
    {
        releaseDecoder();

        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        // removeAllViews empties the whole holder, not just the preview view.
        if ((this.holderView != null) && (this.mPreviewView != null))
        {
            this.mPreviewView.setRenderer(null);
            this.holderView.removeAllViews();
            this.mPreviewView = null;
        }
        if (this.mFilterWrap != null)
        {
            this.mFilterWrap.destroy();
            this.mFilterWrap = null;
        }
        // Called last, after all resources are released.
        SdkValid.shared.checkAppAuth();
    }

    public void onDrawFrame(GL10 gl)
    {
        GLES20.glClear(16640);

        // Whether tasks were pending has to be read before draining, because draining empties the
        // queue. Only frames that came with tasks are timed.
        boolean newPendingTask = isOnDrawTasksEmpty() ? false : true;
        runPendingOnDrawTasks();

        if (!frameAvailable)
            return ;

        TuSdkDate taskDate = null;
        if (benchmarkEnabled && newPendingTask)
            taskDate = TuSdkDate.create();

        // Sample time is converted from microseconds to milliseconds; for example 1,500,000 us
        // becomes 1500 ms.
        updateTargetsForVideoCameraUsingCacheTexture(getCurrentSampleTimeUs() / 1000L);

        recordFrameTime(taskDate);
    }

    /**
     * Adds one frame and its elapsed milliseconds, then logs the average; for example 10, 20 and
     * 30 ms give an average of 20 ms.
     */
    private void recordFrameTime(TuSdkDate previewTimeBegin)
    {
        if ((!benchmarkEnabled) || (previewTimeBegin == null))
            return ;
        frameCount += 1L;

        if (frameCount > 0L) {
            long currentFrameTime = previewTimeBegin.diffOfMillis();
            totalFrameTimeMs += currentFrameTime;
            TLog.i("Average frame time: %s ms", averageFrameDurationDuringCapture());
            TLog.i("Current frame time: %s ms", currentFrameTime);
        }
    }

    /**
     * Right after a reset both values are zero, and the float division returns NaN until the next
     * timed frame.
     */
    public float averageFrameDurationDuringCapture()
    {
        return (float)totalFrameTimeMs / (frameCount - 0L);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * Disables one GL capability and keeps the EGL context for getCurrentEGLContext.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        GLES20.glDisable(2929);
        eglContext = SelesContext.currentEGLContext();
    }

    protected EGLContext getCurrentEGLContext()
    {
        return eglContext;
    }

    /**
     * Built lazily from cubeVertices. It is a full-screen quad whose four corners drawFrame draws
     * in one call.
     */
    private FloatBuffer getVertexBuffer()
    {
        if (vertexBuffer == null)
        {
            vertexBuffer = SelesFilter.buildBuffer(cubeVertices);
        }
        return vertexBuffer;
    }

    /**
     * Built once and then cached, so a rotation change after the first draw is not picked up. If
     * mInputRotation is none of the four handled values, the buffer stays null and the next call
     * tries again.
     */
    private FloatBuffer getTextureBuffer()
    {
        if (textureBuffer != null) {
            return textureBuffer;
        }

        if (mInputRotation == ImageOrientation.Up) {
            textureBuffer = SelesFilter.buildBuffer(textureCoordsUp);
        } else if (mInputRotation == ImageOrientation.Right) {
            textureBuffer = SelesFilter.buildBuffer(textureCoordsRight);
        } else if (mInputRotation == ImageOrientation.Down) {
            textureBuffer = SelesFilter.buildBuffer(textureCoordsDown);
        } else if (mInputRotation == ImageOrientation.Left) {
            textureBuffer = SelesFilter.buildBuffer(textureCoordsLeft);
        }

        return textureBuffer;
    }

    /**
     * Called by SurfaceTexture when the decoder has produced a frame, possibly off the GL thread.
     * updateTexImage and the draw are queued because they need the GL context, and the render
     * request makes onDrawFrame run them.
     */
    public synchronized void onFrameAvailable(SurfaceTexture texture)
    {
        markFrameAvailable();

        runOnDraw(new Runnable() {
            public void run() {
                surfaceTexture.updateTexImage();
                drawFrame();
            }
        });
        requestPreviewRender();
    }

    /**
     * Deferred to the GL thread because generating a texture needs a current context. loadVideo
     * queues this before startDecoding's prepare task, so getSurface is non-null when prepare
     * runs.
     */
    private void setupSurfaceTexture()
    {
        runOnDraw(new Runnable() {
            public void run() {
                inputTexture = createExternalTexture();
                surfaceTexture = new SurfaceTexture(inputTexture);
                surfaceTexture.setOnFrameAvailableListener(TuSDKMovieEditorBase.this);
                surface = new Surface(surfaceTexture);
                textureReady = true;
            }
        });
    }

    /**
     * Generates one texture name, binds it and sets its filtering and wrap parameters.
     * SurfaceTexture then wraps this name.
     */
    private int createExternalTexture()
    {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(36197, texture[0]);
        GLES20.glTexParameteri(36197, 10241, 9729);
        GLES20.glTexParameteri(36197, 10240, 9729);
        GLES20.glTexParameteri(36197, 10242, 33071);
        GLES20.glTexParameteri(36197, 10243, 33071);
        return texture[0];
    }

    /**
     * Sized by mInputTextureSize, which the decoder's video info sets. Reference counting is
     * disabled so that the same framebuffer can be reused for every frame.
     */
    private SelesFramebuffer createOutputFramebuffer()
    {
        SelesFramebuffer framebuffer = SelesContext.sharedFramebufferCache().fetchFramebuffer(mInputTextureSize, false);
        framebuffer.disableReferenceCounting();
        return framebuffer;
    }

    private Surface getSurface()
    {
        return surface;
    }

    /**
     * Copies the latest video texture into the output framebuffer with the copy program. The
     * result is what updateTargetsForVideoCameraUsingCacheTexture hands to targets.
     */
    private void drawFrame() {
        if (!frameAvailable)
            TLog.e("Fail to get video info");

        SelesContext.setActiveShaderProgram(program);

        activateOutputFramebuffer();

        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(16384);

        // The value 2 given to the sampler uniform must match the texture unit activated here.
        GLES20.glActiveTexture(33986);
        GLES20.glBindTexture(36197, inputTexture);
        GLES20.glUniform1i(textureUniform, 2);

        // Both attributes read two floats per vertex from tightly packed buffers, in the same
        // corner order.
        GLES20.glVertexAttribPointer(positionAttribute, 2, 5126, false, 0, getVertexBuffer());
        GLES20.glVertexAttribPointer(textureCoordAttribute, 2, 5126, false, 0, getTextureBuffer());

        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glBindTexture(36197, 0);
    }

    /** 执行更新场景 */
    private void requestPreviewRender()
    {
        if(mPreviewView == null) return;
        mPreviewView.requestRender();
    }

    /**
     * Fetches a framebuffer only on the first draw after a surface setup; later frames reuse
     * mOutputFramebuffer.
     */
    private void activateOutputFramebuffer()
    {
        if (textureReady)
        {
            mOutputFramebuffer = createOutputFramebuffer();
            textureReady = false;
        }
        mOutputFramebuffer.activateFramebuffer();
    }

    /**
     * Idempotent: repeated frames leave the flag set.
     */
    private void markFrameAvailable()
    {
        if (frameAvailable) return;
        frameAvailable = true;
    }

    private void notifyProcessingComplete()
    {
        onMovieEditProcessingComplete();
    }

    /**
     * 视频配置完成此方法会被调用
     *
     * @param videoInfo 视频信息
     */
    protected void onMovieInfoAvailable(TuSDKVideoInfo videoInfo) {}

    protected void onAudioDecoderInfoReady(MediaFormat audioInfo) {}

    protected void onAudioFrameDataAvailable(long presentationTimeUs, ByteBuffer data, MediaCodec.BufferInfo info) {}

    /**
     * Shared by loadVideo and startProcessing. The decoder is created only once, from
     * videoDataSource, so a later data source change does not reach an existing decoder. Every
     * call queues another prepare and start on the GL thread, and the render request makes sure
     * that queue is drained.
     */
    private void startDecoding()
    {
        if (movieDecoder == null) {
            movieDecoder = new TuSDKMovieDecoder(videoDataSource);
            movieDecoder.setDelegate(decoderDelegate);
        }

        movieDecoder.setLooping(looping);

        runOnDraw(new Runnable()
        {
            public void run()
            {
                movieDecoder.prepare(getSurface(), getTimeRange(), isEnableDecodeingMovieAudio());
                movieDecoder.start();
            }
        });
        requestPreviewRender();
    }

    /**
     * Clears the delegate before destroying the decoder so no further callbacks reach this object
     * through it.
     */
    private void releaseDecoder()
    {
        if (movieDecoder != null) {
            movieDecoder.setDelegate(null);
            movieDecoder.destroy();
            movieDecoder = null;
        }
    }

    /**
     * Each new target gets the current output rotation at the texture index it was added with.
     */
    public void addTarget(final SelesContext.SelesInput newTarget, int textureLocation)
    {
        super.addTarget(newTarget, textureLocation);
        if (newTarget != null) {
            newTarget.setInputRotation(mOutputRotation, textureLocation);
        }
    }



    /**
     * Two passes: the first hands every enabled target its rotation, size and framebuffer; the
     * second calls newFrameReady. All inputs are therefore set before any target processes. The
     * target returned by getTargetToIgnoreForUpdates gets only rotation and framebuffer, and no
     * newFrameReady.
     */
    protected void updateTargetsForVideoCameraUsingCacheTexture(long frameTime)
    {
        int count = mTargets.size();
        for (int index = 0; index < count; index++) {
            SelesContext.SelesInput currentTarget = mTargets.get(index);

            if (!currentTarget.isEnabled()) {
                continue;
            }
            int textureIndex = mTargetTextureIndices.get(index).intValue();
            currentTarget.setInputRotation(mOutputRotation, textureIndex);
            if (currentTarget != getTargetToIgnoreForUpdates()) {
                currentTarget.setInputSize(mInputTextureSize, textureIndex);
                currentTarget.setCurrentlyReceivingMonochromeInput(currentTarget.wantsMonochromeInput());
            }

            currentTarget.setInputFramebuffer(mOutputFramebuffer, textureIndex);
        }

        count = mTargets.size();
        for (int index = 0; index < count; index++) {
            SelesContext.SelesInput currentTarget = mTargets.get(index);
            if (!currentTarget.isEnabled())
                continue;

            if (currentTarget != getTargetToIgnoreForUpdates())
                currentTarget.newFrameReady(frameTime, mTargetTextureIndices.get(index).intValue());
        }
    }

    protected boolean isEnableDecodeingMovieAudio() { return decodeAudioEnabled; }

    public void setEnableDecodeingMovieAudio(boolean enable) { decodeAudioEnabled = enable; }

    public boolean isLooping()
    {
        return looping;
    }

    /**
     * Applied at once if a decoder exists; otherwise startDecoding passes it on when it creates
     * one.
     */
    public void setLooping(boolean looping)
    {
        this.looping = looping;
        if (movieDecoder != null)
            movieDecoder.setLooping(looping);
    }

    /**
     * 视频开始加载完成时此方法会被调用
     */
    protected void onMovieEditLoaded(){}

    /**
     * 因失败视频加载无法继续操作
     */
    protected void onMovieEditLoadVideoFailed(){}

    /**
     * 当转码进度更新时此方法会被调用
     *
     * @param progress 已处理时间进度（百分比）
     * @param currentTimeUS 当前处理时间点
     * @param durationUS 处理总时间
     */
    protected void onMovieEditProgressChanged(long currentTimeUS, float progress, float durationUS){}

    /**
     * 转码完成时此方法会被调用
     */
    protected void onMovieEditProcessingComplete(){}

    /**
     * Reads under the same lock that runOnDraw and runTasks use.
     */
    protected boolean isOnDrawTasksEmpty()
    {
        synchronized (onDrawTasks) {
            return onDrawTasks.isEmpty();
        }
    }

    /**
     * Queues work for the next onDrawFrame. Callers must also request a render, or the task waits
     * for the next frame.
     */
    protected void runOnDraw(Runnable runnable){
        synchronized (onDrawTasks) {
            onDrawTasks.add(runnable);
        }
    }

    protected void runPendingOnDrawTasks() {
        runTasks(onDrawTasks);
    }

    /**
     * Clip-space corners in the order lower-left, lower-right, upper-left, upper-right. Every
     * texture table below follows this same vertex order.
     */
    private static final float[] cubeVertices = {
            -1.0F, -1.0F,   // 左下
            1.0F, -1.0F,    // 右下
            -1.0F, 1.0F,    // 左上
            1.0F, 1.0F      // 右上
    };

    /**
     * Each table gives the texture corner for each quad vertex. Right, for example, samples (0,1)
     * at the lower-left vertex, which turns the image by a quarter.
     */
    private static final float[] textureCoordsUp    = {
            0.0F, 0.0F,     // 左下
            1.0F, 0.0F,     // 右下
            0.0F, 1.0F,     // 左上
            1.0F, 1.0F      // 右上
    };

    private static final float[] textureCoordsRight = {
            0.0F, 1.0F,     // 左上
            0.0F, 0.0F,     // 左下
            1.0F, 1.0F,     // 右上
            1.0F, 0.0F,     // 右下
    };

    private static final float[] textureCoordsDown  = {
            1.0F, 1.0F,     // 右上
            0.0F, 1.0F,     // 左上
            1.0F, 0.0F,     // 右下
            0.0F, 0.0F,     // 左下
    };

    private static final float[] textureCoordsLeft  = {
            1.0F, 0.0F,     // 右下
            1.0F, 1.0F,     // 右上
            0.0F, 0.0F,     // 左下
            0.0F, 1.0F      // 左上
    };

    /**
     * Set through setVideoDataSource or setMoviePath, and read only when the decoder is first
     * created.
     */
    private TuSDKMediaDataSource videoDataSource;

    /**
     * Receives decoder callbacks. Video info, load, error, progress and completion hooks are
     * posted through ThreadHelper, while the two audio hooks are called directly on the caller's
     * thread.
     */
    private TuSDKMovieDecoder.TuSDKMovieDataDecoderDelegate decoderDelegate = new TuSDKMovieDecoder.TuSDKMovieDataDecoderDelegate()
    {
        public void onVideoDecoderInfoReady(TuSDKVideoInfo videoInfo)
        {
            // A transposed orientation swaps the texture size; for example 1920x1080 with a
            // transposed orientation gives an input size of 1080x1920.
            mInputRotation = videoInfo.videoOrientation;
            mInputTextureSize = videoInfo.videoOrientation.isTransposed() ? TuSdkSize.create(videoInfo.height, videoInfo.width) : TuSdkSize.create(videoInfo.width, videoInfo.height);

            ThreadHelper.post(new Runnable()
            {
                public void run()
                {
                    onMovieInfoAvailable(videoInfo);
                }

            });
        }

        public void onAudioDecoderInfoReady(MediaFormat audioInfo)
        {
            TuSDKMovieEditorBase.this.onAudioDecoderInfoReady(audioInfo);
        }

        // Only the first decoded frame counts. It marks the video loaded, stops the decoder and
        // calls onMovieEditLoaded, so loadVideo decodes just far enough to show a first frame.
        public void onVideoDecoderNewFrameAvailable()
        {
            if (!videoLoaded) {
                videoLoaded = true;
                ThreadHelper.post(new Runnable()
                {
                    public void run()
                    {
                        stopProcessing();
                        onMovieEditLoaded();
                    }
                });
            }
        }

        public void onAudioFrameDataAvailable(long presentationTimeUs, ByteBuffer data, MediaCodec.BufferInfo info)
        {
            TuSDKMovieEditorBase.this.onAudioFrameDataAvailable(presentationTimeUs, data, info);
        }

        // Any decoder error is reported only as a load failure; the error value is not passed on.
        public void onDecoderError(TuSDKMovieDecoder.TuSDKMovieDecoderError error)
        {
            ThreadHelper.post(new Runnable()
            {
                public void run()
                {
                    onMovieEditLoadVideoFailed();
                }
            });
        }

        public void onProgressChanged(long currentTimeUS, float progress, float durationUS)
        {
            ThreadHelper.post(new Runnable()
            {
                public void run()
                {
                    onMovieEditProgressChanged(currentTimeUS, progress, durationUS);
                }
            });
        }

        // Completion reaches onMovieEditProcessingComplete through notifyProcessingComplete on the
        // posted thread.
        public void onDecoderComplete()
        {
            ThreadHelper.post(new Runnable()
            {
                public void run()
                {
                    notifyProcessingComplete();
                }
            });
        }
    };


    public TuSDKTimeRange getTimeRange()
    {
        return timeRange;
    }

    public void setTimeRange(TuSDKTimeRange pTimeRange)
    {
        timeRange = pTimeRange;
    }

    public Context getContext()
    {
        return context;
    }

    protected void onFilterChanged(){}

    protected boolean isProcessing()
    {
        return processing;
    }

    protected boolean isProcessPaused() {
        return processPaused;
    }

    /**
     * Acts only while processing and not yet paused. Clearing processing lets a later
     * startProcessing start decoding again.
     */
    protected void pauseProcessing()
    {
        if ((processing) && (!processPaused)) {
            processPaused = true;
            processing = false;
            if (movieDecoder != null) {
                movieDecoder.pause();
            }
        }
    }

    /**
     * Uses the trim duration only when the range is valid and no longer than the actual duration;
     * for example, with an actual duration of 10, a range of 4 gives 4 and a range of 12 gives 10.
     */
    public float getVideoDuration()
    {
        if ((getTimeRange() != null) && (getTimeRange().isValid()) && (getTimeRange().duration() <= getVideoActualDuration()))
            return getTimeRange().duration();
        return getVideoActualDuration();
    }

    /**
     * Converts decoder microseconds to seconds; for example 12,500,000 becomes 12.5. Returns 0
     * when there is no decoder.
     */
    public float getVideoActualDuration()
    {
        if (movieDecoder != null)
            return movieDecoder.getVideoDurationTimeUS() / 1000000.0F;
        return 0.0F;
    }

    /**
     * Rounds the decoder progress to two decimals by formatting and parsing it, for example 0.4567
     * to 0.46. Locale.US keeps the decimal point a dot so that parseFloat accepts it.
     */
    public float getMovieProgress() {
        if ((movieDecoder != null) && (getVideoActualDuration() != 0.0F)) {
            return Float.parseFloat(String.format(Locale.US, "%.2f", Float.valueOf(movieDecoder.getProgress())));
        }
        return 0.0F;
    }

    public TuSDKMediaDataSource getVideoDataSource()
    {
        return videoDataSource;
    }

    /**
     * Ignored while processing, and the source only matters before the decoder is first created.
     */
    public void setVideoDataSource(TuSDKMediaDataSource source)
    {
        if (isProcessing()) {
            TLog.d("Please set 'moviePath' before processing");
            return;
        }
        videoDataSource = source;
    }

    /**
     * 设置水印图片，与{@link #setWaterMarkPosition(TuSdkWaterMarkOption.WaterMarkPosition)}配合使用。
     * @param waterMarkImage 水印图片
     */
    public void setWaterMarkImage(Bitmap waterMarkImage)
    {
        this.waterMarkImage = waterMarkImage;
    }

    public Bitmap getWaterMarkImage()
    {
        return waterMarkImage;
    }

    /**
     * 设置水印位置，与{@link #setWaterMarkImage(Bitmap)}配合使用。
     * @param waterMarkPosition 水印位置
     */
    public void setWaterMarkPosition(TuSdkWaterMarkOption.WaterMarkPosition waterMarkPosition)
    {
        this.waterMarkPosition = waterMarkPosition;
    }

    public TuSdkWaterMarkOption.WaterMarkPosition getWaterMarkPosition()
    {
        return waterMarkPosition;
    }

    /**
     * Lazily uses the default setting. videoSize is overwritten with getOutputSize on every call,
     * so a size given through setVideoEncoderSetting is replaced when read.
     */
    public final TuSDKVideoEncoderSetting getVideoEncoderSetting()
    {
        if (encoderSetting == null) {
            encoderSetting = TuSDKVideoEncoderSetting.getDefaultRecordSetting();
        }
        encoderSetting.videoSize = getOutputSize();
        return encoderSetting;
    }

    /**
     * The given object is stored as is. When the resolution or bitrate feature is disabled, a
     * non-default size or quality is reset to the default inside that same object.
     */
    public final void setVideoEncoderSetting(TuSDKVideoEncoderSetting videoEncoderSetting)
    {
        this.encoderSetting = videoEncoderSetting;

        if ((!SdkValid.shared.videoEditorResolutionEnabled()) && (videoEncoderSetting != null) && (!videoEncoderSetting.videoSize.equals(TuSDKVideoEncoderSetting.getDefaultRecordSetting().videoSize))) {
            TLog.e("You are not allowed to change video editor resolution, please see http://tusdk.com");
            videoEncoderSetting.videoSize = TuSDKVideoEncoderSetting.getDefaultRecordSetting().videoSize;
        }

        if ((!SdkValid.shared.videoEditorBitrateEnabled()) && (videoEncoderSetting != null) && (!videoEncoderSetting.videoQuality.equals(TuSDKVideoEncoderSetting.getDefaultRecordSetting().videoQuality))) {
            TLog.e("You are not allowed to change video editor bitrate, please see http://tusdk.com");
            videoEncoderSetting.videoQuality = TuSDKVideoEncoderSetting.getDefaultRecordSetting().videoQuality;
        }
    }

    public void setMoviePath(String path)
    {
        setVideoDataSource(TuSDKMediaDataSource.create(path));
    }

    /**
     * Times are relative to the trim start; for example, with a start of 2,000,000 us, seeking to
     * 500,000 us makes the decoder seek to 2,500,000 us. Negative times, and calls made before a
     * decoder exists, are ignored.
     */
    public void seekTimeUs(long timeUs)
    {
        if (timeUs < 0L)
            return ;

        if (movieDecoder != null)
        {
            if ((getTimeRange() != null) && (getTimeRange().isValid())) {
                timeUs += getTimeRange().getStartTimeUS();
            }
            movieDecoder.seekTimeUs(timeUs);
        }
    }

    /**
     * 视频已加载或正在处理时调用无效
     */
    public void loadVideo()
    {
        if ((videoLoaded) || (processing)) {
            return;
        }
        // A missing or invalid source calls the failure hook right away on the caller's thread,
        // without posting.
        if ((videoDataSource == null) || (!videoDataSource.isValid()))
        {
            TLog.e("The video path is invalid ： %s", videoDataSource);
            onMovieEditLoadVideoFailed();
            return;
        }

        // The surface task has to be queued before the decoding task so that prepare gets a real
        // Surface.
        setupSurfaceTexture();
        startDecoding();
    }

    /**
     * Needs a finished load. A second call while processing returns early; otherwise startDecoding
     * queues another prepare and start on the existing decoder.
     */
    protected void startProcessing()
    {
        if (!videoLoaded) {
            TLog.e("Please call loadVideo() before startProcessing()");
            return;
        }
        if (processing) return;

        processing = true;
        processPaused = false;
        startDecoding();
    }

    /**
     * Resets all three flags, so onDrawFrame stops forwarding frames until the next one arrives.
     */
    protected void stopProcessing()
    {
        processing = false;
        frameAvailable = false;
        processPaused = false;
        if (movieDecoder != null) {
            movieDecoder.stop();
        }
    }

    /**
     * 切换滤镜(Switch filter)
     *
     * @param code
     *            滤镜代码(Filter code)
     */
    protected void switchFilter(final String code, final boolean notify)
    {
        if (!SdkValid.shared.videoEditorFilterEnabled()) {
            TLog.e("You are not allowed to user editro filter, please see http://tusdk.com");
            return;
        }
        // The checks run on the GL thread when the task executes. A null code, a change already in
        // progress, or the code already applied all make the task return without changes.
        runOnDraw(new Runnable() {
            public void run() {
                // S1. 检测切换滤镜的有效性(Check if the filter code is valid)
                if ((code == null) || (isFilterChanging()))
                    return;

                // S2. 检测滤镜代码和原滤镜代码是否一致(Check if the code are the same as original filter)
                if ((mFilterWrap != null) && (mFilterWrap.equalsCode(code)))
                    return;
                // S3. 应用滤镜(Apply filter)
                filterChanging = true;
                applyFilter(code, notify);
            }
        });
        // Requested so that the queued filter task runs even while no frames are arriving.
        requestPreviewRender();
    }

    /**
     * 应用滤镜包装对象
     *
     * @param paramFilterWrap 滤镜包装对象
     */
    protected void applyFilterWrap(FilterWrap paramFilterWrap) {
        // Binds the wrap to the preview view. It is called again on every filter change and by
        // updateOutputFilter.
        paramFilterWrap.bindWithCameraView(mPreviewView);
    }

    /**
     * Restarts the benchmark; averageFrameDurationDuringCapture is NaN until the next timed frame.
     */
    public void resetBenchmarkAverage()
    {
        totalFrameTimeMs = 0L;
        frameCount = 0L;
    }


    /**
     * 设置输出显示区域
     *
     * @param outputRegion 显示区域
     */
    public void setOutputRegion(RectF outputRegion)
    {
        mOutputRegion = outputRegion;
    }

    /**
     * 获取输出显示区域
     */
    public RectF getOutputRegion()
    {
        return mOutputRegion;
    }

    /**
     * 是否加载完成
     *
     * @return true or false
     */
    protected boolean isVideoLoaded()
    {
        return videoLoaded;
    }

    protected SelesView buildSelesView()
    {
        if (holderView == null) {
            TLog.e("Can not find holderView");
            return mPreviewView;
        }

        if (mPreviewView == null) {
            mPreviewView = new SelesView(getContext());
            mPreviewView.setRenderer(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);

            holderView.addView(mPreviewView, 0, params);
        }
        return mPreviewView;
    }


    /**
     * 输出分辨率 未设置时使用视频原有分辨率
     *
     * @param size 输出尺寸
     */
    public void setOutputSize(TuSdkSize size)
    {
        if (!SdkValid.shared.videoEditorResolutionEnabled()) {
            TLog.e("You are not allowed to change video editor resolution, please see http://tusdk.com");
            return;
        }
        outputSize = size;
    }

    /**
     * Returns 0x0 without video info. Otherwise it starts from the displayed size, with width and
     * height swapped for transposed orientations. A set outputSize of exactly the same ratio wins
     * only without an output region, and it is also written into the video info. With a region,
     * the size is scaled by the region's width and height fractions; for example, 720x1280 with a
     * region 0.5 wide and 1 high gives 360x1280.
     */
    protected final TuSdkSize getOutputSize()
    {
        // 获取视频信息
        TuSDKVideoInfo videoInfo = getVideoInfo();
        // 视频信息不可用
        if (videoInfo == null) {
            return TuSdkSize.create(0, 0);
        }
        // 输出视频尺寸
        TuSdkSize videoSize = TuSdkSize.create(videoInfo.width, videoInfo.height);
        if (videoInfo.videoOrientation.isTransposed()) {
            videoSize = TuSdkSize.create(videoInfo.height, videoInfo.width);
        }
        // setOutputSize
        if ((outputSize != null) && (outputSize.isSize()) && (outputSize.getRatioFloat() == videoSize.getRatioFloat()) && (getOutputRegion() == null)) {
            videoInfo.width = outputSize.width;
            videoInfo.height = outputSize.height;
            return outputSize;
        }

        // setOutputRegion
        if (getOutputRegion() != null) {
            float widthRatio = getOutputRegion().width();
            float heightRatip = getOutputRegion().height();
            videoSize = TuSdkSize.create((int)(videoSize.width * widthRatio), (int)(videoSize.height * heightRatip));
        }
        return videoSize;
    }

    /**
     * 获取当前的视频信息
     *
     * @return 视频信息
     */
    public TuSDKVideoInfo getVideoInfo()
    {
        if (movieDecoder != null)
            return movieDecoder.getVideoInfo();
        return null;
    }

    /**
     * 获取当前处理帧时间
     *
     * @return 帧时间（us）
     */
    public long getCurrentSampleTimeUs()
    {
        // Sample times after the trim start become relative; for example, a start of 2,000,000 and
        // a sample of 2,300,000 give 300,000. A sample at or before the start is returned
        // unchanged, clamped at zero.
        if (movieDecoder == null) {
            return 0;
        }
        long currentSampleTimeUs = movieDecoder.getCurrentSampleTimeUs();
        if ((getTimeRange() != null) && (getTimeRange().isValid()) && (currentSampleTimeUs > getTimeRange().getStartTimeUS())) {
            return currentSampleTimeUs - getTimeRange().getStartTimeUS();
        }
        return Math.max(0, currentSampleTimeUs);
    }

    /**
     * 视频帧输入纹理
     *
     * @return SurfaceTexture
     */
    protected SurfaceTexture getSurfaceTexture()
    {
        return surfaceTexture;
    }

    /**
     * 获取输入图片裁剪区域
     *
     * @return 裁剪区域
     */
    protected RectF getCropRegion() {
        // Returns null without an output region or video info. Left and top come from the region,
        // and right and bottom add the ratio of the computed output size to the input size. For
        // example, if computerOutSize returns 720x720 for a 720x1280 input, the region spans 1
        // across and 0.5625 down.
        if ((mOutputRegion == null) || (getVideoInfo() == null)) {
            return null;
        }
        RectF cropRegion = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
        TuSdkSize inputSize = TuSdkSize.create(getVideoInfo().width, getVideoInfo().height);
        if (getVideoInfo().videoOrientation.isTransposed()) {
            inputSize = TuSdkSize.create(inputSize.height, inputSize.width);
        }
        TuSdkSize outputSize = RectHelper.computerOutSize(inputSize, getVideoEncoderSetting().videoSize.getRatioFloat(), true);
        cropRegion.left = mOutputRegion.left;
        cropRegion.top = mOutputRegion.top;
        cropRegion.right = ((float) outputSize.width / inputSize.width + cropRegion.left);
        cropRegion.bottom = ((float) outputSize.height / inputSize.height + cropRegion.top);
        return cropRegion;
    }

    public final boolean isFilterChanging() {
        return filterChanging;
    }

    /**
     * 更新滤镜
     */
    protected void updateOutputFilter()
    {
        // Rebinds the current filter to the preview view, and does nothing when there is no wrap
        // or no filter.
        if ((mFilterWrap != null) && (mFilterWrap.getFilter() != null)) {
            applyFilterWrap(mFilterWrap);
        }
    }

    /**
     * Accepts a normal filter code, a scene effect code, or an empty or null code. It switches
     * without calling onFilterChanged, and a null code is later ignored by switchFilter's task.
     */
    public void switchSceneEffect(String code)
    {
        if (!SdkValid.shared.videoEditorEffectsfilterEnabled()) {
            TLog.e("You are not allowed to use effect filter, please see http://tusdk.com");
            return;
        }

        if ((!FilterManager.shared().isNormalFilter(code)) && (!TextUtils.isEmpty(code)) && (!FilterManager.shared().isSceneEffectFilter(code))) {
            TLog.e("%s : Invalid scene effect code, please see http://tusdk.com",
                    code);
            return;
        }
        switchFilter(code, false);
    }

    /**
     * Same checks as switchSceneEffect, but for particle effect codes; the switch also does not
     * notify onFilterChanged.
     */
    public void switchParticleEffect(String code)
    {
        if (!SdkValid.shared.videoEditorParticleEffectsFilterEnabled()) {
            TLog.e("You are not allowed to user editor particle effect, please see http://tusdk.com");
            return;
        }
        if ((!FilterManager.shared().isNormalFilter(code)) && (!TextUtils.isEmpty(code)) && (!FilterManager.shared().isParticleEffectFilter(code)))
        {
            TLog.e("%s : Invalid particle effect code, please see http://tusdk.com", code);
            return;
        }

        switchFilter(code, false);
    }
}
