/*
 * A settings panel for a live stream lets the user switch the microphone on or off, choose
 * background music through an embedded LiveBackMusicView, and stop the stream with a two-tap
 * confirmation. Microphone and music state is kept in local flags. These flags reach the
 * registered OnLiveSetListener when the panel is cancelled or the stream is stopped. A music
 * choice flagged for the listener is forwarded at once instead. A listener must be set before any
 * click or forwarded choice, because every callback is invoked directly on mOnLiveSetListener.
 */
package com.evralix.mvp_view.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evralix.phonedrone.R;
import com.evralix.util.permissions.PermissionHelp;

public class LiveSetView extends RelativeLayout implements View.OnClickListener {


    private Context mContext;
    private ImageView mMicroToggleImageView;
    private Button mStopLiveButton;
    /**
     * Starts true in the constructor, matching the "off" icon set in initView; microphone and
     * music are treated as mutually exclusive in onClick.
     */
    private boolean isMicroClosed;
    private PermissionHelp mPermissionHelp;
    private String mBackMusicPath;
    private int mBackMusicPosition;
    private boolean isMusicClosed;
    private OnLiveSetListener mOnLiveSetListener;
    private LiveBackMusicView mLiveBackMusicView;
    private ImageView mCancelImageView;
    /**
     * Tap counter for the stop button: 0 means the next tap only asks for confirmation, 1 means
     * the next tap stops the stream; cancel and a completed stop both reset it to 0.
     */
    private int mStopClickNum;
    private LinearLayout mRecordPermissionLayout;

    public void setOnLiveSetListener(OnLiveSetListener liveSetListener){
        mOnLiveSetListener = liveSetListener;
    }

    public LiveSetView(Context context) {
        this(context, null);
    }

    public LiveSetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveSetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        isMicroClosed = true;
        mPermissionHelp = new PermissionHelp(mContext);
        // initView must come first, since initListener attaches handlers to the views it looks up
        // after inflation.
        initView();
        initListener();
    }


    public void setVisible(boolean isVisible){
        if (isVisible){
            setVisibility(VISIBLE);
            // Each time the panel is shown, the music chooser refreshes its current selection.
            mLiveBackMusicView.showCurrentMusic();
        }else {
            setVisibility(GONE);
        }
    }

    private void initListener() {
        mMicroToggleImageView.setOnClickListener(this);
        mStopLiveButton.setOnClickListener(this);
        mCancelImageView.setOnClickListener(this);
        initMusicChooseListener();
    }


    private void initMusicChooseListener() {
        mLiveBackMusicView.setOnLiveBackMusicChooseListener(new LiveBackMusicView.OnLiveBackMusicChooseListener() {
            @Override
            public void onMusicChoose(int position, String musicPath,boolean isToListener) {
                mBackMusicPosition = position;
                mBackMusicPath = musicPath;
                isMusicClosed = false;
                // Any choice marks music as on; with isToListener false the listener learns of it
                // only at the next cancel or stop.
                if (isToListener) {
                    mOnLiveSetListener.onMusicClosed(isMusicClosed, mBackMusicPath);
                }
            }
        });
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_live_set, this);
        mRecordPermissionLayout = (LinearLayout) findViewById(R.id.record_permission_layout);
        mMicroToggleImageView = (ImageView) findViewById(R.id.microphone_toggle_imageview);
        mStopLiveButton = (Button) findViewById(R.id.stop_live_button);
        mCancelImageView = (ImageView) findViewById(R.id.cancel_live_set_imageview);
        mLiveBackMusicView = (LiveBackMusicView) findViewById(R.id.live_back_music_view);

        mMicroToggleImageView.setImageResource(R.drawable.off);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.microphone_toggle_imageview:
                // An open microphone is closed and the music chooser shown again; a closed
                // microphone is opened, which stops music, hides the chooser and marks music
                // closed.
                if (!isMicroClosed){
                    //关闭麦克风
                    closeMicro();
                    mLiveBackMusicView.setVisibility(VISIBLE);
                }else {
                    //打开麦克风，关闭音乐
                    openMicro();
                    stopMusic();
                    mLiveBackMusicView.setVisibility(GONE);
                    isMusicClosed = true;
                }
                break;
            case R.id.stop_live_button:
                // The first tap swaps the label to the confirmation text; only a second tap
                // actually stops the stream.
                if (mStopClickNum == 0) {
                    mStopLiveButton.setText(R.string.Label_Live_Stop_Check);
                    mStopClickNum = mStopClickNum + 1;
                } else {
                    mStopClickNum = 0;
                    //点击停止直播
                    setVisibility(GONE);
                    // The final microphone and music state is reported before onStopLive, so the
                    // listener has it before handling the stop.
                    musicAndMicroChange();
                    mStopLiveButton.setText(R.string.Label_Live_Stop);
                    mOnLiveSetListener.onStopLive();
                }
                break;
            case R.id.cancel_live_set_imageview:
                // Cancelling also drops a pending stop confirmation and restores the normal label.
                mStopClickNum = 0;
                mStopLiveButton.setText(R.string.Label_Live_Stop);
                // 关闭设置面板，通知当前麦克风和音乐状态
                setVisibility(GONE);
                musicAndMicroChange();
                break;
        }
    }

    /**
     * 音乐和麦克风有变动，通知监听者并停止音乐
     */
    private void musicAndMicroChange() {
        mOnLiveSetListener.onMicroClosed(isMicroClosed);
        mOnLiveSetListener.onMusicClosed(isMusicClosed,mBackMusicPath);
        // Playback stops after reporting, so the reported path is still the last chosen track.
        stopMusic();
    }


    public void setDefaultMusic() {
        mLiveBackMusicView.setDefaultMusic(1,false,true);
    }

    private void stopMusic() {
        mLiveBackMusicView.stopMusic();
    }

    private void closeMicro() {
        isMicroClosed = true;
        // Closing the microphone marks music as on again, reported with whatever path was last
        // chosen.
        isMusicClosed = false;
        mMicroToggleImageView.setImageResource(R.drawable.off);
    }

    private void openMicro() {
        isMicroClosed = false;
        mMicroToggleImageView.setImageResource(R.drawable.on);

    }


    public interface OnLiveSetListener {
        void onMusicClosed(boolean isClosed, String path);

        void onMicroClosed(boolean isClosed);

        void onStopLive();
    }

}
