/*
 * Startup screen that runs the app's launch setup and then hands over to MainActivity. onCreate
 * posts message 2; 500 ms later the handler starts the permission request, and a grant runs init,
 * which fills shared config in GlobalVariable and UavStaticVar, probes UDP ports and starts the
 * Wi-Fi connection server. init also posts message 0, which goes through goToDeviceFragment to
 * MainActivity, and message 1 finishes this screen. isPressedBack links the back key to
 * navigation, so a user who leaves early is not sent on.
 */
package com.evralix.mvp_view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.GlobalVariableTest;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.dao.SettingDao;
import com.evralix.firmware.UpgradeUtils;
import com.evralix.mvp_presenter.UpLoadFileLogPresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.server.WifiConnServer;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.SystemUtil;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.BBLog;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;
import com.evralix.util.permissions.PermissionHelp;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Locale;
import java.util.UUID;

/**
 * @title 闪屏界面
 */
public class SplashActivity extends Activity implements View.OnClickListener {
    private static final String SHOWGUIDE = "showGuide";
    private Context mContext;
    private boolean customBoolean;
    private ImageView iv_splash_bg;
    private UsbManager mUsbManager;
    private RelativeLayout rl_guide_new;
    private TextView tv_current_page;
    private TextView tv_guide_next;
    private TextView tv_guide_skip;
    private TextView tv_guide_title;
    private TextView tv_guide_content;
    private ImageView iv_guide_content;
    /**
     * Set once back is pressed; gotoMainActivity checks it, so delayed messages do not open
     * MainActivity after the user has left.
     */
    private boolean isPressedBack;
    /**
     * Chooses in goToDeviceFragment between finishing one second later and finishing at once;
     * copied from customBoolean in initOpenTextMode.
     */
    private boolean isConnectPlan;
    /**
     * Guide step counter starting at 1; onClick increments it before choosing what to show, so the
     * first click shows step 2.
     */
    private int num = 1;
    private PermissionHelp mPermissionHelp;

    /**
     * Setup is not done inline: message 2 is posted with a 500 ms delay and starts the permission
     * flow from the handler.
     */
    protected void onCreate(Bundle savedInstanceState) {
        GlobalVariable.isNormalBoot = true;
        super.onCreate(savedInstanceState);
        mContext = this;
        isPressedBack = false;
        mPermissionHelp = new PermissionHelp(mContext);
        handler.sendEmptyMessageDelayed(2, 500);
    }

