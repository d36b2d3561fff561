/*
 * Runs a video edit screen around the TuSDK movie editor, which previews the source clip and
 * records an output file with a colour filter, a background music track and scene effects the user
 * holds down to apply. The filter, music and effect tabs share the MediaEffectsManager singleton,
 * and applyMediaEffects pushes its audio and effect lists into the editor before a preview or
 * recording starts. A music pick goes through audioSet to changeAudioEffect. An outside audio file
 * goes through onActivityResult, then loadFromFile, then the FINISH message, and on to the
 * waveform trimming panel, where onSave and saveRingtone write the cut clip on a worker thread.
 * afterSavingRingtone then sends COMPLETE_SAVE, which rescans the music folder and selects the new
 * clip. Worker threads hand most UI work back through mHandler or runOnUiThread, so those steps
 * run in order on the main thread.
 */
package com.evralix.mvp_view.locaolmedia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.config.GduConfig;
import com.evralix.event.FiterVideoEvent;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.base.Base2Activity;
import com.evralix.mvp_view.helper.VideoEditHelper;
import com.evralix.mvp_view.locaolmedia.helper.MergeVideoProgressListener;
import com.evralix.mvp_view.locaolmedia.helper.MusicTypesAdapter;
import com.evralix.mvp_view.musicEdit.FloderListActivity;
import com.evralix.mvp_view.musicEdit.MarkerView;
import com.evralix.mvp_view.musicEdit.SamplePlayer;
import com.evralix.mvp_view.musicEdit.WaveformView;
import com.evralix.mvp_view.musicEdit.soundfile.SoundFile;
import com.evralix.mvp_view.pictureprocess.filter.FilterBeautiful;
import com.evralix.mvp_view.pictureprocess.filter.FilterBright;
import com.evralix.mvp_view.pictureprocess.filter.FilterFade;
import com.evralix.mvp_view.pictureprocess.filter.FilterLomo;
import com.evralix.mvp_view.pictureprocess.filter.FilterNature;
import com.evralix.mvp_view.pictureprocess.filter.FilterOld;
import com.evralix.mvp_view.pictureprocess.filter.FilterSweet;
import com.evralix.mvp_view.pictureprocess.filter.FilterWhite;
import com.evralix.phonedrone.R;
import com.evralix.share.UploadAndSharedActivity;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.StringUtils;
import com.evralix.util.TimeUtil;
import com.evralix.util.ToastFactory;
import com.evralix.util.dialog.RonProgressDialog;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;
import com.evralix.views.HorizontalListView.HorizontalListView;
import com.evralix.views.HorizontalListView.VideoFilterAdapter;
import com.evralix.views.HorizontalListView.VideoMusicAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lasque.tusdk.api.video.retriever.TuSDKVideoImageExtractor;
import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.seles.SelesParameters;
import org.lasque.tusdk.core.seles.sources.SelesOutInput;
import org.lasque.tusdk.core.seles.tusdk.FilterWrap;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.ThreadHelper;
import org.lasque.tusdk.core.utils.TuSdkWaterMarkOption;
import org.lasque.tusdk.core.utils.image.BitmapHelper;
import org.lasque.tusdk.core.video.TuSDKVideoResult;
import org.lasque.tusdk.video.editor.TuSDKMediaAudioEffectData;
import org.lasque.tusdk.video.editor.TuSDKMovieEditor;
import org.lasque.tusdk.video.editor.TuSDKMovieEditorOptions;
import org.lasque.tusdk.video.editor.TuSDKTimeRange;

/**
 * The listener interfaces tie the activity to three parts of the screen: the waveform and marker
 * callbacks drive the trimming panel, the long-click drives drag-to-delete of user music, and the
 * extractor delegate receives thumbnails for the effect timeline.
 */
