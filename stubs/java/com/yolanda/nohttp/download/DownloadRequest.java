/* Stand-in for the NoHttp library (not served by any registry): one file to download. */
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.RequestMethod;

public interface DownloadRequest {

    String url();

    RequestMethod getRequestMethod();

    String getFileDir();

    String getFileName();

    boolean isRange();

    boolean isDeleteOld();

    void setTag(Object tag);

    Object getTag();

    void cancel();

    boolean isCanceled();
}
