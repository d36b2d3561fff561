/* Stand-in for the TuSDK video SDK (not served by any registry): a thin wrapper of android.media.MediaExtractor. */
package org.lasque.tusdk.core.media.codec;

import android.media.MediaExtractor;

import java.io.IOException;
import java.nio.ByteBuffer;

public class TuSdkMediaExtractor {
    private final MediaExtractor extractor = new MediaExtractor();

    public TuSdkMediaExtractor(String path) throws IOException {
        extractor.setDataSource(path);
    }

    /** Bytes read into the buffer at offset, or -1 at the end of the selected tracks. */
    public int readSampleData(ByteBuffer buffer, int offset) {
        return extractor.readSampleData(buffer, offset);
    }

    public long getSampleTime() {
        return extractor.getSampleTime();
    }

    public boolean advance() {
        return extractor.advance();
    }
}
