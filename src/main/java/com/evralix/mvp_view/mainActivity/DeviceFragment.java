/*
 * Drives the main device screen: it shows the drone connection state, location, weather and update
 * notices, and launches the flight control activity. initViews registers the fragment with
 * EventBus and for the "locationCity" broadcast, starts the connection service and asks for the
 * app version; onDestroyView undoes those registrations. A location broadcast leads to
 * callWeatherAPI, whose answer arrives in getWeather and fills the weather widgets. Connection
 * events and onResume both run setConnStateTxt. On success it reads the drone SN, requests camera
 * arguments and schedules the upload thread. Most state passes through static fields of
 * GlobalVariable and UavStaticVar, which other classes share.
 */
package com.evralix.mvp_view.mainActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.beans.VersionDataBean;
import com.evralix.beans.WeatherBeans;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.PlanType;
import com.evralix.event.DroneHadConnRCEvent;
import com.evralix.event.EventConnState;
import com.evralix.event.FinishEvent;
import com.evralix.event.SNCodeIsExistEvent;
import com.evralix.event.USBConnEvent;
import com.evralix.mvp_presenter.DevicePresenter;
import com.evralix.mvp_presenter.VersionUpdatePresenter;
import com.evralix.mvp_presenter.WeatherPresenter;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.helper.DownLoaderApkHelper;
import com.evralix.mvp_view.helper.FirmwareUpdateBanner;
import com.evralix.mvp_view.flightrecord.WeatherQueryHelper;
import com.evralix.mvp_view.iview.IDeviceFragmentView;
import com.evralix.mvp_view.iview.IVersionUpdateView;
import com.evralix.mvp_view.iview.IWeatherView;
import com.evralix.mvp_view.uav_realname_register.DeviceFragmentUAVRegisterHelper;
import com.evralix.phonedrone.R;
import com.evralix.server.DownLoadAGPSService;
import com.evralix.server.WifiConnConfig;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.usb_lib.AccessoryEngine;
import com.evralix.usb_lib.IAccessoryEngineCallBack;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.ToolManager;
import com.evralix.util.WeatherIndexUtils;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;
import com.evralix.views.ClipPagerView.RecyclingPagerAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.math.BigDecimal;
import java.util.List;

/**
 * 设备
 */
public class DeviceFragment extends BaseFragment implements View.OnClickListener ,IWeatherView,IVersionUpdateView,IDeviceFragmentView {

    /**
     * Filled lazily by getInstance, which returns this same object on every later call; nothing in
     * this class clears it.
     */
    public static DeviceFragment deviceFragment;
    private MainActivity mainActivity;
    private Dialog selectModeDialog;
    private Button btnBegin;
    private ImageView iv_weather;
    private TextView textView_ConnState,tv_location,tv_temp,tv_wind;
    private TextView tv_can_fly;
    private boolean isLockPic;
    private VersionUpdatePresenter versionUpdatePresenter;
    private DownLoaderApkHelper downLoaderApkHelper;
    private DownLoadAGPSService downLoadAGPSService;
    private WeatherPresenter weatherPresenter;
    private WeatherIndexUtils weatherIndexUtils;
    private String enCity;
    private LinearLayout llDevice;
    private ImageView mIv_devicePic,iv_plane_conn,iv_find_drone_menu;
    private RelativeLayout mRl_Weather_Layout;
    /**
     * Built with the fragment as its view, but its context arrives only through initContext in
     * initViews, so presenter calls made before initViews run without that context.
     */
    private DevicePresenter mDevicePresenter = new DevicePresenter(this);
    private View fcUpdateBanner;
    private FirmwareUpdateBanner firmwareUpdateBanner;
    private DeviceFragmentUAVRegisterHelper deviceFragmentUAVRegisterHelper;
    private FindDronePopWindow findDronePopWindow;
    /**
     * Counts taps on the connection-state label in onClick, and every fifth tap toggles the test
     * environment. The count is never reset, so taps add up over the fragment's life.
     */
    private int testClickNum;

    /**
     * A message with what 0 or what 1 shows one of two short toasts, and other values are ignored.
     * setConnStateTxt also uses this handler to post the delayed upload start.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastFactory.toastShort(getActivity(),"上传失败");
                    break;
                case 1:
                    ToastFactory.toastShort(getActivity(),"上传成功");
                    break;
            }
        }

    };

    /**
     * The null check is not synchronized. On a single thread the first call creates the instance
     * and every later call returns it.
     */
    public static DeviceFragment getInstance() {
        if (deviceFragment == null) {
            deviceFragment = new DeviceFragment();
        }
        return deviceFragment;
    }

