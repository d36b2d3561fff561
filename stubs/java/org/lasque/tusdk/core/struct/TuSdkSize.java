/* Stand-in for the TuSDK video SDK (not served by any registry): a width and height in pixels. */
package org.lasque.tusdk.core.struct;

public class TuSdkSize {
    public int width;
    public int height;

    public static TuSdkSize create(int width, int height) {
        TuSdkSize size = new TuSdkSize();
        size.width = width;
        size.height = height;
        return size;
    }

    /** True when both sides are positive. */
    public boolean isSize() {
        return width > 0 && height > 0;
    }

    /** width / height, 0 for an empty size. */
    public float getRatioFloat() {
        return height == 0 ? 0 : (float) width / height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TuSdkSize)) return false;
        TuSdkSize other = (TuSdkSize) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
