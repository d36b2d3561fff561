/*
 * Sends flight-limit settings (return height, height and distance limits, speed limits, the limit
 * switch, a one-key lock) to the drone through the application's shared communication object, and
 * reports each result to an IFlySetBiz view. Each setter first stores a type tag in setFlyType and
 * then passes a socket callback. The callback turns the reply byte into a message code posted to
 * handler, and the handler's callback calls the matching view method. OK messages are routed by
 * setFlyType as it stands when the handler runs, so a second command sent before the first answer
 * arrives redirects that answer. getPlaneHeightDistance reads the limits back and posts height,
 * distance and switch-state messages.
 */
package com.evralix.mvp_biz;

import android.os.Handler;
import android.os.Message;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IFlySetBiz;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ByteUtilsLittleEndian;
import com.evralix.util.DroneUtil;
import com.evralix.util.StringUtils;
import com.evralix.util.logs.YhLog;

public class FlySetBiz {

    private IFlySetBiz iFlySetBiz;

    public FlySetBiz(IFlySetBiz iFlySetBiz){

        this.iFlySetBiz = iFlySetBiz;
    }

    /**
     * 设置返航高度
     */
    public void setBackHeight(int backHeight){

        // The value sent is ten times the height plus 200, so 30 goes out as 500. Heights above
        // 3256 overflow the short cast.
        // Both callbacks and the handler read setFlyType to choose which success or failure method
        // runs, so it must name the last command sent.
        setFlyType = TYPEBACK;
        GduApplication.getSingleApp().gduCommunication.setDroneBackHeight((short) (backHeight*10+200),sBackHeightCallback);
    }

