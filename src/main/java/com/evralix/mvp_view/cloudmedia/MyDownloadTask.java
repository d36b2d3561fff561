/*
 * Makes a NoHttp download request look like a FileDownloader task by answering the task interface
 * from the request and from two numbers pushed in from outside. The URL, folder, file name,
 * unkeyed tag, cancel and range flag all come from the wrapped request. Progress percent and file
 * size exist only after updateProgress, and the status, byte counts and running flag are all
 * derived from them. Before the first update the task reports pending with zero bytes. Most
 * setters store nothing and return this, so chained configuration compiles but never reaches the
 * request.
 */
package com.evralix.mvp_view.cloudmedia;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A drone media download, running in a NoHttp download queue, seen as a FileDownloader task so
 * the download service can keep all its downloads in one list. The id is the queue's "what";
 * the queue's progress reports go in through updateProgress.
 */
public class MyDownloadTask implements BaseDownloadTask {

    /**
     * Backs the URL, folder, file name, unkeyed tag, cancellation and range flag, so those answers
     * always reflect the request itself.
     */
    private final DownloadRequest request;
    /**
     * Returned by getId, getDownloadId, ready, start and the in-queue enqueue, none of which
     * starts or queues anything.
     */
    private final int downloadId;
    /**
     * Keyed tags are held here because only the unkeyed tag is stored on the request.
     */
    private final Map<Integer, Object> keyedTags = new HashMap<>();
    /**
     * Only stored and handed back by getListener; nothing in this class calls it.
     */
    private FileDownloadListener listener;
    /**
     * Drives getStatus: 100 or more is completed, above 0 is in progress, 0 is pending.
     */
    private int progress;
    /**
     * Stays 0 until updateProgress is called, so every byte getter returns 0 before then.
     */
    private long totalBytes;

    public MyDownloadTask(DownloadRequest request, int what) {
        this.request = request;
        this.downloadId = what;
    }

    public int getDownloadID() {
        return downloadId;
    }