    //上传
    private final String UPLOAD = "upload";
    private final String ISO2 = "iso2";

    /**
     * Both entries are the same layout, so the pager adapter inflates an identical item on every
     * branch. Indexes 0 and 1 are the only valid positions, which matches the adapter's getCount
     * of 2.
     */
    private int [] devices = {R.layout.layout_device_item,R.layout.layout_device_item};
    /**
     * Binds the widgets and builds the helpers that wrap parts of the view. initViews and
     * initLisenter dereference these fields without null checks, so this must run before them.
     */
    @Override
    public void findViews(View view) {
        btnBegin = (Button) view.findViewById(R.id.btn_device_begin);
        textView_ConnState = (TextView) view.findViewById(R.id.tv_deviceFrag_connState);
        llDevice = (LinearLayout) view.findViewById(R.id.ll_device);
        tv_location = (TextView) view.findViewById(R.id.tv_location);
        tv_temp = (TextView) view.findViewById(R.id.tv_temp);
        tv_wind = (TextView) view.findViewById(R.id.tv_wind);
        iv_weather = (ImageView) view.findViewById(R.id.iv_weather);
        tv_can_fly = (TextView) view.findViewById(R.id.tv_can_fly);
        iv_plane_conn = (ImageView) view.findViewById(R.id.iv_plane_conn);
        mIv_devicePic = (ImageView) view.findViewById(R.id.iv_device_pic);
        // WeatherIndexUtils gets the whole root view. getWeather later calls setFlyLevel or
        // defalutFlyLevel on it.
        weatherIndexUtils = new WeatherIndexUtils(view);
        mRl_Weather_Layout =(RelativeLayout) view.findViewById(R.id.rl_mainactivity_devicefragment_weather_layout);
        fcUpdateBanner = view.findViewById(R.id.fc_update_banner);
        // getActivity is read here, so the fragment must already be attached. The banner's click
        // listener is wired later, in initLisenter.
        firmwareUpdateBanner = new FirmwareUpdateBanner(fcUpdateBanner,getActivity());
        deviceFragmentUAVRegisterHelper = new DeviceFragmentUAVRegisterHelper(getActivity());
        iv_find_drone_menu = view.findViewById(R.id.find_drone_menu);
    }

    /**
     * Restores the two mode flags from preferences, applies the asset font and registers for
     * events and the location broadcast. It also starts the connection service and starts the
     * version check, whose answer comes back through onChangeResult.
     */
    @Override
    public void initViews() {
        iv_plane_conn.setOnClickListener(this);
        // beginFlight and intentZorroReal read these static flags. Loading them here means a
        // choice remembered from an earlier run decides whether the mode dialog appears.
        GlobalVariable.remandSelectSmartOrClassModel = SPUtils.getBoolean(getActivity(),SPUtils.REMANDMODEL);
        GlobalVariable.isSmartModel = SPUtils.getBoolean(getActivity(),SPUtils.CONTROLMODEL);
        Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "REDOCN.OTF");
        tv_location.setTypeface(mTypeface);
        tv_can_fly.setTypeface(mTypeface);
        tv_temp.setTypeface(mTypeface);
        tv_wind.setTypeface(mTypeface);
        // The label becomes tappable only after a location or weather failure. onClick then turns
        // a tap into a "locateAgain" broadcast.
        tv_location.setClickable(false);//默认不可点击
        // Registering here lets the @Subscribe methods below receive connection, USB, upgrade and
        // SN events. onDestroyView unregisters, so each register has one matching unregister.
        EventBus.getDefault().register(this);
        // The cast throws ClassCastException if the host activity is not MainActivity.
        // mainActivity stays null until this line runs, which is why onHiddenChanged checks it.
        mainActivity = (MainActivity)getActivity();
        mDevicePresenter.initContext(mainActivity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("locationCity");
        getActivity().registerReceiver(broadcastReceiver,intentFilter);
        // setPackage limits the service intent to this app's own package. startService rejects
        // implicit service intents on current Android. onDestroyView builds the same intent to
        // stop the service.
        Intent connServer = new Intent("com.evralix.server.WifiConnServer");
        connServer.setPackage(GduConfig.getPackageInfo(getActivity()).packageName);
        getActivity().startService(connServer);
        checkAppVersionState();
    }