    /**
     * Copies each asset under video into the local video cache folder, creating the folder first.
     * Nested finally blocks close both streams even when a read or write fails; an IOException
     * ends the loop and leaves files already copied in place. A file with the same name is
     * overwritten, since FileOutputStream truncates.
     */
    public void writeDefaultVideo2SD() throws IOException {
        String path = GduConfig.BaseDirectory + File.separator + GduConfig.VideoLocalCache;
        File diretory = new File(path);
        if (!diretory.exists()) {
            diretory.mkdirs();
        }
        String files[] = GduApplication.getSingleApp().getAssets().list("video");
        YhLog.LogE( " files.length=" + files.length);
        for (int i = 0; i < files.length; i++) {
            InputStream is = GduApplication.getSingleApp().getAssets().open("video/" + files[i]);
            try {
                FileOutputStream fos = new FileOutputStream(path + File.separator + files[i]);
                try {
                    // read returns -1 at the end of the asset; writing only byteCount bytes keeps
                    // a short last chunk from adding stale buffer bytes.
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取
                        // buffer字节
                        fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                    }
                    fos.flush();// 刷新缓冲区
                } finally {
                    fos.close();
                }
            } finally {
                is.close();
            }
        }
    }


    private void getMemoryApp() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService("activity");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);
        // maxMemory is in bytes, so shifting right by 20 gives whole MiB: 536870912 >> 20 = 512
        // passes the threshold, while 536870911 gives 511 and fails.
        long totalMemorySize = Runtime.getRuntime().maxMemory() >> 20;
        // The flag is set only when the heap limit is at least 512 MiB and the brand differs from
        // the excluded one; every other case clears it.
        if ((totalMemorySize >= 512) && !SystemUtil.getDeviceBrand().equals("vivo")) {
            GlobalVariable.isSupprotFD = true;
        } else {
            GlobalVariable.isSupprotFD = false;
        }
    }


    /**
     * Runs from the permission success callback. initView posts the delayed navigation message
     * before the rest of setup, so the 200 or 1500 ms wait overlaps the work below.
     */
    private void init() {
        initView();
        initData();
        initConfig();
        // Ports are probed only while the data port is still 0, so a later launch in the same
        // process keeps the ports found earlier.
        if (GlobalVariable.UDPSOCKETPORT == 0) {
            getSocketPort();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Display d = ((WindowManager) getApplication().getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay(); // 为获取屏幕宽、高
        Point p = new Point();
        if (Build.VERSION.SDK_INT >= 19) {
            d.getRealSize(p);
        } else {
            d.getSize(p);
        }
        // Width is taken from the y extent and height from the x extent, so the stored values are
        // the display's dimensions swapped.
        GlobalVariable.screenWidth = p.y;
        GlobalVariable.screenHeight = p.x;
        GlobalVariable.screenRealHeight = ToolManager.getHasVirtualKey(getWindowManager());
        GlobalVariable.init();

        // 显示单位设置
        GlobalVariable.showAsInch = SettingDao.getSingle().getIntValue("Label_Unit", 2) == 1;
        GduApplication.getSingleApp().init();
        File file = new File(GduConfig.BaseDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
        // wifi链接服务
        WifiConnServer connServer = new WifiConnServer(GduApplication.getSingleApp());
        // The server is started, then the same instance is registered with the application as
        // Wi-Fi server, USB listener and engine callback, so all three routes reach one object.
        connServer.startConnThread();
        GduApplication.getSingleApp().setWifiConnServer(connServer);
        GduApplication.getSingleApp().zoOnUsbListener = connServer;
        GduApplication.getSingleApp().engineCallBack = connServer;
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
    }

    private void initView() {
        // 200 ms when MainActivity already exists in this process, otherwise 1500 ms; message 0
        // then calls goToDeviceFragment.
        int milliSeconds = GduApplication.getSingleApp().mainActivityHadCreated == true ? 200 : 1500;
        handler.sendEmptyMessageDelayed(0, milliSeconds);
    }

    private void initData() {
        boolean isNotFirstBoot = SPUtils.getBoolean(this,
                "is_not_first_boot");
        System.out.println("test isNotFirstBoot: " + isNotFirstBoot);

        // On the first launch the flag is stored as true and saved firmware info is cleared; later
        // launches read true and skip this block.
        if (!isNotFirstBoot) {
            SPUtils.put(this, "is_not_first_boot", true);
            UpgradeUtils.clearFirmwareInfo();
        }


    }

    /**
     * The callback is set before applyPermission is called; success runs init, failure finishes
     * the activity and ends the process.
     */
    private void applyPermissions() {

        mPermissionHelp.setCallback(new PermissionHelp.PermissionCallback() {
            @Override
            public void onSuccessful() {
                init();
            }

            @Override
            public void onFailure() {
                finish();
                System.exit(0);
            }
        });
        mPermissionHelp.applyPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 300 restarts the permission flow; any other result, including unrelated
        // requests, terminates the process.
        if (requestCode == 300) {
            applyPermissions();
        } else {
            System.exit(0);
        }
    }

    /**
     * Fills UavStaticVar with locale, app version, OS release, device model and a fixed device id
     * string, then runs text-mode setup, the speech SDK and a new UUID, and uploads logs only when
     * a network is available.
     */
    private void initConfig() {
        UavStaticVar.CountryType = getResources().getConfiguration().locale.getCountry();
        String temp = Locale.getDefault().getLanguage();
        // Chinese maps to cn; any other ISO language code passes unchanged, e.g. en stays en.
        UavStaticVar.LanguageType = temp.equals("zh") ? "cn" : temp;
        UavStaticVar.AppVersions = ToolManager.getVersionName(this);
        UavStaticVar.Android_Version = Build.VERSION.RELEASE; // 系统版本信息
        UavStaticVar.Android_Device_Model = Build.MODEL; // 设备型号
        UavStaticVar.Device_id = "Google___";
        initOpenTextMode();
        UavStaticVar.isHasNavigationBar = ToolManager.checkDeviceHasNavigationBar(this);
        initMSCiflytek();
        getUUid();
        if (NetWorkUtils.checkNetwork(this)) {
            UpLoadFileLogPresenter.getInstance().StartUploading_Log(OutPutDroneInfoFileHelper.VDR_FilePath, "/api/other/file_upload");
        }
    }

    private void initTXLiveConfig() {

    }

    private void initMSCiflytek() {
        // The speech SDK gets an appid parameter built from a string resource, with this activity
        // as context.
        SpeechUtility.createUtility(SplashActivity.this, "appid=" + this.getString(R.string.Iflytek_Appid));
    }

    public void getUUid() {
        // A random UUID is made on each call, so every launch gets a new MobileUUid rather than a
        // stored one.
        UUID uuid = UUID.randomUUID();
        UavStaticVar.MobileUUid = uuid.toString();
        BBLog.LogI("getUUid", uuid.toString());
    }

    /**
     * Loads the persisted text-environment, test-server and rotation switches;
     * SwitchAppEnvironment gets the test-server flag, which is false when nothing is stored.
     */
    private void initOpenTextMode() {
        UavStaticVar.isOpenTextEnvironment = SPUtils.getCustomBoolean(this, SPUtils.TEXT_MODE, false);
        boolean isConnectDefault = customBoolean;
        isConnectPlan = isConnectDefault;
        boolean testServerMode = SPUtils.getCustomBoolean(this, SPUtils.TestServerMode, false);
        GlobalVariableTest.isRotate180 = SPUtils.getBoolean(this, SPUtils.ScreenOrientationIsOpen);
        ToolManager.SwitchAppEnvironment(testServerMode);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Bound to the main thread's looper, since the activity is built there. Code 0 moves on, 1
     * finishes this screen, 2 starts permissions and the memory check; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    goToDeviceFragment();
                    break;
                case 1:
                    finish();
                    break;
                case 2:
                    applyPermissions();
                    getMemoryApp();
                    break;
            }
        }
    };

    public void findViews() {
        iv_splash_bg = (ImageView) findViewById(R.id.iv_splash_bg);
        rl_guide_new = (RelativeLayout) this.findViewById(R.id.rl_guide_new);
        tv_current_page = (TextView) this.findViewById(R.id.tv_current_page);
        tv_guide_title = (TextView) findViewById(R.id.tv_guide_title);
        tv_guide_content = (TextView) findViewById(R.id.tv_guide_content);
        iv_guide_content = (ImageView) findViewById(R.id.iv_guide_content);
        tv_guide_next = (TextView) findViewById(R.id.tv_guide_next);
        tv_guide_skip = (TextView) findViewById(R.id.tv_guide_skip);

    }


    public void initLisenter() {
        tv_guide_next.setOnClickListener(this);
        tv_guide_skip.setOnClickListener(this);
    }

    public int getContentView() {
        return R.layout.activity_splash;
    }

    public void initViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Does nothing once back was pressed. CLEAR_TOP brings an existing MainActivity forward and
     * removes activities above it; the custom transition replaces the default animation.
     */
    private void gotoMainActivity() {
        if (!isPressedBack) {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPermissionHelp.onDestroy();
    }


    /**
     * Finds free UDP ports by binding a socket to each candidate and closing it at once; the first
     * success is stored. The data port scans 3000 to 8999 and the image port 7078 to 8999, e.g.
     * with 3000 and 3001 taken the data port becomes 3002. A port is only known free at probe
     * time, and if no bind succeeds the stored value stays unchanged.
     */
    public void getSocketPort() {
        for (int i = 3000; i < 9000; i++) {
            DatagramSocket datagramSocket;
            try {
                datagramSocket = new DatagramSocket(i);
                datagramSocket.close();
                GlobalVariable.UDPSOCKETPORT = i;
                break;
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        RonLog.LogE("分配的数传端口:" + GlobalVariable.UDPSOCKETPORT);
        for (int i = 7078; i < 9000; i++) {
            DatagramSocket datagramSocket;
            try {
                datagramSocket = new DatagramSocket(i);
                datagramSocket.close();
                GlobalVariable.UDPSocketIMGPort = i;
                break;
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        RonLog.LogE("分配的图传端口:" + GlobalVariable.UDPSocketIMGPort);
    }


    @Override
    public void onBackPressed() {
        // super closes the activity; the flag is still set afterwards, so pending delayed messages
        // skip the launch.
        super.onBackPressed();
        isPressedBack = true;
    }


    @Override
    public void onClick(View v) {
        // num 2 to 5 show page 2, 6 to 8 page 3, 9 page 4, 10 to 12 page 5, 13 page 6 with the
        // button relabelled, and 14 leaves the guide. E.g. the twelfth click makes num 13 and
        // shows the last page; the thirteenth leaves. Steps within a page only swap the image.
        switch (v.getId()) {
            case R.id.tv_guide_next:
                num++;
                switch (num) {
                    case 2:
                        tv_current_page.setText(String.valueOf(2));
                        tv_guide_title.setText(getString(R.string.Label_Attention));
                        tv_guide_content.setText(getString(R.string.Label_Attention_Content));
                        iv_guide_content.setImageResource(R.drawable.guide_new2_1);
                        tv_guide_next.setText(getString(R.string.next_step));
                        break;
                    case 3:
                        iv_guide_content.setImageResource(R.drawable.guide_new2_2);
                        break;
                    case 4:
                        iv_guide_content.setImageResource(R.drawable.guide_new2_3);
                        break;
                    case 5:
                        iv_guide_content.setImageResource(R.drawable.guide_new2_4);
                        break;
                    case 6:
                        tv_current_page.setText(String.valueOf(3));
                        tv_guide_title.setText(getString(R.string.Label_Prepare_fly));
                        tv_guide_content.setText(getString(R.string.Label_Prepare_fly_content));
                        iv_guide_content.setImageResource(R.drawable.guide_new3_1);
                        break;
                    case 7:
                        iv_guide_content.setImageResource(R.drawable.guide_new3_2);
                        break;
                    case 8:
                        iv_guide_content.setImageResource(R.drawable.guide_new3_3);
                        break;
                    case 9:
                        tv_current_page.setText(String.valueOf(4));
                        tv_guide_title.setText(getString(R.string.Label_Know_rocker));
                        tv_guide_content.setText(getString(R.string.Label_Know_rocker_content));
                        iv_guide_content.setImageResource(R.drawable.guide_new4_1);
                        break;
                    case 10:
                        tv_current_page.setText(String.valueOf(5));
                        tv_guide_title.setText(getString(R.string.Label_Remote_control));
                        tv_guide_content.setText(getString(R.string.Label_Remote_control_content));
                        iv_guide_content.setImageResource(R.drawable.guide_new5_1);
                        break;
                    case 11:
                        iv_guide_content.setImageResource(R.drawable.guide_new5_2);
                        break;
                    case 12:
                        iv_guide_content.setImageResource(R.drawable.guide_new5_3);
                        break;
                    case 13:
                        tv_current_page.setText(String.valueOf(6));
                        tv_guide_title.setText(getString(R.string.Label_App_control_fly));
                        tv_guide_content.setText(getString(R.string.Label_App_control_fly_content));
                        iv_guide_content.setImageResource(R.drawable.guide_new6_1);
                        tv_guide_next.setText(getString(R.string.LabelComplete));
                        break;
                    case 14:
                        goToDeviceFragment();
                        break;
                }
                break;
            case R.id.tv_guide_skip:
                // Skip leaves from any step without changing num.
                goToDeviceFragment();
                break;
        }
    }

    /**
     * Both branches call gotoMainActivity, which does nothing after back was pressed. With
     * isConnectPlan the screen finishes through message 1 one second later, and the inner branches
     * differ only in the extra transition when MainActivity did not exist yet; otherwise it
     * finishes at once.
     */
    private void goToDeviceFragment() {
        if (isConnectPlan) {
            if (GduApplication.getSingleApp().mainActivityHadCreated) {
                gotoMainActivity();
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                gotoMainActivity();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        } else {
            gotoMainActivity();
            finish();
        }
    }


}
