/*
 * Keeps the list of firmware updates shown on a device screen and starts upgrades from it. After
 * initContext, a version listener and connection events lead into checkFirmwareVersion. That
 * method asks FirmwareUpgrade for available updates and rebuilds mUpdateList with at most one
 * entry per firmware type. Dialogs let the user choose an update; the chosen bean is held in
 * mCurrentFirmwareUpdateBean until a button is clicked. An AP12 update is sent over the
 * controller's USB link, and every other type opens FirmwareUpdateActivity.
 */
package com.evralix.mvp_presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.event.EventConnState;
import com.evralix.event.USBConnEvent;
import com.evralix.firmware.FirmwareUpgrade;
import com.evralix.firmware.FirmwareVersion;
import com.evralix.firmware.IFirmwareUpgrade;
import com.evralix.firmware.IFirmwareVersion;
import com.evralix.firmware.UpgradeUtils;
import com.evralix.firmware.view.FirmwareUpdateActivity;
import com.evralix.mvp_view.helper.CommonSetHelper;
import com.evralix.mvp_view.iview.IDeviceFragmentView;
import com.evralix.phonedrone.R;
import com.evralix.util.ConnectUtil;
import com.evralix.util.DialogUtils;
import com.evralix.util.ToastFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DevicePresenter {

    private IDeviceFragmentView mDeviceFragmentView;
    //最低遥控器电量
    private final int RC_BATTERY_LOWEST = 50;
    private Activity mActivity;
    private DialogUtils mDialogUtils;
    private List<FirmwareUpdateBean> mUpdateList;
    private FirmwareUpdateBean mCurrentFirmwareUpdateBean;
    private boolean isGetFirmwares = false;
    private IFirmwareUpgrade mFirmwareUpgrade;
    private IFirmwareVersion mFirmwareVersion;
    private CommonSetHelper mCommonSetHelper;
    private Handler mHandler;

    public DevicePresenter(IDeviceFragmentView mDeviceFragmentView) {
        this.mDeviceFragmentView = mDeviceFragmentView;
        initHandler();
    }

    private void initHandler(){
        // The Handler binds to the constructing thread's looper, so the delayed version checks run
        // on that thread.
        mHandler = new Handler();
    }

    public void initContext(Activity mActivity) {
        // This must run before any other public method. Until then the dialog helper, the update
        // list, the upgrade and version helpers and the listener are all null.
        this.mActivity = mActivity;
        mDialogUtils = new DialogUtils(this.mActivity);
        mUpdateList = new ArrayList<>();
        mFirmwareUpgrade = FirmwareUpgrade.getInstance(mActivity);
        mCommonSetHelper = new CommonSetHelper(null, mActivity);
        mFirmwareVersion = new FirmwareVersion(mActivity);
        initListener();
        initFirmwareInfo();
    }

    private void initListener() {
        mFirmwareVersion.setOnFirmwareGetListener(new IFirmwareVersion.OnFirmwareVersionGetListener() {
            @Override
            public void onFirmwareGet(FirmwareType type) {
                // Whatever firmware type was read, the whole update check runs again, so each
                // version reply refreshes the list.
                checkFirmwareVersion();
            }
        });
    }

    //检查固件版本
    public void checkFirmwareVersion() {
        // The current list is shown at once, and the view is updated again only if the check
        // succeeds. On failure the list shown before is kept.
        mDeviceFragmentView.showFirmwares(mUpdateList);
        mFirmwareUpgrade.checkFirmwaresVersion(new IFirmwareUpgrade.OnFirmwareUpgradeListener() {
            @Override
            public void onFirmwareGetSucceed(List<FirmwareUpdateBean> list) {
                if (list != null && list.size() > 0) {
                    // The flag is set only when a non-empty list arrives and is never cleared
                    // here.
                    isGetFirmwares = true;
                }
                setFirmwareData(list);
            }

            @Override
            public void onFirmwareGetFailed(int type) {

            }
        });
    }

    private void setFirmwareData(List<FirmwareUpdateBean> list) {
        // A new list replaces the old one, and the checks below compare against this new list.
        // Null entries are skipped, and only the first bean of each type is kept; for example,
        // types 2, 5, 2 give 2 and 5.
        mUpdateList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                FirmwareUpdateBean one = list.get(i);
                if (one == null) {
                    continue;
                }
                if (isContain(one)) {
                    continue;
                }
                mUpdateList.add(one);
            }
        }
        mDeviceFragmentView.showFirmwares(mUpdateList);
    }

    private boolean isContain(FirmwareUpdateBean update) {
        for (FirmwareUpdateBean have : mUpdateList) {
            if (have == null) {
                continue;
            }
            // Beans are matched only by type, so two beans of one type with different versions
            // count as duplicates.
            if (update.getType() == have.getType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断固件升级信息
     */
    public boolean isUpgrade() {
        List<FirmwareUpdateBean> upList = new ArrayList<>();
        if (mUpdateList == null || mUpdateList.size() == 0) {
            return false;
        }
        for (FirmwareUpdateBean bean : mUpdateList) {
            // Only beans whose flag is the string "1" are offered in the combined prompt. Every
            // bean in the list must have a non-null flag.
            if (bean.getFlag().equals("1"))
                upList.add(bean);
        }
        if (upList.size() > 0) {
            upgradeMultiFirmwareToast(upList);
            return true;
        } else {
            return false;
        }
    }

    //升级完成
    public void upgradeFinished(boolean isSuccess, int type) {
        if (!isSuccess) {
            return;
        }
        for (FirmwareUpdateBean one : mUpdateList) {
            if (one.getType() == type) {
                // Removing inside the for-each is allowed only because the loop breaks at once.
                // Going on to iterate after the removal would throw
                // ConcurrentModificationException. A failed upgrade returns earlier without
                // changing or redrawing the list.
                mUpdateList.remove(one);
                mFirmwareUpgrade.removeFirmware(one.getType());
                break;
            }
        }
        mDeviceFragmentView.showFirmwares(mUpdateList);
    }

    public void deviceConnectChanged(EventConnState event) {
        if (event.connStateEnum == ConnStateEnum.Conn_Sucess) {
            // After a successful connection, the version cache is reset after 1000 ms and the
            // aircraft versions are read. Those replies come back through the listener, which
            // calls checkFirmwareVersion. Any other state checks straight away.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFirmwareVersion.initFlyVersionCache();
                    getFirmwareVersion(true);
                }
            }, 1000);
        } else {
            getFirmwareVersion(false);
        }
    }

    //usb变化处理
    public void usbConnectChanged(USBConnEvent event) {
        if (event.isConnected()) {
            // USB disconnection does nothing. Only a connection resets and reads the AP12 version.
            getAP12Version();
        }
    }

    //接到链接AP12 获取AP12 版本信息
    private void getAP12Version() {
        mFirmwareVersion.initFlyVersionCacheByType(FirmwareType.AP12_FIRMWARE);
        mFirmwareVersion.getFlyFirmwareVersionByType(FirmwareType.AP12_FIRMWARE);
    }

    private void getFirmwareVersion(boolean isFly) {
        if (isFly) {
            mFirmwareVersion.getFlyFirmwareVersion();
        } else {
            checkFirmwareVersion();
        }
    }

    /**
     * 升级某一个固件
     */
    public void upgradeOneFirmwareToast(FirmwareUpdateBean bean) {
        if (bean == null) {
            return;
        }
        //ota and flyfirmware upgrade should first checkout ota before upgrade flyfirmware
        if (bean.getType() == FirmwareType.FLY_FIRMWARE.getKey() && GlobalVariable.isNewOTAVersion) {
            // While GlobalVariable.isNewOTAVersion is true, the aircraft firmware is refused and
            // only the toast is shown.
            ToastFactory.toastShort(mActivity, mActivity.getString(R.string.upgrade_ota_before_fly));
            return;
        }

        // The bean is kept in a shared field, and the dialog button reads that field when it is
        // clicked. If another dialog replaces the field before the click, the newer bean is
        // upgraded.
        mCurrentFirmwareUpdateBean = bean;
        String flyVersion = mCurrentFirmwareUpdateBean.getVersion();

        // type 7 carries its version as a unix timestamp in seconds
        if (mCurrentFirmwareUpdateBean.getType() == 7) {
            try {
                // Type 7 versions are seconds, so they are multiplied by 1000 to give the
                // milliseconds Date expects, then formatted as yyyyMMdd in the default time zone.
                // If parsing fails, the raw version string is kept.
                long l = Long.parseLong(flyVersion) * 1000L;
                flyVersion = new SimpleDateFormat("yyyyMMdd").format(new Date(l));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String version = " " + mActivity.getResources().getString(R.string.version) + " V" + flyVersion;
        String name = UpgradeUtils.getFirmwareName(mActivity, bean.getType(), version);
        String upgradeContent = UpgradeUtils.spliteVersionLog(bean.getVersion_log());
        String sure = mActivity.getString(R.string.update_now);

        mDialogUtils.createDialogWithSingleBtn(true, name, upgradeContent, sure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogUtils.cancelDailog();
                // The dialog is closed before the upgrade starts, so that a toast or activity
                // launched next appears without it.
                startUpgradeFirmware(mCurrentFirmwareUpdateBean);
            }
        });
    }

    /**
     * 升级多个固件
     */
    public void upgradeMultiFirmwareToast(List<FirmwareUpdateBean> mUpdateList) {

        // The parameter hides the field of the same name, and the list must not be empty. Only the
        // first bean is acted on, and isUpgrade only passes a non-empty list.
        mCurrentFirmwareUpdateBean = mUpdateList.get(0);
        String title = mActivity.getString(R.string.hint_upgrade);
        String textViewStr = mActivity.getString(R.string.hint_upgrade_content);
        textViewStr += UpgradeUtils.getUpgradeContent(mUpdateList);
        String latelyUpdate = mActivity.getString(R.string.new_version_character);
        String sure = mActivity.getString(R.string.update_now);


        mDialogUtils.createDialogWith2Btn(title, textViewStr, latelyUpdate, sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogUtils.cancelDailog();

                // The confirm button upgrades the first bean directly. The other button opens the
                // single-firmware dialog for that same bean instead.
                if (v.getId() == R.id.dialog_btn_sure) {
                    startUpgradeFirmware(mCurrentFirmwareUpdateBean);
                } else {
                    upgradeOneFirmwareToast(mCurrentFirmwareUpdateBean);
                }
            }
        });
    }

    private void startUpgradeFirmware(FirmwareUpdateBean bean) {
        if (bean == null) {
            return;
        }
        // The bean is recorded before any checks, so it stays recorded even when the checks below
        // stop the upgrade.
        UpgradeUtils.sCurrentUpgradeFirmware = bean;

        //AP12 OTA
        if (bean.getType() == FirmwareType.AP12_FIRMWARE.getKey()) {
            //MGP03 USB 链接
            if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                //check rc battery
                if (GlobalVariable.power_rc < RC_BATTERY_LOWEST) {
                    // This is reached when power_rc is below 50; for example, 49 shows this toast,
                    // while 50 or more goes on to updateAP12.
                    ToastFactory.toastShort(mActivity, mActivity.getString(R.string.RCbatteryLow));
                } else {
                    mCommonSetHelper.updateAP12(bean.getDownload_file(), bean.getVersion(), bean.getMd5());
                }
            } else {
                // AP12 can be updated only over the MGP03 controller USB link, so any other
                // connection type stops here.
                mDialogUtils.Toast(mActivity.getString(R.string.not_link_rc));
                return;
            }
        } else {
            // All non-AP12 types go through the activity, which first checks planeHadLock.
            jumpToFirmwareUpdateActivity(bean);
        }
    }

    private void jumpToFirmwareUpdateActivity(FirmwareUpdateBean update) {
        // The activity opens only while planeHadLock is true; otherwise a toast is shown and
        // nothing starts.
        if (!GlobalVariable.planeHadLock) {
            //still flying
            ToastFactory.toastShort(mActivity, R.string.flying_not_upgrade);
            return;
        }
        Intent intent = new Intent();

        intent.setClass(mActivity, FirmwareUpdateActivity.class);

        Bundle bundle = new Bundle();
        // The bean is passed as Serializable under the key update_firmware for the activity to
        // read.
        bundle.putSerializable("update_firmware", update);

        intent.putExtras(bundle);

        mActivity.startActivity(intent);
    }

    public void onResume() {
        // After 1000 ms, aircraft versions are read if a connection exists; otherwise only the
        // update list is checked.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean c = ConnectUtil.isConnect();
                System.out.println("test c " + c);
                getFirmwareVersion(c);
            }
        }, 1000);
    }

    public void onDestory(){
        // The null check covers a presenter whose initContext never ran.
        if(null != mFirmwareVersion)
            mFirmwareVersion.onDestory();
    }

    private void initFirmwareInfo(){
    }
}