public class VideoFilterActivity extends Base2Activity implements View.OnClickListener, WaveformView.WaveformListener, MarkerView.MarkerListener,
        AdapterView.OnItemLongClickListener, TuSDKVideoImageExtractor.TuSDKVideoImageExtractorDelegate {
    /**
     * Intent extra keys. VIDEO_URL carries the source clip path. VIDEO_ALLTIME carries an integer
     * list of durations in milliseconds, which initViews adds up into videoTime.
     */
    static public String VIDEO_URL = "videoUrl";
    static public String VIDEO_ALLTIME = "VIDEO_ALLTIME";
    /**
     * Request code for the folder picker opened from the music type list. onActivityResult checks
     * only the result code, not this value.
     */
    private final int REQUEST_CODE = 1;
    /**
     * FILEPATH, VIDEOTIME and ISSHORT are extra keys shared with the folder picker. VIDEOTIME
     * sends the video length out. FILEPATH and ISSHORT come back with the picked file and say
     * whether trimming is skipped.
     */
    private final String FILEPATH = "filePath";
    /**
     * PLAY_MUSIC, COMPLETE_SAVE and TIMEROGRESS are message codes for mHandler. PLAY_MUSIC has the
     * same value as FINISH, so a message with that code is handled by the FINISH branch.
     */
    private final int PLAY_MUSIC = 1;
    private final int COMPLETE_SAVE = 2;
    private final String VIDEOTIME = "videoTime";
    private final int TIMEROGRESS = 3;
    private final String ISSHORT = "isShort";
    private HorizontalListView videoThemeHlst, horizontalListView_MusicTypes;
    private TextView timeTv;
    private TextView timeAllVideo;
    private VideoMusicAdapter adapter;
    private RelativeLayout rl_review_filter;
    /**
     * Segment durations in milliseconds from the launching intent. initViews iterates the list, so
     * it must be non-null whenever an intent is present.
     */
    private ArrayList<Integer> durations;
    /**
     * Records whether waveform playback was running when the screen paused or was destroyed.
     */
    private boolean isEdit;
    /**
     * Raw path returned by the picker. The label shown to the user is the file name cut at the
     * first '|', which matches names built by onSave.
     */
    private String fileName;
    private TextView titleTv;
    private TextView rightTv;
    private ImageView iv_cover;
    /**
     * Built-in icon tables, one per music category. Index 0 is always the 'none' row, and rows 1
     * to 3 map to the bundled files whose paths audioSet builds.
     */
    private int[] vf_music_movie = new int[]{R.drawable.vf_music_none, R.drawable.vf_music_cavalry, R.drawable.vf_music_lion_heart
            , R.drawable.vf_music_travels};
    private int[] vf_music_live = new int[]{R.drawable.vf_music_none, R.drawable.vf_music_hooking, R.drawable.vf_music_light_up
            , R.drawable.vf_music_thorough};
    private int[] vf_music_soft = new int[]{R.drawable.vf_music_none, R.drawable.vf_music_freetrails, R.drawable.vf_music_midnight
            , R.drawable.vf_music_shuttle};
    private int[] vf_music_sports = new int[]{R.drawable.vf_music_none, R.drawable.vf_music_inequable, R.drawable.vf_music_starshine
            , R.drawable.vf_music_tumble};
    /**
     * Icon table for the user's own music folder. It has one slot per listed file plus slot 0 for
     * 'none', and getUserMusicData and the drag-to-delete code rebuild it.
     */
    private int[] vf_music_user;
    private int[] icons_filter;
    private String[] videofilters;
    private View img_MusicHadSelected;
    private TextView tv_LabelMusic;
    private View view_view;
    private LinearLayout ll_music_edit;
    private ImageView iv_delete_music;
    private ImageView iv_move_img;
    private TextView tv_currentPlayMusicName;
    private View ll_AddMusic;
    private TextView tv_currentFilterName;
    //滤镜图标
    private View img_FilterHadSelected;
    private HorizontalListView horizontalListView_fiter;
    private TextView label_Filter;
    private View ll_AddFitler;
    //音乐路径
    private String musicPath;
    /**
     * Display names kept parallel to vf_music_user, with "None" at index 0.
     */
    private String[] musicName;
    /**
     * Row of the last chosen track inside its category. It is -1 before any choice, and 0 means
     * 'none'. onResume, the trim cancel button and COMPLETE_SAVE use it to re-apply the music.
     */
    private int lastselectPostion;
    MediaPlayer mediaPlayer;
    VideoEditHelper videoEditHelper;
    private String srcURL;
    private TextView tv_LabelEffect;
    private LinearLayout ll_effect;
    //记录播放中音乐文件的ID
    private int currentPlayMusicID;
    // Category of the playing music file.
    private int currentPlayMusicType;
    /**
     * Runs once on the UI thread after getUserMusicData has replaced musicPathList.
     */
    private Runnable afterUserMusicLoaded;
    private ImageView iv_video_pause_play;
    private RelativeLayout rl_view_layout;
    private ImageView iv_EffectSelected;
    private ImageView iv_effect_timeline;
    private RelativeLayout rl_progress;
    private LinearLayout ll_select;
    private ImageView iv_filter_confirm;
    private ImageView iv_filter_cancle;
    private SeekBar sb_filter_adjust;
    private TextView tv_progress;
    private ImageView iv_watermark;
    private TextView tv_filter_name;
    public FilterWhite whiteFilter;
    public FilterSweet sweetFilter;
    public FilterBeautiful beautifulFilter;
    public FilterLomo lomoFilter;
    public FilterNature natureFilter;
    public FilterOld oldFilter;
    public FilterBright brightFilter;
    public FilterFade fadeFilter;
    /**
     * Assigned in onCreate and later passed to the lazily built picture filters.
     */
    private Context context;
    /**
     * Drag-to-delete state. isMoving stays true from a qualifying long press until the finger
     * lifts. The four delete fields hold the delete icon's screen rectangle, and position holds
     * the row being dragged.
     */
    private boolean isMoving;
    private int deleteX;
    private int deleteY;
    private int deleteW;
    private int deleteH;
    private int position;
    //是否准备删除指定音乐
    private boolean isReadyDelete;
    private MusicTypesAdapter musicTypesAdapter;
    public static final int FINISH = 1;
    private VideoFilterAdapter filterAdapter;
    private DialogUtils dialogUtils;


    /**
     * mCutTimeRange is the whole working span of the clip in seconds. mCuTimeRange holds the
     * seconds picked with the range bar cursors.
     */
    private TuSDKMovieEditorOptions tuSDKMovieEditorOptions;
    private TuSDKTimeRange mCutTimeRange;
    private String outVideoPath;
    private TuSDKMovieEditor mMovieEditor;
    /**
     * Parameters and adjustable interface of the filter currently in the editor, both refreshed by
     * onFilterChanged. The strength seek bar only has an effect while both are non-null.
     */
    private SelesParameters params;
    private SelesParameters.FilterParameterInterface mFilter;
    private SceneEffectLayout mScenceEffectLayout;
    private TuSDKTimeRange mCuTimeRange;
    private MovieRangeSelectionBar mRangeSelectionBar;
    private RonProgressDialog ronProgressDialog;

    /**
     * True while the filter strength panel is open. It keeps a re-applied filter from resetting
     * the slider to 100%.
     */
    private boolean isAdjustFilter;
    /**
     * True from the save tap until onMovieEditComplete. While it is set, each progress callback
     * rewrites the wait dialog with the percent done.
     */
    private boolean isSaveVideo = false;
    /**
     * Set when a trimmed clip is confirmed, and cleared by COMPLETE_SAVE or by the too-small
     * failure. While it is true, onResume does not toggle waveform playback.
     */
    private boolean state = false;
    private float mSmoothingProgress = -1;
    /**
     * mMixiedProgress is the live filter strength in the range 0 to 1. preMixiedProgress is the
     * last confirmed value, which the cancel button restores.
     */
    private float mMixiedProgress = 1;
    private float preMixiedProgress = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any code the base class runs during its own onCreate
        // already sees a non-null context.
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // Pauses both players. isEdit records whether waveform playback was running at the time.
        // If the editor is previewing, the audio effect and all media effects are taken off it, so
        // the music must be applied again after resume.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (mIsPlaying) {
            handlePause();
            isEdit = true;
        } else {
            isEdit = false;
        }
        if (mMovieEditor.isPreviewing()) {
            MediaEffectsManager.getMediaEffectManager().setAudioEffectData(null);
            mMovieEditor.removeAllMediaEffects();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in initViews has to be unregistered here, or the activity leaks
        // it. The MediaPlayer is released after being stopped, so it cannot be used again.
        unregisterReceiver(mScreenReceiver);
        mediaPlayer.stop();
        mediaPlayer.release();
        if (mIsPlaying) {
            isEdit = true;
            handlePause();
        }
        EventBus.getDefault().unregister(this);
        // Effects are removed from the editor before it is destroyed. The thumbnail lists in the
        // range bar and the effect timeline are cleared so their bitmaps are no longer held.
        if (mMovieEditor != null) {
            mMovieEditor.removeAllMediaEffects();
        }
        this.mMovieEditor.destroy();
        if (mRangeSelectionBar != null) mRangeSelectionBar.clearVideoThumbList();
        if (mScenceEffectLayout != null) mScenceEffectLayout.getSceneEffectsTimelineView().clearVideoThumbList();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        setImmerseLayout(findViewById(R.id.common_title));
        // "isSelect" is a shared preference that the FINISH branch sets to false whenever the
        // trimming panel opens.
        boolean isSelect = SPUtils.getBoolean(this, "isSelect");
        // While the trimming panel is open and not mid-save, onPlay toggles playback: it pauses if
        // playing, or resumes from the current sample position. Otherwise the music chosen last is
        // applied again when the MediaPlayer is not playing and a row was chosen.
        if (ll_music_edit != null && ll_music_edit.getVisibility() == View.VISIBLE && mPlayer != null && !state) {

            onPlay(mWaveformView.millisecsToPixels(mPlayer.getCurrentPosition()));
            mediaPlayer.reset();
            mediaPlayer.stop();
        } else {
            mediaPlayer.start();
            if (!mediaPlayer.isPlaying() && lastselectPostion >= 0 && !isSelect) {
                audioSet(lastselectPostion);
            }
        }
        super.onResume();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_video_filter;
    }

    @Override
    public void findViews() {
        // Binds every view used later. img_FilterHadSelected is assigned twice, and the second
        // lookup is the value that stays.
        videoThemeHlst = (HorizontalListView) findViewById(R.id.hlst_music_name);
        horizontalListView_MusicTypes = (HorizontalListView) findViewById(R.id.HlistView_MusicTypes);
        rl_review_filter = (RelativeLayout) findViewById(R.id.rl_review_filter);
        timeTv = (TextView) findViewById(R.id.tv_progress_time);
        timeAllVideo = (TextView) findViewById(R.id.tv_all_time);
        titleTv = getTitleTv();
        rightTv = getRightTv();
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        //音乐图标
        img_MusicHadSelected = findViewById(R.id.iv_MusicSelected);
        tv_LabelMusic = (TextView) findViewById(R.id.tv_LabelMusic);
        view_view = findViewById(R.id.view_view);
        ll_music_edit = (LinearLayout) findViewById(R.id.ll_music_edit);
        iv_delete_music = (ImageView) findViewById(R.id.iv_delete_music);
        iv_move_img = (ImageView) findViewById(R.id.iv_move_img);
        tv_currentPlayMusicName = (TextView) findViewById(R.id.tv_currentPlayMusicName);
        ll_AddMusic = findViewById(R.id.ll_addMusicType);
        tv_currentFilterName = (TextView) findViewById(R.id.tv_currentPlayFiterName);
        //滤镜图标
        img_FilterHadSelected = findViewById(R.id.hlst_fiter_theme);
        horizontalListView_fiter = (HorizontalListView) findViewById(R.id.hlst_fiter_theme);
        label_Filter = (TextView) findViewById(R.id.tv_LabelFiter);
        img_FilterHadSelected = (ImageView) findViewById(R.id.iv_FiterSelected);
        ll_AddFitler = findViewById(R.id.ll_addFilterType);
        tv_LabelEffect = (TextView) findViewById(R.id.tv_LabelEffect);
        // The filter tab starts selected, which matches the 20 ms delayed step in initViews that
        // shows the filter panel.
        label_Filter.setSelected(true);
        ll_effect = (LinearLayout) findViewById(R.id.ll_effect);
        iv_video_pause_play = (ImageView) findViewById(R.id.iv_video_pause_play);
        rl_view_layout = (RelativeLayout) findViewById(R.id.rl_view_layout);
        iv_EffectSelected = (ImageView) findViewById(R.id.iv_EffectSelected);
        iv_effect_timeline = (ImageView) findViewById(R.id.iv_effect_timeline);
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
        ll_select = (LinearLayout) findViewById(R.id.ll_select);
        iv_filter_confirm = (ImageView) findViewById(R.id.iv_filter_confirm);
        iv_filter_cancle = (ImageView) findViewById(R.id.iv_filter_cancle);
        sb_filter_adjust = (SeekBar) findViewById(R.id.sb_filter_adjust);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        iv_watermark = (ImageView) findViewById(R.id.iv_watermark);
        tv_filter_name = (TextView) findViewById(R.id.tv_filter_name);
        dialogUtils = new DialogUtils(this);
    }

    @Override
    public void initViews() {
        // Icon table for the filter strip: slot 0 is the 'original' entry. videofilters holds 20
        // filter codes, and strip row n uses code n - 1, both for the editor and for the
        // "lsq_filter_" localized name.
        icons_filter = new int[]{R.drawable.filter_noting, R.drawable.filter_seaside, R.drawable.filter_seaside, R.drawable.filter_seaside,
                R.drawable.filter_seaside, R.drawable.filter_seaside, R.drawable.filter_seaside, R.drawable.filter_seaside};
        videofilters = new String[]{
                "Olympus_1", "Leica_1", "Gold_1",
                "Cheerful_1", "White_1", "s1950_1",
                "Blurred_1", "Newborn_1", "Fade_1",
                "NewYork_1", "SkinNature", "SkinPink",
                "SkinJelly", "SkinNoir", "SkinRuddy",
                "SkinSugar", "SkinPowder", "timber",
                "whitening", "porcelain"};
        // -1 marks that no music row has been chosen yet.
        lastselectPostion = -1;
        Intent intent = getIntent();
        if (intent != null) {
            srcURL = intent.getStringExtra(VIDEO_URL);
            durations = intent.getIntegerArrayListExtra(VIDEO_ALLTIME);
            // Adds up the segment durations into videoTime in milliseconds. For example, 12000 and
            // 18000 give 30000, which shows as "/" plus time2MS(30).
            for (int i : durations) {
                videoTime += i;
            }
            timeAllVideo.setText("/" + StringUtils.time2MS(videoTime / 1000));
        }

        // The music strip opens on the movie table, but getUserMusicData later replaces its data
        // with the user folder, since currentMusicType starts at 0.
        adapter = new VideoMusicAdapter(this, vf_music_movie, R.array.vf_music_movie_str);
        videoThemeHlst.setAdapter(adapter);

        filterAdapter = new VideoFilterAdapter(this, icons_filter, videofilters);
        horizontalListView_fiter.setAdapter(filterAdapter);

        titleTv.setText(R.string.video_edit_title);
        rightTv.setText(R.string.Label_save);
        rightTv.setVisibility(View.VISIBLE);
        videoEditHelper = new VideoEditHelper();
        mediaPlayer = new MediaPlayer();
        musicTypesAdapter = new MusicTypesAdapter(this);
        horizontalListView_MusicTypes.setAdapter(musicTypesAdapter);
        // Registers for FiterVideoEvent, which onMergeVideo handles. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        musicPathList = new ArrayList<>();
        getUserMusicData();
        videoThemeHlst.setOnItemLongClickListener(this);
        // Screen on, screen off and user-present broadcasts all reach mScreenReceiver, but only
        // screen-off is acted on.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        localIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mScreenReceiver, localIntentFilter);

        // The editor must exist before the range bar listener and the time range code below run,
        // because both call mMovieEditor.
        creatTuSDKEditor();
        initScenceEffectLayout();

        mRangeSelectionBar = (MovieRangeSelectionBar) findViewById(R.id.lsq_rangeseekbar);
        mRangeSelectionBar.setShowPlayCursor(false);
        mRangeSelectionBar.setType(MovieRangeSelectionBar.Type.MV);
        mRangeSelectionBar.setLeftSelection(0);
        mRangeSelectionBar.setPlaySelection(0);
        mRangeSelectionBar.setRightSelection(100);
        mRangeSelectionBar.setOnCursorChangeListener(mOnCursorChangeListener);

        // The start and end extras are in milliseconds and become seconds here. When both are
        // missing, the range has zero length and is replaced below by the whole clip. For example,
        // videoTime 45000 gives the range 0 to 45.0.
        mCutTimeRange = TuSDKTimeRange.makeRange(
                intent.getFloatExtra("startTime", 0) / 1000,
                intent.getFloatExtra("endTime", 0) / 1000
        );

        double duration = mCutTimeRange.duration();
        if (duration == 0) {
            if (srcURL != null) {
                mCutTimeRange = TuSDKTimeRange.makeRange(0, videoTime * 1f / 1000);
                mMovieEditor.setTimeRange(mCutTimeRange);
            }
        }
        // Thumbnail extraction uses the final mCutTimeRange, so it has to run after the
        // zero-length fallback above.
        int thumbNum = getThumbNum();
        loadVideoThumbList(thumbNum);
        mCuTimeRange = new TuSDKTimeRange();

        // The effect panel is made wide enough for its thumbnail strip: thumbNum × 60 dp,
        // converted to pixels and then multiplied by 4.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(TuSdkContext.dip2px(thumbNum * 60) * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_effect.setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(TuSdkContext.getScreenSize().width, TuSdkContext.dip2px(75));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = TuSdkContext.dip2px(10);
        mScenceEffectLayout.getSceneEffectListView().setLayoutParams(layoutParams);
        // The timeline width grows with the clip at 48 pixels per 3000 ms. A 30000 ms clip gives
        // 480 px. The left margin of half the screen width puts time 0 at the centre of the
        // screen.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (videoTime * (48f / 3000)), TuSdkContext.dip2px(60));
        layoutParams2.leftMargin = TuSdkContext.getScreenSize().width / 2;
        layoutParams2.topMargin = TuSdkContext.dip2px(20);
        mScenceEffectLayout.getSceneEffectsTimelineView().setLayoutParams(layoutParams2);
        // Scrolling to row 6 and then back to 0 makes the list lay out rows beyond the first
        // screen while ending at the start.
        mScenceEffectLayout.getSceneEffectListView().smoothScrollToPosition(6);
        mScenceEffectLayout.getSceneEffectListView().smoothScrollToPosition(0);
        // Posted 20 ms later so it runs after the first layout pass. It then shows the filter
        // panel and hides the effect panel, which was measured while visible.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_AddFitler.setVisibility(View.VISIBLE);
                ll_effect.setVisibility(View.GONE);
            }
        }, 20);

    }

    private int getThumbNum() {
        // Clips shorter than 35 s get 3 thumbnails. Longer clips get one per 5 s: 20000 ms gives
        // 3, and 60000 ms gives 60 / 5 = 12.
        return videoTime / 1000 < 35 ? 3 : videoTime / 1000 / 5;
    }

    private void creatTuSDKEditor() {
        // Each editor instance writes to a new file named from the current time, inside a merge
        // folder that checkDir creates when it is missing.
        outVideoPath = GduConfig.BaseDirectory + "/" + GduConfig.ViedoMerge + "/GduM_" + TimeUtil.getCurrentTimeStr() + ".mp4";
        checkDir(GduConfig.BaseDirectory + File.separator + GduConfig.ViedoMerge);
        tuSDKMovieEditorOptions = TuSDKMovieEditorOptions.defaultOptions();
        // Autoplay and looping make the preview start and repeat by itself. Audio from the source
        // clip is kept in the recording.
        tuSDKMovieEditorOptions.setMoviePath(srcURL).setAutoPlay(true).setIncludeAudioInVideo(true).setClearAudioDecodeCacheInfoOnDestory(true)
                .setMovieOutputFilePath(new File(outVideoPath))
                .setLoopingPlay(true);
        mMovieEditor = new TuSDKMovieEditor(getBaseContext(), rl_review_filter, tuSDKMovieEditorOptions);
        // The watermark is on by default. Tapping the preview area switches it off and on again.
        mMovieEditor.setWaterMarkImage(BitmapHelper.getBitmapFormRaw(this, R.raw.bottom_watermark));
        mMovieEditor.setWaterMarkPosition(TuSdkWaterMarkOption.WaterMarkPosition.BottomRight);
        mMovieEditor.setDelegate(new TuSDKMovieEditor.TuSDKMovieEditorDelegate() {
            // Holds the last time progress so that the time label message is posted only when the
            // time actually changes.
            float preV = 0;

            @Override
            public void onMovieEditProgressChanged(float timeProgress, float playbackProgress) {

                if (preV != timeProgress) {
                    // timeProgress is in seconds and is sent as whole milliseconds. For example,
                    // 12.345 s becomes 12345, which the TIMEROGRESS branch formats.
                    mHandler.obtainMessage(TIMEROGRESS, (int) (timeProgress * 1000)).sendToTarget();
                }
                preV = timeProgress;
                if (!mRangeSelectionBar.isShowPlayCursor()) mRangeSelectionBar.setShowPlayCursor(true);
                // playbackProgress is a fraction from 0 to 1 and is turned into the bar's 0 to 100
                // scale. For example, 0.42 gives 42.
                mRangeSelectionBar.setPlaySelection((int) (playbackProgress * 100));
                mScenceEffectLayout.getSceneEffectsTimelineView().setProgress(playbackProgress);
                // The same seconds value stretches the end time of the effect added last, so a
                // held scene effect grows while playback runs.
                mScenceEffectLayout.getSceneEffectsTimelineView().updateLastEffectModelEndTime(timeProgress);
                if (isSaveVideo) {
                    dialogUtils.creatWaitDialog(VideoFilterActivity.this, (int) (playbackProgress * 100) + "%", getString(R.string.dialog_saving));
                }

            }

            @Override
            public void onMovieEditComplete(TuSDKVideoResult result) {
                // Clears the saving flag, then opens the share screen with the output path and
                // posts a type 2 FiterVideoEvent carrying that path. onMergeVideo here acts only
                // on type 1.
                dialogUtils.cancelWaitDailog();
                isSaveVideo = false;
                if (!isSaveVideo) {
                    go2Shared(outVideoPath);
                    EventBus.getDefault().post(new FiterVideoEvent((byte) 2, outVideoPath));
                }
            }

            @Override
            public void onMovieEditorStatusChanged(TuSDKMovieEditor.TuSDKMovieEditorStatus status) {
                // The play overlay is shown whenever the editor is not previewing, so pauses from
                // any source bring it back.
                if (!mMovieEditor.isPreviewing()) {
                    iv_video_pause_play.setVisibility(View.VISIBLE);
                } else {
                    iv_video_pause_play.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFilterChanged(FilterWrap wrap) {
                // mFilter is cleared before the type checks, so a filter without adjustable
                // parameters leaves the strength slider with nothing to act on.
                if (wrap == null) return;
                params = wrap.getFilterParameter();

                SelesOutInput filter = wrap.getFilter();
                // Strength can be adjusted only for filters that implement
                // FilterParameterInterface. For other filters, mFilter is cleared.
                mFilter = null;
                if (filter == null) return;
                if (!(filter instanceof SelesParameters.FilterParameterInterface)) return;
                mFilter = (SelesParameters.FilterParameterInterface) filter;

                // A new filter resets strength to 100% unless the strength panel is open, which
                // keeps the user's value while a filter is re-applied.
                if (!isAdjustFilter) {
                    sb_filter_adjust.setProgress(100);
                    tv_progress.setText(100 + "%");
                    mMixiedProgress = 1;
                    preMixiedProgress = 1;
                }
            }

            @Override
            public void onMovieEditorSoundStatusChanged(TuSDKMovieEditor.TuSDKMovieEditorSoundStatus status) {

            }
        });
        // loadVideo comes before startPreview so the preview has a loaded source.
        mMovieEditor.loadVideo();
        mMovieEditor.startPreview();
    }

    private void checkDir(String dirPath) {
        // mkdirs also creates any missing parent folders. Its boolean result is not checked.
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    protected void startPreView() {
        // Does nothing when there is no editor or it is already previewing. It removes every media
        // effect before starting, unlike startEffectsPreview, which re-applies them.
        if (mMovieEditor == null || mMovieEditor.isPreviewing()) return;
        mMovieEditor.removeAllMediaEffects();
        mMovieEditor.startPreview();
        iv_video_pause_play.setVisibility(View.GONE);
    }

    private void updateMusicType() {
        // Category 0 is the user folder, which is rescanned asynchronously. Categories 1 to 4 are
        // the movie, brisk, sports and soft tables, and the list is re-attached to show the new
        // data. An unknown category changes only the highlighted type.
        switch (currentMusicType) {
            case 0:
                getUserMusicData();
                break;
            case 1:
                adapter.updateIcons(vf_music_movie, R.array.vf_music_movie_str, currentMusicType);
                videoThemeHlst.setAdapter(adapter);
                break;
            case 2:
                adapter.updateIcons(vf_music_live, R.array.vf_music_brisk_str, currentMusicType);
                videoThemeHlst.setAdapter(adapter);
                break;
            case 3:
                adapter.updateIcons(vf_music_sports, R.array.vf_music_sports_str, currentMusicType);
                videoThemeHlst.setAdapter(adapter);
                break;
            case 4:
                adapter.updateIcons(vf_music_soft, R.array.vf_music_soft_str, currentMusicType);
                videoThemeHlst.setAdapter(adapter);
                break;
        }

        musicTypesAdapter.setSelectPosition(currentMusicType);
    }

    private int currentMusicType = 0;

    private void getUserMusicData() {
        // Builds the user music list on a worker thread, so a big folder does not block the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread. A new list is built from the folder each time and
                // replaces musicPathList on the UI thread, so the rows follow the files on disk.
                final ArrayList<MultiMediaItemBean> musicPathList = new ArrayList<>();
                File file = new File(GduConfig.BaseDirectory + "/" + GduConfig.MusicDirectiry);
                if (file.exists()) {
                    File[] files = file.listFiles(fileVideoFilter);
                    // The arrays hold one slot for 'none' plus the listed files. With more than 20
                    // files, one is deleted below, so files.length slots are still enough. For
                    // example, 21 files give 21 slots for 20 tracks plus 'none'.
                    if (files.length <= 20) {
                        vf_music_user = new int[files.length + 1];
                        musicName = new String[files.length + 1];
                    } else {
                        vf_music_user = new int[files.length];
                        musicName = new String[files.length];
                    }
                    for (int i = 0; i < files.length; i++) {
                        MultiMediaItemBean multiMediaItemBean = new MultiMediaItemBean();
                        multiMediaItemBean.path = files[i].getPath();
                        multiMediaItemBean.lastModified = files[i].lastModified();
                        multiMediaItemBean.name = files[i].getName();
                        musicPathList.add(multiMediaItemBean);
                    }
                    // FileComparator orders the files newest first. Row 1 is therefore the most
                    // recent file.
                    Collections.sort(musicPathList, new FileComparator());
                    // Only the item at index 20, the 21st newest, is deleted from disk and from
                    // the list on each scan. Folders larger than 21 files shrink by one per scan.
                    if (files.length > 20) {
                        File file1 = new File(musicPathList.get(20).path);
                        file1.delete();
                        musicPathList.remove(20);
                    }
                    for (int i = 0; i < musicPathList.size(); i++) {
                        // Track i goes into slot i + 1 because slot 0 is kept for 'none', which
                        // the UI thread fills below.
                        vf_music_user[i + 1] = R.drawable.music_edit_default;
                        musicName[i + 1] = musicPathList.get(i).name;
                    }
                } else {
                    // A missing folder is created, and the list then holds only the 'none' row.
                    file.mkdirs();
                    vf_music_user = new int[1];
                    musicName = new String[1];
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is swapped and the adapter refreshed on the UI thread, so the
                        // click handlers never see half-built data. The pending selection runs
                        // after the swap and is cleared first, so it runs once.
                        VideoFilterActivity.this.musicPathList = musicPathList;
                        vf_music_user[0] = R.drawable.vf_music_none;
                        musicName[0] = "None";
                        adapter.updateData(vf_music_user, musicName, currentMusicType);
                        if (afterUserMusicLoaded != null) {
                            Runnable pending = afterUserMusicLoaded;
                            afterUserMusicLoaded = null;
                            pending.run();
                        }
                    }
                });
            }
        }).start();
    }

    private void resetSurface() {
        // Works out a 1280:720 height from the screen width. For example, 1080 pixels wide gives
        // 1080 × 720 / 1280 = 607.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int scaledWidth = dm.widthPixels;
        int scaledHeight = scaledWidth * 720 / 1280;
    }


    @Override
    public void initLisenter() {
        rightTv.setOnClickListener(this);
        label_Filter.setOnClickListener(this);
        tv_LabelMusic.setOnClickListener(this);
        tv_LabelEffect.setOnClickListener(this);
        iv_video_pause_play.setOnClickListener(this);
        iv_filter_confirm.setOnClickListener(this);
        iv_filter_cancle.setOnClickListener(this);
        iv_watermark.setOnClickListener(this);
        rl_review_filter.setOnClickListener(this);
        sb_filter_adjust.setOnSeekBarChangeListener(filterAdjustChangeListener);
        horizontalListView_MusicTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 0 to 4 pick a music category. Row 5 stops the MediaPlayer and opens the
                // folder picker with the video length, and the result comes back in
                // onActivityResult.
                if (position != 5) {
                    currentMusicType = position;
                    updateMusicType();
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    Intent intent = new Intent(VideoFilterActivity.this, FloderListActivity.class);
                    intent.putExtra(VIDEOTIME, videoTime);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });

        videoThemeHlst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id packs category and row as category * 10 + row, so the same row in another
                // category counts as a different track; category 2, row 3 gives 23. The category
                // is compared too, since the id is unique only while each category shows fewer
                // than 10 rows.
                if (currentPlayMusicID != currentMusicType * 10 + position || currentPlayMusicType != currentMusicType) {
                    // Stores the new id and category before updating the adapter highlight. Any
                    // running waveform playback is paused before the new track is applied.
                    currentPlayMusicID = currentMusicType * 10 + position;
                    currentPlayMusicType = currentMusicType;
                    adapter.setCurrentPlayMusicId(currentPlayMusicID);
                    adapter.notifyDataSetChanged();
                    if (mIsPlaying) {
                        handlePause();
                    }
                    RonLog.LogE("开始切换音乐:" + currentMusicType + ",");
                    lastselectPostion = position;
                    audioSet(position);
                }
            }
        });
        horizontalListView_fiter.setOnItemClickListener(filterOnItemClick);
    }

    private AdapterView.OnItemClickListener filterOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the filter that is already applied, matched by its localized name against
            // the label, opens the strength panel instead of switching filters again. Row 0 never
            // opens it.
            if (position != 0 && TuSdkContext.getString("lsq_filter_" + videofilters[position - 1]).equals(
                    tv_currentFilterName.getText().toString())) {
                rl_progress.setVisibility(View.VISIBLE);
                ll_select.setVisibility(View.VISIBLE);
                ll_AddFitler.setVisibility(View.GONE);
                isAdjustFilter = true;
                tv_filter_name.setText(tv_currentFilterName.getText().toString());
                return;
            }
            filterAdapter.setCurrentPlayMusicId(position);
            if (mMovieEditor != null) {
                startEffectsPreview();
                // Scene and magic effect lists are emptied before switching, so only the filter
                // shows on this tab.
                MediaEffectsManager.getMediaEffectManager().setSceneEffectDataList(new ArrayList<>());
                MediaEffectsManager.getMediaEffectManager().setMagicEffectDataList(new ArrayList<>());

                if (position != 0) {
                    tv_currentFilterName.setText(TuSdkContext.getString("lsq_filter_" + videofilters[position - 1]));
                    mMovieEditor.switchFilter(videofilters[position - 1]);
                    // filterIndex stores the code index, which is the row minus 1, or -1 for the
                    // original. The filter tab uses it to apply the same filter again.
                    filterIndex = position - 1;
                } else {
                    tv_currentFilterName.setText(getResources().getString(R.string.Label_Original));//Original
                    mMovieEditor.switchFilter("None");
                    filterIndex = -1;
                }
            }
        }
    };
    private int filterIndex = -1;

    private SeekBar.OnSeekBarChangeListener filterAdjustChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            tv_progress.setText(progress + "%");
            // The slider's 0 to 100 range becomes the "mixied" argument from 0 to 1. For example,
            // 75 gives 0.75. The argument is set only when both params and mFilter exist, but
            // submitParameter needs only mFilter.
            mMixiedProgress = progress / 100f;
            if (params != null && mFilter != null) {
                params.setFilterArg("mixied", mMixiedProgress);
                mFilter.setParameter(params);
            }
            if (mFilter != null) {
                mFilter.submitParameter();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    protected void changeAudioEffect(String path, int position) {
        // Row 0 clears the audio effect and all effects. Any other row wraps the file path as a
        // URI and applies it. Either way, preview restarts with whatever effects remain.
        if (position == 0) {
            MediaEffectsManager.getMediaEffectManager().setAudioEffectData(null);
            mMovieEditor.removeAllMediaEffects();
        } else {
            applyAudioEffect(Uri.parse(path));
        }

        startEffectsPreview();
    }

    protected void startEffectsPreview() {
        // Unlike startPreView, this pushes the current effect lists into the editor before
        // previewing.
        if (mMovieEditor == null || mMovieEditor.isPreviewing()) return;
        applyMediaEffects();
        mMovieEditor.startPreview();
        iv_video_pause_play.setVisibility(View.GONE);
    }

    protected void applyMediaEffects() {
        // The audio and sticker audio ranges must be refreshed from the range bar before the
        // effect list is handed to the editor.
        updateMediaEffectsTimeRange();
        mMovieEditor.setMediaEffectList(MediaEffectsManager.getMediaEffectManager().getAllMediaEffectList());
    }

    private void applyAudioEffect(Uri uri) {
        // A null URI leaves the current audio effect untouched.
        if (uri == null) return;
        TuSDKMediaAudioEffectData data = new TuSDKMediaAudioEffectData(TuSDKMediaDataSource.create(uri));
        MediaEffectsManager.getMediaEffectManager().setAudioEffectData(data);
        applyMediaEffects();
    }

    @Override
    public void onHeadBack(View v) {
        destory();
    }

    @Override
    public void onBackPressed() {
        destory();
        super.onBackPressed();
    }

    private void destory() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the music tab and hides the filter and effect panels. If the trimming panel is
            // open, its label shows the picked file's name up to the first '|'.
            case R.id.tv_LabelMusic:
                label_Filter.setSelected(false);
                img_FilterHadSelected.setVisibility(View.INVISIBLE);
                iv_EffectSelected.setVisibility(View.INVISIBLE);
                tv_LabelMusic.setSelected(true);
                img_MusicHadSelected.setVisibility(View.VISIBLE);
                ll_AddMusic.setVisibility(View.VISIBLE);
                ll_AddFitler.setVisibility(View.GONE);
                tv_LabelEffect.setSelected(false);
                ll_effect.setVisibility(View.GONE);
                iv_effect_timeline.setVisibility(View.GONE);
                adapter.setCurrentPlayMusicId(currentPlayMusicID);
                adapter.notifyDataSetChanged();
                if (ll_music_edit.getVisibility() == View.VISIBLE) {
                    File file = new File(fileName);
                    tv_currentPlayMusicName.setText(file.getName().split("\\|")[0]);
                }
                rl_progress.setVisibility(View.GONE);
                ll_select.setVisibility(View.GONE);
                break;
            case R.id.tv_LabelFiter:
                label_Filter.setSelected(true);
                img_FilterHadSelected.setVisibility(View.VISIBLE);
                tv_LabelMusic.setSelected(false);
                img_MusicHadSelected.setVisibility(View.INVISIBLE);
                iv_EffectSelected.setVisibility(View.INVISIBLE);
                ll_AddMusic.setVisibility(View.GONE);
                tv_LabelEffect.setSelected(false);
                ll_effect.setVisibility(View.GONE);
                iv_effect_timeline.setVisibility(View.GONE);
                // An open strength panel stays open when the user returns to the filter tab.
                // Otherwise the filter strip is shown.
                if (isAdjustFilter) {
                    rl_progress.setVisibility(View.VISIBLE);
                    ll_select.setVisibility(View.VISIBLE);
                    ll_AddFitler.setVisibility(View.GONE);
                } else ll_AddFitler.setVisibility(View.VISIBLE);

                if (!mMovieEditor.isPreviewing()) {
                    startPreView();
                }
                // If a filter was chosen before, scene and magic effects are cleared and that
                // filter is applied again.
                if (filterIndex >= 0) {
                    MediaEffectsManager.getMediaEffectManager().setSceneEffectDataList(new ArrayList<>());
                    MediaEffectsManager.getMediaEffectManager().setMagicEffectDataList(new ArrayList<>());
                    mMovieEditor.switchFilter(videofilters[filterIndex]);
                }

                break;
            case R.id.tv_LabelEffect:
                label_Filter.setSelected(false);
                img_FilterHadSelected.setVisibility(View.INVISIBLE);
                tv_LabelMusic.setSelected(false);
                img_MusicHadSelected.setVisibility(View.INVISIBLE);
                iv_EffectSelected.setVisibility(View.VISIBLE);
                ll_AddMusic.setVisibility(View.GONE);
                ll_AddFitler.setVisibility(View.GONE);
                tv_LabelEffect.setSelected(true);
                ll_effect.setVisibility(View.VISIBLE);
                iv_effect_timeline.setVisibility(View.VISIBLE);
                // Copies the effects drawn on the timeline into the shared manager, then pushes
                // all effects to the editor.
                MediaEffectsManager.getMediaEffectManager().setSceneEffectDataList(mScenceEffectLayout.getSceneEffectsTimelineView().getAllMediaEffectData());
                applyMediaEffects();
                rl_progress.setVisibility(View.GONE);
                ll_select.setVisibility(View.GONE);
                break;
            case R.id.iv_video_pause_play:
                iv_video_pause_play.setVisibility(View.GONE);
                startEffectsPreview();
                break;
            case R.id.tv_title_bar_right:
                // Saving is allowed only while no audio file is loading for trimming. isSaveVideo
                // is set before recording starts, so the progress callback turns the dialog into a
                // percent display.
                if (cancle_edit) {
                    mediaPlayer.stop();
                    adapter.stopAnim();
                    if (mMovieEditor != null) {
                        isSaveVideo = true;
                        applyMediaEffects();
                        mMovieEditor.startRecording();
                        dialogUtils.creatWaitDialog(VideoFilterActivity.this, "", getString(R.string.dialog_saving));
                    }
                }
                break;
            case R.id.rl_review_filter:
                // The watermark icon and the editor's watermark are switched together. A null
                // image turns the watermark off.
                if (iv_watermark.getVisibility() == View.VISIBLE) {
                    iv_watermark.setVisibility(View.INVISIBLE);
                    mMovieEditor.setWaterMarkImage(null);
                } else {
                    iv_watermark.setVisibility(View.VISIBLE);
                    mMovieEditor.setWaterMarkImage(BitmapHelper.getBitmapFormRaw(this, R.raw.bottom_watermark));
                }
                break;
            // Closes the strength panel, enables the tabs again and moves the slider back to the
            // last confirmed strength. The slider's change listener then also applies that value
            // to the filter.
            case R.id.iv_filter_cancle:
                rl_progress.setVisibility(View.GONE);
                ll_select.setVisibility(View.GONE);
                ll_AddFitler.setVisibility(View.VISIBLE);
                tv_LabelMusic.setEnabled(true);
                tv_LabelEffect.setEnabled(true);
                label_Filter.setEnabled(true);
                isAdjustFilter = false;
                sb_filter_adjust.setProgress((int) (preMixiedProgress * 100));
                tv_progress.setText((int) (preMixiedProgress * 100) + "%");
                break;
            case R.id.iv_filter_confirm:
                // Closes the strength panel and makes the current strength the value that a later
                // cancel will restore.
                rl_progress.setVisibility(View.GONE);
                ll_select.setVisibility(View.GONE);
                ll_AddFitler.setVisibility(View.VISIBLE);
                tv_LabelMusic.setEnabled(true);
                tv_LabelEffect.setEnabled(true);
                label_Filter.setEnabled(true);
                isAdjustFilter = false;
                preMixiedProgress = mMixiedProgress;
                break;
        }
    }

    public FileFilter fileVideoFilter = new FileFilter() {
        // Accepts files by extension only, ignoring case: .mp3, .m4a, .aac and .wav.
        public boolean accept(File file) {
            String tmp = file.getName().toLowerCase();
            if (tmp.endsWith(".mp3") || tmp.endsWith(".m4a") || tmp.endsWith(".aac") || tmp.endsWith(".wav")) {
                return true;
            }
            return false;
        }
    };

    public class FileComparator implements Comparator<MultiMediaItemBean> {
        @Override
        public int compare(MultiMediaItemBean o1, MultiMediaItemBean o2) {
            // Newer files sort first. Equal times return 1 and never 0, so files with the same
            // time stay in no fixed order.
            if (o1.lastModified > o2.lastModified) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    @Override
    public void onVideoNewImageLoaded(Bitmap bitmap) {
        // Each extracted frame is drawn into the effect timeline as it arrives.
        mScenceEffectLayout.getSceneEffectsTimelineView().drawVideoThumb(bitmap);
    }

    @Override
    public void onVideoImageListDidLoaded(List<Bitmap> bitmapList) {

    }

    public void loadVideoThumbList(int extractFrameCount) {
        // Frames are 60 × 60 dp, taken from the cut range, and the extractor reports back to this
        // activity.
        TuSdkSize size = TuSdkSize.create(TuSdkContext.dip2px(60), TuSdkContext.dip2px(60));
        TuSDKVideoImageExtractor mMovieExtractor = TuSDKVideoImageExtractor.createExtractor();
        mMovieExtractor.setOutputImageSize(size);
        mMovieExtractor.setVideoDataSource(TuSDKMediaDataSource.create(srcURL));
        mMovieExtractor.setExtractFrameCount(extractFrameCount);
        mMovieExtractor.setTimeRange(mCutTimeRange);
        mMovieExtractor.asyncExtractImageList(this);
    }

    private void updateMediaEffectsTimeRange() {
        // Turns cursor percents into seconds within the cut range. For example, left 20, right 80
        // and a 30 s cut give 6 s to 24 s. Music and sticker audio both get this span.
        TuSDKTimeRange mediaEffectRange = TuSDKTimeRange.makeRange(mRangeSelectionBar.getLeftCursorPercent() * mCutTimeRange.duration() / 100,
                mRangeSelectionBar.getRightCursorPercent() * mCutTimeRange.duration() / 100);
        if (MediaEffectsManager.getMediaEffectManager().getAudioEffectData() != null)
            MediaEffectsManager.getMediaEffectManager().getAudioEffectData().setAtTimeRange(mediaEffectRange);//更新音乐区间
        if (MediaEffectsManager.getMediaEffectManager().getStickerAudioEffectData() != null)
            MediaEffectsManager.getMediaEffectManager().getStickerAudioEffectData().setAtTimeRange(mediaEffectRange);
    }

    public void setBarSpace() {
        // A zero-length cut range would make the division below meaningless, so it returns early.
        if (mCutTimeRange.duration() == 0) return;
        if (mRangeSelectionBar != null) {
            // The cursor gap is the bar width divided by the cut length in seconds. For example, a
            // 600 px bar over 30 s gives 20 px.
            int spaceWidth = (int) ((double) (1.f / mCutTimeRange.duration()) * mRangeSelectionBar.getWidth());
            mRangeSelectionBar.setCursorSpace(spaceWidth);
        }
    }

    public void hidePlayCursor() {
        if (mRangeSelectionBar != null) {
            mRangeSelectionBar.setPlaySelection(-1);
            mRangeSelectionBar.setShowPlayCursor(false);
        }
    }

    private MovieRangeSelectionBar.OnCursorChangeListener mOnCursorChangeListener = new MovieRangeSelectionBar.OnCursorChangeListener() {
        @Override
        public void onLeftCursorChanged(int selection) {
            if (mMovieEditor != null) {
                updateMediaEffectsTimeRange();
                // Integer milliseconds × percent / 100000 gives whole seconds. For example,
                // videoTime 45000 and selection 20 give 9.
                mCuTimeRange.start = (videoTime * selection) / 100000;
                // The seek position is the percent of the cut length in microseconds. Preview then
                // stops, and the play cursor is hidden until progress callbacks show it again.
                mMovieEditor.seekTimeUs((long) (selection * mCutTimeRange.durationTimeUS() / 100.f));
                mMovieEditor.stopPreview();
            }
            hidePlayCursor();
        }

        @Override
        public void onLeftCursorUp() {
        }

        @Override
        public void onRightCursorChanged(int selection) {
            if (mMovieEditor != null) {
                mCuTimeRange.end = (selection * videoTime) / 100000;
                updateMediaEffectsTimeRange();
                mMovieEditor.stopPreview();
            }
            hidePlayCursor();
        }

        @Override
        public void onRightCursorUp() {
        }

        @Override
        public void onPlayCursorChanged(int selection) {
        }

        @Override
        public void onSeeekBarChanged(int length, int soundBarWidth) {
            setBarSpace();
        }
    };


    private void initScenceEffectLayout() {
        // The timeline gets the length in whole seconds. The two setDelegate calls register
        // different listener types: the effect list delegate and the timeline delegate.
        getScenceEffectLayout().getSceneEffectsTimelineView().setDuration(videoTime / 1000);
        getScenceEffectLayout().setDelegate(mSceneEffectListViewDelegate);
        getScenceEffectLayout().setDelegate(mEffectsTimelineViewDelegate);
    }

    protected void pausePreview() {
        if (mMovieEditor == null) return;
        mMovieEditor.pausePreview();
    }

    private SceneEffectListView.SceneEffectListViewDelegate mSceneEffectListViewDelegate = new SceneEffectListView.SceneEffectListViewDelegate() {
        @Override
        public void onUndo() {
            // Removes the last effect from the editor and then from the timeline, so the two stay
            // in step.
            mMovieEditor.removeMediaEffect(mScenceEffectLayout.getSceneEffectsTimelineView().lastEffectMode());
            mScenceEffectLayout.getSceneEffectsTimelineView().removeLastEffectMode();
        }

        @Override
        public void onPressSceneEffect(String id) {
            // A new effect starts at the current sample time with zero length. The progress
            // callback then stretches its end while the press lasts. Looping is turned off so the
            // held effect does not wrap to the start.
            startPreView();
            iv_video_pause_play.setVisibility(View.GONE);
            SceneEffectsTimelineView.SceneEffectModel effectModel = new SceneEffectsTimelineView.SceneEffectModel(id);
            effectModel.setAtTimeRange(TuSDKTimeRange.makeTimeUsRange(mMovieEditor.getCurrentSampleTimeUs(), 0));
            mScenceEffectLayout.setEditable(true);
            mScenceEffectLayout.getSceneEffectsTimelineView().addEffectMode(effectModel);
            mScenceEffectLayout.getSceneEffectsTimelineView().mColorBar.draw(new Canvas());
            mMovieEditor.setLooping(false);
            mMovieEditor.applyMediaEffect(effectModel);
        }

        @Override
        public void onReleaseSceneEffect(String id) {
            // Releasing restores looping, removes the live effect from playback and pauses. The
            // effect stays on the timeline for the next preview or save.
            mScenceEffectLayout.setEditable(false);
            mMovieEditor.setLooping(true);
            mMovieEditor.unApplyMediaEffect(mScenceEffectLayout.getSceneEffectsTimelineView().lastEffectMode());
            pausePreview();
            iv_video_pause_play.setVisibility(View.VISIBLE);
        }

        @Override
        public void onItemSignalClick() {
            ToastFactory.toastShort(VideoFilterActivity.this, getString(R.string.video_table_longClick));
        }
    };

    public SceneEffectLayout getScenceEffectLayout() {
        // Looks up and loads the layout on first use. initScenceEffectLayout calls this before
        // mScenceEffectLayout is used anywhere else.
        if (mScenceEffectLayout == null) {
            mScenceEffectLayout = (SceneEffectLayout) findViewById(R.id.lsq_scence_effect_layout);
            mScenceEffectLayout.loadView();
        }
        return mScenceEffectLayout;
    }

    protected EffectsTimelineView.EffectsTimelineViewDelegate mEffectsTimelineViewDelegate = new EffectsTimelineView.EffectsTimelineViewDelegate() {
        @Override
        public void onProgressCursorWillChaned() {
            // Stops playback while the user drags the timeline cursor, and shows the play overlay.
            mMovieEditor.stopPreview();
            iv_video_pause_play.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressChaned(float progress) {
            // Progress is capped at 0.99 so a seek never lands exactly on the end. Milliseconds ×
            // 1000 × progress gives microseconds. For example, 30000 ms at 0.5 gives 15,000,000
            // µs.
            if (progress > 0.99f) {
                progress = 0.99f;
            }
            if (mMovieEditor.getTimeRange() != null && mMovieEditor.getTimeRange().isValid()) {
                mMovieEditor.seekTimeUs((long) (videoTime * 1000 * progress));
            }
        }

        @Override
        public void onEffectNumChanged(int effectNum) {
            // The undo button is enabled only while at least one effect exists.
            mScenceEffectLayout.getSceneEffectListView().updateUndoButtonState(effectNum != 0);
        }
    };

    private void go2Shared(String outVideoPath) {
        // The result intent carries the output path to whoever started this screen. A separate
        // intent then opens the share screen with the same path.
        Intent intent = new Intent();
        intent.putExtra("ADDDATA", outVideoPath);
        setResult(RESULT_OK, intent);
        RonLog.LogW("分享的页面:" + outVideoPath);
        intent = new Intent(this, UploadAndSharedActivity.class);
        intent.putExtra("IMGPATH", outVideoPath);
        intent.putExtra("NEEDSHOWHADSAVE", false);
        intent.putExtra("sharedTag", 2);
        startActivity(intent);
    }

    private int videoTime = 0;
    private MergeVideoProgressListener mergeVideoProgressListener = new MergeVideoProgressListener() {
        @Override
        public void onPrepare() {
            // Shows a progress dialog when merging starts, updates it with each progress value and
            // closes it when merging is done.
            RonLog.LogW("合并视频编辑OnPrepare");

            ronProgressDialog = new RonProgressDialog();
            ronProgressDialog.createProgressDialog(VideoFilterActivity.this);
        }

        @Override
        public void onProgress(int progress) {
            ronProgressDialog.updateProgress(progress);
        }

        @Override
        public void onMergeOver(String outPath) {
            RonLog.LogW("合并视频编辑onMergeOver");
            ronProgressDialog.cancelDialog();
        }
    };

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMergeVideo(FiterVideoEvent event) {
        // Only type 1 events close the screen. The type 2 event this activity posts after saving
        // is ignored here.
        if (event.type == 1) {
            destory();
        }
    }


    private void initFilter() {
        // All eight filters are created together, so one null check on whiteFilter covers the
        // whole group.
        if (whiteFilter == null) {
            whiteFilter = new FilterWhite(context);
            sweetFilter = new FilterSweet(context);
            beautifulFilter = new FilterBeautiful(context);
            lomoFilter = new FilterLomo(context);
            natureFilter = new FilterNature(context);
            oldFilter = new FilterOld(context);
            brightFilter = new FilterBright(context);
            fadeFilter = new FilterFade(context);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Drag-to-delete starts only in the user category, never on row 0 and never on the row
        // that is currently selected. The delete icon's screen rectangle is saved for judgeDelete.
        // Returning false leaves the long click unconsumed.
        if (position != 0 && currentMusicType == 0 && position != lastselectPostion) {
            isMoving = true;
            iv_delete_music.setVisibility(View.VISIBLE);
            iv_move_img.setVisibility(View.INVISIBLE);
            iv_move_img.setImageResource(R.drawable.vf_music_none);
            int[] location = new int[2];
            iv_delete_music.getLocationOnScreen(location);
            deleteX = location[0];
            deleteY = location[1];
            //获取view的宽高
            deleteW = iv_delete_music.getWidth();
            deleteH = iv_delete_music.getHeight();
            this.position = position;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Sees every touch on the whole screen while a drag is active, so the dragged icon follows
        // the finger even outside the list. The event is always passed on to super.
        if (isMoving) {
            float currentX = event.getRawX();
            float currentY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    iv_move_img.setVisibility(View.VISIBLE);
                    iv_move_img.setX(currentX - iv_move_img.getWidth() / 2);
                    iv_move_img.setY(currentY - iv_move_img.getHeight() / 2);
                    judgeDelete(currentX, currentY);
                    break;
                case MotionEvent.ACTION_UP:
                    isMoving = false;
                    iv_delete_music.setVisibility(View.INVISIBLE);
                    iv_move_img.setVisibility(View.INVISIBLE);
                    if (isReadyDelete) {
                        isReadyDelete = false;
                        // List index is the row minus 1, since row 0 is 'none'. The file is
                        // deleted only if it exists, but the row is always removed.
                        File file = new File(musicPathList.get(position - 1).path);
                        if (file.exists()) {
                            file.delete();
                        }
                        musicPathList.remove(position - 1);
                        vf_music_user = null;
                        musicName = null;
                        vf_music_user = new int[musicPathList.size() + 1];
                        musicName = new String[musicPathList.size() + 1];
                        for (int i = 0; i < musicPathList.size(); i++) {
                            vf_music_user[i + 1] = R.drawable.music_edit_default;
                            musicName[i + 1] = musicPathList.get(i).name;
                        }
                        vf_music_user[0] = R.drawable.vf_music_none;
                        musicName[0] = "None";
                        //删掉的文件在播放中音乐之前时，播放中音乐的位置前移
                        if (currentPlayMusicType == currentMusicType && position < currentPlayMusicID - currentMusicType * 10) {
                            adapter.setCurrentPlayMusicId(--currentPlayMusicID);
                            lastselectPostion--;
                        }
                        adapter.updateData(vf_music_user, musicName, currentMusicType);
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void judgeDelete(float currentX, float currentY) {
        // A half-open rectangle test against the saved delete bounds. The highlighted icon is set
        // on entry and reset only when leaving it.
        if (currentX >= deleteX && currentX < deleteX + deleteW && currentY >= deleteY && currentY < deleteY + deleteH) {
            iv_delete_music.setImageResource(R.drawable.vj_delete_click);
            isReadyDelete = true;
        } else {
            if (isReadyDelete) {
                iv_delete_music.setImageResource(R.drawable.vj_delete_video);
            }
            isReadyDelete = false;
        }
    }

    private void audioSet(int position) {
        // A blank wait dialog covers the switch. Row 0 removes the music at once and closes the
        // dialog.
        dialogUtils.creatWaitDialog(VideoFilterActivity.this, " ", " ");
        if (position == 0) {
            mediaPlayer.stop();
            MediaEffectsManager.getMediaEffectManager().setAudioEffectData(null);
            mMovieEditor.removeAllMediaEffects();
            dialogUtils.cancelWaitDailog();
        } else {
            if (currentMusicType == 0) {
                // User rows index musicPathList by row minus 1. Built-in paths join the category
                // minus 1 and the row as text. For example, category 2, row 3 gives
                // "music_13.aac".
                musicPath = musicPathList.get(position - 1).path;
            } else {
                musicPath = GduConfig.BaseDirectory + "/" + "avfiterPic" + "/" + "music" + "_" + (currentMusicType - 1) + position + ".aac";
            }
            // Preview stops first so that startEffectsPreview, run from changeAudioEffect, can
            // restart it with the new audio applied.
            mMovieEditor.stopPreview();
            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    changeAudioEffect(musicPath, position);
                    iv_video_pause_play.setVisibility(View.GONE);
                }
            });
            // The wait dialog closes after a fixed 3.5 s, whether or not the audio is ready by
            // then.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogUtils.cancelWaitDailog();
                }
            }, 3500);
        }
    }

    private ArrayList<MultiMediaItemBean> musicPathList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            fileName = data.getStringExtra(FILEPATH);
            mFilename = fileName.replaceFirst("file://", "").replaceAll("%20", " ");
            boolean isShort = data.getBooleanExtra(ISSHORT, false);
            // A short pick posts COMPLETE_SAVE, so it skips the trimming panel and goes
            // straight to reloading the user folder and playing row 1. Any other pick opens the
            // waveform editor.
            if (isShort) {
                mHandler.obtainMessage(COMPLETE_SAVE).sendToTarget();
            } else {
                initView();
            }
        }
    }

    /**
     * State for the waveform trimming panel: markers, touch drag baselines, density-scaled insets
     * and the background load and save threads.
     */
    private MarkerView mStartMarker;
    private MarkerView mEndMarker;
    private boolean mTouchDragging;
    private float mTouchStart;
    private int mTouchInitialOffset;
    private int mTouchInitialStartPos;
    private int mTouchInitialEndPos;
    private long mWaveformTouchStartMsec;
    private float mDensity;
    private int mMarkerLeftInset;
    private int mMarkerRightInset;
    private int mMarkerTopOffset;
    private int mMarkerBottomOffset;

    private int mPlayStartMsec;
    private int mPlayEndMsec;
    private boolean mStartVisible;
    private boolean mEndVisible;

    private int mLastDisplayedStartPos;
    private int mLastDisplayedEndPos;

    private boolean mLoadingKeepGoing;
    private File mFile;
    private String mFilename;
    private SoundFile mSoundFile;
    private Thread mLoadSoundFileThread;
    private Thread mSaveSoundFileThread;

    private ProgressDialog mProgressDialog;
    private long mLoadingLastUpdateTime;
    private boolean mFinishActivity;
    private String mInfoContent;
    private String mCaption;

    private WaveformView mWaveformView;

    private ImageView iv_confirm_save_song, iv_cancle_save_song;
    private boolean cancle_edit = true;

    private View.OnClickListener mMarkStartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsPlaying) {
                // Moves the start marker to the current playback point, in waveform pixels.
                mStartPos = mWaveformView.millisecsToPixels(mPlayer.getCurrentPosition());
                updateDisplay();
            }
        }
    };

    private View.OnClickListener mMarkEndListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsPlaying) {
                // Moves the end marker to the current playback point, then pauses playback.
                mEndPos = mWaveformView.millisecsToPixels(mPlayer.getCurrentPosition());
                updateDisplay();
                handlePause();
            }
        }
    };

    protected BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Pause the music preview when the screen turns off
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (mIsPlaying) {
                    handlePause();
                }
            }
        }
    };

    private void initView() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Marker insets and offsets are in dp scaled by density. For example, density 2 gives 92,
        // 96, 20 and 20 pixels.
        mDensity = metrics.density;

        mMarkerLeftInset = (int) (46 * mDensity);
        mMarkerRightInset = (int) (48 * mDensity);
        mMarkerTopOffset = (int) (10 * mDensity);
        mMarkerBottomOffset = (int) (10 * mDensity);

        ((TextView) findViewById(R.id.mark_start)).setOnClickListener(mMarkStartListener);
        ((TextView) findViewById(R.id.mark_end)).setOnClickListener(mMarkEndListener);

        mWaveformView = (WaveformView) findViewById(R.id.waveform);
        mWaveformView.setListener(this);

        mMaxPos = 0;
        mLastDisplayedStartPos = -1;
        mLastDisplayedEndPos = -1;

        // When a sound file is already loaded and the view has none, it is given to the view at
        // once and mMaxPos is taken from it.
        if (mSoundFile != null && !mWaveformView.hasSoundFile()) {
            mWaveformView.setSoundFile(mSoundFile);
            mWaveformView.recomputeHeights(mDensity);
            mMaxPos = mWaveformView.maxPos();
        }

        mStartMarker = (MarkerView) findViewById(R.id.startmarker);
        mStartMarker.setListener(this);
        mStartMarker.setAlpha(1f);
        mStartMarker.setFocusable(true);
        mStartMarker.setFocusableInTouchMode(true);
        mStartVisible = true;

        mEndMarker = (MarkerView) findViewById(R.id.endmarker);
        mEndMarker.setListener(this);
        mEndMarker.setAlpha(1f);
        mEndMarker.setFocusable(true);
        mEndMarker.setFocusableInTouchMode(true);
        mEndVisible = true;
        iv_cancle_save_song = (ImageView) findViewById(R.id.iv_cancle_save_song);
        iv_confirm_save_song = (ImageView) findViewById(R.id.iv_confirm_save_song);
        iv_confirm_save_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm saves the trimmed segment and sets state, which keeps onResume from
                // touching playback until the save finishes.
                if (cancle_edit) {
                    onSave();
                    state = true;
                }
            }
        });
        iv_cancle_save_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the trimming panel and shows the music lists again. It restores
                // the label from the last chosen user row, or "None", and re-applies that track.
                if (cancle_edit) {
                    if (mIsPlaying) {
                        handlePause();
                    }
                    ll_music_edit.setVisibility(View.GONE);
                    videoThemeHlst.setVisibility(View.VISIBLE);
                    horizontalListView_MusicTypes.setVisibility(View.VISIBLE);
                    if (lastselectPostion >= 1 && lastselectPostion <= musicPathList.size()) {
                        tv_currentPlayMusicName.setText(new File(musicPathList.get(lastselectPostion - 1).path).getName().split("\\|")[0]);
                    } else {
                        tv_currentPlayMusicName.setText("None");
                    }
                    if (lastselectPostion > 0) {
                        audioSet(lastselectPostion);
                    }
                    if (currentMusicType != 0) {
                        adapter.notifyDataSetChanged();
                    }
                    if (lastselectPostion <= 0) {
                        adapter.stopAnim();
                    }
                }
            }
        });
        // Saving and trimming buttons are blocked until the loader thread sets cancle_edit back to
        // true.
        cancle_edit = false;
        adapter.startAnim();
        updateDisplay();
        // Loading starts last, after the listeners are set up, because its results come back as
        // posted messages that use those views.
        loadFromFile();
    }

    private void enableDisableButtons() {
    }

    private void resetPositions() {
        // The trim window starts at 0 and is as long as the video. mEndPos is clamped to the file
        // length afterwards.
        mStartPos = mWaveformView.secondsToPixels(0.0);
        mEndPos = mWaveformView.millisecsToPixels(videoTime);
    }


    private synchronized void updateDisplay() {
        // During playback, the goal offset keeps the playhead at the centre of the view. When
        // playback reaches mPlayEndMsec, it pauses.
        if (mIsPlaying) {
            int now = mPlayer.getCurrentPosition();
            int frames = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(frames);
            setOffsetGoalNoUpdate(frames - mWidth / 2);
            if (now >= mPlayEndMsec) {
                handlePause();
            }
        }

        if (!mTouchDragging) {
            int offsetDelta;

            // A fling moves the view by velocity/30 pixels per frame and loses 80 each frame. For
            // example, 1000 moves 33 pixels and drops to 920. Hitting either end stops the fling.
            if (mFlingVelocity != 0) {
                offsetDelta = mFlingVelocity / 30;
                if (mFlingVelocity > 80) {
                    mFlingVelocity -= 80;
                } else if (mFlingVelocity < -80) {
                    mFlingVelocity += 80;
                } else {
                    mFlingVelocity = 0;
                }

                mOffset += offsetDelta;

                if (mOffset + mWidth / 2 > mMaxPos) {
                    mOffset = mMaxPos - mWidth / 2;
                    mFlingVelocity = 0;
                }
                if (mOffset < 0) {
                    mOffset = 0;
                    mFlingVelocity = 0;
                }
                mOffsetGoal = mOffset;
            } else {
                // Without a fling, the offset eases toward the goal by a tenth of the gap, or at
                // least one pixel. For example, a gap of 55 moves 5, and a gap of 4 moves 1.
                offsetDelta = mOffsetGoal - mOffset;

                if (offsetDelta > 10) {
                    offsetDelta = offsetDelta / 10;
                } else if (offsetDelta > 0) {
                    offsetDelta = 1;
                } else if (offsetDelta < -10) {
                    offsetDelta = offsetDelta / 10;
                } else if (offsetDelta < 0) {
                    offsetDelta = -1;
                } else {
                    offsetDelta = 0;
                }

                mOffset += offsetDelta;
            }
        }

        mWaveformView.setParameters(0, mMaxPos, mOffset);
        mWaveformView.invalidate();

        mStartMarker.setContentDescription(getResources().getText(R.string.start_marker) + " " +
                VideoEditHelper.formatTime(mStartPos));
        mEndMarker.setContentDescription(getResources().getText(R.string.end_marker) + " " +
                VideoEditHelper.formatTime(mEndPos));

        // A marker whose right edge goes off the left side is hidden with alpha 0 and pinned at x
        // 0. It is shown again through a posted runnable once it is back in view.
        int startX = mStartPos - mOffset - mMarkerLeftInset;
        if (startX + mStartMarker.getWidth() >= 0) {
            if (!mStartVisible) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mStartVisible = true;
                        mStartMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (mStartVisible) {
                mStartMarker.setAlpha(0f);
                mStartVisible = false;
            }
            startX = 0;
        }

        int endX = mEndPos - mOffset - mEndMarker.getWidth() + mMarkerRightInset;
        if (endX + mEndMarker.getWidth() >= 0) {
            if (!mEndVisible) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mEndVisible = true;
                        mEndMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (mEndVisible) {
                mEndMarker.setAlpha(0f);
                mEndVisible = false;
            }
            endX = 0;
        }

        RelativeLayout.LayoutParams paramsStart = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative right and bottom margins let the marker keep its full size when it sits
        // near the container's edge.
        paramsStart.setMargins(startX + mStartMarker.getWidth() / 2, 0, -mStartMarker.getWidth(), -mStartMarker.getHeight());
        mStartMarker.setLayoutParams(paramsStart);

        RelativeLayout.LayoutParams paramsEnd = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsEnd.setMargins(endX - mEndMarker.getWidth() / 2, 0, -mStartMarker.getWidth(), -mStartMarker.getHeight());
        mEndMarker.setLayoutParams(paramsEnd);
    }

    private void setOffsetGoalNoUpdate(int offset) {
        // Offset goals are ignored while the user is dragging. Otherwise the goal is clamped so
        // the view centre never passes mMaxPos and the offset never goes below 0.
        if (mTouchDragging) {
            return;
        }
        mOffsetGoal = offset;
        if (mOffsetGoal + mWidth / 2 > mMaxPos)
            mOffsetGoal = mMaxPos - mWidth / 2;
        if (mOffsetGoal < 0)
            mOffsetGoal = 0;
    }

    private void loadFromFile() {
        mFile = new File(mFilename);

        // Progress is shown at most once every 100 ms, measured with a monotonic clock in
        // milliseconds.
        mLoadingLastUpdateTime = getCurrentTime();
        mLoadingKeepGoing = true;
        mFinishActivity = false;

        mProgressDialog = new ProgressDialog(VideoFilterActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.laoding_more);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mLoadingKeepGoing = false;
                mFinishActivity = true;
            }
        });
        mProgressDialog.show();

        final SoundFile.ProgressListener listener = new SoundFile.ProgressListener() {
            public boolean reportProgress(double fractionComplete) {
                long now = getCurrentTime();
                if (now - mLoadingLastUpdateTime > 100) {
                    mProgressDialog.setProgress(
                            (int) (mProgressDialog.getMax() * fractionComplete));
                    mLoadingLastUpdateTime = now;
                }
                // Returning false tells the decoder to stop. Only the dialog's cancel listener
                // makes mLoadingKeepGoing false.
                return mLoadingKeepGoing;
            }
        };

        // Load the sound file in a background thread
        mLoadSoundFileThread = new Thread() {
            public void run() {
                try {
                    mSoundFile = SoundFile.create(mFile.getAbsolutePath(), listener);

                    // When SoundFile.create returns null, the error names the file's extension, or
                    // says it has none. The alert is shown on the main thread.
                    if (mSoundFile == null) {
                        mProgressDialog.dismiss();
                        String name = mFile.getName().toLowerCase();
                        String[] components = name.split("\\.");
                        String err;
                        if (components.length < 2) {
                            err = getResources().getString(
                                    R.string.no_extension_error);
                        } else {
                            err = getResources().getString(
                                    R.string.bad_extension_error) + " " +
                                    components[components.length - 1];
                        }
                        final String finalErr = err;
                        Runnable runnable = new Runnable() {
                            public void run() {
                                showFinalAlert(new Exception(), finalErr);
                            }
                        };
                        mHandler.post(runnable);
                        return;
                    }
                    mPlayer = new SamplePlayer(mSoundFile);
                } catch (final Exception e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    mInfoContent = e.toString();

                    Runnable runnable = new Runnable() {
                        public void run() {
                            showFinalAlert(e, getResources().getText(R.string.read_error));
                        }
                    };
                    mHandler.post(runnable);
                    return;
                }
                // finishOpeningSoundFile is posted before FINISH to the same handler, so the
                // waveform and mStartPos are ready before FINISH starts playback from mStartPos.
                mProgressDialog.dismiss();
                if (mLoadingKeepGoing) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            finishOpeningSoundFile();
                        }
                    };
                    mHandler.post(runnable);
                } else if (mFinishActivity) {
                    VideoFilterActivity.this.finish();
                }
                mHandler.obtainMessage(FINISH).sendToTarget();
                // Set from the worker thread once loading ends. Saving and trimming become
                // possible again.
                cancle_edit = true;
            }
        };
        mLoadSoundFileThread.start();
    }

    private void finishOpeningSoundFile() {
        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.recomputeHeights(mDensity);

        mMaxPos = mWaveformView.maxPos();
        mLastDisplayedStartPos = -1;
        mLastDisplayedEndPos = -1;

        mTouchDragging = false;

        mOffset = 0;
        mOffsetGoal = 0;
        mFlingVelocity = 0;
        resetPositions();
        // Clamped so the end marker never goes past the end of a file shorter than the video.
        if (mEndPos > mMaxPos)
            mEndPos = mMaxPos;

        updateDisplay();
    }

    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH:
                    // FINISH opens the trimming panel, shows the picked file's name up to the
                    // first '|', stops the MediaPlayer and starts waveform playback from the start
                    // marker.
                    SPUtils.put(VideoFilterActivity.this, "isSelect", false);
                    ll_music_edit.setVisibility(View.VISIBLE);
                    videoThemeHlst.setVisibility(View.GONE);
                    horizontalListView_MusicTypes.setVisibility(View.GONE);
                    File file = new File(fileName);
                    tv_currentPlayMusicName.setText(file.getName().split("\\|")[0]);
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    onPlay(mStartPos);
                    break;
                case COMPLETE_SAVE:
                    state = false;
                    dialogUtils.creatWaitDialog(VideoFilterActivity.this, " ", " ");
                    ll_music_edit.setVisibility(View.GONE);
                    videoThemeHlst.setVisibility(View.VISIBLE);
                    horizontalListView_MusicTypes.setVisibility(View.VISIBLE);
                    // Carries the saved path from afterSavingRingtone. On the short-pick path it
                    // is null, but audioSet(1) resets musicPath from musicPathList anyway.
                    musicPath = (String) msg.obj;
                    currentMusicType = 0;
                    // getUserMusicData scans on a worker thread and runs this selection once it
                    // has refilled musicPathList. Row 1 is the newest file, so after a save it is
                    // the clip just written.
                    afterUserMusicLoaded = new Runnable() {
                        @Override
                        public void run() {
                            currentPlayMusicID = currentMusicType * 10 + 1;
                            currentPlayMusicType = currentMusicType;
                            adapter.setCurrentPlayMusicId(currentMusicType * 10 + 1);
                            adapter.notifyDataSetChanged();
                            musicTypesAdapter.setSelectPosition(currentMusicType);
                            audioSet(1);
                        }
                    };
                    getUserMusicData();
                    // Set at once, before the selection runs after the scan.
                    lastselectPostion = 1;

                    break;
                case TIMEROGRESS:
                    // msg.obj holds the preview time in whole milliseconds.
                    timeTv.setText(VideoEditHelper.formatTime((int) msg.obj));
                    break;
            }
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Space toggles waveform playback from the start marker, and the key is marked as handled.
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            onPlay(mStartPos);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private synchronized void onPlay(int startPosition) {
        // A call while playing only pauses. A call before the SamplePlayer exists does nothing.
        if (mIsPlaying) {
            handlePause();
            return;
        }

        if (mPlayer == null) {
            // Not initialized yet
            return;
        }

        try {
            mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);
            // Playback stops before the next boundary. Starting before the window plays up to
            // mStartPos, starting past it plays to the file end, and starting inside it plays to
            // mEndPos. For example, a start inside the window stops at the end marker.
            if (startPosition < mStartPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
            } else if (startPosition > mEndPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
            } else {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
            }

            mPlayer.setOnCompletionListener(new SamplePlayer.OnCompletionListener() {
                @Override
                public void onCompletion() {
                    handlePause();
                }
            });
            // mIsPlaying is set before updateDisplay runs, so that first update already follows
            // the playhead.
            mIsPlaying = true;

            mPlayer.seekTo(mPlayStartMsec);
            mPlayer.start();
            updateDisplay();
        } catch (Exception e) {
            showFinalAlert(e, R.string.play_error);
            return;
        }
    }


    private synchronized void handlePause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        // A playback position of -1 removes the playhead line from the waveform.
        mWaveformView.setPlayback(-1);
        mIsPlaying = false;
        enableDisableButtons();
    }

    private void onSave() {
        if (mIsPlaying) {
            handlePause();
        }
        String pathDirectory = GduConfig.BaseDirectory + File.separator + GduConfig.MusicDirectiry;
        File file = new File(pathDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Only the text before the first '.' is kept. For example, "song.mp3" becomes
        // "song|<millis>_edit" in the music folder, and labels later split on '|' to show "song".
        String[] components = new File(fileName).getName().split("\\.");
        CharSequence title =
                GduConfig.BaseDirectory + "/" + GduConfig.MusicDirectiry + "/" + components[0] + "|" + System.currentTimeMillis() + "_edit";
        saveRingtone(title);
    }

    private void saveRingtone(final CharSequence title) {
        double startTime = mWaveformView.pixelsToSeconds(mStartPos);
        double endTime = mWaveformView.pixelsToSeconds(mEndPos);
        final int startFrame = mWaveformView.secondsToFrames(startTime);
        final int endFrame = mWaveformView.secondsToFrames(endTime);
        // Length in whole seconds, rounded half up. For example, 12.4 s gives 12 and 12.6 s gives
        // 13.
        final int duration = (int) (endTime - startTime + 0.5);

        // Create an indeterminate progress dialog
        mProgressDialog = new ProgressDialog(VideoFilterActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(R.string.progress_dialog_saving);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // Save the sound file in a background thread
        mSaveSoundFileThread = new Thread() {
            public void run() {
                // Try AAC first.

                String outPath = title + ".m4a";
                // AAC output (.m4a) is tried first. If it fails, the partial file is deleted and a
                // .wav is written instead.
                File outFile = new File(outPath);
                Boolean fallbackToWAV = false;
                try {
                    // Write the new file
                    mSoundFile.WriteFile(outFile, startFrame,
                            endFrame - startFrame);
                } catch (Exception e) {
                    // log the error and try to create a .wav file instead
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    Log.e("Ringdroid", "Error: Failed to create " + outPath);
                    Log.e("Ringdroid", writer.toString());
                    fallbackToWAV = true;
                }

                // Try to create a .wav file if creating a .aac file failed.
                if (fallbackToWAV) {
                    outPath = title + ".wav";
                    outFile = new File(outPath);
                    try {
                        // Write the new file
                        mSoundFile.WriteWAVFile(outFile, startFrame, endFrame - startFrame);
                    } catch (Exception e) {
                        // Creating the .wav file also failed. Stop the progress dialog, show an
                        // error message and exit.
                        mProgressDialog.dismiss();
                        if (outFile.exists()) {
                            outFile.delete();
                        }
                        Exception finalException = e;
                        CharSequence finalErrorMessage = getResources().getText(R.string.write_error);
                        // When the device is out of space, a dedicated message is shown and the
                        // exception is dropped, so showFinalAlert takes its no-exception title.
                        if (e.getMessage() != null
                                && e.getMessage().equals("No space left on device")) {
                            finalErrorMessage = getResources().getText(R.string.no_space_error);
                            finalException = null;
                        }
                        final Exception finalFinalException = finalException;
                        final CharSequence finalFinalErrorMessage = finalErrorMessage;
                        Runnable runnable = new Runnable() {
                            public void run() {
                                showFinalAlert(finalFinalException, finalFinalErrorMessage);
                            }
                        };
                        mHandler.post(runnable);
                        return;
                    }
                }

                // Try to load the new file to make sure it worked
                try {
                    final SoundFile.ProgressListener listener =
                            new SoundFile.ProgressListener() {
                                public boolean reportProgress(double frac) {
                                    return true;
                                }
                            };
                    // The written file is decoded again to make sure it is readable. On failure, a
                    // write error is shown.
                    SoundFile.create(outPath, listener);
                } catch (final Exception e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    YhLog.LogE("e=" + e.toString());

                    Runnable runnable = new Runnable() {
                        public void run() {
                            showFinalAlert(e, getResources().getText(R.string.write_error));
                        }
                    };
                    mHandler.post(runnable);
                    return;
                }

                mProgressDialog.dismiss();

                final String finalOutPath = outPath;
                Runnable runnable = new Runnable() {
                    public void run() {
                        afterSavingRingtone(title,
                                finalOutPath,
                                duration);
                    }
                };
                mHandler.post(runnable);
                // afterSavingRingtone runs on the main thread and sends COMPLETE_SAVE with the
                // new path once the size check passes.
            }
        };
        mSaveSoundFileThread.start();
    }

    private void afterSavingRingtone(CharSequence title,
                                     String outPath,
                                     int duration) {
        File outFile = new File(outPath);
        long fileSize = outFile.length();
        // Files of 512 bytes or less are deleted and reported as too small, and COMPLETE_SAVE
        // is not sent.
        if (fileSize <= 512) {
            outFile.delete();
            state = false;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_title_failure)
                    .setMessage(R.string.too_small_error)
                    .setPositiveButton(R.string.OK, null)
                    .setCancelable(false)
                    .show();
            return;
        }
        mHandler.obtainMessage(COMPLETE_SAVE, outPath).sendToTarget();

    }


    private void showFinalAlert(Exception e, CharSequence message) {
        CharSequence title;
        // An exception gives the error title and sets RESULT_CANCELED. Either way, pressing OK
        // finishes the activity.
        if (e != null) {
            title = getResources().getText(R.string.USBBackup_error_tips);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            title = getResources().getText(R.string.check_success);
        }
        new AlertDialog.Builder(VideoFilterActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                        R.string.OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                VideoFilterActivity.this.finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    private void showFinalAlert(Exception e, int message) {
        showFinalAlert(e, getResources().getText(message));
    }

    private int trap(int pos) {
        // Keeps a waveform pixel position within 0 to mMaxPos.
        if (pos < 0)
            return 0;
        if (pos > mMaxPos)
            return mMaxPos;
        return pos;
    }

    private void setOffsetGoal(int offset) {
        setOffsetGoalNoUpdate(offset);
        updateDisplay();
    }

    public void waveformTouchStart(float x) {
        // Records the drag baseline and stops any fling. The touch time is recorded in
        // milliseconds.
        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialOffset = mOffset;
        mFlingVelocity = 0;
        mWaveformTouchStartMsec = getCurrentTime();
    }

    private int mPrePos;

    public void waveformTouchMove(float x) {
        // Dragging the waveform slides the whole trim window. The offset follows the finger, start
        // moves by the same amount, and end stays one video length after start. At the file end,
        // end is clamped and the offset goes back to its previous value.
        mOffset = trap((int) (mTouchInitialOffset + (mTouchStart - x)));
        mStartPos = trap(mTouchInitialStartPos + mOffset);
        mEndPos = mStartPos + mWaveformView.millisecsToPixels(videoTime);
        if (mEndPos >= mMaxPos) {
            mEndPos = mMaxPos;
            mOffset = mPrePos;
        }
        mPrePos = mOffset;
        updateDisplay();
    }

    public void waveformTouchEnd() {
        // After a drag, the view recentres on the start marker. FINISH then replays the window
        // from the start.
        setOffsetGoal(mStartPos - mWidth / 2);
        if (mIsPlaying) {
            handlePause();
        }
        mHandler.obtainMessage(FINISH).sendToTarget();
    }

    public void waveformFling(float vx) {
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        // A positive finger velocity scrolls the view back, so the sign is flipped before
        // updateDisplay uses it.
        mFlingVelocity = (int) (-vx);
        updateDisplay();
    }

    public void waveformDraw() {
        // Called while the view is drawn. It stores the view width, and redraws continue while the
        // offset is easing, playback runs or a fling is active.
        mWidth = mWaveformView.getMeasuredWidth();
        if (mOffsetGoal != mOffset && !mKeyDown)
            updateDisplay();
        else if (mIsPlaying) {
            updateDisplay();
        } else if (mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    public void waveformZoomIn() {
        // Zooming changes the pixel scale, so start, end, max and offset are read back from the
        // view.
        mWaveformView.zoomIn();
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.maxPos();
        mOffset = mWaveformView.getOffset();
        mOffsetGoal = mOffset;
        updateDisplay();
    }

    public void waveformZoomOut() {
        mWaveformView.zoomOut();
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.maxPos();
        mOffset = mWaveformView.getOffset();
        mOffsetGoal = mOffset;
        updateDisplay();
    }

    public void markerTouchStart(MarkerView marker, float x) {
        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialStartPos = mStartPos;
        mTouchInitialEndPos = mEndPos;
    }

    public void markerTouchMove(MarkerView marker, float x) {
        float delta = x - mTouchStart;

        // The start marker moves both ends, keeping the window length. The end marker moves alone
        // and never goes before start.
        if (marker == mStartMarker) {
            mStartPos = trap((int) (mTouchInitialStartPos + delta));
            mEndPos = trap((int) (mTouchInitialEndPos + delta));
        } else {
            mEndPos = trap((int) (mTouchInitialEndPos + delta));
            if (mEndPos < mStartPos)
                mEndPos = mStartPos;
        }

        updateDisplay();
    }

    public void markerTouchEnd(MarkerView marker) {
        mTouchDragging = false;
        if (marker == mStartMarker) {
            setOffsetGoalStart();
        } else {
            setOffsetGoalEnd();
        }
    }

    public void markerFocus(MarkerView marker) {
        // Recentres on the focused marker without redrawing at once. One update is posted 100 ms
        // later.
        mKeyDown = false;
        if (marker == mStartMarker) {
            setOffsetGoalStartNoUpdate();
        } else {
            setOffsetGoalEndNoUpdate();
        }

        mHandler.postDelayed(new Runnable() {
            public void run() {
                updateDisplay();
            }
        }, 100);
    }

    public void markerLeft(MarkerView marker, int velocity) {
        mKeyDown = true;

        if (marker == mStartMarker) {
            // Key movement of the start marker shifts the end by the same amount. On the end
            // marker, if both ends meet, start moves left too.
            int saveStart = mStartPos;
            mStartPos = trap(mStartPos - velocity);
            mEndPos = trap(mEndPos - (saveStart - mStartPos));
            setOffsetGoalStart();
        }

        if (marker == mEndMarker) {
            if (mEndPos == mStartPos) {
                mStartPos = trap(mStartPos - velocity);
                mEndPos = mStartPos;
            } else {
                mEndPos = trap(mEndPos - velocity);
            }

            setOffsetGoalEnd();
        }

        updateDisplay();
    }

    public void markerRight(MarkerView marker, int velocity) {
        mKeyDown = true;

        if (marker == mStartMarker) {
            int saveStart = mStartPos;
            // Moving right caps both ends at mMaxPos. The end moves by how far start actually
            // moved.
            mStartPos += velocity;
            if (mStartPos > mMaxPos)
                mStartPos = mMaxPos;
            mEndPos += (mStartPos - saveStart);
            if (mEndPos > mMaxPos)
                mEndPos = mMaxPos;

            setOffsetGoalStart();
        }

        if (marker == mEndMarker) {
            mEndPos += velocity;
            if (mEndPos > mMaxPos)
                mEndPos = mMaxPos;

            setOffsetGoalEnd();
        }

        updateDisplay();
    }

    public void markerEnter(MarkerView marker) {
    }

    public void markerKeyUp() {
        // Releasing the key lets waveformDraw continue the easing animation.
        mKeyDown = false;
        updateDisplay();
    }

    public void markerDraw() {
    }

    private long getCurrentTime() {
        // Milliseconds from System.nanoTime, which does not jump when the wall clock changes.
        return System.nanoTime() / 1000000;
    }

    private void setOffsetGoalStart() {
        setOffsetGoal(mStartPos - mWidth / 2);
    }

    private void setOffsetGoalEnd() {
        setOffsetGoal(mEndPos - mWidth / 2);
    }

    private void setOffsetGoalStartNoUpdate() {
        setOffsetGoalNoUpdate(mStartPos - mWidth / 2);
    }

    private void setOffsetGoalEndNoUpdate() {
        setOffsetGoalNoUpdate(mEndPos - mWidth / 2);
    }

    /**
     * Waveform state. Positions and offsets are in waveform pixels. mOffsetGoal is the offset that
     * updateDisplay eases toward, and mWidth is the view width recorded in waveformDraw.
     */
    private boolean mIsPlaying;
    private SamplePlayer mPlayer;
    private int mEndPos;
    private int mStartPos;
    private int mMaxPos;
    private int mOffset;
    private int mOffsetGoal;
    private boolean mKeyDown;
    private int mWidth;
    private int mFlingVelocity;
}
