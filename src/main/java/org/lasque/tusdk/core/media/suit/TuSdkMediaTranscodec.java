/*
 * Joins one or more media files into a single output file by decoding each input in turn and
 * re-encoding it into one muxer. Video frames from a per-file surface decoder go to a
 * SelesSurfaceReceiver, which feeds the video encoder; decoded audio feeds an optional audio
 * encoder, and both encoders write to a muxer that targets a temporary file. The shared mediaSync
 * object tracks the current file index, per-file decode completion, timestamps and progress, and
 * it decides when the next file may start. The state field gates the order of calls: inputs,
 * output path and formats are set while it is -1, run moves it to 0, and stop moves it to 1. When
 * mediaSync reports that encoding is complete, the temporary file is renamed to the output path,
 * and stop and the completion callback are posted through ThreadHelper.
 */
package org.lasque.tusdk.core.media.suit;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.api.extend.TuSdkAudioRender;
import org.lasque.tusdk.core.api.extend.TuSdkMediaProgress;
import org.lasque.tusdk.core.api.extend.TuSdkSurfaceRender;
import org.lasque.tusdk.core.media.codec.decoder.TuSdkAudioFileDecoder;
import org.lasque.tusdk.core.media.codec.decoder.TuSdkDecoderListener;
import org.lasque.tusdk.core.media.codec.decoder.TuSdkVideoFileSurfaceDecoder;
import org.lasque.tusdk.core.media.codec.encoder.TuSdkAudioEncoder;
import org.lasque.tusdk.core.media.codec.encoder.TuSdkEncoderListener;
import org.lasque.tusdk.core.media.codec.encoder.TuSdkMediaFileMuxer;
import org.lasque.tusdk.core.media.codec.encoder.TuSdkVideoSurfaceEncoder;
import org.lasque.tusdk.core.media.codec.encoder.TuSdkVideoSurfaceEncoderListener;
import org.lasque.tusdk.core.media.codec.encoder.TuSdkVideoSurfaceEncoderListenerImpl;
import org.lasque.tusdk.core.media.codec.exception.TuSdkTaskExitException;
import org.lasque.tusdk.core.media.codec.extend.TuSdkCodecCapabilities;
import org.lasque.tusdk.core.media.codec.sync.TuSdkMediaTrascodecSync;
import org.lasque.tusdk.core.seles.extend.SelesVerticeCoordinateCropBuilder;
import org.lasque.tusdk.core.seles.sources.SelesSurfaceReceiver;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.FileHelper;
import org.lasque.tusdk.core.utils.StringHelper;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.ThreadHelper;

/**
 * TuSDK 多媒体转码器
 *
 */
@TargetApi(18)
public class TuSdkMediaTranscodec {
    // 输入源
    private final List<String> inputFilePaths = new ArrayList<String>(5);
    // 媒体添加同步控制器
    private final TuSdkMediaTrascodecSync mediaSync = new TuSdkMediaTrascodecSync();
    // TuSDK表面渲染器
    private TuSdkSurfaceRender surfaceRender;

    // TuSDK音频渲染器
    private TuSdkAudioRender audioRender;
    // 输出尺寸
    private TuSdkSize outputSize;
    // 输出路径
    private String outputFilePath;
    // 媒体转码器/流
    private SelesSurfaceReceiver surfaceReceiver;
    /**
     * Created by setOutputVideoFormat and required by run; it is left null when the encoder
     * rejects the format.
     */
    private TuSdkVideoSurfaceEncoder videoEncoder;
    /**
     * Optional: when null, no audio is decoded or encoded, and mediaSync is told at setup that
     * audio encoding is already complete.
     */
    private TuSdkAudioEncoder audioEncoder;
    /**
     * Writes to tempFile, not to outputFilePath; the output path only receives the file through
     * the rename in finishTranscode.
     */
    private TuSdkMediaFileMuxer muxer;
    /**
     * Recreated for every input file in decodeNextFile and released once that file's video is
     * finished.
     */
    private TuSdkVideoFileSurfaceDecoder videoDecoder;
    /**
     * Recreated per input file like the video decoder, but only when an audio encoder exists.
     */
    private TuSdkAudioFileDecoder audioDecoder;

