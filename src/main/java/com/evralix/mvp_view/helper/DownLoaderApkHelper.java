/*
 * Downloads one APK from a URL into a folder under GduConfig.BaseDirectory and launches the system
 * installer when the download finishes. updateApk checks connectivity and network type, then
 * either starts at once or asks first through a confirmation dialog. startUploadApk raises the
 * global download flag, builds a progress notification and streams the file on a background
 * thread. For progress that thread posts numeric codes to the handler, which redraws the
 * notification, clears the flag and calls installApk on completion. fileSize and downLoadFileSize
 * are written by the worker thread and read by the handler.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evralix.config.GduConfig;
import com.evralix.config.UavStaticVar;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.HttpUtil;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.dialog.GeneralDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownLoaderApkHelper {
    private String APK_name;              //要下载的APK名称
    private String APK_url;    //要下载的APK地址
    /**
     * The target file path is this string followed directly by APK_name.
     */
    private String DOWNLOAD_PATH = GduConfig.BaseDirectory + File.separator + "Apk";
    /**
     * The total length reported by the server; it is set on the worker thread and read by the
     * handler when drawing progress.
     */
    private int fileSize;                                //包.apk大小
    /**
     * Bytes written so far; updateApk resets this to zero on a repeat call once a notification
     * exists.
     */
    private int downLoadFileSize = 0;
    private NotificationManager mNotificationManager;   //通知栏管理
    private Notification mNotification;
    private DialogUtils dialogUtils;
    private Activity activity;
    private ActivityManager manager;
    private String startupload;

    public DownLoaderApkHelper(Activity activity, String url, String name) {
        this.activity = activity;
        APK_url = url;
        APK_name = name;
        startupload = this.activity.getResources().getString(R.string.text_download_begin);
        dialogUtils = new DialogUtils(this.activity);
        manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);    //获取系统服务

    }

    /**
     * The handler is created without an explicit Looper, so it runs on the thread that constructs
     * the helper. Code 1 does nothing, 2 redraws progress, 3 marks completion and installs, -1
     * reports failure and 101 kills the app process.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    break;
                case 2:    //更新进度
                    // Multiplying by 100L keeps the math in long, because an int product would
                    // overflow above about 21 MB. For example, 512000 of 2048000 bytes gives 25%.
                    long x = downLoadFileSize * 100L / fileSize;
                    mNotification.contentView.setTextViewText(R.id.content_view_text, x + "%");
                    mNotification.contentView.setProgressBar(R.id.content_view_progress, fileSize, downLoadFileSize, false);
                    // Reusing notification id 0 updates the same entry instead of adding new ones.
                    mNotificationManager.notify(0, mNotification);
                    break;
                case 3:    //下载完毕后安装
                    mNotification.contentView.setTextViewText(R.id.content_view_text, activity.getResources().getString(R.string.text_download_complete));
                    mNotification.contentView.setProgressBar(R.id.content_view_progress, fileSize, fileSize, false);
                    mNotificationManager.notify(0, mNotification);
                    // Clearing the shared flag before installing lets another download start.
                    UavStaticVar.isDownloading = false;
                    installApk();
                    break;
                case -1:
                    Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                    UavStaticVar.isDownloading = false;
                    break;
                case 101:
                    android.os.Process.killProcess(android.os.Process.myPid());//关闭app
                    break;
            }
        }

    };

    /**
     * 更新APP
     */
    public void updateApk() {
        // On a repeat call, the existing notification is reset to its starting text and an empty
        // bar before downloading again.
        if (mNotificationManager != null) {
            mNotification.contentView.setTextViewText(R.id.content_view_text, startupload);
            mNotification.contentView.setProgressBar(R.id.content_view_progress, fileSize, 0, false);
            mNotificationManager.notify(0, mNotification);
            downLoadFileSize = 0;
        }
        if (NetWorkUtils.checkNetwork(activity)) {   //是否连接到网络
            int networkType = HttpUtil.getNetworkType();
            // Type 1 downloads at once and type 2 asks first; any other type does nothing.
            switch (networkType) {
                case 1:    //直接更新
                    startUploadApk();
                    break;
                case 2:    //确认后再下载
                    showConfirmDownDialog();
                    break;
            }
        } else {
            dialogUtils.CreateToastDialog(activity.getResources().getString(R.string.sdInfo_str));        //无网络访问
        }
    }


    //启动下载apk
    private void startUploadApk() {
        dialogUtils.Toast(activity.getResources().getString(R.string.toast_apk_down));        //开始下载提示
        // The global flag is raised here and cleared only by handler codes 3 and -1.
        UavStaticVar.isDownloading = true;
        // The notification must exist before the thread starts, because both the handler and the
        // failure path write into it.
        notificationInit();      //开始下载后，显示进度条通知
        new Thread() {
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    File file;
                    URL url = new URL(APK_url);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    is = conn.getInputStream();
                    fileSize = conn.getContentLength();
                    // getContentLength returns -1 when the length is unknown. Throwing an
                    // IOException sends that case down the failure path and keeps fileSize
                    // positive for the percentage division.
                    if (fileSize <= 0) {
                        throw new IOException("无法获知文件大小");
                    }
                    if (is == null) {
                        throw new RuntimeException("inputStream is null");
                    }
                    file = new File(DOWNLOAD_PATH + APK_name);
                    // An earlier copy is deleted so the new download starts from an empty file.
                    if (file.exists()) {    //判断文件是否存在,若存在，删除文件
                        file.delete();
                    }

                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int num = 0;
                    int len = 0;
                    if (handler != null) {
                        handler.obtainMessage(1).sendToTarget();
                    }
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);      //每次写入buffer[]
                        downLoadFileSize = downLoadFileSize + len;
                        num++;
                        // Progress is posted once every 500 reads, so with a 1024-byte buffer at
                        // most 512000 bytes pass between notification updates.
                        if (num == 500) {
                            num = 0;
                            if (handler != null) {
                                handler.obtainMessage(2).sendToTarget();
                            }
                        }
                    }
                    if (handler != null) {
                        handler.obtainMessage(3).sendToTarget();
                    }
                    fos.close();
                    //关闭读取流
                    is.close();
                } catch (IOException e) {
                    // The failure text is written to the notification here; code -1 then shows a
                    // toast and clears the download flag.
                    mNotification.contentView.setTextViewText(R.id.content_view_text, activity.getResources().getString(R.string.notice_download_failed));
                    mNotificationManager.notify(0, mNotification);
                    handler.obtainMessage(-1).sendToTarget();
                    e.printStackTrace();
                } finally {
                    // Both streams are closed here as well, so they are also released on the
                    // failure path.
                    try { if (fos != null) fos.close(); } catch (IOException ignored) { }
                    try { if (is != null) is.close(); } catch (IOException ignored) { }
                }
                super.run();
            }

        }.start();
    }

    /**
     * 显示确认下载Dialog
     */
    private void showConfirmDownDialog() {
        // Downloading starts only from the positive button; the negative button does nothing.
        GeneralDialog netWorkDownDialog = new GeneralDialog(activity, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                startUploadApk();
            }

            @Override
            public void negativeOnClick() {
            }
        };
        netWorkDownDialog.setTitleText(R.string.text_upgrade_or_not);
        netWorkDownDialog.setContentText(R.string.text_upgrade_confirm_network_download);
        netWorkDownDialog.show();
    }

    //开始安装apk
    private void installApk() {
        File file = new File(DOWNLOAD_PATH + APK_name);
        // If the downloaded file is missing, nothing happens.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= 24) {   //7.0以后FileProvider 获取uri
                // 参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String mAuthority = "com.evralix.phonedrone.FileProvider";    //FileProvider
                Uri apkUri = FileProvider.getUriForFile(activity, mAuthority, file);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            }
            activity.startActivity(intent);
        }

    }

    //初始化显示通知栏
    private void notificationInit() {
        //PendingIntent 跳转动作
        PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, new Intent(), 0);
        mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Notification();
        // AUTO_CANCEL removes the entry when the user taps it.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotification.icon = R.mipmap.ic_launcher;
        mNotification.tickerText = startupload;
        //通知栏显示所用到的布局文件
        mNotification.contentView = new RemoteViews(activity.getPackageName(), R.layout.notification_content);
        mNotification.contentIntent = contentIntent;
        mNotificationManager.notify(0, mNotification);
        handler.obtainMessage(1).sendToTarget();
    }

}
