/*
 * Lets the user trim a local video by dragging two handles over a strip of frame thumbnails. It
 * returns either the original path or a newly clipped file to the caller through setResult. Handle
 * x positions become milliseconds by scaling them against the strip width and the duration
 * MediaPlayer reports, and that same ratio drives seeking, the selection length label and the clip
 * range. A background progress thread polls the VideoView about every 100 ms and posts to
 * MyHandler, which moves the playhead, loops playback back to the left handle and shows or hides
 * the save dialog. Thumbnail extraction and strip merging run off the UI thread, and clipping is
 * handed to TuSDKMovieClipper, whose listener closes the screen when it finishes.
 */
package com.evralix.mvp_view.locaolmedia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.evralix.config.GduConfig;
import com.evralix.mvp_view.base.Base2Activity;
import com.evralix.mvp_view.helper.VideoEditHelper;
import com.evralix.phonedrone.R;
import com.evralix.server.RonThread;
import com.evralix.util.DialogUtils;
import com.evralix.util.logs.YhLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lasque.tusdk.api.movie.postproc.muxer.TuSDKMovieClipper;
import org.lasque.tusdk.api.movie.postproc.muxer.TuSDKMovieClipper.TuSDKMovieClipperListener;
import org.lasque.tusdk.api.movie.postproc.muxer.TuSDKMovieClipper.TuSDKMovieClipperOption;
import org.lasque.tusdk.api.movie.postproc.muxer.TuSDKMovieClipper.TuSDKMovieSegment;
import org.lasque.tusdk.api.video.retriever.TuSDKVideoImageExtractor;
import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.video.editor.TuSDKTimeRange;

/**
 * 视频裁切Activity
 */
public class VideoCutActivity extends Base2Activity implements OnTouchListener, OnClickListener {

    private FrameLayout videoContainerFl;
    private VideoView myVideoView;
    private FrameLayout videoProgressBar;
    private ImageView myProgressimg;//缩略图
    private ImageView mProgressBarIv;//进度条
    private TextView timeProgressTv;//进度文字
    private ImageView mYellowIv;//黄色
    private ImageView pauseIv;//暂停标志
    private TextView timeTv;//时间文字
    private Button confirmBtn;//确认按钮
    /**
     * Full video length in milliseconds, set when the player is prepared and 0 before that; every
     * pixel-to-time conversion in the class multiplies by it.
     */
    private int videoDuration;
    /**
     * Filled from the "video_id" extra and passed as the result code to both setResult calls.
     */
    private int RESULT_CODE_NO;
    /**
     * Length of the current selection in milliseconds, recomputed in setVideoProgress.
     */
    private int cutVideoDuration;
    private TuSDKMovieClipper mMovieClipper;
    private TuSDKTimeRange mCuTimeRange;
    private String savePath;
    private Thread cutThread;
    private List<Bitmap> bitmapList;
    private Bitmap thumbnail;


