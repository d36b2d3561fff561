/*
 * Contract for requesting firmware versions, clearing their cached values, and hearing through a
 * listener which firmware type has just been stored. onDestory releases the implementation's
 * resources.
 */
package com.evralix.firmware;

import com.evralix.drone.FirmwareType;

public interface IFirmwareVersion {
    /**
     * 设置版本获取监听
     */
    void setOnFirmwareGetListener(OnFirmwareVersionGetListener listener);

    /**
     * 获取固件版本信息
     */
    void getFlyFirmwareVersion();

    /**
     * 获取固件版本信息
     */
    void getFlyFirmwareVersionByType(FirmwareType type);

    /**
     * 初始化版本信息缓存
     */
    void initFlyVersionCache();

    /**
     * 初始化版本信息缓存by type
     */
    void initFlyVersionCacheByType(FirmwareType type);

    /**
     * 是否已经进行了app端的版本信息请求
     */
    boolean isRequest();

    /**
     * 版本信息获取监听
     */
    interface OnFirmwareVersionGetListener {
        /**
         * 固件信息获取监听
         *
         * @param type 固件类型
         */
        void onFirmwareGet(FirmwareType type);
    }

    /**
     * 销毁
     */
    void onDestory();
}
