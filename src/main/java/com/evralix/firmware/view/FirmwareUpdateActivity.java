/*
 * Activity for the firmware upgrade screen. It builds a FirmwareVersionUpdateHelper over the
 * layout container and gives it the FirmwareUpdateBean from the intent, then waits for a
 * FinishEvent on EventBus to close. The screen is kept on and back presses are ignored, so a
 * FinishEvent is the only exit this code provides. On a successful upgrade it first sets the
 * stored version for that firmware type to "0" after a 500 ms delay.
 */
package com.evralix.firmware.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evralix.config.GduConfig;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.event.FinishEvent;
import com.evralix.firmware.UpgradeUtils;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.phonedrone.R;
import com.evralix.util.SPUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 固件升级界面
 */
public class FirmwareUpdateActivity extends BaseActivity {

    /**
     * Container handed to the helper, which builds the upgrade UI inside it.
     */
    private RelativeLayout rl_firmware_update;

    private FirmwareVersionUpdateHelper updetaHelper;
    private RelativeLayout mHeadLayout;
    /**
     * Kept so the delayed runnable can pass this activity to SPUtils as its context.
     */
    private Activity activity;

    @Override
    public int getContentView() {
        return R.layout.layout_fly_version_update;
    }

    @Override
    public void findViews() {
        rl_firmware_update = (RelativeLayout) findViewById(R.id.rl_firmware_update);
        mHeadLayout = (RelativeLayout) findViewById(R.id.ll_top);
        mHeadLayout.setBackgroundColor(getResources().getColor(R.color.colorMyBackground));
    }

    @Override
    public void initViews() {
        this.activity=this;
        EventBus.getDefault().register(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        updetaHelper = new FirmwareVersionUpdateHelper(rl_firmware_update, this);
        // When the "update_firmware" extra is missing, neither the firmware type nor the helper's
        // update check is set up.
        FirmwareUpdateBean updateBean=(FirmwareUpdateBean) getIntent().getSerializableExtra("update_firmware");
        if (updateBean != null){
            // This static field is set before isVersionUpdate runs.
            UpgradeUtils.sCurrentUpgradeFirmwareType=updateBean.getType();
            updetaHelper.isVersionUpdate(updateBean);
        }
    }

    @Override
    public void initLisenter() {

    }

    /**
     * Empty on purpose: the back press is not passed to super, so it cannot close the screen
     * during an upgrade.
     */
    @Override
    public void onBackPressed() {


    }

    @Subscribe
    public void onEventMainThread(final FinishEvent event) {
        if (event.isUpdateOk()) {
            // Posted to the main looper with a 500 ms delay; the preference write and finish both
            // happen inside the runnable.
            new     Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // updateType 0 to 4 selects the fly, cloud, battery, OTA or AP12 version key;
                    // any other value stores nothing but still finishes.
                    switch (event.getUpdateType()) {
                        case 0:
                            SPUtils.put(activity,GduConfig.FLY_VERSION,"0");

                                break;
                        case 1:
                            SPUtils.put(activity,GduConfig.CLOUND_VERSION,"0");

                            break;
                        case 2:
                            SPUtils.put(activity,GduConfig.BATTERY_VERSION,"0");

                            break;
                        case 3:
                            SPUtils.put(activity,GduConfig.OTA_VERSION,"0");

                            break;
                        case 4:
                            SPUtils.put(activity,GduConfig.AP12_VERSION,"0");

                            break;

                    }
                    finish();
                }
            }, 500);
        } else finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initViews, and the helper's in its constructor.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(updetaHelper);
    }

}
