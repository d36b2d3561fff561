/*
 * Plays a video from a web address passed in the intent inside a VideoView, with a fading control
 * bar, a seek bar, two mirrored play/pause check boxes, a full-screen toggle and a load dialog.
 * findViews binds the views that initViews and initLisenter use, so it has to run first. Once the
 * video is prepared, a runnable copies the play position into the seek bar every second. The first
 * progress change starts a 500 ms timer that compares positions and, through the handler's
 * numbered messages, opens or closes the load dialog as playback stalls or moves. Flags such as
 * isPause, loadComplete and isShow are shared by these callbacks, the timer thread and the
 * lifecycle methods.
 */
package com.evralix.mvp_view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.logs.YhLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

public class PlayWebVideoActivity extends BaseActivity {
    private VideoView videoView;
    private View contentView, viewContent;
    private TextView tvPlayTime;
    private TextView tvAllTime;
    private SeekBar seekBar;
    private CheckBox checkBox, checkBox_SmallPlay, checkBox_ChangeSize;
    private ImageView coverImg;
    private View ll_Control;
    private DialogUtils dialogUtils;
    /**
     * Play position in milliseconds, saved in onPause. onRestart seeks back to it, and the
     * progress runnable shows it while the player reports 0. It stays 0 until the first onPause.
     */
    private int position;
    /**
     * Full video address built from the IMGURL extra by append2URl, then parsed into the Uri given
     * to the VideoView.
     */
    private String urlPath;

    @Override
    public void findViews() {
        contentView = findViewById(R.id.rll_content);
        videoView = (VideoView) findViewById(R.id.videoView_VideoDetail);
        tvPlayTime = (TextView) findViewById(R.id.tv_videoDetail_playTime);
        tvAllTime = (TextView) findViewById(R.id.tv_videoDetail_allTime);
        seekBar = (SeekBar) findViewById(R.id.seekbar_videoDetail);
        checkBox = (CheckBox) findViewById(R.id.checkbox_videoDetail_play);
        viewContent = findViewById(R.id.fl_videoDetail);
        coverImg = (ImageView) findViewById(R.id.iv_videoCover);
        ll_Control = findViewById(R.id.ll_playVideo_control);
        checkBox_SmallPlay = (CheckBox) findViewById(R.id.checkbox_videoDetail_smallPlay);
        checkBox_ChangeSize = (CheckBox) findViewById(R.id.checkbox_videoDetail_full);
    }

    /**
     * Landscape gives the frame MATCH_PARENT on both sides so the video fills the screen. Portrait
     * keeps the full width but lets the height wrap the content.
     */
    private void changeViewParams(boolean isFull) {
        ViewGroup.LayoutParams params = viewContent.getLayoutParams();
        if (isFull) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        viewContent.setLayoutParams(params);
    }

    @Override
    public void initViews() {
        dialogUtils = new DialogUtils(this);
        urlPath = RonStringUtils.append2URl(getIntent().getStringExtra("IMGURL"));
        String coverUrl = getIntent().getStringExtra("CoverURL");
        Uri uri = Uri.parse(urlPath);

        // 查询当前的网络状态
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            cm.getBackgroundDataSetting();
        }

        // Playback is requested right away. The total time and the seek bar maximum stay unset
        // until the prepared listener set in initLisenter fires.
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.start();

        // Both play boxes start checked to match the playback just started.
        checkBox.setChecked(true);
        checkBox_SmallPlay.setChecked(true);

        coverImg.setVisibility(View.GONE);
        // Fades the bar and play box out and drops any pending auto-hide message. The controls
        // come back through a tap on the video frame or the prepared listener.
        showControlView(false);
        // The load dialog stays open until the first progress update or a playback error cancels it.
        DialogUtils.createLoadDialog(this);
        ImageLoader.getInstance().displayImage(RonStringUtils.append2URl(coverUrl), coverImg, GduApplication.getSingleApp().getImageOption());

        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener. The load dialog is closed on every error, and the no-network toast
        // appears only for code -110 or when the network check fails.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                YhLog.LogE("checkNetwork=" + NetWorkUtils.checkNetwork(PlayWebVideoActivity.this));
                if (what == -110 || !NetWorkUtils.checkNetwork(PlayWebVideoActivity.this)) {
                    //播放超时
                    dialogUtils.Toast(getString(R.string.global_no_network));
                }
                DialogUtils.cancelLoadDialog();

