/*
 * Copies the video track of a file into a new MPEG-4 file, restamping every sample so the output
 * spans roughly 15 seconds whatever the source length. CreatSpeedVideo checks the file exists,
 * stores the path and name in fields, then posts a message whose handler callback calls RunSpeed.
 * RunSpeed starts a thread that prepares a MediaPlayer only to read the duration. Extraction and
 * muxing start from the prepared listener, so duration is set before the timestamp formula uses
 * it. Only tracks whose MIME type starts with "video/" are copied; audio is dropped.
 */
package com.evralix.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.evralix.config.GduConfig;
import com.evralix.util.logs.YhLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class SpeedVideo {


    private int putVideoCount;
    private Context context;
    private String inputPath;
    private String name;
    private String outPutPath;
    private int duration;
    private int frameRate;

    /**
     * The no-argument-looper Handler constructor binds to the looper of the thread that creates
     * this object, so SpeedVideo must be constructed on a thread with a looper. Returning false
     * lets the Handler's default handleMessage run after the callback.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            RunSpeed();
            return false;
        }
    });

    public SpeedVideo(){

    }

    public SpeedVideo(Context context){
        this.context=context;

    }
    /**
     * Returns silently when the file does not exist; otherwise stores the path and name and starts
     * RunSpeed through the handler.
     */
    public  void CreatSpeedVideo(final String filePath, String name){
        // The source is read as filePath + "/" + name, and the same joining is repeated when the
        // player and extractor open it.
        File file=new File(filePath+"/"+name);
        if(!file.exists()){
            return;
        }
        else {
            this.inputPath=filePath;
            this.name=name;
            // The message code is ignored by the callback; any message triggers RunSpeed.
            handler.obtainMessage(0).sendToTarget();
        }

    }

    /**
     * Returns at once while the work continues on the new thread, so outPutPath is read before any
     * muxing happens.
     */
    private String RunSpeed() {
        new Thread(new Runnable() {
            MediaMuxer mediaMuxer;

            @Override
            public void run() {
                try {
                    putVideoCount = 0;
                    final MediaPlayer mp = new MediaPlayer();
                    mp.setDataSource(inputPath+"/"+name);
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            // MediaPlayer reports duration in milliseconds. The player is released
                            // here because it is needed only for this value.
                            duration = mp.getDuration();
                            mp.release();
                            try {
                                statrtCreatFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mp.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Writes to BaseDirectory/MediaFileName/name, keeping the source file name. The muxer
            // field belongs to this Runnable and stays null when no video track is found.
            private void statrtCreatFile() throws IOException {
                //给MediaExtractor配置需要的文件路劲
                MediaExtractor extractor = new MediaExtractor();
                try {
                extractor.setDataSource(inputPath+"/"+name);
                int track = -1;

                //从多媒体中找到视频信息
                int trackCount = extractor.getTrackCount();
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat trackFormat = extractor.getTrackFormat(i);
                    String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                    //视频信道
                    if (mime.startsWith("video/")) {
                        frameRate = trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                        extractor.selectTrack(i);
                        mediaMuxer = new MediaMuxer(GduConfig.BaseDirectory+ File.separator+GduConfig.MediaFileName+File.separator+name, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        track = mediaMuxer.addTrack(trackFormat);
                        mediaMuxer.start();
                    }
                }
                // With no video track nothing is written; the finally block still releases the
                // extractor.
                if (mediaMuxer == null) {
                    return;
                }
                //获取视频最大尺寸
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.presentationTimeUs = 0;
                // Each sample must fit in 512000 bytes for readSampleData to read it into this
                // buffer.
                ByteBuffer buffer = ByteBuffer.allocate(500 * 1024);
                //开始获取帧并写入
                while (true) {
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    // readSampleData returns -1 once the selected track is exhausted, which ends
                    // the copy.
                    if (sampleSize <= 0) {
                        break;
                    }

                    info.offset = 0;
                    info.size = sampleSize;
                    // Keyframe status is carried over so the muxed file keeps its sync points.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0;
                    // 1000000 / frameRate is integer division and runs first. Example: 30 fps
                    // gives 33333; a 30000 ms source scales that by 15000/30000 = 0.5 to 16666 µs.
                    // About 900 samples times 16666 µs is about 15 s. A frameRate of 0 throws
                    // ArithmeticException here.
                    long timeUs = (long) (1000000 / frameRate * ((15000f/duration)*1f));
                    YhLog.LogE("timeUs="+timeUs);
                    // Timestamps accumulate, so the first sample is stamped at timeUs rather than
                    // 0.
                    info.presentationTimeUs += timeUs;
                    mediaMuxer.writeSampleData(track, buffer, info);
                    extractor.advance();
                }
                // stop is reached only after a normal end of stream; release in finally runs on
                // every path.
                mediaMuxer.stop();
                } finally {
                    extractor.release();
                    if (mediaMuxer != null) {
                        mediaMuxer.release();
                    }
                }
            }
        }).start();

        return outPutPath;
    }
}