    /**
     * Banner taps hand the tapped firmware bean to the presenter. The other listeners route to
     * onClick in this fragment.
     */
    @Override
    public void initLisenter(){
        textView_ConnState.setOnClickListener(this);
        btnBegin.setOnClickListener(this);
        tv_location.setOnClickListener(this);
        firmwareUpdateBanner.setOnFirmwareUpdateBannerListener(new FirmwareUpdateBanner.OnFirmwareUpdateBannerListener() {
            @Override
            public void onBannerClick(FirmwareUpdateBean firmwareUpdateBean) {
                mDevicePresenter.upgradeOneFirmwareToast(firmwareUpdateBean);
            }
        });
        iv_find_drone_menu.setOnClickListener(this);
    }
    /**
     * On a located failure, shows the failure text and makes the label tappable for a retry. On
     * success, shows the city, keeps the pinyin name in enCity and requests the weather for it.
     */
    BroadcastReceiver broadcastReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A switch on a String throws NullPointerException for a null action. The filter
            // registered in initViews admits only "locationCity".
            switch (action) {
                case "locationCity":
                    boolean isLocatedFailed = intent.getBooleanExtra(GduConfig.LOCATED_FAILED,false);
                    if(isLocatedFailed) {
                        tv_location.setText(getString(R.string.LocatingFailed));
                        tv_location.setClickable(true);
                    } else {
                        String city = intent.getStringExtra("city");
                        tv_location.setText(city);
                        // callWeatherAPI sends enCity, not the displayed city text, to
                        // WeatherPresenter.
                        enCity = intent.getStringExtra("pinyinCity");
                        callWeatherAPI();
                        tv_location.setClickable(false);
                    }
                    break;
            }
        }
    };
    /**
     * Mirrors initViews: it unregisters the receiver, stops the connection service started there
     * and unregisters from EventBus. unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered, so this must pair one for one with initViews.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(broadcastReceiver);
        Intent connServer = new Intent("com.evralix.server.WifiConnServer");
        connServer.setPackage(GduConfig.getPackageInfo(getActivity()).packageName);
        getActivity().stopService(connServer);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the fragment's own widgets and also the mode dialog's close, classic and smart
     * buttons, because createSelectModeDialog installs this fragment as their listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_device_begin:
                GlobalVariable.CanDelayExit = true;
                beginFlight();
                break;

            case R.id.iv_close:
                if (selectModeDialog != null && selectModeDialog.isShowing()) {
                    selectModeDialog.cancel();
                }
                break;
            // The dialog buttons pass autoAlert false, so intentZorroReal does not reopen the
            // dialog and goes straight to launching.
            case R.id.btn_intoClassic://进入经典模式
                intentZorroReal(false,false);
                break;
            case R.id.btn_intoSmart:
                intentZorroReal(true,false);
                break;
            case R.id.tv_deviceFrag_connState:
                // Example: taps 5, 10 and 15 each flip the flag, so starting from off, tap 5 turns
                // it on, tap 10 turns it off and tap 15 turns it on again. Taps 1 to 4 only count.
                testClickNum++;
                if(testClickNum % 5 == 0) {
                    UavStaticVar.isOpenTextEnvironment = !UavStaticVar.isOpenTextEnvironment;
                    SPUtils.put(getContext(),SPUtils.TEXT_MODE,UavStaticVar.isOpenTextEnvironment);
                    Toast.makeText(GduApplication.context, "Mini测试模式:" + (UavStaticVar.isOpenTextEnvironment?"--开" : "--关"), Toast.LENGTH_SHORT).show();
                    // Turning test mode off also clears TestServerMode and switches the app
                    // environment back. Turning it on leaves the server mode preference as it was.
                    if(!UavStaticVar.isOpenTextEnvironment) {
                        SPUtils.put(GduApplication.context, SPUtils.TestServerMode, false);
                        ToolManager.SwitchAppEnvironment(false);
                    }
                }
                break;
            case R.id.find_drone_menu:
                // The popup is built on the first tap and reused on later taps.
                if(findDronePopWindow == null) {
                    findDronePopWindow = new FindDronePopWindow(getActivity());
                }
                showFindDroneMenu();
                break;
            case R.id.tv_location:
                // Asks for a new location by broadcast. The receiver above updates the label when
                // a "locationCity" broadcast arrives.
                getActivity().sendBroadcast(new Intent("locateAgain"));
                tv_location.setText(getString(R.string.In_Location));
                break;
        }

    }

    private void beginFlight() {
        // Uses the stored mode with autoAlert true. With no remembered choice, this opens the mode
        // dialog instead of launching.
        intentZorroReal(GlobalVariable.isSmartModel,true);
    }

    /**
     * Launches the flight activity unless the presenter reports an upgrade in progress. If no
     * choice is remembered, autoAlert true opens the dialog and returns, while autoAlert false
     * launches. If a choice is remembered, both flags are saved first. Example: tick the checkbox,
     * then tap Smart. The remember flag is now true, CONTROLMODEL is stored as true, and the next
     * beginFlight launches smart mode directly.
     */
    public void intentZorroReal(boolean isSmartModel, boolean autoAlert) {
        GlobalVariable.CanDelayExit = true;
       // An upgrade in progress blocks every route into the flight activity, including dialog
       // buttons and the SN event.
       if(mDevicePresenter.isUpgrade()) {
           return;
       }if(!GlobalVariable.remandSelectSmartOrClassModel) {
           if(autoAlert) {
               createSelectModeDialog(getActivity());
               return;
           }
        } else {
            // Preferences are written only in the remembered branch. Unticking the checkbox
            // therefore does not clear a previously stored choice.
            SPUtils.put(getActivity(), SPUtils.REMANDMODEL, GlobalVariable.remandSelectSmartOrClassModel);
            SPUtils.put(getActivity(), SPUtils.CONTROLMODEL, isSmartModel);
        }
        GlobalVariable.isSmartModel = isSmartModel;
        Intent intent = new Intent(getActivity(), ZorroRealControlActivity.class);
        // The request goes through mainActivity with code 1, so the result reaches MainActivity's
        // onActivityResult, not this fragment.
        mainActivity.startActivityForResult(intent, 1);
    }

    /**
     * Resets the activity background on every visibility change, whether hidden or shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(mainActivity != null) {
            mainActivity.setBackgroundResource(R.drawable.device_bg);
        }
    }

    @Override
    public void onPreChange() {
        // do nothing
    }

    /**
     * Builds the download helper at most once, and only when the network is available. It reads
     * the URL and file name that onChangeResult stored in UavStaticVar, so it must run after them,
     * as versionUpdateActivity does.
     */
    private void checkisupdate() {
        //连接网络状态下才启动更新
        if(NetWorkUtils.checkNetwork(mainActivity)){
            if (downLoaderApkHelper == null) {
                downLoaderApkHelper = new DownLoaderApkHelper(mainActivity
                        ,UavStaticVar.RemoteVersion_Download_url
                        ,UavStaticVar.RemoteVersionName);
            }
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_device;
    }


    /**
     * Shows a single-button dialog with empty handlers. It only shows the remote version and log
     * text from UavStaticVar.
     */
    private void initVersionsDialog() {
        GeneralDialog generalDialog = new GeneralDialog(mainActivity,R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                // do nothing
            }

            @Override
            public void negativeOnClick() {
                // do nothing
            }
        };

        generalDialog.setTitleText(getString(R.string.Label_FondNewVersion) + UavStaticVar.RemoteVersions);
        generalDialog.setOnlyButton();
        generalDialog.setContentText(UavStaticVar.RemoteVersionLog+"\n"+getString(R.string.Label_Go2AppStore));
        generalDialog.show();
    }


    /**
     * Only O2Plan_Plus reacts, by reporting a successful accessory connection to the app's engine
     * callback when one is set. Other plan types ignore the event.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void droneAndRcHadConn(DroneHadConnRCEvent event) {
        switch (GlobalVariable.planType) {
            case O2Plan_Plus:
                if(GduApplication.getSingleApp().engineCallBack != null){
                    GduApplication.getSingleApp().engineCallBack.
                            onConnDeviceErr(IAccessoryEngineCallBack.AccessoryConnType.ConnAccessorySuccess);
                }

                break;
            default:
                break;
        }
    }

    //事件 连接变化
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState stateEvent) {
        // The label is set from the global connStateEnum rather than from the event. The event
        // itself goes only to the presenter.
        setConnStateTxt();
        mDevicePresenter.deviceConnectChanged(stateEvent);
    }

    /**
     * Runs from connection events and from onResume. Returning to the screen while connected
     * therefore repeats the whole success branch: SN read, geocoding, camera request and upload
     * scheduling.
     */
    private void setConnStateTxt() {
        switch (GlobalVariable.connStateEnum) {
            case Conn_None:
                iv_plane_conn.setSelected(false);
                judgeWhatPlane(textView_ConnState,false);
                iv_plane_conn.setImageResource(R.drawable.icon_app_conn_state_none);
                RefreshPlanPic(true);
                // Both disconnected branches reset the same three globals to the same values. The
                // success branch leaves them untouched.
                GlobalVariable.testAgps = 4;
                GlobalVariable.isRestartAoa = false;
                GlobalVariable.ExitHolder = false;
                break;
            case Conn_MoreOne:
                iv_plane_conn.setSelected(false);
                textView_ConnState.setText(getString(R.string.Label_ConnMore));
                textView_ConnState.setTextColor(getResources().getColor(R.color.pf_color_899195));

                iv_plane_conn.setImageResource(R.drawable.icon_app_conn_state_moreone);
                RefreshPlanPic(true);
                GlobalVariable.testAgps = 4;
                GlobalVariable.isRestartAoa = false;
                GlobalVariable.ExitHolder = false;
                break;
            // Connected: reads the SN, starts reverse geocoding and requests camera arguments with
            // cameraArgsCallback as the reply handler.
            case Conn_Sucess:
                getDroneSNCode();
                deviceFragmentUAVRegisterHelper.startReverseGeocod();
                iv_plane_conn.setSelected(true);
                judgeWhatPlane(textView_ConnState,true);
                iv_plane_conn.setImageResource(R.drawable.icon_app_conn_state_success);
                RefreshPlanPic(false);
                //飞机数据读取
                GduApplication.getSingleApp().gduCommunication.getCameraArgs(cameraArgsCallback);
                // The TCP link is opened only for O2Plan_Plus, only when linked_ID_HTTP is zero or
                // negative, and only if the accessory engine exists. The byte and short arguments
                // are passed as given.
                if(GlobalVariable.planType == PlanType.O2Plan_Plus &&
                        AccessoryEngine.linked_ID_HTTP <=0) {
                    if(GduApplication.getSingleApp().accessoryEngine!= null) {
                        GduApplication.getSingleApp().accessoryEngine.createTcpLink((byte) 31,
                                (short) 2345);
                    }
                }

                // The runnable is never removed, so it runs one second later even if the state has
                // changed. startUppload guards against starting a second upload.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startUppload();
                    }
                }, 1 * 1000);
                break;
            default:
                break;

        }
    }

    /**
     * When connected, ByrdT gets its own text. Other plans show the USB text when RC_usb_hadConn
     * is non-zero and the WiFi text when it is zero. When not connected, the text is the ByrdT or
     * the generic one. The parameter shadows the field of the same name.
     */
    private void judgeWhatPlane(TextView textView_ConnState,boolean connSucess) {
        if(connSucess) {
            if(GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
                textView_ConnState.setText(getString(R.string.BirdTConn));
                textView_ConnState.setTextColor(getResources().getColor(R.color.pf_color_899195));
            } else {
                if(GlobalVariable.RC_usb_hadConn == 0) {
                    //wifi
                    textView_ConnState.setText(getString(R.string.DeviceConn_WIFI));
                } else {//usb
                    textView_ConnState.setText(getString(R.string.DeviceConn_USB));
                }
                textView_ConnState.setTextColor(getResources().getColor(R.color.pf_color_899195));
            }
        } else {
            if(GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
                textView_ConnState.setText(getString(R.string.BirdTNoConn));
            } else {
                textView_ConnState.setText(getString(R.string.DeviceNoConn));
            }
            textView_ConnState.setTextColor(getResources().getColor(R.color.pf_color_899195));
        }

    }

    /**
     * A new upload object is created and started only when none exists or the previous one reports
     * it is no longer alive. Repeated connection events during an upload start nothing.
     */
    private void startUppload() {
        if(downLoadAGPSService == null || !downLoadAGPSService.isAlive()) {
            downLoadAGPSService = new DownLoadAGPSService(UPLOAD);
            downLoadAGPSService.start();
        }
    }

    /**
     * Any non-zero err skips everything. Each byte read is guarded by a length check. Byte 12 sets
     * isRaw. If byte 5 equals 3 and isSupprotFD is false, a preview size is requested. Otherwise
     * byte 4 equal to 6 sets is_4K_Video, which nothing here ever sets back to false.
     */
    private SocketCallBack cameraArgsCallback = new SocketCallBack() {
        @Override
        public void callBack(final byte err, GduFrame frame) {
            if(err == 0 && frame.frame_content.length > 12) {
                boolean isSettingRaw = frame.frame_content[12] == 2;
                GlobalVariable.isRaw = isSettingRaw;
            }
            if(err == 0 && frame.frame_content.length > 5 && frame.frame_content[5] == 3
                    && !GlobalVariable.isSupprotFD) {
                YhLog.LogE("预览流索引");
                GduApplication.getSingleApp().gduCommunication.setPreVideoSize((byte) 0x02, new SocketCallBack() {
                    @Override
                    public void callBack(byte b, GduFrame gduFrame) {
                        YhLog.LogE("设置预览流==" + b);
                    }
                });
            } else if(err == 0 && frame.frame_content.length > 4) {
                int videoType = frame.frame_content[4];
                if(videoType == 6) {
                    GlobalVariable.is_4K_Video = true;
                }
            }
        }
    };

    /**
     * When connected and IS_LINK_DRONEWIFI_TYPE02 is 0 or 1, position is ignored and isLockPic
     * becomes true. Otherwise devices[position] is inflated, and getCount of 2 keeps position
     * inside that array.
     */
    private RecyclingPagerAdapter recyclingPagerAdapter = new RecyclingPagerAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            if(GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                if(WifiConnConfig.IS_LINK_DRONEWIFI_TYPE02 == 0) {
                    isLockPic = true;
                    return LayoutInflater.from(getActivity()).inflate(devices[0], null);
                }
                if(WifiConnConfig.IS_LINK_DRONEWIFI_TYPE02 == 1) {
                    isLockPic = true;
                    return LayoutInflater.from(getActivity()).inflate(devices[1], null);
                }
            }
            isLockPic = false;
            return LayoutInflater.from(getActivity()).inflate(devices[position], null);
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    //事件  USB设备
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void usbConnChange(USBConnEvent usbEvent) {
        // USB attach and detach handling lives entirely in the presenter.
        mDevicePresenter.usbConnectChanged(usbEvent);
    }


    //事件 升级完成
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void upgradeFinished(FinishEvent finishEvent) {
        // Passes the success flag and the update type on to the presenter.
        mDevicePresenter.upgradeFinished(finishEvent.isUpdateOk(),finishEvent.getUpdateType());
    }

    //事件 产品是否存在
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void snCodeisExist(SNCodeIsExistEvent event) {
        // Launches only when the event reports that the SN does not exist. autoAlert is true, so a
        // missing remembered mode opens the dialog instead.
        if(!event.isExist()) {
            intentZorroReal(GlobalVariable.isSmartModel,true);
        }
    }

    /** 获取天气 **/
    private void callWeatherAPI() {
        // Created on the first successful location and reused afterwards. onDestroy cancels its
        // task only if it was created.
        if(weatherPresenter == null) {
            weatherPresenter = new WeatherPresenter(this);
        }
        weatherPresenter.getWeatherInfor(enCity);
    }

    /** 天气结果回调   */
    @Override
    public void getWeather(int code, WeatherBeans bean) {
        // Code 0 means success. Temperature is truncated by the int cast, so 23.7 gives 23. Wind
        // is rounded half up, so 3.5 gives 4 and 3.49 gives 3. setFlyLevel still receives the
        // unrounded wind.
        if(code == 0) {
            int temp = (int) bean.getMain().getTemp();
            float wind =  bean.getWind().getSpeed();
            BigDecimal b = new BigDecimal(wind);
            int intWind = (int) b.setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            // Only the first weather entry sets the icon and fly level, so the list must hold at
            // least one entry.
            int id = bean.getWeather().get(0).getId();
            int weatherIcon = WeatherQueryHelper.getWeatherPic_id(id);
            iv_weather.setImageResource(weatherIcon);
            tv_temp.setText(temp+"");
            tv_wind.setText(intWind + "");
            weatherIndexUtils.setFlyLevel(id,wind);
        } else {
            // Failure is handled like a failed location: the label shows the failure text and
            // becomes tappable, and the fly level returns to its default.
            tv_location.setText(getString(R.string.LocatingFailed));
            tv_location.setClickable(true);
            weatherIndexUtils.defalutFlyLevel();
        }
    }


    /**
     * The presenter runs first, then the label is refreshed from the current global connection
     * state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mDevicePresenter != null) {
            mDevicePresenter.onResume();
        }
        setConnStateTxt();
    }

    /**
     * The picture depends only on the plan type. 5.8G, Normal and any unlisted type all get the
     * normal image.
     */
    private void RefreshPlanPic(boolean isNoneConn) {
        int planPic = R.drawable.pic_o2_device_plan_normal;
        switch (GlobalVariable.planType) {
            case O2Plan_Plus:
                planPic = R.drawable.pic_o2_device_plan_plus;
                break;
            case O2Plan_Gek:
                planPic = R.drawable.pic_o2_device_plan_gek;
                break;
            case O2Plan_ByrdT:
                planPic = R.drawable.pic_o2_device_plan_birdt;
                break;
            case O2Plan_5_8G:
            case O2Plan_Normal:
            default:
                planPic = R.drawable.pic_o2_device_plan_normal;
                break;

        }
        mIv_devicePic.setImageResource(planPic);
    }

    /**
     * Cancels the mode dialog so it is not left showing while the fragment is stopped.
     */
    @Override
    public void onStop(){
        super.onStop();
        if (selectModeDialog != null && selectModeDialog.isShowing())
            selectModeDialog.cancel();
    }

    /**
     * Releases the helpers before calling super. The weather presenter may never have been
     * created, hence the null checks.
     */
    @Override
    public void onDestroy() {
        if(weatherPresenter != null) {
            weatherPresenter.cancalTask();
        }
        if(deviceFragmentUAVRegisterHelper != null) {
            deviceFragmentUAVRegisterHelper.onDestory();
        }
        if(mDevicePresenter != null) {
            mDevicePresenter.onDestory();
        }
        super.onDestroy();
    }

    /**
     * Builds a new dialog on each call and replaces the stored reference. The checkbox writes the
     * remember flag to GlobalVariable at once, but it reaches preferences only when a mode button
     * leads intentZorroReal into its remembered branch. The window is set to fill both axes after
     * setContentView.
     */
    public void createSelectModeDialog(Activity activity) {
        selectModeDialog = new Dialog(activity, R.style.ImageloadingDialogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_fly_type, null);
        Button btnClassic = view.findViewById(R.id.btn_intoClassic);
        Button btnSmart = view.findViewById(R.id.btn_intoSmart);
        btnClassic.setOnClickListener(this);
        btnSmart.setOnClickListener(this);
        //记住我的选择
        CheckBox checkBox = view.findViewById(R.id.checkbox_rememberMySelect);
        View ivClose = view.findViewById(R.id.iv_close);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalVariable.remandSelectSmartOrClassModel = isChecked;
            }
        });
        ivClose.setOnClickListener(this);
        selectModeDialog.setContentView(view);
        Window dialogWindow = selectModeDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        selectModeDialog.show();

    }

    /**
     * Creates a new presenter on every call, replacing the previous one.
     */
    public void checkAppVersionState(){
        versionUpdatePresenter = new VersionUpdatePresenter(this);
        versionUpdatePresenter.versionUpdate();
    }

    /** 版本升级回调 */
    @Override
    public void onChangeResult(int code, List<VersionDataBean> datas) {
        // Code 0 with an empty list changes nothing. Otherwise the first entry is copied into
        // UavStaticVar. parseInt throws NumberFormatException when version_code is not a plain
        // integer, for example "12a".
        RonLog.LogE("获取到了升级信息===============");
        if(code == 0) {
            if(datas.size() == 0) {
                return;
            }
            VersionDataBean bean = datas.get(0);
            UavStaticVar.RemoteVersions = bean.version;
            UavStaticVar.RemoteVersionsCode = Integer.parseInt(bean.version_code);
            UavStaticVar.RemoteVersion_Download_url = bean.download_url;
            UavStaticVar.RemoteVersionName = bean.file_name;
            UavStaticVar.RemoteVersionLog = bean.version_log;
            versionUpdateActivity();
        }
    }

    /**
     * Example: remote code 105 against local 104 prepares the download helper when online and
     * shows the dialog unless a download is already flagged. Equal or lower codes do nothing.
     */
    private void versionUpdateActivity() {
        int appVerCode = ToolManager.getVersionCode(GduApplication.getSingleApp());
        if(UavStaticVar.RemoteVersionsCode > appVerCode) {
            checkisupdate();
            if (!UavStaticVar.isDownloading) {
                initVersionsDialog();
            }
        }
    }

    /**
     * Null or empty data hides the banner while keeping its layout space. Otherwise
     * isNewOTAVersion is recomputed from scratch: it is reset, set true if any item has the OTA
     * type key, and the banner is filled and shown.
     */
    @Override
    public void showFirmwares(List<FirmwareUpdateBean> datas) {
        if(datas == null || datas.size() == 0) {
            fcUpdateBanner.setVisibility(View.INVISIBLE);
            return;
        }
        Log.d("devlog","--------->size" + datas.size());
        GlobalVariable.isNewOTAVersion = false;
        for (FirmwareUpdateBean item : datas) {
            if(item.getType() == FirmwareType.OTA_FIRMWARE.getKey()) {
                GlobalVariable.isNewOTAVersion = true;
            }
        }
        firmwareUpdateBanner.setData(datas);
        fcUpdateBanner.setVisibility(View.VISIBLE);
    }

    /**
     * The reply must have err 0 and at least 17 bytes. Trailing zero bytes are dropped and the
     * rest becomes the SN, one char per byte. Example: "AB12" followed by 13 zero bytes gives
     * endIndex 4 and the SN "AB12". Zero bytes inside the SN are kept.
     */
    public void getDroneSNCode() {
        GduApplication.getSingleApp().gduCommunication.getUnique(new SocketCallBack() {
            @Override
            public void callBack(byte b, GduFrame gduFrame) {
                if(b == 0  && gduFrame != null && gduFrame.frame_content != null
                        && gduFrame.frame_content.length >= 17) {
                    StringBuilder businessID = new StringBuilder();
                    byte[] busiData = gduFrame.frame_content;
                    int endIndex = busiData != null ? busiData.length : 0;
                    if(busiData != null ) {
                        // drop trailing zero bytes
                        for (int i = busiData.length -1; i >=0; i--) {
                            // If every byte is zero, the loop never breaks and endIndex stays at
                            // the full length, so the SN becomes that many NUL chars. Bytes above
                            // 0x7F are sign-extended, so 0x80 becomes the char U+FF80.
                            if( busiData[i] != 0) {
                                endIndex = i + 1;
                                break;
                            }
                        }
                        for (int i = 0; i < endIndex; i++) {
                            businessID.append((char) (gduFrame.frame_content[i]));
                        }
                        GlobalVariable.SN = businessID.toString();
                    }
                }

            }
        });
    }

    /**
     * A popup anchored under the menu icon that dims the activity while shown. The context must be
     * an Activity, because the dim and undim code casts it.
     */
    class FindDronePopWindow extends PopupWindow implements View.OnClickListener{
        private View ll_find_drone;
        private View ll_guide;
        private Context context;

        /**
         * getActivity supplies the context, and initialize inflates and wires the content
         * immediately.
         */
        public FindDronePopWindow(Context context) {
            super(context);
            this.context = context;
            initialize();
        }

        private void initialize() {
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_find_drone, null);
            ll_find_drone = contentView.findViewById(R.id.ll_find_drone);
            ll_guide = contentView.findViewById(R.id.ll_guide);
            ll_find_drone.setOnClickListener(this);
            ll_guide.setOnClickListener(this);
            setContentView(contentView);
            initWindow();
        }


        /**
         * Focusable and outside-touchable with a transparent background, so a touch outside closes
         * the popup and the dismiss listener then restores full opacity.
         */
        private void initWindow() {
            // Example: a 1080 px wide screen gives a width of 378 px.
            int windowWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.35);
            setWidth(windowWidth);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setOutsideTouchable(true);
            update();
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha((Activity) context, 1f);
                }
            });
        }

        /**
         * Sets the activity window alpha: 0.3 when shown and 1 on dismiss. FLAG_DIM_BEHIND is
         * added on every call and never cleared.
         */
        public void backgroundAlpha(Activity bgAlpha, float bgAlphaFloat) {
            WindowManager.LayoutParams lp = bgAlpha.getWindow().getAttributes();
            lp.alpha = bgAlphaFloat;
            bgAlpha.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            bgAlpha.getWindow().setAttributes(lp);
        }

        public void showAtBottom(View view) {
            backgroundAlpha((Activity) context, 0.3f);
            // Example: with a 90 px anchor and a 378 px popup, x is 90 - 378 + 30 = -258, so the
            // popup extends left and its right edge sits 30 px past the anchor's right edge. It
            // appears 15 px below the anchor.
            showAsDropDown(view, view.getWidth() - this.getWidth() + view.getWidth() / 3, 15);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_find_drone:

                    break;
            }
        }
    }

    /**
     * The popup exists only after onClick has created it, hence the null check.
     */
    private void showFindDroneMenu() {
        if(findDronePopWindow != null) {
            findDronePopWindow.showAtBottom(iv_find_drone_menu);
        }
    }
}
