/*
 * Runnable that forwards a stored progress value and the player's file path to its listener.
 */
package org.lasque.tusdk.core.media.suit;

/**
 * 进度通知
 */
class ProgressRunnable implements Runnable {
    float progress;
    TuSdkMediaFilePlayer player;
    @Override
    public void run() {
        if (player.listener == null) return;
        player.listener.onProgress(progress, player.filePath, 1, 1);
    }
}
