/*
 * Keeps one shared in-memory list of no-fly zones and answers which zones are active near a point,
 * for either the AMap or the Google Maps LatLng type. init parses a binary zone file on a
 * background thread, using the downloaded copy on storage or else the bundled raw resource, then
 * asks a server whether a newer file version exists and queues its download. A finished download
 * is only recorded in preferences. A drone-connection event later swaps the file in and starts an
 * upload service, and an upload event with status 1 saves the new version and re-parses. Parsing,
 * filtering and reloading all synchronize on the zone list, and the last filter result is cached
 * by location.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.evralix.beans.NoFlyZoneBean;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.event.EventConnState;
import com.evralix.event.EventNoFlyZoneUpload;
import com.evralix.mvp_view.flightRouteplan.helper.GPSTranslateGuide;
import com.evralix.phonedrone.R;
import com.evralix.server.DownLoadAGPSService;
import com.evralix.util.ByteUtilsLittleEndian;
import com.evralix.util.HttpUtil;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.YhLog;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoFlyZoneHelper {

    /**
     * Created lazily by getInstance; all callers share one zone list and one filtered cache.
     */
    private static NoFlyZoneHelper instance;
    private DownloadQueue downloadQueue;
    /**
     * Directory holding the downloaded zone file; parseData reads PATH + "/nfz", and
     * updateNoFlyZone and connDrone build the same directory from the same config values.
     */
    private final String PATH = GduConfig.BaseDirectory + "/" + GduConfig.TempFileName; //sd card base path
    private Context mContext;

    /**
     * Every parsed zone. It is also the lock object for every block that reads or rebuilds the
     * zone list or the filtered cache, so parsing, filtering and reloading never interleave.
     */
    private List<NoFlyZoneBean> mNoFlyZoneList = new ArrayList<>();
    /**
     * Result of the last filter, reused by loadNoFlyZones when the same location is asked for
     * again.
     */
    private List<NoFlyZoneBean> mFilteredZones = new ArrayList<>(); //already filtered nfz
    /**
     * Typed Object so it can hold either map library's LatLng; a location of the other type never
     * equals it, so switching types forces a new filter.
     */
    private Object mFilteredLocation; //location of the filtered nfz
    DownLoadAGPSService downLoadAGPSService;

    //after updating
    public static final String NEW_NFZ_NAME = "newNFZName";
    public static final String NFZ_HAS_NEW = "nfzHasNew";
    public static final String TAG = "NoFlyZoneHelper";

    /**
     * Search radius in metres for both distance calculations: 5,000,000 m is 5,000 km.
     */
    public static final float DEFAULT_NO_FLY_ZONE_SEARCH_RANGE = 5_000_000; //default search range


    private NoFlyZoneHelper() {}

    public static NoFlyZoneHelper getInstance() {
        if (instance == null) {
            instance = new NoFlyZoneHelper();
        }
        return instance;
    }

    /**
     * @description init helper
     */
    public void init(Context context) {

        // Stores the context used for resources and preferences, so init must run before the other
        // methods; registering lets connDrone and uploadNFZ receive events.
        mContext = context;
        EventBus.getDefault().register(this);

        // Parsing runs only while the list is empty. The file is read under the list lock, and the
        // server check runs after the lock is released, so a slow network call does not hold up
        // loadNoFlyZones.
        if (mNoFlyZoneList.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mNoFlyZoneList) {
                        parseData();
                    }
                    checkNoFlyZone();//update data after reading nfz file
                }
            }).start();
        }
    }

    /**
     * @description parse the nfz file from sd file / raw resources folder
     */
    private void parseData() {

        try {
            // Once connDrone has renamed a downloaded update into PATH/nfz, that file is used
            // instead of the bundled R.raw.nfz resource.
            File nfz = new File(PATH + "/nfz");

            byte[] nfzBuffer = null;

            if (nfz.exists()) { //update nfz data
                FileInputStream fis = new FileInputStream(nfz);
                // Reads the whole file into one buffer sized by its length, cast to int.
                nfzBuffer = new byte[(int)nfz.length()];
                fis.read(nfzBuffer);
                fis.close();
            } else { // local
                Log.e(TAG, "-----sd中不存在，加载默认禁飞区文件-----");
                InputStream is = mContext.getResources().openRawResource(R.raw.nfz);
                nfzBuffer = new byte[is.available()];
                is.read(nfzBuffer);
                is.close();
            }

            // Layout: a 4-byte record count, then records packed with no padding, each starting
            // with one type byte; every multi-byte value is read through ByteUtilsLittleEndian.
            int count = ByteUtilsLittleEndian.byte2Int(nfzBuffer, 0);

            int position = 4;

            for (int i = 0; i < count; i++) { //parse nfz data
                // Type 0x03 records are 19 bytes: type, latitude and longitude as 4-byte ints
                // scaled by 10^7, a 2-byte radius, then start and end times of 4 bytes each. For
                // example, a raw latitude of 399087234 becomes 39.9087234.
                if (nfzBuffer[position] == 0x03) {
                    position += 1;
                    double latitude = ByteUtilsLittleEndian.byte2Int(nfzBuffer, position) / Math.pow(10.0d, 7.0d);
                    position += 4;

                    double longitude = ByteUtilsLittleEndian.byte2Int(nfzBuffer, position) / Math.pow(10.0d, 7.0d);
                    position += 4;

                    short radius = ByteUtilsLittleEndian.byte2short(nfzBuffer, position);
                    position += 2;

                    // Masking with 0xFFFFFFFFL reads the time as unsigned, so a raw int of -1
                    // becomes 4294967295 instead of a negative time.
                    long startTime = (ByteUtilsLittleEndian.byte2Int(nfzBuffer, position) & 0xFFFFFFFFL);
                    position += 4;

                    long endTime = (ByteUtilsLittleEndian.byte2Int(nfzBuffer, position) & 0xFFFFFFFFL);
                    position += 4;

                    mNoFlyZoneList.add(new NoFlyZoneBean(latitude, longitude, radius, startTime, endTime));

                } else {
                    // Any other type byte means an 11-byte record with no time window: type,
                    // latitude, longitude and radius, built with the three-argument constructor.
                    position += 1;
                    double latitude = ByteUtilsLittleEndian.byte2Int(nfzBuffer, position) / Math.pow(10.0d, 7.0d);
                    position += 4;

                    double longitude = ByteUtilsLittleEndian.byte2Int(nfzBuffer, position) / Math.pow(10.0d, 7.0d);
                    position += 4;

                    short radius = ByteUtilsLittleEndian.byte2short(nfzBuffer, position);
                    position += 2;

                    mNoFlyZoneList.add(new NoFlyZoneBean(latitude, longitude, radius));
                }

            }

        } catch (Exception e) {
            // A short buffer or a read error ends parsing here; zones added before the failure
            // stay in the list.
            e.printStackTrace();
        }
    }

    /**
     * @param latLng  current location lat lng
     * @param listener
     */
    public void loadNoFlyZones(LatLng latLng, OnNFZListener listener) {
        // Filtering runs on a new thread, and loadSuccess is called on that thread rather than the
        // caller's; it receives a copy, so the caller cannot change the cache.
        new Thread(new Runnable() {
            @Override
            public void run() {

                synchronized (mNoFlyZoneList) {
                // The cache is used only when the last filter found at least one zone for an equal
                // location; an empty result is always recomputed.
                if (mFilteredZones.size() != 0 && mFilteredLocation != null && mFilteredLocation.equals(latLng)) {
                    listener.loadSuccess(new ArrayList<>(mFilteredZones));
                    return;
                }

                // Zone times are compared in seconds since the epoch.
                long now_seconds = System.currentTimeMillis() / 1000;

                LatLng loc = latLng;
                // The location is recorded before filtering, so the cache key matches the zones
                // being built.
                mFilteredLocation = latLng;
                mFilteredZones.clear();
                for (NoFlyZoneBean bean : mNoFlyZoneList) {
                    // The given point is an AMap LatLng, so stored coordinates are converted with
                    // transform2Mars before measuring; calculateLineDistance returns metres.
                    if (bean != null && AMapUtils.calculateLineDistance(loc, GPSTranslateGuide.transform2Mars(bean.getLatitude(), bean.getLongitude())) <= DEFAULT_NO_FLY_ZONE_SEARCH_RANGE) { //within search range

                        // A zone counts only while now lies inside its start and end times, with
                        // both ends inclusive.
                        if (bean.getStartTime() <= now_seconds && now_seconds <= bean.getEndTime()) { //effective nfz
                            mFilteredZones.add(bean);
                        }

                    }
                }

                listener.loadSuccess(new ArrayList<>(mFilteredZones));
                }
            }
        }).start();
    }

    /**
     * Same filtering for a Google Maps LatLng, but distance is measured from the stored
     * coordinates as they are, with no transform2Mars step.
     */
    public void loadNoFlyZones(com.google.android.gms.maps.model.LatLng latLng, OnNFZListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                synchronized (mNoFlyZoneList) {
                if (mFilteredZones.size() != 0 && mFilteredLocation != null && mFilteredLocation.equals(latLng)) {
                    listener.loadSuccess(new ArrayList<>(mFilteredZones));
                    return;
                }

                long now_seconds = System.currentTimeMillis() / 1000;

                com.google.android.gms.maps.model.LatLng loc = latLng;
                float results[] = new float[3];
                mFilteredLocation = latLng;
                mFilteredZones.clear();
                for (NoFlyZoneBean bean : mNoFlyZoneList) {
                    // A null location skips every zone and yields an empty list.
                    if (bean != null && loc != null) {
                        // distanceBetween writes the distance in metres into results[0]; the
                        // bearing slots are not read here.
                        Location.distanceBetween(loc.latitude, loc.longitude, bean.getLatitude(), bean.getLongitude(), results);

                        if (results[0] <= DEFAULT_NO_FLY_ZONE_SEARCH_RANGE) { //within search range
                            if (bean.getStartTime() <= now_seconds && now_seconds <= bean.getEndTime()) { //effective nfz
                                mFilteredZones.add(bean);
                            }
                        }
                    }
                }

                listener.loadSuccess(new ArrayList<>(mFilteredZones));
                }
            }
        }).start();
    }

    /**
     * @descprition check updates of nfz file
     */
    private int checkNoFlyZone() {
        // The result is -1 on every path. An empty or failed response leaves the current file in
        // use.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("project", "3");
            params.put("type", "3");

            String result = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/other/file_update", params);
            YhLog.LogE("result=" + result);
            if (TextUtils.isEmpty(result)) {
                return -1;
            }


            try {
                JSONObject jsonObject1 = new JSONObject(result);
                // Only a response with error 0 is read. Its data must hold version, version_code
                // and download_file; otherwise a JSONException is caught below and nothing is
                // downloaded.
                if (jsonObject1.getInt("error") == 0) {
                    JSONObject data = jsonObject1.getJSONObject("data");
                    String version = data.getString("version");
                    String version_code = data.getString("version_code"); //nfz file version
                    String address = data.getString("download_file");
                    // With no stored version code, the local file counts as version 0. Example:
                    // stored "4" and server "5" gives 5 > 4, so the file downloads. A non-numeric
                    // value makes Integer.parseInt throw NumberFormatException out of this method.
                    int run = 0;

                    if (!SPUtils.getString(mContext, GduConfig.NFZ_VERSION_CODE).equals("")) {
                        run = Integer.parseInt(SPUtils.getString(mContext, GduConfig.NFZ_VERSION_CODE));
                    }

                    if (Integer.parseInt(version_code) > run) {
                        updateNoFlyZone(address, version, version_code);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @description async update nfz file
     */
    public void updateNoFlyZone(String downloadPath, String filename_version, final String filename_version_code) {

        // The download goes to the same directory as PATH, named nfz-<version>-<code>, for example
        // nfz-1.2-5. uploadNFZ later splits this name on '-' to get both parts back, so a version
        // that contains '-' would shift those parts.
        DownloadRequest downloadRequest_A = NoHttp.createDownloadRequest(downloadPath, GduConfig.BaseDirectory + "/" + GduConfig.TempFileName, "nfz-" + filename_version + "-" + filename_version_code, true, false);

        // One queue is created lazily and reused for later downloads.
        if (downloadQueue == null) {
            downloadQueue = NoHttp.newDownloadQueue();
        }
        // On a download error the flags below stay unset and the old file remains in use.
        downloadQueue.add(0, downloadRequest_A, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                Log.e(TAG, "禁飞区文件下载失败！");
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {

            }

            @Override
            public void onFinish(int what, String filePath) {
                // Completion does not install the file yet; these two preferences tell connDrone
                // that a new file exists and what it is called.
                SPUtils.put(mContext, NFZ_HAS_NEW, true);
                SPUtils.put(mContext, NEW_NFZ_NAME, "nfz-" + filename_version + "-" + filename_version_code);
            }

            @Override
            public void onCancel(int what) {

            }
        });
    }

    /**
     * @description copy nfz file after updating
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void connDrone(EventConnState state) {
        // Runs on the main thread for every connection event, and acts only when the global state
        // is connected and a downloaded file is waiting.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            // 更新 nfz 文件
            if (SPUtils.getBoolean(mContext, NFZ_HAS_NEW)) {
                //copy file
                String newName = SPUtils.getString(mContext, NEW_NFZ_NAME);
                File old = new File(GduConfig.BaseDirectory + "/" + GduConfig.TempFileName + "/nfz");
                File file = new File(GduConfig.BaseDirectory + "/" + GduConfig.TempFileName + "/" + newName);
                // If the downloaded file is gone, for example already renamed on an earlier
                // connection, nothing changes and the flag stays set until uploadNFZ clears it.
                if (file.exists()) {
                    old.delete();
                } else {
                    return;
                }
                // The downloaded file takes the name PATH/nfz, so the next parseData reads it
                // instead of the bundled resource.
                file.renameTo(old);
                //start upload service
                if (downLoadAGPSService == null || !downLoadAGPSService.isAlive()) {
                    // Created only when no upload thread is alive, so repeated connection events
                    // do not start a second one.
                    downLoadAGPSService = new DownLoadAGPSService("uploadArea");
                    downLoadAGPSService.start();
                }
            }
        }
    }

    /**
     * @param upload
     * @description after updating, upload nfz file to drone
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MainThread)
    public void uploadNFZ(EventNoFlyZoneUpload upload) {
        // Status 1 is taken as a finished upload. The version and code come from the saved name:
        // nfz-1.2-5 stores 1.2 and 5, so checkNoFlyZone compares against 5 next time.
        if (upload.status == 1) {
            String newName = SPUtils.getString(mContext, NEW_NFZ_NAME);
            SPUtils.put(mContext, GduConfig.NFZ_VERSION, newName.split("-")[1]);
            SPUtils.put(mContext, GduConfig.NFZ_VERSION_CODE, newName.split("-")[2]);
            SPUtils.put(mContext, NFZ_HAS_NEW, false);
            //parse data
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reload runs off the main thread under the list lock. Clearing mFilteredZones
                    // as well makes the next loadNoFlyZones call filter the new data again, even
                    // for the same location.
                    synchronized (mNoFlyZoneList) {
                        mNoFlyZoneList.clear();
                        parseData();
                        mFilteredZones.clear();
                    }
                }
            }).start();
        }
    }

    public void onDestory() {
        // Undoes the registration made in init.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Callback for loadNoFlyZones; loadSuccess receives a copy of the filtered zones.
     */
    public interface OnNFZListener {
        void loadSuccess(List<NoFlyZoneBean> data);
        void loadFailed();
    }

    /**
     * @description check nfz update
     */
    public interface OnNFZUpdateListener {
        void onUpdateSuccess(List<NoFlyZoneBean> newData);
        void onUpdateFailed();
    }
}
