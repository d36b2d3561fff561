/*
 * Drives a camera settings panel with lists for video size, preview size, photo size, compression
 * format and save format. Each pick is sent through CameraSetPresenter, and the labels are updated
 * only when the presenter calls back through the ICamreaSetView methods. A pick first lands in
 * pending fields, and the matching success callback copies them into the committed fields; a
 * failure callback restores the label from the committed value. At construction it asks the device
 * for its camera arguments. recSize parses that reply and posts the values to handler, which
 * updates the committed fields, the labels and the SD-card display. Connection state, card sums
 * and several camera flags are shared through GlobalVariable statics.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.beans.ChangeDPIEvent;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.PlanType;
import com.evralix.event.TitleUpdateEvent;
import com.evralix.firmware.UpgradeUtils;
import com.evralix.mvp_presenter.CameraSetPresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.ICamreaSetView;
import com.evralix.mvp_view.live.view.LiveChooseView;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.AnimationUtils;
import com.evralix.util.ByteUtilsLittleEndian;
import com.evralix.util.CameraUtil;
import com.evralix.util.DialogUtils;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.logs.RonLog;
import com.evralix.views.camera.CameraParamListView;

import de.greenrobot.event.EventBus;

import me.lake.librestreaming.model.LiveType;

/**
 * Serves as the view the presenter calls back into and as the click listener for every control
 * wired in initListener.
 */
public class CameraSetHelper implements ICamreaSetView, View.OnClickListener {

	/**
	 * activity supplies strings, dialogs and runOnUiThread; view is the inflated panel that every
	 * findViewById call searches.
	 */
	private Activity activity;
	private View view;
	private AnimationUtils animationUtils;
	private DialogUtils dialogUtils;
	/**
	 * Created in initConfig with this as its view, so its results return through the set*Success
	 * and set*Faile methods below.
	 */
	private CameraSetPresenter cameraSetPresenter;
	/**
	 * Committed labels for video, preview and photo size, filled from the device reply or a
	 * success callback. curVideoCompressFormat and curSaveFormat instead hold the pending pick,
	 * the reverse of the naming used for sizes.
	 */
	private String curVideoSize;
	private String curPreView;
	private String curPhotoSize;
	private String curVideoCompressFormat;
	private String curSaveFormat;

	/**
	 * Pending labels for video, preview and photo size, set when a pick is sent.
	 * preVideoCompressFormat and preFormat are instead the committed compression and save-format
	 * labels.
	 */
	private String preVideoSize;
	private String prePreView;
	private String prePhotoSize;
	private String preVideoCompressFormat;
	private String preFormat;

	/**
	 * Committed list positions; each list opener in onClick preselects its row from these.
	 */
	private int curVideoSizePosition;
	private int curPreViewPosition;
	private int curPhotoSizePosition;
	private int curSaveFormatPosition;
	private int curVideoCompressPosition;

	/**
	 * Positions of a pick awaiting a reply; copied into the matching cur*Position field only by
	 * the success callback.
	 */
	private int tempVideoSizePosition;
	private int tempPreViewPosition;
	private int tempPhotoSizePosition;
	private int tempSaveFormat;
	private int tempVideoCompressFormatPosition;

	private LinearLayout ll_video_size_select;
	private LinearLayout ll_photo_size;
	private LinearLayout ll_preView_size;
	private RelativeLayout mVideoCompressingFormatLayout;
	private CameraParamListView mVideoCompressingFormatListView;
	private TextView mVideoCompressingFormatTextView;
	private RelativeLayout mVideoLiveLayout;
	private LiveChooseView mLiveChooseView;
	private RelativeLayout rl_save_format;
	private RelativeLayout mAutoFocusLayout;
	private ImageView mAutoFocusImageView;
	private CameraParamListView mVideoSizeListView;
	private CameraParamListView mPhotoSizeListView;
	private CameraParamListView mPreviewSizeListView;
	private CameraParamListView saveFormatParamListView;
	private AdjustClickListener adjustClickListener;
	private LinearLayout mCameraMainLayout;
	private TxVideoLiveListener txVideoLiveListener;

	private TextView tv_save_format_click;
	private RelativeLayout rl_adjust_clound;
	private ImageView iv_flashLignt;
	private TextView tv_clear_data;
	private TextView tv_prevideo_quality;
	private TextView tv_video_quality;
	private TextView tv_photo_size;
	private ProgressBar pr_sd;
	private TextView SD_size;
	private TextView tv_storage_per;
	private TextView tv_storage_per_sign;
	private View mOverly;

	/**
	 * Option labels per list; apart from formatString, they are read once in initConfig for the
	 * gimbal type current at that moment.
	 */
	private String[] mVideo_Size;
	private String[] mPreView_Size;
	private String[] mPhoto_Size;
	private String[] formatString;
	private String[] mVideoCompressFormat;