    // 回调
    private TuSdkMediaProgress progressCallback;
    // 上次处理的数据源
    private String currentInputPath;
    // 离屏编码完成
    private TuSdkVideoSurfaceEncoderListener videoEncoderListener = new TuSdkVideoSurfaceEncoderListenerImpl() {
        // On success, reports progress 1 before finishing; on failure, passes the exception on so
        // finishTranscode ends the whole task at once.
        @Override
        public void onEncoderCompleted(Exception e) {
            if (e == null) {
                TLog.d("%s encodec Video updatedToEOS", TuSdkMediaTranscodec.class.getSimpleName());
                dispatchProgress(true);
            } else {
                TLog.e(e, "%s VideoEncoderListener thread catch exception, The thread will exit.", TuSdkMediaTranscodec.class.getSimpleName());
            }
            // The video and audio encoder listeners both end here; with a null exception,
            // finishTranscode returns until mediaSync says encoding is complete, so only the last
            // listener to finish completes the task.
            finishTranscode(e);
        }

        @Override
        public void onEncoderUpdated(MediaCodec.BufferInfo bufferInfo) {
            // Each encoded video buffer triggers a progress report computed by mediaSync.
            dispatchProgress(false);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // After stop, surfaceReceiver is null, so nothing is initialised then.
            if (surfaceReceiver == null)
                return;

            // Runs the receiver's GL setup inside the encoder's GL thread that delivers this
            // callback.
            surfaceReceiver.initInGLThread();
        }

        @Override
        public void onEncoderDrawFrame(long loopsUs, boolean draw)
        {
            // Whether and when a frame is drawn is decided by mediaSync, which is given both the
            // receiver and the encoder.
            mediaSync.syncVideoEncodecDrawFrame(loopsUs, draw, surfaceReceiver, videoEncoder);
        }
    };

    // 离屏解码完成
    private TuSdkDecoderListener videoDecoderListener = new TuSdkDecoderListener() {
        @Override
        public void onDecoderCompleted(Exception e) {
            // 出现错误停止解码
            if (e != null) {
                // A video decoding error aborts the whole transcode; no further input files are
                // decoded.
                finishTranscode(e);
                return;
            }

            // On a normal end of stream, silence is filled if audio decoding crashed, then the
            // video path for this file is closed, which may start the next file.
            TLog.d("%s VideoDecoderListenerprocess buffer stream end", TuSdkMediaTranscodec.class.getSimpleName());
            // 停止或填充空白音频帧
            fillAudioSilence();
            // 当前视频停止输出
            onVideoDecodeFinished();
        }
    };

    /**
     * 填充空白音频帧
     */
    private void fillAudioSilence() {
        // Only acts when audio decoding crashed; otherwise the decoder itself supplies audio for
        // this file's span.
        if (!mediaSync.isAudioDecodeCrashed())
            return;

        if (audioEncoder != null) {
            // Passes the last video end time, the total duration and whether this is the last
            // file, so the encoder can fill the gap with mute data.
            audioEncoder.autoFillMuteData(
                mediaSync.lastVedioEndTimeUs(),
                mediaSync.totalDurationUs(),
                mediaSync.isLast());
        }
    }

    // 音频解码完成
    private TuSdkDecoderListener audioDecoderListener = new TuSdkDecoderListener() {
        @Override
        public void onDecoderCompleted(Exception e) {
            // 出现错误停止解码
            if (e != null && e instanceof TuSdkTaskExitException) {
                // A TuSdkTaskExitException ends the whole transcode; any other audio error is only
                // logged, and the file's audio is treated as finished so video can go on.
                finishTranscode(e);
                return;
            } else if (e != null) {
                TLog.e(e, "%s AudioDecoderListener catch a exception, skip audio and ignore.", TuSdkMediaTranscodec.class.getSimpleName());
            }

            // The end-of-stream log is skipped for a crashed audio decode, since that case was
            // already logged above.
            if (!mediaSync.isAudioDecodeCrashed()) {
                TLog.d("%s AudioDecoderListener process buffer stream end", TuSdkMediaTranscodec.class.getSimpleName());
            }
            // 当前音频停止输出
            onAudioDecodeFinished();
        }
    };

