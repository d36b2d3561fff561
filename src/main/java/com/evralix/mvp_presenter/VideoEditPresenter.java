/*
 * Reads the duration and first frame of each clip with MediaMetadataRetriever on AsyncTasks. Each
 * result goes to the view as a list in the same order as the given urls. A clip that cannot be
 * read keeps its place with 0 or null. changeBmpList reorders the thumbnails on the calling thread
 * to follow a move in the clip list.
 */
package com.evralix.mvp_presenter;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.evralix.mvp_view.iview.VideoEditView;

import java.util.ArrayList;
import java.util.List;

/**
 * Video join screen: reads each clip's duration and first frame off the main thread.
 */
public class VideoEditPresenter {

    private final VideoEditView view;

    public VideoEditPresenter(VideoEditView view) {
        this.view = view;
    }

    /** Durations in ms, one per clip (0 when unreadable), as an ArrayList. */
    public void getDuration(List<String> videoUrls) {
        // The list is copied on the calling thread, so later changes to the caller's list do not
        // reach the background loop.
        final List<String> urls = new ArrayList<String>(videoUrls);
        new AsyncTask<Void, Void, ArrayList<Integer>>() {
            @Override
            protected ArrayList<Integer> doInBackground(Void... voids) {
                ArrayList<Integer> durations = new ArrayList<Integer>();
                for (String url : urls) {
                    int duration = 0;
                    // A new retriever is made for each clip and released in finally, whether the
                    // read worked or threw.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(url);
                        String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // The duration is in ms; for example, "9500" becomes 9500. Missing
                        // metadata gives 0. Text that parseInt rejects throws
                        // NumberFormatException, which the catch below handles, and duration also
                        // stays 0 then.
                        duration = ms == null ? 0 : Integer.parseInt(ms);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } finally {
                        release(retriever);
                    }
                    // The value is added after the try block, so every url gets exactly one entry
                    // and indexes match the clip list.
                    durations.add(duration);
                }
                return durations;
            }

            @Override
            protected void onPostExecute(ArrayList<Integer> durations) {
                view.updateTotalTime(durations);
            }
        }.execute();
    }

    /** First frame of each clip; a clip without one gets null, so the view can see the gap. */
    public void getVideoThumb(List<String> videoUrls) {
        final List<String> urls = new ArrayList<String>(videoUrls);
        new AsyncTask<Void, Void, List<Bitmap>>() {
            @Override
            protected List<Bitmap> doInBackground(Void... voids) {
                List<Bitmap> thumbs = new ArrayList<Bitmap>();
                for (String url : urls) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(url);
                        // Time 0 µs is the start of the clip. The one-argument form returns a sync
                        // frame near that time, or null.
                        Bitmap frame = retriever.getFrameAtTime(0);
                        if (frame != null) {
                            thumbs.add(frame);
                        } else {
                            thumbs.add(null);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        // A clip that fails still gets a null entry, so the thumbnail indexes stay
                        // aligned with the urls.
                        thumbs.add(null);
                    } finally {
                        release(retriever);
                    }
                }
                return thumbs;
            }

            @Override
            protected void onPostExecute(List<Bitmap> thumbs) {
                view.updateVideoThum(thumbs);
            }
        }.execute();
    }

    /** Moves the thumbnail at from to position to, the same move the clip list gets. */
    public void changeBmpList(List<Bitmap> thumbs, int from, int to) {
        // remove shifts the later items left before add, so to indexes the shortened list. For
        // example, [A,B,C] with from 0 and to 2 gives [B,C,A]. An index out of range throws
        // IndexOutOfBoundsException.
        Bitmap moved = thumbs.remove(from);
        thumbs.add(to, moved);
        view.updateVideoThum(thumbs);
    }

    private static void release(MediaMetadataRetriever retriever) {
        // Errors from release are only printed. Because release runs in finally, an exception from
        // it would otherwise stop the loop over the remaining clips.
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