    /**
     * Shared by setBackHeight, setDistanceLimit, setSpeedLimit and setHeightDistanceSwitch. A
     * reply of 0 posts OK. Any other reply picks a failure code from setFlyType; SWITCH_LIMIT
     * falls to the default branch and ends as changeSwitchStateFaile(1).
     */
    private SocketCallBack sBackHeightCallback = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame gduFrame) {

            if(handler != null){

                if(b == 0){
                    handler.sendEmptyMessage(OK);
                }else{

                    switch (setFlyType){

                        case TYPEBACK:
                            handler.sendEmptyMessage(BACKFAILE);
                            break;
                        case TYPEHEIGHT:
                            handler.sendEmptyMessage(HEUGHTFAILE);
                            break;

                        case TYPEDISTANCE:
                            handler.sendEmptyMessage(DISTANCEFAILE);
                            break;

                            default:
                                handler.sendEmptyMessage(SWITCH_FAILE);
                                break;
                    }
                }
            }
        }
    };

    /**
     * 设置限制高度
     */
    public void setHeightLimit(int height,int distance){

        setFlyType = TYPEHEIGHT;
        // Both values are scaled by 100 with 2000 added, so height 120 goes out as 14000. The
        // distance is sent without the fake-to-real conversion that setDistanceLimit applies. The
        // reply goes to cb_limitHeight, not the shared callback.
        GduApplication.getSingleApp().gduCommunication.setDroneLimitValue((height*100+2000),(distance*100+2000),cb_limitHeight);
    }

    /**
     * 设置限制距离 假距离
     */
    public void setDistanceLimit(int distance,int height){

        // The distance is scaled the same way before conversion, so 500 becomes 52000 before
        // DroneUtil converts it.
        int planDistance = DroneUtil.PDFakeDistance2RealDistance(distance*100+2000);

        setFlyType = TYPEDISTANCE;
        GduApplication.getSingleApp().gduCommunication.setDroneLimitValue((height*100+2000),planDistance,sBackHeightCallback);
    }

    /**
     * 设置速度限制
     * @param speedX X轴速度
     * @param speedY Y轴速度
     * @param speedZ Z轴速度
     */
    public void setSpeedLimit(short speedX, short speedY, short speedZ){
        // Speed limits reuse the TYPEDISTANCE tag, so the view hears setDistanceSuccess or
        // setDistanceFaile for them.
        setFlyType = TYPEDISTANCE;
        GduApplication.getSingleApp().gduCommunication.setSpeedLimit(speedX, speedY, speedZ, sBackHeightCallback);
    }

    /**
     * Sets the tag to TYPEHEIGHT again before posting, so OK goes to setHeightLimitSuccess even if
     * another setter changed the tag meanwhile.
     */
    private SocketCallBack cb_limitHeight = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame gduFrame) {

            setFlyType = TYPEHEIGHT;

            if(b == 0){
                handler.sendEmptyMessage(OK);
            }else{
                handler.sendEmptyMessage(HEUGHTFAILE);
            }
        }
    };

    /**
     * Built with the one-argument constructor, so it handles messages on the looper of the thread
     * that creates this object. Every view call below runs there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {


            switch (message.what){

                case OK:
                    if(setFlyType == TYPEBACK){
                        iFlySetBiz.setBackHeightSuccess();
                    }else if(setFlyType == TYPEHEIGHT){
                        iFlySetBiz.setHeightLimitSuccess();
                    }else if(setFlyType == TYPEDISTANCE){
                        iFlySetBiz.setDistanceSuccess();
                    }else if(setFlyType==SWITCH_LIMIT){

                        // The view receives 1 for the limit switch and 3 for SWITCH_ROCJER; the
                        // same numbers are used on failure.
                        iFlySetBiz.changeSwitchStateSuccess(1);
                    }else if(setFlyType==SWITCH_ROCJER){
                        iFlySetBiz.changeSwitchStateSuccess(3);
                    }else if(setFlyType==DESTROY){

                        iFlySetBiz.destroySUccess();
                    }
                    break;

                case BACKFAILE:
                    iFlySetBiz.setBackHeightFaile();
                    break;

                case HEUGHTFAILE:
                    iFlySetBiz.setHeightLimitFaile();
                    break;

                case DISTANCEFAILE:
                    iFlySetBiz.setDistanceFaile();
                    break;

                case BACKHEIGHT:
                    iFlySetBiz.getBackHeight((int)message.obj-20);
                    break;

                case HEIGHTLIMIT:
                    // The handler subtracts 20 to undo the 2000 offset after the read callback has
                    // divided by 100. A raw 14000 arrives as 140 and reaches the view as 120,
                    // matching the value setHeightLimit(120, …) encoded. The failure defaults of
                    // 20 and 1000 reach the view as 0 and 980.
                    iFlySetBiz.getHeightLimit(((long) message.obj)-20);
                    break;

                case DISTANCELIMIT:
                    iFlySetBiz.getDistanceLimit(((long)message.obj)-20);
                    break;

                case GET_LIMIT_FAILE:
                    iFlySetBiz.failedGetLimit();
                    break;

                case LIMITHEIGHTDISTANCE:
                    // The boolean comes from sDroneLimitArgsCallback: false means the read-back
                    // matched one of its "off" values.
                    iFlySetBiz.getLimitHeightDistanceSwitch((Boolean) message.obj);
                    break;

                case SWITCH_FAILE:
                    // SWITCH_FAILE calls the view only for the two switch tags; for any other tag
                    // nothing is reported.
                    if(setFlyType == SWITCH_LIMIT){

                        iFlySetBiz.changeSwitchStateFaile(1);
                    }else if(setFlyType == SWITCH_ROCJER){
                        iFlySetBiz.changeSwitchStateFaile(3);
                    }
                    break;
            }

            // Returning false lets Handler.handleMessage run as well, and for a plain Handler that
            // method does nothing.
            return false;
        }
    });

    /**
     * Message codes (what) and setFlyType tags are separate sets, but all their values differ, so
     * no constant can be mistaken for another.
     */
    private final int OK = 1;
    private final int BACKFAILE = 2;
    private final int HEUGHTFAILE = 3;
    private final int DISTANCEFAILE = 4;
    private final int TYPEBACK = 5;
    private final int TYPEHEIGHT = 6;
    private final int TYPEDISTANCE = 7;
    private final int DESTROY = 18;
    private final int BACKHEIGHT = 8;
    private final int HEIGHTLIMIT = 9;
    private final int DISTANCELIMIT = 10;
    private final int GET_LIMIT_FAILE = 11;
    private final int LIMITHEIGHTDISTANCE = 12;
    private final int SWITCH_LIMIT = 13;
    private final int SWITCH_ROCJER = 16;
    private final int SWITCH_FAILE = 17;
    /**
     * Written by the setters and callbacks and read in the handler's dispatch; volatile makes the
     * latest write visible across threads.
     */
    private volatile int setFlyType;

    /**
     * Parses the limit read-back. Height is the little-endian int at offset 1 divided by 100
     * (integer division). Distance is the int at offset 5, kept raw.
     */
    private SocketCallBack sDroneLimitArgsCallback = new SocketCallBack() {
        private long height;
        private long distance;
        @Override
        public void callBack(byte b, GduFrame gduFrame) {

            if(handler != null){
                // Any nonzero reply, or content of 4 bytes or fewer, posts GET_LIMIT_FAILE
                // followed by default height and distance values.
                if(b==0&&gduFrame.frame_content.length>4){
                    height = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 1)/100;
                    handler.obtainMessage(HEIGHTLIMIT,height).sendToTarget();
                    distance = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 5);
                    YhLog.LogE("限制高度真实="+height);
                    YhLog.LogE("限制距离真实="+distance);

                    // Distances above 1000000 post no DISTANCELIMIT. Exactly 1000000 is written
                    // back as the converted distance with the raw height.
                    if(distance < 1000000){
                        // The real distance is converted to the fake distance, divided by 100 and
                        // passed to StringUtils.BigDecimal with scale 0 before it is posted.
                        int fdistance = (int) StringUtils.BigDecimal(DroneUtil.PDRealDidstance2FakeDistance((int) distance) *1.0/100,0);
                        handler.obtainMessage(DISTANCELIMIT,(long)fdistance).sendToTarget();
                    }else if(distance == 1000000 ){
                        int pdis = DroneUtil.PDFakeDistance2RealDistance((int) distance);
                        // Writes the limit back using the raw height bytes and the converted
                        // distance. The empty callback means the result of this write is ignored.
                        GduApplication.getSingleApp().gduCommunication.setDroneLimitValue(ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 1),pdis,new SocketCallBack() {
                            @Override
                            public void callBack(byte b, GduFrame gduFrame) {
                            }
                        });
                        // Here the distance is posted unconverted: 1000000 becomes 10000, and the
                        // view then sees 9980.
                        int fdistance = (int)StringUtils.BigDecimal( ((int)distance) *1.0/100,0);
                        handler.obtainMessage(DISTANCELIMIT,(long)fdistance).sendToTarget();
                    }

                    // The switch reads as off when the parsed height is 2000 (raw 200000 to
                    // 200099) or the raw distance is 2000000. setHeightDistanceSwitch(…, 2000, …)
                    // sends 200000, which reads back as off.
                    if(height == 2000 || distance ==2000000 ){
                        handler.obtainMessage(LIMITHEIGHTDISTANCE,false).sendToTarget();
                    }else{
                        handler.obtainMessage(LIMITHEIGHTDISTANCE,true).sendToTarget();
                    }

                }else{
                    handler.sendEmptyMessage(GET_LIMIT_FAILE);
                    handler.obtainMessage(HEIGHTLIMIT,(long)20).sendToTarget();
                    handler.obtainMessage(DISTANCELIMIT,(long)1000).sendToTarget();
                }
            }
        }
    };

    /**
     * 获取限制高度和距离,回调 sDroneLimitArgsCallback
     */
    public void getPlaneHeightDistance(){

        // Results arrive in sDroneLimitArgsCallback, which may post up to four messages.
        GduApplication.getSingleApp().gduCommunication.getDroneLimitArgs(sDroneLimitArgsCallback);
    }

    public void getHeightDistanceLimitState(){

    }


    /**
     * 设置高度限制和距离限制的开关状态
     */
    public void setHeightDistanceSwitch(boolean isLimit,int height,int distance){

        // Unlike setHeightLimit, no 2000 offset is added: height 2000 goes out as 200000, and
        // distance is multiplied by 100 before conversion.
        int distance1 = DroneUtil.PDFakeDistance2RealDistance(distance*100);
        setFlyType = SWITCH_LIMIT;
            GduApplication.getSingleApp().gduCommunication.setDroneLimitValue(height*100,distance1,sBackHeightCallback);
    }

    /**
     *销毁飞机
     */

    public void destroyPlane(){

        // The tag is set to DESTROY only inside the callback, and only when the first content byte
        // is 0. The reply byte b is not checked, and a nonzero content byte posts nothing.
        GduApplication.getSingleApp().gduCommunication.oneKeyLockDrone(new SocketCallBack() {
            @Override
            public void callBack(byte b, GduFrame gduFrame) {

                if(gduFrame.frame_content[0]==0){
                    if(handler != null){
                        setFlyType = DESTROY;
                        handler.sendEmptyMessage(OK);
                    }
                }
            }
        });
    }

}
