/*
 * Plays a media file by driving a surface video decoder and an audio decoder on the same path, and
 * both decoders share one TuSdkMediaFilePlaySync. Decoded video frames go into a
 * SelesSurfaceReceiver, whose output targets the filter bridge. Frame events reach the listener
 * directly, while state and completion events are posted to it through ThreadHelper. Calls must
 * follow the lifecycle: setFilePath and setListener, then load, then initInGLThread on the GL
 * thread, after which newFrameReadyInGLThread, pause, resume and seekTo take effect, and finally
 * release. Each lifecycle method checks lifecycleState and quietly returns or logs a warning when
 * called out of order.
 */
package org.lasque.tusdk.core.media.suit;

import android.graphics.SurfaceTexture;

import java.io.File;

import org.lasque.tusdk.core.api.extend.TuSdkAudioRender;
import org.lasque.tusdk.core.api.extend.TuSdkFilterBridge;
import org.lasque.tusdk.core.api.extend.TuSdkMediaPlayerListener;
import org.lasque.tusdk.core.api.extend.TuSdkSurfaceDraw;
import org.lasque.tusdk.core.media.codec.decoder.TuSdkAudioFileDecoder;
import org.lasque.tusdk.core.media.codec.decoder.TuSdkDecoderListener;
import org.lasque.tusdk.core.media.codec.decoder.TuSdkVideoFileSurfaceDecoder;
import org.lasque.tusdk.core.media.codec.exception.TuSdkTaskExitException;
import org.lasque.tusdk.core.media.codec.sync.TuSdkMediaFilePlaySync;
import org.lasque.tusdk.core.seles.sources.SelesSurfaceReceiver;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.ThreadHelper;

/**
 * 文件播放器
 */
public class TuSdkMediaFilePlayer {

    // 视频解码器
    private TuSdkVideoFileSurfaceDecoder videoDecoder;
    // 音频解码器
    private TuSdkAudioFileDecoder audioDecoder;

    // 音频渲染器
    private TuSdkAudioRender audioRender;
    // 视频图像接收器
    private SelesSurfaceReceiver surfaceReceiver;
    // 视频图像渲染器
    private TuSdkSurfaceDraw surfaceDraw;
    // 播放文件路径
    String filePath;
    // 是否循环播放
    private boolean looping;
    // 渲染链路
    private TuSdkFilterBridge filterBridge;
    // 监听器
    TuSdkMediaPlayerListener listener;
    // -1 = 未初始化 0 = 已初始化 1 = 初始化渲染资源, 2 = 停止释放状态
    private int lifecycleState = -1;
    // -1 = 未解码 0 = 播放, 1 = 暂停
    private int playState = -1;
    // 音视频同步器
    private final TuSdkMediaFilePlaySync mediaSync;

    /**
     * TuSdkMediaFilePlayer used to play a media file.
     */
    public TuSdkMediaFilePlayer() {
        // The sync is created once here so that both decoders built in setupPlayback share the
        // same instance.
        mediaSync = new TuSdkMediaFilePlaySync();
        this.filterBridge = new TuSdkFilterBridge();
    }

    /**
     * play a simplest media.
     *
     * @param filePath media path
     * @param isLooping if loop playing.
     * @param listener play listener.
     */
    public static TuSdkMediaFilePlayer playMedia(String filePath, boolean isLooping, TuSdkMediaPlayerListener listener) {
        // Returns null when load fails, such as when the video decoder cannot start; setFilePath
        // only logs an invalid path, so load then runs with filePath still null.
        TuSdkMediaFilePlayer player = new TuSdkMediaFilePlayer();
        player.setFilePath(filePath);
        player.setListener(listener);
        if (!player.load(isLooping)) return null;
        return player;
    }

    @Override
    protected void finalize() throws Throwable {
        // release is guarded by lifecycleState, so a player that is already released only logs a
        // warning here.
        release();
        super.finalize();
    }

    /** 渲染链路 */
    public TuSdkFilterBridge getFilterBridge() {
        return filterBridge;
    }

    /**
     * After assembling the filter chain in opengl thread, you need to call init, which will initialize the surface texture.
     */
    public void initInGLThread() {
        // Allowed only in state 0 (loaded but not yet initialised or released); success moves to
        // state 1, which pause, resume, seekTo and newFrameReadyInGLThread require.
        if (surfaceReceiver == null || lifecycleState != 0) {
            TLog.w("%s initInGLThread need after load, before release.", "TuSdkMediaFilePlayer");
            return;
        }
        lifecycleState = 1;
        surfaceReceiver.initInGLThread();
    }