    // 音频编码完成
    private TuSdkEncoderListener audioEncoderListener = new TuSdkEncoderListener() {
        @Override
        public void onEncoderCompleted(Exception e) {
            if (e == null) {
                TLog.d("%s encodec Audio updatedToEOS", TuSdkMediaTranscodec.class.getSimpleName());
                // A clean audio end counts as full progress before finishTranscode checks whether
                // the video side is also done.
                dispatchProgress(true);
            } else {
                TLog.e(e, "%s AudioEncoderListener thread catch exception, The thread will exit.", TuSdkMediaTranscodec.class.getSimpleName());
            }
            finishTranscode(e);
        }

        @Override
        public void onEncoderUpdated(MediaCodec.BufferInfo bufferInfo) {
            // Audio buffers are only logged; progress is driven by the video encoder.
            TuSdkCodecCapabilities.logBufferInfo("AudioEncoderListener updated", bufferInfo);
        }
    };

    /**
     * 启动合并视频
     *
     * @param inputPaths  输入文件路径
     * @param outputFile  输出文件路径
     * @param videoFormat 视频编码信息
     * @param audioFormat 音频编码信息
     * @param callback    合并回调
     */
    public static TuSdkMediaTranscodec merge(List<String> inputPaths, String outputFile,
                                             MediaFormat videoFormat, MediaFormat audioFormat, TuSdkMediaProgress callback) {

        // Configures a fresh instance in the required order: inputs, output path, formats, then
        // run.
        TuSdkMediaTranscodec transcodec = new TuSdkMediaTranscodec();

        // Missing files are skipped with a warning, so an empty or all-missing list makes run
        // fail.
        transcodec.addInputFilePaths(inputPaths);
        transcodec.setOutputFilePath(outputFile);

        // A rejected video format leaves videoEncoder null and run then returns false; a rejected
        // audio format only drops audio.
        transcodec.setOutputVideoFormat(videoFormat);
        transcodec.setOutputAudioFormat(audioFormat);

        // stop only releases resources when run already set state to 0, meaning setupEncoders
        // failed; earlier run failures leave state at -1 and stop just logs.
        if (!transcodec.run(callback)) {
            transcodec.stop();
            return null;
        }
        return transcodec;
    }

    /**
     * 启动视频转码(合并视频的重载方法)
     *
     * @param inputFile   输入文件路径
     * @param outputFile  输出文件路径
     * @param videoFormat 视频编码信息
     * @param audioFormat 音频编码信息
     * @param callback    合并回调
     */
    public static TuSdkMediaTranscodec transcoding(String inputFile, String outputFile,
                                                   MediaFormat videoFormat, MediaFormat audioFormat, TuSdkMediaProgress callback) {

        // Wraps a single path in a one-item list so the single-file case uses the same merge path.
        List<String> inputPaths = new ArrayList<String>(1);
        inputPaths.add(inputFile);
        return merge(inputPaths, outputFile, videoFormat, audioFormat, callback);
    }

    /**
     * 输入文件 (必须在执行run前调用)
     *
     * @param inputFile 输入文件路径
     */
    public void addInputFile(File inputFile) {
        // Inputs can only be added in the initial state -1, before run.
        if (state != -1) {
            TLog.w("%s addInputFile need before run: %s", TuSdkMediaTranscodec.class.getSimpleName(), inputFile);
            return;
        }

        // Non-existent or null files are skipped with a warning; accepted files are stored as
        // absolute paths, in call order, which is the decoding order.
        if (inputFile == null || !inputFile.exists()) {
            TLog.w("%s addInputFile not exists: %s", TuSdkMediaTranscodec.class.getSimpleName(), inputFile);
            return;
        }

        this.inputFilePaths.add(inputFile.getAbsolutePath());
    }

    /**
     * 输入文件 (addInputFile(File))
     *
     * @param filePath 输入文件路径
     */
    public void addInputFile(String filePath) {
        // Converts the string to a File so the existence check above applies.
        this.addInputFile(new File(filePath));
    }

