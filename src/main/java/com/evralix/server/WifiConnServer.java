/*
 * The constructor preloads every prompt clip into one SoundPool and registers connCB on the shared
 * socket, so socket state reports reach EventBus listeners. After construction, startConnThread
 * launches connWifiRun, which opens the socket whenever GlobalVariable.connStateEnum is Conn_None
 * and a route exists: USB when hadUsbDevice is true, otherwise a matching Wi-Fi SSID. USB
 * callbacks reach switchLink only on a real change of route; it drops the socket and resets the
 * state to Conn_None so the loop reconnects on the new route. The route and target live in static
 * fields of GlobalVariable and WifiConnConfig and in volatile flags read across threads. onDestroy
 * ends the loop and frees the audio players.
 */
package com.evralix.server;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.evralix.beans.UICallBack;
import com.evralix.beans.WifiDelayEvent;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.event.EventConnState;
import com.evralix.event.USBConnEvent;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.remotecontrol.ZOUsbAccessor;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.usb_lib.IAccessoryEngineCallBack;
import com.evralix.util.CountryUtils;
import com.evralix.util.HttpUtil;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.RonLog;

import de.greenrobot.event.EventBus;

/**
 * Plays voice and tone prompts for drone events, registers connection callbacks on the shared
 * socket, keeps connecting to the drone over its Wi-Fi or over the remote controller's USB, and
 * hears when that USB link comes and goes.
 */
public class WifiConnServer implements ZOUsbAccessor.OnUsbListener, IAccessoryEngineCallBack {
    /**
     * Prompt codes passed to playSound; a byte matching none of these cases plays nothing, though
     * currentPlayIndex still records it.
     */
    public static final byte TAKEPHOTOSOUND = 1;
    public static final byte RECORDSOUND = 2;
    public static final byte ARESCROLL = 3;
    public static final byte PHOTOSINGLE = 4;
    public static final byte CAMERA_ABNORMITY = 5;
    public static final byte CHECKSTATE_ABNORMITY = 6;
    public static final byte EXERCISE_MODE = 7;
    public static final byte IN_FORBID_FLIGHT_AREA = 8;
    public static final byte GPS_WEAKSIGNAL = 9;
    public static final byte NEAR_FORBID_AREA = 10;
    public static final byte O2_LOW_BATTERY = 11;
    public static final byte REMOTE_CONTROL_LOW_BATTERY = 12;
    public static final byte SELF_MOTION_LANDING = 13;
    public static final byte SELF_MOTION_REVERSAL = 14;
    public static final byte STANDARD_MODE = 15;
    public static final byte RED_AVOIDING_OBSTACLES_WARN = 17;
    public static final byte YELLOW_AVOIDING_OBSTACLES_WARN = 18;
    public static final byte Disturbed_magnetic_environment = 19;
    public static final byte O2_Low_Badly_Battery = 20;
    public static final byte GESTURE_PHOTO_DELAY_03 = 21;
    public static final byte GESTURE_PHOTO_DELAY_02 = 22;
    public static final byte GESTURE_PHOTO_DELAY_01 = 23;
    public static final byte MUSIC_HOME_UPDATE_ERR = 24;
    public static final byte MUSIC_HOME_UPDATE_SUCCESS = 25;
    public static final byte MUSIC_OBSTACLE_LIGHT_WAKE = 26;
    public static final byte MUSIC_BACK_ERR_NOHOME = 32;
    public static final byte MUSIC_BACK_ERR_NOGPS = 33;
    public static final byte DRON_TEMP_HIGHT = 34;

