/* Stand-in for the TuSDK video SDK (not served by any registry): decodes a file's video into the GL engine's surface; without the engine it reads the video track's samples (MediaExtractor) on its own thread and hands each one as it is to the sync and the surface receiver, as the decoder would its frames. */
package org.lasque.tusdk.core.media.codec.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import org.lasque.tusdk.core.media.codec.extend.TuSdkMediaUtils;
import org.lasque.tusdk.core.media.codec.sync.TuSdkVideoDecodecSync;
import org.lasque.tusdk.core.media.codec.video.TuSdkVideoInfo;
import org.lasque.tusdk.core.seles.SelesFramebuffer;
import org.lasque.tusdk.core.seles.sources.SelesSurfaceReceiver;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.ThreadHelper;

public class TuSdkVideoFileSurfaceDecoder {
    private String filePath;
    private TuSdkDecoderListener listener;
    private SelesSurfaceReceiver receiver;
    private TuSdkVideoDecodecSync sync;
    private volatile boolean released;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setListener(TuSdkDecoderListener listener) {
        this.listener = listener;
    }

    public void setSurfaceReceiver(SelesSurfaceReceiver receiver) {
        this.receiver = receiver;
    }

    public void setMediaSync(TuSdkVideoDecodecSync sync) {
        this.sync = sync;
    }

    /**
     * False when the file has no video track. Otherwise decoding starts once the caller's own
     * set-up on the main thread is through, and the listener is told of its end.
     */
    public boolean start() {
        final MediaExtractor extractor = new MediaExtractor();
        final int track = TuSdkMediaUtils.openTrack(extractor, filePath, "video/");
        if (track < 0) {
            TLog.w("%s: no video track in %s", "TuSdkVideoFileSurfaceDecoder", filePath);
            extractor.release();
            return false;
        }
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                ThreadHelper.runThread(new Runnable() {
                    @Override
                    public void run() {
                        decode(extractor, extractor.getTrackFormat(track));
                    }
                });
            }
        });
        return true;
    }

    private void decode(MediaExtractor extractor, MediaFormat format) {
        TuSdkVideoInfo info = new TuSdkVideoInfo();
        info.durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        info.frameRates = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 0;
        sync.syncVideoDecodecInfo(info);
        ByteBuffer buffer = ByteBuffer.allocate(TuSdkMediaUtils.maxSampleSize(format));
        Exception error = null;
        try {
            MediaCodec.BufferInfo bufferInfo;
            while (!released && (bufferInfo = TuSdkMediaUtils.readSample(extractor, buffer)) != null) {
                sync.syncVideoDecodecOutputBuffer(buffer, bufferInfo, info);
                sync.syncVideoDecodecUpdated(bufferInfo);
                receiver.drawFrame(new SelesFramebuffer(format, buffer, bufferInfo));
                extractor.advance();
            }
        } catch (RuntimeException e) {
            error = e;
        }
        extractor.release();
        // A released decoder has no one left to tell.
        if (!released && listener != null) listener.onDecoderCompleted(error);
    }

    public void pause() {
    }

    public void resume() {
    }

    /** mode as MediaExtractor's SEEK_TO_* values. */
    public void seekTo(long timeUs, int mode) {
    }

    public void release() {
        released = true;
    }
}
