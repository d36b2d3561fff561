/*
 * Sets up a SurfaceView as a translucent overlay and drives a RonDecoder that renders the drone
 * camera's H.264 stream into its surface. Starting a preview resumes the decoder, sends the begin
 * command and then finds the SPS/PPS index, either from GlobalVariable.ppsspsIndex or from byte 5
 * of the camera-args reply, and reports it as a GETPPSSSPINDEX message on the supplied handler.
 * init(index) then configures the decoder, but only while the surface is valid; surfaceDestroyed
 * and stopDecoder clear decoderHadInit so the next init configures it again. Decoded YUV and raw
 * H.264 buffers reach OnSurfaceViewListener once setContext has installed the decoder listener.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evralix.GlobalVariableTest;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.reader.MyRender;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.SpsPpsUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;

import java.util.List;

public class SurfaceViewHelper implements SurfaceHolder.Callback {

    private boolean decoderHadInit=false;
    private MyRender myRender;

    private byte lastIndex=-1;

    /**
     * Message what codes sent to the handler passed to the constructor; GETPPSSSPINDEX carries the
     * index in arg1 and BEGINPREVIEW carries Boolean false in obj.
     */
    public static final int BEGINPREVIEW =401;
    public static final int STOPPREVIEW =402;

    public static final int GETPPSSSPINDEX =403;

    private Context mContext;
    private Handler handler;
    private OnSurfaceViewListener mOnSurfaceViewListener;

    private byte openPreView;
    public SurfaceView glSurfaceView;
    private RonDecoder ronDecoder;

    /**
     * The z-order calls and pixel format are set here because SurfaceView applies them only before
     * its window is attached; the decoder is created and started at once, but it has no surface
     * until init runs.
     */
    public SurfaceViewHelper(SurfaceView surfaceView, Handler handler) {
        this.handler =handler;

        glSurfaceView=surfaceView;
        glSurfaceView.setZOrderOnTop(true);
        glSurfaceView.setZOrderMediaOverlay(true);

        glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        glSurfaceView.getHolder().addCallback(this);

        ronDecoder=new RonDecoder();
        ronDecoder.begin();
    }

    public void setContext(Context context){
        mContext =context;
        initDecoder();
    }

    public void setOnSurfaceViewListener(OnSurfaceViewListener onSurfaceViewListener){
        mOnSurfaceViewListener=onSurfaceViewListener;
    }


    /**
     * Until this runs from setContext, decoded frames are not forwarded; mOnSurfaceViewListener
     * may be set before or after, since each callback reads the field at call time.
     */
    private void initDecoder(){
        ronDecoder.setOnDecoderListener(new RonDecoder.OnDecoderListener() {
            @Override
            public void OnYUVGot(byte[] data, int iSize) {
                if(mOnSurfaceViewListener !=null){
                    mOnSurfaceViewListener.onYUVDataGot(data,iSize);
                }
            }

            @Override
            public void onH264Got(byte[] videoData, int videoLength) {
                if(mOnSurfaceViewListener !=null){
                    mOnSurfaceViewListener.onH264DataGot(videoData,videoLength);
                }
            }
        });



    }

    public void pauseDecode(boolean flag){
        ronDecoder.isPauseDecoder =flag;
    }


    /**
     * Recording start and stop are ignored unless GlobalVariableTest.isOpenLocalCacheMedia is set,
     * while savePicTranscript has no such gate.
     */
    public void startVideo(String name){
        if(GlobalVariableTest.isOpenLocalCacheMedia) {
            ronDecoder.startVideo(name);
        }
    }

    public void stopVideo(){
        if(GlobalVariableTest.isOpenLocalCacheMedia) {
            ronDecoder.stopVideo();
        }
    }

    public void savePicTranscript(String name){
        ronDecoder.savePic(name);
    }


    public void init(final byte index) {
        RonLog.LogE("Index:"+index +" "+ (ronDecoder ==null));
        // Any index different from lastIndex clears decoderHadInit, forcing a fresh configuration
        // for that index.
        if(lastIndex!=index) {
            decoderHadInit = false;
        }
        // Configuration is skipped while the surface is not valid; decoderHadInit then stays
        // false, so a later call with a valid surface tries again. The first and second entries
        // from getSpsAndPPS and the width and height for the same index are passed to the decoder.
        if (ronDecoder!=null && !decoderHadInit && glSurfaceView.getHolder().getSurface().isValid()) {
            SpsPpsUtils spsPpsUtils=new SpsPpsUtils();
            List<byte[]> ppsSPs=spsPpsUtils.getSpsAndPPS(index);
            int w=spsPpsUtils.getVideoW(index);
            int h=spsPpsUtils.getVideoH(index);

            ronDecoder.init(w, h,ppsSPs.get(0),ppsSPs.get(1) ,glSurfaceView.getHolder().getSurface());
            decoderHadInit =true;
        }
    }

    /*****
     * 重新配置解码器
     * @param index
     */
    public void reSetDecoderConfig(byte index){
        // With protocalVersion above 0, index 0x01 is remapped to 0x65 before lookup, the same
        // rule getPPsOrSSp applies to the camera reply. The result is stored globally so later
        // preview starts reuse it without querying the drone, and the running decoder is
        // reconfigured through changeDecoderConfig.
        if(index==0x01 && GlobalVariable.protocalVersion>0){
            index=(byte)0x65;
        }
        GlobalVariable.ppsspsIndex=index;
        YhLog.LogE("重新配置解码器:"+index);
        SpsPpsUtils spsPpsUtils=new SpsPpsUtils();
        List<byte[]> ppsSPs=spsPpsUtils.getSpsAndPPS(index);
        int w=spsPpsUtils.getVideoW(index);
        int h=spsPpsUtils.getVideoH(index);
        ronDecoder.changeDecoderConfig(w,h,ppsSPs.get(0),ppsSPs.get(1));
    }



    /**
     * Returns the decoder's loss figure, or -2 once onDestroy has released the decoder.
     */
    public int getLostPacent() {
        if(ronDecoder !=null) {
            return ronDecoder.getLostPacent();
        }else{
            RonLog.LogE("lostPacent === null");
            return -2;
        }
    }


    public void beginPreview() {
        RonLog.LogE("开启视频流");

        if(ronDecoder!=null){
            ronDecoder.onResume();
        }


        // The isKuXin path skips the begin command and the connection check and goes straight to
        // index lookup.
        if(GlobalVariable.isKuXin){
            getPPsOrSSp();
            return;
        }


        // The begin command (false starts, stopPreview sends true) is sent and index lookup starts
        // without waiting for its reply; a non-zero state is only logged.
        if(GlobalVariable.connStateEnum== ConnStateEnum.Conn_Sucess) {
            GduApplication.getSingleApp().gduCommunication.beginOrPausePreCamera(false, new SocketCallBack() {
                @Override
                public void callBack(byte state, GduFrame frame) {
                    RonLog.LogE("开始视频流" + state);
                    if (state != 0) {
                        RonLog.LogE("开始视频流---失败");
                    }
                }
            });
            getPPsOrSSp();
        }
    }

    public void getPPsOrSSp(){
        RonLog.LogE("获取到SPS_PPS的索引号:"+GlobalVariable.ppsspsIndex);
        // isKuXin forces index 0x02, so the camera is never queried on that path.
        if(GlobalVariable.isKuXin){
            GlobalVariable.ppsspsIndex=(byte) 0x02;
        }

        //索引号已知时直接使用
        if( GlobalVariable.ppsspsIndex !=(byte)-1 ) {
            YhLog.LogE("GlobalVariable.ppsspsIndex="+GlobalVariable.ppsspsIndex);
            // The runnable reads ppsspsIndex when it runs one second later, not when it is posted,
            // so a value changed in between is the one reported.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.obtainMessage(GETPPSSSPINDEX,GlobalVariable.ppsspsIndex,0).sendToTarget();
                }
            },1*1000);
            RonLog.LogE("直接拿到现在的pps sps的索引号=" + GlobalVariable.heartPpsSps);
            return;
        }

        GduApplication.getSingleApp().gduCommunication.getCameraArgs(new SocketCallBack() {
            @Override
            public void callBack(byte b, GduFrame frame) {
                // The index is byte 5 of the reply payload, so the length check demands at least
                // six bytes; a non-zero status, a null frame or a short payload takes the failure
                // branch.
                if (b == 0 && frame !=null && frame.frame_content !=null && frame.frame_content.length > 5) {
                    byte index = frame.frame_content[5];
                    if(index==(byte)0x01 && GlobalVariable.protocalVersion>0){
                        index=(byte)0x65;
                    }
                    GlobalVariable.ppsspsIndex=index;
                    RonLog.LogE("获取到SPS_PPS的索引号:"+index);
                    handler.obtainMessage(GETPPSSSPINDEX, index, 0).sendToTarget();
                } else {
                    RonLog.LogE("开始视频流---获取PPS失败");
                    // On failure BEGINPREVIEW with obj false is sent after 200 ms, leaving the
                    // next step to whatever handles that message.
                    Message message=handler.obtainMessage(BEGINPREVIEW,false);
                    handler.sendMessageDelayed(message,200);
                }
            }
        });
    }

    public void stopPreview() {
       if(ronDecoder!=null) {
            ronDecoder.onPause();
        }

        GduApplication.getSingleApp().gduCommunication.beginOrPausePreCamera(true, new SocketCallBack() {
            @Override
            public void callBack(byte state, GduFrame frame) {
                RonLog.LogE("关闭成功");
            }
        });
        RonLog.LogE("暂停视频流");
    }

        @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
            RonLog.LogE("SurfaceViewHelper","surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            RonLog.LogE("SurfaceViewHelper","surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        RonLog.LogE("SurfaceViewHelper","surfaceDestroyed");
        // The surface the decoder renders into is going away, so the flag is cleared and decoding
        // stopped; init must run again on a valid surface before rendering resumes.
        decoderHadInit =false;

       if(ronDecoder!=null) {
            ronDecoder.stopDecoder();
        }
    }

    public void stopDecoder(){
        decoderHadInit =false;
        if(ronDecoder!=null) {
            ronDecoder.stopDecoder();
        }
    }


    /*********
     * 销毁
     */
    public void onDestroy(){
        //关闭视频流
        GduApplication.getSingleApp().gduCommunication.beginOrPausePreCamera(true, new SocketCallBack() {
            @Override
            public void callBack(byte state, GduFrame frame) {
                RonLog.LogE("关闭成功");
            }
        });

       // After the stop command is sent, the decoder is stopped and dropped; the null checks
       // elsewhere then turn resume, pause and stop calls into no-ops and make getLostPacent
       // return -2.
       if(ronDecoder!=null){
           ronDecoder.stop();
           ronDecoder=null;
       }

    }


    public void onResume(){
        if(ronDecoder!=null){
            ronDecoder.onResume();
        }
    }

    public void onPause(){
        RonLog.LogE("SurfaceOnPause");
        if(ronDecoder!=null){
            ronDecoder.onPause();
        }

    }


    /**
     * Receives the decoder's YUV frames and H.264 buffers as forwarded by initDecoder, each with
     * its byte count.
     */
    public interface OnSurfaceViewListener{
        void onYUVDataGot(byte[] data, int iSize);
        void onH264DataGot(byte[] videoData,int size);
    }


}
