/* Stand-in for the TuSDK video SDK (not served by any registry): the settings a video editor is created with. */
package org.lasque.tusdk.video.editor;

import android.graphics.RectF;

import java.io.File;

import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuSDKMovieEditorOptions {
    public String moviePath;
    public TuSDKMediaDataSource videoDataSource;
    /** The part of the video to edit; null for all of it. */
    public TuSDKTimeRange cutTimeRange;
    /** Seconds; 0 or less for no limit. */
    public float minCutDuration;
    /** Seconds; 0 or less for no limit. */
    public float maxCutDuration;
    public boolean saveToAlbum;
    public String saveToAlbumName;
    public boolean clearAudioDecodeCacheInfoOnDestory;
    public RectF outputRegion;
    public boolean loopingPlay;
    public TuSdkSize outputSize;
    public File movieOutputFilePath;
    public boolean autoPlay;
    public boolean includeAudioInVideo = true;

    /** Edit a whole video and write it to the given output file (not the album). */
    public static TuSDKMovieEditorOptions defaultOptions() {
        return new TuSDKMovieEditorOptions();
    }

    public TuSDKMovieEditorOptions setMoviePath(String moviePath) {
        this.moviePath = moviePath;
        return this;
    }

    public TuSDKMovieEditorOptions setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public TuSDKMovieEditorOptions setIncludeAudioInVideo(boolean includeAudioInVideo) {
        this.includeAudioInVideo = includeAudioInVideo;
        return this;
    }

    public TuSDKMovieEditorOptions setClearAudioDecodeCacheInfoOnDestory(boolean clear) {
        this.clearAudioDecodeCacheInfoOnDestory = clear;
        return this;
    }

    public TuSDKMovieEditorOptions setMovieOutputFilePath(File movieOutputFilePath) {
        this.movieOutputFilePath = movieOutputFilePath;
        return this;
    }

    public TuSDKMovieEditorOptions setLoopingPlay(boolean loopingPlay) {
        this.loopingPlay = loopingPlay;
        return this;
    }
}
