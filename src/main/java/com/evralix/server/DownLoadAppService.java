/*
 * Downloads an APK from a URL into the Apk folder under the app's base directory, then opens the
 * system installer for it, showing progress in a custom notification. A static helper starts the
 * service with the URL and file name as extras unless an instance is already running. The copy
 * loop runs in onHandleIntent on the IntentService worker thread. Progress, completion and install
 * go through a Handler built when the service object is constructed, so they run on the main
 * thread. The worker and the handler share the byte counters and the notification.
 */
package com.evralix.server;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evralix.config.GduConfig;
import com.evralix.phonedrone.R;
import com.evralix.util.logs.BBLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

@Deprecated
public class DownLoadAppService extends IntentService {


    /**
     * Extra keys under which the caller passes the download URL and the file name the APK is saved
     * as.
     */
    public static final String APKURL = "apkurl";
    public static final String APKNAME = "apkname";
    private String APK_name;
    private String APK_url;
    public static final String DOWN_APK = "downApk";
    /**
     * Folder the APK is written to; installApk rebuilds the same path from it and APK_name, so
     * both must match between download and install.
     */
    private String DOWNLOAD_PATH = GduConfig.BaseDirectory + File.separator +"Apk";
    /**
     * Bytes written so far; the worker thread updates it and the handler reads it together with
     * fileSize to build the percentage.
     */
    private int downLoadFileSize = 0;
    private int fileSize;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    public DownLoadAppService() {
        super("DownLoadAPPService");
    }

    public DownLoadAppService(String name) {
        super("DownLoadAPPService");
    }


    /**
     * If this class is among the running services it only shows a toast and returns, so a second
     * download is not started while one runs; otherwise it starts the service with the name and
     * URL as extras.
     */
    public static void startDownLoadApkService(Context context, String apkname, String apkurl) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DownLoadAppService.class.getName().equals(service.service.getClassName())) {
                Toast.makeText(context,"已经在下载更新了",Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Intent intent = new Intent(context, DownLoadAppService.class);
        intent.putExtra(DownLoadAppService.APKURL,apkurl);
        intent.putExtra(DownLoadAppService.APKNAME,apkname);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A URL that fails to parse throws MalformedURLException, an IOException, and so ends in
        // the failure notification below.
        APK_url = intent.getStringExtra(APKURL);
        APK_name = intent.getStringExtra(APKNAME);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification must exist before the copy loop, because the handler and the catch
        // block both update mNotification.
        notificationInit();

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(APK_url);
            BBLog.LogE("down_Thread","" + url);
            URLConnection conn = url.openConnection();
            conn.connect();
            is = conn.getInputStream();
            this.fileSize = conn.getContentLength();
            // getContentLength returns -1 when the server sends no length; that case is raised as
            // a failure, since the progress percentage divides by this size.
            if (this.fileSize < 0) {
                throw new IOException("filesize is null");
            }
            if (is == null) {
                throw new RuntimeException("InputStream is null");
            }
            //把数据存入路径+文件名
            File file = new File(DOWNLOAD_PATH, APK_name);
            // Creates the Apk folder on first use and removes an older file of the same name so
            // the download starts from an empty file.
            file.getParentFile().mkdirs();
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            byte buf[] = new byte[1024];
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
            // Counts reads since the last progress message; with a 1024-byte buffer, 500 reads is
            // at most 512000 bytes between notification updates.
            int notifyDownLoadIndex = 0;
            do {
                //循环读取
                int numread = is.read(buf);
                if (numread == -1) {
                    break;
                }
                fos.write(buf, 0, numread);
                downLoadFileSize = downLoadFileSize + numread;

                // 更新进度条
                notifyDownLoadIndex++;
                if (notifyDownLoadIndex == 500) {
                    //每500次更新一次notification
                    notifyDownLoadIndex = 0;
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                }
            } while (true);

            // Sent only after the stream reports end of data; the handler then marks the bar full
            // and launches the installer.
            if (handler != null) {
                handler.sendEmptyMessage(3);
            }

            fos.close();
            is.close();
        } catch (IOException e) {
            // Any IOException, including the missing length above, replaces the notification text
            // with the failure label on the same id 0.
            mNotification.contentView.setTextViewText(R.id.content_view_text, getResources().getString(R.string.Label_Cloud_Media_cancel_fail));
            mNotificationManager.notify(0, mNotification);
            e.printStackTrace();
        } finally {
            // Closing again here releases the streams when an exception skips the close calls
            // above; closing an already closed stream has no effect.
            closeQuietly(fos);
            closeQuietly(is);
        }
    }

    /**
     * Logs rather than rethrows a close failure, so cleanup in finally cannot replace the outcome
     * of the download.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message codes: 2 refreshes the progress, 3 reports completion and installs, -1 shows an
     * error toast, 101 ends the app process, 1 does nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    // 100L makes the product a long: for a 30,000,000-byte file an int product
                    // would pass the int range, while as long 15,000,000 × 100 / 30,000,000 gives
                    // 50.
                    long result = downLoadFileSize * 100L / fileSize;
                    mNotification.contentView.setTextViewText(R.id.content_view_text, result + "%");
                    mNotification.contentView.setProgressBar(R.id.content_view_progress, fileSize, downLoadFileSize, false);
                    mNotificationManager.notify(0, mNotification);
                    break;
                case 3:
                    mNotification.contentView.setTextViewText(R.id.content_view_text, getResources().getString(R.string.Label_Cloud_Media_download_ok));
                    mNotification.contentView.setProgressBar(R.id.content_view_progress, fileSize, fileSize, false);
                    mNotificationManager.notify(0, mNotification);
                    // Runs after the final notify so the completed state is shown before the
                    // installer opens.
                    installApk();
                    break;
                case -1:
                    Toast.makeText(DownLoadAppService.this,"error",Toast.LENGTH_SHORT).show();
                    break;
                case 101:
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
            }
        }

    };

    /**
     * 安装已下载的APK
     *
     */
    private void installApk() {
        // Returns quietly if the file is missing, for example after a failed download.
        File apkfile = new File(DOWNLOAD_PATH, APK_name);
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity is started from a service context, which has no task of its
        // own.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        startActivity(i);
    }

    /**
     * 初始化notification
     */
    private void notificationInit() {
        PendingIntent pendingintent = null;
        pendingintent = PendingIntent.getActivity(this, 0, new Intent(), 0);

        mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        mNotification = new Notification();
        mNotification.icon = R.mipmap.ic_launcher;
        mNotification.tickerText = getResources().getString(R.string.Label_Cloud_Media_download_begin);
        // The custom layout holds the text and progress views that later updates fill in by id.
        mNotification.contentView = new RemoteViews(getPackageName(), R.layout.notification_content);
        mNotification.contentIntent = pendingintent;
        // Every update in this class uses id 0, so each notify call replaces this one notification
        // instead of adding another.
        mNotificationManager.notify(0, mNotification);

    }
}
