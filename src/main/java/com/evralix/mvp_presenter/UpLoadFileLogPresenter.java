package com.evralix.mvp_presenter;

import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_biz.FileUploadBiz;
import com.evralix.mvp_biz.ServerApi;
import com.evralix.util.logs.YhLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Uploads the drone's flight log files (VDR files) to the back end on a worker thread; each file
 * the server accepts is deleted.
 */
public class UpLoadFileLogPresenter {

    private static UpLoadFileLogPresenter instance;
    private Thread thread;

    public static synchronized UpLoadFileLogPresenter getInstance() {
        if (instance == null) {
            instance = new UpLoadFileLogPresenter();
        }
        return instance;
    }

    /**
     * @param dirPath folder of the log files
     * @param urlPath upload path under BASEURL
     */
    public synchronized void StartUploading_Log(final String dirPath, final String urlPath) {
        if (thread != null && thread.isAlive()) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (File file : getFileSort(dirPath)) {
                    if (file.length() == 0) {
                        continue;
                    }
                    Map<String, String> params = ServerApi.tokenParams();
                    params.put(WebUrlConfig.type, "log");
                    params.put(WebUrlConfig.installation_id, UavStaticVar.Device_id == null ? "" : UavStaticVar.Device_id);
                    int code = ServerApi.errorOf(FileUploadBiz.upload(urlPath, params, file));
                    YhLog.LogE("upload log " + file.getName() + " result=" + code);
                    if (code == 0) {
                        file.delete();
                    } else if (code == ServerApi.NO_ANSWER) {
                        // No server: the rest waits for the next start.
                        return;
                    }
                }
            }
        });
        thread.start();
    }

    /** The files of a folder, oldest first; empty when the folder does not exist. */
    public static List<File> getFileSort(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return new ArrayList<File>();
        }
        List<File> list = new ArrayList<File>();
        for (File file : files) {
            if (file.isFile()) {
                list.add(file);
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File left, File right) {
                return Long.compare(left.lastModified(), right.lastModified());
            }
        });
        return list;
    }
}
