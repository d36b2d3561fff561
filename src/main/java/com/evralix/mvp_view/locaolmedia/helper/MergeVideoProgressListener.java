package com.evralix.mvp_view.locaolmedia.helper;

/**
 * Progress of joining video clips into one file: prepared, percent done (0..100), finished with
 * the joined file's path.
 */
public interface MergeVideoProgressListener {
    void onPrepare();

    void onProgress(int progress);

    void onMergeOver(String outPath);
}