	/**
	 * Copy of GlobalVariable.isSupprotFD taken once by judgeShowFD; it decides whether a preview
	 * index 3 reported by the device is kept or replaced.
	 */
	private boolean isSupprotFD;
	/**
	 * Handler message code for showing the overlay, distinct from codes 0 to 3 posted by recSize.
	 */
	private final int SHOW_OVERLY = 4;
	private final int MemInfor_OK = 1;
	private float cardSumRest;
	/**
	 * Set by setVideoSize for position 0 and cleared for any other; setVideoSuccess reads it to
	 * decide on the delayed preview command.
	 */
	public boolean isSetVideoSize4k;
	private int Cur_Select_Label = -1;

	/**
	 * The order matters. initConfig fills the arrays and creates the presenter that the lists in
	 * initView need, initData writes to labels found by initView, and initListener needs every
	 * view. The recSize and handler field initializers have already run by now, so the request at
	 * the end can be answered at once.
	 */
	public CameraSetHelper(View view, Activity activity) {
		this.activity = activity;
		this.view = view;
		initConfig();
		initView();
		initData();
		initListener();
		GduApplication.getSingleApp().gduCommunication.getCameraArgs(recSize);
	}

	/**
	 * Leaves view, activity and every other field without an initializer null, while the UI
	 * methods here dereference them.
	 */
	public CameraSetHelper() {
	}

	private void initConfig() {
		this.mVideo_Size = CameraUtil.getVideoSizes(activity, GlobalVariable.gimbalType);
		this.mPreView_Size = CameraUtil.getPreviewSizes(activity, GlobalVariable.gimbalType);
		this.mPhoto_Size = CameraUtil.getPhotoSizes(activity, GlobalVariable.gimbalType);
		this.mVideoCompressFormat = CameraUtil.getVideoCompressFormats(activity, GlobalVariable.gimbalType);
		cameraSetPresenter = new CameraSetPresenter(this);
		dialogUtils = new DialogUtils(activity);
		animationUtils = new AnimationUtils();
	}

	private void initView() {
		mCameraMainLayout = (LinearLayout) view.findViewById(R.id.camera_main_layout);
		iv_flashLignt = (ImageView) view.findViewById(R.id.iv_flashLignt);
		tv_clear_data = (TextView) view.findViewById(R.id.tv_clear_data);
		pr_sd = (ProgressBar) view.findViewById(R.id.pr_sd);
		SD_size = (TextView) view.findViewById(R.id.SD_size);
		rl_adjust_clound = (RelativeLayout) view.findViewById(R.id.rl_adjust_clound);
		mVideoLiveLayout = (RelativeLayout) view.findViewById(R.id.video_live_layout);
		mLiveChooseView = (LiveChooseView) view.findViewById(R.id.live_choose_view);
		mVideoCompressingFormatLayout = (RelativeLayout) view.findViewById(R.id.video_compressing_format_layout);
		mVideoCompressingFormatListView = (CameraParamListView) view.findViewById(R.id.video_compressing_format_listview);
		mVideoCompressingFormatTextView = (TextView) view.findViewById(R.id.video_compressing_format_click);


		rl_save_format = (RelativeLayout) view.findViewById(R.id.rl_save_format);
		saveFormatParamListView = (CameraParamListView) view.findViewById(R.id.photo_save_format_listview);

		tv_save_format_click = (TextView) view.findViewById(R.id.tv_save_format_click);
		// The save-format row depends on the stored flight firmware version. For O2Plan_5_8G it
		// shows when compareDoubleStr against "0.07" returns 1, and for O2Plan_Plus when it
		// returns 1 against "0.01". With no stored version, or for any other plan type, the row
		// keeps its layout visibility.
		String flyVersionKey = UpgradeUtils.getVersionKey("fly_type",
				GlobalVariable.planType.getKey(), FirmwareType.FLY_FIRMWARE.getEnValue());
		String flyVersionCode = SPUtils.getString(GduApplication.context, flyVersionKey);
		if (!TextUtils.isEmpty(flyVersionCode)) {
			if (GlobalVariable.planType == PlanType.O2Plan_5_8G) {
				if (FormatDigitalUtil.compareDoubleStr(flyVersionCode, "0.07") == 1) {
					rl_save_format.setVisibility(View.VISIBLE);
				} else {
					rl_save_format.setVisibility(View.GONE);
				}
			} else if (GlobalVariable.planType == PlanType.O2Plan_Plus) {
				if (FormatDigitalUtil.compareDoubleStr(flyVersionCode, "0.01") == 1) {
					rl_save_format.setVisibility(View.VISIBLE);
				} else {
					rl_save_format.setVisibility(View.GONE);
				}
			}
		}

		mAutoFocusLayout = (RelativeLayout) view.findViewById(R.id.auto_focus_layout);
		mAutoFocusImageView = (ImageView) view.findViewById(R.id.auto_focus_on2off);
		// Must run after the compression list, the save-format views and mAutoFocusLayout are
		// found above, since initCameraParams uses all of them.
		initCameraParams();
		mOverly = view.findViewById(R.id.planset_camera_overlying);
		tv_storage_per = (TextView) view.findViewById(R.id.tv_storage_per);
		tv_storage_per_sign = (TextView) view.findViewById(R.id.tv_storage_per_sign);
		// Only O2Plan_ByrdT makes the live row visible; for other types it keeps its layout
		// visibility.
		if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
			mVideoLiveLayout.setVisibility(View.VISIBLE);
		}

