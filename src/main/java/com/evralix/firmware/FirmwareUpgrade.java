/*
 * Finds drone firmware updates for the last-used plane type and keeps the results for the rest of
 * the app. It reads each installed firmware version from SharedPreferences and asks a web API for
 * newer builds, falling back to a JSON file cached on disk when the request is skipped or fails.
 * Each result is copied into GlobalVariable fields and stored again in preferences and on disk.
 * Builds that pass the version comparison go into a shared map keyed by firmware type, which is
 * mirrored into a list. A worker thread does the blocking lookups, and a Handler passes the
 * outcome to the registered listener.
 */
package com.evralix.firmware;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.PlanType;
import com.evralix.gduclient.helper.HttpHelper;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.util.ConnectUtil;
import com.evralix.util.FileUtils;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.HttpUtil;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.RonLog;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpgrade implements IFirmwareUpgrade {

    /**
     * Message code for a Handler message sent when all five firmware lookups finished without an
     * IOException or JSONException.
     */
    private final int FIRMWARE_GET_FINISHED = 0x01;

    /**
     * Message code sent when any lookup threw, which also skips the types after it in the
     * sequence.
     */
    private final int FIRMWARE_GET_FAILED = 0X02;

    /**
     * Lazily created single instance; the Context from the first getInstance call is kept and
     * later ones are ignored.
     */
    private static FirmwareUpgrade mFirmwareUpgrade;

    private Context mContext;

    private Gson mGson;

    private HttpHelper mHttpHelper;

    private List<FirmwareUpdateBean> mUpdateList;

    /**
     * Firmware builds to offer, keyed by firmware type. It is written on the worker thread and
     * read by callers, hence the concurrent map.
     */
    private Map<Integer, FirmwareUpdateBean> mFirmwareMap;

    /**
     * Plane type whose installed fly firmware version getNearestFirmware compares against.
     */
    private int mCurrentPlaneType;

    /**
     * Plane type used in the "net_type" preference keys and as the key in mAllPlanTypeFirmwareMap.
     */
    private int mLastPlaneType;

    private IFirmwareUpgrade.OnFirmwareUpgradeListener mOnFirmwareUpgradeListener;

    /**
     * Plane type to offered-firmware map. Each entry holds the live mFirmwareMap instance, not a
     * copy.
     */
    private Map<Integer, Map<Integer, FirmwareUpdateBean>> mAllPlanTypeFirmwareMap;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the singleton, and that thread must have one.
     */
    private Handler mHandler;

    private FirmwareUpgrade(Context context) {
        this.mContext = context;
        mGson = new Gson();
        mHttpHelper = new HttpHelper();
        mUpdateList = new ArrayList<>();
        mFirmwareMap = new ConcurrentHashMap<>();
        mAllPlanTypeFirmwareMap = new HashMap<>();
        initHandler();
    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static FirmwareUpgrade getInstance(Context context) {
        if (mFirmwareUpgrade == null)
            mFirmwareUpgrade = new FirmwareUpgrade(context);
        return mFirmwareUpgrade;
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FIRMWARE_GET_FINISHED:
                        // Runs on the handler's thread after the worker finished, so mFirmwareMap
                        // and mUpdateList already hold every type's result.
                        mAllPlanTypeFirmwareMap.put(mLastPlaneType, mFirmwareMap);
                        mOnFirmwareUpgradeListener.onFirmwareGetSucceed(mUpdateList);
                        break;
                    case FIRMWARE_GET_FAILED:
                        // Reports -100 for any IOException or JSONException raised during the
                        // lookups.
                        mOnFirmwareUpgradeListener.onFirmwareGetFailed(-100);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void checkFirmwaresVersion(IFirmwareUpgrade.OnFirmwareUpgradeListener onFirmwareUpgradeListener) {
        // The listener is stored before the context check, so the Handler later calls this same
        // listener.
        this.mOnFirmwareUpgradeListener = onFirmwareUpgradeListener;

        if (mContext == null) {
            onFirmwareUpgradeListener.onFirmwareGetFailed(-101);
            return;
        }

        // The last plane type is read from preferences, not passed in. For O2Plan_Other the method
        // returns without calling the listener at all.
        int lastType = SPUtils.getInt(mContext, "user_last_plantype");
        RonLog.LogE("=============:lastType:" + lastType);
        if (lastType == PlanType.O2Plan_Other.getKey()) return;
        checkFirmwareVersion(lastType);
    }

    /**
     * Maps a plane type to the "project" request parameter: Normal 3, 5.8G 4, Plus 5, ByrdT 6, and
     * -1 for any other type.
     */
    private int getProjectByPlanType(int planType) {
        int project = 0;
        switch (PlanType.get(planType)) {
            case O2Plan_Normal:
                project = 3;
                break;
            case O2Plan_5_8G:
                project = 4;
                break;
            case O2Plan_Plus:
                project = 5;
                break;
            case O2Plan_ByrdT:
                project = 6;
                break;
            default:
                project = -1;
                break;
        }
        return project;
    }

    private void checkFirmwareVersion(final int planType) {
        if (mLastPlaneType != planType) {
            mLastPlaneType = planType;
        }
        // Both plane-type fields end up equal to planType before the lookups start.
        mCurrentPlaneType = planType;

        // Earlier results are cleared on the calling thread before the worker starts, so a new
        // check never mixes with the previous plane type's list.
        mUpdateList.clear();
        mFirmwareMap.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = FIRMWARE_GET_FINISHED;
                try {
                    // The five types are queried one after another on this thread. An exception in
                    // one skips all the later types.
                    getFirmwareByType(planType, FirmwareType.FLY_FIRMWARE.getKey());
                    getFirmwareByType(planType, FirmwareType.CLOUD_FIRMWARE.getKey());
                    getFirmwareByType(planType, FirmwareType.BATTER_FIRMWARE.getKey());
                    getFirmwareByType(planType, FirmwareType.OTA_FIRMWARE.getKey());
                    getFirmwareByType(planType, FirmwareType.AP12_FIRMWARE.getKey());
                } catch (IOException e) {
                    message.what = FIRMWARE_GET_FAILED;
                } catch (JSONException e) {
                    message.what = FIRMWARE_GET_FAILED;
                }
                mHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void removeFirmware(int firmwareType) {
        removeFirmwareFromList(firmwareType);
        mFirmwareMap.remove(firmwareType);
    }

    private void removeFirmwareFromList(int firmwareType) {
        if (mUpdateList != null) {
            int pos = -1;
            // Only the first entry with a matching type is removed. The map holds one bean per
            // type, so the list built from it has at most one.
            for (int i = 0; i < mUpdateList.size(); i++) {
                if (mUpdateList.get(i).getType() == firmwareType) {
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                mUpdateList.remove(pos);
            }
        }
    }

    /**
     * @param type firmware type
     * AP12 firmware is only fetched over an RC USB connection
     */
    private boolean getFirmwareJudge(int type) {
        return type != FirmwareType.AP12_FIRMWARE.getKey() || ConnectUtil.getConnectType() == GlobalVariable.ConnType.MGP03_RC_USB;
    }

    @Override
    public FirmwareUpdateBean getFirmwareByType(int planType, int type) throws IOException, JSONException {

        // AP12 firmware is skipped unless the connection is RC USB, and it is always skipped for
        // the Plus plane type. In both cases null is returned without touching any cache.
        if (!getFirmwareJudge(type)) return null;

        if (planType == PlanType.O2Plan_Plus.getKey() && type == FirmwareType.AP12_FIRMWARE.getKey()) return null;

        String[] versionAndName = getVersionAndName(type, planType);
        String version = versionAndName[0];
        String name = versionAndName[1];

        Map<String, String> param = getParam(type, planType, version);
        FirmwareUpdateBean firmwareUpdateBean = null;
        String response = null;
        // Over a Wi-Fi connection no request is sent, so response stays null and the disk cache is
        // used.
        if (ConnectUtil.getConnectType() != GlobalVariable.ConnType.MGP03_WIFI) {
            response = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/other/file_update", param);
        }
        if (!TextUtils.isEmpty(response)) {
            firmwareUpdateBean = parseFirmware(response, version, type, name);
        }

        // This covers a skipped request, an empty body and a server error code; the bean saved by
        // an earlier successful request is then read from disk.
        if (firmwareUpdateBean == null) {
            firmwareUpdateBean = getFirmwareFromFile(type);
        }
        if (firmwareUpdateBean != null) {
            cacheFirmwareToMemory(firmwareUpdateBean);
            // The bean gets the installed version here as well, because a bean read from disk
            // carries the installed version stored when it was saved.
            firmwareUpdateBean.setCurVersion(version);
        }

        // Only builds that pass comparisonVersionValue reach the map and list. Others are still
        // returned to the caller and have already been copied into GlobalVariable.
        if (firmwareUpdateBean != null && comparisonVersionValue(version, firmwareUpdateBean.getVersion(), type)) {
            firmwareUpdateBean.setTypeName(FirmwareType.get(type).getValue());
            mFirmwareMap.put(firmwareUpdateBean.getType(), firmwareUpdateBean);
            mapToList(mFirmwareMap);
        }
        return firmwareUpdateBean;
    }

    private FirmwareUpdateBean parseFirmware(String response, String version, int type, String name) throws JSONException, IOException {
        FirmwareUpdateBean firmwareUpdateBean = null;
        JSONObject jsonObject = new JSONObject(response);
        // Only error 0 is handled as success. Any other value returns null, and the caller then
        // falls back to the disk cache.
        int error = jsonObject.getInt("error");
        if (error == 0) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            FirmwareUpdateBean serverBean = mGson.fromJson(dataObject.toString(), FirmwareUpdateBean.class);
            // Sizes come from blocking HTTP lookups on the download URLs, one per update_array
            // entry for fly firmware plus one for the main bean.
            getFirmwareSize(type, serverBean);
            firmwareUpdateBean = getNearestFirmware(type, serverBean);
            // The full server bean, not the one chosen above, is stored in preferences and on
            // disk, so a later disk fallback can choose again.
            getFirmwareSucceed(serverBean, version, type, name);
        }
        return firmwareUpdateBean;
    }

    private void getFirmwareSize(int type, FirmwareUpdateBean serverBean) throws IOException {
        if (type == FirmwareType.FLY_FIRMWARE.getKey()) {
            List<FirmwareUpdateBean> list = serverBean.getUpdate_array();
            if (list != null && list.size() > 0) {
                for (FirmwareUpdateBean updateBean : list) {
                    updateBean.setSize(mHttpHelper.getFileSize(updateBean.getDownload_file()));
                }
            }
        }
        serverBean.setSize(mHttpHelper.getFileSize(serverBean.getDownload_file()));
    }

    /**
     * For fly firmware it picks an entry of the bean's update_array against the installed fly
     * version of mCurrentPlaneType. Any other type, or an array with fewer than two entries,
     * returns the bean itself.
     */
    private FirmwareUpdateBean getNearestFirmware(int type, FirmwareUpdateBean serverBean) {
        String version;
        if (type != FirmwareType.FLY_FIRMWARE.getKey()) return serverBean;
        if (serverBean == null) return null;
        String[] versionAndName = getVersionAndName(type, mCurrentPlaneType);
        version = versionAndName[0];

        List<FirmwareUpdateBean> list = serverBean.getUpdate_array();
        if (list == null || list.size() <= 1)
            return serverBean;
        // Sorts the bean's own update_array in place by version, so the order stays changed on the
        // stored bean.
        sortFirmwareList(list);
        {
            for (FirmwareUpdateBean updateBean : list) {
                // Entries with no version are skipped, and so is every entry when no installed
                // version is stored, so the loop then returns serverBean.
                if (TextUtils.isEmpty(updateBean.getVersion()) || TextUtils.isEmpty(version)) {
                    continue;
                }
                int res = FormatDigitalUtil.compareDoubleStr(updateBean.getVersion(), version);
                // Returns the first sorted entry for which compareDoubleStr against the installed
                // version gives 1.
                if (res == 1) {
                    return updateBean;
                }
            }
            return serverBean;
        }
    }

    private void sortFirmwareList(List<FirmwareUpdateBean> list) {
        Collections.sort(list, new Comparator<FirmwareUpdateBean>() {
            @Override
            public int compare(FirmwareUpdateBean o1, FirmwareUpdateBean o2) {
                // Null entries compare as equal, which leaves them where the sort puts them.
                if (o1 == null || o2 == null) return 0;
                return FormatDigitalUtil.compareDoubleStr(o1.getVersion(), o2.getVersion());
            }
        });
    }

    private Map<String, String> getParam(int type, int planType, String version) {
        int project = getProjectByPlanType(planType);
        Map<String, String> param = new HashMap<>();
        param.put("project", project + "");
        // Cloud firmware is requested with type 11 rather than its own key. Every other type sends
        // its key as given.
        if (type == FirmwareType.CLOUD_FIRMWARE.getKey()) {
            param.put("type", 11 + "");
        } else {
            param.put("type", type + "");
        }
        // Only fly firmware sends the installed version, which the server can use to build
        // update_array.
        if (type == FirmwareType.FLY_FIRMWARE.getKey()) {
            param.put("version", version);
        }
        if (type == FirmwareType.BATTER_FIRMWARE.getKey()) {
            String batterKey = UpgradeUtils.getVersionKey("fly_type", planType, "battery_code");
            String batterCode = SPUtils.getString(mContext, batterKey);
            // With no stored battery code the whole parameter map is null, not a map without
            // sub_type.
            if (TextUtils.isEmpty(batterCode)) {
                return null;
            }
            param.put("sub_type", batterCode);
        }
        return param;
    }

    /**
     * Returns the installed version from the "fly_type" preference key and the display name from
     * string resources. A type not in the switch leaves both as empty strings.
     */
    private String[] getVersionAndName(int type, int planType) {
        String version = "";
        String name = "";
        switch (FirmwareType.get(type)) {
            case FLY_FIRMWARE:
                String key = UpgradeUtils.getVersionKey("fly_type", planType, FirmwareType.FLY_FIRMWARE.getEnValue());
                version = SPUtils.getString(GduApplication.context, key);
                name = GduApplication.context.getString(R.string.fly_version);
                break;
            case CLOUD_FIRMWARE:
                String cloudKey = UpgradeUtils.getVersionKey("fly_type", planType, FirmwareType.CLOUD_FIRMWARE.getEnValue());
                version = SPUtils.getString(GduApplication.context, cloudKey);
                name = GduApplication.context.getString(R.string.camera_version);
                break;
            case BATTER_FIRMWARE:
                String batterKey = UpgradeUtils.getVersionKey("fly_type", planType, FirmwareType.BATTER_FIRMWARE.getEnValue());
                version = SPUtils.getString(GduApplication.context, batterKey);
                name = GduApplication.context.getString(R.string.batter_update);
                break;
            case OTA_FIRMWARE:
                String OTAKey = UpgradeUtils.getVersionKey("fly_type", planType, FirmwareType.OTA_FIRMWARE.getEnValue());
                version = SPUtils.getString(GduApplication.context, OTAKey) + "";
                name = GduApplication.context.getString(R.string.ota_update);
                break;
            case AP12_FIRMWARE:
                String AP12Key = UpgradeUtils.getVersionKey("fly_type", planType, FirmwareType.AP12_FIRMWARE.getEnValue());
                version = SPUtils.getString(GduApplication.context, AP12Key);
                name = GduApplication.context.getString(R.string.ap12_code);
                break;
        }
        return new String[]{version, name};
    }

    @Override
    public FirmwareUpdateBean getCurrentFirmwareByType(int type) {
        FirmwareUpdateBean firmwareUpdateBean = null;
        if (mFirmwareMap != null) {
            // Fly firmware is resolved again through getNearestFirmware, so the caller gets the
            // chosen update_array entry instead of the stored server bean.
            if (type != FirmwareType.FLY_FIRMWARE.getKey())
                firmwareUpdateBean = mFirmwareMap.get(type);
            else
                firmwareUpdateBean = getNearestFirmware(type, mFirmwareMap.get(type));
        }
        return firmwareUpdateBean;
    }

    @Override
    public Map<Integer, FirmwareUpdateBean> getCurrentAllFirmware() {
        // Returns the live map, so changes made later by checks or removeFirmware show through it.
        return mFirmwareMap;
    }

    @Override
    public void clearSDCardFirmwareFiles() {
        UpgradeUtils.clearFirmwareInfo();
    }

    /**
     * Writes an empty string under the "net_type" key of every firmware and plane type pair. These
     * are the same keys cacheVersion writes.
     */
    @Override
    public void clearNewVersionCache() {
        FirmwareType[] values = FirmwareType.values();
        PlanType[] values1 = PlanType.values();
        for (FirmwareType firmwareType : values) {
            for (PlanType planType : values1) {
                String key = UpgradeUtils.getVersionKey("net_type", planType.getKey(), firmwareType.getEnValue());
                SPUtils.put(mContext, key, "");
            }
        }
    }

    private void getFirmwareSucceed(FirmwareUpdateBean update, String version, int type, String name) {
        if (type == FirmwareType.OTA_FIRMWARE.getKey()) {
            // OTA builds keep their version also as rawVersion, while the bean's version is left
            // unchanged.
            String rawVersion = update.getVersion();
            update.setRawVersion(rawVersion);
            update.setVersion(rawVersion);
        }

        update.setType(type);
        update.setCurVersion(version);

        cacheVersion(update);
        storeToFile(update);
    }

    /**
     * Rebuilds the list from scratch, so its order follows the map's iteration order, not the
     * order in which types were fetched.
     */
    private void mapToList(Map<Integer, FirmwareUpdateBean> map) {
        mUpdateList.clear();
        if (map != null) {
            Collection<FirmwareUpdateBean> values = map.values();
            for (FirmwareUpdateBean update : values) {
                mUpdateList.add(update);
            }
        }
    }

    private void cacheFirmwareToMemory(FirmwareUpdateBean update) {
        if (update == null) return;

        // Only the local reference is replaced, so for fly firmware the globals describe the
        // chosen entry while the caller keeps the server bean.
        update = getNearestFirmware(update.getType(), update);
        int type = update.getType();

        switch (FirmwareType.get(type)) {
            case FLY_FIRMWARE:
                // The first two dot-separated parts are parsed and cast to byte. For example
                // "3.12" gives bigVersion 3, smallVersion 12 and planeVersion "GDUUpdate_3.12".
                String[] split = update.getVersion().split("\\.");
                GlobalVariable.bigVersion = (byte) Integer.parseInt(split[0]);
                GlobalVariable.smallVersion = (byte) Integer.parseInt(split[1]);
                GlobalVariable.planeVersion = "GDUUpdate_" + update.getVersion();
                GlobalVariable.flyFirmwareMd5 = update.getMd5();
                break;
            case AP12_FIRMWARE:
                GlobalVariable.AP12FirmwareMd5 = update.getMd5();
                break;
            case OTA_FIRMWARE:
                GlobalVariable.OTAFirmwareMd5 = update.getMd5();
                // OTA versions are parsed as a whole number into a long, not as a dotted version.
                GlobalVariable.OTAVersion = Long.parseLong(update.getVersion());
                break;
            case BATTER_FIRMWARE:
                GlobalVariable.batterFirmwareMd5 = update.getMd5();
                break;
            case CLOUD_FIRMWARE:
                GlobalVariable.gimbalFirmwareMd5 = update.getMd5();
                break;
        }
    }

    private void cacheVersion(FirmwareUpdateBean update) {
        if (update == null) return;
        FirmwareType firmwareType = FirmwareType.get(update.getType());
        // Stored under the "net_type" key for mLastPlaneType, next to the installed version kept
        // under "fly_type".
        String key = UpgradeUtils.getVersionKey("net_type", mLastPlaneType, firmwareType.getEnValue());
        SPUtils.put(mContext, key, getVersion(update));
    }

    private String getVersion(FirmwareUpdateBean update) {
        if (update.getType() != FirmwareType.FLY_FIRMWARE.getKey()) {
            return update.getVersion();
        }
        // For fly firmware the stored version is the chosen update_array entry, not the server
        // bean's top-level version.
        update = getNearestFirmware(FirmwareType.FLY_FIRMWARE.getKey(), update);
        return update.getVersion();
    }

    private void storeToFile(FirmwareUpdateBean update) {
        if (update == null) return;
        // One file per firmware type, named by its English value with a ".firmware" suffix, under
        // the path from UpgradeUtils.setPlayTypeFilePath().
        String filePath = UpgradeUtils.setPlayTypeFilePath() + "/" + FirmwareType.get(update.getType()).getEnValue() + ".firmware";
        String content = mGson.toJson(update);
        FileUtils.setRawDataToFile(filePath, content);
    }

    private FirmwareUpdateBean getFirmwareFromFile(int type) {
        FirmwareUpdateBean result = null;
        String filePath = UpgradeUtils.setPlayTypeFilePath() + "/" + FirmwareType.get(type).getEnValue() + ".firmware";
        String content = FileUtils.getFile(filePath);
        // The disk copy is the full server bean, so the fly entry is chosen again against the
        // current installed version. Its version is then written back to preferences.
        result = getNearestFirmware(type, mGson.fromJson(content, FirmwareUpdateBean.class));
        cacheVersion(result);
        return result;
    }

    /**
     * It returns true only when serverVersion should be offered as an update to droneVersion.
     */
    private boolean comparisonVersionValue(String droneVersion, String serverVersion, int type) {
        // A server version with more than two dot-separated parts is never offered; "1.2.3" splits
        // into three parts and returns false here.
        if (serverVersion != null && serverVersion.split("\\.").length > 2) return false;
        if (droneVersion == null || serverVersion == null || droneVersion.length() == 0 || serverVersion.length() == 0) {
            return false;
        } else {
            if (type == FirmwareType.CLOUD_FIRMWARE.getKey()) {
                // Cloud firmware is not offered when compareDoubleStr(droneVersion, "1.5") gives
                // -1.
                int res = FormatDigitalUtil.compareDoubleStr(droneVersion, "1.5");
                if (res == -1) return false;
            }
            if (type == FirmwareType.FLY_FIRMWARE.getKey()) {
                // Fly firmware uses judge2DoubleNumIsStep instead of a plain comparison, so its
                // result decides alone.
                return FormatDigitalUtil.judge2DoubleNumIsStep(serverVersion, droneVersion);
            }
            int res = FormatDigitalUtil.compareDoubleStr(serverVersion, droneVersion);
            // Other types are offered only when compareDoubleStr(serverVersion, droneVersion)
            // gives exactly 1.
            if (res == 1) return true;
        }
        return false;
    }

    /**
     * @return 是否强制升级
     */
    public boolean isForceUpgrade() {
        // Returns true when any offered build in mUpdateList has flag "1". An empty or null list
        // gives false.
        List<FirmwareUpdateBean> list = new ArrayList<>();
        if (mUpdateList == null || mUpdateList.size() == 0) {
            return false ;
        }
        for (FirmwareUpdateBean updateBean : mUpdateList) {
            if (updateBean != null && updateBean.getFlag().equals("1")) {
                list.add(updateBean);
            }
        }
        return  list.size() > 0 ;
    }
}
