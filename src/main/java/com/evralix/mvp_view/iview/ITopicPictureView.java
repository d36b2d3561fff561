package com.evralix.mvp_view.iview;

/**
 * Picture viewer: size in bytes of the original picture on the server (resultCode 0 when known).
 */
public interface ITopicPictureView {

    void getNetFileLength(int resultCode, int length);
}
