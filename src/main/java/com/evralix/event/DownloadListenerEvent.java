package com.evralix.event;

/**
 * Progress of the drone media downloads. type: 1 error, 2 started, 3 progress, 4 all done,
 * 6 one file done or cancelled. what and downloadId identify the download; fileName is the
 * file concerned, if any.
 */
public class DownloadListenerEvent {
    public int type;
    public int what;
    public int downloadId;
    public String fileName;
    public int progress;

    public DownloadListenerEvent(int type, int what, int downloadId, String fileName, int progress) {
        this.type = type;
        this.what = what;
        this.downloadId = downloadId;
        this.fileName = fileName;
        this.progress = progress;
    }

    public int getType() {
        return type;
    }

    public int getWhat() {
        return what;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getProgress() {
        return progress;
    }
}