    /**
     * 输入文件 (addInputFile(File))
     *
     * @param inputFiles 输入文件数组
     */
    public void addInputFile(List<File> inputFiles) {
        // Null or empty lists are rejected with a warning; otherwise each file is validated
        // individually.
        if (inputFiles == null || inputFiles.size() < 1) {
            TLog.w("%s addInputFile need least 1 item.", TuSdkMediaTranscodec.class.getSimpleName());
            return;
        }

        for (File file : inputFiles) addInputFile(file);
    }

    /**
     * 输入文件 (addInputFile(File))
     *
     * @param filePaths 输入文件路径数组
     */
    public void addInputFilePaths(List<String> filePaths) {
        // Same as the File list variant, but each path goes through addInputFile(String).
        if (filePaths == null || filePaths.size() < 1) {
            TLog.w("%s addInputFilePaths need least 1 item.", TuSdkMediaTranscodec.class.getSimpleName());
            return;
        }

        for (String path : filePaths) addInputFile(path);
    }

    /**
     * 输出文件路径 (必须在执行run前调用)
     *
     * @param filePath 输出文件路径
     */
    public void setOutputFilePath(String filePath) {
        // Ignored after run, so the muxer's rename target cannot change mid-task.
        if (state != -1) {
            TLog.w("%s setOutputFilePath need before run.", TuSdkMediaTranscodec.class.getSimpleName());
            return;
        }

        // Empty paths are rejected and the field keeps its previous value, which is null if never
        // set, making run fail.
        if (StringHelper.isEmpty(filePath)) {
            TLog.w("%s setOutputFilePath need A valid file path: %s", TuSdkMediaTranscodec.class.getSimpleName(), filePath);
            return;
        }

        this.outputFilePath = filePath;
    }

    /**
     * 输出视频编码信息 (必须在执行run前调用)
     *
     * @param format MediaFormat.MIMETYPE_VIDEO_AVC MediaFormat(MIMETYPE_VIDEO_AVC width height)
     * @return int 错误代码
     */
    public int setOutputVideoFormat(MediaFormat format) {
        // Returns -1 outside the initial state; otherwise it returns the encoder's own error code,
        // where 0 means accepted.
        if (state != -1) {
            TLog.w("%s setOutputVideoFormat need before run.", TuSdkMediaTranscodec.class.getSimpleName());
            return -1;
        }

        // Each call replaces any earlier video encoder.
        videoEncoder = new TuSdkVideoSurfaceEncoder();

        int errorCode = videoEncoder.setOutputFormat(format);
        if (errorCode != 0) {
            // A non-zero code drops the encoder, so run later fails with the missing-format
            // warning.
            videoEncoder = null;
            TLog.w("%s setOutputVideoFormat has a error code: %d, %s",
                TuSdkMediaTranscodec.class.getSimpleName(), errorCode, format);
        }

        return errorCode;
    }

    /**
     * 输出音频编码信息 (必须在执行run前调用)
     *
     * @param format sampleRate bitrate channelCount
     * @return int 错误代码
     */
    public int setOutputAudioFormat(MediaFormat format) {
        if (state != -1) {
            TLog.w("%s setOutputAudioFormat need before run.", TuSdkMediaTranscodec.class.getSimpleName());
            return -1;
        }

        // Each call replaces any earlier audio encoder.
        audioEncoder = new TuSdkAudioEncoder();

        int errorCode = audioEncoder.setOutputFormat(format);
        if (errorCode != 0) {
            // A non-zero code drops the encoder, so the task runs without audio instead of
            // failing.
            audioEncoder = null;
            TLog.w("%s setOutputAudioFormat has a error code: %d, %s",
                TuSdkMediaTranscodec.class.getSimpleName(), errorCode, format);
        }

        return errorCode;
    }

    /**
     * 设置表面渲染器
     *
     * @param surfaceRender 表面渲染器
     */
    public void setSurfaceRender(TuSdkSurfaceRender surfaceRender) {
        // Stored so initEncodecEnvironment can pass it on again, because setOutputVideoFormat may
        // create the encoder after this call.
        this.surfaceRender = surfaceRender;

        if (videoEncoder != null) {
            videoEncoder.setSurfaceRender(surfaceRender);
        }
    }

