/* Stand-in for the NoHttp library (not served by any registry): a queue that downloads files on worker threads
   and reports to its listeners on the main thread. */
package com.yolanda.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadQueue {

    private static final int TIMEOUT = 10000;

    private final LinkedBlockingQueue<Task> tasks = new LinkedBlockingQueue<>();
    private final List<Task> running = new ArrayList<>();
    private final Thread[] workers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    private static class Task {
        final int what;
        final DownloadRequest request;
        final DownloadListener listener;

        Task(int what, DownloadRequest request, DownloadListener listener) {
            this.what = what;
            this.request = request;
            this.listener = listener;
        }
    }

    public DownloadQueue(int threadPoolSize) {
        workers = new Thread[Math.max(1, threadPoolSize)];
    }

    public void start() {
        for (int i = 0; i < workers.length; i++) {
            if (workers[i] != null) {
                continue;
            }
            workers[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!stopped) {
                        Task task;
                        try {
                            task = tasks.take();
                        } catch (InterruptedException e) {
                            return;
                        }
                        synchronized (running) {
                            running.add(task);
                        }
                        download(task);
                        synchronized (running) {
                            running.remove(task);
                        }
                    }
                }
            }, "DownloadQueue-" + i);
            workers[i].setDaemon(true);
            workers[i].start();
        }
    }

    public void add(int what, DownloadRequest request, DownloadListener listener) {
        tasks.add(new Task(what, request, listener));
    }

    /** Cancels the waiting and the running downloads; each gets onCancel. */
    public void cancelAll() {
        List<Task> waiting = new ArrayList<>();
        tasks.drainTo(waiting);
        for (Task task : waiting) {
            task.request.cancel();
            postCancel(task);
        }
        synchronized (running) {
            for (Task task : running) {
                task.request.cancel();
            }
        }
    }

    public void stop() {
        stopped = true;
        for (Thread worker : workers) {
            if (worker != null) {
                worker.interrupt();
            }
        }
    }

    private void download(final Task task) {
        final DownloadRequest request = task.request;
        if (request.isCanceled()) {
            postCancel(task);
            return;
        }
        File dir = new File(request.getFileDir());
        final File target = new File(dir, request.getFileName());
        File temp = new File(dir, request.getFileName() + ".nohttp");
        HttpURLConnection conn = null;
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (target.exists()) {
                if (!request.isDeleteOld()) {
                    // Already downloaded: reported as finished straight away.
                    final long length = target.length();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            task.listener.onStart(task.what, false, length, new Headers(null), length);
                            task.listener.onFinish(task.what, target.getPath());
                        }
                    });
                    return;
                }
                target.delete();
            }
            long rangeSize = 0;
            if (request.isRange() && temp.exists()) {
                rangeSize = temp.length();
            } else if (temp.exists()) {
                temp.delete();
            }
            conn = (HttpURLConnection) new URL(request.url()).openConnection();
            conn.setRequestMethod(request.getRequestMethod().name());
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (rangeSize > 0) {
                conn.setRequestProperty("Range", "bytes=" + rangeSize + "-");
            }
            int code = conn.getResponseCode();
            if (code == 416 && rangeSize > 0) {
                // The part on disk is already the whole file.
                temp.renameTo(target);
                postStartAndFinish(task, target, rangeSize);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + request.url());
            }
            final boolean isResume = code == HttpURLConnection.HTTP_PARTIAL && rangeSize > 0;
            if (!isResume) {
                rangeSize = 0;
            }
            long contentLength = conn.getContentLength();
            final long allCount = contentLength < 0 ? 0 : contentLength + rangeSize;
            final long startSize = rangeSize;
            final Headers headers = new Headers(conn.getHeaderFields());
            post(new Runnable() {
                @Override
                public void run() {
                    task.listener.onStart(task.what, isResume, startSize, headers, allCount);
                }
            });

            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp, isResume);
            long done = rangeSize;
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            int len;
            try {
                while ((len = in.read(buffer)) != -1) {
                    if (request.isCanceled()) {
                        postCancel(task);
                        return;
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    if (allCount > 0) {
                        final int progress = (int) (done * 100 / allCount);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    task.listener.onProgress(task.what, progress, allCount);
                                }
                            });
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (allCount > 0 && done < allCount) {
                // The connection ended early: the part stays in the temp file for a resume.
                throw new IOException("connection lost after " + done + " of " + allCount + " bytes");
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    task.listener.onFinish(task.what, target.getPath());
                }
            });
        } catch (final Exception e) {
            if (request.isCanceled()) {
                postCancel(task);
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        task.listener.onDownloadError(task.what, e);
                    }
                });
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postStartAndFinish(final Task task, final File target, final long size) {
        post(new Runnable() {
            @Override
            public void run() {
                task.listener.onStart(task.what, true, size, new Headers(null), size);
                task.listener.onFinish(task.what, target.getPath());
            }
        });
    }

    private void postCancel(final Task task) {
        post(new Runnable() {
            @Override
            public void run() {
                task.listener.onCancel(task.what);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
