/* Stand-in for the TuSDK video SDK (not served by any registry): the container formats a movie writer can write. */
package org.lasque.tusdk.video.editor;

public interface TuSDKMovieWriterInterface {
    enum MovieWriterOutputFormat {
        MPEG_4
    }
}