    /**
     * Each music_* field below holds a sound id returned by load, not a stream id; only play
     * returns stream ids, and only those can be stopped.
     */
    private SoundPool mSoundPool;
    private int music_PhotoId;
    private int music_VideoId;
    private int music_AreScroll;
    private int music_Single;
    private int music_Camera_Abnormity;
    private int music_CheckState_Abnormity;
    private int music_Exercise_Mode;
    private int music_In_Forbid_Filght_Area;
    private int music_GPS_Weaksignal;
    private int music_Near_Forbid_Area;
    private int music_O2_Low_Battery;
    private int music_Remote_Control_Low_Battery;
    private int music_Self_Motion_Landing;
    private int music_Self_Motion_Reversal;
    private int music_Standard_Mode;
    private int music_Camera_Abnormity_en;
    private int music_CheckState_Abnormity_en;
    private int music_Exercise_Mode_en;
    private int music_In_Forbid_Filght_Area_en;
    private int music_GPS_Weaksignal_en;
    private int music_Near_Forbid_Area_en;
    private int music_O2_Low_Battery_en;
    private int music_Remote_Control_Low_Battery_en;
    private int music_Self_Motion_Landing_en;
    private int music_Self_Motion_Reversal_en;
    private int music_Standard_Mode_en;
    private int music_Red_Avoiding_Obstacles_Warn;
    private int music_Yellow_Avoiding_Obstacles_Warn;
    private int music_Disturbed_magnetic_environment;
    private int music_Gesture_Photo_Delay_one_cn;
    private int music_Gesture_Photo_Delay_two_cn;
    private int music_Gesture_Photo_Delay_three_cn;
    private int music_Gesture_Photo_Delay_one_en;
    private int music_Gesture_Photo_Delay_two_en;
    private int music_Gesture_Photo_Delay_three_en;
    private int music_Disturbed_magnetic_environment_en;
    private int music_O2_Low_Badly_Battery;
    private int music_homeUpdateErr_ch;
    private int music_homeUpdateErr_en;
    private int music_homeUpdateSuccess_ch;
    private int music_homeUpdateSuccess_en;
    private int music_backErrNoHome_ch;
    private int music_backErrNoHome_en;
    private int music_backErrNoGPS_ch;
    private int music_backErrNoGPS_en;
    private int music_temp_hight_cn;
    private int music_temp_hight_en;
    private int music_obstacle_wakelight_en;
    private int music_obstacle_wakelight_cn;
    /**
     * Stream ids of the looping obstacle warnings, kept so a caller can end them through
     * stopCurrentSoundPool; they stay 0 until the first play, and SoundPool also returns 0 when a
     * play fails.
     */
    public int obstacleYellowSourdPlay;
    public int obstacleRedSourdPlay;
    /**
     * Used only for the badly-low-battery prompt; holds the latest player until mediaSoundplay
     * replaces it or onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;
    public byte currentPlayIndex;
    /** 上下文*/
    private Context context;

    /**
     * Field initializers, including connCB and connWifiRun, run before this body, so connCB is
     * already set when it is registered below. No connection thread starts here; startConnThread
     * must be called separately.
     */
    public WifiConnServer(Context context) {

        this.context = context;

        onCreate();

        GduApplication.getSingleApp().gduCommunication.getGduSocket().setConnCallBack(connCB);
    }

