/* Stand-in for the NoHttp library (not served by any registry): the plain download request. */
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.RequestMethod;

public class RestDownloadRequest implements DownloadRequest {

    private final String url;
    private final RequestMethod method;
    private final String fileDir;
    private final String fileName;
    private final boolean isRange;
    private final boolean isDeleteOld;
    private volatile boolean canceled;
    private Object tag;

    public RestDownloadRequest(String url, RequestMethod method, String fileFolder, String filename,
                               boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.method = method;
        this.fileDir = fileFolder;
        this.fileName = filename;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public RequestMethod getRequestMethod() {
        return method;
    }

    @Override
    public String getFileDir() {
        return fileDir;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public boolean isRange() {
        return isRange;
    }

    @Override
    public boolean isDeleteOld() {
        return isDeleteOld;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
