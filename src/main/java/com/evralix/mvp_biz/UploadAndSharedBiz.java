package com.evralix.mvp_biz;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.evralix.config.GduConfig;
import com.evralix.config.WebUrlConfig;
import com.evralix.util.BitmapUtil;
import com.evralix.util.RonStringUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes a photo or a video as a topic: gets an upload token and key from the back end,
 * uploads the file (and a video's cover under the same key with ".jpg") to the upload host with
 * the Qiniu SDK, then publishes the topic. Runs on the calling thread, which must not be the main
 * thread: the SDK reports progress and completion there.
 */
public class UploadAndSharedBiz {

    /** Result code of an upload the user cancelled. */
    public static final int CANCELLED = 16;

    /** Key of the uploaded media, set after a successful upload. */
    public String headPathURL;
    /** Id of the published topic. */
    public int uploadTopicId;

    private volatile boolean isCancelled;
    private UploadManager uploadManager;

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    /**
     * @param type GduConfig.Type_IMAGE or GduConfig.Type_MEDIA
     * @return 0 published, 16 cancelled, else the server's error code or -1
     */
    public int upLoad(String filePath, String toInfo, int type, UpProgressHandler progressHandler)
            throws IOException, JSONException, InterruptedException {
        isCancelled = false;
        File file = new File(filePath);
        if (!file.exists()) {
            throw new IOException("no file " + filePath);
        }

        // 1. upload token and key
        Map<String, String> params = ServerApi.tokenParams();
        params.put(WebUrlConfig.type, String.valueOf(type));
        params.put(WebUrlConfig.name, file.getName());
        JSONObject answer = ServerApi.post(WebUrlConfig.Get7NiuTokent, params);
        int error = ServerApi.errorOf(answer);
        if (error != 0) {
            return error;
        }
        JSONObject data = answer.getJSONObject("data");
        String upToken = data.getString("token");
        String key = data.getString("key");

        // 2. the file itself, then a video's cover
        int result = put(file, key, upToken, progressHandler);
        if (result != 0) {
            return result;
        }
        String coverKey = key;
        long duration = 0;
        if (type == GduConfig.Type_MEDIA) {
            coverKey = key.replace(".mp4", ".jpg");
            File cover = coverOf(filePath);
            if (cover != null) {
                result = put(cover, coverKey, upToken, null);
                if (result != 0) {
                    return result;
                }
            }
            duration = durationOf(filePath);
        }

        // 3. the topic
        Map<String, String> topic = ServerApi.tokenParams();
        topic.put("title", toInfo);
        topic.put(WebUrlConfig.type, String.valueOf(type));
        topic.put("media_url", key);
        topic.put("cover", coverKey);
        topic.put(WebUrlConfig.time_length, String.valueOf(duration));
        JSONObject published = ServerApi.post(WebUrlConfig.SendTopic, topic);
        error = ServerApi.errorOf(published);
        if (error == 0) {
            headPathURL = key;
            JSONObject topicData = published.optJSONObject("data");
            uploadTopicId = topicData == null ? 0 : topicData.optInt("id");
        }
        return error;
    }

    /** Uploads one file and waits for the SDK's answer. */
    private int put(File file, String key, String upToken, UpProgressHandler progressHandler)
            throws InterruptedException {
        if (uploadManager == null) {
            String host = WebUrlConfig.UpLoad7niu_URL;
            boolean https = host.startsWith("https://");
            host = host.replaceFirst("^https?://", "");
            Configuration config = new Configuration.Builder()
                    .zone(new FixedZone(new String[]{host}))
                    .useHttps(https)
                    .build();
            uploadManager = new UploadManager(config);
        }
        final CountDownLatch latch = new CountDownLatch(1);
        final int[] result = {ServerApi.NO_ANSWER};
        UploadOptions options = new UploadOptions(null, null, false, progressHandler, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return isCancelled;
            }
        });
        uploadManager.put(file, key, upToken, new UpCompletionHandler() {
            @Override
            public void complete(String k, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    result[0] = 0;
                } else if (info.isCancelled()) {
                    result[0] = CANCELLED;
                }
                latch.countDown();
            }
        }, options);
        latch.await();
        return result[0];
    }

    /** The video's saved thumbnail, made when there is none yet. */
    private File coverOf(String videoPath) {
        File cover = new File(RonStringUtils.createVideoThumbnailName(new File(videoPath).getName()));
        if (cover.exists()) {
            return cover;
        }
        Bitmap bitmap = BitmapUtil.getVideoThumbnail(videoPath, 480, 480, MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        File parent = cover.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            BitmapUtil.saveImageToSD(cover.getPath(), bitmap, 100);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return cover;
    }

    /** Duration in seconds. */
    private long durationOf(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms) / 1000;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
