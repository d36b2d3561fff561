/*
 * Supplies the media type, file paths, share title and index that a share or upload needs. It also
 * receives UI callbacks for wait dialogs, share results, upload start, progress and completion.
 */
package com.evralix.mvp_view.iview;

public interface IUploadAndSharedView {
    //data
    public int getMediaType();
    public String getMediaPath();
    public String getCoverPath();
    public String getShareTitle();
    public int getShareIndex();
    //UI
    public void showDirectShareButton(boolean isShow);
    public void showWaitDialog(int msg);
    public void toastShareResult(int rst);
    public void uploadComplete(int rst, String path,int type);
    public void beginUpload();
    public void uploadProgress(double progress);
}
