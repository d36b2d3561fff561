package com.evralix.mvp_view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evralix._enum.GPSType;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.dao.SettingDao;
import com.evralix.drone.GimbalType;
import com.evralix.drone.ZoomMotion;
import com.evralix.gdulive.model.LiveInfo;
import com.evralix.mvp_biz.ZoroRealControlBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.PictureProcessHelper;
import com.evralix.mvp_view.helper.RealControlHelper.CustomCameraHelper;
import com.evralix.mvp_view.helper.RealControlHelper.DroneFlyStateListenenrHelper;
import com.evralix.mvp_view.helper.RealControlHelper.O2ControlHelper;
import com.evralix.mvp_view.helper.RealControlHelper.O2SmartViewListener;
import com.evralix.mvp_view.helper.RealControlHelper.ObstacleHelper;
import com.evralix.mvp_view.helper.RealControlHelper.SurfaceViewHelper;
import com.evralix.mvp_view.helper.RealControlHelper.VideoTrackeHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.iflytek.AsrHelper;
import com.evralix.mvp_view.iflytek.AwakenHelper;
import com.evralix.mvp_view.iflytek.VoiceIdentifyHelper;
import com.evralix.mvp_view.live.helper.ILiveHelper;
import com.evralix.mvp_view.live.helper.LiveHelper;
import com.evralix.mvp_view.live.view.LiveInfoView;
import com.evralix.phonedrone.R;
import com.evralix.socket.SocketCallBack;
import com.evralix.test.TestDialog;
import com.evralix.test.TestDialog_SeekBar;
import com.evralix.util.CountryUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.RonLog;
import com.evralix.views.CompassView;
import com.evralix.views.ControlViewSmart;
import com.evralix.views.RoundProgressBarButton;
import com.evralix.views.SelectTargetView;
import com.evralix.views.SwitchButtonView;
import com.evralix.views.ZorroVertialSeekBar;
import com.evralix.views.ZorrorSlideUnLockView;
import com.evralix.views.camera.CameraFocusView;
import com.evralix.views.camera.CameraSettingView;
import com.evralix.views.camera.CameraThirtyZoomView;
import com.evralix.views.camera.CameraZoomView;

