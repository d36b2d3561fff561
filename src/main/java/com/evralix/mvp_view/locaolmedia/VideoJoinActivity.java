/*
 * Screen where the user reviews up to five chosen clips, plays them back to back, trims, adds,
 * reorders or deletes them, then sends either the single clip or a merged file on to the filter
 * screen. Paths arrive in the launch intent, and a copy is kept so videoIsChange can tell whether
 * anything was edited. The presenter reports durations and thumbnails back through updateTotalTime
 * and updateVideoThum. A polling thread reads the playback position and posts it to MainHandler,
 * which moves the seek bar. A long click starts a drag that dispatchTouchEvent takes over until
 * the finger lifts. Clip paths, durations, thumbnails and currentPos all share one index order.
 */
package com.evralix.mvp_view.locaolmedia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.evralix.config.GduConfig;
import com.evralix.event.DecodeEndEvent;
import com.evralix.event.FiterVideoEvent;
import com.evralix.mvp_presenter.VideoEditPresenter;
import com.evralix.mvp_view.AddVideoActivity;
import com.evralix.mvp_view.base.Base2Activity;
import com.evralix.mvp_view.helper.VideoEditHelper;
import com.evralix.mvp_view.iview.VideoEditView;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lasque.tusdk.api.video.retriever.TuSDKVideoImageExtractor;
import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.api.extend.TuSdkMediaProgress;
import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.media.codec.extend.TuSdkMediaFormat;
import org.lasque.tusdk.core.media.codec.video.TuSdkVideoQuality;
import org.lasque.tusdk.core.media.suit.TuSdkMediaTranscodec;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.TLog;