    /**
     * SoundPool(2, 1, 5) lets at most two streams sound at once, and every play here uses priority
     * 0, so a new prompt may stop an older stream, including a looping obstacle warning. load
     * decodes in the background, so a prompt requested right after construction may not sound yet.
     */
    private void onCreate(){
        mSoundPool = new SoundPool(2, 1, 5);
        music_Camera_Abnormity = mSoundPool.load(context, R.raw.camera_abnormity, 1);
        music_Camera_Abnormity_en = mSoundPool.load(context, R.raw.camera_abnormity_en, 1);
        music_CheckState_Abnormity = mSoundPool.load(context, R.raw.checkstate_abnormity, 1);
        music_CheckState_Abnormity_en = mSoundPool.load(context, R.raw.checkstate_abnormity_en, 1);
        music_Exercise_Mode = mSoundPool.load(context, R.raw.exercise_mode, 1);
        music_Exercise_Mode_en = mSoundPool.load(context, R.raw.exercise_mode_en, 1);
        music_In_Forbid_Filght_Area = mSoundPool.load(context, R.raw.in_forbid_flight_area, 1);
        music_In_Forbid_Filght_Area_en = mSoundPool.load(context, R.raw.in_forbid_flight_area_en, 1);
        music_GPS_Weaksignal = mSoundPool.load(context, R.raw.gps_weaksignal, 1);
        music_GPS_Weaksignal_en = mSoundPool.load(context, R.raw.gps_weaksignal_en, 1);
        music_Near_Forbid_Area = mSoundPool.load(context, R.raw.near_forbid_area, 1);
        music_Near_Forbid_Area_en = mSoundPool.load(context, R.raw.near_forbid_area_en, 1);
        music_O2_Low_Battery = mSoundPool.load(context, R.raw.o2_low_battery, 1);
        music_O2_Low_Battery_en = mSoundPool.load(context, R.raw.o2_low_battery_en, 1);
        music_Remote_Control_Low_Battery = mSoundPool.load(context, R.raw.remote_control_low_battery, 1);
        music_Remote_Control_Low_Battery_en = mSoundPool.load(context, R.raw.remote_control_low_battery_en, 1);
        music_Self_Motion_Landing = mSoundPool.load(context, R.raw.self_motion_landing, 1);
        music_Self_Motion_Landing_en = mSoundPool.load(context, R.raw.self_motion_landing_en, 1);
        music_Self_Motion_Reversal = mSoundPool.load(context, R.raw.self_motion_reversal, 1);
        music_Self_Motion_Reversal_en = mSoundPool.load(context, R.raw.self_motion_reversal_en, 1);
        music_Standard_Mode = mSoundPool.load(context, R.raw.standard_mode, 1);
        music_Standard_Mode_en = mSoundPool.load(context, R.raw.standard_mode_en, 1);
        music_Red_Avoiding_Obstacles_Warn = mSoundPool.load(context, R.raw.red_avoiding_obstacles_warn, 1);
        music_Yellow_Avoiding_Obstacles_Warn = mSoundPool.load(context, R.raw.yellow_avoiding_obstacles_warn, 1);
        music_Disturbed_magnetic_environment = mSoundPool.load(context, R.raw.disturbed_magnetic_environment, 1);
        music_Disturbed_magnetic_environment_en = mSoundPool.load(context, R.raw.disturbed_magnetic_environment_en, 1);

        music_Gesture_Photo_Delay_one_cn = mSoundPool.load(context, R.raw.gesture_delay_takephoto_one_cn, 1);
        music_Gesture_Photo_Delay_two_cn = mSoundPool.load(context, R.raw.gesture_delay_takephoto_two_cn, 1);
        music_Gesture_Photo_Delay_three_cn = mSoundPool.load(context, R.raw.gesture_delay_takephoto_three_cn, 1);
        music_Gesture_Photo_Delay_one_en = mSoundPool.load(context, R.raw.gesture_delay_takephoto_one_en, 1);
        music_Gesture_Photo_Delay_two_en = mSoundPool.load(context, R.raw.gesture_delay_takephoto_two_en, 1);
        music_Gesture_Photo_Delay_three_en = mSoundPool.load(context, R.raw.gesture_delay_takephoto_three_en, 1);

        // The tone clips below have no language variant, so playSound plays them the same in every
        // locale.
        music_PhotoId = mSoundPool.load(context, R.raw.gdu_photo_music_continuous, 1);
        music_Single = mSoundPool.load(context, R.raw.gdu_photo_music_single, 1);
        music_VideoId = mSoundPool.load(context, R.raw.gdu_video_music, 1);
        music_AreScroll = mSoundPool.load(context, R.raw.are_scroll, 1);
        music_homeUpdateErr_ch = mSoundPool.load(context, R.raw.music_home_update_err_ch, 1);
        music_homeUpdateErr_en = mSoundPool.load(context, R.raw.music_home_update_err_en, 1);
        music_homeUpdateSuccess_ch = mSoundPool.load(context, R.raw.music_home_update_ch, 1);
        music_homeUpdateSuccess_en = mSoundPool.load(context, R.raw.music_home_update_en, 1);
        music_backErrNoHome_ch = mSoundPool.load(context, R.raw.music_back_err_nohome_ch, 1);
        music_backErrNoHome_en = mSoundPool.load(context, R.raw.music_back_err_nohome_en, 1);
        music_backErrNoGPS_ch = mSoundPool.load(context, R.raw.music_back_err_no_gps_ch, 1);
        music_backErrNoGPS_en = mSoundPool.load(context, R.raw.music_back_err_no_gps_en, 1);
        music_temp_hight_cn = mSoundPool.load(context, R.raw.music_temp_hight_cn, 1);
        music_temp_hight_en = mSoundPool.load(context, R.raw.music_temp_hight_en, 1);
        music_obstacle_wakelight_en = mSoundPool.load(context, R.raw.music_weaklight_en, 1);
        music_obstacle_wakelight_cn = mSoundPool.load(context, R.raw.music_weaklight_cn, 1);
    }

