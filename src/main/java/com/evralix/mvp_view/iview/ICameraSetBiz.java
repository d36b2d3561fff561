/*
 * Declares success and failure callbacks for setting video size, photo size, save format, video
 * compression format, clearing and preview video. Preview success also reports an int size.
 */
package com.evralix.mvp_view.iview;

public interface ICameraSetBiz {

    public void setVideoSizeSuccess();
    public void setVideoSizeFaile();

    public void setPhotoSizeSuccess();
    public void setPhotoSizeFaile();

    public void setSaveFormatSuccess();
    public void setSaveFormatFaile();

    public void setVideoCompressFormatSuccess();
    public void setVideoCompressFormatFaile();

    public void clearSuccess();
    public void clearFaile();

    public void setPreViewVideoSuccess(int size);
    public void setPreViewVideoFaile();
}
