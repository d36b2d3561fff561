/* Stand-in for the TuSDK video SDK (not served by any registry): a GL framebuffer of the engine; without the GL engine it holds no texture but the frame as it came from the file: the sample, its time and its track's format (what the stand-in encoders pass on). */
package org.lasque.tusdk.core.seles;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class SelesFramebuffer {
    private final TuSdkSize size;
    /** The frame's track format, its sample and the sample's time and flags. */
    public MediaFormat format;
    public ByteBuffer data;
    public MediaCodec.BufferInfo info;

    SelesFramebuffer(TuSdkSize size) {
        this.size = size;
    }

    /** A framebuffer holding one sample of a track. */
    public SelesFramebuffer(MediaFormat format, ByteBuffer data, MediaCodec.BufferInfo info) {
        this(null);
        this.format = format;
        this.data = data;
        this.info = info;
    }

    public void disableReferenceCounting() {
    }

    /** Would bind the framebuffer for drawing; there is no GL engine here. */
    public void activateFramebuffer() {
    }
}