    /**
     * 设置文件路径
     */
    public void setFilePath(String filePath) {
        // A null or missing path is rejected and the previous filePath is kept, so the decoders
        // created later read the last accepted path.
        if (filePath == null || !new File(filePath).exists()) {
            TLog.w("%s setFilePath not exists: %s", "TuSdkMediaFilePlayer", filePath);
            return;
        }
        this.filePath = filePath;
    }

    /**
     * 获取是否正在播放
     */
    public boolean isPlaying() {
        // playState becomes 0 only through resume, so a freshly loaded player reports false until
        // resume is called, and release resets it to -1.
        return playState == 0;
    }

    /**
     * 播放状态监听器
     */
    public void setListener(TuSdkMediaPlayerListener listener) {
        this.listener = listener;
    }

    /** 是否倒序播放 */
    public boolean isReverse() {
        return reverse;
    }

    /** 是否倒序播放 */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * 设置音频渲染器
     *
     * @param render 渲染器实例
     */
    public void setAudioRender(TuSdkAudioRender render) {
        this.audioRender = render;
        // The render is stored for the decoder that load creates later, and is also pushed to an
        // existing audio decoder, so it may be set before or after load.
        if (audioDecoder != null) audioDecoder.setAudioRender(render);
    }

    /**
     * 设置表面渲染器
     */
    public void setSurfaceDraw(TuSdkSurfaceDraw tuSdkSurfaceDraw) {
        this.surfaceDraw = tuSdkSurfaceDraw;
        // filterBridge is null after release, so a draw set at that point is only stored.
        if (filterBridge != null)
            filterBridge.setSurfaceDraw(tuSdkSurfaceDraw);
    }

    /** 播放速度浮点数 */
    public void setSpeed(float speed) {
        // Zero and negative speeds are rejected and the previous speed is kept, which defaults to
        // 1.
        if (speed <=0) {
            TLog.w("%s setSpeed need greater than 0.", "TuSdkMediaFilePlayer");
            return;
        }
        this.playSpeed = speed;
    }

    /** 播放速度浮点数 */
    public float speed() {
        return playSpeed;
    }

    /**
     * 准备播放
     *
     * @param looping 是否循环播放
     * @return 预处理是否成功
     */
    public boolean load(boolean looping) {
        // Only a fresh player can load; lifecycleState moves to 0 before setup, so even a failed
        // setup blocks a second load.
        if (lifecycleState != -1) {
            TLog.w("%s repeated loading is not allowed.", "TuSdkMediaFilePlayer");
            return false;
        }
        this.looping = looping;
        this.lifecycleState = 0;
        return setupPlayback();
    }

    /**
     * 更新视频图像纹理
     */
    public void newFrameReadyInGLThread() {
        // Requires state 1, which means initInGLThread has run; the texture update is stamped with
        // the current System.nanoTime().
        if (surfaceReceiver == null || lifecycleState != 1) {
            TLog.w("%s newFrameReadyInGLThread need after load, before release.", "TuSdkMediaFilePlayer");
            return;
        }
        surfaceReceiver.updateSurfaceTexImage(System.nanoTime());
    }

    /**
     * 播放跳转至指定位置
     */
    public void seekTo(long pos) {
        // Mode 2 is passed unchanged to both decoders; nothing happens unless the GL resources are
        // initialised (state 1).
        seekDecoders(pos, 2);
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Ignored outside state 1 and when already paused, so listeners are notified only on a
        // real change to 1.
        if (lifecycleState != 1 || playState == 1) return;
        playState = 1;
        if (videoDecoder != null) videoDecoder.pause();
        if (audioDecoder != null) audioDecoder.pause();
        notifyStateChanged();
    }

    /**
     * 恢复播放
     */
    public void resume() {
        // Ignored outside state 1 and when already playing; this is the only place playState
        // becomes 0.
        if (lifecycleState != 1 || playState == 0) return;
        playState = 0;
        if (videoDecoder != null) videoDecoder.resume();
        if (audioDecoder != null) audioDecoder.resume();
        notifyStateChanged();
    }

