/*
 * Wraps one private SharedPreferences file, named by UAV_FILE, behind a lazily built singleton
 * with typed get and put methods for strings, ints, booleans and floats. getInstance creates the
 * instance, and its constructor copies the application context into the static mContext. Every
 * accessor reopens the file through that context on each call instead of caching a
 * SharedPreferences object. Writes go through commit, so they finish before the call returns.
 * setNull drops both the context and the instance, and the next getInstance call builds a fresh
 * one.
 */
package com.evralix.mvp_view.flightrecord;

import android.content.Context;
import android.content.SharedPreferences;

import com.evralix.mvp_view.application.GduApplication;

public class SpUtils {

    /**
     * Static and shared by all instances. The constructor sets it and setNull clears it. The
     * accessors return their default while it is null.
     */
    public static  Context mContext ;

    /**
     * Key names for callers to pass to the accessors. They are instance fields, so they are
     * reached through getInstance. The class itself reads and writes only IS_FIRST_ENTER.
     */
    public final String  MsC1          = "msexpandC1";
    public final String  MsC2          = "msexpandC2";
    public final String  MoreVideo_CurPositon = "videocurposition";
    public final String  MorePhoto_CurPositon = "photocurposition";
    public final String  MAPTYPE = "maptype";
    public final String  Timestamp = "fr_timestamp";
    public final String  Startplace ="fr_startplace";
    public final String  Maxhight ="fr_Maxhight";
    public final String  Maxdistance ="fr_Maxdistance";
    public final String  Flighttime ="fr_flighttime";
    public final String  Weather ="fr_weather";
    public final String  Json ="fr_json";
    public final String  START_PLACE_INFO ="fr_statrplace";
    public final String STARTTIME = "StartTime2minute2second";
    public final String irdaTmpByte = "irdatmpbyte";
    public final String irdaPcStyleByte = "irdapcstylebyte";
    public final String irdaPcStylePosition = "irdapcstyleposition";
    public final String IRDAZOOM = "irdazoom";
    public final String TMPSTYLE = "tmpstyle";
    public final String EVZoom = "evzoom";//保存实时录制的可见光曝光值
    public final String ISOZoom = "isozoom";//保存实时录制的可见光iso值
    public final String WBZoom = "wbzoom";//保存实时录制的可见光白平衡值
    public final String ZOOMC1     = "zoomexpandC1";
    public final String ZOOMC2     = "zoomexpandC2";
    public final String PHOTOMODE  = "photomode";
    public final String VIDEO_SIZE_002  = "video_size_002";
    public final String VIDEO_SIZE_003  = "video_size_003";
    public final String VIDEO_SIZE_006  = "video_size_006";
    public final String PHOTO_SIZE_006  = "photo_size_006";
    public final String VIDEOFORMAT     = "video_format";

    /**
     * Keys are case-sensitive, so ccVERSION ("ccVersion") and CCVERSION ("ccversion") address two
     * separate entries in the same file.
     */
    public final String ccVERSION       = "ccVersion";
    public final String FIRST_IN_MAIN   = "isFisrtInMain";
    public final String CONTROL_MODE    = "controlMode";
    public final String EV              = "ev";
    public final String ISO             = "iso";
    public final String WB              = "wb";
    public final String LOCAL           = "local_media";
    public final String GRID            = "showGrid";
    public final String SOUND           = "sound";
    public final String PATH            = "display_flight_track";
    public final String LASTLNG         = "lastPositionLng";
    public final String LASTLAT         = "lastPositionLat";
    public final String LASTGOOGLELNG   = "googleLastPositionLng";
    public final String LASTGOOGLELAT   = "googleLastPositionLat";

    public final String C1         = "expandC1";
    public final String C2         = "expandC2";

    public final String ALTLMT         = "height_limit";
    public final String DISLMT         = "distance_limit_number";
    public final String BACKALT        = "back_height";
    public final String DISALTLMT      = "freshman_mode";
    public final String FPV            = "fpv";
    public final String MAINFIRST      = "first_in_main";
    public final String MAPFIRST       = "first_in_map";
    public final String UNIT           = "units_setup";
    public final String LASTTRACKHEIGHT= "last_height";
    public final String LASTNOPROMPT      = "no_prompt";

    public final String CCVERSION      = "ccversion";
    public final String FCVERSION      = "fcversion";
    public final String CAVERSION      = "camera_version";

    public final String IMAGETRANSTYPE = "transiamge_type";
    public final String IMAGETRANVERSION = "transiamge_version";

    public final String GIVersion = "gimbal_version";

    public final String DISCLAIMER = "disclaimer"; // 免责声明

    public final String RECORD_COMPLETE = "record_complete";
    public final String LAST_RECORD_NAME = "last_record_name";

