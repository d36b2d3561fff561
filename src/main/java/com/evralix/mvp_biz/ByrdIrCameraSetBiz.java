/*
 * Sends infrared-camera settings through the application's shared gduCommunication and relays each
 * acknowledgment to an IByrdIrCameraSetBiz view. Each socket callback turns its result code into a
 * message id, with 0 meaning success and anything else failure, and posts it to a Handler. The
 * Handler's callback then calls the matching view method on the Handler's thread. The Handler is
 * created without an explicit Looper, so the constructor must run on a thread that has one.
 * Dispatch depends only on msg.what, so every ok and failed id must stay distinct.
 */
package com.evralix.mvp_biz;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IByrdIrCameraSetBiz;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.logs.YhLog;

public class ByrdIrCameraSetBiz {

    private final int CLEAR_OK = 1;
    private final int CLEAR_FAILE = 2;
    private final int RECORD_FREQUENCY_OK = 3;
    private final int RECORD_FREQUENCY_FAILED = 4;
    private final int PHOTO_STORE_OK = 5;
    private final int PHOTO_STORE_FAILED = 6;
    private final int VIDEO_STORE_OK = 7;
    private final int VIDEO_STORE_FAILED = 8;
    private final int MEASURE_AREA_OK = 9;
    private final int MEASURE_AREA_FAILED = 10;

    private final int MAIN_SWITCH_OK = 11;
    private final int MAIN_SWITCH_FAILED = 12;
    private final int POINT_INFO_OK = 13;
    private final int POINT_INFO_FAILED = 14;
    private final int OVERLAY_INFO_OK = 15;
    private final int OVERLAY_INFO_FAILED = 16;

    private IByrdIrCameraSetBiz iCameraSetBiz;

    /**
     * Holds the last frame-rate value sent (0 at start); an unmapped type in setRecordFrequency
     * resends this previous value.
     */
    byte recordFrequency;
    /**
     * Holds the last photo-storage value sent; an unmapped type in setPhotoStore resends this
     * previous value.
     */
    byte photoStore = 0x00;

    private Handler handler;

