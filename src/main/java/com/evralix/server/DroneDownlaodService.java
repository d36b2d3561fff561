/*
 * Downloads media items chosen in the media screen to local image or media folders, one request at
 * a time, and reports each stage over EventBus. onStartCommand must run first: it creates the
 * queue and registers for the selection events that feed downLoadLargeFile. Each accepted item
 * becomes a NoHttp request plus a MyDownloadTask in the static tasks list, both keyed by the same
 * what number, which the callbacks use to find the task. When the list empties, the finished items
 * are posted as one batch and the per-batch lists are cleared.
 */
package com.evralix.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.PlanType;
import com.evralix.event.DownloadListEvent;
import com.evralix.event.DownloadListenerEvent;
import com.evralix.event.DronDownloadEvent;
import com.evralix.event.DronDownloadSingleEvent;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.cloudmedia.LandMediaFragment;
import com.evralix.mvp_view.cloudmedia.MyDownloadTask;
import com.evralix.util.logs.YhLog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.download.RestDownloadRequest;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DroneDownlaodService extends Service {

    FileDownloadQueueSet queueSet;
    /**
     * Shared by all instances and the static helpers; as a copy-on-write list, each loop below
     * walks a snapshot, so removing entries while iterating does not throw
     * ConcurrentModificationException.
     */
    static final List<BaseDownloadTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * Items finished in the current batch; posted and cleared once tasks becomes empty.
     */
    private ArrayList<MultiMediaItemBean> hasDownList = new ArrayList<>();
    int counter = 0;
    /**
     * FileDownloader callbacks that post the same DownloadListenerEvent codes as the NoHttp
     * listener below: 2 on start, 3 on progress, 6 on pause or a finished file, 4 when the batch
     * is done, 1 on error.
     */
    private FileDownloadLargeFileListener fileDownloadLargeFileListener =
            new FileDownloadLargeFileListener() {

                @Override
                protected void started(BaseDownloadTask task) {
                    super.started(task);
                    EventBus.getDefault().post(new DownloadListenerEvent(2, -1, task.getId(), null, -1));
                }

                @Override
                protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    // The event carries the service's what counter, the id last handed out in
                    // downLoadLargeFile, not a value read from task.
                    EventBus.getDefault().post(new DownloadListenerEvent(3, what, 0, "", 0));
                    YhLog.LogE("soFarBytes=" + soFarBytes);
                }

                @Override
                protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    EventBus.getDefault().post(new DownloadListenerEvent(6, 0, 0, "", 0));
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    // The task's tag is cast to the item for this file; leftover temporary image
                    // and cached video files with the same name are then deleted.
                    hasDownList.add((MultiMediaItemBean) task.getTag());
                    tasks.remove(task);
                    String fileName = task.getFilename();
                    EventBus.getDefault().post(new DownloadListenerEvent(6, 0, 0, fileName, 0));
                    File file = new File(GduConfig.BaseDirectory + File.separator + GduConfig.ImageTempFileName + "/" + fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    File file1 = new File(GduConfig.BaseDirectory + File.separator + GduConfig.VideoLocalCache + "/" + fileName);
                    if (file1.exists()) {
                        file1.delete();
                    }

                    // Only when no task remains is the batch announced, after which both lists are
                    // reset for the next selection.
                    if (tasks.size() == 0) {
                        EventBus.getDefault().post(new DownloadListEvent(hasDownList));
                        EventBus.getDefault().post(new DownloadListenerEvent(4, -1, 0, fileName, -1));
                        hasDownList.clear();
                        downList.clear();
                    }

                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    YhLog.LogE("download error :" + e.getMessage());
                    // The failed task is paused and dropped from the list, then the items finished
                    // so far are posted ahead of error code 1.
                    task.pause();
                    tasks.remove(task);
                    EventBus.getDefault().post(new DownloadListEvent(hasDownList));
                    EventBus.getDefault().post(new DownloadListenerEvent(1, -1, -1, null, -1));

                }

                @Override
                protected void warn(BaseDownloadTask task) {

                }

                @Override
                protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                }
            };

    /**
     * Last id handed out; each new request increments it, so the first gets 1 and the next 2, and
     * it is not reset while the service lives.
     */
    private int what;
    /**
     * The most recent selection; each selection event replaces it.
     */
    private ArrayList<MultiMediaItemBean> downList;
    private DownloadQueue downloadQueue;
    private DownloadRequest downloadRequest;

    public DroneDownlaodService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Built once per service instance; both plan types get a queue of one, so requests
        // download one after another.
        if (downloadQueue == null) {
            if (GlobalVariable.planType == PlanType.O2Plan_Gek) {
                downloadQueue = NoHttp.newDownloadQueue(1);
            } else {
                downloadQueue = NoHttp.newDownloadQueue(1);
            }
        }

        // Guarded so repeated start commands do not register the same subscriber twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Subscribe
    public void onEventMainThread(DronDownloadEvent event) {
        // Keeps only items that are selected and have a non-empty path, in adapter order.
        if (event.getCurrentFrag() != null) {
            LandMediaFragment currentFrag = event.getCurrentFrag();
            downList = new ArrayList<>();
            for (int i = 0; i < currentFrag.adapterMultiMediaRecycler.data.size(); i++) {
                MultiMediaItemBean itemBean = currentFrag.adapterMultiMediaRecycler.data.get(i);
                if (itemBean.isSelect && !TextUtils.isEmpty(itemBean.path)) {
                    downList.add(itemBean);
                }
            }
            //开始Task
            if (downList.get(0).type == 1) {
                // The first item's type picks the folder for the whole batch: type 1 goes to the
                // image folder, anything else to the media folder, so a mixed selection lands in
                // one folder.
                downLoadLargeFile(downList, GduConfig.BaseDirectory + "/" + GduConfig.ImageFileName);
            } else {
                downLoadLargeFile(downList, GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName);
            }
            // Leaves selection mode on the fragment once the requests are queued.
            event.getCurrentFrag().changeSelectType(false);
        }
    }

    @Subscribe
    public void onEventMainThread(DronDownloadSingleEvent event) {
        // Same path as a batch selection but for one item, and the fragment's selection mode is
        // not touched.
        MultiMediaItemBean itemBean = event.getItemBean();
        if (itemBean != null) {
            downList = new ArrayList<>();
            downList.add(itemBean);
            //开始Task
            if (downList.get(0).type == 1) {
                downLoadLargeFile(downList, GduConfig.BaseDirectory + "/" + GduConfig.ImageFileName);
            } else {
                downLoadLargeFile(downList, GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName);
            }
        }
    }


    long mPreviousTime = 0;
    private void downLoadLargeFile(List<MultiMediaItemBean> downList, String path) {

        File fileJpg = new File(path);
        if (!fileJpg.exists()) {
            fileJpg.mkdirs();
        }

        // An item whose path equals the URL of a task still in the list is skipped; finished and
        // failed tasks have left the list, so their items can be requested again.
        for (int i = 0; i < downList.size(); i++) {
            boolean isExist = false;
            for (BaseDownloadTask task : tasks) { //排除重复的下载任务
                if (task.getUrl().equals(downList.get(i).path)) {//同一个地址
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                // The new what serves as both the queue's request id and the MyDownloadTask id,
                // which is how the callbacks match a request to its task.
                what++;
                DownloadRequest downloadRequests = new RestDownloadRequest(downList.get(i).path, RequestMethod.GET,
                        path,  downList.get(i).name, true, false);
                // The item rides along as the request's tag so completion can report which item
                // finished.
                downloadRequests.setTag(downList.get(i));
                MyDownloadTask downloadTask = new MyDownloadTask(downloadRequests, what);
                tasks.add(downloadTask);
                downloadQueue.add(what, downloadRequests, downloadListener);
            }
        }

    }

    public DownloadListener downloadListener = new DownloadListener() {


        @Override
        public void onDownloadError(int what, Exception exception) {
            for (BaseDownloadTask task : tasks) { // the failed download may be asked for again
                if (((MyDownloadTask) task).getDownloadID() == what) {
                    tasks.remove(task);
                }
            }
            // After the failed task is removed, every request on the queue held by GduApplication
            // is cancelled, then error code 1 is posted.
            GduApplication.getSingleApp().downloadQueue.cancelAll();
            EventBus.getDefault().post(new DownloadListenerEvent(1, -1, -1, null, -1));
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            mPreviousTime = System.currentTimeMillis();

            EventBus.getDefault().post(new DownloadListenerEvent(2, -1, what, null, -1));
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {

            MyDownloadTask downloadTask = null;
            // Finds the task by id; if none matches, only the progress event is posted.
            for (BaseDownloadTask task : tasks) {
                MyDownloadTask downloadTask1 = (MyDownloadTask) task;
                if (downloadTask1.getDownloadID() == what) {
                    downloadTask = downloadTask1;
                    break;
                }
            }
            if (downloadTask != null) {
                downloadTask.updateProgress(progress, fileCount);
            }

            EventBus.getDefault().post(new DownloadListenerEvent(3, what, 0, "", 0));
        }

        @Override
        public void onFinish(int what, String filePath) {
            // 下载完成。
            MyDownloadTask downloadTask = null;
            for (BaseDownloadTask task : tasks) {
                MyDownloadTask downloadTask1 = (MyDownloadTask) task;
                if (downloadTask1.getDownloadID() == what) {
                    downloadTask = downloadTask1;
                    break;
                }
            }
            // A finish whose id is no longer in tasks, such as one removed through removeAllTask,
            // posts nothing.
            if (downloadTask == null) {
                return;
            }

            YhLog.LogE("下载完成");
            hasDownList.add((MultiMediaItemBean) downloadTask.getTag());
            tasks.remove(downloadTask);
            // Only the file name is kept; it goes into the event and names the temporary and
            // cached copies deleted next.
            String fileName = new File(filePath).getName();
            EventBus.getDefault().post(new DownloadListenerEvent(6, 0, 0, fileName, 0));
            File file = new File(GduConfig.BaseDirectory + File.separator + GduConfig.ImageTempFileName + "/" + fileName);
            if (file.exists()) {
                file.delete();
            }
            File file1 = new File(GduConfig.BaseDirectory + File.separator + GduConfig.VideoLocalCache + "/" + fileName);
            if (file1.exists()) {
                file1.delete();
            }

            // The batch is complete: DownloadListEvent with all finished items, then code 4 with
            // the last file name, then both lists are cleared.
            if (tasks.size() == 0) {
                EventBus.getDefault().post(new DownloadListEvent(hasDownList));
                EventBus.getDefault().post(new DownloadListenerEvent(4, -1, 0, fileName, -1));
                hasDownList.clear();
                downList.clear();
            }

        }

        @Override
        public void onCancel(int what) {
            EventBus.getDefault().post(new DownloadListenerEvent(6, 0, 0, "", 0));
        }
    };

    /**
     * Returns the shared list itself, so callers see and change the same tasks this service
     * tracks.
     */
    public static List<BaseDownloadTask> getTasks() {
        return tasks;
    }

    /**
     * Cancels and removes each task; iteration runs over a snapshot, so removing inside the loop
     * is allowed.
     */
    public static void removeAllTask() {
        if (tasks != null && tasks.size() > 0) {
            for (BaseDownloadTask task : tasks) {
                task.cancel();
                removeTask(task);
            }
        }
    }

    public static void removeTask(BaseDownloadTask task) {
        tasks.remove(task);
    }

    @Override
    public void onDestroy() {
        // After this, selection events are no longer received until the service starts again.
        EventBus.getDefault().unregister(this);
        if (downloadQueue != null) {
            downloadQueue.stop();
        }
        super.onDestroy();
    }
}