    /**
     * 设置音频渲染器
     *
     * @param audioRender 音频渲染器
     */
    public void setAudioRender(TuSdkAudioRender audioRender) {
        // Stored for later encoders and decoders, and also applied to any that already exist,
        // including a decoder in use.
        this.audioRender = audioRender;

        if (this.audioEncoder != null)
            this.audioEncoder.setAudioRender(this.audioRender);
        if (this.audioDecoder != null)
            this.audioDecoder.setAudioRender(this.audioRender);
    }

    @Override
    protected void finalize() throws Throwable
    {
        // stop acts only while running, so collecting an idle or finished instance changes
        // nothing.
        stop();
        super.finalize();
    }

    /**
     * 启动合并线程 (需在audioRender, videoEncoder初始化完成后再执行调用)
     *
     * @param progressCallback 转码进度回调
     */
    public boolean run(TuSdkMediaProgress progressCallback) {
        if (state != -1) {
            TLog.w("%s run can not after initialized.", TuSdkMediaTranscodec.class.getSimpleName());
            return false;
        }

        // At least one accepted input file is required.
        if (inputFilePaths.size() < 1) {
            TLog.w("%s run need a input file path.", TuSdkMediaTranscodec.class.getSimpleName());
            return false;
        }

        if (outputFilePath == null) {
            TLog.w("%s run need a output file path.", TuSdkMediaTranscodec.class.getSimpleName());
            return false;
        }

        if (videoEncoder == null) {
            TLog.w("%s run need set Output Video Format.", TuSdkMediaTranscodec.class.getSimpleName());
            return false;
        }

        // 当缺少音频编码器时，忽略音频继续执行
        if (audioEncoder == null) {
            TLog.w("%s run can not find Output Audio Format, then ignore audio.", TuSdkMediaTranscodec.class.getSimpleName());
        }

        // The muxer writes to a uniquely named temporary file in the app temp directory, with the
        // current milliseconds in its name.
        tempFile = new File(TuSdk.getAppTempPath(), String.format("lsq_media_tmp_%d.tmp", System.currentTimeMillis()));

        this.progressCallback = progressCallback;

        // State must be 0 before setupEncoders, because decodeNextFile refuses to start while not
        // running.
        state = 0;

        // The return value is false if encoder or muxer setup fails.
        return setupEncoders();
    }

    /**
     * 停止转码异步任务
     */
    public void stop() {
        // Only a running task can be stopped, and setting state to 1 makes stop run once and
        // blocks any further decodeNextFile calls.
        if (state != 0) {
            TLog.w("%s stop need a run state.", TuSdkMediaTranscodec.class.getSimpleName());
            return;
        }
        state = 1;

        // 停止解码器
        releaseVideoDecoder();
        // Decoders are released before the receiver, encoders and muxer that they feed.
        releaseAudioDecoder();

        // 停止编码器
        if (surfaceReceiver != null) {
            surfaceReceiver.destroy();
            surfaceReceiver = null;
        }

        if (videoEncoder != null) {
            videoEncoder.release();
            videoEncoder = null;
        }

        if (audioEncoder != null) {
            audioEncoder.release();
            audioEncoder = null;
        }

        if (muxer != null) {
            muxer.release();
            muxer = null;
        }

        mediaSync.release();
        // On success, finishTranscode has already renamed tempFile to the output path before the
        // posted stop runs.
        FileHelper.delete(tempFile);
    }

    // 记录当前整体的转码状态 -1:init 0:running 1:stop
    private int state = -1;
    // 临时写入文件
    private File tempFile;


