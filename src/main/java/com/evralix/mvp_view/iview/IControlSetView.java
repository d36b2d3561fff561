package com.evralix.mvp_view.iview;

import com.evralix.drone.WifiInfo;

import java.util.List;

/**
 * Remote-control settings screen: results of the control hand, fly mode and gimbal changes, of
 * the image channel and of the RC pairing with its Wi-Fi scan.
 */
public interface IControlSetView {

    void changeControlHandSuccess();

    void changeControlHandFaile();

    void changeFlyModeSuccess();

    void changeFlyModeFaile();

    void changeCloudSuccess();

    void chnageCloudFaile(boolean isC1);

    void setChannel(boolean isSuccess);

    void matchRC(boolean isSuccess);

    void disMatchRC(boolean isSuccess);

    /** list is null when the scan failed */
    void getWifiList(List<WifiInfo> list);

    void startGetWifiList();
}
