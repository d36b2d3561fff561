/*
 * Runs the firmware upgrade screen for the firmware type the caller passes in. It shows the
 * offered version and size, checks battery and network, downloads the package through
 * FlyVersionUpdatePresenter, checks it by MD5, uploads it to the drone and then asks the presenter
 * to install it. A caller must first pass a FirmwareUpdateBean to isVersionUpdate, which sets the
 * type, URL and local file path that every later step reads. Presenter callbacks for upload
 * progress and completion go through a Handler. A one-second Timer turns the shared fileSize and
 * lastSize counters into a speed label. Connection changes arrive as EventBus events, and leaving
 * or finishing is announced by posting FinishEvent and NotExit events.
 */
package com.evralix.firmware.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.event.EventConnState;
import com.evralix.event.FinishEvent;
import com.evralix.event.NotExit;
import com.evralix.firmware.UpgradeUtils;
import com.evralix.firmware.presenter.FlyVersionUpdatePresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.MD5Util;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.logs.YhLog;
import com.evralix.views.ArrowDownloadButton;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 飞行器固件升级
 */
public class FirmwareVersionUpdateHelper implements View.OnClickListener, IFlyVersionUpdateView {

    /**
     * Message codes for handler: What_uploadFinish starts installation after an upload, and
     * UPDATE_PROGRESS carries an upload percentage in msg.obj.
     */
    private final int What_uploadFinish = 1;
    private final int UPDATE_PROGRESS = 2;

    private DialogUtils dialogUtils;
    /**
     * Set by the bean overload of isVersionUpdate. isTheFileExists and the five-argument
     * isVersionUpdate read its MD5 and version log, so it must be set before either runs.
     */
    private FirmwareUpdateBean mFirmwareUpdateBean;
    private FlyVersionUpdatePresenter flyVersionUpdatePresenter;
    //控件
    private View view;
    private Activity activity;
    private TextView tv_file_size, tv_new_version, mUpgradeTitleTextView,
            mUpgradeLogTextView, mDownloadTextView, mUploadRetryTextView, mPlaneConnTextView,
            mFirmwareProgressTextView, mUpDownStatusTextView, mFirmwareRateTextView;
    private ImageView mBackImageView, mInfoDeviceImageView, mPlaneConnImageView, mRetryDeviceImageView;
    private ArrowDownloadButton mFirmwareLoadingButton;
    private RelativeLayout mFirmwareInfoLayout, mFirmwareDownAndUpLayout, mReconnectLayout, mUpOrDownLayout;
    private ProgressBar pb_download_progress;

    /**
     * Keeps repeated clicks on the download text from starting a second download while one is
     * being prepared or running; the error, cancel and finish paths clear it.
     */
    private boolean isDownloading; // 是否已进入下载状态
    /**
     * Holds one of the *_STATUS constants and decides what the back button does; it starts at 0,
     * which takes backJudge's default branch.
     */
    private int mCurrentStatus;

    /**
     * 界面状态及标志位
     */
    private boolean isConnFly;
    //是否升级成功
    public static boolean isUpdateOk;
    /**
     * Only DOWNLOADING_STATUS and UPLOADING_STATUS change backJudge's behaviour; CONNECTING and
     * INSTALLING both take its default branch.
     */
    private static final int DOWNLOADING_STATUS = 2;
    private static final int CONNECTING_STATUS = 3;
    private static final int UPLOADING_STATUS = 4;
    private static final int INSTALLING_STATUS = 5;
    /**
     * Thresholds compared with GlobalVariable.power_drone and GlobalVariable.power_rc before a
     * download or upload is allowed.
     */
    private static final int FLY_BATTERY_LOWEST = 50;
    private static final int RC_BATTERY_LOWEST = 20;
    /**
     * 变量
     */
    private String totalSize;
    /**
     * fileSize is the byte count reached so far, written by download progress or by uploadRate.
     * lastSize is the value the speed timer saw one tick earlier. Both are shared with the timer
     * thread.
     */
    private long fileSize, lastSize;
    // 下载
    private String newVersion;
    private String filePath;
    private String url;
    private DecimalFormat totalFormat;
    private long mTotalFileSize;

    /**
     * Stays -1 until isVersionUpdate stores the type key; most branches compare it with
     * FirmwareType keys.
     */
    public byte mFirmwareType = -1;
    /**
     * Read once at construction; cacheNewVersion uses it to build the stored-version key.
     */
    private int mPlaneType;

