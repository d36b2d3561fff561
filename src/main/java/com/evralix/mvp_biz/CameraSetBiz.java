/*
 * Sends camera settings through the shared gduCommunication and reports each result to an
 * ICameraSetBiz view. The settings cover record and preview size, photo size, compression format,
 * save format and media clearing. Socket callbacks map code 0 to an ok message and any other code
 * to a failure message on a Handler, which calls the view on the Handler's Looper thread. The last
 * requested record size and preview size are kept in fields because later code reads them. The
 * record-size ack uses its field to set the global 4K flag, and the preview-ok dispatch passes its
 * field to the view.
 */
package com.evralix.mvp_biz;

import android.os.Handler;
import android.os.Message;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.ICameraSetBiz;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;

public class CameraSetBiz {

    private final int CLEAR_OK = 1;
    private final int CLEAR_FAILE = 2;
    private final int VIDEO_OK = 3;
    private final int VIDEO_FAILE = 4;
    private final int PREVIEW_OK = 5;
    private final int PREVIEW_FAILE = 6;
    private final int PHOTOSIZE_OK = 7;
    private final int PHOTOSIZE_FAILE = 8;
    private final int VIDEO_COMPRESS_FORMAT_OK = 9;
    private final int VIDEO_COMPRESS_FORMAT_FAILE = 10;
    private final int SAVE_FORMAT_OK = 11;
    private final int SAVE_FORMAT_FAILE = 12;
    /**
     * Both fields are overwritten by each new request. A callback or dispatch reads whatever value
     * is current when it runs, not necessarily the value it acknowledges.
     */
    byte recordVideoSize, bySize = 0x00;
    private ICameraSetBiz iCameraSetBiz;

    private Handler handler;

    public CameraSetBiz(ICameraSetBiz cameraSetBiz) {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case CLEAR_OK:
                        iCameraSetBiz.clearSuccess();
                        break;
                    case CLEAR_FAILE:
                        iCameraSetBiz.clearFaile();
                        break;
                    case VIDEO_OK:
                        iCameraSetBiz.setVideoSizeSuccess();
                        break;
                    case VIDEO_FAILE:
                        iCameraSetBiz.setVideoSizeFaile();
                        break;
                    case PREVIEW_OK:
                        // bySize is read when the message is handled, after the ack has been
                        // queued.
                        iCameraSetBiz.setPreViewVideoSuccess(bySize);
                        break;
                    case PREVIEW_FAILE:
                        iCameraSetBiz.setPreViewVideoFaile();
                        break;
                    case PHOTOSIZE_OK:
                        iCameraSetBiz.setPhotoSizeSuccess();
                        break;
                    case PHOTOSIZE_FAILE:
                        iCameraSetBiz.setPhotoSizeFaile();
                        break;
                    case VIDEO_COMPRESS_FORMAT_OK:
                        iCameraSetBiz.setVideoCompressFormatSuccess();
                        break;
                    case VIDEO_COMPRESS_FORMAT_FAILE:
                        iCameraSetBiz.setVideoCompressFormatFaile();
                        break;
                    case SAVE_FORMAT_OK:
                        iCameraSetBiz.setSaveFormatSuccess();
                        break;
                    case SAVE_FORMAT_FAILE:
                        iCameraSetBiz.setSaveFormatFaile();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        iCameraSetBiz = cameraSetBiz;
    }

