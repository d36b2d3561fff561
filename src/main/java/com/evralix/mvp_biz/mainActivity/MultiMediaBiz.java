/*
 * Builds the lists behind a photo and video gallery. Local lists come from fixed folders under
 * GduConfig.BaseDirectory, and remote lists are fetched over HTTP from the drone and parsed from
 * JSON. Each list builder turns entries into MultiMediaItemBean objects, sorts them newest first
 * with FileComparator, then walks the list inserting a month header (null path, empty name) before
 * the first entry of each calendar month. Remote entries are matched by file name against local
 * folders to flag files already downloaded or cached. save2Cover separately writes a video
 * thumbnail at a path derived from the video, regenerating it only when the video is newer.
 */
package com.evralix.mvp_biz.mainActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.util.BitmapUtil;
import com.evralix.util.HttpUtil;
import com.evralix.util.RonStringUtils;
import com.evralix.util.logs.RonLog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance state is limited to two public file filters, a default type code and a date formatter;
 * save2Cover is static and needs no instance.
 */
public class MultiMediaBiz {

    /**
     * Orders items by lastModified descending, so the newest comes first. Collections.sort is
     * stable, so items with equal times keep the order in which their folders were read.
     */
    public class FileComparator implements Comparator<MultiMediaItemBean> {

        @Override
        public int compare(MultiMediaItemBean left, MultiMediaItemBean right) {
            if (left.lastModified > right.lastModified) {
                return -1;
            } else if (left.lastModified == right.lastModified) {
                return 0;
            } else {
                return 1;
            }
        }

    }

    /**
     * The name is lowercased first, so .JPG or .Png files pass as well.
     */
    public FileFilter fileFilter = new FileFilter() {

        @Override
        public boolean accept(File file) {
            String name = file.getName().toLowerCase();
            return (name.endsWith(".jpg") || name.endsWith(".png"));
        }
    };