public class VideoJoinActivity extends Base2Activity implements VideoEditView,
		SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnLongClickListener {
	private VideoView mVideoView;
	private ImageView video1Iv;
	private ImageView video2Iv;
	private ImageView video3Iv;
	private ImageView video4Iv;
	private ImageView video5Iv;
	private ImageView videoAddIv;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult. FINISH is also
	 * used when opening the filter screen.
	 */
	private final int CUT_VIDEO = 0;
	private final int ADD_VIDEO = 1;
	private final int FINISH = 2;
	private ImageView dragIv;
	private String TAG = "VideoCut";
	/**
	 * Clip paths in playback order. durationLst, thumbLst, currentPos and the five thumbnail slots
	 * are all indexed in this order.
	 */
	private ArrayList<String> videoUrl = new ArrayList<String>();
	/**
	 * Copy of the paths received at launch, kept for comparison in videoIsChange.
	 */
	private ArrayList<String> srcVideoUrl = new ArrayList<String>();
	private VideoEditPresenter presenter;
	private VideoEditHelper videoEditHelper;
	private List<Bitmap> thumbLst = new ArrayList<Bitmap>();
	private HorizontalScrollView videoHscr;
	private static final int UPDATE_THUMB = 0;
	/**
	 * Message code VideoPlayThread posts to the handler; arg1 carries the elapsed time in ms
	 * across the whole sequence.
	 */
	private static final int UPDATE_VIDEO_PROGRESS = 1;
	private FrameLayout videoContainerFl;
	/**
	 * Thumbnail width in px. It is read at the first long click, once layout has given the views a
	 * size, and marks the left-edge zone that scrolls the strip while dragging.
	 */
	private int thumbW;
	private VideoPlayThread playThread;
	/**
	 * Volatile because the main thread writes it and VideoPlayThread reads it; setting it false
	 * ends the polling loop.
	 */
	private volatile boolean isPlaying = false;
	/**
	 * Six entries: one duration label per clip slot plus a trailing logo label at index 5.
	 */
	private TextView[] durations = new TextView[6];
	/**
	 * Six drop markers. Index i marks "insert before clip i", and index 5 marks the position after
	 * the last clip.
	 */
	private ImageView[] separators = new ImageView[6];
	/**
	 * Per-clip durations in ms, in the same order as videoUrl, replaced on every updateTotalTime
	 * call.
	 */
	private ArrayList<Integer> durationLst = new ArrayList<Integer>();
	/**
	 * Index in videoUrl of the clip currently loaded in the VideoView.
	 */
	private int currentPos = 0;
	private TextView curTimeTv;
	private TextView totalTimeTv;
	private SeekBar progressSkb;
	/**
	 * User's pause toggle. While it is true the polling thread posts no progress and taps on the
	 * video resume playback.
	 */
	private boolean isPause = false;
	private boolean isComplete;
	private ImageView pauseIv;
	private TextView nextTv;
	/**
	 * Sum of durationLst in ms; it is checked against 60999 for the length limit and used as the
	 * denominator for the seek bar.
	 */
	private int totalDuration;

	private LinearLayout video1Ll;
	private LinearLayout video2Ll;
	private LinearLayout video3Ll;
	private LinearLayout video4Ll;
	private LinearLayout video5Ll;

	/**
	 * True from a long click until the next ACTION_UP. While set, dispatchTouchEvent consumes
	 * every touch itself.
	 */
	private boolean isMoving = false;
	/**
	 * Screen rectangle of the delete icon, captured in showMoveImg and hit-tested in judgeDelete.
	 */
	private int deleteX, deleteY, deleteH, deleteW;
	private View cover;
	private ImageView deleteIv;
	/**
	 * True while the finger is over the delete icon; at ACTION_UP it makes the drop delete the
	 * clip instead of reordering it.
	 */
	private boolean isReadyDelete = false;
	/**
	 * Index of the clip being dragged.
	 */
	private int currentMoveId;
	/**
	 * Drop target chosen by judgeChange. It can be 5 (after the last clip) and is set to -1 once a
	 * reorder has been applied.
	 */
	private int moveToId;
	public MainHandler handler = new MainHandler(this);
	private TextView mTv_NextStep;
	private DialogUtils dialogUtils;

	private long lastChangeTime = 0;
    String outPath;
	private TuSdkMediaTranscodec api;
	/**
	 * Last merge progress value. It is used to react only once to the step up to 1, and to tell a
	 * finished merge from a failed one in onCompleted.
	 */
	private float preProgress;
	/**
	 * Set in onPause and cleared in onResume, so the completion listener does not start the next
	 * clip while the screen is in the background.
	 */
	private boolean activityIsPause;

	public VideoJoinActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		presenter = new VideoEditPresenter(this);
		videoEditHelper = new VideoEditHelper();
		Intent intent = getIntent();
		// Paths and the EventBus registration are set up before super.onCreate runs.
		if (intent != null) {
			videoUrl = intent.getStringArrayListExtra("SelectVideoPath");
			// Copied element by element into a separate list, so later edits to videoUrl leave
			// srcVideoUrl unchanged.
			for (String v: videoUrl) srcVideoUrl.add(v);
		}
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Clearing isPlaying lets the polling thread leave its loop after its current sleep.
		isPlaying = false;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		activityIsPause = false;
		setImmerseLayout(findViewById(R.id.common_title));
		// onPause calls stopPlayback, so playback is restarted from the first clip each time the
		// screen comes back.
		resetVideo();
		super.onResume();
	}

	@Override
	public void findViews() {
		mVideoView = (VideoView) findViewById(R.id.my_video_surface);
		video1Iv = (ImageView) findViewById(R.id.iv_video1);
		video2Iv = (ImageView) findViewById(R.id.iv_video2);
		video3Iv = (ImageView) findViewById(R.id.iv_video3);
		video4Iv = (ImageView) findViewById(R.id.iv_video4);
		video5Iv = (ImageView) findViewById(R.id.iv_video5);
		videoAddIv = (ImageView) findViewById(R.id.iv_video_add);
		video1Ll = (LinearLayout) findViewById(R.id.ll_video1);
		video2Ll = (LinearLayout) findViewById(R.id.ll_video2);
		video3Ll = (LinearLayout) findViewById(R.id.ll_video3);
		video4Ll = (LinearLayout) findViewById(R.id.ll_video4);
		video5Ll = (LinearLayout) findViewById(R.id.ll_video5);
		separators[0] = (ImageView) findViewById(R.id.iv_separator1);
		separators[1] = (ImageView) findViewById(R.id.iv_separator2);
		separators[2] = (ImageView) findViewById(R.id.iv_separator3);
		separators[3] = (ImageView) findViewById(R.id.iv_separator4);
		separators[4] = (ImageView) findViewById(R.id.iv_separator5);
		separators[5] = (ImageView) findViewById(R.id.iv_separator_logo);
		durations[0] = (TextView) findViewById(R.id.tv_video1_duration);
		durations[1] = (TextView) findViewById(R.id.tv_video2_duration);
		durations[2] = (TextView) findViewById(R.id.tv_video3_duration);
		durations[3] = (TextView) findViewById(R.id.tv_video4_duration);
		durations[4] = (TextView) findViewById(R.id.tv_video5_duration);
		durations[5] = (TextView) findViewById(R.id.tv_video_logo);
		videoHscr = (HorizontalScrollView) findViewById(R.id.hscr_video_thumb);
		cover = findViewById(R.id.v_video_cover);
		curTimeTv = (TextView) findViewById(R.id.tv_cur_time);
		totalTimeTv = (TextView) findViewById(R.id.tv_total_time);
		dragIv = (ImageView) findViewById(R.id.iv_move_img);
		deleteIv = (ImageView) findViewById(R.id.iv_delete_video);
		pauseIv = (ImageView) findViewById(R.id.iv_video_pause_play);
		videoContainerFl = (FrameLayout) findViewById(R.id.fl_video_container);
		videoContainerFl.setOnClickListener(this);
		progressSkb = (SeekBar) findViewById(R.id.skb_video_progress);
		progressSkb.setOnSeekBarChangeListener(this);
		mTv_NextStep = (TextView) findViewById(R.id.tv_title_bar_right);
		dialogUtils = new DialogUtils(this);
	}

	@Override
	public void initLisenter() {
		video1Iv.setOnLongClickListener(this);
		video2Iv.setOnLongClickListener(this);
		video3Iv.setOnLongClickListener(this);
		video4Iv.setOnLongClickListener(this);
		video5Iv.setOnLongClickListener(this);
		video1Iv.setOnClickListener(this);
		video2Iv.setOnClickListener(this);
		video3Iv.setOnClickListener(this);
		video4Iv.setOnClickListener(this);
		video5Iv.setOnClickListener(this);
		videoAddIv.setOnClickListener(this);
		mTv_NextStep.setOnClickListener(this);
	}

	@Override
	public void initViews() {
		getTitleTv().setText(R.string.video_edit_title);

		/**
		 * 右边按钮
		 */
		nextTv = getRightTv();
		nextTv.setText(R.string.video_edit_next);
		nextTv.setVisibility(View.VISIBLE);
		nextTv.setOnClickListener(this);
		// Playback starts with the first clip, which requires at least one path.
		mVideoView.setVideoPath(videoUrl.get(0));
		mVideoView.start();
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				RonLog.LogW("播放完成==================222222222222");
				// Wraps around so the sequence loops. With 3 clips, finishing clip 2 gives (2 + 1)
				// % 3 = 0.
				currentPos = (currentPos + 1) % videoUrl.size();
				YhLog.LogE("currentPos=" + currentPos);
				if (currentPos < videoUrl.size() && !activityIsPause) {
					mVideoView.setVideoPath(videoUrl.get(currentPos));
					YhLog.LogE("videoUrl.get(currentPos)="
							+ videoUrl.get(currentPos));
					mVideoView.start();
				}
			}
		});
		// Must be true before the thread starts, or its loop exits at once.
		isPlaying = true;
		// Durations arrive later through updateTotalTime; until then totalDuration is 0 and the
		// handler leaves the seek bar untouched.
		presenter.getDuration(videoUrl);
		initVideoThumb();
		new VideoPlayThread().start();
	}

	@Override
	public void onBackPressed() {
		exitDialog();
	}

	@Override
	public void onHeadBack(View view){
		// The title-bar back button closes at once when nothing changed, while the hardware back
		// key always asks through exitDialog.
		if (!videoIsChange()){
			finish();
		}else{
			exitDialog();
		}
	}

	private void exitDialog() {
		final DialogUtils dialogUtils = new DialogUtils(this);
		dialogUtils
				.createDialogWith2Btn(getString(R.string.Label_exitEdit),
						getString(R.string.exitVideoEdit),
						getString(R.string.Label_cancel),
						getString(R.string.Label_Sure),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
									case R.id.dialog_btn_cancel:
										dialogUtils.cancelDailog();
										break;

									case R.id.dialog_btn_sure:
										dialogUtils.cancelDailog();
										finish();
										break;

									default:
										break;
								}
							}
						});
	}

	/**
	 * Any list with more than one clip counts as changed. Otherwise a different count or any
	 * differing path does: launched with [a] and trimmed to [a2] gives true.
	 */
	private boolean videoIsChange(){
		if (videoUrl.size() > 1){
			return true;
		}
		if (videoUrl.size() != srcVideoUrl.size()){
			return true;
		}
		for (int i=0; i < videoUrl.size(); i++){
			if (!videoUrl.get(i).equals(srcVideoUrl.get(i))){
				return true;
			}
		}
		return false;
	}

	/**
	 * Each clip yields one 56dp square frame, loaded asynchronously. thumbLst first holds one
	 * empty slot per clip and every bitmap fills its clip's slot, so frames that arrive out of
	 * order still end up in clip order.
	 */
	private void initVideoThumb() {
		TuSdkSize tuSdkSize = TuSdkSize.create(TuSdkContext.dip2px(56), TuSdkContext.dip2px(56));
		TuSDKVideoImageExtractor tuSDKExtractor = TuSDKVideoImageExtractor.createExtractor();
		tuSDKExtractor.setOutputImageSize(tuSdkSize);
		tuSDKExtractor.setExtractFrameCount(1);
		for (int i=0; i<videoUrl.size(); i++) thumbLst.add(null);
		for (int i=0; i<videoUrl.size(); i++){
			TuSDKMediaDataSource mediaSource = TuSDKMediaDataSource.create(
					videoUrl.get(i));
			// A single extractor is reused; its data source is replaced before each clip's
			// asynchronous request.
			tuSDKExtractor.setVideoDataSource(mediaSource);
			final int finalI = i;
			tuSDKExtractor
					.asyncExtractImageList(new TuSDKVideoImageExtractor.TuSDKVideoImageExtractorDelegate() {
						@Override
						public void onVideoNewImageLoaded(Bitmap bitmap) {
							// finalI pins each callback to its clip's slot; clips past the fifth
							// have no slot and are ignored.
							switch (finalI) {
								case 0:
									video1Iv.setImageBitmap(bitmap);
									video1Ll.setVisibility(View.VISIBLE);
									if (thumbLst.size() > 0){
										thumbLst.set(0, bitmap);
									}else{
										thumbLst.add(bitmap);
									}
									break;
								case 1:
									video2Iv.setImageBitmap(bitmap);
									video2Ll.setVisibility(View.VISIBLE);
									if (thumbLst.size() > 1){
										thumbLst.set(1, bitmap);
									}else{
										thumbLst.add(bitmap);
									}
									break;
								case 2:
									video3Iv.setImageBitmap(bitmap);
									video3Ll.setVisibility(View.VISIBLE);
									if (thumbLst.size() > 2){
										thumbLst.set(2, bitmap);
									}else{
										thumbLst.add(bitmap);
									}
									break;
								case 3:
									video4Iv.setImageBitmap(bitmap);
									video4Ll.setVisibility(View.VISIBLE);
									if (thumbLst.size() > 3){
										thumbLst.set(3, bitmap);
									}else{
										thumbLst.add(bitmap);
									}
									break;
								case 4:
									video5Iv.setImageBitmap(bitmap);
									video5Ll.setVisibility(View.VISIBLE);
									if (thumbLst.size() > 4){
										thumbLst.set(4, bitmap);
									}else{
										thumbLst.add(bitmap);
									}
									break;

								default:
									break;
							}
						}

						@Override
						public void onVideoImageListDidLoaded(List<Bitmap> list) {

						}
					});
		}
	}

	@Override
	public void appendComplete(String url) {
		// Presenter callback with a merged file path. It closes the loading dialog and opens the
		// filter screen without waiting for a result.
		DialogUtils.cancelLoadDialog();
		Intent intent = new Intent(this, VideoFilterActivity.class);
		intent.putExtra(VideoFilterActivity.VIDEO_URL, url);
		startActivity(intent);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_video_join;
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityIsPause = true;
		// Releases the player. resetVideo in onResume sets the path again.
		mVideoView.stopPlayback();
	}

	@Override
	public void updateVideoThum(List<Bitmap> thumbLst) {
		// The presenter's list replaces thumbLst, and all slots are hidden first. One slot per
		// clip is shown again only when the counts match; otherwise every slot stays hidden.
		this.thumbLst = thumbLst;
		DialogUtils.cancelLoadDialog();
		YhLog.LogE("update video thumb--size" + thumbLst.size());
		setAllThumGone();
		if (thumbLst.size() == videoUrl.size()) {
			for (int i = 0; i < thumbLst.size(); i++) {
				switch (i) {
					case 0:
						video1Iv.setImageBitmap(thumbLst.get(i));
						video1Ll.setVisibility(View.VISIBLE);
						break;
					case 1:
						video2Iv.setImageBitmap(thumbLst.get(i));
						video2Ll.setVisibility(View.VISIBLE);
						break;
					case 2:
						video3Iv.setImageBitmap(thumbLst.get(i));
						video3Ll.setVisibility(View.VISIBLE);
						break;
					case 3:
						video4Iv.setImageBitmap(thumbLst.get(i));
						video4Ll.setVisibility(View.VISIBLE);
						break;
					case 4:
						video5Iv.setImageBitmap(thumbLst.get(i));
						video5Ll.setVisibility(View.VISIBLE);
						break;

					default:
						break;
				}
			}
		}
	}

	@Override
	public void updateTotalTime(List<Integer> lstDuration) {
		// The cast requires the presenter to pass an ArrayList; any other List type throws
		// ClassCastException here.
		durationLst = (ArrayList<Integer>) lstDuration;
		totalDuration = 0;
		for (int i = 0; i < lstDuration.size(); i++) {
			int duration = lstDuration.get(i);
			String time = formatTime(duration);
			durations[i].setText(time);
			totalDuration += duration;
		}
		// Limit in ms: 60999 (just under 61 s) still shows in the normal colour, and 61000 turns
		// the total red.
		if (totalDuration > 60999) {
			totalTimeTv.setTextColor(getResources().getColor(
					R.color.color_text_red));
		} else {
			totalTimeTv.setTextColor(getResources().getColor(
					R.color.color_vj_dark_white));
		}
		// The total uses the helper's formatter, while per-clip labels use the local formatTime.
		String totalTime = VideoEditHelper.formatTime(totalDuration);
		totalTimeTv.setText(totalTime);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The helper maps the seek bar's percentage onto a clip index ("videoNo") and an offset in
		// ms inside that clip ("position"), using the clip durations.
		Map<String, Integer> map = videoEditHelper.getSeekPos(
				seekBar.getProgress(), durationLst, totalDuration);
		if (map != null) {
			int seekCurPos = map.get("videoNo");
			int seekPosition = map.get("position");
			YhLog.LogE("seekCurPos=" + seekCurPos);
			YhLog.LogE("seekPosition=" + seekPosition);
			// For the clip already loaded it only pauses and seeks. Otherwise the other clip is
			// loaded first and currentPos is moved to it.
			if (currentPos == seekCurPos) {
				mVideoView.pause();
				mVideoView.seekTo(seekPosition);
			} else {
				currentPos = seekCurPos;
				mVideoView.setVideoPath(videoUrl.get(currentPos));
				mVideoView.seekTo(seekPosition);
				mVideoView.pause();
			}
			pauseIv.setVisibility(View.VISIBLE);
		}
		// If the user had not paused, playback resumes and the pause icon is hidden again;
		// otherwise it stays paused with the icon shown.
		if (!isPause) {
			pauseIv.setVisibility(View.GONE);
			if (!mVideoView.isPlaying()) {
				mVideoView.start();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onMergeVideo(FiterVideoEvent event) {
		// An event of type 1 closes this screen.
		if(event.type == 1){
			finish();
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onDecodeEnd(DecodeEndEvent event) {
		DialogUtils.cancelLoadDialog();
		// Opens the filter screen for outPath with the FINISH request code, so a result code of 1
		// closes this screen too.
		Intent intent = new Intent(this, VideoFilterActivity.class);
		intent.putExtra(VideoFilterActivity.VIDEO_URL, outPath);
		startActivityForResult(intent, FINISH);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_video1:
			// Each thumbnail opens the cutter with its path and slot index. onActivityResult
			// treats the returned result code as the index of the clip to replace.
			Intent intentVideo1 = new Intent(this, VideoCutActivity.class);
			Bundle bundleVideo1 = new Bundle();
			bundleVideo1.putString("path", videoUrl.get(0));
			bundleVideo1.putInt("video_id", 0);
			intentVideo1.putExtras(bundleVideo1);
			startActivityForResult(intentVideo1, CUT_VIDEO);
			break;
		case R.id.iv_video2:
			Intent intentVideo2 = new Intent(this, VideoCutActivity.class);
			Bundle bundleVideo2 = new Bundle();
			bundleVideo2.putString("path", videoUrl.get(1));
			bundleVideo2.putInt("video_id", 1);
			intentVideo2.putExtras(bundleVideo2);
			startActivityForResult(intentVideo2, CUT_VIDEO);
			break;
		case R.id.iv_video3:
			Intent intentVideo3 = new Intent(this, VideoCutActivity.class);
			Bundle bundleVideo3 = new Bundle();
			bundleVideo3.putString("path", videoUrl.get(2));
			bundleVideo3.putInt("video_id", 2);
			intentVideo3.putExtras(bundleVideo3);
			startActivityForResult(intentVideo3, CUT_VIDEO);
			break;
		case R.id.iv_video4:
			Intent intentVideo4 = new Intent(this, VideoCutActivity.class);
			Bundle bundleVideo4 = new Bundle();
			bundleVideo4.putString("path", videoUrl.get(3));
			bundleVideo4.putInt("video_id", 3);
			intentVideo4.putExtras(bundleVideo4);
			startActivityForResult(intentVideo4, CUT_VIDEO);
			break;
		case R.id.iv_video5:
			Intent intentVideo5 = new Intent(this, VideoCutActivity.class);
			Bundle bundleVideo5 = new Bundle();
			bundleVideo5.putString("path", videoUrl.get(4));
			bundleVideo5.putInt("video_id", 4);
			intentVideo5.putExtras(bundleVideo5);
			startActivityForResult(intentVideo5, CUT_VIDEO);
			break;
		case R.id.iv_video_add:
			// Capped at five clips, one per thumbnail slot. The add screen is told how many are
			// already chosen.
			if (videoUrl.size() >= 5) {
				DialogUtils dialogUtils = new DialogUtils(this);
				dialogUtils
						.createDialogWithSingleBtn(getString(R.string.WarmPrompt),
								getString(R.string.MaxEditVideoNum),
								getString(R.string.Label_Sure));
				return;
			}
			Intent intentVideoAdd = new Intent(this, AddVideoActivity.class);
			intentVideoAdd.putExtra("HadSelectNum", videoUrl.size());
			startActivityForResult(intentVideoAdd, ADD_VIDEO);
			break;

		case R.id.fl_video_container:
			// Tapping the video toggles isPause, which also stops or restarts progress polling.
			if (!isPause) {
				pauseIv.setVisibility(View.VISIBLE);
				mVideoView.pause();
				isPause = true;
			} else {
				pauseIv.setVisibility(View.GONE);
				mVideoView.start();
				isPause = false;
				RonLog.LogW("eeeeeeeeeeeeee:" + mVideoView.isPlaying() + "");
			}
			break;
		case R.id.tv_title_bar_right:
			// Over-limit sequences are rejected before any merge starts.
			if (totalDuration > 60999){
				Toast.makeText(this, getString(R.string.vj_next_tips_toast),
						Toast.LENGTH_SHORT)
						.show();
				return;
			}
			try {
				if (videoEditHelper.containFilterVideo(videoUrl)){
					Toast.makeText(this, getString(R.string.vj_container_filter),
									Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// Two or more clips are merged first; a single clip's path goes straight to the
				// filter screen.
				if (videoUrl.size() >= 2) {
					SplicerVideo(videoUrl);
				} else {
					goToFilterActivity(videoUrl.get(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtils.cancelLoadDialog();
				Toast.makeText(this, getString(R.string.vj_append_fail),
						Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	private void SplicerVideo(ArrayList<String> videoUrl){
		dialogUtils.creatWaitDialog(this,"",getString(R.string.dialog_saving));
		// Width and height are minimised separately across clips. 1920x1080 and 1280x720 give
		// 1280x720, while 1080x1920 and 1920x1080 give 1080x1080.
		int[] sizes = getMiniSize(videoUrl);
		TuSdkSize sdkSize = TuSdkSize.create(sizes[0], sizes[1]);
		MediaFormat videoEncodecFormat = TuSdkMediaFormat
				.buildSafeVideoSurfaceEncodecFormat(sdkSize,
						TuSdkVideoQuality.RECORD_MEDIUM2, false);
		// A timestamped file name in the temp video folder keeps each merge output separate; the
		// folder is created if missing.
		final String mergePath = GduConfig.BaseDirectory + "/" + GduConfig.VideoTempFileName +
				"/" + "GduM_" + System.currentTimeMillis() + ".mp4";
		File file = new File(GduConfig.BaseDirectory + "/" +
				GduConfig.VideoTempFileName);
		if (!file.exists()){
			file.mkdirs();
		}
		List<String> urls = null;
		// The caller ensures at least two clips and the add button caps the count at five, so one
		// of these four branches applies.
		if (videoUrl.size() == 2){
			urls = Arrays.asList(videoUrl.get(0), videoUrl.get(1));
		}else if (videoUrl.size() == 3){
			urls = Arrays.asList(videoUrl.get(0), videoUrl.get(1),
					videoUrl.get(2));
		}else if (videoUrl.size() == 4){
			urls = Arrays.asList(videoUrl.get(0), videoUrl.get(1),
					videoUrl.get(2), videoUrl.get(3));
		}else if (videoUrl.size() == 5){
			urls = Arrays.asList(videoUrl.get(0), videoUrl.get(1),
					videoUrl.get(2), videoUrl.get(3), videoUrl.get(4));
		}
		api = TuSdkMediaTranscodec.merge(
				urls,
				mergePath,
				videoEncodecFormat,
				TuSdkMediaFormat.buildSafeAudioEncodecFormat(),
				new TuSdkMediaProgress() {
					@Override
					public void onProgress(float progress, String savedPath,
										   int index, int total) {
						// Each progress call refreshes the wait dialog with a whole percentage:
						// 0.437 shows "43%".
						dialogUtils.creatWaitDialog(VideoJoinActivity.this,String.valueOf((int)(progress*100))
								+ "%",getString(R.string.dialog_saving));
						// Reacting only to the step from below 1 to exactly 1 keeps repeated 1.0
						// callbacks from opening the filter screen twice.
						if (preProgress != 1 && progress == 1){
							goToFilterActivity(mergePath);
						}
						preProgress = progress;
					}

					@Override
					public void onCompleted(Exception e, String savedPath,
											int index) {
						// 打印异常信息
						if (e != null) {
							TLog.e(e);
						}
						dialogUtils.cancelWaitDailog();
						// If progress never reached 1, the merge counts as failed and a toast is
						// shown; any exception has already been logged above.
						if (preProgress != 1){
							ToastFactory.toastShort(VideoJoinActivity.this,getString(R.string.vj_append_fail));
						}
					}
				});
	}

	private int[] getMiniSize(ArrayList<String> videoUrl){
		float[] widths = new float[videoUrl.size()];
		float[] heights = new float[videoUrl.size()];
		int[] sizes = new int[2];
		for (int i=0; i<videoUrl.size(); i++){
			float[] size = getVideoSize(videoUrl.get(i));
			// Unreadable sizes come back as {0,0} from getVideoSize and are replaced by 320x240,
			// so the minimum is never zero. Widths 1280 and 0 give 320.
			if(size[0] == 0 || size[1] == 0){
				size[0] = 320;
				size[1] = 240;
			}
			widths[i] = size[0];
			heights[i] = size[1];
		}

		// Both minima start from the first clip and take the smaller value from each later one.
		float minWidth = widths[0];
		float minHeight = heights[0];
		for (int i=0; i<widths.length; i++){
			if (minWidth > widths[i]){
				minWidth = widths[i];
			}
		}
		for (int n=0; n<heights.length; n++){
			if (minHeight > heights[n]){
				minHeight = heights[n];
			}
		}
		sizes[0] = (int) minWidth;
		sizes[1] = (int) minHeight;
		return sizes;
	}

	private float[] getVideoSize(String url) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(url);
			String width = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String height = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			float[] size = new float[2];
			// A missing metadata value makes parseFloat throw. The catch then falls through to
			// return {0,0}, and getMiniSize substitutes the fallback size.
			size[0] = Float.parseFloat(width);
			size[1] = Float.parseFloat(height);
			return size;
		} catch (Exception ex) {
			Log.e("TAG", "MediaMetadataRetriever exception " + ex);
		} finally {
			try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
		}
		return new float[2];
	}

	private void goToFilterActivity(String videoUrl){
		Intent intent = new Intent(this, VideoFilterActivity.class);
		intent.putExtra(VideoFilterActivity.VIDEO_URL, videoUrl);
		// Clip durations go along with the path. FINISH lets a result code of 1 close this screen
		// as well.
		intent.putIntegerArrayListExtra(VideoFilterActivity.VIDEO_ALLTIME, durationLst);
		startActivityForResult(intent, FINISH);
	}

	@Override
	public boolean onLongClick(View v) {
		// Views have zero width before layout, so the width is read here on first use.
		if (thumbW == 0) {
			thumbW = video1Iv.getWidth();
		}
		switch (v.getId()) {
		case R.id.iv_video1:
			currentMoveId = 0;
			Log.e(TAG, "long click video1");
			showMoveImg(v);
			// The cast relies on the slot's image having been set from a bitmap, as initVideoThumb
			// and updateVideoThum do.
			dragIv.setImageBitmap(((BitmapDrawable) video1Iv.getDrawable())
					.getBitmap());
			// Hiding the source slot makes the thumbnail look lifted out of the strip while its
			// copy follows the finger.
			video1Ll.setVisibility(View.GONE);
			break;
		case R.id.iv_video2:
			currentMoveId = 1;
			Log.e(TAG, "long click video2");
			showMoveImg(v);
			dragIv.setImageBitmap(((BitmapDrawable) video2Iv.getDrawable())
					.getBitmap());
			video2Ll.setVisibility(View.GONE);
			break;
		case R.id.iv_video3:
			currentMoveId = 2;
			Log.e(TAG, "long click video3");
			showMoveImg(v);
			dragIv.setImageBitmap(((BitmapDrawable) video3Iv.getDrawable())
					.getBitmap());
			video3Ll.setVisibility(View.GONE);
			break;
		case R.id.iv_video4:
			currentMoveId = 3;
			Log.e(TAG, "long click video4");
			showMoveImg(v);
			dragIv.setImageBitmap(((BitmapDrawable) video4Iv.getDrawable())
					.getBitmap());
			video4Ll.setVisibility(View.GONE);
			break;
		case R.id.iv_video5:
			currentMoveId = 4;
			Log.e(TAG, "long click video5");
			showMoveImg(v);
			dragIv.setImageBitmap(((BitmapDrawable) video5Iv.getDrawable())
					.getBitmap());
			video5Ll.setVisibility(View.GONE);
			break;
		}
		// The target starts equal to the source, so dropping without passing another slot leaves
		// the order as it is.
		moveToId = currentMoveId;
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches go through normal dispatch unless a drag is in progress.
		if (!isMoving) {
			return super.dispatchTouchEvent(ev);
		}
		// Raw screen coordinates are used so they match the getLocationOnScreen values stored for
		// the delete icon and thumbnails.
		float moveX = ev.getRawX();
		float moveY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			isMoving = false;
			deleteIv.setVisibility(View.INVISIBLE);
			dragIv.setVisibility(View.GONE);
			cover.setVisibility(View.GONE);
			pauseIv.setVisibility(View.GONE);
			// Deletion takes priority over reordering. A target of -1 means no reorder is pending.
			if (isReadyDelete) {
				deleteVideo();
				isReadyDelete = false;
			} else if (moveToId != -1) {
				// Paths and bitmaps are reordered with the same indices, and durations are
				// recomputed so durationLst follows the new order.
				videoEditHelper.changeList(videoUrl, currentMoveId, moveToId);
				presenter.changeBmpList(thumbLst, currentMoveId, moveToId);
				presenter.getDuration(videoUrl);
				moveToId = -1;
			}
			hideSeparator();
			// Playback restarts from the first clip of the new order.
			resetVideo();
			break;
		case MotionEvent.ACTION_MOVE:
			// Centres the square drag image on the finger, using the thumbnail width for both
			// axes.
			dragIv.setX(moveX - video1Iv.getWidth() / 2);
			dragIv.setY(moveY - video1Iv.getWidth() / 2);
			judgeDelete(moveX, moveY);
			// Within one thumbnail width of the screen's left edge, the strip scrolls left so
			// earlier slots come into view.
			if (moveX - thumbW < 0) {
				videoHscr.arrowScroll(View.FOCUS_LEFT);
			}
			// The drop target is only updated while the finger is not over the delete icon.
			if (!isReadyDelete) {
				judgeChange(moveX, moveY);
			}
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (requestCode == CUT_VIDEO) {
			if (data != null) {
				String path = data.getStringExtra("path");
				// The result code is used as the index of the clip to replace. Durations are then
				// recomputed and playback restarts from the first clip.
				videoUrl.set(resultCode, path);
				presenter.getDuration(videoUrl);
				mVideoView.setVideoPath(videoUrl.get(0));
				mVideoView.start();
				currentPos = 0;
			}
		} else if (requestCode == ADD_VIDEO) {
			if (data != null) {
				ArrayList<String> urls = data.getStringArrayListExtra("path");
				// New paths are appended after the existing clips; thumbnails and durations are
				// recomputed for the whole list.
				for (String url: urls) videoUrl.add(url);
				presenter.getVideoThumb(videoUrl);
				presenter.getDuration(videoUrl);
				resetVideo();
			}
		} else if (requestCode == FINISH && resultCode == 1) {
			// A result code of 1 from the filter screen passes its data back and closes this
			// screen too.
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * While playing and not paused, each pass posts one progress message and then sleeps 100 + 400
	 * ms, about two updates a second. When paused, stopped or in an invalid player state, it only
	 * sleeps 400 ms and checks again.
	 */
	public class VideoPlayThread extends Thread {
		@Override
		public void run() {
			while (isPlaying) {
				if (!isPause) {
					try {
						if (!mVideoView.isPlaying()) {
							try {
								Thread.sleep(400);
								continue;
							} catch (InterruptedException e) {
								e.printStackTrace();
								continue;
							}
						}
					} catch (IllegalStateException e1) {
						try {
							Thread.sleep(400);
							continue;
						} catch (InterruptedException e) {
							e.printStackTrace();
							continue;
						}
					}
					int curPosition = mVideoView.getCurrentPosition();
					// The helper turns the position inside the current clip, together with
					// currentPos and the durations, into the elapsed time over the whole sequence.
					int allTime = videoEditHelper.getCurTime(curPosition,
							currentPos, durationLst);
					Message msg = Message.obtain();
					msg.what = UPDATE_VIDEO_PROGRESS;
					msg.arg1 = allTime;
					handler.sendMessage(msg);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
	}

	private void showMoveImg(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int xLocation = location[0];
		int yLocation = location[1];
		// The drag copy starts exactly over the pressed thumbnail, in screen coordinates.
		dragIv.setX(xLocation);
		dragIv.setY(yLocation);
		dragIv.setVisibility(View.VISIBLE);
		deleteIv.setVisibility(View.VISIBLE);
		// The same array is reused for the delete icon; it is read only after the icon has been
		// made visible.
		deleteIv.getLocationOnScreen(location);
		deleteIv.setImageResource(R.drawable.vj_delete_video);
		mVideoView.pause();
		pauseIv.setVisibility(View.VISIBLE);
		deleteX = location[0];
		deleteY = location[1];
		deleteW = deleteIv.getWidth();
		deleteH = deleteIv.getHeight();
		// From here dispatchTouchEvent handles the gesture, and the source slot's marker is shown
		// first.
		isMoving = true;
		showSeparator(currentMoveId);
		cover.setVisibility(View.VISIBLE);
	}

	private void setAllThumGone() {
		video1Ll.setVisibility(View.GONE);
		video2Ll.setVisibility(View.GONE);
		video3Ll.setVisibility(View.GONE);
		video4Ll.setVisibility(View.GONE);
		video5Ll.setVisibility(View.GONE);
	}

	private void deleteVideo() {
		DialogUtils.createLoadDialog(this);
		videoUrl.remove(currentMoveId);
		// Removing the last remaining clip closes the screen. Otherwise the presenter recomputes
		// durations and thumbnails, and updateVideoThum closes the loading dialog.
		if (videoUrl.size() == 0){
			DialogUtils.cancelLoadDialog();
			finish();
			return;
		}
		presenter.getDuration(videoUrl);
		presenter.getVideoThumb(videoUrl);
	}

	private void judgeDelete(float moveX, float moveY) {
		// Half-open rectangle test: the left and top edges count as inside, the right and bottom
		// edges do not.
		if (moveX >= deleteX && moveX < (deleteX + deleteW)
				&& moveY >= deleteY && moveY < (deleteY + deleteH)) {
			deleteIv.setImageResource(R.drawable.vj_delete_click);
			isReadyDelete = true;
		} else {
			// The icon image is reset only when the finger actually leaves it, not on every move
			// outside.
			if (isReadyDelete) {
				deleteIv.setImageResource(R.drawable.vj_delete_video);
			}
			isReadyDelete = false;
		}
	}

	private void judgeChange(float moveX, float moveY) {
		List<Map<String, Object>> lstDestX = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		int itemX;
		int itemId;
		int[] location = new int[2];
		float imgW = 0;
		lstDestX.clear();
		// Collects the screen x of every other clip's thumbnail in slot order, skipping the
		// dragged one.
		for (int i = 0; i < videoUrl.size(); i++) {
			if (i == currentMoveId) {
				continue;
			}
			switch (i) {
			case 0:
				if (imgW == 0) {
					imgW = video1Iv.getWidth();
				}
				video1Iv.getLocationOnScreen(location);
				map = new HashMap<String, Object>();
				map.put("id", 0);
				map.put("x", location[0]);
				lstDestX.add(map);
				break;
			case 1:
				if (imgW == 0) {
					imgW = video2Iv.getWidth();
				}
				video2Iv.getLocationOnScreen(location);
				map = new HashMap<String, Object>();
				map.put("id", 1);
				map.put("x", location[0]);
				lstDestX.add(map);
				break;
			case 2:
				if (imgW == 0) {
					imgW = video3Iv.getWidth();
				}
				video3Iv.getLocationOnScreen(location);
				map = new HashMap<String, Object>();
				map.put("id", 2);
				map.put("x", location[0]);
				lstDestX.add(map);
				break;
			case 3:
				if (imgW == 0) {
					imgW = video4Iv.getWidth();
				}
				video4Iv.getLocationOnScreen(location);
				map = new HashMap<String, Object>();
				map.put("id", 3);
				map.put("x", location[0]);
				lstDestX.add(map);
				break;
			case 4:
				if (imgW == 0) {
					imgW = video5Iv.getWidth();
				}
				video5Iv.getLocationOnScreen(location);
				map = new HashMap<String, Object>();
				map.put("id", 4);
				map.put("x", location[0]);
				lstDestX.add(map);
				break;
			}
		}
		// Picks the insertion index from the finger's x. Example: dragging clip 1 of four, the
		// others are ids 0, 2 and 3 at x 100, 300 and 400. At x 50 the result is 0; at 350 it is 3
		// (between 300 and 400); at 450, past the last, it is 3 + 1 = 4 with marker 5.
		for (int i = 0; i < lstDestX.size(); i++) {
			itemX = (Integer) lstDestX.get(i).get("x");
			itemId = (Integer) lstDestX.get(i).get("id");
			// The last entry is checked first, so with a single other clip only the "after it"
			// case can apply. If the dragged clip is the fifth, the target is 5.
			if (i == lstDestX.size() - 1) {
				if (moveX > itemX) {
					if (currentMoveId == 4) {
						moveToId = 5;
					} else {
						moveToId = itemId + 1;
					}
					Log.e(TAG, "last one");
					showSeparator(5);
				}
			} else if (i == 0) {
				if (moveX < itemX) {
					moveToId = itemId;
					Log.e(TAG, "first one");
					showSeparator(moveToId);
				}
				if (moveX > itemX) {
					if (moveX < (Integer) lstDestX.get(i + 1).get("x")) {
						moveToId = (Integer) lstDestX.get(i + 1).get("id");
						Log.e(TAG, "first one");
						showSeparator(moveToId);
					}
				}
			} else {
				Log.e(TAG, "another one");
				if (moveX > itemX) {
					if (moveX < (Integer) lstDestX.get(i + 1).get("x")) {
						moveToId = (Integer) lstDestX.get(i + 1).get("id");
						showSeparator(moveToId);
					}
				}
			}
		}
	}

	private void hideSeparator() {
		for (int i = 0; i < 6; i++) {
			separators[i].setVisibility(View.GONE);
		}
	}

	private void showSeparator(int id) {
		hideSeparator();
		Log.e(TAG, "show seperator id" + id);
		// Only one marker is visible at a time; id ranges over 0 to 5.
		separators[id].setVisibility(View.VISIBLE);
	}

	private void resetVideo() {
		// Nothing to play once every clip has been removed.
		if (videoUrl.isEmpty()){
			return;
		}
		mVideoView.setVideoPath(videoUrl.get(0));
		mVideoView.start();
		currentPos = 0;
	}

	private String formatTime(int time) {
		// Whole seconds, truncated. The minutes part appears only from 60 s up: 75500 gives 1'15",
		// 9000 gives 9", and seconds are not zero-padded (61000 gives 1'1").
		time = time / 1000;
		String minutes = "";
		if (time / 60 != 0) {
			minutes = time / 60 + "'";
		}
		String seconds = time % 60 + "\"";
		return minutes + seconds;
	}

	class MainHandler extends Handler {
		WeakReference<VideoJoinActivity> mActivity;

		MainHandler(VideoJoinActivity activity) {
			// The weak reference keeps the activity from being held by the handler itself.
			mActivity = new WeakReference<VideoJoinActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoJoinActivity theActivity = mActivity.get();
			switch (msg.what) {
			case UPDATE_VIDEO_PROGRESS:
				int currentVideoTime = msg.arg1;
				String currentTime = VideoEditHelper
						.formatTime(currentVideoTime);
				// Skipped until durations are known, which also avoids dividing by zero.
				if (totalDuration != 0) {
					// Integer percentage of the total: 15000 * 100 / 60000 = 25.
					int percentage = currentVideoTime * 100 / totalDuration;
					progressSkb.setProgress(percentage);
					curTimeTv.setText(currentTime);
				}
				break;
			}
		}
	}
}
