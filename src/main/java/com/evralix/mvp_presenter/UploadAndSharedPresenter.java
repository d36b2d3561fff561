/*
 * Shares a photo or video through a ShareSDK platform chosen by index, or through the system share
 * sheet, and uploads media in the background while progress goes to the view. startShare reads the
 * media path, cover path, title and platform index from the view. For index 1 it goes through
 * compressVideo, which shares small files directly, refuses very large ones and re-encodes the
 * rest on a worker thread. shareFile then picks the video or image share by media type, and
 * platformActionListener turns each ShareSDK result into a toast. upLoadMedia runs an AsyncTask
 * around UploadAndSharedBiz, and cancelUpload only sets that object's cancel flag.
 */
package com.evralix.mvp_presenter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evralix.config.GduConfig;
import com.evralix.library.GduCompressVideo;
import com.evralix.mvp_biz.UploadAndSharedBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IUploadAndSharedView;
import com.evralix.phonedrone.R;
import com.evralix.share.IShare;
import com.evralix.share.ShareFactory;
import com.evralix.util.PackageUtil;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;
import com.qiniu.android.storage.UpProgressHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class UploadAndSharedPresenter {

    private final int SHARE_CONNECT_TIME_OUT = 5000;
    private final int SHARE_READ_TIME_OUT = 5000;

    /**
     * Created on the compression thread the first time a mid-size video is shared, then reused by
     * dealVideoquality on later calls.
     */
    private GduCompressVideo gduCompressVideo;
    private IUploadAndSharedView iUploadAndSharedView;
    private UploadAndSharedBiz uploadAndSharedBiz;
    private Context mContext;
    private MediaMetadataRetriever mmr;

    /**
     * Holds the most recent upload task; each upLoadMedia call replaces it.
     */
    private UploadAysn uploadAysn;
    private ShareFactory mShareFactory;
    private IShare mShare;

    /**
     * 分享监听回调方法
     */
    PlatformActionListener platformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            // Action -100 shows the not-installed message; every other error shows the generic
            // share failure.
            int resId = (action == -100) ? R.string.ErrorPkgUnInstalled:R.string.ErrorShared;
            iUploadAndSharedView.toastShareResult(resId);
            System.out.println("test onError: " + t.toString());
        }

        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            iUploadAndSharedView.toastShareResult(R.string.SuccessShared);
            System.out.println("test onComplete: " + arg1);

        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            iUploadAndSharedView.toastShareResult(R.string.CancelShared);
            System.out.println("test onCancel: " + arg1);
        }
    };



    public UploadAndSharedPresenter(IUploadAndSharedView iUploadAndSharedView, Context mContext) {
        this.iUploadAndSharedView = iUploadAndSharedView;
        uploadAndSharedBiz = new UploadAndSharedBiz();
        this.mContext = mContext;
        mShareFactory = new ShareFactory();
    }

    public void startShare() {
        int mediaType = iUploadAndSharedView.getMediaType();
        String imagePath = iUploadAndSharedView.getMediaPath();
        String thumbPath = iUploadAndSharedView.getCoverPath();
        String content= iUploadAndSharedView.getShareTitle();
        int shareType = iUploadAndSharedView.getShareIndex();
        // An empty title is replaced by the default share text from the application resources.
        if (TextUtils.isEmpty(content)) {
            content = GduApplication.getSingleApp().getString(R.string.DefualtShared);
        }
        //Twitter 是否已安装
        if(shareType == 5){
            if (!PackageUtil.checkApkExist(mContext, "com.twitter.android")){
                iUploadAndSharedView.toastShareResult(R.string.ErrorPkgUnInstalled);
            }else{
                shareFile(imagePath, thumbPath, content, shareType, mediaType);
            }
        } else if (shareType == 1) {
            compressVideo(mediaType, imagePath, thumbPath, content, shareType);
        } else {
            shareFile(imagePath, thumbPath, content, shareType, mediaType);
        }
    }

    private void compressVideo(final int mediaType, final String imgPath, final String path, final String content, final int shareType) {

        File file = new File(imgPath);
        YhLog.LogE("file.length()=" + file.length());
        // Worked bounds: a 5 MiB file is shared as is, a 120 MiB file is refused with the
        // too-large toast, and a 30 MiB file falls through to compression. So only files from 10
        // MiB up to just under 100 MiB reach the worker thread.
        if (file.length() < 10 * 1024 * 1024 || file.length() >= 100 * 1024 * 1024 ) {

            if (file.length() < 10 * 1024 * 1024) {
                shareFile(imgPath, path, content, shareType, mediaType);
            } else {
                iUploadAndSharedView.toastShareResult(R.string.Label_File_Too_Large);
            }
            return;
        }

        // Compression runs off the caller's thread; showWaitDialog is called with 1 before the
        // work and with 2 on both outcomes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                iUploadAndSharedView.showWaitDialog(1);
                if (gduCompressVideo == null) {
                    gduCompressVideo = new GduCompressVideo();
                }
                // The output is an mp4 in the temp folder under the base directory, named by the
                // current time in milliseconds.
                String outPath = GduConfig.BaseDirectory + File.separator + GduConfig.TempFileName + File.separator + System.currentTimeMillis() + ".mp4";
                int result = dealVideoquality(imgPath, outPath);

                // Sharing the compressed copy needs both a zero result and output still under 10
                // MiB; for example, a 40 MiB input compressed to 12 MiB is refused as too large.
                if (result == 0 && (new File(outPath).length() < 10 * 1024 * 1024)) {
                    iUploadAndSharedView.showWaitDialog(2);
                    shareFile(outPath, path, content, shareType, mediaType);
                } else {
                    iUploadAndSharedView.showWaitDialog(2);
                    iUploadAndSharedView.toastShareResult(R.string.Label_File_Too_Large);
                }
            }
        }).start();

    }


    /**
     * Chooses the ffmpeg preset byte from the video height and input size: heights above 640 use
     * presets 1 to 4 and the others 5 to 8, stepping up at 20, 50 and 80 MiB. For example, a
     * 1080-high 60 MiB file gets 3 and a 480-high 15 MiB file gets 5. A size outside the 10 to 100
     * MiB bands matches nothing and returns -1, which compressVideo treats as failure.
     */
    private int dealVideoquality(String inPath, String outPath) {
        File file = new File(inPath);
        // The retriever is created for each call and released once the metadata has been read.
        if (mmr == null) {
            mmr = new MediaMetadataRetriever();
        }
        mmr.setDataSource(inPath);
        String video_width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String video_height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mmr = null;
        YhLog.LogE("video_width=" + video_width);
        YhLog.LogE("video_height=" + video_height);

        // The height arrives from the retriever as a string and is parsed here; the width is only
        // logged.
        if (Integer.parseInt(video_height) > 640) {
            if (file.length() >= 10 * 1024 * 1024 && file.length() < 20 * 1024 * 1024) {
                return gduCompressVideo.ffmpegCMDRun(inPath, outPath, (byte) 1);
            } else if (file.length() >= 20 * 1024 * 1024 && file.length() < 50 * 1024 * 1024) {
                return gduCompressVideo.ffmpegCMDRun(inPath, outPath, (byte) 2);
            } else if (file.length() >= 50 * 1024 * 1024 && file.length() < 80 * 1024 * 1024) {
                return gduCompressVideo.ffmpegCMDRun(inPath, outPath, (byte) 3);
            } else if (file.length() >= 80 * 1024 * 1024 && file.length() < 100 * 1024 * 1024) {
                return gduCompressVideo.ffmpegCMDRun(inPath, outPath, (byte) 4);
            }
        } else {
            if (file.length() >= 10 * 1024 * 1024 && file.length() < 20 * 1024 * 1024) {
                return gduCompressVideo.ffmpegCMDRun(inPath, outPath, (byte) 5);
            } else if (file.length() >= 20 * 1024 * 1024 && file.length() < 50 * 1024 * 1024) {
                return gduCompressVideo.ffmpegCMDRun(inPath, outPath, (byte) 6);
            } else if (file.length() >= 50 * 1024 * 1024 && file.length() < 80 * 1024 * 1024) {
                return gduCompressVideo.ffmpegCMDRun(inPath, outPath, (byte) 7);
            } else if (file.length() >= 80 * 1024 * 1024 && file.length() < 100 * 1024 * 1024) {
                return gduCompressVideo.ffmpegCMDRun(inPath, outPath, (byte) 8);
            }
        }
        return -1;
    }

    private void shareFile(String imagePath, String thumbPath, String content, int shareType, int mediaType) {
        // Type_MEDIA goes to the video share together with the cover path; any other type is
        // shared as an image, and the cover path is not used.
        if (mediaType == GduConfig.Type_MEDIA) {
            shareLocalVideo(imagePath, thumbPath, content, shareType);
        } else {
            shareLocalImg(imagePath, content, shareType);
        }
    }

    /**
     * 分享本地图片
     * @param imagePath  本地图片路径
     * @param shareType  分享平台类型
     */
    public void shareLocalImg(String imagePath, String content, int shareType) {
        //调用shareSDK 分享
        mShare = mShareFactory.createShare(shareType);
        // A new share object is made by the factory on every call and kept in mShare, and its
        // outcome comes back through platformActionListener.
        mShare.shareLocalImage(imagePath, content, platformActionListener);
    }

    public void shareLocalVideo(String imagePath, String thumbPath, String content, int shareType) {
        //调用shareSDK 分享
        mShare = mShareFactory.createShare(shareType);
        mShare.shareLocalVideo(imagePath, thumbPath, content, platformActionListener);
    }

    /**
     * 取消上传文件
     */
    public void cancelUpload() {
        // This only sets the cancel flag on UploadAndSharedBiz; the AsyncTask held in uploadAysn
        // is not cancelled here.
        uploadAndSharedBiz.setCancelled(true);
    }

    /**
     * 切换平台（主要是切换平台按钮的禁用或者可用 ）
     *
     * @param platForm
     */
    public void changePlatform(int platForm) {
        int type = iUploadAndSharedView.getMediaType();
        // Index 6 opens the system chooser instead of changing buttons. For videos, indexes 1, 3
        // and 4 enable the direct share button and every other index disables it; for images the
        // button is left as it is.
        if (platForm == 6) {
            shareMore(type);
        } else {
            if (type == GduConfig.Type_MEDIA) {
                if (platForm == 4
                        || platForm == 1
                        || platForm == 3) {
                    iUploadAndSharedView.showDirectShareButton(true);
                } else {
                    iUploadAndSharedView.showDirectShareButton(false);
                }
            }
        }
    }

    private void shareMore(int type) {
        Intent intent = new Intent();
        String filePath = iUploadAndSharedView.getMediaPath();
        File shareFile = new File(filePath);
        String content = GduApplication.getSingleApp().getString(com.evralix.R.string.app_name);
        Uri imageUri = null ;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(mContext,
                            "com.evralix.phonedrone.FileProvider", shareFile);

            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(shareFile);
        }
        intent.addFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP));
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TITLE, content);
        intent.putExtra(Intent.EXTRA_SUBJECT, content);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri );

        // The MIME type follows the media type, video/mp4 for Type_MEDIA and image/jpeg otherwise;
        // the app name serves as title, subject and chooser heading.
        intent.setDataAndType(imageUri, type == GduConfig.Type_MEDIA ? "video/mp4" : "image/jpeg");
        mContext.startActivity(Intent.createChooser(intent, content));
    }

    /**
     * 异步上传文件
     *
     * @param filePath
     * @param toInfo
     */
    public void upLoadMedia(String filePath, String toInfo) {
        uploadAysn = new UploadAysn();
        uploadAysn.execute(filePath, toInfo);
    }


    /**
     * Takes the file path and then toInfo as parameters; the view is told on the main thread
     * before and after the upload, and the result stays -1 if the biz call throws.
     */
    private class UploadAysn extends AsyncTask<String, Integer, Integer> {

        /**
         * 子线程执行
         */
        @Override
        protected Integer doInBackground(String... params) {
            String filePath = params[0];
            String toInfo = params[1];
            // The type comes from the extension alone and the check ignores case: "clip.MP4"
            // counts as media, "photo.jpg" as an image.
            int type = filePath.toLowerCase().endsWith(".mp4") ? GduConfig.Type_MEDIA : GduConfig.Type_IMAGE;
            int result = -1;
            try {
                result = uploadAndSharedBiz.upLoad(filePath, toInfo, type, upProgressHandler);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * 子任务执行前
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            iUploadAndSharedView.beginUpload();
        }

        /**
         * 子任务执行后
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // headPathURL and uploadTopicId are read from the biz object after the upload, so they
            // hold whatever upLoad left there.
            iUploadAndSharedView.uploadComplete(result,
                    uploadAndSharedBiz.headPathURL,
                    uploadAndSharedBiz.uploadTopicId);
        }

    }


    /**
     * Passed into each upload, this hands every progress value the uploader reports to the view.
     */
    UpProgressHandler upProgressHandler = new UpProgressHandler() {
        @Override
        public void progress(String s, double v) {
            RonLog.LogE("upProgressHandler:" + v);
            iUploadAndSharedView.uploadProgress(v);
        }
    };


}