    /**
     * Accepts names ending in .mp4, case-insensitively.
     */
    public FileFilter fileVideoFilter = new FileFilter() {

        @Override
        public boolean accept(File file) {
            String name = file.getName().toLowerCase();
            return name.endsWith(".mp4");
        }
    };
    /**
     * Type code given to local images; the remote photo query writes the same value 1 directly.
     */
    private Integer defaultType = 1;
    /**
     * Used only by strTime2long. SimpleDateFormat is not synchronized, so calls sharing this
     * instance must not overlap.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 读取本地的原始图片和缓存图片，按时间排序并插入月份头标
     *
     * @return
     */
    public ArrayList<MultiMediaItemBean> getImageListAndSort() {
        // Collects images from the originals folder and then the cache folder. A missing folder or
        // a null listing adds nothing, so the result may be empty but is never null.
        ArrayList<MultiMediaItemBean> result = new ArrayList<MultiMediaItemBean>();

        // 先读取原始图片
        File rawDir = new File(GduConfig.BaseDirectory + "/" + GduConfig.ImageFileName);
        if (rawDir.exists()) {
            File[] files = rawDir.listFiles(fileFilter);
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File imageFile = files[i];
                    MultiMediaItemBean imageItem = new MultiMediaItemBean();
                    imageItem.name = imageFile.getName();
                    imageItem.path = imageFile.getPath();
                    // For an image the cover is the file itself.
                    imageItem.coverPath = imageFile.getPath();
                    imageItem.lastModified = imageFile.lastModified();
                    imageItem.type = defaultType;
                    if (imageFile.getName().endsWith("_.jpg")) {// 带_后缀是未下源的照片，即原始照片。
                        imageItem.HadDownSource = false;
                    } else {
                        imageItem.HadDownSource = true;
                    }
                    result.add(imageItem);
                }
            }
        }

        // 读取缓存的图片
        File rawTempDir = new File(GduConfig.BaseDirectory + "/" + GduConfig.ImageTempFileName);
        if (rawTempDir.exists()) {
            File[] files = rawTempDir.listFiles(fileFilter);
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File imageFile = files[i];
                    MultiMediaItemBean imageItem = new MultiMediaItemBean();
                    imageItem.name = imageFile.getName();
                    imageItem.path = imageFile.getPath();
                    imageItem.coverPath = imageFile.getPath();
                    imageItem.lastModified = imageFile.lastModified();
                    // Cached images do not set HadDownSource here, so they keep the bean's
                    // default.
                    imageItem.type = defaultType;
                    result.add(imageItem);
                }
            }
        }

        // 排序
        Collections.sort(result, new FileComparator());

        // 插入月分头标
        long lastMonthTimes = 0;
        // cal is reused and cleared before each conversion so that no field from the previous item
        // carries into the next month start.
        Calendar cal = Calendar.getInstance();
        int i = 0;
        while (true) {
            // The size is re-read on every pass because inserts grow the list; an empty list exits
            // at once and gets no headers.
            if ((result.size() - 1) < i) {
                break;
            }
            MultiMediaItemBean imageItem = result.get(i);
            // A new month starts at the first item and at any item older than the current header's
            // month start, which relies on the newest-first order. For example, items from the
            // 20th and 5th of one month and the 28th of the month before become: header, 20th,
            // 5th, header, 28th.
            if (i == 0 || imageItem.lastModified < lastMonthTimes) {
                cal.clear();
                cal.setTimeInMillis(imageItem.lastModified);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                cal.clear();
                // After clear() only year, month, day, hour and minute are set, so seconds and
                // milliseconds are zero. The header time is therefore midnight on the 1st in the
                // default time zone.
                cal.set(year, month, 1, 0, 0);
                lastMonthTimes = cal.getTimeInMillis();
                MultiMediaItemBean monthItem = new MultiMediaItemBean();
                monthItem.lastModified = lastMonthTimes;
                monthItem.path = null;
                monthItem.name = "";

                result.add(i, monthItem);
                // The header now sits at i and the item at i+1; stepping by two skips both, so the
                // item is not tested again against the header it just produced.
                i += 2;
                continue;
            }

            i++;
        }

        return result;
    }


    /*
     * 
     * 查询本地视频列表，参数为false时一并读取合并模块的视频
     */
    public ArrayList<MultiMediaItemBean> getVideoListAndSort(boolean includeVideoMokuai) {
        // start_time feeds the minimum-duration check at the end.
        long start_time=SystemClock.currentThreadTimeMillis();
        // Reads .mp4 files from the originals and download cache folders, and from the merge
        // folder only when includeVideoMokuai is false. Only originals get HadDownSource true, and
        // only non-originals get a coverPath.
        ArrayList<MultiMediaItemBean> result = new ArrayList<MultiMediaItemBean>();

        // 先读取原始视频
        File rawDir = new File(GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName);
        if (rawDir.exists()) {
            File[] files = rawDir.listFiles(fileVideoFilter);
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File imageFile = files[i];
                    MultiMediaItemBean imageItem = new MultiMediaItemBean();
                    imageItem.name = imageFile.getName();
                    imageItem.path = imageFile.getPath();
                    imageItem.lastModified = imageFile.lastModified();
                    // Videos use type 2 here and in queryVideo2Drone; images use 1.
                    imageItem.type = 2;
                    imageItem.HadDownSource = true;
                    result.add(imageItem);
                }
            }
        }

        // 读取缓存下载视频
        File ViedeoTempDir = new File(GduConfig.BaseDirectory + "/" + GduConfig.VideoLocalCache);
        if (ViedeoTempDir.exists()) {
            File[] files = ViedeoTempDir.listFiles(fileVideoFilter);
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File imageFile = files[i];
                    MultiMediaItemBean imageItem = new MultiMediaItemBean();
                    imageItem.name = imageFile.getName();
                    imageItem.path = imageFile.getPath();
                    imageItem.coverPath = imageFile.getPath();
                    imageItem.lastModified = imageFile.lastModified();
                    imageItem.type = 2;
                    result.add(imageItem);
                }
            }
        }

        if (!includeVideoMokuai) {
            // 读取合并模块的视频
            File viedeoMergeDir = new File(GduConfig.BaseDirectory + "/" + GduConfig.ViedoMerge);
            if (viedeoMergeDir.exists()) {
                File[] files = viedeoMergeDir.listFiles(fileVideoFilter);
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File imageFile = files[i];
                        MultiMediaItemBean imageItem = new MultiMediaItemBean();
                        imageItem.name = imageFile.getName();
                        imageItem.path = imageFile.getPath();
                        imageItem.coverPath = imageFile.getPath();
                        imageItem.lastModified = imageFile.lastModified();
                        imageItem.type = 2;
                        result.add(imageItem);
                    }
                }
            }
        }

        // 排序
        Collections.sort(result, new FileComparator());

        // 插入月分头标
        long lastMonthTimes = 0;
        // Same month-header pass as getImageListAndSort; see the worked example there.
        Calendar cal = Calendar.getInstance();
        int i = 0;
        while (true) {
            if ((result.size() - 1) < i) {
                break;
            }
            MultiMediaItemBean imageItem = result.get(i);
            if (i == 0 || imageItem.lastModified < lastMonthTimes) {
                cal.clear();
                cal.setTimeInMillis(imageItem.lastModified);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                cal.clear();
                cal.set(year, month, 1, 0, 0);
                lastMonthTimes = cal.getTimeInMillis();
                MultiMediaItemBean monthItem = new MultiMediaItemBean();
                monthItem.lastModified = lastMonthTimes;
                monthItem.path = null;
                monthItem.name = "";

                result.add(i, monthItem);
                i += 2;
                continue;
            }

            i++;
        }
        long end_time=SystemClock.currentThreadTimeMillis();
        // SystemClock.currentThreadTimeMillis counts this thread's running time rather than wall
        // time. Whenever that is under 1000 ms the call blocks for a further full second, so it
        // belongs off the UI thread.
        if((end_time-start_time)<1000){// 执行不足1秒时休眠1秒
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * @param path       视频路径，及mp4
     * @param videoPath  无后缀的
     * @param RawLastModified 原始视频的最新时间
     */
    public static void save2Cover(String path, String videoPath,long RawLastModified) {
        // The cover path is derived from videoPath by RonStringUtils.createVideoThumbnailName and
        // derived again for the save below from the same argument, so both point at the same file.
        File coverFile = new File(RonStringUtils.createVideoThumbnailName(videoPath));

        if (coverFile.exists()) {
            // 如果当前封面比视频要新就不更新了
            if(coverFile.lastModified()>RawLastModified){
                return ;
            }
            // An out-of-date cover is deleted before regeneration, so if no thumbnail can be
            // extracted below, the video is left with no cover at all.
            coverFile.delete();

        } else {
            // For a first cover the parent folders are created, so the save below has somewhere to
            // write.
            File coverFilePre = coverFile.getParentFile();
            if (!coverFilePre.exists()) {
                coverFilePre.mkdirs();
            }
        }


        RonLog.LogE("开始创建封面。。。。");
        // The frame is read from path, the actual mp4, while videoPath only determines where the
        // cover is written. The save uses quality 100, and an IOException there is only printed.
        Bitmap bitmap = BitmapUtil.getVideoThumbnail(path, 480, 480,
                MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap == null) {// 视频缩略图没有获取到
            return;
        } else {
            try {
                RonLog.LogE("开始保存封面。。。。");
                BitmapUtil.saveImageToSD(RonStringUtils.createVideoThumbnailName(videoPath), bitmap, 100);
                RonLog.LogE("保存封面结束。。。。");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * MediaMetadataRetriever reports the duration in milliseconds. If opening the source throws,
     * timeStr stays -1 and so does the result. The retriever is released in finally either way.
     */
    private int getMp4Legnth(final String url) {

        String timeStr = "-1";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {

            retriever.setDataSource(url);
            timeStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return Integer.parseInt(timeStr);
    }

    /**
     * Converts yyyy-MM-dd HH:mm:ss text to epoch milliseconds in the default time zone, and
     * returns 0 when the text does not parse.
     */
    private long strTime2long(String time) {
        try {
            Date date = simpleDateFormat.parse(time);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }




    /**
     * 从飞机端查询照片列表
     *
     * @param context
     * @param startPos 文件下标
     */
    public List<MultiMediaItemBean> queryImg2Drone(Context context, int startPos) {
        // Returns null both when the drone sends no response and when any parsing step throws. An
        // empty data array gives an empty list, so callers must handle both cases.
        List<MultiMediaItemBean> result = new ArrayList<MultiMediaItemBean>();
        try {
            String resultStr = "";
            // With the USB remote-controller connection the drone service is reached on local port
            // 7068; otherwise it is reached through WebUrlConfig.DRONE_URL. startPos is passed
            // straight through as the file index to list from.
            if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                resultStr = HttpUtil.sendGet("http://127.0.0.1:7068/uav.cgi?op=select&type=pic&startPos=" + startPos);
            } else {
                resultStr = HttpUtil.sendGet(WebUrlConfig.DRONE_URL + "/uav.cgi?op=select&type=pic&startPos=" + startPos);
            }
            if (resultStr == null) {
                return null;
            }

            Calendar cal = Calendar.getInstance();
            File fileDir = new File(GduConfig.BaseDirectory + "/" + GduConfig.ImageFileName); // 本地照片
            // listFiles gives null when the photo folder is missing, which the name-matching loop
            // below tolerates.
            File[] files = fileDir.listFiles(fileFilter);

            JSONObject jsonObject = new JSONObject(resultStr);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject imageItem = jsonArray.getJSONObject(i);
                String path = imageItem.getString("path"); // 图片路径
                String size = imageItem.getString("size"); // 文件的字节数
                String thumb = imageItem.getString("thumb"); // 图片缩略图
                String title = imageItem.getString("title");
                String created = imageItem.getString("created");

                // The capture time comes from the title, not from created. The second underscore
                // segment and the third, up to its first dot, are joined into 17 digits read as
                // yyyyMMddHHmmssSSS. A title with fewer than three segments throws, and the whole
                // query then returns null.
                String[] times = title.split("_");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                Date d = formatter.parse(times[1] + times[2].split("\\.")[0]);

                long lastModifyTime = d.getTime();

                MultiMediaItemBean imageItemBean = new MultiMediaItemBean();
                imageItemBean.path = path;
                imageItemBean.lastModified = lastModifyTime;
                // lastModified_Str keeps created without its fractional part after the dot.
                imageItemBean.lastModified_Str = created.split("\\.")[0];
                imageItemBean.type = 1; // 1 照片 2:视频
                imageItemBean.coverPath = thumb;
                imageItemBean.name = title;
                imageItemBean.size = size;

                if (files != null) {
                    for (int j = 0; j < files.length; j++) {
                        File tempFile = files[j];
                        // A photo counts as downloaded when a local file has exactly the same name
                        // as its title.
                        if (imageItemBean.name.equals(tempFile.getName())) {
                            imageItemBean.showHadDowned = true;
                        }
                    }
                }
                result.add(imageItemBean);
            }

            // 排序
            Collections.sort(result, new FileComparator());

            // 插入月分头标
            long lastMonthTimes = 0;
            // Same month-header pass as the local lists, using the Calendar created above.
            int i = 0;
            while (true) {
                if ((result.size() - 1) < i) {
                    break;
                }
                MultiMediaItemBean imageItem = result.get(i);
                if (i == 0 || imageItem.lastModified < lastMonthTimes) {
                    cal.clear();
                    cal.setTimeInMillis(imageItem.lastModified);
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    cal.clear();
                    cal.set(year, month, 1, 0, 0);
                    lastMonthTimes = cal.getTimeInMillis();
                    MultiMediaItemBean monthItem = new MultiMediaItemBean();
                    monthItem.lastModified = lastMonthTimes;
                    monthItem.path = null;
                    monthItem.name = "";

                    result.add(i, monthItem);
                    i += 2;
                    continue;
                }

                i++;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one malformed title, drops the whole page rather than
            // skipping that entry.
            return null;
        }

        return result;

    }

    public List<MultiMediaItemBean> queryVideo2Drone(Context context, int startPos) {
        // Video counterpart of queryImg2Drone, with the same null and empty results; it also
        // checks the download cache folder.
        List<MultiMediaItemBean> result = new ArrayList<MultiMediaItemBean>();
        RonLog.LogE("开始查询视频列表");
        try {
            String resultStr = "";
            if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                resultStr = HttpUtil.sendGet("http://127.0.0.1:7068/uav.cgi?op=select&type=video&startPos=" + startPos);
            } else {
                resultStr = HttpUtil.sendGet(WebUrlConfig.DRONE_URL + "/uav.cgi?op=select&type=video&startPos=" + startPos);
            }
            if (resultStr == null) {
                return null;
            }

            Calendar cal = Calendar.getInstance();
            File fileDir = new File(GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName); // 本地视频路径
            File[] files = fileDir.listFiles(fileVideoFilter);

            //缓存视频
            File fileCacheDir = new File(GduConfig.BaseDirectory + "/" + GduConfig.VideoLocalCache); // 缓存视频路径
            File[] fileCaches = fileCacheDir.listFiles(fileVideoFilter);

            JSONObject jsonObject = new JSONObject(resultStr);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // Video times come from created with its fractional part removed, parsed by one
            // formatter reused across all entries.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject imageItem = jsonArray.getJSONObject(i);
                String path = imageItem.getString("path"); // 视频路径
                String size = imageItem.getString("size"); // 文件的字节数
                String thumb = imageItem.getString("thumb"); // 图片缩略图
                String title = imageItem.getString("title");
                String created = imageItem.getString("created");
                // 去除毫秒部分
                Date d = formatter.parse(created.split("\\.")[0]);
                long lastModifyTime = d.getTime();

                MultiMediaItemBean imageItemBean = new MultiMediaItemBean();
                imageItemBean.path = path;
                imageItemBean.lastModified = lastModifyTime;
                imageItemBean.lastModified_Str = created.split("\\.")[0];
                imageItemBean.type = 2; // 1 照片 2:视频
                imageItemBean.coverPath = thumb;
                imageItemBean.name = title;
                imageItemBean.size = size;

                //本地已下载的视频标记为已下载并读取时长
                if (files != null) {

                    for (int j = 0; j < files.length; j++) {
                        File tempFile = files[j];
                        if (imageItemBean.name.equals(tempFile.getName())) {
                            imageItemBean.showHadDowned = true;
                            // Each matching local original is opened with MediaMetadataRetriever
                            // to read its duration, so a page with many downloaded videos costs
                            // one metadata read per match.
                            imageItemBean.duration = getMp4Legnth(tempFile.getPath());
                        }
                    }
                }

                //设置该文件是否在缓存中存在
                if (fileCaches != null) {
                    for (int j = 0; j < fileCaches.length; j++) {
                        File tempFile1 = fileCaches[j];
                        // isTransprintExit marks a cached copy with the same name. It is set
                        // independently of showHadDowned, so both can be true.
                        if (imageItemBean.name.equals(tempFile1.getName())) {
                            imageItemBean.isTransprintExit = true;
                        }
                    }
                }
                result.add(imageItemBean);
            }

            // 排序
            Collections.sort(result, new FileComparator());

            // 插入月分头标
            long lastMonthTimes = 0;
            // Month headers are inserted as in the other builders.
            int i = 0;
            while (true) {
                if ((result.size() - 1) < i) {
                    break;
                }
                MultiMediaItemBean imageItem = result.get(i);
                if (i == 0 || imageItem.lastModified < lastMonthTimes) {
                    cal.clear();
                    cal.setTimeInMillis(imageItem.lastModified);
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    cal.clear();
                    cal.set(year, month, 1, 0, 0);
                    lastMonthTimes = cal.getTimeInMillis();
                    MultiMediaItemBean monthItem = new MultiMediaItemBean();
                    monthItem.lastModified = lastMonthTimes;
                    monthItem.path = null;
                    monthItem.name = "";

                    result.add(i, monthItem);
                    i += 2;
                    continue;
                }

                i++;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // As with photos, one bad entry makes the whole page come back as null.
            return null;
        }

        return result;
    }
}
