package com.evralix.mvp_view.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evralix.dao.TokenDao;
import com.evralix.mvp_view.helper.RealControlHelper.O2ControlHelper;
import com.evralix.phonedrone.R;
import com.evralix.remotecontrol.ZOUsbAccessor;
import com.evralix.server.ControlServer;
import com.evralix.server.WifiConnServer;
import com.evralix.socket.GduCommunication;
import com.evralix.usb_lib.AccessoryEngine;
import com.evralix.usb_lib.HostEngine;
import com.evralix.usb_lib.IAccessoryEngineCallBack;
import com.evralix.util.UserInfoUtils;
import com.evralix.views.RonToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadQueue;

/**
 * The application: holds the singletons the screens share (the drone link, the Wi-Fi connection
 * server, the toast, the user info, the image loader options) and the account token.
 */
public class GduApplication extends Application {

    private static GduApplication singleApp;
    public static Context context;

    /** The phone's position when the main screen first found it (0 until then). */
    public static double gpsLat;
    public static double gpsLon;

    /** The drone link; made by init() once the permissions are granted. */
    public GduCommunication gduCommunication;
    public WifiConnServer wifiConnServer;
    public ControlServer controlServer;
    public AccessoryEngine accessoryEngine;
    public HostEngine hostEngine;
    public IAccessoryEngineCallBack engineCallBack;
    public ZOUsbAccessor.OnUsbListener zoOnUsbListener;
    public O2ControlHelper o2ControlHelper;
    public RonToast toast;
    public DownloadQueue downloadQueue;
    public boolean mainActivityHadCreated;

    private UserInfoUtils userInfoUtils;
    private RcConnListener rcConnListener;
    /** Whether the user allowed downloads over the mobile network for this run. */
    private boolean canUsePhoneNet;

    private DisplayImageOptions imageOption;
    private DisplayImageOptions optionsHead;
    private DisplayImageOptions optionsPhoto;

    private Handler mainHandler;
    private Toast shortToast;

    /** Told when the remote control's link to the drone comes or goes. */
    public interface RcConnListener {
        void isConn(boolean isConn);
    }

    public static GduApplication getSingleApp() {
        return singleApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        singleApp = this;
        context = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        initImageLoader();
    }

    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .build();
        ImageLoader.getInstance().init(config);
        imageOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        optionsHead = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_head)
                .showImageForEmptyUri(R.drawable.default_head)
                .showImageOnFail(R.drawable.default_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Large local pictures (drawable:// and file://): not kept in memory, scaled to the view.
        optionsPhoto = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Sets up what needs the granted permissions: the drone link and its control server, the
     * app-wide toast and the download queue. Called by the splash screen.
     */
    public void init() {
        if (gduCommunication == null) {
            gduCommunication = new GduCommunication();
        }
        if (controlServer == null) {
            controlServer = new ControlServer();
        }
        if (toast == null) {
            toast = new RonToast(this);
        }
        if (downloadQueue == null) {
            downloadQueue = NoHttp.newDownloadQueue(3);
        }
    }

    /** Shows a short message; may be called from any thread. */
    public void show(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (shortToast == null) {
                    shortToast = Toast.makeText(GduApplication.this, msg, Toast.LENGTH_SHORT);
                } else {
                    shortToast.setText(msg);
                }
                shortToast.show();
            }
        });
    }

    /** The signed-in account's token, "" when nobody is signed in. */
    public String getToken() {
        return new TokenDao().getToken();
    }

    public void setToken(String token) {
        new TokenDao().saveToken(token);
    }

    public synchronized UserInfoUtils getUserInfoUtils() {
        if (userInfoUtils == null) {
            userInfoUtils = new UserInfoUtils();
        }
        return userInfoUtils;
    }

    public WifiConnServer getWifiConnServer() {
        return wifiConnServer;
    }

    public void setWifiConnServer(WifiConnServer wifiConnServer) {
        this.wifiConnServer = wifiConnServer;
    }

    public void setRcConnListener(RcConnListener rcConnListener) {
        this.rcConnListener = rcConnListener;
    }

    public RcConnListener getRcConnListener() {
        return rcConnListener;
    }

    public boolean isCanUsePhoneNet() {
        return canUsePhoneNet;
    }

    public void setCanUsePhoneNet(boolean canUsePhoneNet) {
        this.canUsePhoneNet = canUsePhoneNet;
    }

    /** Options for pictures of topics and media. */
    public DisplayImageOptions getImageOption() {
        return imageOption;
    }

    /** Options for user pictures, with the default head while loading or missing. */
    public DisplayImageOptions getOptionsHead() {
        return optionsHead;
    }

    /** Options for large local pictures. */
    public DisplayImageOptions getOptionsPhoto() {
        return optionsPhoto;
    }
}
