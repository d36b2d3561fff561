/* Stand-in for the TuSDK video SDK (not served by any registry): what a movie-writing editor tells about its output. */
package org.lasque.tusdk.core.seles.sources;

import java.io.File;

public interface TuSDKMovieCreatorInterface {
    boolean isRecording();

    boolean isSaveToAlbum();

    void setSaveToAlbum(boolean saveToAlbum);

    String getSaveToAlbumName();

    void setSaveToAlbumName(String saveToAlbumName);

    File getMovieOutputPath();
}
