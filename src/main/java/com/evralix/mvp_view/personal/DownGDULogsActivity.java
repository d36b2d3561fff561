/*
 * Screen that downloads the drone's log archive to local storage and then offers it for sharing.
 * When the drone is connected, the start button calls clearUpLogs on the communication layer. On
 * reply type 0, a worker thread waits five seconds and downloads the archive over HTTP with
 * downLoadURL. The worker never touches views; it posts message codes to the handler, which moves
 * the progress bar and switches among the four view states in downState. The saved file name is
 * kept in name so the share button can find the same file.
 */
package com.evralix.mvp_view.personal;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.logs.RonLog;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownGDULogsActivity extends BaseActivity {

    private View btn_BeginDown;
    private View btn_sendOut;
    private TextView tv_downLoadProgress;
    private ProgressBar progress_down;
    private String name = "";
    private DownloadQueue downloadQueue;
    /**
     * Created on the main thread as a field initializer, so it handles messages there. The codes
     * are: 99 failure (toast and state 3), 100 finished, 101 started, and 102 for a chunk of
     * msg.obj bytes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 99:
                    Toast.makeText(DownGDULogsActivity.this, R.string.Label_Cloud_Media_download_timeout, Toast.LENGTH_SHORT).show();
                    downState((byte) 3);
                    break;
                case 100:
                    downState((byte) 2);
                    break;
                case 101:
                    downState((byte) 1);
                    break;
                case 102:
                    // Percentage of running bytes over Content-Length, both scaled to KB and
                    // capped at 100. For example, 5120 of 10240 bytes gives 5 / 10 * 100 = 50.
                    downloadLength += (int) msg.obj;
                    int progress = (int) (downloadLength * 1.0f / 1024 / (contentLength * 1.0f / 1024) * 100);
                    progress_down.setProgress(progress > 100 ? 100 : progress);
                    tv_downLoadProgress.setText(getResources().getString(R.string.Label_Downing, progress > 100 ? 100 : progress));
                    break;
            }
        }
    };

    /**
     * NoHttp download callbacks: an error posts 99, start shows state 1, finish shows state 2, and
     * progress sets the bar directly.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadError(int what, Exception exception) {
            handler.sendEmptyMessage(99);
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            downState((byte) 1);
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
            progress_down.setProgress(progress);
            tv_downLoadProgress.setText(getResources().getString(R.string.Label_Downing, progress));
        }

        @Override
        public void onFinish(int what, String filePath) {
            downState((byte) 2);
        }

        @Override
        public void onCancel(int what) {

        }
    };

    @Override
    public int getContentView() {
        return R.layout.activity_down_gdu_logs;
    }

    @Override
    public void findViews() {
        btn_BeginDown = findViewById(R.id.btn_beginDown);
        tv_downLoadProgress = (TextView) findViewById(R.id.tv_downLoadProgress);
        progress_down = (ProgressBar) findViewById(R.id.progress_bar_down);
        btn_sendOut = findViewById(R.id.btn_sendOut);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.Label_DroneLogs));
        downState((byte) 0);

    }

    @Override
    public void initLisenter() {

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_beginDown:

                // Without an active drone connection nothing is requested, and a toast says why.
                if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                    Toast.makeText(this, R.string.Label_NoConnDrone, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The downloading view appears before the drone replies, which hides the start
                // button so it cannot be tapped again.
                downState((byte) 1);
                GduApplication.getSingleApp().gduCommunication.clearUpLogs(new SocketCallBack() {
                    @Override
                    public void callBack(byte type, GduFrame gduFrame) {
                        RonLog.LogE("code:=====" + type);
                        // Only reply type 0 starts the download. Any other type posts 99, which
                        // returns the screen to the failed state with the start button shown.
                        if (type == 0) {
                            // A new thread keeps the 5 s wait and the blocking HTTP read off the
                            // callback's thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    String url = WebUrlConfig.DRONE_URL + "/internal/data/gdulog.tar.gz";
                                    // Over an MGP03_RC_USB connection the archive comes from the
                                    // loopback address on port 7068 instead of the drone URL, with
                                    // the same path.
                                    if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                                        url = "http://127.0.0.1:7068/internal/data/gdulog.tar.gz";
                                    }
                                    try {
                                        sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    downLoadURL(url);
                                }
                            }.start();

                        } else {
                            handler.sendEmptyMessage(99);
                        }
                    }
                });
                break;
            case R.id.btn_sendOut:
                // Shares the file saved by the last downLoadURL, found through the name field.
                shareFile(this, new File(GduConfig.BaseDirectory + "/" + name));
                break;
        }
    }


    public void shareFile(Context context, File file) {

        // File.length() is 0 for a missing file, so a missing file or one under 1 KB is not
        // shared. For example, 800 bytes gives 800/1024 = 0.
        if (file.length()/1024==0){
            return;
        }
        if (file != null && file.exists()) {
            // Sends the file as a stream through the system chooser; FLAG_ACTIVITY_NEW_TASK lets
            // this start from a non-activity context.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType(getMimeType(file.getAbsolutePath()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, ""));

        }
    }

    private static String getMimeType(String path) {
        String type = "";
        android.media.MediaMetadataRetriever mmr = new android.media.MediaMetadataRetriever();

        if (path == null) {
            return "*/*";
        }

        try {
            mmr.setDataSource(path);
            type = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

        } catch (IllegalStateException e) {
            return "*/*";
        } catch (IllegalArgumentException e) {
            return "*/*";
        } catch (RuntimeException e) {
            return "*/*";
        } finally {
            // Once setDataSource has been tried, the retriever is released on every path out of
            // the try; a failure while releasing is only logged.
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(type)) {
            return "*/*";
        }

        return type;
    }

    // 0 初始，1 下载中，2 下载完成，3 下载失败
    private void downState(byte opreate) {
        switch (opreate) {
            case 0:
                btn_BeginDown.setVisibility(View.VISIBLE);
                tv_downLoadProgress.setVisibility(View.GONE);
                progress_down.setVisibility(View.GONE);
                btn_sendOut.setVisibility(View.GONE);
                break;

            // Entering state 1 also resets the bar and text to 0%, so a retry does not show the
            // old progress.
            case 1:
                btn_BeginDown.setVisibility(View.GONE);
                tv_downLoadProgress.setVisibility(View.VISIBLE);
                progress_down.setVisibility(View.VISIBLE);
                btn_sendOut.setVisibility(View.GONE);
                progress_down.setProgress(0);
                tv_downLoadProgress.setText(getResources().getString(R.string.Label_Downing, 0));
                break;
            case 2:
                btn_BeginDown.setVisibility(View.GONE);
                tv_downLoadProgress.setVisibility(View.GONE);
                progress_down.setVisibility(View.GONE);
                btn_sendOut.setVisibility(View.VISIBLE);
                break;

            // Failure shows the same views as the initial state, so the start button is offered
            // again.
            case 3:
                btn_BeginDown.setVisibility(View.VISIBLE);
                tv_downLoadProgress.setVisibility(View.GONE);
                progress_down.setVisibility(View.GONE);
                btn_sendOut.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * contentLength comes from the response header; downloadLength is summed by the handler from
     * 102 messages.
     */
    private int contentLength;
    private int downloadLength;

    public void downLoadURL(String downLoadUrl) {
        // Reset before each download so the 102 messages sum from zero.
        downloadLength = 0;
        name = downLoadUrl.substring(downLoadUrl.lastIndexOf('/') + 1); // the archive keeps its name on the phone
        try {
            File file = new File(GduConfig.BaseDirectory + "/" + name);
            // An earlier copy is deleted before the request, so if the request then fails, no old
            // archive is left under that name.
            if (file.exists()) {
                file.delete();
            }
            URL url = new URL(downLoadUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // A connect or read that stalls longer than 5 s throws, and the catch turns that into
            // message 99.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);

            byte[] buffer = new byte[1024 * 10];

            urlConnection.connect();
            // Any status other than 200 OK posts 99 and leaves the file untouched.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {//如果响应成功


                contentLength = urlConnection.getContentLength();

                handler.sendEmptyMessage(101);

                InputStream inputStream = urlConnection.getInputStream();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                int len = 0;
                while (-1 != (len = inputStream.read(buffer))) {

                    fileOutputStream.write(buffer, 0, len);
                    fileOutputStream.flush();


                    // Each chunk's byte count is posted after it is written and flushed, so the
                    // handler's total follows the bytes on disk.
                    handler.obtainMessage(102, len).sendToTarget();

                }
                handler.sendEmptyMessage(100);
                inputStream.close();
                fileOutputStream.close();
            } else {
                handler.sendEmptyMessage(99);
            }
            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(99);
        }
    }


}