    /**
     * 下载速度
     */
    private boolean isStart;
    /**
     * isStart is true while this timer is scheduled; calculateRate checks it so a second call does
     * not start another timer, and stopProgress clears it.
     */
    private Timer timerSpeed;
    private TimerTask timerTaskSpeed;
    /**
     * File names used for the CLOUD and BATTER firmware types before getUpdateType adds the
     * directory prefix.
     */
    private final String CLOUND_FIREWARE_PATH = "/GDUSMB.bin";
    private final String BATTER_FIREWARE_PATH = "/battery.hex";

    /**
     * Reads the plane type from SharedPreferences, then binds the views, creates the presenter and
     * dialog helper, and registers with EventBus so connDrone receives connection events.
     */
    @SuppressLint("HandlerLeak")
    public FirmwareVersionUpdateHelper(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
        mPlaneType = SPUtils.getInt(activity, "user_last_plantype");
        initView();
    }

    private void initView() {
        //初始化控件
        mFirmwareInfoLayout = (RelativeLayout) view.findViewById(R.id.firmware_info_layout);
        mFirmwareDownAndUpLayout = (RelativeLayout) view.findViewById(R.id.down_up_load_layout);
        mInfoDeviceImageView = (ImageView) view.findViewById(R.id.iv_device_pic);//o2 ,o2+,okg等的飞机图片
        mFirmwareLoadingButton = (ArrowDownloadButton) view.findViewById(R.id.firmware_down_up_button);
        tv_new_version = (TextView) view.findViewById(R.id.tv_fly_new_version);
        tv_file_size = (TextView) view.findViewById(R.id.tv_file_size);
        mUpgradeTitleTextView = (TextView) view.findViewById(R.id.tv_layout_head_title);
        mBackImageView = (ImageView) view.findViewById(R.id.iv_back);
        mUpgradeLogTextView = (TextView) view.findViewById(R.id.upgrade_log_textview);//固件升级log
        mDownloadTextView = (TextView) view.findViewById(R.id.download_textview);
        mReconnectLayout = (RelativeLayout) view.findViewById(R.id.re_connect_layout);
        mUploadRetryTextView = (TextView) view.findViewById(R.id.re_connect_textview);
        mPlaneConnImageView = (ImageView) view.findViewById(R.id.iv_plane_conn);
        mPlaneConnTextView = (TextView) view.findViewById(R.id.connect_status_textview);
        mRetryDeviceImageView = (ImageView) view.findViewById(R.id.retry_device_pic);//请连接设备图片
        pb_download_progress = (ProgressBar) view.findViewById(R.id.pb_download_progress);
        mUpOrDownLayout = (RelativeLayout) view.findViewById(R.id.rl_down_up_firmware);
        mFirmwareProgressTextView = (TextView) view.findViewById(R.id.tv_firmware_progress);
        mFirmwareRateTextView = (TextView) view.findViewById(R.id.tv_firmware_rate);//文件下载上传速度
        mUpDownStatusTextView = (TextView) view.findViewById(R.id.up_down_status_textview);


        //变量初始化
        totalFormat = new DecimalFormat("##0.00");
        // The presenter gets this object as its IFlyVersionUpdateView; the overridden callbacks
        // below handle upload and install results.
        flyVersionUpdatePresenter = new FlyVersionUpdatePresenter(this);
        dialogUtils = new DialogUtils(activity);
        EventBus.getDefault().register(this);
        //初始化事件
        initListener();
    }

    //初始化监听器
    private void initListener() {
        mDownloadTextView.setOnClickListener(this);//下载升级click
        mBackImageView.setOnClickListener(this);
        mUploadRetryTextView.setOnClickListener(this);//重新连接上传click
    }

    private void setFirmwareType(byte type) {
        // The action text says update-now only when a file with the expected MD5 is already on
        // disk, and Download otherwise, so filePath must be built by getUpdateType first.
        String firmwareName = UpgradeUtils.getFirmwareName(activity, type, activity.getString(R.string.upgrade));
        mUpgradeTitleTextView.setText(firmwareName);
        if (isTheFileExists(filePath)) {
            mDownloadTextView.setText(activity.getString(R.string.update_now));
        } else {
            mDownloadTextView.setText(activity.getString(R.string.Download));
        }
    }

    // 第一步：显示新版本信息
    public void isVersionUpdate(FirmwareUpdateBean firmwareUpdateBean) {
        // The bean is stored before delegating because the five-argument overload reads its
        // version log.
        mFirmwareUpdateBean = firmwareUpdateBean;
        isVersionUpdate((byte) firmwareUpdateBean.getType(), firmwareUpdateBean.getDownload_file(), firmwareUpdateBean.getSize(), firmwareUpdateBean.getCurVersion(), firmwareUpdateBean.getVersion());
    }