                return true;
            }
        });


    }

    private AlphaAnimation alphaAnimation;
    /**
     * Distinct from showControlView's parameter of the same name. loadDimiss sets it when the user
     * dismisses the load dialog before playback moves again, and it then stops the timer from
     * reopening the dialog. Every seek bar progress change clears it.
     */
    private boolean isShow;

    /**
     * Fades ll_Control and the large play box together, in when isShow is true and out otherwise.
     */
    private void showControlView(final boolean isShow) {
        int f = 0;
        int t = 1;
        if (isShow) {
            // Showing schedules message 1 to fade the controls out again after 2 s. Hiding removes
            // any such message, so an old one cannot hide controls that were just re-shown.
            handle.sendEmptyMessageDelayed(1, 2000);
        } else {
            handle.removeMessages(1);
            f = 1;
            t = 0;
        }
        // f and t are the start and end alpha: 0 to 1 fades in and 1 to 0 fades out, each over 500
        // ms. Visibility changes at the start of a fade-in and at the end of a fade-out.
        alphaAnimation = new AlphaAnimation(f, t);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (isShow) {
                    ll_Control.setVisibility(View.VISIBLE);
                }
                // Stays true for the 500 ms fade so that message 1 does not start a hide on top of
                // a running animation.
                showAnamationIsShow = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShow) {
                    ll_Control.setVisibility(View.GONE);
                }
                showAnamationIsShow = false;
            }
        });
        ll_Control.startAnimation(alphaAnimation);

        // The same fade is run on the large play box with its own listener, so its visibility
        // follows the bar.
        AlphaAnimation ctraAnimation = new AlphaAnimation(f, t);
        ctraAnimation.setDuration(500);
        ctraAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (isShow) {
                    checkBox.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShow) {
                    checkBox.setVisibility(View.GONE);
                }
            }
        });
        checkBox.startAnimation(ctraAnimation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The 'ron' tag makes onCheckedChangeListener ignore this setChecked. Syncing the
        // full-screen box to the new orientation therefore does not request an orientation again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeViewParams(true);
            checkBox_ChangeSize.setTag("ron");
            checkBox_ChangeSize.setChecked(true);
            checkBox_ChangeSize.setTag(null);
        } else {
            changeViewParams(false);
            checkBox_ChangeSize.setTag("ron");
            checkBox_ChangeSize.setChecked(false);
            checkBox_ChangeSize.setTag(null);
        }
    }

    @Override
    public void initLisenter() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //设置视频的时间（播放的那个文本）
                tvAllTime.setText(RonStringUtils.duration2Str(mp.getDuration() / 1000));
                videoView.postDelayed(runnable, 1000);
                ll_Control.setVisibility(View.VISIBLE);
                seekBar.setMax(mp.getDuration());
            }
        });
        // Only used until the first seek bar progress change swaps in playCompleteListener.
        // Unchecking the play box pauses through the check listener, and the controls fade back
        // in.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                checkBox.setChecked(false);
                showControlView(true);
                if (hadPause) {
                    hadPause = false;
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for the runnable's setProgress calls alike. Any progress
                // counts as loaded and clears the dialog-dismissed flag.
                loadComplete = true;
                isShow = false;
                if (fromUser) {
                    // Only user drags seek. Otherwise the runnable's own updates would seek the
                    // player to where it already is.
                    videoView.seekTo(progress);
                }
                // The first progress change marks real playback. It closes the initial load
                // dialog, hides the bar after 3 s, starts the stall timer and switches to the
                // fuller completion handler. isStart keeps this from repeating, which matters
                // because scheduling the same TimerTask twice throws IllegalStateException.
                if (!isStart) {
                    DialogUtils.cancelLoadDialog();
                    handle.sendEmptyMessageDelayed(2, 3000);
                    isStart = true;
                    timer.schedule(task, 500, 500);
                    videoView.setOnCompletionListener(playCompleteListener);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        viewContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap shows hidden controls. Visible controls are hidden only while playing, so
                // a paused or finished video keeps its play button on screen.
                if (checkBox.getVisibility() == View.GONE) {
                    showControlView(true);
                } else if (checkBox.isChecked()) {
                    showControlView(false);
                }
            }
        });
        // One listener serves all three boxes and branches on the view id.
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        checkBox_SmallPlay.setOnCheckedChangeListener(onCheckedChangeListener);
        checkBox_ChangeSize.setOnCheckedChangeListener(onCheckedChangeListener);
    }
    /**
     * Fires when the load dialog opened by message 4 is closed. If playback has not moved since,
     * the user dismissed it, so isShow is set to keep the timer from reopening it at once, and the
     * cover is hidden.
     */
    private DialogInterface.OnDismissListener loadDimiss = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!loadComplete) {
                isShow = true;
                handle.sendEmptyMessageDelayed(5, 500);
                coverImg.setVisibility(View.GONE);
            }
        }
    };
    private boolean loadComplete = false;
    /**
     * Copies the current position into the seek bar and play-time label, then reposts itself. It
     * runs every second from onPrepared until onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (videoView.getCurrentPosition() == 0) {
                seekBar.setProgress(position);
                tvPlayTime.setText(RonStringUtils.duration2Str(position / 1000));
            } else {
                seekBar.setProgress(videoView.getCurrentPosition());
                tvPlayTime.setText(RonStringUtils.duration2Str(videoView.getCurrentPosition() / 1000));
            }
            videoView.postDelayed(runnable, 1000);
        }
    };
    /**
     * Created on the main thread, so it handles messages there. The timer thread, showControlView
     * and the completion listener use it for UI work: 1 auto-hides the controls, 2 hides the bar
     * at once, 3 closes the load dialog and 4 opens it.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 播放中时隐藏控制条
                case 1:
                    // Auto-hide applies only while playing and not during a fade.
                    if (checkBox.isChecked()) {
                        if (!showAnamationIsShow) {
                            showControlView(false);
                        }
                    }
                    break;
                // 隐藏控制条
                case 2:
                    ll_Control.setVisibility(View.GONE);
                    break;
                case 3:
                    DialogUtils.cancelLoadDialog();
                    break;
                case 4:
                    // Opens the dialog only if none is showing, and hooks loadDimiss so a user
                    // dismissal during buffering is noticed.
                    if (!DialogUtils.isLoadShowing()) {
                        DialogUtils.createLoadDialog(PlayWebVideoActivity.this);
                        DialogUtils.network_loadDialog.setOnDismissListener(loadDimiss);
                    }
                    break;
                case 5:
                    break;
            }
        }
    };
    private boolean showAnamationIsShow = false;
    /**
     * Message 3 is sent now and again after 600 ms, so a message 4 the timer queued just before
     * the end cannot leave the dialog open. isPause stops the timer from queuing more.
     */
    private MediaPlayer.OnCompletionListener playCompleteListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            isPause = true;
            handle.sendEmptyMessage(3);
            handle.sendEmptyMessageDelayed(3, 600);
            checkBox.setChecked(false);
            checkBox_SmallPlay.setChecked(false);
            showControlView(true);
        }
    };

    private boolean isStart;

    private boolean isPause = false;
    /**
     * Runs every 500 ms on the Timer's own thread, so dialog changes go through the handler. For
     * example, positions 4000 then 4480 mean the video is moving, so 3 is sent. 4480 twice means
     * it has stalled, so 4 is sent unless the user dismissed the dialog.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (isPause) {
                return;
            }
            int c = videoView.getCurrentPosition();
            // 进度没有前进时视为正在缓冲，显示加载框
            if (c > preProgress) {
                handle.sendEmptyMessage(3);
                loadComplete = true;
            } else {
                loadComplete = false;
                if (!isShow) {
                    handle.sendEmptyMessage(4);
                }
            }
            // Kept for the next tick's comparison.
            preProgress = c;
        }
    };
    private Timer timer = new Timer();
    private int preProgress;
    private boolean isBackground;
    private boolean hadPause;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The 'ron' tag marks setChecked calls this code makes to mirror or sync a box.
            // Skipping them stops the two play boxes from triggering each other without end and
            // avoids a second start or pause.
            if (buttonView.getTag() != null && buttonView.getTag().toString().equals("ron")) {
                return;
            }
            switch (buttonView.getId()) {
                case R.id.checkbox_videoDetail_play:
                    if (isChecked) {
                        videoView.start();
                        showControlView(false);
                        coverImg.setVisibility(View.GONE);
                        isPause = false;
                    } else {
                        videoView.pause();
                        handle.removeMessages(1);
                        isPause = true;
                    }
                    // Mirror the state to the small box under the 'ron' tag. Clearing the tag
                    // afterwards lets later user taps through.
                    checkBox_SmallPlay.setTag("ron");
                    checkBox_SmallPlay.setChecked(isChecked);
                    checkBox_SmallPlay.setTag(null);
                    break;
                case R.id.checkbox_videoDetail_smallPlay:
                    if (isChecked) {
                        videoView.start();
                        showControlView(false);
                        coverImg.setVisibility(View.GONE);
                        isPause = false;
                    } else {
                        handle.removeMessages(1);
                        videoView.pause();
                        isPause = true;
                    }
                    checkBox.setTag("ron");
                    checkBox.setChecked(isChecked);
                    checkBox.setTag(null);
                    break;
                case R.id.checkbox_videoDetail_full:
                    // Remembers whether the video was playing, pauses it while the orientation
                    // request is made, and resumes it only in that case.
                    boolean b = videoView.isPlaying();
                    videoView.pause();
                    if (isChecked) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    if (b) {
                        videoView.start();
                    }
                    break;

            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position and unchecks the small box, which, through the check listener, pauses
        // the video, sets isPause and unchecks the large box too. The cover is then shown over the
        // paused frame.
        isBackground = true;
        position = videoView.getCurrentPosition();
        checkBox_SmallPlay.setChecked(false);
        coverImg.setVisibility(View.VISIBLE);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_play_web_video;
    }

    public void back(View view) {
        // Stops the stall timer before leaving, so it posts no further handler messages.
        timer.cancel();
        exit();

    }

    @Override
    protected void onDestroy() {
        // Stops the progress runnable and releases the player before the reference is dropped. The
        // timer is cancelled so its thread stops touching the views.
        if (videoView != null) {
            videoView.removeCallbacks(runnable);
            videoView.stopPlayback();
            videoView = null;
        }
        if (handle != null) {
            handle.removeMessages(1);
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Seeks back to the position saved in onPause. The play boxes stay unchecked until the
        // user presses play.
        videoView.seekTo(position);
    }

    @Override
    public void onBackPressed() {

        // Plain back navigation leaves timer and player cleanup to onDestroy.
        super.onBackPressed();
    }
}
