/*
 * Helpers for firmware upgrades. They format version-log text for display, turn firmware types
 * into display names, build local package file paths from the current plan type, build the
 * preference key under which versions are cached, and delete stored packages. Every package folder
 * sits under one base directory from GduConfig, with one subfolder per group of plan types. Two
 * public static fields hold the firmware currently being upgraded so other code can share it.
 */
package com.evralix.firmware;

import android.content.Context;
import android.text.TextUtils;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.PlanType;
import com.evralix.phonedrone.R;
import com.evralix.util.FileUtils;
import com.evralix.util.ToolManager;

import java.io.File;
import java.util.List;

public class UpgradeUtils {
    public static final String UpgradePackagePath_Base = GduConfig.BaseDirectory + File.separator + GduConfig.UpgradePackage;
    private static final String UpgradePackagePath_2Dot4 = UpgradePackagePath_Base + File.separator + GduConfig.Upgrade_2Dot4;
    private static final String UpgradePackagePath_O2X = UpgradePackagePath_Base + File.separator + GduConfig.Upgrade_O2X;
    private static final String UpgradePackagePath_O2Plus = UpgradePackagePath_Base + File.separator + GduConfig.Upgrade_O2Plus;
    /**
     * Shared, mutable upgrade state; the type starts at -1 and is assigned elsewhere.
     */
    public static FirmwareUpdateBean sCurrentUpgradeFirmware;
    public static int sCurrentUpgradeFirmwareType = -1;
    private static final String UpgradePackagePath_Other = UpgradePackagePath_Base + File.separator + GduConfig.Upgrade_OTher;
    public static final String UpgradePackagePath_5Dot8 = UpgradePackagePath_Base + File.separator + GduConfig.Upgrade_5Dot8;

    /**
     * 设置升级内容
     */
    public static String getUpgradeContent(FirmwareUpdateBean bean) {
        String upgradeContent = bean.getVersion_log();
        // Numbers each "<br>" segment on its own line: "a<br>b" becomes "1、a\n2、b\n".
        String[] logs = upgradeContent.split("<br>");
        if (logs != null && logs.length > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < logs.length; i++) {
                stringBuilder.append(i + 1);
                stringBuilder.append("、");
                stringBuilder.append(logs[i]);
                stringBuilder.append("\n");
            }
            upgradeContent = stringBuilder.toString();
        }
        return upgradeContent;
    }

    /**
    *description 字符串分离
     */
    public static String spliteVersionLog(String versionLog){

        if (TextUtils.isEmpty(versionLog)){
            return "";
        }

        // Assumes the log is "Chinese<br>English". On a Chinese locale the first segment is
        // returned, otherwise the second, each only when it is longer than one character.
        if (ToolManager.isZh()){
            String[] logs = versionLog.split("<br>");
            String ret = logs[0];

            if (ret.length() > 1){
                return ret;
            }
        }else{
            String[] logs = versionLog.split("<br>");
            if (logs.length > 1) {
                String ret = logs[1];
                if (ret.length() > 1){
                    return ret;
                }
            }
        }

        // Reached when the chosen segment is missing or too short, in which case the whole log is
        // shown.
        return versionLog;
    }

    public static String getUpgradeContent(List<FirmwareUpdateBean> beenList) {
        StringBuilder builder = new StringBuilder();
        int iSize = beenList.size();
        for (int i = 0; i < iSize; i++) {
            // Joins the display names of the listed types with "、" and adds no separator after the
            // last one; an empty list gives "".
            FirmwareType type = FirmwareType.get(beenList.get(i).getType());
            builder.append(type.getValue());
            if (i != iSize - 1) {
                builder.append("、");
            }
        }
        return builder.toString();
    }

    /**
     * 获取升级固件名称
     */
    public static String getFirmwareName(Context context, int type, String suffix) {
        if (context == null) {
            return null;
        }
        String result = "";
        FirmwareType firmwareType = FirmwareType.get(type);
        // A type with no matching case adds nothing, so the result is just the suffix.
        switch (firmwareType) {
            case AP12_FIRMWARE:
                result += context.getResources().getString(R.string.ap12);
                break;
            case CLOUD_FIRMWARE:
                result += context.getResources().getString(R.string.gimbal);
                break;
            case FLY_FIRMWARE:
                result += context.getResources().getString(R.string.fly_controller);
                break;
            case BATTER_FIRMWARE:
                result += context.getResources().getString(R.string.smart_battery);
                break;
            case OTA_FIRMWARE:
                result += context.getResources().getString(R.string.ota);
                break;
        }
        return result + suffix;
    }

    /**
     * 获取固件本地存储目录
     */
    public static String getFirmwareFilePath(int type, String version) {
        String fileName = getFirmwareFileName(type, version);
        // The folder comes from the global plan type, not from the type argument.
        String filePath = setPlayTypeFilePath();
        return filePath + "/" + fileName;
    }

    /**
     * 获取固件名称（到ota）
     */
    public static String getFirmwareFileName(int type, String version) {
        FirmwareType firmwareType = FirmwareType.get(type);
        String fileName = "";
        switch (firmwareType) {
            case AP12_FIRMWARE:
                // AP12 has no file name, so its path ends in "/".
                break;
            case CLOUD_FIRMWARE:
                fileName = "GDUSMB.bin";
                break;
            case FLY_FIRMWARE:
                // For example, version "3.2" gives "GDUUpdate_3.2.tar.gz".
                fileName = "GDUUpdate_" + version + ".tar.gz";
                break;
            case BATTER_FIRMWARE:
                fileName = "battery.hex";
                break;
            case OTA_FIRMWARE:
                fileName = version + ".des3";
                break;
        }
        return fileName;
    }

    public static String setPlayTypeFilePath() {
        String filePath = "";
        // O2Plan_Normal uses the 2.4 folder, and any plan type not listed falls back to the
        // "other" folder.
        switch (GlobalVariable.planType) {
            case O2Plan_Normal:
                filePath = UpgradePackagePath_2Dot4;
                break;
            case O2Plan_Plus:
                filePath = UpgradePackagePath_O2Plus;
                break;
            case O2Plan_Gek:
                filePath = UpgradePackagePath_O2X;
                break;
            case O2Plan_5_8G:
                filePath = UpgradePackagePath_5Dot8;
                break;
            default:
                filePath = UpgradePackagePath_Other;
                break;
        }

        return filePath;
    }

    /**
     * 获取版本SP的key
     *
     * @param prefix key前缀
     * @param planTypeKey 飞控类型
     * @param suffix 飞控可获取版本信息
     * @return 版本SP的key
     */
    public static String getVersionKey(String prefix, int planTypeKey, String suffix) {
        PlanType planType = PlanType.get(planTypeKey);
        // FirmwareVersion calls this with prefix "fly_type" and a firmware key as the suffix, so
        // the plan type value sits in the middle.
        return prefix + "_" + planType.getValue() + "_" + suffix;
    }

    /**
     * 清除固件信息本地存储
     */
    public static void clearFirmwareInfo() {
        // Removes the whole base directory, so every plan type's downloaded packages are deleted.
        FileUtils.deleteDirectory(UpgradePackagePath_Base);
    }

    /**
     * 通过路径删除固件信息
     */
    public static void deleteFirmwreByPath(String upgradeFilePath) {
        FileUtils.deleteFile(upgradeFilePath);
    }


}
