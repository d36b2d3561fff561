/*
 * Runs the app's main screen: it swaps the bottom-tab fragments (device, media, explore, my),
 * shows a welcome helper until a first drone connection is recorded, and runs background work tied
 * to the drone link. findViews registers with EventBus, prepares the flight record and starts a
 * thread that polls USB devices and accessories every second. That thread posts to the main-thread
 * handler, which creates or resumes the matching USB engine. The same loop also detects takeoff
 * and landing to open and close flight records, which are filled with waypoints from
 * LocationEvent. initViews picks the first tab, starts location through AMap or the platform
 * Geocoder, and copies asset files to storage. onDestroy stops all of this and ends the process.
 */
package com.evralix.mvp_view.mainActivity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.evralix.GlobalVariableTest;
import com.evralix.beans.CountryBean;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.PlanType;
import com.evralix.event.EventConnState;
import com.evralix.event.LocationEvent;
import com.evralix.firmware.view.FirmwareUpdateActivity;
import com.evralix.gduclient.base.Action;
import com.evralix.gduclient.handler.ActionHandler;
import com.evralix.gduclient.util.ActionUtil;
import com.evralix.gduclient.wifi.GetWifiCountryAction;
import com.evralix.gduclient.wifi.SetWifiChannelAction;
import com.evralix.gduclient.wifi.SetWifiCountryAction;
import com.evralix.mvp_view.ChangedCountryActivity;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseFragActivity;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.flightRouteplan.helper.GPSTranslateGuide;
import com.evralix.mvp_view.flightrecord.GetFlightData;
import com.evralix.mvp_view.flightrecord.SpUtils;
import com.evralix.mvp_view.helper.MainBottomViewHelper;
import com.evralix.mvp_view.helper.NoFlyZoneHelper;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.helper.PictureProcessHelper;
import com.evralix.mvp_view.mainActivity.ExploreFragment.ExploreFragment;
import com.evralix.mvp_view.welcome.WelComeFragment;
import com.evralix.phonedrone.R;
import com.evralix.remotecontrol.ZOUsbAccessor;
import com.evralix.server.DownLoadAGPSService;
import com.evralix.server.WifiConnServer;
import com.evralix.server.WifiConnConfig;
import com.evralix.usb_lib.AccessoryEngine;
import com.evralix.usb_lib.HostEngine;
import com.evralix.util.CheckUserIsLogin;
import com.evralix.util.ConnectUtil;
import com.evralix.util.CountryUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.ViewUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File;
import com.evralix.util.logs.YhLog;
import com.evralix.util.spellUtil;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseFragActivity implements AMapLocationListener {

    /**
     * Bottom tab bar container; initViews hands it to MainBottomViewHelper, which marks the
     * selected tab.
     */
    private View include_main_bottom;
    /**
     * Holder for the welcome fragment. It is visible only while the first-connection helper is up.
     */
    private View view_connHelper;
    /**
     * Cover over the bottom area, toggled through coverBottom(boolean).
     */
    private View coverBottom;
    /**
     * The media tab's own bottom bar, slid in and out by showMediaFragBottom.
     */
    private View bottom_media;
    /**
     * Root background view; setBackgroundResource changes it for the shown tab.
     */
    private View windowBg;
    private FrameLayout mainFrameLayout;

    private MainBottomViewHelper bottomViewHelper;
    /**
     * Fragment now shown in fragment_main. Each tab switch passes it as the from side of
     * switchContent, which then replaces it with the new one.
     */
    private BaseFragment currentFragment;
    private Context mContext;
    private DialogUtils dialogUtils;

    /**
     * Zero means no earlier press has been recorded.
     */
    private long lastPressTime;//返回键两次按的时间

    /**
     * Extra key sent to ChangedCountryActivity when the country picker is opened from
     * checkoutLocalCountryCode.
     */
    private final String NOTEXIT = "notExit";
    /**
     * Read from each new intent in onNewIntent; the value 3 moves the screen to the Explore tab.
     */
    public int shardeID;

    /**
     * Last known fix from the network or GPS provider, or null when there is none. When it is
     * null, the Google branch of getNewLocation does nothing.
     */
    private Location googleLocation;
    /**
     * Tab index in use: 1 device, 2 media, 3 explore, 4 my. initViews selects tab 1 without
     * setting it, so it stays -1 until a tab click or onNewIntent. goneConnHelper uses -1 to
     * decide whether to jump to Explore.
     */
    private int currentBottomIndex = -1;
    /****************接收高德定位结果的类*******************/
    public AMapLocationClient mLocationClient = null;
    /**
     * Part of the stored CODE_COUNTRY value before the first '|'; for example "XX|Name" gives
     * "XX".
     */
    private String countryCodeLocal;
    /**
     * Country code last read back by executeCheck from the port in use.
     */
    private String flyCountryCode;
    /**
     * Keeps the login screen from opening more than once per hasLogin broadcast; a login or regist
     * broadcast clears it.
     */
    private boolean isFirst = false;

    /**
     * Created in initViews when the app has no accessoryEngine, or later by the handler when a
     * "demo" accessory appears; onDestroy closes it.
     */
    private ZOUsbAccessor zoUsbAccessor;
    private GetFlightData flightData;
    /**
     * Waypoints of the current flight as "lat;lon" strings. refreshLatLng adds them, and they are
     * handed to lastFlightTime and cleared when a flight ends or the link drops.
     */
    private List<String> mWaypoint;
    private UsbManager mUsbManager;
    /**
     * Loop flag of the USB poll thread; onCloseCheck clears it.
     */
    private boolean isBegin;
    private Thread thread;
    /**
     * Worker running the channel and country update; updateCountryCode starts a new one only when
     * none is alive.
     */
    private Thread thread_setChanner;
    private final String DOWNLOAD = "download";
    /**
     * Result flag shared by the update steps in runnable and their response handlers. It is reset
     * to false before each step, and each step goes on only if the flag is true once execute
     * returns.
     */
    private boolean isGetResult;
    /**
     * Stays 0 until gimbal_status is seen as 1 or 2. After that, refreshLatLng no longer needs
     * that status to record points.
     */
    private int preHomeState = 0;
    private BaseFragment welcomeFrag;

    /**
     * Handles the actions added in registerBroad. It is registered in initViews and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "hasLogin":
                    // Only the first hasLogin after start, or after a login or regist broadcast,
                    // stores the flag and opens the login screen.
                    if (!isFirst) {
                        isFirst = true;
                        SPUtils.put(MainActivity.this, "hasLogin", true);
                        startActivity(new Intent(MainActivity.this, LoginAndRegisterActivity.class));
                    }
                    break;
                case "login":
                    isFirst = false;
                    break;
                case "regist":
                    isFirst = false;
                    break;
                case "locateAgain":
                    getNewLocation();
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION://网络变化监听
                    // On a network change, the AGPS download restarts only when testAgps is
                    // non-zero. seviceStart does nothing while an earlier download thread is still
                    // alive.
                    if (GlobalVariable.testAgps != 0) {
                        seviceStart();
                    }
                    break;
            }
        }
    };


    /**
     * Background AGPS download thread, created again by seviceStart once the previous one has
     * finished.
     */
    DownLoadAGPSService downLoadAGPSService;
    private TranslateAnimation translateAnimation;
    /**
     * True between a detected takeoff and landing in checkIsRecord. refreshLatLng records
     * waypoints only while it is true.
     */
    private boolean DroneHadFly;
    /**
     * Tab index chosen by the last onMainBottomClick; an unknown view id leaves the previous
     * value.
     */
    private byte index = 0;
    private final int DRONEFLYING = 2;
    /**
     * Message code that the handler turns into the country-change tip dialog.
     */
    private final int CHANGECOUNTRY = 3;
    /**
     * Edit button in the media bottom bar; its icon and visibility are set by showMediaFragBottom
     * and isShowBottomState.
     */
    public ImageView editPicture;

    public void setBackgroundColor(int color) {
    }

    /** The window's head (the status bar) takes the colour of the shown tab's head. */
    public void setWindowHeadColor(int color) {
        // Setting the status bar colour needs API 21; on older versions the call is skipped and
        // the colour stays as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    public void showConnHelper() {
        // The helper shows only until isfirstconnplan is true. Showing it also stores O2Plan_Other
        // as the last plan type.
        if (!SPUtils.getBoolean(MainActivity.this, "isfirstconnplan")) {
            SPUtils.put(MainActivity.this, "user_last_plantype", PlanType.O2Plan_Other.getKey());
            view_connHelper.setVisibility(View.VISIBLE);
            welcomeFrag = WelComeFragment.getInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // replace, not add, so repeated calls leave a single welcome fragment in
            // fragment_helper.
            fragmentTransaction.replace(R.id.fragment_helper, welcomeFrag);
            fragmentTransaction.show(welcomeFrag).commit();
        } else {
            view_connHelper.setVisibility(View.GONE);
        }
    }

    public void goneConnHelper() {
        // Reads the global connection state, not an event. A successful connection removes the
        // helper for good. With no connection and no tab picked yet (index -1), the screen falls
        // back to the Explore tab. The holder is hidden in every case.
        switch (GlobalVariable.connStateEnum) {
            case Conn_Sucess:
            case Conn_MoreOne:
                removeWelcomeFrag();
                SPUtils.put(GduApplication.getSingleApp(), "isfirstconnplan", true);
                break;
            case Conn_None:
                if (currentBottomIndex == -1) {
                    switchContent(currentFragment, ExploreFragment.getInstance());
                    bottomViewHelper.select((byte) 3);
                }
                break;
            default:
                break;
        }
        view_connHelper.setVisibility(View.GONE);
    }

    public void removeWelcomeFrag() {
        // welcomeFrag is null when the helper never showed. The preference is still set, so the
        // helper will not show again.
        if (welcomeFrag != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(welcomeFrag);
            fragmentTransaction.commit();
        }
        SPUtils.put(GduApplication.getSingleApp(), "isfirstconnplan", true);
        view_connHelper.setVisibility(View.GONE);
    }

    public void switchContent(BaseFragment from, BaseFragment to) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Same fragment on both sides: nothing changes, not even currentFragment.
        if (from != to) {
            currentFragment = to;
            // A null from means the first fill of fragment_main, so the container is replaced
            // outright.
            if (from == null) {
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_main, to);
                fragmentTransaction.show(to).commit();
            } else {
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, R.anim.fade_out);
                // Fragments are hidden rather than removed, so each tab keeps its state. For
                // example, Device to Media adds Media the first time; going back to Device only
                // shows it again.
                if (!to.isAdded()) {
                    fragmentTransaction.hide(from).add(R.id.fragment_main, to).commit();
                } else {
                    fragmentTransaction.hide(from).show(to).commit();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void connDrone(EventConnState event) {
        // Both this method and deviceConnChange receive every EventConnState. This one looks at
        // the global state and hides the helper once a connection succeeds.
        switch (GlobalVariable.connStateEnum) {
            case Conn_Sucess:
            case Conn_MoreOne:
                goneConnHelper();
                break;
            default:
                break;
        }
    }

    //-------------------连接变化
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState event) {
        // On link loss, DroneTemp is reset and the flight record is closed. Conn_MoreOne only
        // resets DroneTemp.
        if (event.connStateEnum == ConnStateEnum.Conn_None) {
            YhLog.LogE("数传断开");
            GlobalVariable.DroneTemp = 0;
            getFlyRecord();
        }
        if (event.connStateEnum == ConnStateEnum.Conn_MoreOne) {
            GlobalVariable.DroneTemp = 0;
        }
    }

    private void getFlyRecord() {
        // States 1 and -1 are the ones checkIsRecord treats as not flying, so the record is closed
        // only when the last known state was in flight.
        if (GlobalVariable.droneFlyState != 1 && GlobalVariable.droneFlyState != -1) {
            flightData.lastFlightTime(mWaypoint);
        }
    }

    @Override
    public void findViews() {
        // Order matters: mUsbManager and initFlightRecord must be ready before beginCheckAoa,
        // because the poll thread uses the USB manager, flightData and mWaypoint right away.
        mContext = this;
        // Subscribers are live from here until the unregister near the end of onDestroy.
        EventBus.getDefault().register(this);
        view_connHelper = findViewById(R.id.fragment_helper);
        include_main_bottom = findViewById(R.id.include_main_bottom);
        windowBg = findViewById(R.id.ll_mainActivity_bg);
        mainFrameLayout = (FrameLayout) findViewById(R.id.fragment_main);
        bottom_media = findViewById(R.id.ll_mediaFragBottom_select);
        coverBottom = findViewById(R.id.view_media_cover);
        editPicture = (ImageView) findViewById(R.id.iv_mediaFragBottom_video);
        // App-wide flag telling other code the main screen exists; onDestroy clears it.
        GduApplication.getSingleApp().mainActivityHadCreated = true;
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        initFlightRecord();
        // Loads the no-fly zones and checks the server for newer ones; ended in onDestroy.
        NoFlyZoneHelper.getInstance().init(this);
        beginCheckAoa();
        SPUtils.put(this, "isSelect", false);
        UavStaticVar.isOpen3G = CheckUserIsLogin.is3rd(this);
    }

    private boolean isConnPlan() {
        // True once a first connection has been recorded under isfirstconnplan.
        return SPUtils.getFalseBoolean(MainActivity.this, "isfirstconnplan");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this latest intent.
        setIntent(intent);
        shardeID = intent.getIntExtra("shardeID", 0);
        if (3 == shardeID) {
            // The media fragment is passed as from, so it is the one hidden while Explore is shown
            // or added.
            switchContent(MultiMediaFragment.getInstance(), ExploreFragment.getInstance());
            bottomViewHelper.select((byte) 3);
            currentBottomIndex = 3;
        }
    }

    private void jumpToUpgrade(Intent data) {
        if (data == null) {
            return;
        }

        // Only jump type 4 acts. The firmware bean is copied into a new bundle under the same key
        // for FirmwareUpdateActivity.
        int type = data.getIntExtra("main_jump_type", -1);
        // 主界面进入固件升级
        if (type == 4) {
            Intent intent = new Intent();
            intent.setClass(this, FirmwareUpdateActivity.class);
            FirmwareUpdateBean firmwareUpdateBean = (FirmwareUpdateBean) data.getSerializableExtra("update_firmware");
            Bundle bundle = new Bundle();
            bundle.putSerializable("update_firmware", firmwareUpdateBean);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void checkoutLocalCountryCode() {
        // Keeps the part before the first '|'; an empty stored string yields an empty code and
        // opens the picker.
        countryCodeLocal = SPUtils.getString(this, GduConfig.CODE_COUNTRY).split("\\|")[0];
        if (countryCodeLocal == null || countryCodeLocal.equals("")) {
            Intent intent = new Intent(this, ChangedCountryActivity.class);
            intent.putExtra(NOTEXIT, true);
            // Request code 2: onActivityResult reads the code again once the picker returns
            // RESULT_OK.
            startActivityForResult(intent, 2);
        } else {
            // The stored code is compared with the device only after a 3000 ms delay, through the
            // activity's handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkCountryCode();
                }
            }, 3000);
        }
    }


    @Override
    public void initViews() {
        // The ZO accessor is made here only when the app has no accessoryEngine. Otherwise the
        // poll handler may create it later.
        if (GduApplication.getSingleApp().accessoryEngine == null) {
            zoUsbAccessor = ZOUsbAccessor.getInstance();
            zoUsbAccessor.setOnUsbListener(GduApplication.getSingleApp().zoOnUsbListener);
            zoUsbAccessor.initAccessor(this);
        }
        registerBroad();
        bottomViewHelper = new MainBottomViewHelper(include_main_bottom, this);
        // Both branches open the Device tab; only the else branch also adds the first-connection
        // helper.
        if (isConnPlan() || UavStaticVar.isOpenTextEnvironment) {
            switchContent(null, DeviceFragment.getInstance());
            bottomViewHelper.select((byte) 1);
        } else {
            switchContent(null, DeviceFragment.getInstance());
            bottomViewHelper.select((byte) 1);
            showConnHelper();
        }

        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);

        getLocation();
        //将数据从assets中拷贝到磁盘。
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 matches onRequestPermissionsResult, which starts the copy once
            // permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            saveAssetData2SD();
        }
        ToolManager.getPlayType();


        // Google maps are used only when play services work and the locale is not Chinese; in
        // every other case AMap is used.
        if (PictureProcessHelper.servicesOk(this) && !CountryUtils.isZh()) {
            UavStaticVar.isAmap = false;

        } else {
            UavStaticVar.isAmap = true;
        }
        dialogUtils = new DialogUtils(this);
    }

    private void saveAssetData2SD() {
        // Runs on its own thread, so the asset copy does not block the UI.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // assets -> file
                String folderPath = GduConfig.BaseDirectory + "/avfiterPic/";
                File avfiterFolder = new File(folderPath);
                boolean isUpdate = SPUtils.getBoolean(mContext, "isUpdate");
                // The copy is skipped only when the folder exists with exactly 17 entries and
                // isUpdate is set; any other count copies again.
                if (avfiterFolder.exists() && avfiterFolder.isDirectory() && avfiterFolder.list().length == 17 && isUpdate) {
                    //存在，不拷贝
                } else {
                    // The flag is stored before the copy starts, so a copy that fails halfway
                    // still leaves it set. Only the 17-entry check then triggers a new copy.
                    SPUtils.put(mContext, "isUpdate", true);
                    //不存在，拷贝过程
                    copyFilesFassets(MainActivity.this, "music", GduConfig.BaseDirectory + "/avfiterPic/");
                }
            }
        }.start();
    }


    public void copyFilesFassets(Context context, String oldPath, String newPath) {
        // Recursive: an asset path that lists names is treated as a folder, and one that lists
        // none is opened as a file. Each level catches its own exceptions, so one failed file does
        // not stop its sibling files.
        try {
            String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                file.mkdirs();//如果文件夹不存在，则递归
                for (String fileName : fileNames) {
                    copyFilesFassets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {//如果是文件
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(new File(newPath));
                    // Copies in 1024-byte chunks; read returns -1 at the end of the stream.
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                } finally {
                    // Nested finally closes the output stream even when closing the input throws.
                    try {
                        is.close();
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定位操作
     */
    private void getLocation() {
        // Any exception, such as a missing location permission, only shows the location toast.
        try {
            getGoogleLocation();
            //开始定位
            getNewLocation();
        } catch (Exception e) {
            Toast.makeText(this, R.string.location, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取一次location
     */
    private void getGoogleLocation() {
        LocationManager loctionManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is preferred, then GPS. getLastKnownLocation may still return null.
        // With neither provider, the user is sent to the location settings.
        if (loctionManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            this.googleLocation = loctionManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        } else if (loctionManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
            this.googleLocation = loctionManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else {
            Toast.makeText(this, R.string.location, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }
    }

    private void registerBroad() {
        //动态注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("hasLogin");
        filter.addAction("login");
        filter.addAction("regist");
        filter.addAction("locateAgain");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void seviceStart() {
        // A new download starts only when none has been made or the last one has finished.
        if (downLoadAGPSService == null || !downLoadAGPSService.isAlive()) {
            downLoadAGPSService = new DownLoadAGPSService(DOWNLOAD);
            downLoadAGPSService.start();
        }
    }

    public void coverBottom(boolean b) {
        coverBottom.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void onFragNavClick(View view) {
        // Each action is forwarded only when the media fragment is the one shown.
        switch (view.getId()) {
            case R.id.iv_mediaFragBottom_delete:
                if (currentFragment instanceof MultiMediaFragment) {
                    ((MultiMediaFragment) currentFragment).delete();
                }
                break;
            case R.id.ibtn_copy2camera:
                if (currentFragment instanceof MultiMediaFragment) {
                    ((MultiMediaFragment) currentFragment).moveMedia2Camera();
                }
                break;
            case R.id.iv_mediaFragBottom_video:
                if (currentFragment instanceof MultiMediaFragment) {
                    ((MultiMediaFragment) currentFragment).editPicture();
                }
                break;
        }
    }

    public void onMainBottomClick(View view) {
        // Maps each tab view to index 1 to 4, which is then compared with currentBottomIndex.
        switch (view.getId()) {
            case R.id.ll_mainBottom_Device:
                index = 1;
                break;
            case R.id.ll_mainBottom_My:
                index = 4;
                break;
            case R.id.ll_mainBottom_Media:
                index = 2;
                break;
            case R.id.ll_mainBottom_Explore:
                index = 3;
                break;
        }

        if (currentBottomIndex == index) {//如果点击的就是当前页面对应的底部菜单, 则不刷新
            return;
        }
        BaseFragment from = currentFragment;
        switch (view.getId()) {
            case R.id.ll_mainBottom_Device:
                // A live drone link, or a connected RC over USB, counts as a first connection.
                if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                        || GlobalVariable.connStateEnum == ConnStateEnum.Conn_MoreOne
                        || GlobalVariable.RC_usb_hadConn == 1) {
                    SPUtils.put(this, "isfirstconnplan", true);
                }
                // Without a recorded first connection, the helper shows instead of the tab, and
                // currentBottomIndex is left unchanged.
                if (!isConnPlan() && !UavStaticVar.isOpenTextEnvironment) {
                    showConnHelper();
                } else {
                    // currentFragment is set before switchContent, which compares the saved from
                    // with this new one.
                    currentFragment = DeviceFragment.getInstance();
                    switchContent(from, currentFragment);
                    bottomViewHelper.select(index);
                    currentBottomIndex = index;
                }
                return;
            case R.id.ll_mainBottom_My:
                currentFragment = MyFragment.getInstance();
                break;
            case R.id.ll_mainBottom_Media:
                currentFragment = MultiMediaFragment.getInstance();
                break;
            case R.id.ll_mainBottom_Explore:
                currentFragment = ExploreFragment.getInstance();
                break;
        }

        // Shared path for the My, Media and Explore tabs.
        switchContent(from, currentFragment);
        bottomViewHelper.select(index);
        currentBottomIndex = index;
    }

    public void isShowBottomState(boolean isShow) {
        // Inverted: passing true hides the edit button.
        editPicture.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    public void setBackgroundResource(int res) {
        windowBg.setBackgroundResource(res);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logging to file stops first. When isThisNormalBoot is false, nothing else is torn down.
        RonLog2File.getSingle().stopSave();
        if (!isThisNormalBoot) {
            return;
        }
        // Teardown order: no-fly zones, location, receiver and the USB poll thread first, then the
        // control helper, network, Wi-Fi server, USB engines and socket layer.
        NoFlyZoneHelper.getInstance().onDestory();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        unregisterReceiver(myReceiver);
        onCloseCheck();
        if (GduApplication.getSingleApp().o2ControlHelper != null) {
            GduApplication.getSingleApp().o2ControlHelper.stopRun();
        }
        GduApplication.getSingleApp().setCanUsePhoneNet(false);

        Intent intent = new Intent(WifiConnServer.class.getName()).setPackage(GduConfig.getPackageInfo(this).packageName);
        WifiConnServer mserver = GduApplication.getSingleApp().getWifiConnServer();
        if (mserver != null) {
            mserver.onDestroy();
        }
        if (zoUsbAccessor != null) {
            zoUsbAccessor.closeAccessory();
        }

        if (GduApplication.getSingleApp().accessoryEngine != null) {
            GduApplication.getSingleApp().accessoryEngine.onDestory();
        }
        GduApplication.getSingleApp().mainActivityHadCreated = false;
        //结束socket服务
        if (GduApplication.getSingleApp().gduCommunication != null) {
            GduApplication.getSingleApp().gduCommunication.onDestory();
        }
        //结束生成bin的服务
        OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
        DialogUtils.disMissCurrentDialog();
        EventBus.getDefault().unregister(this);
        // Ends the whole process, including any worker threads still running, so static state
        // starts fresh on the next launch.
        System.exit(0);
    }


    /**
     * 显示或隐藏图库底部导航栏
     *
     * @param visible 是否显示
     */
    public void showMediaFragBottom(boolean visible, boolean showEditor) {
        if (visible) {
            // Slides the bar by 44 dp: it shows by moving up from 44 dp below, and hides by moving
            // down to 44 dp below.
            translateAnimation = new TranslateAnimation(0, 0, ViewUtils.dip2px(this, 44.0F), 0);
            // With showEditor true, the picture icon is loaded but kept invisible; otherwise the
            // video icon shows.
            if (!showEditor) {
                editPicture.setImageResource(R.drawable.selector_media_editor_video);
                editPicture.setVisibility(View.VISIBLE);
            } else {
                editPicture.setImageResource(R.drawable.selector_editor_picture);
                editPicture.setVisibility(View.INVISIBLE);
            }
        } else {
            translateAnimation = new TranslateAnimation(0, 0, 0, ViewUtils.dip2px(this, 44.0F));
        }
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The bar becomes visible when the show animation starts, and is set to GONE only
                // after the hide animation ends, so the slide can be seen.
                if (visible) {
                    bottom_media.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!visible) {
                    bottom_media.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottom_media.startAnimation(translateAnimation);
    }

    @Override
    public void onBackPressed() {
        //2s内双击退出
        long time = System.currentTimeMillis();
        // Two presses less than 2000 ms apart exit. For example, presses at 10000 and 11500 ms
        // exit; presses at 10000 and 12500 show the toast again and start a new window.
        if (lastPressTime != 0 && (time - lastPressTime) < 2000) {
            lastPressTime = 0;
            exit();
        } else {
            Toast.makeText(this, R.string.exitapp, Toast.LENGTH_SHORT).show();
        }
        lastPressTime = time;
    }

    public void getNewLocation() {
        // The Google path needs working play services and isVpnUsed. It reuses the cached
        // googleLocation rather than asking for a new fix.
        if (PictureProcessHelper.servicesOk(this) && CountryUtils.isVpnUsed()) {
            //开始定位
            if (googleLocation != null) {
                double lat = googleLocation.getLatitude();
                double lng = googleLocation.getLongitude();
                // The app-wide start position is seeded only while both coordinates are still 0.
                if (GduApplication.gpsLat == 0 && GduApplication.gpsLon == 0) {
                    GduApplication.gpsLat = lat;
                    GduApplication.gpsLon = lng;
                }
                getLocaitonByGoogle(lat, lng);
            }
        } else {
            getAMapLocation();
        }
    }

    /**
     * 根据Location对象获得具体地点的经纬度，国家名称和城市名称，
     *
     * @param latitude
     * @param longitude
     */

    public String getLocaitonByGoogle(double latitude, double longitude) {
        String city = null;
        // Reverse-geocodes to a single result. The city is broadcast when present, and the country
        // code is stored upper-cased. An empty result stores the failure text and broadcasts a
        // failure. An IOException returns null with no broadcast.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);// 解析经纬度
            //解析正常
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                city = address.getLocality();
                if (city != null) {
                    sendLocation(city);
                }
                String countryName = address.getCountryName();
                if (address.getCountryCode() != null) {
                    GlobalVariable.countryCode = address.getCountryCode().toUpperCase();
                }
                SPUtils.put(this, GduConfig.GOOGLE_COUNTRY, countryName);
                SPUtils.put(this, GduConfig.GOOGLE_CITY, city);
            } else {
                SPUtils.put(this, GduConfig.GOOGLE_COUNTRY, getString(R.string.Toast_myfragment_personal_settings_country_location_faile));
                sendLocation("");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return city;
    }


    /**
     * 获取高德定位数据
     */

    public void getAMapLocation() {
        AMapLocationClientOption mLocationOption;
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        // Only mOption is applied; the previous client is stopped and destroyed before a new one
        // is made.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //设置为高精度定位模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mOption.setInterval(2000);
        //设置定位参数
        mLocationClient.setLocationOption(mOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 高德地图需要获得的数据
     *
     * @param location
     */

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Error code 0 means success. The first success seeds gpsLat and gpsLon when both are 0,
        // stores country and city, and unregisters the listener, so later fixes are not handled.
        if (location != null) {
            if (location.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                location.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                location.getLatitude();//获取纬度
                location.getLongitude();//获取经度
                if (GduApplication.gpsLat == 0 && GduApplication.gpsLon == 0) {
                    GduApplication.gpsLat = location.getLatitude();
                    GduApplication.gpsLon = location.getLongitude();
                }
                location.getAccuracy();//获取精度信息
                String city = location.getCity();
                if (city != null) {
                    sendLocation(city);
                }
                String country = location.getCountry();//国家信息
                // Every successful AMap fix sets countryCode to "CN", whatever country is
                // reported.
                GlobalVariable.countryCode = "CN";
                SPUtils.put(this, GduConfig.GD_COUNTRY, country);
                SPUtils.put(this, GduConfig.GD_CITY, city);
                //释放高德相关资源
                mLocationClient.unRegisterLocationListener(this); //取消地图的回调监听
            } else {
                // On failure, the listener stays registered, so a later fix can still succeed.
                SPUtils.put(this, GduConfig.GD_COUNTRY, getString(R.string.Toast_myfragment_personal_settings_country_location_faile));
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + location.getErrorCode() + ", errInfo:"
                        + location.getErrorInfo());
                sendLocation("");
            }
        }
    }

    public void sendLocation(String city) {
        // An empty city means failure and sends locationCity with LOCATED_FAILED. Callers never
        // pass null here, since null would throw on equals.
        if (city.equals("")) {
            Intent intent = new Intent("locationCity");
            sendBroadcast(intent.putExtra(GduConfig.LOCATED_FAILED, true));
        } else {
            Intent intent = new Intent();
            intent.setAction("locationCity");
            // Pinyin is added only when the device locale's country is CN.
            if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
                intent.putExtra("pinyinCity", spellUtil.getFullPinYin(city));//拼音转换
            }
            intent.putExtra("city", city);
            sendBroadcast(intent);
        }
    }


    private void beginCheckAoa() {
        // Called once from findViews, when thread is still null.
        if (thread == null || thread.isAlive()) {
            isBegin = true;
            thread = new Thread(aoaConnRun);
            thread.start();
        }
    }

    //---------------外接USB连接判断任务
    private Runnable aoaConnRun = new Runnable() {
        // Each pass, about once per 1000 ms: update the flight record, report the first host
        // device's vendor id as message 1, or close the host engine when none is attached, then
        // report the first accessory's model as message 0.
        @Override
        public void run() {
            try {
                while (isBegin) {
                    checkIsRecord();
                    UsbAccessory[] accessoryList = mUsbManager.getAccessoryList();
                    Collection<UsbDevice> values = mUsbManager.getDeviceList().values();
                    Iterator<UsbDevice> iterator = values.iterator();
                    if (iterator.hasNext()) {
                        if (handler != null) {
                            GlobalVariable.isKuXin = true;
                            handler.obtainMessage(1, iterator.next().getVendorId()).sendToTarget();
                        }
                    } else {
                        if (GduApplication.getSingleApp().hostEngine != null && GduApplication.getSingleApp().hostEngine.mUsbDevice != null) {
                            //手机端断开连接的话
                            GduApplication.getSingleApp().hostEngine.closeDevice();
                        }
                    }
                    if (accessoryList != null && accessoryList.length > 0) {
                        UsbAccessory usbAccessory = accessoryList[0];
                        if (handler != null && usbAccessory != null) {
                            handler.obtainMessage(0, usbAccessory.getModel()).sendToTarget();
                        }
                    }
                    // An interrupt during this sleep, as sent by onCloseCheck, ends the loop
                    // through the catch outside it.
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
    //---------------外接USB连接Handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    RonLog.LogE("zoUsbAccessor==========" + msg.obj.toString());

                    GlobalVariable.isKuXin = false;
                    // An accessory is ignored while the link is up over any connection type other
                    // than MGP03_WIFI.
                    if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && !(GlobalVariable.connType == GlobalVariable.ConnType.MGP03_WIFI)) {
                        break;
                    }
                    //判断名字是不是ZO的名字
                    if (msg.obj.toString().equals("demo")) {
                        if (zoUsbAccessor == null) {
                            RonLog.LogE("zoUsbAccessor==========create");
                            zoUsbAccessor = ZOUsbAccessor.getInstance();
                            zoUsbAccessor.setOnUsbListener(GduApplication.getSingleApp().zoOnUsbListener);
                            zoUsbAccessor.initAccessor(MainActivity.this);
                            YhLog.LogE("demo");
                        }
                        zoUsbAccessor.onResume();
                    } else if (msg.obj.toString().equals("AccessoryPassthrough")) {
                        if (GduApplication.getSingleApp().accessoryEngine == null) {
                            GduApplication.getSingleApp().accessoryEngine = new AccessoryEngine(MainActivity.this, GduApplication.getSingleApp().engineCallBack);
                        }
                        GduApplication.getSingleApp().accessoryEngine.onNewIntent(null);
                    }
                    break;
                case 1:
                    // The vendor id in msg.obj is not used. The host engine is created once and
                    // asked to connect on every message.
                    if (GduApplication.getSingleApp().hostEngine == null) {
                        GduApplication.getSingleApp().hostEngine = new HostEngine(MainActivity.this);
                    }

                    GduApplication.getSingleApp().hostEngine.connectDevice();
                    break;
                case CHANGECOUNTRY:
                    dialogUtils.createDialogWithSingleBtn(getString(R.string.friend_tip), getString(R.string.friend_tip_content), getString(R.string.Label_Sure));
                    break;
            }
        }
    };


    private Integer change_Lock = 1;

    /**
     * Four steps in order, each stopping the chain unless isGetResult is true once execute
     * returns. First channel 0 on port 8001, then on 8002. Next the upper-cased local country on
     * 8001, then on 8002. The last success posts CHANGECOUNTRY.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ActionUtil.setUrlAndPort("127.0.0.1", 8001);
            isGetResult = false;
            RonLog2File.getSingle().saveData("SetChanner,飞机端,begin");
            Action action = new SetWifiChannelAction(0);
            action.execute(false, new ActionHandler() {

                @Override
                public void doActionStart() {

                }

                @Override
                public void doActionRawData(Serializable data) {

                }

                @Override
                public void doActionResponse(int resultCode, Serializable data) {
                    if (data != null) {
                        CountryBean countryBean = new Gson().fromJson((String) data, CountryBean.class);
                        // The first two steps need exactly "success"; the country steps compare it
                        // after lower-casing.
                        if ("success".equals(countryBean.getResult())) {
                            isGetResult = true;
                        } else {
                            isGetResult = false;
                        }
                    }
                    RonLog2File.getSingle().saveData("SetChanner,飞机端," + isGetResult);
                }

                @Override
                public void doActionEnd() {

                }
            });
            if (!isGetResult) {
                RonLog2File.getSingle().saveData("SetChanner,飞机端22," + isGetResult);
                return;
            }
            RonLog2File.getSingle().saveData("SetChanner,遥控器,begin");
            isGetResult = false;
            ActionUtil.setUrlAndPort("127.0.0.1", 8002);

            action = new SetWifiChannelAction(0);
            action.execute(false, new ActionHandler() {

                @Override
                public void doActionStart() {

                }

                @Override
                public void doActionRawData(Serializable data) {

                }

                @Override
                public void doActionResponse(int resultCode, Serializable data) {
                    if (data != null) {
                        CountryBean countryBean = new Gson().fromJson((String) data, CountryBean.class);
                        if ("success".equals(countryBean.getResult())) {
                            isGetResult = true;
                        } else {
                            isGetResult = false;
                        }
                        RonLog2File.getSingle().saveData("SetChanner,遥控器," + isGetResult);
                    }
                }

                @Override
                public void doActionEnd() {

                }
            });
            if (!isGetResult) {
                RonLog2File.getSingle().saveData("SetChanner,遥控器222," + isGetResult);
                return;
            }
            isGetResult = false;
            ActionUtil.setUrlAndPort("127.0.0.1", 8001);

            action = new SetWifiCountryAction(countryCodeLocal.toUpperCase());
            action.execute(false, new ActionHandler() {

                @Override
                public void doActionStart() {
                }

                @Override
                public void doActionRawData(Serializable data) {
                }

                @Override
                public void doActionResponse(int resultCode, Serializable data) {
                    if (data != null) {
                        String json = (String) data;
                        CountryBean countryBean = new Gson().fromJson(json, CountryBean.class);
                        if (countryBean.getResult().toLowerCase().equals("success")) {
                            RonLog2File.getSingle().saveData("设置飞机国家码成功------" + Action.AP_STA_PORT + "----" + countryCodeLocal);
                            ActionUtil.setUrlAndPort("127.0.0.1", 8002);
                            isGetResult = true;
                        }
                    }

                }

                @Override
                public void doActionEnd() {
                }
            });
            if (!isGetResult) {
                return;
            }
            isGetResult = false;
            ActionUtil.setUrlAndPort("127.0.0.1", 8002);

            action = new SetWifiCountryAction(countryCodeLocal.toUpperCase());
            action.execute(false, new ActionHandler() {

                @Override
                public void doActionStart() {
                }

                @Override
                public void doActionRawData(Serializable data) {
                }

                @Override
                public void doActionResponse(int resultCode, Serializable data) {
                    if (data != null) {
                        String json = (String) data;
                        CountryBean countryBean = new Gson().fromJson(json, CountryBean.class);
                        if (countryBean.getResult().toLowerCase().equals("success")) {
                            RonLog2File.getSingle().saveData("设置飞机国家码成功------" + Action.AP_STA_PORT + "----" + countryCodeLocal);
                            // Posting CHANGECOUNTRY shows the tip dialog on the main
                            // thread after both sides accepted the new country code.
                            handler.sendEmptyMessage(CHANGECOUNTRY);
                        }
                    }

                }

                @Override
                public void doActionEnd() {
                }
            });
        }
    };

    private void onCloseCheck() {
        // Clearing the flag stops the loop after its current pass, and the interrupt ends a sleep
        // in progress.
        isBegin = false;
        thread.interrupt();
    }

    /**
     * Synchronized on the activity, like refreshLatLng, so the poll thread's clears of mWaypoint
     * never overlap the main thread's adds.
     */
    private synchronized void checkIsRecord() {
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            // With a live link: if a flight is marked and the state is 1 or -1, this is a landing;
            // if none is marked and the state is anything else, this is a takeoff. Both go through
            // droneHadFly.
            if (DroneHadFly && (GlobalVariable.droneFlyState == 1 || GlobalVariable.droneFlyState == -1)) {
                YhLog.LogE("发送飞机已经落地的指令");
                droneHadFly();
            } else if (!DroneHadFly && (GlobalVariable.droneFlyState != 1 && GlobalVariable.droneFlyState != -1)) {
                YhLog.LogE("发送飞机起飞的指令");
                droneHadFly();
            }
        }
        // While disconnected, every pass closes the record, clears the waypoints and drops the
        // flight mark.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_None) {
            flightData.lastFlightTime(mWaypoint);
            mWaypoint.clear();
            DroneHadFly = false;
        }
        // New highs are saved right away, so the stored maximum survives the process exit in
        // onDestroy.
        if (GlobalVariable.height_drone > UavStaticVar.MaxHeight) {
            UavStaticVar.MaxHeight = GlobalVariable.height_drone;
            hei2disSave(1);
        }
        if (GlobalVariable.flyDistance > UavStaticVar.MaxDistance) {
            UavStaticVar.MaxDistance = GlobalVariable.flyDistance;
            hei2disSave(2);
        }
    }

    /**
     * 1 stores height; any other value stores distance.
     */
    private void hei2disSave(int i) {
        if (i == 1) {
            SpUtils.getInstance().putInt("fr_Maxhight", UavStaticVar.MaxHeight);
        } else {
            SpUtils.getInstance().putInt("fr_Maxdistance", UavStaticVar.MaxDistance);
        }
    }

    private void droneHadFly() {
        // Landing: the mark is cleared before startRecord, so its closing branch runs. Takeoff:
        // the mark is set first, so startRecord starts timing. For example, state 2 after a ground
        // state sets the mark; a later 1 closes the record.
        if (GlobalVariable.droneFlyState == 1 || GlobalVariable.droneFlyState == -1) {
            if (DroneHadFly) {
                DroneHadFly = false;
                startRecord();
            }
            DroneHadFly = false;
        } else {
            DroneHadFly = true;
            //------------------------开始计算
            startRecord();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //已授权，拷贝数据
                    saveAssetData2SD();
                }
                break;
        }
    }

    @Override
    public void initLisenter() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled: request 1 may open the firmware upgrade, and request 2 reads
        // the picked country code again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    jumpToUpgrade(data);
                    break;
                case 2:
                    countryCodeLocal = SPUtils.getString(this, GduConfig.CODE_COUNTRY).split("\\|")[0];
                    break;
            }
        }
    }

    private void checkCountryCode() {
        // Only a 5.8G plan over MGP03_RC_USB is checked, starting with port 8001.
        if (ConnectUtil.getPlanType() == PlanType.O2Plan_5_8G && GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
            ActionUtil.setUrlAndPort("127.0.0.1", 8001);
            executeCheck();
        }
    }

    /**
     * Reads the code on the current port. A mismatch with the local code starts updateCountryCode
     * and stops. A match on 8001 moves to 8002 and asks again; a match on 8002 ends the check. For
     * example, local "AA" with 8001 "AA" and 8002 "BB" updates after the second query.
     */
    private void executeCheck() {
        Action action = new GetWifiCountryAction();
        action.execute(true, new ActionHandler() {

            @Override
            public void doActionStart() {
            }

            @Override
            public void doActionRawData(Serializable data) {
            }

            @Override
            public void doActionResponse(int resultCode, Serializable data) {
                if (data != null) {
                    CountryBean countryBean = new Gson().fromJson((String) data, CountryBean.class);
                    flyCountryCode = countryBean.getResult();
                    RonLog2File.getSingle().saveData("查询国家码------" + Action.AP_STA_PORT + "----" + flyCountryCode);
                    // Exact, case-sensitive comparison; a null on either side counts as no
                    // mismatch.
                    if (countryCodeLocal != null && flyCountryCode != null && !countryCodeLocal.equals(flyCountryCode)) {
                        updateCountryCode();
                        return;
                    }
                    if (Action.AP_STA_PORT == 8001) {
                        ActionUtil.setUrlAndPort("127.0.0.1", 8002);
                        executeCheck();
                    }
                }

            }

            @Override
            public void doActionEnd() {
            }
        });
    }

    /**
     * 更新地区和wifi信道
     */
    private void updateCountryCode() {
        // The update also needs a live link and a non-empty local code. At most one update thread
        // runs at a time.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && !TextUtils.isEmpty(countryCodeLocal)
                && ConnectUtil.getPlanType() == PlanType.O2Plan_5_8G
                && GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
            ActionUtil.setUrlAndPort("127.0.0.1", 8001);
            if (thread_setChanner == null || !thread_setChanner.isAlive()) {
                thread_setChanner = new Thread(runnable);
                thread_setChanner.start();
            }
        }
    }

    private void sureSwitch(int port) {
        if (ConnectUtil.getPlanType() == PlanType.O2Plan_5_8G) {
            if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                ActionUtil.setUrlAndPort("127.0.0.1", 8001);
            } else {
                // Outside RC USB, the drone's Wi-Fi module address is used with port 8001; plans
                // other than 5.8G leave the address unchanged.
                ActionUtil.setUrlAndPort(WifiConnConfig.ipAddr_droneWifiModule, 8001);
            }
        }
    }

    //-------------------记录飞行状态

    /**
     * 初始化飞行记录文件
     */
    private void initFlightRecord() {
        // Must run before the poll thread starts, since checkIsRecord uses both objects.
        flightData = new GetFlightData(MainActivity.this);
        mWaypoint = new ArrayList<>();
    }

    private void startRecord() {
        // A marked flight starts timing; otherwise the collected waypoints are handed over and the
        // list is cleared for the next flight.
        if (DroneHadFly) {
            flightData.starttime();
        } else {
            flightData.lastFlightTime(mWaypoint);
            mWaypoint.clear();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public synchronized void refreshLatLng(LocationEvent event) {
        // Skips the -1 latitude, fixes taken while no flight is marked, and fixes before
        // gimbal_status has once been 1 or 2.
        if (event.getLatitude() == -1) {
            return;
        }
        if (!DroneHadFly) {
            return;
        }
        if ((preHomeState == 0) & (GlobalVariableTest.gimbal_status != 1) & (GlobalVariableTest.gimbal_status != 2)) {
            return;
        }
        if (GlobalVariableTest.gimbal_status == 1 || GlobalVariableTest.gimbal_status == 2) {
            preHomeState = 1;
        }
        // Only fixes with 8 to 30 satellites are kept; for example, 7 is dropped and 12 is
        // recorded.
        if (GlobalVariable.satellite_drone < 8 || GlobalVariable.satellite_drone > 30) {
            return;
        }
        double lat, lon;
        // The point is converted with the transform for the map in use, set in initViews by
        // isAmap.
        if (UavStaticVar.isAmap) {
            LatLng latLng = GPSTranslateGuide.AmapTransform(event.getLatitude(), event.getLongitude());
            lat = latLng.latitude;
            lon = latLng.longitude;
        } else {
            com.google.android.gms.maps.model.LatLng latLng = GPSTranslateGuide.GoogleTransform(event.getLatitude(), event.getLongitude());
            lat = latLng.latitude;
            lon = latLng.longitude;
        }
        mWaypoint.add(lat + ";" + lon);
    }
}
