package com.evralix;

/**
 * Which smart flight algorithm is running on the drone. The flags are set while an algorithm is
 * active; currentALG holds the one last started.
 */
public class AlgorithmMark {

    public enum AlgorithmType {
        NONE,
        Track_GPS,
        Track_VIDEO,
        Gesture,
        Surrond_IMG,
        Surrond_GPS,
        Panorrama,
        Vertical_pull,
        Inverted_Photo
    }

    private static AlgorithmMark singleton;

    public AlgorithmType currentALG = AlgorithmType.NONE;

    public boolean ObStacle;
    public boolean Track_GPS;
    public boolean Track_VIDEO;
    public boolean Gesture;
    public boolean Surrond_IMG;
    public boolean Surrond_GPS;
    public boolean Panorrama;

    private AlgorithmMark() {
    }

    public static synchronized AlgorithmMark getSingleton() {
        if (singleton == null) {
            singleton = new AlgorithmMark();
        }
        return singleton;
    }
}
