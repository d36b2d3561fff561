/* Stand-in for the TuSDK video SDK (not served by any registry): a time range of a video in seconds. */
package org.lasque.tusdk.video.editor;

public class TuSDKTimeRange {
    /** Seconds. */
    public float start;
    /** Seconds. */
    public float end;

    public static TuSDKTimeRange makeRange(float start, float end) {
        TuSDKTimeRange range = new TuSDKTimeRange();
        range.start = start;
        range.end = end;
        return range;
    }

    public static TuSDKTimeRange makeTimeUsRange(long startUs, long endUs) {
        return makeRange(startUs / 1000000f, endUs / 1000000f);
    }

    /** A range is valid when it starts at 0 or later and ends after its start. */
    public boolean isValid() {
        return start >= 0 && end > start;
    }

    /** Seconds. */
    public float duration() {
        return end - start;
    }

    public long durationTimeUS() {
        return getEndTimeUS() - getStartTimeUS();
    }

    public long getStartTimeUS() {
        return (long) (start * 1000000L);
    }

    public long getEndTimeUS() {
        return (long) (end * 1000000L);
    }

    /** This range, given relative to base's start, as a range on base's own time line. */
    public TuSDKTimeRange convertTo(TuSDKTimeRange base) {
        if (base == null) return makeRange(start, end);
        return makeRange(start + base.start, end + base.start);
    }

    @Override
    public String toString() {
        return start + "s - " + end + "s";
    }
}
