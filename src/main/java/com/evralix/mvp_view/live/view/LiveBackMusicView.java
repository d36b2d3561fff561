/*
 * Offers a horizontal list of background tracks, previews the chosen one on a looping MediaPlayer
 * and reports each choice to a listener. A tap or setDefaultMusic goes through selectMusic, which
 * records the index, builds the file path, refreshes the list highlight, notifies the listener
 * and, when asked, hands off to audioSet for playback. The player is released when the view leaves
 * the window and rebuilt on attach or on the next playback, and mIsPlaying tracks whether a
 * preview is running.
 */
package com.evralix.mvp_view.live.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.config.GduConfig;
import com.evralix.phonedrone.R;
import com.evralix.views.HorizontalListView.HorizontalListView;

public class LiveBackMusicView extends RelativeLayout {
    private HorizontalListView mBackMusicListView;
    private Context mContext;
    /**
     * Index of the selected track; it is both the list position and the number appended to the
     * file path.
     */
    private int mCurrentPlayMusicID;
    /**
     * Icon per track; its length sets the list size, so mTitles needs at least as many entries.
     */
    private int[] vf_music_movie = {
            R.drawable.vf_music_none,
            R.drawable.vf_music_freetrails,
            R.drawable.vf_music_midnight,
            R.drawable.vf_music_shuttle};
    private MediaPlayer mediaPlayer;
    private String[] mTitles;
    private String musicPath;
    private MusicAdapter mMusicAdapter;
    private OnLiveBackMusicChooseListener mOnLiveBackMusicChooseListener;
    /**
     * Set true only in the prepared callback and cleared by stopMusic, detach and selecting index
     * 0; the item click uses it to allow replaying the current track.
     */
    private boolean mIsPlaying;

    public LiveBackMusicView(Context context) {
        this(context, null);
    }

    public LiveBackMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveBackMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initData();
        initAdapter();
        initMusicListener();
    }

    public void setOnLiveBackMusicChooseListener(OnLiveBackMusicChooseListener mOnLiveBackMusicChooseListener) {
        this.mOnLiveBackMusicChooseListener = mOnLiveBackMusicChooseListener;
    }

    /**
     * Takes the same path as a tap, so the listener must already be set here too.
     */
    public void setDefaultMusic(int musicId, boolean isPlay, boolean isVideo) {
        selectMusic(musicId, isPlay, isVideo);
    }

    private void initData() {
        mediaPlayer = new MediaPlayer();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_live_back_music, this);
        mBackMusicListView = (HorizontalListView) findViewById(R.id.live_back_music_name);
        // An entry may carry extra text after a '|'; the adapter shows only the part before it.
        mTitles = mContext.getResources().getStringArray(R.array.vf_music_soft_str);
    }

    public void showCurrentMusic() {
        mMusicAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mediaPlayer == null) {
            initData();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releasing frees the native player; nulling it lets onAttachedToWindow or audioSet build
        // a fresh one instead of touching the released instance.
        super.onDetachedFromWindow();
        mIsPlaying = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    private void initMusicListener() {
        mBackMusicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Equivalent to selecting unless the tapped item is the one already playing, so
                // tapping the running track is ignored while tapping it after a stop restarts it.
                if (mCurrentPlayMusicID != position ||
                        (mCurrentPlayMusicID == position && !mIsPlaying)) {
                    selectMusic(position, true, false);
                }
            }
        });
    }

    private void selectMusic(int musicId, boolean isPlay, boolean isVideo) {
        mCurrentPlayMusicID = musicId;
        // The index is appended after the literal music_3, so index 2 yields BaseDirectory +
        // "/avfiterPic/music_32.aac".
        musicPath = GduConfig.BaseDirectory + "/avfiterPic/music_3" + mCurrentPlayMusicID + ".aac";
        mMusicAdapter.notifyDataSetChanged();
        // Called without a null check, so setOnLiveBackMusicChooseListener must run before any
        // selection; the listener hears of the choice even when isPlay is false.
        mOnLiveBackMusicChooseListener.onMusicChoose(musicId, musicPath, isVideo);
        if (isPlay) {
            audioSet(musicId);
        }
    }

    public void stopMusic() {
        mIsPlaying = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    private void audioSet(int position) {
        // Index 0 means no track: playback is stopped and no file is loaded.
        if (position == 0) {
            mIsPlaying = false;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            return;
        } else {
            try {
                if (mediaPlayer == null) {
                    initData();
                }
                // reset returns the player to its idle state so a new data source can be set,
                // whether or not a track was playing.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                } else {
                    mediaPlayer.reset();
                }
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(musicPath);
                // prepare blocks until the file is loaded; looping, start and the playing flag are
                // set only inside the prepared callback registered below.
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.setLooping(true);
                        mediaPlayer.start();
                        mIsPlaying = true;
                    }
                });
            } catch (Exception e) {
                // A failure such as a missing file is printed and swallowed, after the listener
                // has already been told of the choice.
                e.printStackTrace();
            }
        }
    }


    private void initAdapter() {
        mMusicAdapter = new MusicAdapter();
        mBackMusicListView.setAdapter(mMusicAdapter);
    }


    private class MusicAdapter extends BaseAdapter {

        private ViewHolder mHolder;

        @Override
        public int getCount() {
            return vf_music_movie.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Rows are recycled through the holder stored as the view tag, so findViewById runs
            // only for newly inflated rows.
            if (convertView == null) {
                view = LayoutInflater.from(LiveBackMusicView.this.mContext).inflate(R.layout.list_item_live_back_music,
                        null);
                mHolder = new ViewHolder();
                mHolder.mImage = (ImageView) view.findViewById(R.id.img_list_item);
                mHolder.mTitle = (TextView) view.findViewById(R.id.text_list_item);
                view.setTag(mHolder);
            } else {
                view = convertView;
                mHolder = (ViewHolder) view.getTag();

            }
            // The highlight follows mCurrentPlayMusicID, which is why selectMusic calls
            // notifyDataSetChanged right after changing it.
            if (position == mCurrentPlayMusicID) {
                mHolder.mImage.setSelected(true);
                mHolder.mTitle.setSelected(true);
            } else {
                mHolder.mImage.setSelected(false);
                mHolder.mTitle.setSelected(false);
            }
            mHolder.mImage.setImageResource(vf_music_movie[position]);
            mHolder.mTitle.setText(mTitles[position].split("\\|")[0]);
            return view;
        }

        private class ViewHolder {
            private ImageView mImage;
            private TextView mTitle;

        }
    }

    /**
     * Receives the track index, its built file path and the isVideo flag from setDefaultMusic;
     * taps always pass false.
     */
    public interface OnLiveBackMusicChooseListener {
        public void onMusicChoose(int musicID, String musicPath, boolean isVideo);
    }
}