		judgeShowFD();
	}

	/**
	 * Binds each option list to its array and a selection listener. Each listener records the temp
	 * position, updates the label and sends the pick through a set* helper; the committed position
	 * changes only when the presenter reports success.
	 */
	private void initCameraParams() {
		RelativeLayout rl_pre_video = (RelativeLayout) view.findViewById(R.id.rl_preView_layout);
		tv_video_quality = (TextView) view.findViewById(R.id.tv_video_quality_click);
		tv_prevideo_quality = (TextView) view.findViewById(R.id.tv_prevideo_quality_click);
		tv_photo_size = (TextView) view.findViewById(R.id.tv_photo_size_click);


		mPreviewSizeListView = (CameraParamListView) view.findViewById(R.id.preview_size_listview);
		mPreviewSizeListView.setData(mPreView_Size);
		mPreviewSizeListView.setOnCameraParamSelectListener(new CameraParamListView.OnCameraParamSelectListener() {
			@Override
			public void onCameraParamSelect(int position, String text) {
				// A refused preview pick leaves both the label and tempPreViewPosition unchanged.
				if (setPreviewSize(position)) {
					tv_prevideo_quality.setText(text);
					tempPreViewPosition = position;
				}
			}
		});
		mVideoCompressingFormatListView.setData(mVideoCompressFormat);
		mVideoCompressingFormatListView.setOnCameraParamSelectListener(new CameraParamListView.OnCameraParamSelectListener() {
			@Override
			public void onCameraParamSelect(int position, String text) {
				tempVideoCompressFormatPosition = position;
				setVideoCompressFormat(position);
				mVideoCompressingFormatTextView.setText(text);
			}
		});
		mVideoSizeListView = (CameraParamListView) view.findViewById(R.id.video_size_listview);
		mVideoSizeListView.setData(mVideo_Size);
		mVideoSizeListView.setOnCameraParamSelectListener(new CameraParamListView.OnCameraParamSelectListener() {
			@Override
			public void onCameraParamSelect(int position, String text) {
				tempVideoSizePosition = position;
				setVideoSize(position);
				tv_video_quality.setText(text);
			}
		});

		mPhotoSizeListView = (CameraParamListView) view.findViewById(R.id.photo_size_listview);
		mPhotoSizeListView.setData(mPhoto_Size);
		mPhotoSizeListView.setOnCameraParamSelectListener(new CameraParamListView.OnCameraParamSelectListener() {
			@Override
			public void onCameraParamSelect(int position, String text) {
				tempPhotoSizePosition = position;
				tv_photo_size.setText(text);
				setPhotoSize(position);
			}
		});

		// Save-format labels come from resources rather than CameraUtil, so they do not vary with
		// the gimbal type.
		formatString = activity.getResources().getStringArray(R.array.save_format_arry);

		saveFormatParamListView.setData(formatString);
		saveFormatParamListView.setOnCameraParamSelectListener(new CameraParamListView.OnCameraParamSelectListener() {
			@Override
			public void onCameraParamSelect(int position, String text) {
				tempSaveFormat = position;
				tv_save_format_click.setText(text);
				setFormat(position);
			}
		});

		// Both branches hide the compression and autofocus rows; only the preview row differs,
		// hidden for O2Plan_ByrdT and shown otherwise.
		if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
			rl_pre_video.setVisibility(View.GONE);
			mAutoFocusLayout.setVisibility(View.GONE);
			mVideoCompressingFormatLayout.setVisibility(View.GONE);
		} else {
			mVideoCompressingFormatLayout.setVisibility(View.GONE);
			mAutoFocusLayout.setVisibility(View.GONE);
			rl_pre_video.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The list position is sent unchanged, and setSaveFormatSuccess later treats committed
	 * position 1 as raw.
	 */
	private void setFormat(int position) {
		curSaveFormat = formatString[position];
		// Each set* helper hides the overlay as soon as a pick is sent.
		mOverly.setVisibility(View.GONE);
		cameraSetPresenter.setSaveFormat(position);
	}

	/**
	 * Refuses positions 0, 2 and 3 while the committed video size equals the first video entry,
	 * showing a toast and returning false. Position 3 is also refused while no video size is
	 * known. Position 1 is always sent, and any other position sends nothing but returns true. For
	 * example, if curVideoSize equals mVideo_Size[0] and position 2 is picked, the method returns
	 * false and the presenter is not called.
	 */
	private boolean setPreviewSize(int position) {
		boolean setPreviewSizeSuccess = true;
		// The pending label is written before the checks, so a refused pick still replaces it.
		prePreView = mPreView_Size[position];
		switch (position) {
		case 0:
			mOverly.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(curVideoSize)&&curVideoSize.equals(mVideo_Size[0])){
				ToastFactory.toastShort(activity,activity.getString(R.string.no_HD_FD));
				setPreviewSizeSuccess = false;
				break;
			}
			cameraSetPresenter.setPreVideoSize(0);
			break;
		case 1:
			mOverly.setVisibility(View.GONE);
			cameraSetPresenter.setPreVideoSize(1);
			break;
		case 2:
			mOverly.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(curVideoSize)&&curVideoSize.equals(mVideo_Size[0])){
				ToastFactory.toastShort(activity,activity.getString(R.string.no_HD_FD));
				setPreviewSizeSuccess = false;
				break;
			}
			cameraSetPresenter.setPreVideoSize(2);
			break;
		case 3:
			mOverly.setVisibility(View.GONE);
			if (mVideo_Size!=null&&!TextUtils.isEmpty(curVideoSize)){
				if (curVideoSize.equals(mVideo_Size[0])){
					ToastFactory.toastShort(activity,activity.getString(R.string.no_HD_FD));
					setPreviewSizeSuccess = false;
					break;
				}
				cameraSetPresenter.setPreVideoSize(3);
				break;
			}
			setPreviewSizeSuccess = false;
			break;
		}
		return setPreviewSizeSuccess;
	}

	/**
	 * Maps the list position to the code sent to the device. Position 0 sends 0, position 1 sends
	 * 2, and any other position falls back to 0.
	 */
	private void setVideoCompressFormat(int position) {
		int format = 0;
		curVideoCompressFormat = mVideoCompressFormat[position];
		mOverly.setVisibility(View.GONE);
		switch (position) {
			case 0:
				break;
			case 1:
				format = 2;
				break;
		}
		cameraSetPresenter.setVideoCompressFormat(format);
	}

	/**
	 * CameraUtil turns the list position into the device index for the current gimbal. Position 0
	 * also sets isSetVideoSize4k. Unless the committed preview already equals mPreView_Size[1], it
	 * also opens a loading dialog, which setVideoFaile or the delayed step in setVideoSuccess
	 * closes.
	 */
	private void setVideoSize(int position) {
		preVideoSize = mVideo_Size[position];
		int videoSize = CameraUtil.getVideoSizeIndexByPosition(activity, GlobalVariable.gimbalType, position);
		mOverly.setVisibility(View.GONE);
		cameraSetPresenter.setVideoSize(videoSize);
		if (position==0){
			if (!mPreView_Size[1].equals(curPreView)){
				dialogUtils.creatloadDialog(activity,"");
			}
			isSetVideoSize4k = true;
		}else{
			isSetVideoSize4k = false;
		}
	}

	/**
	 * As in setVideoSize, the position is mapped to a device index, here without the activity.
	 */
	private void setPhotoSize(int position) {
		prePhotoSize = mPhoto_Size[position];
		int photoSize = CameraUtil.getPhotoSizeIndexByPosition(GlobalVariable.gimbalType, position);
		mOverly.setVisibility(View.GONE);
		cameraSetPresenter.setPhotoSize(photoSize);
	}

	private void judgeShowFD() {
		if (!GlobalVariable.isSupprotFD) {
			isSupprotFD = false;
		} else {
			isSupprotFD = true;
		}
	}

	private void initData() {
		showSDInfo();
		initSizeEvent();
	}

	/**
	 * Shows placeholder labels until the device reply arrives: entry 2 of the video list and entry
	 * 0 of the others. Only the pending and preFormat fields are filled, so curVideoSize and the
	 * other committed labels stay null until handler messages 0 to 2 land. Needs at least three
	 * video sizes.
	 */
	private void initSizeEvent() {
		preVideoSize = mVideo_Size[2];
		prePreView = mPreView_Size[0];
		prePhotoSize = mPhoto_Size[0];
		preVideoCompressFormat = mVideoCompressFormat[0];
		preFormat = formatString[0];
		tv_video_quality.setText(preVideoSize);
		tv_prevideo_quality.setText(prePreView);
		tv_photo_size.setText(prePhotoSize);
		mVideoCompressingFormatTextView.setText(preVideoCompressFormat);
		tv_save_format_click.setText(preFormat);
		tv_video_quality.setSelected(true);
		tv_prevideo_quality.setSelected(true);
		tv_photo_size.setSelected(true);
		mVideoCompressingFormatTextView.setSelected(true);
	}


	/** 显示SD卡可用容量 */
	private void showSDInfo() {
		// 更新UI
		if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
			// Without a successful connection only the text changes to NA; the progress bar keeps
			// its last value.
			SD_size.setText(activity.getString(R.string.Label_TextView_NA));
			return;
		}
		// The percentage is remaining divided by total, times 100, truncated to int; remaining 512
		// and total 2048 give 25. The text scales each sum by 10/1024 with one decimal, so the
		// same sums read 5.0G/20.0G.
		int per = (int) ((GlobalVariable.reMainCardSum / GlobalVariable.SdCardSum) * 100);
		pr_sd.setProgress(per);
		String sdTxt = FormatDigitalUtil.formatDigital((GlobalVariable.reMainCardSum * 10.0) / 1024, 1) + "G" + "/"
				+ FormatDigitalUtil.formatDigital((GlobalVariable.SdCardSum * 10.0) / 1024, 1) + "G";
		SD_size.setText(sdTxt);
	}

	/**
	 * tv_1, tv_2, tv_5 and tv_6 are looked up only here and share onClick with the other controls.
	 */
	private void initListener() {
		mVideoLiveLayout.setOnClickListener(this);
		mLiveChooseView.setOnLiveChooseViewListener(onLiveChooseViewListener);
		tv_video_quality.setOnClickListener(this);
		tv_prevideo_quality.setOnClickListener(this);
		tv_photo_size.setOnClickListener(this);
		rl_adjust_clound.setOnClickListener(this);
		tv_clear_data.setOnClickListener(this);
		iv_flashLignt.setOnClickListener(this);
		mVideoCompressingFormatTextView.setOnClickListener(this);
		mAutoFocusImageView.setOnClickListener(this);
		mOverly.setOnClickListener(this);
		tv_save_format_click.setOnClickListener(this);
		view.findViewById(R.id.tv_1).setOnClickListener(this);
		view.findViewById(R.id.tv_2).setOnClickListener(this);
		view.findViewById(R.id.tv_5).setOnClickListener(this);
		view.findViewById(R.id.tv_6).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each list opener acts only when connected. It preselects the committed position, shows
		// its list, then posts SHOW_OVERLY, which shows the overlay 200 ms later.
		switch (v.getId()) {
		case R.id.video_live_layout:
			openVideoLive();
			break;
		case R.id.iv_flashLignt:
			// Only shows a success toast; nothing is sent to the device.
			dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
			break;
		case R.id.tv_clear_data:
			if (checkDroneConnState()) {
				clearMediaData();
			}
			break;

		case R.id.rl_adjust_clound:
			if (adjustClickListener != null && checkDroneConnState()) {
				adjustClickListener.adjust();
			}
			break;
		case R.id.tv_prevideo_quality_click:
			if (checkDroneConnState()) {
				mPreviewSizeListView.selectItem(curPreViewPosition);
				mPreviewSizeListView.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);
			}
			break;
		case R.id.tv_photo_size_click:
			if (checkDroneConnState()) {
				mPhotoSizeListView.selectItem(curPhotoSizePosition);
				mPhotoSizeListView.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);
			}
			break;
		case R.id.tv_video_quality_click:
			if (checkDroneConnState()) {
				mVideoSizeListView.selectItem(curVideoSizePosition);
				mVideoSizeListView.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);
			}
			break;

		case R.id.video_compressing_format_click://视频压缩格式
			if (checkDroneConnState()) {
				mVideoCompressingFormatListView.selectItem(curVideoCompressPosition);
				mVideoCompressingFormatListView.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);
			}
			break;
		// A tap on the visible overlay hides it and, through shrinkLayoutAnima, every option list.
		case R.id.planset_camera_overlying:
			if (mOverly.getVisibility() == View.VISIBLE) {
				mOverly.setVisibility(View.GONE);
				shrinkLayoutAnima(Cur_Select_Label);
			}
			break;
		case R.id.tv_save_format_click:
			if (checkDroneConnState()) {
				saveFormatParamListView.selectItem(curSaveFormatPosition);
				saveFormatParamListView.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);
			}
			break;
			// tv_1, tv_2 and tv_5 send testSetChange with bytes 0x01, 0x02 and 0x05 and true,
			// while tv_6 sends 0x05 with false. Only reply code 0x00 shows a toast, posted through
			// runOnUiThread so it runs on the UI thread whatever thread delivers the callback.
			case R.id.tv_1:
				GduApplication.getSingleApp().gduCommunication.testSetChange(new SocketCallBack() {
					@Override
					public void callBack(byte message, GduFrame frames) {
						if (message == 0x00) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastFactory.toastShort(activity, "设置成功");
								}
							});
						}
					}
				}, (byte) 0x01, true);
				break;
			case R.id.tv_2:
				GduApplication.getSingleApp().gduCommunication.testSetChange(new SocketCallBack() {
					@Override
					public void callBack(byte message, GduFrame frames) {
						if (message == 0x00) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastFactory.toastShort(activity, "设置成功");
								}
							});
						}
					}
				}, (byte) 0x02, true);
				break;
			case R.id.tv_5:
				GduApplication.getSingleApp().gduCommunication.testSetChange(new SocketCallBack() {
					@Override
					public void callBack(byte message, GduFrame frames) {
						if (message == 0x00) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastFactory.toastShort(activity, "设置成功");
								}
							});
						}
					}
				}, (byte) 0x05, true);
				break;
			case R.id.tv_6:
				GduApplication.getSingleApp().gduCommunication.testSetChange(new SocketCallBack() {
					@Override
					public void callBack(byte message, GduFrame frames) {
						if (message == 0x00) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastFactory.toastShort(activity, "停止变倍");
								}
							});
						}
					}
				}, (byte) 0x05, false);
				break;
		default:
			break;
		}
	}

	/**
	 * Hides the video, photo, preview, compression and save-format lists. Labels 1 to 3 also run the shrink
	 * animation on their row.
	 */
	private void shrinkLayoutAnima(int label) {
		mVideoSizeListView.setVisibility(View.GONE);
		mPhotoSizeListView.setVisibility(View.GONE);
		mPreviewSizeListView.setVisibility(View.GONE);
		mVideoCompressingFormatListView.setVisibility(View.GONE);
		saveFormatParamListView.setVisibility(View.GONE);
		switch (label) {
		case 1:
			animationUtils.scale_Size(ll_video_size_select, tv_video_quality, null);
			break;
		case 2:
			animationUtils.scale_Size(ll_preView_size, tv_prevideo_quality, null);
			break;
		case 3:
			animationUtils.scale_Size(ll_photo_size, tv_photo_size, null);
			break;
		}
	}

	/**
	 * Forwards the chosen live type to txVideoLiveListener, which must be set through
	 * setTxVideoLiveListener before any live choice is clicked.
	 */
	LiveChooseView.OnLiveChooseViewListener onLiveChooseViewListener = new LiveChooseView.OnLiveChooseViewListener() {
		@Override
		public void onLiveClick(LiveType liveType) {
			txVideoLiveListener.openTxVideoLive(liveType);
		}
	};


	/**
	 * Reverses the swap made by openVideoLive.
	 */
	public void closeLiveChoose() {
		mLiveChooseView.setVisibility(View.GONE);
		mCameraMainLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Swaps the main settings layout for the live chooser and posts a TitleUpdateEvent with code 8
	 * on the default EventBus.
	 */
	private void openVideoLive() {
		mCameraMainLayout.setVisibility(View.GONE);
		mLiveChooseView.setVisibility(View.VISIBLE);
		EventBus.getDefault().post(new TitleUpdateEvent((byte) 8));
	}

	public interface AdjustClickListener {
		public void adjust();
	}

	public interface TxVideoLiveListener {

		void openTxVideoLive(LiveType liveType);
	}

	public void setTxVideoLiveListener(TxVideoLiveListener txVideoLiveListener) {
		this.txVideoLiveListener = txVideoLiveListener;
	}

	/**
	 * Returns true only for Conn_Sucess. Conn_None and Conn_MoreOne each show their own toast, and
	 * any other state returns false with no message.
	 */
	private boolean checkDroneConnState() {
		switch (GlobalVariable.connStateEnum) {
		case Conn_Sucess:
			return true;
		case Conn_None:
			dialogUtils.Toast(activity.getString(R.string.fly_no_conn));
			return false;
		case Conn_MoreOne:
			dialogUtils.Toast(activity.getString(R.string.Label_ConnMore));
			return false;

		}
		return false;
	}

	public void setAdjustClickListener(AdjustClickListener adjustClickListener) {
		this.adjustClickListener = adjustClickListener;
	}

	/**
	 * Only the sure button calls clearData, but any button click dismisses the dialog. The result
	 * comes back through clearMediaSuccess or ClearMediaFaile.
	 */
	private void clearMediaData() {
		dialogUtils.createDialogWith2Btn(activity.getString(R.string.sure_clear_data_title),
				activity.getString(R.string.sure_clear_data_content), activity.getString(R.string.Label_cancel),
				activity.getString(R.string.Label_Sure), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.dialog_btn_sure:
							cameraSetPresenter.clearData();
							break;
						default:
							break;
						}
						dialogUtils.cancelDailog();
					}
				});
	}

	@Override
	public void clearMediaSuccess() {
		dialogUtils.Toast(activity.getString(R.string.Label_FormatSDSuccess));
		// The remaining size is set to the full card size locally before redrawing, without waiting
		// for a fresh device reply.
		GlobalVariable.reMainCardSum = GlobalVariable.SdCardSum;
		showSDInfo();
	}

	@Override
	public void ClearMediaFaile() {
		dialogUtils.Toast(activity.getString(R.string.Label_FormatFail));
	}

	/**
	 * Commits the pending video size and position. When position 0 was picked, 2000 ms later it
	 * sets the pending preview to entry 1 and position 1, sends preview code 11, and closes the
	 * loading dialog from setVideoSize; that command's result then arrives through
	 * setPreViewSuccess.
	 */
	@Override
	public void setVideoSuccess() {
		curVideoSizePosition = tempVideoSizePosition;
		curVideoSize = preVideoSize;
		tv_video_quality.setText(curVideoSize);
		dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
		if (isSetVideoSize4k){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					prePreView = mPreView_Size[1];
					tempPreViewPosition = 1;
					cameraSetPresenter.setPreVideoSize(11);
					dialogUtils.cancelDailog();
				}
			},2000);
		}
	}

	@Override
	public void setVideoFaile() {
		dialogUtils.cancelDailog();
		tv_video_quality.setText(curVideoSize);
		dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
	}

	@Override
	public void setPreViewSuccess(int dpi) {
		curPreViewPosition = tempPreViewPosition;
		curPreView = prePreView;
		tv_prevideo_quality.setText(curPreView);
		dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
		EventBus.getDefault().post(new ChangeDPIEvent(dpi));
	}

	@Override
	public void setPreViewFaile() {
		tv_prevideo_quality.setText(curPreView);
		dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
	}

	@Override
	public void setPhotoSuccess() {
		curPhotoSizePosition = tempPhotoSizePosition;
		curPhotoSize = prePhotoSize;
		tv_photo_size.setText(curPhotoSize);
		dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
	}

	@Override
	public void setPhotoFaile() {
		tv_photo_size.setText(curPhotoSize);
		dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
	}

	@Override
	public void setVideoCompressFormatSuccess() {
		// Here curVideoCompressFormat is the pending label and preVideoCompressFormat the
		// committed one.
		curVideoCompressPosition = tempVideoCompressFormatPosition;
		preVideoCompressFormat = curVideoCompressFormat;
		mVideoCompressingFormatTextView.setText(preVideoCompressFormat);
		dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
	}

	@Override
	public void setVideoCompressFormatFaile() {
		mVideoCompressingFormatTextView.setText(preVideoCompressFormat);
		dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
	}

	/**
	 * Once handler is null, recSize ignores any later reply, because it checks its local copy of
	 * handler for null.
	 */
	public void onDestory() {
		if (handler != null) {
			handler = null;
		}
		if (animationUtils != null) {
			animationUtils = null;
		}
	}

	/**
	 * Committed position 1 sets GlobalVariable.isRaw and any other position clears it. Then
	 * changePhotoSize, continuePhoto and timerContinuePhoto are cleared, and DelayPhotoPosition
	 * and AllViewPhoto are set to 0.
	 */
	@Override
	public void setSaveFormatSuccess() {
		curSaveFormatPosition = tempSaveFormat;
		preFormat = curSaveFormat;
		tv_save_format_click.setText(preFormat);
		dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
		if (curSaveFormatPosition == 1) {
			GlobalVariable.isRaw = true;
		} else {
			GlobalVariable.isRaw = false;
		}
		GlobalVariable.changePhotoSize = false;
		GlobalVariable.continuePhoto = false;
		GlobalVariable.timerContinuePhoto = false;
		GlobalVariable.DelayPhotoPosition = 0;
		GlobalVariable.AllViewPhoto = 0;
	}

	@Override
	public void setSaveFormatFaile() {
		tv_save_format_click.setText(preFormat);
		dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
	}

	/**
	 * 接收SD大小和 格式使用状态
	 */
	private SocketCallBack recSize = new SocketCallBack() {
		@Override
		public void callBack(byte message, GduFrame frames) {
			// handler is read once into h, so an onDestory that nulls the field cannot affect the
			// check and the posts below.
			Handler h = handler;
			if (message == 0x00 && h != null && frames.frame_content.length > 10) {
				RonLog.LogE("获取到了相机设置============");
				RonLog.LogData(frames.frame_content, frames.frame_content.length);
				StringBuilder builder = new StringBuilder();
				builder.append(frames.frame_content[4]);
				h.obtainMessage(0, builder.toString()).sendToTarget();
				RonLog.LogE("获取到了相机设置============" + frames.frame_content[4]);
				builder.delete(0, builder.length());
				builder.append(frames.frame_content[5]);
				h.obtainMessage(1, builder.toString()).sendToTarget();
				RonLog.LogE("获取到了相机设置============" + frames.frame_content[5]);
				builder.delete(0, builder.length());
				builder.append(frames.frame_content[10]);
				h.obtainMessage(2, builder.toString()).sendToTarget();
				RonLog.LogE("获取到了相机设置============" + frames.frame_content[10]);

				// 更新UI显示剩余容量

				GlobalVariable.reMainCardSum = Float
						.valueOf(ByteUtilsLittleEndian.byte2short(frames.frame_content, 8) + "");
				GlobalVariable.SdCardSum = Float.valueOf(ByteUtilsLittleEndian.byte2short(frames.frame_content, 6) + "");
				byte rawFormat;
				// Byte 12 is optional; a shorter frame posts -1, which handler message 3 treats as
				// no format information.
				if (frames.frame_content.length > 12) {
					rawFormat = frames.frame_content[12];
				} else {
					rawFormat = -1;
				}
				h.obtainMessage(3, rawFormat, 0).sendToTarget();
			}
		}
	};
	/**
	 * Built without an explicit Looper, so it uses the Looper of the thread that constructs this
	 * helper. Codes 0 to 3 come from recSize and SHOW_OVERLY from the list openers, and every
	 * message returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {


		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					int videoSizeIndex = Integer.parseInt((String) msg.obj);
					// Indexes 6 and 7 set GlobalVariable.is_4K_Video, and every other index clears
					// it.
					if (videoSizeIndex == 7 || videoSizeIndex == 6) {
						GlobalVariable.is_4K_Video = true;
					} else {
						GlobalVariable.is_4K_Video = false;
					}
					// Video and photo indexes are mapped to list positions and labels through
					// CameraUtil for the current gimbal.
					curVideoSizePosition = CameraUtil.getVideoSizePositionByIndex(activity, GlobalVariable.gimbalType, videoSizeIndex);
					String videoSize = CameraUtil.getVideoSizeByIndex(activity, GlobalVariable.gimbalType, videoSizeIndex);
					curVideoSize = videoSize;
					tv_video_quality.setText(videoSize);
					break;
				case 1:
					// Java bytes are signed, so a device byte 0xFF arrives here as -1 and is
					// replaced by 2. The preview index is used directly as the list position,
					// without mapping through CameraUtil.
					int previewSizeIndex = Integer.parseInt((String) msg.obj);
					if (previewSizeIndex == -1) {
						previewSizeIndex = 2;
					}
					curPreViewPosition = previewSizeIndex;
					String previewSize = CameraUtil.getPreviewSizeByIndex(activity, GlobalVariable.gimbalType, previewSizeIndex);
					curPreView = previewSize;
					tv_prevideo_quality.setText(previewSize);
					// Index 3 is shown only when FD is supported. Otherwise the camera is switched
					// to 2 and entry 2 is shown, while curPreView and curPreViewPosition keep the
					// values read for index 3 until setPreViewSuccess commits entry 2.
					if (previewSizeIndex == 3) {
						if (!isSupprotFD) {
							prePreView = mPreView_Size[2];
							tempPreViewPosition = 2;
							cameraSetPresenter.setPreVideoSize(2);
							tv_prevideo_quality.setText(mPreView_Size[2]);
						} else {
							tv_prevideo_quality.setText(mPreView_Size[3]);
						}
					}

					break;
				case 2:
					int photoSizeIndex = Integer.parseInt((String) msg.obj);
					curPhotoSizePosition = CameraUtil.getPhotoSizePositionByIndex(GlobalVariable.gimbalType, photoSizeIndex);
					String photoSize = CameraUtil.getPhotoSizeByIndex(activity, GlobalVariable.gimbalType, photoSizeIndex);
					curPhotoSize = photoSize;
					tv_photo_size.setText(photoSize);
					break;
				case 3:
					// arg1 of 1 shows formatString[0], any other value except -1 shows
					// formatString[1], and only 2 sets isRaw. With -1 the format is skipped, but
					// the SD display is still redrawn.
					if (msg.arg1 != -1) {
						preFormat = (msg.arg1 == 1) ? formatString[0] : formatString[1];
						tv_save_format_click.setText(preFormat);
						GlobalVariable.isRaw = (msg.arg1 == 2) ? true : false;
					}
					showSDInfo();
					break;
				case SHOW_OVERLY:
					mOverly.setVisibility(View.VISIBLE);
					break;
			}
			return false;
		}
	});
}
