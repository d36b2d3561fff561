/* Stand-in for the TuSDK video SDK (not served by any registry): takes evenly spaced thumbnails from a video with android.media.MediaMetadataRetriever. */
package org.lasque.tusdk.api.video.retriever;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.ThreadHelper;
import org.lasque.tusdk.video.editor.TuSDKTimeRange;

public class TuSDKVideoImageExtractor {
    /** Called on the main thread: each image as it is taken, then the whole list. */
    public interface TuSDKVideoImageExtractorDelegate {
        void onVideoNewImageLoaded(Bitmap bitmap);

        void onVideoImageListDidLoaded(List<Bitmap> images);
    }

    private TuSdkSize outputImageSize;
    private TuSDKMediaDataSource dataSource;
    private int extractFrameCount = 1;
    private TuSDKTimeRange timeRange;

    public static TuSDKVideoImageExtractor createExtractor() {
        return new TuSDKVideoImageExtractor();
    }

    /** Images are centre-cropped to this size; null keeps the video size. */
    public void setOutputImageSize(TuSdkSize size) {
        this.outputImageSize = size;
    }

    public void setVideoDataSource(TuSDKMediaDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setExtractFrameCount(int count) {
        this.extractFrameCount = count;
    }

    /** Only this part of the video; null or invalid for all of it. */
    public void setTimeRange(TuSDKTimeRange timeRange) {
        this.timeRange = timeRange;
    }

    /**
     * Takes the images on a new thread with the settings as they are now, so the extractor can
     * be set up for another video right after. Each image is taken from the middle of its equal
     * slice of the range; frames that can not be read are left out.
     */
    public void asyncExtractImageList(final TuSDKVideoImageExtractorDelegate delegate) {
        final TuSDKMediaDataSource source = dataSource;
        final TuSdkSize size = outputImageSize;
        final int count = extractFrameCount;
        final TuSDKTimeRange range = timeRange;
        ThreadHelper.runThread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> images = new ArrayList<Bitmap>();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (source.getFilePath() != null) retriever.setDataSource(source.getFilePath());
                    else retriever.setDataSource(TuSdkContext.context(), source.getFileUri());
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long startUs = 0;
                    long endUs = duration == null ? 0 : Long.parseLong(duration) * 1000;
                    if (range != null && range.isValid()) {
                        startUs = range.getStartTimeUS();
                        endUs = Math.min(endUs, range.getEndTimeUS());
                    }
                    for (int i = 0; i < count; i++) {
                        long timeUs = startUs + (endUs - startUs) * (2 * i + 1) / (2L * count);
                        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame == null) continue;
                        final Bitmap image = size == null || !size.isSize() ? frame
                                : ThumbnailUtils.extractThumbnail(frame, size.width, size.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        images.add(image);
                        ThreadHelper.post(new Runnable() {
                            @Override
                            public void run() {
                                if (delegate != null) delegate.onVideoNewImageLoaded(image);
                            }
                        });
                    }
                } catch (Exception e) {
                    TLog.e(e, "%s: can not read %s", "TuSDKVideoImageExtractor", source);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                ThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate != null) delegate.onVideoImageListDidLoaded(images);
                    }
                });
            }
        });
    }
}
