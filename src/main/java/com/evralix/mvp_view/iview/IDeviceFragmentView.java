/*
 * Declares one callback that hands the view a list of firmware update entries.
 */
package com.evralix.mvp_view.iview;

import com.evralix.drone.FirmwareUpdateBean;

import java.util.List;

public interface IDeviceFragmentView {

    void showFirmwares(List<FirmwareUpdateBean> firmwares);
}