    public final String APP_REMOTE_CODE = "app_remote_code";
    public final String APP_REMOTE_NAME = "app_remote_name";
    public final String APP_UPDATE_URL = "app_update_url";

    public final String CC_REMOTE = "cc_remote_version";
    public final String FC_REMOTE = "fc_remote_version";
    public final String CA_REMOTE = "ca_remote_version";
    public final String GB_REMOTE = "gb_remote_version";
    /**
     * File name used by every accessor, so all keys share one preferences file opened in
     * MODE_PRIVATE.
     */
    private final String UAV_FILE = "uavFile";
    public final String MAP_SETUP = "map_setup";

    public final String IS_FIRST_ENTER = "firstEnter";//判断是否第一次打开app
    public final String DeformityCheck = "DeformityCheck";//是否开启形变检测

    /**
     * Holds the single instance. It is null until the first getInstance call and again after
     * setNull.
     */
    private static SpUtils mSpUtils;

    /**
     * The context is read only once, at construction. If GduApplication.context is null at that
     * moment, the accessors behave as if no context existed.
     */
    private SpUtils() {
        mContext = GduApplication.context;
    }

    /**
     * Synchronized on the class, so two threads making the first call at the same time still get
     * one instance.
     */
    public synchronized static SpUtils getInstance() {
        if (mSpUtils == null) {
            mSpUtils = new SpUtils();
        }
        return mSpUtils;
    }
    /**
     * Because mContext is static, callers that still hold the old instance also lose the context
     * and fall back to defaults until getInstance builds a new instance. System.gc() only asks the
     * runtime to collect.
     */
    public void setNull(){
        mContext = null;
        mSpUtils = null;
        System.gc();
    }


    //判断是否首次运行
    public boolean isFirstEnter(){
        // Returns true on the first call against the file, then stores false: a fresh file gives
        // true and writes false, and every later call reads false. With no context it returns
        // false and leaves the file untouched.
        if (mContext == null) return false;
        SharedPreferences sp = mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE);
        boolean firstEnter = sp.getBoolean(IS_FIRST_ENTER,true);
        if (firstEnter){//第一次打开app
            // commit writes synchronously, so a call made right after this one already reads
            // false.
            sp.edit().putBoolean(IS_FIRST_ENTER,false).commit();
        }
        return firstEnter;
    }


    /**
     * Same write as put. commit blocks the calling thread until the value is written to storage.
     */
    public void putString(String key, String value) {
        if (mContext == null) return;
        mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .commit();
    }

    /**
     * Same read as get(key, value). The second argument is the default to return, not a value to
     * store.
     */
    public String getString(String key, String value) {
        if (mContext == null) return value;
        return mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE)
                .getString(key, value);
    }

    /**
     * After removal, every getter returns its supplied or built-in default for this key.
     */
    public void remove(String key) {
        if (mContext == null) return;
        mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE)
                .edit()
                .remove(key)
                .commit();
    }



    /**
     * The empty string is the default both for an absent key and for a null context, so a stored
     * "" cannot be told apart from a missing entry.
     */
    public String get(String key) {
        if (mContext == null) return "";
        return mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE)
                .getString(key, "");
    }


    public String get(String key, String value) {
        if (mContext == null) return value;
        return mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE)
                .getString(key, value);
    }


    public void put(String key, String value) {
        if (mContext == null) return;
        mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .commit();
    }

    /**
     * 0 stands for both an absent key and a stored 0.
     */
    public int getInt(String key) {
        if (mContext == null) return 0;
        return mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE)
                .getInt(key, 0);
    }

    public int getInt(String key, int value) {
        if (mContext == null) return value;
        return mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE)
                .getInt(key, value);
    }

    /**
     * Stored as an int. SharedPreferences throws ClassCastException if the same key is later read
     * with a getter of another type, for example getString.
     */
    public void putInt(String key, int value) {
        if (mContext == null) return;
        mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .commit();
    }

    /**
     * Defaults to false, so an absent key reads the same as a stored false.
     */
    public boolean getBoolean(String key) {
        if (mContext == null) return false;
        return mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean value) {
        if (mContext == null) return value;
        return mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE)
                .getBoolean(key, value);
    }

    /**
     * Like the other setters, does nothing while mContext is null.
     */
    public void putBoolean(String key, boolean value) {
        if (mContext == null) return;
        mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .commit();
    }

    /**
     * Stored as a float, to be read back with getfloat. The argument named father is the value
     * written.
     */
    public void putfloat(String key,float father){
        if (mContext == null) return;
         mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE)
                .edit()
                .putFloat(key,father)
                .commit();
    }

    /**
     * defValue comes back when the key is absent or mContext is null.
     */
    public float getfloat(String key,float defValue){
        if (mContext == null) return defValue;
        return  mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE)
                .getFloat(key,defValue);
    }



}