    /**
     * Looks up the preloaded clip for a prompt code and plays it once at full volume on both
     * channels at normal rate; for voice prompts CountryUtils.isZh() picks the Chinese or English
     * clip. Example: GPS_WEAKSIGNAL (9) on a non-Chinese locale plays music_GPS_Weaksignal_en
     * once.
     */
    public void playSound(byte index){
        //播放声音为true；静音为false
        boolean isVoice = SPUtils.getTrueBoolean(context, "voice");
        // Stored before the mute check, so it reflects the last request even when nothing plays.
        currentPlayIndex =  index;
        if(!isVoice){//静音不播放声音
            return;
        }

        switch (index) {
            case TAKEPHOTOSOUND:
                mSoundPool.play(music_PhotoId, 1, 1, 0, 0, 1);
                break;
            case RECORDSOUND:
                mSoundPool.play(music_VideoId, 1, 1, 0, 0, 1);
                break;
            case ARESCROLL:
                mSoundPool.play(music_AreScroll, 1, 1, 0, 0, 1);
                break;
            case PHOTOSINGLE:
                mSoundPool.play(music_Single, 1, 1, 0, 0, 1);
                break;
            case CAMERA_ABNORMITY:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_Camera_Abnormity, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_Camera_Abnormity_en, 1, 1, 0, 0, 1);
                }
                break;
            case CHECKSTATE_ABNORMITY:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_CheckState_Abnormity, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_CheckState_Abnormity_en, 1, 1, 0, 0, 1);
                }
                break;
            case EXERCISE_MODE:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_Exercise_Mode, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_Exercise_Mode_en, 1, 1, 0, 0, 1);
                }
                break;
            case IN_FORBID_FLIGHT_AREA:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_In_Forbid_Filght_Area, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_In_Forbid_Filght_Area_en, 1, 1, 0, 0, 1);
                }
                break;
            case GPS_WEAKSIGNAL:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_GPS_Weaksignal, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_GPS_Weaksignal_en, 1, 1, 0, 0, 1);
                }
                break;
            case NEAR_FORBID_AREA:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_Near_Forbid_Area, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_Near_Forbid_Area_en, 1, 1, 0, 0, 1);
                }
                break;
            case O2_LOW_BATTERY:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_O2_Low_Battery, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_O2_Low_Battery_en, 1, 1, 0, 0, 1);
                }
                break;
            case REMOTE_CONTROL_LOW_BATTERY:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_Remote_Control_Low_Battery, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_Remote_Control_Low_Battery_en, 1, 1, 0, 0, 1);
                }
                break;
            case SELF_MOTION_LANDING:
                // The landing and reversal voices stay silent while GlobalVariable.planeHadLock is
                // true, even with sound on; currentPlayIndex is still updated.
                if(!GlobalVariable.planeHadLock) {
                    if (CountryUtils.isZh()) {
                        mSoundPool.play(music_Self_Motion_Landing, 1, 1, 0, 0, 1);
                    } else {
                        mSoundPool.play(music_Self_Motion_Landing_en, 1, 1, 0, 0, 1);
                    }
                }
                break;
            case SELF_MOTION_REVERSAL:
                if(!GlobalVariable.planeHadLock) {
                    if (CountryUtils.isZh()) {
                        mSoundPool.play(music_Self_Motion_Reversal, 1, 1, 0, 0, 1);
                    } else {
                        mSoundPool.play(music_Self_Motion_Reversal_en, 1, 1, 0, 0, 1);
                    }
                }
                break;
            case STANDARD_MODE:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_Standard_Mode, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_Standard_Mode_en, 1, 1, 0, 0, 1);
                }
                break;
            case RED_AVOIDING_OBSTACLES_WARN:
                // A loop count of -1 repeats until stopped; the stream id is kept so
                // stopCurrentSoundPool(obstacleRedSourdPlay) can end it, and each new request
                // overwrites the stored id.
                obstacleRedSourdPlay = mSoundPool.play(music_Red_Avoiding_Obstacles_Warn, 1, 1, 0, -1, 1);
                break;
            case YELLOW_AVOIDING_OBSTACLES_WARN:
                // Same looping rule as the red warning, with its own stored stream id.
                obstacleYellowSourdPlay = mSoundPool.play(music_Yellow_Avoiding_Obstacles_Warn, 1, 1, 0, -1, 1);
                break;
            case Disturbed_magnetic_environment:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_Disturbed_magnetic_environment, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_Disturbed_magnetic_environment_en, 1, 1, 0, 0, 1);
                }
                break;
            case O2_Low_Badly_Battery:
                // Played through MediaPlayer rather than the pool, so it takes neither of the
                // pool's two streams; this prompt has no English variant.
                mediaSoundplay(R.raw.o2_low_badly_battery);
                break;
            // The countdown codes run high to low: 21 plays the three clip and 23 plays the one
            // clip.
            case GESTURE_PHOTO_DELAY_03:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_Gesture_Photo_Delay_three_cn, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_Gesture_Photo_Delay_three_en, 1, 1, 0, 0, 1);
                }
                break;
            case GESTURE_PHOTO_DELAY_02:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_Gesture_Photo_Delay_two_cn, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_Gesture_Photo_Delay_two_en, 1, 1, 0, 0, 1);
                }
                break;
            case GESTURE_PHOTO_DELAY_01:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_Gesture_Photo_Delay_one_cn, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_Gesture_Photo_Delay_one_en, 1, 1, 0, 0, 1);
                }
                break;
            case MUSIC_HOME_UPDATE_ERR:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_homeUpdateErr_ch, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_homeUpdateErr_en, 1, 1, 0, 0, 1);
                }
                break;
            case MUSIC_HOME_UPDATE_SUCCESS:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_homeUpdateSuccess_ch, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_homeUpdateSuccess_en, 1, 1, 0, 0, 1);
                }
                break;
            case MUSIC_OBSTACLE_LIGHT_WAKE:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_obstacle_wakelight_cn, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_obstacle_wakelight_en, 1, 1, 0, 0, 1);
                }
                break;
            case MUSIC_BACK_ERR_NOHOME:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_backErrNoHome_ch, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_backErrNoHome_en, 1, 1, 0, 0, 1);
                }
                break;
            case MUSIC_BACK_ERR_NOGPS:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_backErrNoGPS_ch, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_backErrNoGPS_en, 1, 1, 0, 0, 1);
                }
                break;
            case DRON_TEMP_HIGHT:
                if(CountryUtils.isZh()) {
                    mSoundPool.play(music_temp_hight_cn, 1, 1, 0, 0, 1);
                }else{
                    mSoundPool.play(music_temp_hight_en, 1, 1, 0, 0, 1);
                }
                break;
        }
    }

    /**
     * Plays a raw resource once through a fresh MediaPlayer. An earlier player is released, cutting
     * off its sound, and then replaced, so mediaPlayer only ever holds the latest one. The
     * completion listener does nothing.
     */
    public void mediaSoundplay(int res){
        if(mediaPlayer!=null){
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(context, res);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

            }
        });
    }

    /**
     * Takes a stream id as returned by play, such as obstacleRedSourdPlay; SoundPool does nothing
     * for a stream that is no longer playing.
     */
    public void stopCurrentSoundPool(int soundId) {
        if (mSoundPool != null) {
            mSoundPool.stop(soundId);
        }
    }

    /**
     * Records the current route, true for remote controller USB; volatile because USB callbacks
     * write it while connWifiRun reads it on its own thread.
     */
    private volatile boolean hadUsbDevice = false;

    /**
     * Guarded so repeated connect notices do nothing: the first one sets hadUsbDevice through
     * switchLink, and later ones see true and return.
     */
    @Override
    public void onUsbConnected() {
        if (!hadUsbDevice) {
            switchLink(true);
        }
    }

    /**
     * Acts only when the link is on USB, so a disconnect that arrives before any connect leaves
     * the Wi-Fi route untouched.
     */
    @Override
    public void onUsbDisconnected() {
        if (hadUsbDevice) {
            switchLink(false);
        }
    }

    /**
     * Maps accessory engine results onto the same two handlers; any other type is ignored.
     */
    @Override
    public void onConnDeviceErr(AccessoryConnType type) {
        if (type == AccessoryConnType.ConnAccessorySuccess) {
            onUsbConnected();
        } else if (type == AccessoryConnType.AccessoryBreak) {
            onUsbDisconnected();
        }
    }

    /** Closes the link and lets connWifiRun open it again over the remote controller's USB or the Wi-Fi. */
    private void switchLink(boolean usb) {
        // The route flags are set before the socket is dropped, so the loop's next pass already
        // sees the new route once the state reads Conn_None.
        hadUsbDevice = usb;
        GlobalVariable.connType = usb ? GlobalVariable.ConnType.MGP03_RC_USB : GlobalVariable.ConnType.MGP03_WIFI;
        GlobalVariable.RC_usb_hadConn = usb ? 1 : 0;
        GduApplication.getSingleApp().gduCommunication.disconnSocket();
        // Conn_None is the only state in which connWifiRun calls createSocket; without this reset
        // the loop would not reopen the socket on the new route.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        // Calling the callback with cmd 1 posts EventConnState(Conn_None), as a socket report
        // would; USBConnEvent then tells listeners which route is now in use.
        connCB.cb(1, GlobalVariable.connStateEnum);
        EventBus.getDefault().post(new USBConnEvent(usb));
    }

    /**
     * Starts connWifiRun, which opens the socket while the phone is on the drone's Wi-Fi or the
     * remote controller's USB.
     */
    public void startConnThread() {
        // connThread is never cleared, so only the first call starts a thread, and once onDestroy
        // has ended the loop a later call starts none.
        if (connThread == null) {
            connThread = new Thread(connWifiRun);
            connThread.start();
        }
    }

    public void onDestroy() {
        // The loop thread is not interrupted; it sees this flag at its next check, which may come
        // up to six seconds later, after its current sleep ends.
        hadDistory = true;
        GduApplication.getSingleApp().gduCommunication.disconnSocket();
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled so a later mediaSoundplay does not release this player a second time.
            mediaPlayer = null;
        }
    }

    //连接状态回调：转发连接事件，连接成功后同步时间
    private UICallBack connCB = new UICallBack() {

        // cmd 1 posts the global state rather than obj, which this callback never reads; cmd 2
        // posts a WifiDelayEvent; other values post nothing.
        @Override
        public void cb(int cmd, Object obj) {

            if (cmd == 1) {
                EventBus.getDefault().post(new EventConnState(GlobalVariable.connStateEnum));
            }else if(cmd == 2){
                EventBus.getDefault().post(new WifiDelayEvent());
            }

            // Runs whatever cmd was, so every callback that arrives while the state is Conn_Sucess
            // sends a time sync, including cmd 2 callbacks; Conn_Drone and any other state do
            // nothing here.
            switch (GlobalVariable.connStateEnum) {
                case Conn_Drone:

                    break;
                case Conn_Sucess:
                    GduApplication.getSingleApp().gduCommunication.synTime(new SocketCallBack() {
                        @Override
                        public void callBack(byte cmd, GduFrame frame) {
                            // The sync reply is only logged; cmd here is the reply's own byte, not
                            // the outer callback's cmd.
                            RonLog.LogE("同步时间" + cmd);
                        }
                    });
                    break;

            }


        }
    };


    /**
     * Set once by onDestroy and never reset; volatile so the loop thread sees the write.
     */
    private volatile boolean hadDistory = false;

    private Thread connThread;
    //未连接时每6秒重新建立socket连接
    private Runnable connWifiRun = new Runnable() {

        @Override
        public void run() {

            try {
                while (!hadDistory) {

                    // The USB test comes first and short-circuits, so while hadUsbDevice is true
                    // canConnDrone is not called and WifiConnConfig.ipAddr and port stay as they
                    // are. Example: on Wi-Fi with a DAY SSID and the state at Conn_None, every
                    // pass calls createSocket until the state moves off Conn_None.
                    if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_None && (hadUsbDevice || canConnDrone())) {
                        //启动socket连接
                        GduApplication.getSingleApp().gduCommunication.createSocket();
                    }

                    // The flag is checked before each createSocket, so after onDestroy no new
                    // socket is opened once this sleep ends.
                    Thread.sleep(6000);
                }

            } catch (InterruptedException e) {
                // The catch sits outside the loop, so an interrupt during the sleep ends
                // reconnection for good.
                e.printStackTrace();
            }

        }
    };

    /**
     * 检查当前连接的wifi是否为无人机网络
     *
     * @return
     */
    private boolean canConnDrone() {

        // Returns false at once unless HttpUtil.getNetworkType() reports 1, so the SSID is never
        // examined on other network types.
        if (HttpUtil.getNetworkType() != 1) {
            return false;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        Log.d("mark", "当前网络名称：" + wifiInfo.getSSID() + "," + wifiInfo.getIpAddress());

        // getSSID may wrap the name in double quotes, and contains matches either way. Branch
        // order settles overlaps: an SSID containing both DAY and the second pattern takes the DAY
        // branch.
        String name = wifiInfo.getSSID();
        if (name.contains("DAY")) {
            // The DAY branch leaves ipAddr and port as the defaults or the last matching branch
            // set them.
            WifiConnConfig.IS_LINK_DRONEWIFI_TYPE02 =  0;
            RonLog.LogE("DAY");
            return true;
        }else if(name.contains("GDU_O2_A")){
            RonLog.LogE("GDU_O2_A");
            WifiConnConfig.IS_LINK_DRONEWIFI_TYPE02 =  1;
            // Points WifiConnConfig.ipAddr and port at the drone pair; the third branch points
            // them at the remote controller pair instead.
            WifiConnConfig.ipAddr = WifiConnConfig.ipAddr_drone;
            WifiConnConfig.port = WifiConnConfig.port_drone;
            return true;
        }
        else if(name.contains("GDU_ByrdII_B")){
            RonLog.LogE("GDU_O2_B");
            WifiConnConfig.IS_LINK_DRONEWIFI_TYPE02 =  1;
            WifiConnConfig.ipAddr = WifiConnConfig.ipAddr_RC;
            WifiConnConfig.port = WifiConnConfig.port_RC;
            return true;
        }

        // Any other SSID, including an unknown one, gives false, so the loop checks again on its
        // next pass.
        return false;
    }

}