    public void isVersionUpdate(byte type, String downloadUrl, int size, String currentVersion, String newVersions) {
        mFirmwareType = type;
        url = downloadUrl;
        newVersion = newVersions;
        mTotalFileSize = size;
        showVersion();
        // size is shown in megabytes with two decimals, e.g. 15728640 gives 15.00M.
        String total = totalFormat.format((size * 1.0 / 1024.0 / 1024.0));
        tv_file_size.setText(total + "M");
        String log = UpgradeUtils.spliteVersionLog(mFirmwareUpdateBean.getVersion_log());
        mUpgradeLogTextView.setText(log);
        // getUpdateType must run before setFirmwareType, because setFirmwareType checks the file
        // at filePath.
        getUpdateType(mFirmwareType);
        setFirmwareType(mFirmwareType);
    }

    private void showVersion() {
        // OTA version strings are converted by RonStringUtils.otaVerson2ShowVersion before
        // display; other types show newVersion as given.
        if (mFirmwareType == FirmwareType.OTA_FIRMWARE.getKey()) {
            tv_new_version.setText("V" + RonStringUtils.otaVerson2ShowVersion(newVersion, 0));
        } else {
            tv_new_version.setText("V" + newVersion);
        }
    }

    private void getUpdateType(byte type) {
        // Picks the package file name for the type, then prefixes the directory from
        // UpgradeUtils.setPlayTypeFilePath(). For the FLY type with newVersion 1.2.3 the name is
        // /GDUUpdate_1.2.3.tar.gz; only the FLY and OTA names depend on the version.
        switch (FirmwareType.get(type)) {
            case FLY_FIRMWARE:
                filePath = "/GDUUpdate_" + newVersion + ".tar.gz";
                break;
            case CLOUD_FIRMWARE:
                filePath = CLOUND_FIREWARE_PATH;
                break;
            case BATTER_FIRMWARE:
                filePath = BATTER_FIREWARE_PATH;
                break;
            case OTA_FIRMWARE:
                filePath = "/" + newVersion + ".des3";
                break;
        }

        filePath = UpgradeUtils.setPlayTypeFilePath() + filePath;
    }

