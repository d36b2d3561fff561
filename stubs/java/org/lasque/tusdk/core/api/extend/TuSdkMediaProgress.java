/* Stand-in for the TuSDK video SDK (not served by any registry): progress and completion of a media task. */
package org.lasque.tusdk.core.api.extend;

public interface TuSdkMediaProgress {
    /** progress is 0..1; index is the current input of total inputs. */
    void onProgress(float progress, String path, int index, int total);

    /** e is null on success. */
    void onCompleted(Exception e, String path, int total);
}