    private ImageView leftCutterIv;
    private ImageView rightCutterIv;
    /**
     * Current x of the two handles, re-read on each focus change and updated on each accepted drag
     * move.
     */
    private float leftX;
    private float rightX;
    /**
     * Outer limits for the handles, captured on the first focus change while firstLeftX is still
     * 0.
     */
    private float firstLeftX;
    private float firstRightX;
    private DialogUtils dialogUtils;
    private final int MSG_UPDATE_PROGRESS = 0;
    private String TAG = "videocut";
    /**
     * Cleared in onDestroy, which is how the background runnables and the progress thread learn to
     * stop posting.
     */
    public MyHandler handler = new MyHandler(this);
    private String mVideoUrl = "/storage/emulated/0/ProFlight/Video/ProdroneVideo1458291384707.mp4";//传过来的视频路径
    private RonThread progressThread;
    /**
     * Selection start in milliseconds; endPostion below is the matching end and is shown as the
     * total in the progress label.
     */
    private long startPostion;
    private boolean isPause = false;
    private int curPosition = 0;
    /**
     * Pixel width of the thumbnail strip, the divisor that maps a handle x to a time.
     */
    private float progressWidth;
    /**
     * True while a handle is held down, which stops the progress thread from moving the playhead.
     */
    private boolean isSetProgress = false;
    private long endPostion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mVideoUrl and the result code are set from the extras before super.onCreate runs.
        Intent intent2 = getIntent();
        if (intent2 != null) {
            Bundle bundle = intent2.getExtras();
            mVideoUrl = bundle.getString("path");
            RESULT_CODE_NO = bundle.getInt("video_id");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        setImmerseLayout(findViewById(R.id.common_title));
        super.onResume();
        // Playback starts at 1000 ms. The prepared callback then records the duration, resets the
        // selection to the whole video and starts the progress thread only if none is running.
        if (!mVideoUrl.equals("")) {
            myVideoView.setVideoPath(mVideoUrl);
            myVideoView.seekTo(1000);
            myVideoView.start();
            // 设置循环播放
            myVideoView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping keeps playback going past the file's end, while the progress thread
                    // separately jumps back to the left handle before it reaches the right one.
                    mp.setLooping(true);
                    videoDuration = mp.getDuration();
                    cutVideoDuration = videoDuration;
                    endPostion = videoDuration;
                    startPostion = 0;
                    timeTv.setText(formatTime(videoDuration));
                    if (progressThread == null) {
                        progressThread = new MyProgressThread();
                        progressThread.start();
                    }
                }
            });
        }
    }

    @Override
    public void findViews() {
        myVideoView = (VideoView) findViewById(R.id.my_video_surface);
        videoProgressBar = (FrameLayout) findViewById(R.id.ll_video_progress);
        myProgressimg = (ImageView) findViewById(R.id.iv_my_progress_img);
        mProgressBarIv = (ImageView) findViewById(R.id.iv_progress_bar);
        mYellowIv = (ImageView) findViewById(R.id.iv_float_yellow);
        pauseIv = (ImageView) findViewById(R.id.iv_video_play);
        timeTv = (TextView) findViewById(R.id.tv_time_length);
        timeProgressTv = (TextView) findViewById(R.id.tv_progress_time);
        videoContainerFl = (FrameLayout) findViewById(R.id.fl_video_container);
        confirmBtn = (Button) findViewById(R.id.btn_vc_confirm);
        videoContainerFl.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        leftCutterIv = (ImageView) findViewById(R.id.iv_left_cutter);
        rightCutterIv = (ImageView) findViewById(R.id.iv_right_cutter);
        leftCutterIv.setOnTouchListener(this);
        rightCutterIv.setOnTouchListener(this);
        // One range object is reused for every clip; startMovieClipper overwrites its start and
        // end.
        mCuTimeRange = new TuSDKTimeRange();
        dialogUtils = new DialogUtils(this);

        // 获取视频缩略图集合
        getVideoThumbList();
    }

    @Override
    public void initViews() {
        getTitleTv().setText(R.string.video_edit_single_title);
    }

    @Override
    public void initLisenter() {

    }

    @Override
    public void onHeadBack(View view) {
        super.onHeadBack(view);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Handle positions are re-read on every focus change. The first pass also records the
        // limits and the strip width, which stay 0 until layout has run.
        leftX = leftCutterIv.getX();
        rightX = rightCutterIv.getX();
        if (firstLeftX == 0) {
            firstLeftX = leftX;
            firstRightX = rightX;
            progressWidth = myProgressimg.getWidth();
        }
        super.onWindowFocusChanged(hasFocus);
    }


    /*********
     * description ：Get image list for video
     *****************/
    public void getVideoThumbList() {
        // Requests six frames, each 56 dp square, asynchronously. When all of them have loaded,
        // the list is stored and merged on a new thread, so bitmapList is read only after the
        // delegate fires.
        final TuSdkSize mSize = TuSdkSize.create(TuSdkContext.dip2px(56), TuSdkContext.dip2px(56));
        TuSDKVideoImageExtractor extractor = TuSDKVideoImageExtractor.createExtractor();
        extractor.setOutputImageSize(mSize);
        // 设置视频源
        extractor.setVideoDataSource(TuSDKMediaDataSource.create(mVideoUrl));
        // 设置抽帧数量
        extractor.setExtractFrameCount(6);

        // 异步提取视频帧
        extractor.asyncExtractImageList(new TuSDKVideoImageExtractor.TuSDKVideoImageExtractorDelegate() {
            @Override
            public void onVideoImageListDidLoaded(List<Bitmap> bitmap) {
                bitmapList = bitmap;
                new Thread(mergeBitmapRun).start();
            }

            @Override
            public void onVideoNewImageLoaded(Bitmap bitmap) {

            }
        });
    }

    /**********
     * description ：Merge the extracted video frames into one strip image
     *****************/
    private Runnable mergeBitmapRun = new Runnable() {
        @Override
        public void run() {
            // Frames are joined left to right, and each call widens the strip by one frame plus a
            // 10 px gap. The first two entries are read without a size check, and the strip is
            // posted as message what 1 only when there are more than two frames.
            Bitmap tb = null;
            YhLog.LogE("bitmapList=" + bitmapList.size());
            tb = mergeBitmap(bitmapList.get(0), bitmapList.get(1));
            if (bitmapList.size() > 2) {
                for (int i = 2; i < bitmapList.size(); i++) {
                    tb = mergeBitmap(tb, bitmapList.get(i));
                }

                if (handler != null && tb != null) {
                    handler.obtainMessage(1, tb).sendToTarget();
                }
            }

        }
    };

    /**
     * The result is as tall as the first bitmap and w1 + w2 + 10 wide, with the second drawn after
     * a 10 px gap. Two 150 px frames give a 310 px strip, and a third frame makes it 470 px.
     */
    private Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        Bitmap bitmap = Bitmap
                .createBitmap(firstBitmap.getWidth() + secondBitmap.getWidth() + 10, firstBitmap.getHeight(), firstBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(firstBitmap, new Matrix(), null);
        canvas.drawBitmap(secondBitmap, firstBitmap.getWidth() + 10, 0, null);
        return bitmap;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on either handle is consumed, so the move and up events of a drag keep
        // arriving.
        int id = v.getId();
        moveCutter(id, event);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_video_container:
                // Pausing stores the position so that the resume branch can seek back to it before
                // starting again.
                if (!isPause) {
                    curPosition = myVideoView.getCurrentPosition();
                    myVideoView.pause();
                    isPause = true;
                    pauseIv.setVisibility(View.VISIBLE);
                } else {
                    myVideoView.seekTo(curPosition);
                    myVideoView.start();
                    isPause = false;
                    pauseIv.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_vc_confirm:
                // Handle x values are scaled to milliseconds and compared with the full length.
                // With a 10000 ms video, a 500 px strip and handles at 100 and 400 px, start is
                // 2000, end is 8000 and time is |8000 − 2000 − 10000| = 4000, so clipping runs.
                long start = (long) (leftX * videoDuration / progressWidth);
                long end = (long) (rightX * videoDuration / progressWidth);
                long time = Math.abs(end - start - videoDuration);
                // A difference of 999 ms or less returns the untouched file path. Otherwise, a
                // selection whose label reads formatTime(0), meaning it is under one second, is
                // refused with a toast.
                if (time > 999) {
                    if (timeTv.getText().toString().equals(formatTime(0))) {
                        Toast.makeText(this, R.string.video_cut_too_short, Toast.LENGTH_LONG).show();
                    } else {
                        startMovieClipper();
                    }
                } else {
                    Intent it = new Intent();
                    it.putExtra("path", mVideoUrl);
                    setResult(RESULT_CODE_NO, it);
                    finish();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 开始裁切视频
     */
    private void startMovieClipper() {
        // 初始化视频裁切控制器
        if (mMovieClipper == null) {
            // The clipper is built once per activity, writing to a timestamped file in the temp
            // video folder; the folder is created first if missing.
            TuSDKMovieClipperOption lOption = new TuSDKMovieClipperOption();

            // 文件地址
            savePath = GduConfig.BaseDirectory + File.separator + GduConfig.VideoTempFileName + "/cut" + System.currentTimeMillis() + ".mp4";
            File file = new File(GduConfig.BaseDirectory + File.separator + GduConfig.VideoTempFileName);
            if (!file.exists()) {
                file.mkdirs();
            }

            lOption.savePath = savePath;
            // 视频文件地址
            lOption.srcUri = Uri.parse(mVideoUrl);
            lOption.listener = mClipperProgressListener;

            mMovieClipper = new TuSDKMovieClipper(lOption);
        }

        /** 第一步：根据选择的时间段获取Segement（扣除） **/
        TuSDKTimeRange beginEndRange = mCuTimeRange;
        // beginEndRange is the same object as mCuTimeRange, so the start and end written here are
        // the values getSegmentList reads.
        long start = (long) (leftX * videoDuration / progressWidth);
        long end = (long) (rightX * videoDuration / progressWidth);
        mCuTimeRange.start = start;
        mCuTimeRange.end = end;

        /**
         * 第一步：根据选择的时间段获取<code>Segement</code>
         */
        List<TuSDKMovieSegment> aSegments = getSegmentList(beginEndRange);

        /**
         * 第一步 （附加）：过滤视频源中无效的Segement
         */
        filterInvalidSegment(aSegments);

        /** 第二步：开始编辑切除Segement模式 **/
        mMovieClipper.startEdit(aSegments);
    }

    TuSDKMovieClipperListener mClipperProgressListener = new TuSDKMovieClipperListener() {

        // 裁切完成
        @Override
        public void onDone(String savePath) {
            // On success the wait dialog is closed and the field savePath built in
            // startMovieClipper, not the callback argument, is returned under "path". The progress
            // thread is stopped before the activity finishes.
            handler.sendEmptyMessage(5);
            Intent lIntent = new Intent();
            lIntent.putExtra("path", VideoCutActivity.this.savePath);
            setResult(RESULT_CODE_NO, lIntent);
            progressThread.stopThread();
            progressThread = null;
            finish();
        }

        // 裁切出现错误
        @Override
        public void onError(Exception e) {
            // An error closes the screen without setting a result.
            finish();
        }

        // 开始裁切
        @Override
        public void onStart() {
            // Message what 4 opens the saving dialog on the UI thread.
            handler.sendEmptyMessage(4);
        }

        @Override
        public void onCancel() {

        }
    };

    private Runnable getScrollViewBitmapRun = new Runnable() {
        @Override
        public void run() {
            thumbnail = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(mVideoUrl, 3), 120, 80);
            Bitmap videoThumbnail = VideoEditHelper.getVideoThumbnail(mVideoUrl);
            if (videoThumbnail != null && handler != null) {
                handler.obtainMessage(1, videoThumbnail).sendToTarget();
            }
        }
    };

    /**
     * 通过剪切时间段获取List<Segement>
     *
     * @return List<TuSDKMovieSegment>
     * @param cutTimeRange 剪切时间段
     */
    public List<TuSDKMovieSegment> getSegmentList(TuSDKTimeRange cutTimeRange) {
        // Returns null when no clipper exists; startMovieClipper creates the clipper before
        // calling this.
        if (cutTimeRange == null || mMovieClipper == null)
            return null;

        // 定义截取Segement的开始和结束时间
        long startTime = 0;
        long endTime = 0;

        // 获取第一个Segment
        startTime = 0;
        // Builds the parts outside the selection, converting milliseconds to microseconds. Handles
        // at 2000 and 8000 ms in a 10000 ms video give segments 0–2,000,000 and
        // 8,000,000–10,000,000. The parameter is only null-checked; the times come from
        // mCuTimeRange.
        endTime = (long) mCuTimeRange.start * 1000;
        TuSDKMovieSegment aFirstSegment = mMovieClipper.createSegment(startTime, endTime);

        // 获取第二个Segment
        startTime = (long) mCuTimeRange.end * 1000;
        endTime = videoDuration * 1000;
        TuSDKMovieSegment aSecondSegment = mMovieClipper.createSegment(startTime, endTime);

        List<TuSDKMovieSegment> segmentList = new ArrayList<TuSDKMovieSegment>();
        segmentList.add(aFirstSegment);
        segmentList.add(aSecondSegment);
        return segmentList;
    }

    /**
     * 过滤无效的Segment
     *
     * @param pendingSegments 过滤的Segment列表
     */
    public List<TuSDKMovieSegment> filterInvalidSegment(List<TuSDKMovieSegment> pendingSegments) {
        if (pendingSegments == null)
            return null;

        // Invalid segments are removed in place through the iterator, so the caller's list changes
        // whether or not it uses the return value.
        Iterator<TuSDKMovieSegment> segmentIterator = pendingSegments.iterator();

        while (segmentIterator.hasNext()) {
            TuSDKMovieSegment aSegment = segmentIterator.next();
            if (!isValid(aSegment))
                segmentIterator.remove();
        }
        return pendingSegments;
    }

    /**
     * 过滤无用的<code>Segment</code>
     * <p>
     * 不在视频时间范围的segment
     *
     * @param segment 获取新的<code>Segment</code>
     * @return 有效则为true
     */
    private boolean isValid(TuSDKMovieSegment segment) {
        if (segment == null)
            return false;
        float start = segment.getStartTime();
        float end = segment.getEndTime();

        // Times are clamped to the duration in microseconds. A segment whose start and end are
        // equal, such as 0 to 0, fails start >= end and is dropped.
        float aTotalDuration = videoDuration * 1000;
        start = Math.min(start, aTotalDuration);
        end = Math.min(end, aTotalDuration);

        if (start >= end)
            return false;
        if (start < 0)
            return false;
        if (end <= 0)
            return false;
        return true;
    }

    /******
     * description ：Moving cutter
     ********************/
    private void moveCutter(int id, MotionEvent event) {
        // Raw screen x drives both handles. The left handle must stay right of its starting limit,
        // left of the right limit and left of the right handle; the right handle mirrors this.
        // Releasing either handle resumes playback from the left handle.
        float x = event.getRawX();
        if (id == R.id.iv_left_cutter) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (x < rightX && x < firstRightX && x > firstLeftX) {
                        leftCutterIv.setX(x);
                        leftX = x;
                        setYellow(leftX, rightX, x);
                        setVideoProgress(leftX);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    startVideo();
                    break;
            }

        } else if (id == R.id.iv_right_cutter) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (x < firstRightX && x > leftX && x > firstLeftX) {
                        rightCutterIv.setX(x);
                        rightX = x;
                        setYellow(leftX, rightX, x);
                        setVideoProgress(rightX);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    startVideo();
                    break;
            }
        }
    }

    private void setYellow(float left, float right, float x) {
        ViewGroup.LayoutParams layoutParams = mYellowIv.getLayoutParams();
        // The yellow band spans exactly the gap between the handles, and the duration label is
        // centred over it; both are shifted left by the vc_float_margin dimension.
        layoutParams.width = (int) (right - left);
        mYellowIv.setLayoutParams(layoutParams);
        mYellowIv.setX(left - getResources().getDimension(R.dimen.vc_float_margin));
        timeTv.setX(left + (right - left) / 2 - getResources().getDimension(R.dimen.vc_float_margin));
    }

    private void setVideoProgress(float x) {
        // The flag is set first so the progress thread stops overriding the playhead while the
        // video is paused and seeked to the time under the handle.
        isSetProgress = true;
        mProgressBarIv.setX(x - getResources().getDimension(R.dimen.vc_float_margin));
        myVideoView.pause();
        int seekTo = (int) (x * videoDuration / progressWidth);
        myVideoView.seekTo(seekTo);
        // Selection length, start and end are recomputed from both handles: a 300 px gap on a 500
        // px strip for a 10000 ms video is 6000 ms.
        int time = ((int) ((rightX - leftX) / progressWidth * videoDuration));
        endPostion = (int) (rightX / progressWidth * videoDuration);
        timeTv.setText(formatTime(time));
        startPostion = (int) (leftX / progressWidth * videoDuration);
        cutVideoDuration = time;
        pauseIv.setVisibility(View.VISIBLE);
    }

    private void startVideo() {
        // Clearing the flag lets the progress thread resume. Playback restarts from the left
        // handle only if the user had not paused by tapping the video.
        isSetProgress = false;
        int seekTo = (int) (leftX * videoDuration / progressWidth);
        if (!isPause) {
            myVideoView.seekTo(seekTo);
            myVideoView.start();
            pauseIv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The handler is cleared first so the merge runnable and the progress thread skip or stop
        // posting. The thread is stopped before the VideoView reference is dropped.
        handler = null;
        myVideoView.stopPlayback();
        if (progressThread != null) {
            progressThread.stopThread();
            progressThread = null;
        }
        myVideoView = null;
        DialogUtils.cancelLoadDialog();
        super.onDestroy();
    }

    class MyHandler extends Handler {
        /**
         * Holds the activity weakly and drops messages once it has been collected.
         */
        WeakReference<VideoCutActivity> mActivity;

        MyHandler(VideoCutActivity activity) {
            mActivity = new WeakReference<VideoCutActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoCutActivity theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                // What 0 moves the playhead to arg1 pixels and shows current/end time, and what 1
                // sets the merged strip as background. What 3 seeks to the start only while still
                // playing, and what 4 and 5 open and close the saving dialog.
                case 0:
                    if (myVideoView == null) {
                        return;
                    }
                    int x = msg.arg1;
                    // 动态更新进度条
                    mProgressBarIv.setX(x);
                    timeProgressTv.setText(formatTimeNormal(myVideoView.getCurrentPosition()) + "/" + formatTimeNormal(endPostion));
                    break;
                case 1:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    myProgressimg.setBackground(new BitmapDrawable(getResources(), bitmap));
                    break;
                case 3:
                    if (myVideoView != null && myVideoView.isPlaying()) {
                        myVideoView.seekTo((Integer) msg.obj);
                    }
                    break;
                case 4:
                    dialogUtils.creatWaitDialog(VideoCutActivity.this, "", getString(R.string.dialog_saving));
                    break;
                case 5:
                    dialogUtils.cancelWaitDailog();
                    break;
                default:
                    break;
            }
        }
    }

    private class MyProgressThread extends RonThread {

        @Override
        public void run() {
            // Polls about every 100 ms until the inherited stop flag is set. While a handle is
            // held, it skips straight to the next pass.
            while (!isStop) {
                if (isSetProgress) {
                    continue;
                }
                // Read once per pass: onDestroy clears both fields while this loop may still run.
                MyHandler handler = VideoCutActivity.this.handler;
                // Both fields are copied to locals so that one null check covers the rest of the
                // pass.
                VideoView myVideoView = VideoCutActivity.this.myVideoView;
                if (myVideoView == null || handler == null) {
                    return;
                }
                int currentPostion = myVideoView.getCurrentPosition();
                // The range is recomputed from the handles on each pass, so a drag takes effect on
                // the next poll.
                int endPostion = (int) (rightX * videoDuration / progressWidth);
                int startPostion = (int) (leftX * videoDuration / progressWidth);
                // Loops back a margin's worth of time before the right handle. With a 10 px
                // margin, a 500 px strip and a 10000 ms video that is 200 ms, so an end of 8000 ms
                // loops at 7800 ms. The seek is posted as what 3, and the playhead is drawn at the
                // start at once.
                if (currentPostion >= endPostion - (int) (getResources().getDimension(R.dimen.vc_float_margin) * videoDuration / progressWidth)) {
                    handler.obtainMessage(3, startPostion).sendToTarget();
                    currentPostion = startPostion;
                }

                Message progressdMsg = Message.obtain();
                progressdMsg.what = MSG_UPDATE_PROGRESS;
                // Converts the position back to pixels: 5000 ms on a 10000 ms video with a 500 px
                // strip gives 250.
                progressdMsg.arg1 = (int) (progressWidth * currentPostion / videoDuration);
                if (handler != null) {
                    handler.sendMessage(progressdMsg);
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
            }
        }
    }

    private String formatTime(int time) {
        // Minutes are shown only when non-zero: 75000 ms becomes 1'15" and 500 ms becomes 0",
        // which is the text onClick treats as too short.
        int second = time / 1000;
        int minute = second / 60;
        String minuteStr = minute == 0 ? "" : minute + "'";
        second = second % 60;
        String secondeStr = second + "\"";
        return minuteStr + secondeStr;
    }

    public String formatTimeNormal(long ms) {
        // Negative input counts as zero. Hours are computed but only minutes and seconds within
        // the hour are returned, so 3725000 ms gives "02:05".
        long second = ms < 0 ? 0 : ms / 1000;

        String strHour = "" + second / 3600;
        String strMinute = "" + (second % 3600) / 60;
        String strSecond = "" + second % 3600 % 60;
        strHour = strHour.length() < 2 ? "0" + strHour : strHour;
        strMinute = strMinute.length() < 2 ? "0" + strMinute : strMinute;
        strSecond = strSecond.length() < 2 ? "0" + strSecond : strSecond;
        return strMinute + ":" + strSecond;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_video_cut;
    }

}
