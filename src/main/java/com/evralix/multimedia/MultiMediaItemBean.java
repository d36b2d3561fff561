package com.evralix.multimedia;

import java.io.Serializable;

/**
 * One entry of a media list: a photo or video on the phone or on the drone, or a month header
 * (path null, name "") that MultiMediaBiz inserts between months.
 */
public class MultiMediaItemBean implements Serializable {
    public String name;
    /** Local file path, or the drone's URL for drone media; null for a month header. */
    public String path;
    /** Thumbnail: a local file, or the drone's thumbnail URL. */
    public String coverPath;
    public long lastModified;
    /** Time text as the drone reports it. */
    public String lastModified_Str;
    /** 1 photo, 2 video. */
    public int type;
    /** File size in bytes, as text. */
    public String size;
    /** Video length in ms. */
    public int duration;
    /** False for a photo whose name ends in "_.jpg" (the source is still on the drone). */
    public boolean HadDownSource;
    /** A drone item already downloaded to the phone. */
    public boolean showHadDowned;
    /** A drone video also present in the local video cache. */
    public boolean isTransprintExit;
    /** Chosen in select mode. */
    public boolean isSelect;

    public boolean isMonthHeader() {
        return path == null;
    }
}