public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener, SensorEventListener, ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener {
	public static int tag = 1;

	public static TextView video;
	public AnimationDrawable animationDrawable;
	private ImageView but_quitOut;
	private TextView chronometer;
	private CompassView compass;
	private CompassView compassPointer;
	private DroneFlyStateListenenrHelper droneFlyStateListenenrHelper;
	private FrameLayout flClick;
	private ImageView frameAnimation;
	private Thread getPlaneStateThread;
	private ImageView icon_vedio;
	private AsrHelper iflytekAsrHelper;
	private AwakenHelper iflytekAwakenhelper;
	private ImageView img_smartIcon;
	private RelativeLayout in_remote_electricity;
	private boolean isLiving;
	private boolean isSMartModel;
	private ImageView ivCamera;
	private ImageView ivChronometer;
	private ImageView ivIconSwitch;
	private ImageView landOrLock;
	private ImageView leftMenuBack;
	private ImageView leftMenuOut;
	private ControlViewSmart leftPanelSmart;
	private O2SmartViewListener leftPanelSmartListener;
	private View ll_showBarrierDistense;
	private RelativeLayout lock_layout;
	private CameraFocusView mCameraFocusView;
	private CustomCameraHelper mCameraHelper;
	private CameraSettingView mCameraSettingView;
	private CameraThirtyZoomView mCameraThirtyZoomView;
	private TextView mCameraZoomValueView;
	private CameraZoomView mCameraZoomView;
	private Context mContext;
	private View mCustomCameraView;
	private ImageView mIv_SwitchMap2Video;
	private ImageView mIv_VoiceControl;
	private ImageView mIv_controlview_show2hide;
	private ILiveHelper mLiveHelper;
	private LinearLayout mLiveInfoLayout;
	private LiveInfoView mLiveInfoView;
	private View mRl_showBarrier;
	private SensorManager mSensorManager;
	private View mainHead;
	private View mapContent;
	private LinearLayout mll_TextInfo;
	private ObstacleHelper obstacleHelper;
	private ZorroRealControlListenerHelper.OnCheckedChangeListener onCheckedChangeListener;
	ZorroRealControlListenerHelper.OnUnLockListener onUnLockListener;
	private RoundProgressBarButton rbb_all_view;
	private ImageView returnOrFlyByOneKey;
	private ImageView rightMenuBack;
	private ImageView rightMenuOut;
	private ControlViewSmart rightPanelSmart;
	private O2SmartViewListener rightPanelSmartListener;
	private SettingDao settingDao;
	private ZorrorSlideUnLockView slideLockView2;
	private SurfaceView surfaceView;
	private SurfaceViewHelper surfaceViewHelper;
	private SwitchButtonView switchbutton;
	private AnimationDrawable timerDrawable;
	private TextView tvTitle;
	private TextView tv_break_tip;
	private TextView tv_photo_callback;
	private Vibrator vibrator;
	private VideoTrackeHelper videoTrackeHelper;
	private SelectTargetView view_selectTargetView;
	public VoiceIdentifyHelper voiceIdentifyHelper;
	private ZoroRealControlBiz zoroRealControlBiz;
	private View zorroPattern;
	private ZorroRealControlListenerHelper zorroRealControlListenerHelper;
	private ZorroVertialSeekBar zorrovertialSeekBar;
	private byte ActivityLifeState = -1;
	GPSType type = null;
	public Handler handler;
	private SurfaceViewHelper.OnSurfaceViewListener onSurfaceViewListener;
	private SocketCallBack batteryInfoCallback;
	private SocketCallBack lowBatteryReturnCallback;
	private SocketCallBack headOrientationCallback;
	private byte lastDroneFlyMode;
	private Runnable getPlaneStateRun;
	private VideoTrackeHelper.onTrackTypeListener onTrackTypeListener;
	private SocketCallBack gestureCB;

	private void onResumeVoiceControl() {
		if (UavStaticVar.isOpenVoiceControl) {
			if (voiceIdentifyHelper == null) {
				voiceIdentifyHelper = new VoiceIdentifyHelper(this);
			}
			// AwakenHelper takes this AsrHelper as an argument, so the ASR helper must be built
			// first. Both are rebuilt on every call while voice control is on, but
			// voiceIdentifyHelper is created only once.
			iflytekAsrHelper = new AsrHelper(this, voiceIdentifyHelper, handler);
			iflytekAwakenhelper = new AwakenHelper(this, voiceIdentifyHelper, iflytekAsrHelper);
			iflytekAsrHelper.setVoiceTakePhoto2Video(new AsrHelper.VoiceCommandAsrListener() {
				@Override
				public void TakePhoto2VideoEvent() {
					onClickTakePhoto2VideoEvent();
				}

				@Override
				public void onKeyTakeoffEvent() {
					vertical_landing2takeoff();
				}

				@Override
				public void onKeyReturnEvent() {
					onKeyReturnCommand();
				}
			});
			voiceIdentifyHelper.onResume();
		} else {
			// Teardown runs only when both helpers exist. Each is nulled after release, so a
			// repeated call with voice control off does nothing.
			if (iflytekAwakenhelper != null && iflytekAsrHelper != null) {
				iflytekAwakenhelper.onDestory();
				iflytekAwakenhelper = null;
				iflytekAsrHelper.onDestroy();
				iflytekAsrHelper = null;
			}
		}
	}

	@Override
	public void initViews() {
		// Order matters here. initData creates animationDrawable and timerDrawable, and initHelper
		// passes both into listener constructors, so running initHelper first would hand them
		// null.
		initData();
		initHelper();
		droneHadFly();
		initValues(true);
		bindMyService();
		initCommand();
	}

	private void initHelper() {
		mll_TextInfo.setVisibility(UavStaticVar.isOpenTextEnvironment ? View.VISIBLE : View.GONE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		settingDao = SettingDao.getSingle();
		// The control helper lives on the application singleton. It is created and started only
		// once and then reused by later activity instances. Both panel listeners share it, and the
		// boolean marks left (true) against right (false).
		if (GduApplication.getSingleApp().o2ControlHelper == null) {
			GduApplication.getSingleApp().o2ControlHelper = new O2ControlHelper();
			GduApplication.getSingleApp().o2ControlHelper.starRun();
		}
		leftPanelSmartListener = new O2SmartViewListener(GduApplication.getSingleApp().o2ControlHelper, true);
		rightPanelSmartListener = new O2SmartViewListener(GduApplication.getSingleApp().o2ControlHelper, false);
		zorroRealControlListenerHelper = new ZorroRealControlListenerHelper(this, tvTitle, mainHead);
		droneFlyStateListenenrHelper = new DroneFlyStateListenenrHelper(null, handler);
		obstacleHelper = new ObstacleHelper(mRl_showBarrier, ll_showBarrierDistense, this);
		surfaceViewHelper = new SurfaceViewHelper(surfaceView, handler);
		surfaceViewHelper.setContext(mContext);
		zoroRealControlBiz = new ZoroRealControlBiz();
		// This runs getPlaneStateRun on its own thread. The field has to be assigned before this
		// point, because a Thread built with a null Runnable starts and does nothing.
		getPlaneStateThread = new Thread(getPlaneStateRun);
		getPlaneStateThread.start();
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// This needs animationDrawable from initData. slideLockView2 later gets the inner
		// onUnLockListener.onUnLockListener in initLisenter.
		onUnLockListener = new ZorroRealControlListenerHelper.OnUnLockListener(this, animationDrawable, null, lock_layout, slideLockView2, frameAnimation, null);

		mCameraSettingView = new CameraSettingView(this, flClick);
		// timerDrawable must already be set. initLisenter reads this object's storage, video,
		// photo and all-view callbacks, so it must exist before those are registered.
		onCheckedChangeListener = new ZorroRealControlListenerHelper.OnCheckedChangeListener(this, video, rbb_all_view, but_quitOut, chronometer, ivChronometer, timerDrawable, ivIconSwitch, switchbutton, null, mCameraSettingView, tv_photo_callback);

		videoTrackeHelper = new VideoTrackeHelper(this, zorroPattern, null, img_smartIcon);
		videoTrackeHelper.setOnTrackTypeListener(onTrackTypeListener);
		onCheckedChangeListener.setEndVideoListener(this);
		mLiveHelper = new LiveHelper(this);

		showCameraControl();
	}

	private void showCameraControl() {
		mCameraHelper = new CustomCameraHelper(this, mCustomCameraView, view_selectTargetView);
		showCameraControlByType();
		mCameraHelper.setOnCameraZoomListener(new CustomCameraHelper.OnCameraZoomListener() {
			@Override
			public void onCameraZoom(ZoomMotion motion, int zoomValue) {
				// The value label is shown while zooming and hidden on STOP_ZOOM, but its text is
				// updated either way. A zoomValue of 3 shows "3X".
				if (motion == ZoomMotion.STOP_ZOOM) {
					mCameraZoomValueView.setVisibility(View.GONE);
				}else {
					mCameraZoomValueView.setVisibility(View.VISIBLE);
				}
				mCameraZoomValueView.setText(zoomValue+"X");
			}
		});
	}

	private void showCameraControlByType() {
		// Only this gimbal type gets the zoom and focus views and the value label. All other types
		// hide them.
		if (GlobalVariable.gimbalType == GimbalType.ByrdT_Zoom) {
			mCameraHelper.setZoomView(mCameraZoomView);
			showCameraControlView(true);
			mCameraZoomView.showZoomText("T", "W");
			mCameraZoomValueView.setVisibility(View.VISIBLE);
		} else {
			showCameraControlView(false);
			mCameraZoomValueView.setVisibility(View.GONE);
		}
	}

	private void showCameraControlView(boolean visible) {
		// The gimbal type is rechecked here, so passing true for any other type still hides both
		// views.
		if (visible && GlobalVariable.gimbalType == GimbalType.ByrdT_Zoom) {
			mCameraFocusView.setVisibility(View.VISIBLE);
			mCameraZoomView.setVisibility(View.VISIBLE);
		}else {
			mCameraFocusView.setVisibility(View.GONE);
			mCameraZoomView.setVisibility(View.GONE);
		}
	}

	private void initData() {
		initCameraCoverflClickWidth();
		tag = 1;
		leftPanelSmart.setShowArgs(false, "");
		rightPanelSmart.setIsRight(true);
		// In smart mode both compass views are hidden. Otherwise only compass is made visible, and
		// compassPointer keeps whatever visibility it had.
		isSMartModel = GlobalVariable.isSmartModel;
		if (isSMartModel) {
			img_smartIcon.setVisibility(View.VISIBLE);
			compass.setVisibility(View.GONE);
			compassPointer.setVisibility(View.GONE);
		} else {
			img_smartIcon.setVisibility(View.GONE);
			compass.setVisibility(View.VISIBLE);
		}
		frameAnimation.setImageResource(R.drawable.animation_frame);
		// The cast requires the frame resources to be animation lists; any other drawable throws
		// ClassCastException.
		animationDrawable = (AnimationDrawable) frameAnimation.getDrawable();
		ivChronometer.setImageResource(R.drawable.animation_frame_timer);
		timerDrawable = (AnimationDrawable) ivChronometer.getDrawable();

		// WGS84 is chosen only when servicesOk passes and CountryUtils.isZh() is false. Every
		// other case uses GCJ02.
		if (PictureProcessHelper.servicesOk(this) && !CountryUtils.isZh()) {
			type = GPSType.WGS84;
		} else {
			type = GPSType.GCJ02;
		}
		// DelayPhotoPosition indexes Array_delayTime and must be below its length. Position 0
		// leaves the label unchanged.
		if (GlobalVariable.DelayPhotoPosition != 0&&tag == 1) {
			video.setText(getResources().getStringArray(R.array.Array_delayTime)[GlobalVariable.DelayPhotoPosition]);
		}

		// ActivityLifeState starts at -1 and becomes 1 once initialization has run.
		ActivityLifeState = 1;
		// This records the fly mode as it stood at init time.
		lastDroneFlyMode = GlobalVariable.DroneFlyMode;
	}

	private void initCameraCoverflClickWidth() {
		ViewGroup.LayoutParams lp = flClick.getLayoutParams();
		// The click cover spans the screen width minus the settings panel. For example, a 1920 px
		// screen with a 400 px camera_setting_bg_width gives 1520 px.
		int width = ToolManager.getScreenWidth2Height(this).widthPixels - getResources().getDimensionPixelOffset(R.dimen.camera_setting_bg_width);
		lp.width = width;
		flClick.setLayoutParams(lp);
	}

	private void initCommand() {
		GduApplication.getSingleApp().setRcConnListener(new GduApplication.RcConnListener() {
			@Override
			public void isConn(boolean isConn) {
				// The remote battery view is visible only while the RC is connected.
				if (!isConn) {
					in_remote_electricity.setVisibility(View.GONE);
				} else {
					in_remote_electricity.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void showHolderScrollView(boolean isShow) {
		showHolderScrollView(isShow, false);
	}

	public void showHolderScrollView(boolean isShow, boolean isForce) {
		// With isForce, GlobalVariable.algorithmType is not consulted.
		if (isForce) {
			if (isShow) {
				if (mapContent != null && mapContent.getVisibility() == View.VISIBLE) {
					zorrovertialSeekBar.setVisibility(View.GONE);
				} else {
					zorrovertialSeekBar.setVisibility(View.VISIBLE);
				}
			} else {
				zorrovertialSeekBar.setVisibility(View.VISIBLE);
			}
			return;
		}

		if (isShow) {
			// Any of these four algorithm types always hides the seek bar. Otherwise it is hidden
			// only while mapContent is visible.
			switch (GlobalVariable.algorithmType) {
			case Track_VIDEO:
			case Inverted_Photo:
			case Vertical_pull:
			case Surrond_IMG:
				RonLog.LogE("有算法开启");
				zorrovertialSeekBar.setVisibility(View.GONE);
				break;
			default:
				if (mapContent != null && mapContent.getVisibility() == View.VISIBLE) {
					zorrovertialSeekBar.setVisibility(View.GONE);
				} else {
					zorrovertialSeekBar.setVisibility(View.VISIBLE);
				}
				break;
			}
		} else {
			zorrovertialSeekBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void initLisenter() {
		ivCamera.setOnClickListener(this);
		video.setOnClickListener(this);
		rbb_all_view.setOnClickListener(this);
		but_quitOut.setOnClickListener(this);
		mIv_VoiceControl.setOnClickListener(this);
		// The video control starts disabled.
		video.setEnabled(false);
		landOrLock.setOnClickListener(this);
		returnOrFlyByOneKey.setOnClickListener(this);
		mIv_SwitchMap2Video.setOnClickListener(this);
		icon_vedio.setOnClickListener(this);
		leftMenuBack.setOnClickListener(this);
		leftMenuOut.setOnClickListener(this);
		rightMenuBack.setOnClickListener(this);
		rightMenuOut.setOnClickListener(this);
		mIv_controlview_show2hide.setOnClickListener(this);
		tvTitle.setOnClickListener(this);
		surfaceViewHelper.setOnSurfaceViewListener(onSurfaceViewListener);
		tv_break_tip.setOnClickListener(this);
		// onUnLockListener and surfaceViewHelper are created in initHelper, so this must run after
		// initViews.
		slideLockView2.setOnUnLockChangeListener(onUnLockListener.onUnLockListener);
		img_smartIcon.setOnClickListener(this);
		// The long-press test dialogs are attached only when isOpenTextEnvironment is set.
		if (UavStaticVar.isOpenTextEnvironment) {
			TestDialog dialog = new TestDialog();
			img_smartIcon.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					dialog.showDialog(ZorroRealControlActivity.this);
					return true;
				}
			});
		}
		// Each callback is registered on the shared communication object under its own byte
		// command code.
		GduApplication.getSingleApp().gduCommunication.getCameraArgs(onCheckedChangeListener.stroageCallback);
		GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 38, onCheckedChangeListener.sVideoStateCallback);
		GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 36, onCheckedChangeListener.sPhotoCallback);
		GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 57, onCheckedChangeListener.allViewSocketCall);

		zorrovertialSeekBar.setOnZorroSeekBarChangeListener(ZorroRealControlListenerHelper.onZorroSeekBarChangeListener);
		GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 48, gestureCB);
		GduApplication.getSingleApp().gduCommunication.getBatterInfo(batteryInfoCallback);
		GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 119, headOrientationCallback);
		GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 91, lowBatteryReturnCallback);
        leftPanelSmart.setOnSmartControlListener(leftPanelSmartListener);
        rightPanelSmart.setOnSmartControlListener(rightPanelSmartListener);

        initByrdTListener();

		initLiveListener();

		if (UavStaticVar.isOpenTextEnvironment) {
			ivCamera.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new TestDialog_SeekBar().showDialog(ZorroRealControlActivity.this);
					// Returning false leaves the long press unconsumed, so the click listener on
					// ivCamera can still fire on release. The img_smartIcon long press returns
					// true and blocks that.
					return false;
				}
			});
		}
	}

    private void initByrdTListener() {
    	mCameraThirtyZoomView.setOnThirtyZoomViewListener(new CameraThirtyZoomView.OnThirtyZoomViewListener() {

    		@Override
    		public void onZoneFocusClick() {
    		}

    		@Override
    		public void onSmartTrackClick() {
    		}
    	});
	}

	private void startLive(LiveInfo info) {
		mLiveHelper.createLive(info);
		mLiveInfoLayout.setVisibility(View.VISIBLE);
		// isLiving is set right after createLive is requested, and the status view shows the
		// preparing label.
		isLiving = true;
		mLiveInfoView.setVisible(true);
		mLiveInfoView.setLiveStatus(getString(R.string.Label_Preparing));
	}
}