    public void clearMediaData() {
        GduApplication.getSingleApp().gduCommunication.clearMedia(onKeyDelete);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0x2e, deleteAck);
    }

    public void setVideoCompressFormat(int videoCompressFormatType) {
        // The int is narrowed to a byte without a range check, so for example 200 is sent as -56.
        GduApplication.getSingleApp().gduCommunication.setVideoCompressFormat((byte) videoCompressFormatType, videoCompressFormatCallback);
    }

    public void VideoSize(int VideoReso) {
        // Stored before sending so sRecordSizedCallback can inspect it when the ack succeeds.
        recordVideoSize = (byte) VideoReso;
        GduApplication.getSingleApp().gduCommunication.setRecordSize((byte) VideoReso, sRecordSizedCallback);
    }

    public void setPreVideo(int videoReso) {
        // Types 0 to 3 are sent with sPreSizeCallback. Any other type except 11 falls through and
        // resends the previous bySize with the same callback.
        switch (videoReso) {
            case 0:
                bySize = 0x00;
                break;
            case 1:
                bySize = 0x01;
                break;
            case 2:
                bySize = 0x02;
                break;
            case 3:
                bySize = 0x03;
                break;
            case 11:
                // size 1 is sent without an ack callback and success is reported right away
                bySize = 0x01;
                GduApplication.getSingleApp().gduCommunication.setPreVideoSize(bySize, null);
                handler.sendEmptyMessage(PREVIEW_OK);
                return;
        }
        GduApplication.getSingleApp().gduCommunication.setPreVideoSize(bySize, sPreSizeCallback);
    }


    public void setPhotoSize(int photoReso) {

        GduApplication.getSingleApp().gduCommunication.setPhotoSize((byte) photoReso, sPhotoSizeCallback);
    }


    public void setSaveFormat(int saveFormatTYpe) {
        GduApplication.getSingleApp().gduCommunication.setSaveFormat(sSaveFormatCallback, (byte) saveFormatTYpe);
    }


    /**
     * Ack for setSaveFormat, posting SAVE_FORMAT_OK on code 0 and SAVE_FORMAT_FAILE otherwise.
     */
    private SocketCallBack sSaveFormatCallback = new SocketCallBack() {

        @Override
        public void callBack(byte code, GduFrame result) {
            if (code == 0) {
                handler.sendEmptyMessage(SAVE_FORMAT_OK);
            } else {
                handler.sendEmptyMessage(SAVE_FORMAT_FAILE);
            }
        }
    };

    /**
     * Logs the ack code, then posts PREVIEW_OK or PREVIEW_FAILE; case 11 in setPreVideo does not
     * use this callback.
     */
    private SocketCallBack sPreSizeCallback = new SocketCallBack() {

        @Override
        public void callBack(byte code, GduFrame result) {
            YhLog.LogE("preVideo=" + code);
            if (code == 0) {
                handler.sendEmptyMessage(PREVIEW_OK);
            } else {
                handler.sendEmptyMessage(PREVIEW_FAILE);
            }
        }
    };


    SocketCallBack sRecordSizedCallback = new SocketCallBack() {

        @Override
        public void callBack(byte code, GduFrame result) {
            if (code == 0) {
                RonLog.LogE("录像分辨率是4K:" + recordVideoSize);
                // A successful ack sets is_4K_Video for record size values 6 and 7 and clears it
                // for any other value. A failed ack leaves the flag unchanged.
                if (recordVideoSize == 6 || recordVideoSize == 7) {
                    GlobalVariable.is_4K_Video = true;
                } else {
                    GlobalVariable.is_4K_Video = false;
                }

                handler.obtainMessage(VIDEO_OK).sendToTarget();
            } else {
                handler.obtainMessage(VIDEO_FAILE).sendToTarget();
            }
        }
    };

    SocketCallBack videoCompressFormatCallback = new SocketCallBack() {

        @Override
        public void callBack(byte code, GduFrame result) {
            if (code == 0) {
                handler.obtainMessage(VIDEO_COMPRESS_FORMAT_OK).sendToTarget();
            } else {
                handler.obtainMessage(VIDEO_COMPRESS_FORMAT_FAILE).sendToTarget();
            }
        }
    };

    SocketCallBack sPhotoSizeCallback = new SocketCallBack() {

        @Override
        public void callBack(byte code, GduFrame result) {
            if (code == 0) {
                handler.obtainMessage(PHOTOSIZE_OK).sendToTarget();
            } else {
                handler.obtainMessage(PHOTOSIZE_FAILE).sendToTarget();
            }
        }
    };


    /**
     * Reports the clearMedia result after logging the code, with 0 mapping to CLEAR_OK and any
     * other value to CLEAR_FAILE.
     */
    private SocketCallBack onKeyDelete = new SocketCallBack() {
        @Override
        public void callBack(byte type, GduFrame result) {
            YhLog.LogE("clear=" + type);
            if (type == 0) {
                handler.sendEmptyMessage(CLEAR_OK);
            } else {
                handler.sendEmptyMessage(CLEAR_FAILE);
            }
        }
    };

    /**
     * Registered in clearMediaData for the 0x2e cyclic ack; it takes no action, so the view hears
     * only from onKeyDelete.
     */
    private SocketCallBack deleteAck = new SocketCallBack() {
        @Override
        public void callBack(byte type, GduFrame result) {
        }
    };


}
