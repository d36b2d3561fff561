/*
 * Plays looping help videos: a default video, plus one for remote-controller connection and one
 * for Wi-Fi connection. The bottom text changes with the chosen video. mVideo_Path holds the URI
 * of the current video; SwitchVideoPath loads a new one only when it differs, through
 * setVideoPath, then updates the bottom layout. Playback pauses in onPause and resumes in
 * onResume, and is stopped and its surface released in onDestroy. ExitNovicePage decides whether
 * leaving opens MainActivity or just closes the screen with a slide animation.
 */
package com.evralix.mvp_view;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.views.NewVideoView;

/**
 * 新手帮助视频界面
 */
public class NoviceHelperVideoActivity extends BaseActivity implements View.OnClickListener {

    // 顶部导航栏布局
    private RelativeLayout mll_Novice_Title_layou;
    // 关闭视频
    private ImageView mIv_Novice_Title_CloseVideo;
    // 点击退出当前activity
    private ImageView mIv_Novice_Title_Quit;
    // 视频播放
    private NewVideoView mVv_Videoview;

    // 底部提示文字布局
    private View mRl_Novice_Bottom_layou;
    // 底部提示文字
    private TextView mTv_Novice_Bottom_title, mTv_Novice_Bottom_content;
    // 底部左右切换连接类型
    private LinearLayout mll_Novice_Bottom_ConnType_layout;
    private TextView mTv_Novice_Bottom_ConnType_remote, mTv_Novice_Bottom_ConnType_wifi;

    // 保存前的视频地址  用来判断是否需要刷新播放界面
    private String mVideo_Path = "android.resource://com.evralix.phonedrone/2131624005";

    @Override
    public void findViews() {
        mll_Novice_Title_layou = (RelativeLayout) findViewById(R.id.rl_novicevideo_title_layout);
        mIv_Novice_Title_CloseVideo = (ImageView) findViewById(R.id.iv_novicevideo_title_close_video);
        mIv_Novice_Title_Quit = (ImageView) findViewById(R.id.iv_novicevideo_title_quit);

        mVv_Videoview = (NewVideoView) findViewById(R.id.vv_novicevideo_VideoView);

        mRl_Novice_Bottom_layou = findViewById(R.id.rl_novicevideo_bottom_layou);
        mTv_Novice_Bottom_title = (TextView) findViewById(R.id.tv_novicevideo_bottom_title);
        mTv_Novice_Bottom_content = (TextView) findViewById(R.id.tv_novicevideo_bottom_content);
        mll_Novice_Bottom_ConnType_layout = (LinearLayout) findViewById(R.id.ll_novicevideo_bottom_ConnType_layout);
        mTv_Novice_Bottom_ConnType_remote = (TextView) findViewById(R.id.tv_novicevideo_bottom_ConnType_remote);
        mTv_Novice_Bottom_ConnType_wifi = (TextView) findViewById(R.id.tv_novicevideo_bottom_ConnType_wifi);
    }

    @Override
    public void initViews() {
        // Loads and starts the default video, so the close-video button starts hidden.
        setVideoPath(mVideo_Path);
    }

    // 播放默认视频时隐藏关闭视频按钮
    private void setVideoPath(String path) {
        // Any video still playing is stopped before a new path is set.
        if (mVv_Videoview.isPlaying()) {
            mVv_Videoview.stopPlayback();
        }
        // The close button is hidden only for the default video URI; both connection videos show
        // it.
        mIv_Novice_Title_CloseVideo.setVisibility(path.equals("android.resource://com.evralix.phonedrone/2131624005") ? View.GONE : View.VISIBLE);
        mVv_Videoview.setVideoPath(path);
        mVv_Videoview.requestFocus();
        mVv_Videoview.start();
    }

    @Override
    public void initLisenter() {
        // 关闭视频事件
        mIv_Novice_Title_CloseVideo.setOnClickListener(this);
        // 退出事件
        mIv_Novice_Title_Quit.setOnClickListener(this);

        // 底部连接类型选择
        mTv_Novice_Bottom_ConnType_remote.setOnClickListener(this);
        mTv_Novice_Bottom_ConnType_wifi.setOnClickListener(this);

        // 循环播放视频
        mVv_Videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_novicevideo_title_close_video:
                // Close goes back to the default video and passes false, so the connection-type
                // row becomes visible again.
                SwitchVideoPath("android.resource://com.evralix.phonedrone/2131624005", false,
                        R.string.Label_Novice_Helper_Bottom_Title_repare_o2, R.string.Label_Novice_Helper_Bottom_Content_repare_o2);
                break;
            case R.id.iv_novicevideo_title_quit:
                ExitNovicePage();
                break;
            case R.id.tv_novicevideo_bottom_ConnType_remote:
                SwitchVideoPath("android.resource://com.evralix.phonedrone/2131624004", true,
                        R.string.Label_Novice_Helper_Bottom_Title_remote_conn, R.string.Label_Novice_Helper_Bottom_Content_remote_conn);
                break;
            case R.id.tv_novicevideo_bottom_ConnType_wifi:
                SwitchVideoPath("android.resource://com.evralix.phonedrone/2131624006", true,
                        R.string.Label_Novice_Helper_Bottom_Title_wifi_conn, R.string.Label_Novice_Helper_Bottom_Content_wifi_conn);
                break;
            default:
                break;
        }
    }

    /* 切换视频 和 文字显示 */
    private void SwitchVideoPath(String Video_Path, boolean isConType, int Bottom_Title_ResID, int Bottom_Content_ResID) {
        // Tapping the type already playing does nothing, so the video doesn't restart.
        if (mVideo_Path.equals(Video_Path)) return;
        mVideo_Path = Video_Path;
        setVideoPath(mVideo_Path);
        SwitchUIVideoContent(isConType, Bottom_Title_ResID, Bottom_Content_ResID);
    }

    // 切换连接类型布局的显示隐藏和底部文字
    private void SwitchUIVideoContent(boolean isShow, int Bottom_Title_ResID, int Bottom_Content_ResID) {
        // The flag works inversely: true hides the connection-type row. A remote or Wi-Fi tap
        // passes true and hides the row; close passes false and shows it.
        mll_Novice_Bottom_ConnType_layout.setVisibility(isShow ? View.GONE : View.VISIBLE);
        mTv_Novice_Bottom_title.setText(Bottom_Title_ResID);
        mTv_Novice_Bottom_content.setText(Bottom_Content_ResID);
    }

    private void isPlayVideo(boolean isPlay) {
        // Returns without action when the video view isn't bound.
        if (mVv_Videoview == null) return;
        if (isPlay) {
            mVv_Videoview.start();
        } else {
            mVv_Videoview.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPlayVideo(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPlayVideo(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVv_Videoview != null) {
            // Playback is stopped before the surface is released.
            mVv_Videoview.stopPlayback();
            mVv_Videoview.getHolder().getSurface().release();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then ExitNovicePage applies the test-environment or
        // animation handling.
        super.onBackPressed();
        ExitNovicePage();
    }

    // 退出：测试环境下回到主界面
    private void ExitNovicePage() {
        // When UavStaticVar.isOpenTextEnvironment is true, MainActivity is opened before closing;
        // otherwise the screen closes with the bottom slide animation.
        if (UavStaticVar.isOpenTextEnvironment) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            finish();
            overridePendingTransition(R.anim.translate_bottom_in, R.anim.translate_bottom_out);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_novice_helper_video;
    }


}
