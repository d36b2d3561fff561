package com.evralix.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.evralix.beans.DecoderPkgBean;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.util.SpsPpsUtils;
import com.evralix.util.logs.RonLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records the drone's live H.264 frames into an MP4 in the local video cache folder. The stream's
 * SPS/PPS and size come from the camera's current setting (GlobalVariable.ppsspsIndex); frames
 * are written on a thread of their own from the first key frame on, timed by their arrival.
 */
public class H2642Mp4 {

    private String fileName;
    private final LinkedBlockingQueue<Frame> queue = new LinkedBlockingQueue<Frame>(200);
    private volatile boolean running;
    private Thread writeThread;

    /** Name of the file in the video cache folder, e.g. "GDU_20180101.mp4". */
    public void setFileName(String name) {
        fileName = name;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        queue.clear();
        writeThread = new Thread(writeRun, "H2642Mp4");
        writeThread.start();
    }

    /** Ends the recording; the frames already queued are still written. */
    public void stop() {
        running = false;
        if (writeThread != null) {
            try {
                writeThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            writeThread = null;
        }
    }

    /** Queues one frame (start code and NAL units); a full queue drops the frame. */
    public void addData(DecoderPkgBean frame) {
        if (running && frame != null && frame.data != null) {
            queue.offer(new Frame(frame, System.nanoTime()));
        }
    }

    /** A frame with the time it arrived. */
    private static class Frame {
        final DecoderPkgBean bean;
        final long timeNs;

        Frame(DecoderPkgBean bean, long timeNs) {
            this.bean = bean;
            this.timeNs = timeNs;
        }
    }

    private final Runnable writeRun = new Runnable() {
        @Override
        public void run() {
            MediaMuxer muxer = null;
            int track = -1;
            long firstTimeNs = -1;
            try {
                File dir = new File(GduConfig.BaseDirectory + File.separator + GduConfig.VideoLocalCache);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String path = new File(dir, fileName).getPath();
                SpsPpsUtils spsPpsUtils = new SpsPpsUtils();
                List<byte[]> spsPps = spsPpsUtils.getSpsAndPPS(GlobalVariable.ppsspsIndex);
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                        spsPpsUtils.getVideoW(GlobalVariable.ppsspsIndex), spsPpsUtils.getVideoH(GlobalVariable.ppsspsIndex));
                format.setByteBuffer("csd-0", ByteBuffer.wrap(spsPps.get(0)));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(spsPps.get(1)));
                muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                track = muxer.addTrack(format);
                muxer.start();
                RonLog.LogE("开始录像:" + path);

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                while (running || !queue.isEmpty()) {
                    Frame queued = queue.poll(200, TimeUnit.MILLISECONDS);
                    if (queued == null) {
                        continue;
                    }
                    DecoderPkgBean frame = queued.bean;
                    // The file must begin with a key frame.
                    if (firstTimeNs < 0) {
                        if (!frame.isI) {
                            continue;
                        }
                        firstTimeNs = queued.timeNs;
                    }
                    int size = frame.position > 0 ? Math.min(frame.position, frame.data.length) : frame.data.length;
                    info.set(0, size, (queued.timeNs - firstTimeNs) / 1000,
                            frame.isI ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    muxer.writeSampleData(track, ByteBuffer.wrap(frame.data, 0, size), info);
                }
            } catch (IOException | RuntimeException | InterruptedException e) {
                e.printStackTrace();
            } finally {
                if (muxer != null) {
                    try {
                        if (track >= 0) {
                            muxer.stop();
                        }
                    } catch (IllegalStateException e) {
                        // Nothing was written; the empty file is of no use.
                        new File(GduConfig.BaseDirectory + File.separator + GduConfig.VideoLocalCache, fileName).delete();
                    }
                    muxer.release();
                }
            }
        }
    };
}
