package com.evralix.mvp_view;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evralix.GlobalVariableTest;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.PlanType;
import com.evralix.gdulive.live.view.ThirdAuthView;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.GuidePageHelper;
import com.evralix.mvp_view.helper.RealControlHelper.VideoTrackeHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.live.view.LiveAudioView;
import com.evralix.mvp_view.live.view.LiveInfoView;
import com.evralix.mvp_view.live.view.LiveSetView;
import com.evralix.phonedrone.R;
import com.evralix.share.helper.Share2PlatformHelper;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.DialogUtils;
import com.evralix.util.DroneUtil;
import com.evralix.util.StringUtils;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.RonLog;
import com.evralix.views.CompassView;
import com.evralix.views.ControlViewSmart;
import com.evralix.views.RonToast;
import com.evralix.views.RoundProgressBar;
import com.evralix.views.RoundProgressBarButton;
import com.evralix.views.SelectTargetView;
import com.evralix.views.SwitchButtonView;
import com.evralix.views.ZorroVertialSeekBar;
import com.evralix.views.ZorrorSlideUnLockView;
import com.evralix.views.camera.CameraFocusView;
import com.evralix.views.camera.CameraThirtyZoomView;
import com.evralix.views.camera.CameraZoomView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener, SensorEventListener,
		ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener {

	private final int Need2Magnetometer;

	private RelativeLayout lock_layout;
	private boolean notShowTempDialog;
	private GeneralDialog returnDialog;
	/**
	 * Counts calls made while no return dialog is showing; the dialog appears on the second one.
	 */
	private int need2ShowDialogNum;
	public Handler handler;
	private Context mContext;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// Request code 909 belongs to video tracking and is forwarded only if that helper has been
		// created.
		case 909: {
			if (videoTrackeHelper != null) {
				videoTrackeHelper.onRequestPermissionsResult(requestCode);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * data must not be null. Only jump type 4 passes the firmware bean back to the caller with
	 * RESULT_OK and finishes; other values leave the activity as it is.
	 */
	private void jumpToUpgrade(Intent data) {
		int flag = data.getIntExtra("main_jump_type", -1);
		if (flag == 4) {
			Intent back = new Intent();
			back.putExtra("main_jump_type", 4);
			Bundle back_bundle = new Bundle();
			back_bundle.putSerializable("update_firmware", (FirmwareUpdateBean) data.getSerializableExtra("update_firmware"));
			back.putExtras(back_bundle);
			setResult(RESULT_OK, back);
			finish();
		}

	}

	private void getLimitHeightAndDistense() {
		GduApplication.getSingleApp().gduCommunication.getDroneLimitArgs(new SocketCallBack() {
			@Override
			public void callBack(byte state, GduFrame parsedFrom) {
				// Only a zero state is treated as a usable reply; anything else leaves the global
				// limits unchanged.
				if (state != 0) {
					return;
				}
				// Frames of four bytes or fewer are ignored, so the limits keep their previous
				// values.
				if (parsedFrom.frame_content.length > 4) {
					// Height arrives in bytes 1 onward and is divided by 100 before storing, so a
					// raw 12000 becomes 120.
					GlobalVariable.limitHeight = (short) (ByteUtilsLowBefore.byte2Int(parsedFrom.frame_content, 1) / 100);
					// Distance is read from byte 5 onward, converted with
					// PDRealDidstance2FakeDistance, then divided by 100 and rounded to zero
					// decimals.
					int dis = ByteUtilsLowBefore.byte2Int(parsedFrom.frame_content, 5);
					GlobalVariable.limitDiatsnce = (short) StringUtils
							.BigDecimal((DroneUtil.PDRealDidstance2FakeDistance(dis)) * 1.0 / 100, 0);
					RonLog.LogE("2222222222:" + dis);
					// A distance of exactly 100000 is written back to the drone. Height goes back
					// multiplied by 100, and the distance goes back through
					// PDFakeDistance2RealDistance.
					if (dis == 100000) {

						int reDistance = DroneUtil.PDFakeDistance2RealDistance(dis);
						RonLog.LogE("2222222222:reDistance" + reDistance);
						GduApplication.getSingleApp().gduCommunication.setDroneLimitValue((GlobalVariable.limitHeight * 100),
								reDistance, new SocketCallBack() {
									@Override
									public void callBack(byte state, GduFrame parsedFrom) {
										// The stored distance becomes 1000 whatever state the
										// set-limit reply carries.
										GlobalVariable.limitDiatsnce = 1000;
									}
								});
					} else if (dis > 100000) {
						// Any distance above 100000 replaces both limits with fixed values,
						// overriding what was parsed above.
						GlobalVariable.limitHeight = 1000;
						GlobalVariable.limitDiatsnce = 20000;
					}
				}

			}
		});
	}

	private void Need2Magnetometer() {
		// The dialog helper is created lazily and reused on later calls.
		if (null == dialogUtils)
			dialogUtils = new DialogUtils(this);
		dialogUtils.createDialogWith2Btn(getString(R.string.Label_magnetometer_calibration),
				getString(R.string.Label_need_magnetometer_calibration_content), getString(R.string.Label_cancel),
				getString(R.string.Label_Begin), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.dialog_btn_cancel:
							dialogUtils.cancelDailog();

							break;
						case R.id.dialog_btn_sure:
							// The dialog is closed before the calibration screen starts, so it
							// does not stay behind when the user returns.
							dialogUtils.cancelDailog();
							Intent magnetometer = new Intent(ZorroRealControlActivity.this, RectifyMagnetometerActivity.class);
							startActivity(magnetometer);
							break;

						default:
							break;
						}

					}
				});
	}

	/**
	 * Called once per countdown tick. While the dialog is showing, each call refreshes the "(n)"
	 * seconds on the positive button. When n reaches 0 it presses that button itself and
	 * dismisses.
	 */
	private void showLowBatteryReturnDialog(int ctime, final byte is_temp_hight) {
		if (returnDialog != null && returnDialog.isShowing()) {
			returnDialog.setPositiveButtonText(getString(R.string.Label_Sure) + "(" + ctime + ")");
			if (returnDialog.isShowing()) {
				if (ctime == 0) {
					returnDialog.positiveOnClick();
					returnDialog.dismiss();
				}
			} else {
				returnDialog.show();
			}
		} else {
			// When no dialog is showing, the first call only counts and returns. The dialog is
			// built on the second call, and the counter resets once it is shown.
			need2ShowDialogNum++;
			if (need2ShowDialogNum < 2) {
				return;
			}
			returnDialog = new GeneralDialog(this, R.style.NormalDialog) {
				@Override
				public void negativeOnClick() {
					// Either choice sets notShowTempDialog and clears returnTime, so the same
					// prompt is not raised again.
					breakMode(is_temp_hight == 1);
					notShowTempDialog = true;
					returnTime = 0;
				}

				@Override
				public void positiveOnClick() {
					backMode(is_temp_hight == 1);
					notShowTempDialog = true;
					returnTime = 0;
				}
			};
			// The dialog cannot be dismissed by back or an outside touch, so it closes only
			// through a button or the countdown reaching 0.
			returnDialog.setCancelable(false);
			returnDialog.setCanceledOnTouchOutside(false);
			returnDialog.setPositiveButtonText(getString(R.string.Label_Sure) + "(" + ctime + ")");
			// 1 selects the high-temperature text and 2 the auto-return text. Every other value
			// shows the low-battery text.
			switch (is_temp_hight) {
			case 1:
				returnDialog.setTitleText(R.string.state_warn);
				returnDialog.setContentText(R.string.hight_temp_return_tips);
				break;
			case 2:
				returnDialog.setTitleText(R.string.Label_AutoBack);
				returnDialog.setContentText(R.string.Label_AutoBack_content);
				break;
			default:
				returnDialog.setTitleText(R.string.low_battery_return);
				returnDialog.setContentText(R.string.low_battery_return_tips);

				break;
			}

			returnDialog.show();
			need2ShowDialogNum = 0;
		}
	}

	private void breakMode(boolean is_temp_hight) {
		// Declining sends lowBatteryBack(false), and the reply is ignored.
		GduApplication.getSingleApp().gduCommunication.lowBatteryBack(false, new SocketCallBack() {
			@Override
			public void callBack(byte state, GduFrame parsedFrom) {

			}
		});
	}

	private void backMode(boolean is_temp_hight) {
		// For high temperature, oneKeyBack is sent only when droneFlyState is not 1 and backState
		// is not 2. Every other case goes through lowBatteryBack(true).
		if (is_temp_hight && GlobalVariable.droneFlyState != 1 && GlobalVariable.backState != 2) { // 温度高返航
			GduApplication.getSingleApp().gduCommunication.oneKeyBack(new SocketCallBack() {
				@Override
				public void callBack(byte state, GduFrame parsedFrom) {
					if (0 == state) {
						// Results go through the handler as 998 on success or 999 with an error
						// text, so the handler owner updates the UI.
						handler.obtainMessage(998).sendToTarget();
					} else {
						handler.obtainMessage(999, getString(R.string.Label_Return2Home_ERR)).sendToTarget();
					}
				}
			});
		} else {
			GduApplication.getSingleApp().gduCommunication.lowBatteryBack(true, new SocketCallBack() {
				@Override
				public void callBack(byte state, GduFrame parsedFrom) {
					if (0 == state) {
						handler.obtainMessage(998).sendToTarget();
					} else {
						handler.obtainMessage(999, getString(R.string.Label_Return2Home_ERR)).sendToTarget();
					}
				}
			});
		}
	}

	// UI Objects

	private GuidePageHelper guidePageHelper;

	@Override
	public void findViews() {

		// Orientation is requested before any view lookup, so a reversed landscape layout is in
		// place from the start.
		if (GlobalVariableTest.isRotate180)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		// Registers this activity for EventBus events; greenrobot EventBus throws if the same
		// subscriber is registered twice.
		EventBus.getDefault().register(this);
		mContext = this;
		includeRight = findViewById(R.id.rl_right);
		mainHead = findViewById(R.id.bg_main_head);
		control_top = (LinearLayout) findViewById(R.id.control_top);
		// These lookups are scoped to control_top, so the ids only need to be unique inside that
		// header.
		tvHight = (TextView) control_top.findViewById(R.id.tv_hight);
		tvDis = (TextView) control_top.findViewById(R.id.tv_dis);
		ivDis = (ImageView) control_top.findViewById(R.id.iv_dis);
		ivAircraft = (ImageView) control_top.findViewById(R.id.iv_aircraft);
		tvAircraft = (TextView) control_top.findViewById(R.id.tv_aircraft);
		warning = (ImageView) control_top.findViewById(R.id.iv_warning);
		tvTitle = (TextView) control_top.findViewById(R.id.tv_layout_head_title);
		ivHeight = (ImageView) control_top.findViewById(R.id.iv_hight);
		tvSatellite = (TextView) control_top.findViewById(R.id.tv_satellite);
		ivSatellite = (ImageView) control_top.findViewById(R.id.iv_satellite);
		ivIconSwitch = (ImageView) findViewById(R.id.iv_icon_switch);
		flClick = (FrameLayout) findViewById(R.id.fl_click);
		lock_layout = (RelativeLayout) findViewById(R.id.lock_layout);
		slideLockView2 = (ZorrorSlideUnLockView) findViewById(R.id.slideUnlock2);
		switchbutton = (SwitchButtonView) findViewById(R.id.icon_switch);
		in_clound_adjust = (RelativeLayout) findViewById(R.id.in_clound_adjust);
		icon_vedio = (ImageView) findViewById(R.id.icon_vedio);
		leftMenu = (RelativeLayout) findViewById(R.id.rl_left);
		rightMenu = (RelativeLayout) findViewById(R.id.rl_right_menu);
		leftMenuBack = (ImageView) findViewById(R.id.iv_left_menu_back);
		leftMenuOut = (ImageView) findViewById(R.id.iv_left_menu_out);
		rightMenuBack = (ImageView) findViewById(R.id.iv_right_menu_back);
		rightMenuOut = (ImageView) findViewById(R.id.iv_right_menu_out);
		rightPackBg = (ImageView) findViewById(R.id.iv_right_pack_bg);
		// Both side-menu arrow pairs start hidden.
		leftMenuOut.setVisibility(View.GONE);
		leftMenuBack.setVisibility(View.GONE);
		rightMenuBack.setVisibility(View.GONE);
		rightMenuOut.setVisibility(View.GONE);
		returnOrFlyByOneKey = (ImageView) findViewById(R.id.iv_returnOrFlyByOneKey);
		mIv_SwitchMap2Video = (ImageView) findViewById(R.id.iv_Video2Map_Switch);
		landOrLock = (ImageView) findViewById(R.id.iv_landOrLock);
		video = (TextView) findViewById(R.id.iv_video);
		rbb_all_view = (RoundProgressBarButton) findViewById(R.id.rbb_all_view);
		but_quitOut = (ImageView) findViewById(R.id.but_quitOut1);
		frameAnimation = (ImageView) findViewById(R.id.iv_frame_animation);
		compassPointer = (CompassView) findViewById(R.id.iv_compass_pointer);
		compass = (CompassView) findViewById(R.id.iv_compass);

		zorrovertialSeekBar = (ZorroVertialSeekBar) findViewById(R.id.zorrovertialSeekBar);
		surfaceView = (SurfaceView) findViewById(R.id.surface_realControl_video);

		bounced = (RelativeLayout) findViewById(R.id.re_zorro_bounced);
		tvBouncedTitle = (TextView) findViewById(R.id.tv_bounced_title);
		tvBouncedContent = (TextView) findViewById(R.id.tv_bounced_content);
		TakeOff = (Button) findViewById(R.id.but_take_off);
		cancle = (Button) findViewById(R.id.but_zorro_bounced_cancle);
		ivChronometer = (ImageView) findViewById(R.id.iv_chronometer);
		// The chronometer id comes from the live module's R class, not this app's.
		chronometer = (TextView) findViewById(com.evralix.gdulive.R.id.chronometer);
		viewGrid = (ImageView) findViewById(R.id.grid_realControl_Grid);
		ImageLoader.getInstance().displayImage("drawable://2131231228", viewGrid,
				GduApplication.getSingleApp().getOptionsPhoto());
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		in_remote_electricity = (RelativeLayout) findViewById(R.id.in_remote_electricity);
		zorroPattern = findViewById(R.id.zorro_pattern);
		mCustomCameraView = findViewById(R.id.custom_camera_layout);
		mCameraZoomView = (CameraZoomView) findViewById(R.id.zoom_view);
		mCameraFocusView = (CameraFocusView) findViewById(R.id.focus_view);
		mCameraZoomValueView = (TextView) findViewById(R.id.camera_zoom_textview);
		mCameraThirtyZoomView = (CameraThirtyZoomView) findViewById(R.id.thirty_zoom_view);
		tvElectricityControl = (TextView) findViewById(R.id.tv_electricity_control);
		ivCamera = (ImageView) findViewById(R.id.icon_camera);
		iv_LongTimeToast = (TextView) findViewById(R.id.iv_LongTimeToast);
		tv_photo_callback = (TextView) findViewById(R.id.tv_photo_callback);
		mRl_showBarrier = findViewById(R.id.fl_contentRadar);
		ll_showBarrierDistense = findViewById(R.id.ll_show_barrier);
		ivSport = (ImageView) findViewById(R.id.iv_currentIsSportModel);
		mIv_VoiceControl = (ImageView) findViewById(R.id.iv_voice_Assistcontrol);

		mIv_controlview_show2hide = (ImageView) findViewById(R.id.iv_controlview_on2off);
		leftPanelSmart = (ControlViewSmart) findViewById(R.id.left_panel_smart);
		rightPanelSmart = (ControlViewSmart) findViewById(R.id.right_panel_smart);
		fl_controlViewSmart = findViewById(R.id.fl_left_panel_smart);
		compassView_Smart = (CompassView) findViewById(R.id.compassView_LeftSmart);
		img_smartIcon = (ImageView) findViewById(R.id.iv_smart_icon);
		// Replaces the application-wide toast with one bound to this activity.
		GduApplication.getSingleApp().toast = new RonToast(this);
		btn_BreakBack = (ImageView) findViewById(R.id.but_breakBackModel);
		tv_break_tip = (TextView) findViewById(R.id.tv_break_tip);
		view_selectTargetView = (SelectTargetView) findViewById(R.id.view_selectTargetView);
		mll_TextInfo = (LinearLayout) findViewById(R.id.ll_main_text_info);
		mRl_Chronometer = (RelativeLayout) findViewById(R.id.rl_chronometer_layout);
		bgNoPreViewData = (ImageView) findViewById(R.id.bg_noPreViewData);
		ImageLoader.getInstance().displayImage("drawable://2131232330", bgNoPreViewData,
				GduApplication.getSingleApp().getOptionsPhoto());

		guidePageHelper = new GuidePageHelper(this);

		mThirdAuthView = (ThirdAuthView) findViewById(R.id.wb_auth_view);
		mLiveInfoLayout = (LinearLayout) findViewById(R.id.live_info_layout);
		mLiveInfoView = (LiveInfoView) findViewById(R.id.live_info_view);
		mLiveAudioView = (LiveAudioView) findViewById(R.id.live_audio_view);
		mLiveSetView = (LiveSetView) findViewById(R.id.live_set_view);
		mShare2PlatformHelper = new Share2PlatformHelper(this);

		rl_temp_high_warn = (RelativeLayout) findViewById(R.id.rl_temp_high_warn);
		rl_real_control = (RelativeLayout) findViewById(R.id.rl_real_control);

		// The ByrdT plan gets a reduced UI, applied after every view has been found.
		if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
			byrdTUI();
		}
	}

	private void byrdTUI() {
		// INVISIBLE rather than GONE keeps the icon's space in the layout.
		icon_vedio.setVisibility(View.INVISIBLE);
	}

	// Video Tracking
	private VideoTrackeHelper videoTrackeHelper;
	private Share2PlatformHelper mShare2PlatformHelper;
	// Live Play
	private ThirdAuthView mThirdAuthView;     // Live
	private LiveInfoView mLiveInfoView;
	private LiveAudioView mLiveAudioView;
	private LinearLayout mLiveInfoLayout;
	private LiveSetView mLiveSetView;
	// Global Status Journals
	private int returnTime;
	private View includeRight;
	private Button TakeOff, cancle;
	private View mainHead;
	public static TextView video;
	private LinearLayout control_top;
	private TextView tvTitle;
	private ZorrorSlideUnLockView slideLockView2;
	private ImageView returnOrFlyByOneKey, landOrLock;
	private ImageView viewGrid;
	private CompassView compassPointer, compass;
	private View fl_controlViewSmart;
	private ImageView frameAnimation;
	private ZorroVertialSeekBar zorrovertialSeekBar;
	private ImageView ivSport;
	private ImageView img_smartIcon;
	private ImageView mIv_VoiceControl;
	private ImageView mIv_controlview_show2hide;

	private FrameLayout flClick;
	private RelativeLayout rightMenu;
	private RelativeLayout leftMenu;
	private ImageView leftMenuBack;
	private ImageView rightMenuBack;
	private CompassView compassView_Smart;
	private ImageView leftMenuOut;
	private ImageView rightMenuOut;
	private ImageView rightPackBg;
	private ImageView icon_vedio;
	private ImageView mIv_SwitchMap2Video;
	private ImageView ivIconSwitch;
	private ImageView ivSatellite;
	private ImageView ivHeight;
	private TextView tvSatellite;
	private TextView tvHight;
	private ImageView ivDis;
	private ImageView ivAircraft;
	private TextView tvAircraft;
	private TextView tvDis;
	private ImageView warning;
	private ImageView but_quitOut;
	private RoundProgressBarButton rbb_all_view;
	private RelativeLayout bounced;
	private TextView tvBouncedTitle;
	private TextView tvBouncedContent;
	private TextView tv_break_tip;
	private ImageView ivChronometer;
	private TextView chronometer;
	private RoundProgressBar roundProgressBar;
	private TextView tvElectricityControl;
	private RelativeLayout rl_temp_high_warn;
	private View zorroPattern;
	private ImageView ivCamera;
	private TextView iv_LongTimeToast;
	private TextView tv_photo_callback;
	private View mRl_showBarrier;
	private View ll_showBarrierDistense;
	private ImageView btn_BreakBack;
	private SurfaceView surfaceView;
	private SwitchButtonView switchbutton;
	private RelativeLayout in_clound_adjust;
	private RelativeLayout in_remote_electricity;
	private ControlViewSmart leftPanelSmart;
	private ControlViewSmart rightPanelSmart;
	private View mCustomCameraView;
	private CameraZoomView mCameraZoomView;
	private CameraFocusView mCameraFocusView;
	private TextView mCameraZoomValueView;
	private CameraThirtyZoomView mCameraThirtyZoomView;
	private SelectTargetView view_selectTargetView;
	private LinearLayout mll_TextInfo;
	private RelativeLayout mRl_Chronometer;
	private ImageView bgNoPreViewData;
	private RelativeLayout rl_real_control;

}
