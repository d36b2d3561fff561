package com.evralix.mvp_view.helper;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.evralix.config.GduConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sums and lookups over the clips of the video editor (their order and durations in ms), and the
 * time format of its labels.
 */
public class VideoEditHelper {

    /** ms as minutes and seconds, e.g. 61000 gives 1'1" and 7500 gives 7". */
    public static String formatTime(int time) {
        time = time / 1000;
        String minutes = "";
        if (time / 60 != 0) {
            minutes = time / 60 + "'";
        }
        return minutes + time % 60 + "\"";
    }

    /** First frame of the video, or null if it cannot be read. */
    public static Bitmap getVideoThumbnail(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Where a seek bar position (percent of all clips together) falls: "videoNo" is the clip and
     * "position" the time in it in ms. Null without durations.
     */
    public Map<String, Integer> getSeekPos(int progress, List<Integer> durations, int totalDuration) {
        if (durations == null || durations.isEmpty() || totalDuration <= 0) {
            return null;
        }
        int target = (int) ((long) progress * totalDuration / 100);
        Map<String, Integer> map = new HashMap<String, Integer>();
        int start = 0;
        for (int i = 0; i < durations.size(); i++) {
            int duration = durations.get(i);
            if (target < start + duration || i == durations.size() - 1) {
                map.put("videoNo", i);
                map.put("position", Math.max(0, Math.min(target - start, duration)));
                return map;
            }
            start += duration;
        }
        return null;
    }

    /** Time in ms from the start of the first clip: the clips before current plus position in it. */
    public int getCurTime(int position, int current, List<Integer> durations) {
        int time = position;
        if (durations != null) {
            for (int i = 0; i < current && i < durations.size(); i++) {
                time += durations.get(i);
            }
        }
        return time;
    }

    /**
     * True if a clip is itself a result of the filter screen (saved in the merge folder); such
     * a clip cannot be joined again.
     */
    public boolean containFilterVideo(List<String> videoUrls) {
        String mergeDir = "/" + GduConfig.ViedoMerge + "/";
        for (String url : videoUrls) {
            if (url != null && url.contains(mergeDir)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the clip at from to the gap before index to (the indexes as they were before the
     * move; to may be the list size, the gap after the last clip).
     */
    public void changeList(List<String> list, int from, int to) {
        if (from < 0 || from >= list.size() || to < 0 || to == from || to == from + 1) {
            return;
        }
        String item = list.remove(from);
        if (to > from) {
            to--;
        }
        list.add(Math.min(to, list.size()), item);
    }
}