    /** progress in percent, fileCount the file's size in bytes. */
    public void updateProgress(int progress, long fileCount) {
        // Only overwrites both fields; no listener is notified, so observers must poll the
        // getters.
        this.progress = progress;
        this.totalBytes = fileCount;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * This and the other setters that return this without storing anything leave their option
     * without effect on the NoHttp download.
     */
    @Override
    public BaseDownloadTask setMinIntervalUpdateSpeed(int minIntervalUpdateSpeedMs) {
        return this;
    }

    @Override
    public BaseDownloadTask setPath(String path) {
        return this;
    }

    @Override
    public BaseDownloadTask setPath(String path, boolean pathAsDirectory) {
        return this;
    }

    @Override
    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public BaseDownloadTask setCallbackProgressTimes(int callbackProgressCount) {
        return this;
    }

    @Override
    public BaseDownloadTask setCallbackProgressMinInterval(int minIntervalMillis) {
        return this;
    }

    @Override
    public BaseDownloadTask setCallbackProgressIgnored() {
        return this;
    }

    @Override
    public BaseDownloadTask setTag(Object tag) {
        // Stored on the request so that getTag reads it back from the same place.
        request.setTag(tag);
        return this;
    }

    @Override
    public BaseDownloadTask setTag(int key, Object tag) {
        keyedTags.put(key, tag);
        return this;
    }

    @Override
    public BaseDownloadTask setForceReDownload(boolean isForceReDownload) {
        return this;
    }

    @Override
    public BaseDownloadTask setFinishListener(FinishListener finishListener) {
        return this;
    }

    @Override
    public BaseDownloadTask addFinishListener(FinishListener finishListener) {
        return this;
    }

    @Override
    public boolean removeFinishListener(FinishListener finishListener) {
        // No finish listeners are ever held, so there is never one to remove.
        return false;
    }

    @Override
    public BaseDownloadTask setAutoRetryTimes(int autoRetryTimes) {
        return this;
    }

    @Override
    public BaseDownloadTask addHeader(String name, String value) {
        return this;
    }

    @Override
    public BaseDownloadTask addHeader(String line) {
        return this;
    }

    @Override
    public BaseDownloadTask removeAllHeaders(String name) {
        return this;
    }

    @Override
    public BaseDownloadTask setSyncCallback(boolean syncCallback) {
        return this;
    }

    @Override
    public BaseDownloadTask setWifiRequired(boolean isWifiRequired) {
        return this;
    }

    /** Already queued by the download service. */
    @Override
    public int ready() {
        // The id is handed back without queueing, because the download is already running in the
        // NoHttp queue.
        return downloadId;
    }

    @Override
    public InQueueTask asInQueueTask() {
        return new InQueueTask() {
            @Override
            public int enqueue() {
                return downloadId;
            }
        };
    }

    @Override
    public boolean reuse() {
        return false;
    }

    @Override
    public boolean isUsing() {
        // True only while getStatus is progress: not cancelled and 0 < progress < 100.
        return isRunning();
    }

    @Override
    public boolean isRunning() {
        return getStatus() == FileDownloadStatus.progress;
    }

    @Override
    public boolean isAttached() {
        return false;
    }

    @Override
    public int start() {
        return downloadId;
    }

    @Override
    public boolean pause() {
        // Pausing cancels the request; getStatus then reports paused, since it checks cancellation
        // first.
        return cancel();
    }

    @Override
    public boolean cancel() {
        request.cancel();
        // Returns true without checking whether the request was still running.
        return true;
    }

    @Override
    public int getId() {
        return downloadId;
    }

    @Override
    public int getDownloadId() {
        return downloadId;
    }

    @Override
    public String getUrl() {
        return request.url();
    }

    @Override
    public int getCallbackProgressTimes() {
        return 0;
    }

    @Override
    public int getCallbackProgressMinInterval() {
        return 0;
    }

    @Override
    public String getPath() {
        // The folder, not a full file path, which is why isPathAsDirectory answers true.
        return request.getFileDir();
    }

    @Override
    public boolean isPathAsDirectory() {
        return true;
    }

    @Override
    public String getFilename() {
        return request.getFileName();
    }

    @Override
    public String getTargetFilePath() {
        // Example: folder "/sdcard/media" and name "a.mp4" give "/sdcard/media/a.mp4".
        return request.getFileDir() + File.separator + request.getFileName();
    }

    @Override
    public FileDownloadListener getListener() {
        return listener;
    }

    @Override
    public int getSoFarBytes() {
        // Narrows the long result; a count above Integer.MAX_VALUE keeps only its low 32 bits.
        return (int) getLargeFileSoFarBytes();
    }

    @Override
    public int getSmallFileSoFarBytes() {
        return (int) getLargeFileSoFarBytes();
    }

    @Override
    public long getLargeFileSoFarBytes() {
        // Derived from percent, not counted. Multiplying before dividing keeps the precision:
        // 2,000,000 bytes at 37 % gives 740,000 bytes.
        return totalBytes * progress / 100;
    }

    @Override
    public int getTotalBytes() {
        return (int) totalBytes;
    }

    @Override
    public int getSmallFileTotalBytes() {
        return (int) totalBytes;
    }

    @Override
    public long getLargeFileTotalBytes() {
        return totalBytes;
    }

    @Override
    public int getSpeed() {
        return 0;
    }

    @Override
    public byte getStatus() {
        // Checked first, so a cancelled request reads as paused even after progress reached 100.
        if (request.isCanceled()) {
            return FileDownloadStatus.paused;
        }
        if (progress >= 100) {
            return FileDownloadStatus.completed;
        }
        // Progress 50 gives progress, and progress 0 gives pending.
        return progress > 0 ? FileDownloadStatus.progress : FileDownloadStatus.pending;
    }

    @Override
    public boolean isForceReDownload() {
        return false;
    }

    @Override
    public Throwable getEx() {
        return null;
    }

    @Override
    public Throwable getErrorCause() {
        return null;
    }

    @Override
    public boolean isReusedOldFile() {
        return false;
    }

    @Override
    public Object getTag() {
        return request.getTag();
    }

    @Override
    public Object getTag(int key) {
        return keyedTags.get(key);
    }

    @Override
    public boolean isContinue() {
        // Both continue and resume report whether the request was made as a range request.
        return request.isRange();
    }

    @Override
    public boolean isResuming() {
        return request.isRange();
    }

    @Override
    public String getEtag() {
        return null;
    }

    @Override
    public int getAutoRetryTimes() {
        return 0;
    }

    @Override
    public int getRetryingTimes() {
        return 0;
    }

    @Override
    public boolean isSyncCallback() {
        return false;
    }

    @Override
    public boolean isLargeFile() {
        // Always true, so callers read the long getters, which avoid the int narrowing.
        return true;
    }

    @Override
    public boolean isWifiRequired() {
        return false;
    }
}
