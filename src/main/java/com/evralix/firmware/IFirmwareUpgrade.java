package com.evralix.firmware;

import com.evralix.drone.FirmwareUpdateBean;

import org.json.JSONException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Looks up the firmware updates the server offers for the last connected aircraft.
 */
public interface IFirmwareUpgrade {

    /** Fetches every firmware type and reports the updates to offer. */
    void checkFirmwaresVersion(OnFirmwareUpgradeListener onFirmwareUpgradeListener);

    /** Drops one type from the offered updates (after it was installed). */
    void removeFirmware(int firmwareType);

    /** Fetches one firmware type for one plan type (blocking, network). */
    FirmwareUpdateBean getFirmwareByType(int planType, int type) throws IOException, JSONException;

    /** The offered update of this type, or null. */
    FirmwareUpdateBean getCurrentFirmwareByType(int type);

    /** The offered updates by type. */
    Map<Integer, FirmwareUpdateBean> getCurrentAllFirmware();

    /** Deletes the downloaded firmware files. */
    void clearSDCardFirmwareFiles();

    /** Forgets the server versions cached in the preferences. */
    void clearNewVersionCache();

    interface OnFirmwareUpgradeListener {
        void onFirmwareGetSucceed(List<FirmwareUpdateBean> list);

        /** code -100: a fetch failed; -101: no context. */
        void onFirmwareGetFailed(int code);
    }
}