    public ByrdIrCameraSetBiz(IByrdIrCameraSetBiz dCameraSetBiz) {
        // The callback reads the iCameraSetBiz field at dispatch time, so assigning it after the
        // Handler is built works as long as no message is handled before the constructor returns.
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
                    case RECORD_FREQUENCY_OK:
                        iCameraSetBiz.setRecordFrequencySuccess();
                        break;
                    case RECORD_FREQUENCY_FAILED:
                        iCameraSetBiz.setRecordFrequencyFailed();
                        break;
                    case PHOTO_STORE_OK:
                        iCameraSetBiz.setPhotoStoreSuccess();
                        break;
                    case PHOTO_STORE_FAILED:
                        iCameraSetBiz.setPhotoStoreFailed();
                        break;
                    case VIDEO_STORE_OK:
                        iCameraSetBiz.setVideoStoreSuccess();
                        break;
                    case VIDEO_STORE_FAILED:
                        iCameraSetBiz.setVideoStoreFailed();
                        break;
                    case MEASURE_AREA_OK:
                        iCameraSetBiz.setMeasureAreaSuccess();
                        break;
                    case MEASURE_AREA_FAILED:
                        iCameraSetBiz.setMeasureAreaFailed();
                        break;
                    case MAIN_SWITCH_OK:
                        iCameraSetBiz.setMainSwitchSuccess();
                        break;
                    case MAIN_SWITCH_FAILED:
                        iCameraSetBiz.setMainSwitchFailed();
                        break;
                    case POINT_INFO_OK:
                        iCameraSetBiz.setPointInfoSuccess();
                        break;
                    case POINT_INFO_FAILED:
                        iCameraSetBiz.setPointInfoFailed();
                        break;
                    case OVERLAY_INFO_OK:
                        iCameraSetBiz.setOverlayInfoSuccess();
                        break;
                    case OVERLAY_INFO_FAILED:
                        iCameraSetBiz.setOverlayInfoFailed();
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well; Handler's
                // default implementation does nothing.
                return false;
            }
        });
        iCameraSetBiz = dCameraSetBiz;
    }

    public void clearMediaData() {
        // onKeyDelete reports the deletion outcome to the view.
        GduApplication.getSingleApp().gduCommunication.clearMedia(onKeyDelete);
        // Also registers deleteAck for the cyclic ack keyed by 0x2e. deleteAck takes no action, so
        // only onKeyDelete drives the view.
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0x2e, deleteAck);
    }

    public void setRecordFrequency(int recordFrequencyType) {
        // Only 0 and 1 are mapped; any other value leaves recordFrequency at its previous value,
        // and that value is sent again.
        switch (recordFrequencyType) {
            case 0:
                recordFrequency = 0x00;
                break;
            case 1:
                recordFrequency = 0x01;
                break;
        }
        GduApplication.getSingleApp().gduCommunication.setInfraredVideoFps(sRecordFrequencyCallback, recordFrequency);
    }

    public void setPhotoStore(int photoStoreType) {
        // Types 0 to 3 map one-to-one; any other type resends the previous photoStore.
        switch (photoStoreType) {
            case 0:
                photoStore = 0x00;
                break;
            case 1:
                photoStore = 0x01;
                break;
            case 2:
                photoStore = 0x02;
                break;
            case 3:
                photoStore = 0x03;
                break;
        }
        GduApplication.getSingleApp().gduCommunication.setPicSaveType(sPhotoStoreCallback, photoStore);
    }

    public void setVideoStore(int videoStoreType) {
        // Unlike the fields above, saveType is a local that starts at 0, so an unmapped type sends
        // 0 rather than a previous value.
        byte saveType = 0x00;
        switch (videoStoreType) {
            case 0:
                saveType = 0x00;
                break;
            case 1:
                saveType = 0x01;
                break;
            case 2:
                saveType = 0x02;
                break;
            case 3:
                saveType = 0x03;
                break;
            case 4:
                saveType = 0x04;
                break;
        }
        GduApplication.getSingleApp().gduCommunication.setVideoSaveType(sVideoStoreCallback, saveType);
    }

    public void setMeasureArea(int measureAreaType) {
        // The local starts at 0, so any type other than 1 sends 0.
        byte measureType = 0x00;
        switch (measureAreaType) {
            case 0:
                measureType = 0x00;
                break;
            case 1:
                measureType = 0x01;
                break;
        }
        GduApplication.getSingleApp().gduCommunication.setThermometryType(sMeasureAreaCallback, measureType);
    }

    public void setMainSwitch(boolean enable) {
        // A fresh callback is created on each call, and the boolean is passed through as given.
        GduApplication.getSingleApp().gduCommunication.setTempSwitch(new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame result) {
                if (code == 0) {
                    handler.sendEmptyMessage(MAIN_SWITCH_OK);
                } else {
                    handler.sendEmptyMessage(MAIN_SWITCH_FAILED);
                }
            }
        }, enable);
    }

    public void setPointInfoSwitch(boolean enable) {
        // This and setOverlayInfoSwitch both call setOverlay and differ only in the byte sent: 1
        // or 0 here, 3 or 2 for overlay info.
        GduApplication.getSingleApp().gduCommunication.setOverlay(new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame result) {
                if (code == 0) {
                    handler.sendEmptyMessage(POINT_INFO_OK);
                } else {
                    handler.sendEmptyMessage(POINT_INFO_FAILED);
                }
            }
        }, enable ? (byte) 1 : 0);
        Log.d("sampleuser", "setPointInfoSwitch-->" + enable);
    }

    public void setOverlayInfoSwitch(boolean enable) {
        GduApplication.getSingleApp().gduCommunication.setOverlay(new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame result) {
                if (code == 0) {
                    handler.sendEmptyMessage(OVERLAY_INFO_OK);
                } else {
                    handler.sendEmptyMessage(OVERLAY_INFO_FAILED);
                }
            }
        }, enable ? (byte) 3 : (byte) 2);
        Log.d("sampleuser", "setOverlayInfoSwitch-->" + enable);
    }

    /**
     * Ack for setVideoSaveType, posting VIDEO_STORE_OK on code 0 and VIDEO_STORE_FAILED otherwise.
     */
    private SocketCallBack sVideoStoreCallback = new SocketCallBack() {

        @Override
        public void callBack(byte code, GduFrame result) {
            if (code == 0) {
                handler.sendEmptyMessage(VIDEO_STORE_OK);
            } else {
                handler.sendEmptyMessage(VIDEO_STORE_FAILED);
            }
        }

    };

    SocketCallBack sRecordFrequencyCallback = new SocketCallBack() {

        @Override
        public void callBack(byte code, GduFrame result) {
            if (code == 0) {
                // obtainMessage(id).sendToTarget() has the same effect as the sendEmptyMessage
                // calls used elsewhere in this class.
                handler.obtainMessage(RECORD_FREQUENCY_OK).sendToTarget();
            } else {
                handler.obtainMessage(RECORD_FREQUENCY_FAILED).sendToTarget();
            }
        }
    };

    SocketCallBack sPhotoStoreCallback = new SocketCallBack() {

        @Override
        public void callBack(byte code, GduFrame result) {
            if (code == 0) {
                handler.obtainMessage(PHOTO_STORE_OK).sendToTarget();
            } else {
                handler.obtainMessage(PHOTO_STORE_FAILED).sendToTarget();
            }
        }
    };

    SocketCallBack sMeasureAreaCallback = new SocketCallBack() {

        @Override
        public void callBack(byte code, GduFrame result) {
            if (code == 0) {
                handler.obtainMessage(MEASURE_AREA_OK).sendToTarget();
            } else {
                handler.obtainMessage(MEASURE_AREA_FAILED).sendToTarget();
            }
        }
    };

    /**
     * Reports the clearMedia result. The code is logged first, then 0 maps to CLEAR_OK and any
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

    private SocketCallBack deleteAck = new SocketCallBack() {
        @Override
        public void callBack(byte type, GduFrame result) {
        }
    };
}
