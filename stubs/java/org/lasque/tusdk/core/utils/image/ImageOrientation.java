/* Stand-in for the TuSDK video SDK (not served by any registry): the rotation of a video frame. */
package org.lasque.tusdk.core.utils.image;

public enum ImageOrientation {
    Up, Right, Down, Left;

    /** True when width and height swap (a quarter turn). */
    public boolean isTransposed() {
        return this == Right || this == Left;
    }
}