    @Override
    public void onClick(View v) {
        // Download clicks are ignored while isDownloading is set. The retry-upload text needs a
        // Conn_Sucess connection and power_drone of at least 50; unlike batteryJudge, a negative
        // reading also blocks here.
        switch (v.getId()) {
            case R.id.download_textview:
                if (!isDownloading) {
                    startDownload();
                }
                break;
            case R.id.iv_back:
                backJudge();
                break;
            case R.id.re_connect_textview:
                if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                    dialogUtils.CreateToastDialog(activity.getString(R.string.drone_disconnet));
                } else {
                    if (GlobalVariable.power_drone < FLY_BATTERY_LOWEST) {
                        dialogUtils.CreateToastDialog(activity.getString(R.string.UAVbatteryLow));
                    } else {
                        startUploadFirmware();
                    }
                }
                break;
        }
    }

    private void backJudge() {
        // During a download, back asks before stopping and quitting. During an upload it only
        // shows a toast and stays. In every other status it asks whether to quit.
        switch (mCurrentStatus) {
            case DOWNLOADING_STATUS:
                showBack(activity.getString(R.string.is_stop_and_quit));
                break;
            case UPLOADING_STATUS:
                ToastFactory.toastShort(activity, activity.getString(R.string.please_wait_upLoaded));
                break;
            default:
                showBack(activity.getString(R.string.is_quit_upgrade));
                break;
        }
    }

    private void showBack(String message) {
        String title = activity.getString(R.string.quit_upgrade);
        String cancel = activity.getString(R.string.Label_cancel);
        String sure = activity.getString(R.string.Label_Sure);
        // Only the sure button leaves, through finish(), which posts a FinishEvent instead of
        // closing the activity itself.
        dialogUtils.createDialogWith2Btn(title, message, cancel, sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_btn_cancel:
                        dialogUtils.cancelDailog();
                        break;
                    case R.id.dialog_btn_sure:
                        finish();
                        dialogUtils.cancelDailog();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void finish() {
        // The event carries the static isUpdateOk flag and the firmware type. This class only sets
        // the flag to true, in startUpdate, and never resets it.
        FinishEvent finishEvent = new FinishEvent(isUpdateOk);
        finishEvent.setUpdateType(mFirmwareType);
        EventBus.getDefault().post(finishEvent);
    }

    /**
     * 跳转到下载界面
     */
    private void showDownloadFirmwareUI() {
        mFirmwareInfoLayout.setVisibility(View.GONE);
        // Marking DOWNLOADING here makes back ask before stopping the running download.
        mCurrentStatus = DOWNLOADING_STATUS;
        mFirmwareDownAndUpLayout.setVisibility(View.VISIBLE);
        mFirmwareLoadingButton.setArrowType(257);
        mFirmwareLoadingButton.startAnimating();
        mUpDownStatusTextView.setText(activity.getString(R.string.downloading));
    }

    private boolean batteryJudge() {
        // Both checks apply only while connected, and a negative reading never blocks. The RC
        // check runs only for MGP03_RC_USB. Example: power_drone 45 while connected shows
        // UAVbatteryLow and returns false; the same value while disconnected passes.
        if (GlobalVariable.power_drone < FLY_BATTERY_LOWEST && GlobalVariable.power_drone >= 0 && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            dialogUtils.CreateToastDialog(activity.getString(R.string.UAVbatteryLow));
            return false;
        } else if (GlobalVariable.power_rc < RC_BATTERY_LOWEST && GlobalVariable.power_rc >= 0 && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
            dialogUtils.CreateToastDialog(activity.getString(R.string.RCbatteryLow));
            return false;
        }
        return true;
    }

    // 开启下载操作
    private void startDownload() {
        if (!batteryJudge()) return;
        // The flag is set before branching so that clicks during the network check or the
        // mobile-data dialog do nothing. A file already verified by MD5 skips the network and goes
        // straight to downLoadFinish.
        isDownloading = true;
        if (isTheFileExists(filePath)) {
            downLoadFinish();
        } else {
            networkDownload();
        }
    }

    private boolean isTheFileExists(String filePath) {
        // A path counts as present only if it is a regular file whose MD5 equals the bean's; a
        // partial or stale download returns false.
        File file =new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return false;
        }
        String md5 =MD5Util.getFileMD5(file);
        if (mFirmwareUpdateBean.getMd5().equals(md5)) {
            return true;
        }else {
            return false;
        }
    }

    private void startUploadFirmware() {
        // Only the FLY type is checked against the stored current version. Codes 1 and 2 (no
        // stored version, or empty newVersion) show a retry dialog and stay. Code 3 deletes a
        // .firmware file named after the type and finishes. Code 0 continues.
        if (mFirmwareType == FirmwareType.FLY_FIRMWARE.getKey()) {
            switch (flyVersionJudge()) {
                case 1:
                case 2:
                    if (ronDialogUtil == null) {
                        ronDialogUtil = new DialogUtils(activity);
                    }
                    ronDialogUtil.createDialogWithSingleBtn(activity.getString(R.string.tip), activity.getString(R.string.fly_version_error_Retry), activity.getString(R.string.OK));
                    return;
                case 3:
                    String pathName = UpgradeUtils.setPlayTypeFilePath() + "/" + FirmwareType.get(mFirmwareType).getEnValue() + ".firmware";
                    UpgradeUtils.deleteFirmwreByPath(pathName);
                    ToastFactory.toastShort(activity, activity.getString(R.string.fly_version_error));
                    finish();
                    return;
            }
        }
        //升级包不存在提示重新下载
        if (!isTheFileExists(filePath)) {
            UpgradeUtils.deleteFirmwreByPath(filePath);
            dialogUpload();
            return;
        }
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {

            // Progress is reset to 0 and the status set to UPLOADING, so back only shows a toast.
            // The speed timer starts before the presenter begins the upload. NotExit(true, true)
            // marks the start of the upload.
            mReconnectLayout.setVisibility(View.GONE);
            mFirmwareInfoLayout.setVisibility(View.GONE);
            mFirmwareDownAndUpLayout.setVisibility(View.VISIBLE);
            mFirmwareLoadingButton.setArrowType(256);
            mFirmwareProgressTextView.setVisibility(View.VISIBLE);
            mUpDownStatusTextView.setText(activity.getString(R.string.uploading));
            mFirmwareLoadingButton.startAnimating();
            pb_download_progress.setProgress(0);
            mCurrentStatus = UPLOADING_STATUS;
            calculateRate();
            flyVersionUpdatePresenter.uploadVersion(filePath, newVersion, mFirmwareType);
            EventBus.getDefault().post(new NotExit(true, true));

        } else {
            // When not connected, connections other than RC USB show the reconnect layout, whose
            // retry text calls startUploadFirmware again. RC USB shows the disconnect dialog,
            // which returns to the info layout.
            if (GlobalVariable.connType != GlobalVariable.ConnType.MGP03_RC_USB) {
                showWifiUploadUI();
            } else {
                showDroneDisconnect();
            }
        }
    }

    private byte flyVersionJudge() {
        // Return codes: 1 when no current version is stored, 2 when newVersion is empty, 3 when
        // judge2DoubleNumIsStep rejects the pair, 0 otherwise. The plane type is reread on each
        // call. For the FLY type, cacheNewVersion writes an empty string under this same key after
        // a successful install, so a later check returns 1.
        String key = UpgradeUtils.getVersionKey("fly_type", SPUtils.getInt(activity, "user_last_plantype"), FirmwareType.FLY_FIRMWARE.getEnValue());
        String currentVersion = SPUtils.getString(GduApplication.context, key);
        if (TextUtils.isEmpty(currentVersion)) {
            return 1;
        } else {
            if (TextUtils.isEmpty(newVersion)) {
                return 2;
            }
            if (!FormatDigitalUtil.judge2DoubleNumIsStep(newVersion, currentVersion)) {
                return 3;
            }
        }
        return 0;
    }

    private void showDroneDisconnect() {
        dialogUtils.createDialogWithSingleBtn(activity.getString(R.string.install_faile), activity.getString(R.string.drone_disconnet), activity.getString(R.string.Label_Sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirmwareInfoLayout.setVisibility(View.VISIBLE);
                mFirmwareDownAndUpLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showWifiUploadUI() {
        mFirmwareInfoLayout.setVisibility(View.GONE);
        mFirmwareDownAndUpLayout.setVisibility(View.GONE);
        mReconnectLayout.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void connDrone(EventConnState state) {
        // Every handled state sets the icon and text; only Conn_Sucess also refreshes the plane
        // pictures.
        isConnFly = state.connStateEnum == ConnStateEnum.Conn_Sucess;
        switch (state.connStateEnum) {
            case Conn_Sucess:
                showPlaneByType();
                mPlaneConnImageView.setImageResource(R.drawable.icon_app_conn_state_success);
                mPlaneConnTextView.setText(activity.getString(R.string.DeviceConn_WIFI));
                mPlaneConnTextView.setTextColor(activity.getResources().getColor(R.color.pf_color_899195));
                break;
            case Conn_MoreOne:
                mPlaneConnImageView.setImageResource(R.drawable.icon_app_conn_state_moreone);
                mPlaneConnTextView.setText(activity.getString(R.string.Label_ConnMore));
                mPlaneConnTextView.setTextColor(activity.getResources().getColor(R.color.pf_color_899195));
                break;
            case Conn_None:
                mPlaneConnImageView.setImageResource(R.drawable.icon_app_conn_state_none);
                mPlaneConnTextView.setText(activity.getString(R.string.DeviceNoConn));
                mPlaneConnTextView.setTextColor(activity.getResources().getColor(R.color.pf_color_899195));
                break;
        }
    }

    private void showPlaneByType() {
        // Both the info and retry pictures follow GlobalVariable.planType; unlisted types use the
        // normal picture.
        switch (GlobalVariable.planType) {
            case O2Plan_Normal:
            case O2Plan_5_8G:
                mInfoDeviceImageView.setImageResource(R.drawable.pic_o2_device_plan_normal);
                mRetryDeviceImageView.setImageResource(R.drawable.pic_o2_device_plan_normal);
                break;
            case O2Plan_Plus:
                mInfoDeviceImageView.setImageResource(R.drawable.pic_o2_device_plan_plus);
                mRetryDeviceImageView.setImageResource(R.drawable.pic_o2_device_plan_plus);
                break;
            case O2Plan_Gek:
                mInfoDeviceImageView.setImageResource(R.drawable.pic_o2_device_plan_gek);
                mRetryDeviceImageView.setImageResource(R.drawable.pic_o2_device_plan_gek);
                break;

            case O2Plan_ByrdT:
                mInfoDeviceImageView.setImageResource(R.drawable.pic_o2_device_plan_birdt);
                mRetryDeviceImageView.setImageResource(R.drawable.pic_o2_device_plan_birdt);
                break;
            default:
                mInfoDeviceImageView.setImageResource(R.drawable.pic_o2_device_plan_normal);
                mRetryDeviceImageView.setImageResource(R.drawable.pic_o2_device_plan_normal);
                break;
        }
    }

    private void networkDownload() {
        // Checks run in order. With no ConnectivityManager the download fails. With the drone
        // connected over MGP03_WIFI (Conn_Sucess or Conn_MoreOne) the same failure dialog appears
        // and nothing is downloaded. Otherwise the first connected network decides.
        ConnectivityManager manager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            dialogUtils.createDialogWithSingleBtn(activity.getString(R.string.install_faile), activity.getString(R.string.net_disconnet), activity.getString(R.string.Label_Sure));
            isDownloading = false;
        } else if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_WIFI && (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess || GlobalVariable.connStateEnum == ConnStateEnum.Conn_MoreOne)) {
            dialogUtils.createDialogWithSingleBtn(activity.getString(R.string.install_faile), activity.getString(R.string.net_disconnet), activity.getString(R.string.Label_Sure));
            isDownloading = false;
        } else {
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                boolean isFind = false;
                for (int i = 0; i < info.length; i++) {
                    // The first CONNECTED network ends the loop. Mobile data asks for
                    // confirmation, and cancel clears isDownloading. Wi-Fi downloads at once.
                    // Other types start nothing. If no network is connected, a toast is shown and
                    // the flag is cleared.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        if (info[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                            dialogUtils.createDialogWith2Btn(activity.getString(R.string.net_mobile_title), activity.getString(R.string.net_mobile_content), activity.getString(R.string.Label_cancel), activity.getString(R.string.Label_Sure), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.dialog_btn_cancel:
                                            isDownloading = false;
                                            dialogUtils.cancelDailog();
                                            break;
                                        case R.id.dialog_btn_sure:
                                            downloadFirmware();
                                            dialogUtils.cancelDailog();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        } else if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {
                            downloadFirmware();
                        }
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    isDownloading = false;
                    ToastFactory.toastShort(activity, activity.getString(R.string.no_conn));
                }
            }
        }
    }

    private void downloadFirmware() {
        // The layout is switched and the timer started before the presenter downloads, so early
        // progress lands in the visible layout and is timed; results return through
        // downloadListener.
        showDownloadFirmwareUI();
        calculateRate();
        flyVersionUpdatePresenter.startDownload(mFirmwareType, newVersion, url, downloadListener);
    }

    // 停止下载及速度的计算
    private void stopProgress() {
        // Nothing is cancelled if calculateRate has not created the timer.
        if (timerSpeed != null) {
            timerSpeed.cancel();
            timerTaskSpeed.cancel();
        }
        // The fields are cleared even when no timer existed, so the next calculateRate schedules
        // afresh and the speed starts from zero.
        timerSpeed = null;
        timerTaskSpeed = null;
        isStart = false;
        fileSize = 0;
        lastSize = 0;
    }

    // 计算下载或上传速度
    private void calculateRate() {
        // The TimerTask runs on the Timer's own thread every 1000 ms with no initial delay, so the
        // difference between fileSize and lastSize is bytes per second. The label update is posted
        // to handler so that it runs on the handler's thread.
        if (!isStart) {
            isStart = true;
            timerTaskSpeed = new TimerTask() {
                @Override
                public void run() {
                    final long hTheSingleFileSize = Math.abs(fileSize - lastSize);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String speedString;
                            // Above one megabyte per tick the speed is shown in M/s, otherwise in
                            // k/s: 2097152 bytes gives 2.00M/s, and 512000 gives 500.00k/s.
                            if (hTheSingleFileSize > (1024 * 1024)) {
                                speedString = totalFormat.format((hTheSingleFileSize * 1.0 / 1024.0 / 1024.0)) + "M/s";
                            } else {
                                speedString = totalFormat.format((hTheSingleFileSize * 1.0 / 1024.0)) + "k/s";
                            }
                            mFirmwareRateTextView.setText(speedString);
                        }
                    });
                    // lastSize is updated after posting, so the next tick measures only the bytes
                    // added since this one.
                    lastSize = fileSize;
                }
            };
            timerSpeed = new Timer();
            timerSpeed.schedule(timerTaskSpeed, 0, 1000);
        }
    }

    // 上传的进度;公式(percentage * (totalFileSize / 100))
    private void uploadRate(int percentage) {
        // One hundredth of the total is truncated to int and then multiplied by the percentage.
        // Example: a total of 2000050 bytes gives 20000 per percent, so 50 gives 1000000 bytes,
        // shown as 0.95M/1.91M. Writing fileSize lets the speed timer measure uploads too.
        long progress = percentage * (int) (mTotalFileSize / 100);
        fileSize = progress;
        String progressString = totalFormat.format((progress * 1.0 / 1024.0 / 1024.0));
        String allSizeString = totalFormat.format(mTotalFileSize * 1.0 / 1024.0 / 1024.0);
        mFirmwareProgressTextView.setText(progressString + "M/" + allSizeString + "M");
    }

    // 下载完成
    private void downLoadFinish() {
        // Reached from startDownload with a verified file and from onFinish. CONNECTING makes back
        // ask before quitting. A Conn_Sucess connection uploads at once; Conn_MoreOne and
        // Conn_None show the reconnect layout; other states do nothing.
        isDownloading = false;
        mCurrentStatus = CONNECTING_STATUS;
        mFirmwareLoadingButton.reset();
        switch (GlobalVariable.connStateEnum) {
            case Conn_Sucess:
                startUploadFirmware(); // 上传
                break;
            case Conn_MoreOne:
            case Conn_None:
                showWifiUploadUI(); // 断开连接状态下
                break;
        }
    }

    /**
     * 文件下载监听
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadError(int what, Exception exception) {

            // On an error the flag and timer are reset before the retry dialog appears, and
            // NotExit(false, false) marks the end of the download.
            isDownloading = false;
            stopProgress();
            dialogDownload();
            EventBus.getDefault().post(new NotExit(false, false));
        }

        @Override
        public void onStart(int what, boolean isResume, long beforeLenght, Headers responseHeaders, long allCount) {
            // allCount is formatted once into totalSize, which onProgress reuses, so onStart must
            // come before any progress call.
            YhLog.LogE(allCount + "");
            totalSize = totalFormat.format((allCount * 1.0 / 1024.0 / 1024.0));
            mFirmwareProgressTextView.setText("0.0M/" + totalSize + "M");
            EventBus.getDefault().post(new NotExit(true, false));
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
            // progress drives the bar and the button; fileCount feeds fileSize for the speed
            // timer.
            pb_download_progress.setProgress(progress);
            mFirmwareLoadingButton.setProgress(progress);
            fileSize = fileCount;
            mFirmwareProgressTextView.setText(totalFormat.format((fileCount * 1.0 / 1024.0 / 1024.0)) + "M/" + totalSize + "M");
        }

        @Override
        public void onFinish(int what, String filePath) {
            isDownloading = false;
            // stopProgress must run before downLoadFinish: the upload that may follow calls
            // calculateRate, which schedules a new timer only while isStart is false.
            stopProgress();
            EventBus.getDefault().post(new NotExit(false, false));
            downLoadFinish();
        }

        @Override
        public void onCancel(int what) {
            // A cancel only resets state and shows no dialog.
            isDownloading = false;
            stopProgress();
            EventBus.getDefault().post(new NotExit(false, false));
        }
    };
    /**
     * Created lazily in startUploadFirmware, only for the version-error dialog.
     */
    DialogUtils ronDialogUtil;

    /**
     * 上传数据异常
     */
    @Override
    public void uploadFirmwareFailed() {
        // After a failed upload, CONNECTING makes back ask before quitting, and NotExit(false,
        // true) marks the end of the upload.
        stopProgress();
        dialogUpload();
        mCurrentStatus = CONNECTING_STATUS;
        mFirmwareLoadingButton.reset();
        EventBus.getDefault().post(new NotExit(false, true));
    }

    private void dialogDownload() {
        // The cancel-id button returns to the info layout; the sure-id button closes the activity
        // directly rather than posting a FinishEvent. The dialog is dismissed either way.
        dialogUtils.createDialogWith2ListBtn(activity.getString(R.string.Label_Cloud_Media_download_timeout), activity.getString(R.string.Label_downLoad_faile_content), activity.getString(R.string.Label_restart_now), activity.getString(R.string.Label_restart_later), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_btn_cancel:
                        showDownloadUI();
                        break;
                    case R.id.dialog_btn_sure:
                        activity.finish();
                        break;
                }
                dialogUtils.cancelDailog();
            }
        });
    }

    private void dialogUpload() {
        // disconnect is true when the state is Conn_Sucess; then the content2 message is shown and
        // confirming closes the activity. Otherwise, connections other than RC USB get the
        // reconnect layout and RC USB gets the info layout.
        final boolean disconnect = GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess;
        dialogUtils.createDialogWithSingleBtn(activity.getString(R.string.install_faile), activity.getString(disconnect ? R.string.Label_update_check_content2 : R.string.Label_update_check_content1), activity.getString(R.string.Label_Sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!disconnect) {
                    if (GlobalVariable.connType != GlobalVariable.ConnType.MGP03_RC_USB) {
                        showWifiUploadUI();
                    } else {
                        showDownloadUI();
                        mReconnectLayout.setVisibility(View.GONE);
                    }
                } else {
                    activity.finish();
                }
                dialogUtils.cancelDailog();
            }
        });
    }

    private void showDownloadUI() {
        mFirmwareInfoLayout.setVisibility(View.VISIBLE);
        mFirmwareDownAndUpLayout.setVisibility(View.GONE);
    }

    /**
     * 上传完成及上传进度
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // The Handler is built without a Looper argument, so it runs on the thread that
        // constructed this helper; uploadFirmwareSuccess and uploadProgress post here instead of
        // touching views directly.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case What_uploadFinish:
                    // After an upload, a save dialog shows the updating text, the status becomes
                    // INSTALLING and the timer stops. The presenter is then asked to install, and
                    // its outcome arrives in startUpdate or startUpdateFailed.
                    DialogUtils.createSaveDialog(activity);
                    DialogUtils.setSaveProgress(activity.getString(R.string.updating));
                    mCurrentStatus = INSTALLING_STATUS;
                    stopProgress();

                    EventBus.getDefault().post(new NotExit(false, true));

                    mFirmwareLoadingButton.reset();
                    flyVersionUpdatePresenter.startUpdate(mFirmwareType);
                    break;
                case UPDATE_PROGRESS:
                    // msg.obj is the boxed Integer from uploadProgress, used as a percentage.
                    int progress = (Integer) msg.obj;
                    uploadRate(progress);
                    mFirmwareLoadingButton.setProgress(progress);
                    pb_download_progress.setProgress(progress);
                    break;
            }
            return false;
        }
    });

    /**
     * 上传成功
     */
    @Override
    public void uploadFirmwareSuccess() {

        // The true argument becomes msg.obj, which the What_uploadFinish branch does not read.
        handler.obtainMessage(What_uploadFinish, true).sendToTarget();
    }

    /**
     * 升级成功
     */
    @Override
    public void startUpdate() {
        // On success the OTA flag is cleared for OTA firmware, the save dialog is closed, the
        // stored version is cleared and isUpdateOk is set; confirming the dialog posts
        // FinishEvent.
        if (mFirmwareType == FirmwareType.OTA_FIRMWARE.getKey()) {
            GlobalVariable.isNewOTAVersion = false;
        }
        DialogUtils.cancelSaveDialog();
        cacheNewVersion();
        isUpdateOk = true;
        dialogUtils.createDialogWithSingleBtn(activity.getString(R.string.install_success), activity.getString(R.string.send_commond_success), activity.getString(R.string.Label_Sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void cacheNewVersion() {
        // CLOUD firmware also resets gimbelVersion to 0. Every type then stores an empty string
        // under the key built from mPlaneType and the type name, the key flyVersionJudge reads for
        // the FLY type.
        if (mFirmwareType == FirmwareType.CLOUD_FIRMWARE.getKey()) {
            GlobalVariable.gimbelVersion = 0;
        }
        String key = UpgradeUtils.getVersionKey("fly_type", mPlaneType, FirmwareType.get(mFirmwareType).getEnValue());
        SPUtils.put(activity, key, "");
    }

    /**
     * 升级失败
     */
    @Override
    public void startUpdateFailed() {
        // When the install command fails, both dialogs close and the info layout returns.
        // mCurrentStatus stays INSTALLING, so back takes backJudge's default quit prompt.
        ToastFactory.toastShort(activity, activity.getString(R.string.Label_sendUpdateCmdErr));
        EventBus.getDefault().post(new NotExit(false, true));
        DialogUtils.cancelSaveDialog();
        dialogUtils.cancelDailog();
        mFirmwareInfoLayout.setVisibility(View.VISIBLE);
        mFirmwareDownAndUpLayout.setVisibility(View.GONE);
    }

    /**
     * 上传进度
     */
    @Override
    public void uploadProgress(int currenCount, long allCount) {
        // currenCount is forwarded as the percentage and allCount is not used; posting lets this
        // callback come from any thread.
        handler.obtainMessage(UPDATE_PROGRESS, currenCount).sendToTarget();
    }

}