    /**
     * 释放播放器
     */
    public void release() {
        // Entering state 2 first makes any later call return here, including finalize and the
        // release posted by completeWithError.
        if (lifecycleState == 2) {
            TLog.w("%s stop release a run state.", "TuSdkMediaFilePlayer");
            return;
        }

        // 停止释放状态
        lifecycleState = 2; playState = -1;
        // Listeners receive -1 after release.
        notifyStateChanged();

        // 停止同步器
        mediaSync.release();

        // Each resource is nulled after it is destroyed, so the null checks in other methods skip
        // it.
        if (surfaceReceiver != null) {
            surfaceReceiver.destroy();
            surfaceReceiver = null;
        }

        if (filterBridge != null) {
            filterBridge.destroy();
            filterBridge = null;
        }

        if (audioDecoder != null) {
            audioDecoder.release();
            audioDecoder = null;
        }

        if (videoDecoder != null) {
            videoDecoder.release();
            videoDecoder = null;
        }
    }

    /**
     * 准备SurfaceReceiver并创建出视频解码器与音频解码器
     */
    private boolean setupPlayback() {
        // The receiver forwards its image to filterBridge at index 0 and reports each new frame
        // through the listener's onFrameAvailable.
        surfaceReceiver = new SelesSurfaceReceiver();
        surfaceReceiver.addTarget(filterBridge, 0);
        surfaceReceiver.setSurfaceTextureListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                if (listener != null) listener.onFrameAvailable();
            }
        });

        videoDecoder = new TuSdkVideoFileSurfaceDecoder();
        videoDecoder.setFilePath(this.filePath);
        videoDecoder.setListener(videoListener);
        videoDecoder.setSurfaceReceiver(surfaceReceiver);
        videoDecoder.setMediaSync(mediaSync);
        // A video start failure ends setup: release and onCompleted are posted for later, and
        // returning false makes load fail.
        if (!videoDecoder.start()) {
            completeWithError(new Exception(String.format("%s VideoFileDecoder start failed", "TuSdkMediaFilePlayer")));
            return false;
        }

        audioDecoder = new TuSdkAudioFileDecoder();
        audioDecoder.setAudioRender(this.audioRender);
        audioDecoder.setFilePath(this.filePath);
        audioDecoder.setListener(audioListener);
        audioDecoder.setMediaSync(mediaSync);
        // 如果错误, 仍然可以正常播放只是无声了
        if (!audioDecoder.start()) audioDecoder = null;

        return true;
    }

    /**
     * 执行解码器跳转
     */
    private void seekDecoders(long pos, int mode) {
        // 仅在初始化渲染资源后可跳转
        if (lifecycleState != 1) return;

        if (videoDecoder != null) videoDecoder.seekTo(pos, mode);
        if (audioDecoder != null) audioDecoder.seekTo(pos, mode);
    }

    /**
     * 异常结束
     *
     * @param error 异常信息
     */
    private void completeWithError(final Exception error) {
        // Posted through ThreadHelper, so release and onCompleted run later rather than inside the
        // caller; release runs first, so the listener sees a stopped player.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                release();
                if (listener == null) return;
                listener.onCompleted(error, filePath, 1);
            }
        });
    }

    // MARK: Notifier
    /**
     * mediaState notify
     */
    private void notifyStateChanged() {
        final int state = playState;
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                // playState is captured when posting, so it reports the state at that time
                // rather than when the runnable runs.
                listener.onStateChanged(state);
            }
        });
    }

    /**
     * A video error ends playback through completeWithError; a null error marks the end of the
     * buffer stream and is only logged.
     */
    private TuSdkDecoderListener videoListener = new TuSdkDecoderListener() {
        @Override
        public void onDecoderCompleted(Exception e) {
            if (e != null) {
                completeWithError(e);
                return;
            }
            TLog.d("%s VideoDecoderListener process buffer stream end", "TuSdkMediaFilePlayer");
        }
    };

    private TuSdkDecoderListener audioListener = new TuSdkDecoderListener() {
        @Override
        public void onDecoderCompleted(Exception e) {
            // 如果停了, 这里需要结束妥当
            if (e != null && e instanceof TuSdkTaskExitException) {
                // A task-exit exception ends the whole player; any other audio error is only
                // logged and playback continues without sound.
                completeWithError(e);
                return;
            } else if (e != null) {
                TLog.e(e, "%s AudioDecoderListener catch a exception, skip audio and ignore.", "TuSdkMediaFilePlayer");
            }
            // The end-of-stream message is skipped when the sync reports that audio decoding
            // crashed.
            if (!mediaSync.isAudioDecodeCrashed()) TLog.d("%s AudioDecoderListener process buffer stream end", "TuSdkMediaFilePlayer");
        }
    };

    /**
     * Defaults to 1; setSpeed keeps it above zero.
     */
    private float playSpeed = 1;
    // 默认为前进
    private boolean reverse = false;
}
