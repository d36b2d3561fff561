package com.evralix.util;

import android.content.Context;

import com.evralix.drone.GimbalType;

/**
 * The camera's size choices per gimbal. A list position (what the settings lists show) and the
 * index the camera uses for the same size differ; the tables below map one to the other. Video
 * indexes 6 and 7 are the 4K sizes, and position 0 of every video list is a 4K size.
 */
public class CameraUtil {

    private static final int[] VIDEO_INDEX_DEFAULT = {7, 5, 3, 2, 0};
    private static final String[] VIDEO_SIZE_DEFAULT = {
            "3840x2160 30P", "2560x1440 30P", "1920x1080 60P", "1920x1080 30P", "1280x720 60P"};

    private static final int[] VIDEO_INDEX_BYRDT = {6, 3, 2, 1};
    private static final String[] VIDEO_SIZE_BYRDT = {
            "3840x2160 25P", "1920x1080 60P", "1920x1080 30P", "1280x720 120P"};

    /** Preview (live picture) sizes; the camera's index is the list position. */
    private static final String[] PREVIEW_SIZE = {"720P", "480P", "720P HD", "1080P FD"};

    private static final String[] PHOTO_SIZE_DEFAULT = {"4000x3000 4:3", "4000x2250 16:9", "3000x3000 1:1"};
    private static final String[] PHOTO_SIZE_BYRDT = {"4000x3000 4:3", "4000x2250 16:9"};

    /** Position 0 records H.264 (format 0), position 1 H.265 (format 2). */
    private static final String[] VIDEO_COMPRESS_FORMAT = {"H.264", "H.265"};

    private static boolean isByrdT(GimbalType type) {
        return type == GimbalType.ByrdT_4k || type == GimbalType.ByrdT_Zoom || type == GimbalType.ByrdT_GTIR800;
    }

    private static int[] videoIndexes(GimbalType type) {
        return isByrdT(type) ? VIDEO_INDEX_BYRDT : VIDEO_INDEX_DEFAULT;
    }

    public static String[] getVideoSizes(Context context, GimbalType type) {
        return (isByrdT(type) ? VIDEO_SIZE_BYRDT : VIDEO_SIZE_DEFAULT).clone();
    }

    public static String[] getPreviewSizes(Context context, GimbalType type) {
        return PREVIEW_SIZE.clone();
    }

    public static String[] getPhotoSizes(Context context, GimbalType type) {
        return (isByrdT(type) ? PHOTO_SIZE_BYRDT : PHOTO_SIZE_DEFAULT).clone();
    }

    public static String[] getVideoCompressFormats(Context context, GimbalType type) {
        return VIDEO_COMPRESS_FORMAT.clone();
    }

    public static int getVideoSizeIndexByPosition(Context context, GimbalType type, int position) {
        int[] indexes = videoIndexes(type);
        return position >= 0 && position < indexes.length ? indexes[position] : -1;
    }

    /** The list position of a camera video index, -1 when the list has no such size. */
    public static int getVideoSizePositionByIndex(Context context, GimbalType type, int index) {
        int[] indexes = videoIndexes(type);
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == index) {
                return i;
            }
        }
        return -1;
    }

    public static String getVideoSizeByIndex(Context context, GimbalType type, int index) {
        int position = getVideoSizePositionByIndex(context, type, index);
        return position < 0 ? "" : getVideoSizes(context, type)[position];
    }

    public static String getPreviewSizeByIndex(Context context, GimbalType type, int index) {
        return index >= 0 && index < PREVIEW_SIZE.length ? PREVIEW_SIZE[index] : "";
    }

    /** Photo sizes use the list position as the camera index. */
    public static int getPhotoSizeIndexByPosition(GimbalType type, int position) {
        return position;
    }

    public static int getPhotoSizePositionByIndex(GimbalType type, int index) {
        int count = (isByrdT(type) ? PHOTO_SIZE_BYRDT : PHOTO_SIZE_DEFAULT).length;
        return index >= 0 && index < count ? index : -1;
    }

    public static String getPhotoSizeByIndex(Context context, GimbalType type, int index) {
        int position = getPhotoSizePositionByIndex(type, index);
        return position < 0 ? "" : getPhotoSizes(context, type)[position];
    }
}