    /**
     * 完成视频转码
     */
    private void finishTranscode(final Exception e) {
        // A null exception means one encoder ended cleanly; completion waits until mediaSync
        // reports that all encoding is done.
        if (e == null) {
            if (!mediaSync.isEncodecCompleted())
                return;

            // The finished temporary file becomes the output file only on success; on error it is
            // removed later by stop.
            FileHelper.rename(tempFile, new File(outputFilePath));
        }

        mediaSync.setBenchmarkEnd();

        // stop and the callback are posted through ThreadHelper; the callback receives the
        // exception (null on success), the output path and the number of inputs.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                stop();

                if (progressCallback == null)
                    return;

                progressCallback.onCompleted(e, outputFilePath, mediaSync.total());
            }
        });

        // Benchmark and duration are converted from microseconds to seconds, for example 2,500,000
        // µs becomes 2.5.
        TLog.d("%s runCompleted: %f / %f",
            TuSdkMediaTranscodec.class.getSimpleName(),
            mediaSync.benchmarkUs() / 1e+6f, mediaSync.totalDurationUs() / 1e+6f);
    }


    /**
     * 派遣进度信息
     *
     * @param completed 是否完成
     */
    private void dispatchProgress(boolean completed) {
        // Progress and index are captured now, before posting; the completed flag forces 1
        // regardless of what mediaSync computes.
        final float progressValue = completed ? 1f : mediaSync.calculateProgress();
        final int index = mediaSync.lastIndex();
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback == null)
                    return;
                // currentInputPath is read when the runnable runs, so it may already name a later
                // file.
                progressCallback.onProgress(progressValue, currentInputPath, index, mediaSync.total());
            }
        });
    }

    /**
     * init Encode Environment
     *
     * @return boolean
     */
    private boolean setupEncoders() {
        // The output size comes from the format the video encoder accepted.
        outputSize = videoEncoder.getOutputSize();

        // mediaSync's total is the number of accepted input files, which is also the count
        // reported to the callbacks.
        mediaSync.setTotal(inputFilePaths.size());

        if (!initEncodecEnvironment()) {
            TLog.w("%s init Encodec Environment failed.", TuSdkMediaTranscodec.class.getSimpleName());
            return false;
        }

        // Starts the first file; later files are started from the decode-finished paths.
        decodeNextFile();

        return true;
    }

    /**
     * 初始化编码所需的Environment
     */
    private boolean initEncodecEnvironment() {

        // The crop builder maps each decoded frame onto the encoder's output size.
        SelesVerticeCoordinateCropBuilder coordinateBuilder = new SelesVerticeCoordinateCropBuilder();
        coordinateBuilder.setOutputSize(outputSize);

        surfaceReceiver = new SelesSurfaceReceiver();
        surfaceReceiver.setTextureCoordinateBuilder(coordinateBuilder);
        // Every frame made available on the receiver's texture asks the encoder to render it with
        // the last video decode timestamp in nanoseconds.
        surfaceReceiver.setSurfaceTextureListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                if (videoEncoder == null)
                    return;
                videoEncoder.requestRender(mediaSync.lastVideoDecodecTimestampNs());
            }
        });

        videoEncoder.setSurfaceRender(surfaceRender);
        videoEncoder.setListener(videoEncoderListener);
        videoEncoder.setMediaSync(mediaSync);
        // The receiver's output is attached to the encoder's filter bridge at input index 0.
        surfaceReceiver.addTarget(videoEncoder.getFilterBridge(), 0);
        // The encoder is prepared before the muxer reads its operation.
        videoEncoder.prepare(null);


        muxer = new TuSdkMediaFileMuxer();
        muxer.setVideoOperation(videoEncoder.getOperation());
        // The muxer points at the temporary file, which is renamed only once encoding is complete.
        muxer.setPath(tempFile.getAbsolutePath());

        // NOTE audioEncoder can be null
        if (audioEncoder != null) {
            audioEncoder.setAudioRender(audioRender);
            audioEncoder.setListener(audioEncoderListener);
            audioEncoder.setMediaSync(mediaSync);
            audioEncoder.prepare();

            muxer.setAudioOperation(audioEncoder.getOperation());
            mediaSync.addAudioEncodecOperation(audioEncoder.getOperation());
        } else if (audioEncoder == null) {
            // With no audio encoder, audio encoding is marked completed once at setup, so
            // finishing depends on video alone.
            mediaSync.syncAudioEncodecCompleted();
        }
        // The result of muxer preparation decides whether run reports success.
        return muxer.prepare();
    }

    /**
     * 解码下一个文件
     */
    private void decodeNextFile() {
        // Once stopped, no new file is opened, even if a finish callback arrives late.
        if (state != 0)
            return;

        // 标记解码任务
        if (!mediaSync.syncDecodecNext())
            return;

        // 强制刷新视频帧
        if (videoEncoder != null) {
            // A key frame is requested at each file boundary so the new input starts on a key
            // frame in the joined stream.
            videoEncoder.requestKeyFrame();
        }

        // 解码器初始化
        currentInputPath = inputFilePaths.get(mediaSync.lastIndex());
        videoDecoder = new TuSdkVideoFileSurfaceDecoder();
        videoDecoder.setFilePath(currentInputPath);
        videoDecoder.setListener(videoDecoderListener);
        videoDecoder.setSurfaceReceiver(surfaceReceiver);
        videoDecoder.setMediaSync(mediaSync);
        // If the video decoder fails to start, the whole file is treated as done: audio end of
        // stream is signalled on the last file, audio is marked complete, and the video finishing
        // path moves on.
        if (!videoDecoder.start()) {
            signalAudioEndOfStream();
            mediaSync.syncAudioDecodeCompleted();
            onVideoDecodeFinished();
            return;
        }

        // promise no audio encoder
        if (audioEncoder == null) {
            // Without an audio encoder, audio decoding is marked complete for each file so that
            // only video gates the next file.
            mediaSync.syncAudioDecodeCompleted();
            return;
        }

        audioDecoder = new TuSdkAudioFileDecoder();
        audioDecoder.setAudioRender(audioRender);
        audioDecoder.setFilePath(currentInputPath);
        audioDecoder.setListener(audioDecoderListener);
        audioDecoder.setMediaSync(mediaSync);
        // An audio decoder that fails to start is handled like a finished audio stream, so video
        // for this file still proceeds.
        if (!audioDecoder.start()) {
            onAudioDecodeFinished();
            return;
        }
    }

    /**
     * 当前视频解码完成
     */
    private void onVideoDecodeFinished() {
        // Guards against finishing the same file twice, for example after the start-failure path
        // has already called this method.
        if (mediaSync.isVideoDecodeCompleted())
            return;

        // 只在最后一个解码任务，结束编码器
        if (mediaSync.isLast() && videoEncoder != null) {
            // Only the last file ends the encoder input; earlier files share the same encoder, so
            // their frames are concatenated.
            videoEncoder.signalEndOfInputStream();
        }

        // 清理解码资源
        releaseVideoDecoder();

        // 标记视频解码完成
        mediaSync.syncVideoDecodeCompleted();

        // 尝试解码下一个文件
        decodeNextFile();
    }

    /**
     * 释放视频解码器
     */
    private void releaseVideoDecoder() {
        // Safe to call repeatedly, since stop and the finishing paths can both reach it.
        if (videoDecoder == null)
            return;

        videoDecoder.release();
        videoDecoder = null;
    }

    /**
     * The video and audio finishing paths both end in decodeNextFile; mediaSync.syncDecodecNext
     * decides when the next file actually starts.
     */
    private void onAudioDecodeFinished() {
        if (mediaSync.isAudioDecodeCompleted())
            return;

        // When audio decoding crashed, no end of stream is signalled here; fillAudioSilence passes
        // isLast to the encoder's mute fill instead.
        if (!mediaSync.isAudioDecodeCrashed()) {
            // audio encoder end of the stream, during the audio decoding the audio encoder can not be null
            this.signalAudioEndOfStream();
        }

        // clear audio decoder resources
        this.releaseAudioDecoder();

        // audio decode completed
        mediaSync.syncAudioDecodeCompleted();

        // decode next file
        decodeNextFile();
    }

    /**
     * 释放音频解码器
     */
    private void releaseAudioDecoder() {
        // No-op when no audio decoder exists, as happens when there is no audio encoder.
        if (audioDecoder == null)
            return;

        audioDecoder.release();
        audioDecoder = null;
    }

    /**
     * signal audio encoder end of the stream
     */
    private void signalAudioEndOfStream() {
        // End of stream is sent only for the last file, with the total duration of all inputs from
        // mediaSync.
        if (mediaSync.isLast() && audioEncoder != null) {
            audioEncoder.signalEndOfInputStream(mediaSync.totalDurationUs());
        }
    }
}
