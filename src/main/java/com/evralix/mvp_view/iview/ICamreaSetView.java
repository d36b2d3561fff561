/*
 * Declares callbacks that report success or failure for photo, video, save format, compression
 * format, media clearing and preview settings. Preview success carries an int size.
 */
package com.evralix.mvp_view.iview;

public interface ICamreaSetView {

    public void setPhotoSuccess();
    public void setPhotoFaile();
    public void setVideoSuccess();
    public void setVideoFaile();
    public void setSaveFormatSuccess();
    public void setSaveFormatFaile();
    public void setVideoCompressFormatSuccess();
    public void setVideoCompressFormatFaile();
    public void clearMediaSuccess();
    public void ClearMediaFaile();
    public void setPreViewSuccess(int size);
    public void setPreViewFaile();

}
