package com.evralix.mvp_view;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import com.evralix._enum.GPSType;
import com.evralix.beans.MapControlEvent;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.firmware.FirmwareUpgrade;
import com.evralix.gdulive.live.view.SummaryView;
import com.evralix.gdulive.live.view.ThirdAuthView;
import com.evralix.gdulive.model.LiveInfo;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.DroneInfoUploadHelper;
import com.evralix.mvp_view.helper.GetDroneInfoHelper;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.helper.RealControlHelper.O2SmartViewListener;
import com.evralix.mvp_view.helper.RealControlHelper.SurfaceViewHelper;
import com.evralix.mvp_view.helper.RealControlHelper.UsbConnButNotConnDrone;
import com.evralix.mvp_view.helper.RealControlHelper.VideoTrackeHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.live.helper.ILiveHelper;
import com.evralix.mvp_view.live.view.LiveAudioView;
import com.evralix.mvp_view.live.view.LiveInfoView;
import com.evralix.mvp_view.live.view.LiveSetView;
import com.evralix.phonedrone.R;
import com.evralix.server.WifiConnServer;
import com.evralix.share.helper.Share2PlatformHelper;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.views.CompassView;
import com.evralix.views.ControlViewSmart;

import de.greenrobot.event.EventBus;
import java.util.HashMap;

public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener, SensorEventListener
									, ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener{




	public static boolean isUnLocked = false;
	public static TextView video;
	public static int tag = 1;
	private Context mContext;
	private TextView tvElectricityControl;

	private SurfaceView surfaceView;

	private ImageView bgNoPreViewData;

	private CompassView compassPointer;//指南针
	private CompassView compassView_Smart;//指南针

	private TextView chronometer;

	private SurfaceViewHelper surfaceViewHelper;

	private boolean isSMartModel;

	private View fl_controlViewSmart;//包裹控制界面

	private O2SmartViewListener leftPanelSmartListener,rightPanelSmartListener;
	private ControlViewSmart leftPanelSmart,rightPanelSmart;

	private RelativeLayout bounced;
	private RelativeLayout lock_layout;
	private View mapContent;
	private boolean isBouncedTakeOff;
	private boolean isClickElectricityCon;
	private boolean isOpen;
	private boolean isStartShare;
	private boolean isNeedShowPlane = false;
	private int Dialog_Type;

	private ZorroRealControlListenerHelper.OnCheckedChangeListener onCheckedChangeListener;
	private VideoTrackeHelper videoTrackeHelper;

	private boolean isLiving;//是否开启模式
	private Share2PlatformHelper mShare2PlatformHelper;
	private ThirdAuthView mThirdAuthView;
	private ILiveHelper mLiveHelper;
	private LinearLayout mLiveInfoLayout;
	private LiveInfoView mLiveInfoView;
	private LiveSetView mLiveSetView;
	private LiveAudioView mLiveAudioView;
	private UsbConnButNotConnDrone usbConnButNotConnDrone;

	private WifiConnServer wifiConnServer;

	/**
	 * Starts at -1; the preview restart above needs it to equal 2.
	 */
	private byte ActivityLifeState = -1;
	GPSType type = null;
	public Handler handler;

	/**
	 * Wires callbacks for the auth view, live info panel, live settings panel and live helper.
	 * Each of those fields is dereferenced here, so all must be assigned before this runs.
	 */
	private void initLiveListener(){
		//监听第三方授权界面
		mThirdAuthView.setOnWBAuthViewListener(new ThirdAuthView.OnWBAuthViewListener() {
			@Override
			public void onStartLive(final LiveInfo liveInfo) {
//				判断连接状况
				if(GlobalVariable.connStateEnum == ConnStateEnum.Conn_None) {
					GduApplication.getSingleApp().toast.showMsg(getString(R.string.update_conn_err1));
					mThirdAuthView.reset();
					return;
				}

				// On mobile data the live only starts after the user confirms in the dialog, and
				// cancel just closes it. liveInfo is final so the later click can still reach it.
				if (NetWorkUtils.getNetworkType(mContext) == ConnectivityManager.TYPE_MOBILE) {
					dialogUtils.createDialogWith2Btn(getString(R.string.net_mobile_title),
							getString(R.string.net_mobile_content),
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
											startLive(liveInfo);
											dialogUtils.cancelDailog();
											break;
									}
								}
							});
				} else {
					startLive(liveInfo);
				}
			}


			@Override
			public void onCancel() {
				// Clears the share guard so a later share tap is not ignored.
				isStartShare = false;
			}
		});

		mThirdAuthView.setOnShareSelectedListener(new SummaryView.OnShareClickListener() {
			@Override
			public void onShareClick(SummaryView.ShareType type) {
				// isStartShare blocks a second share while one is in flight. The complete, error
				// and cancel callbacks below each clear it.
				if(isStartShare){
					return;
				}
				isStartShare = true;
				// 0 QQ, 1 WeChat, 2 WeChat moments, 3 Sina Weibo
				int platform = 0;
				switch (type){
					case QQ_SHARE:
						platform = 0;
						break;
					case WECHAT_SHARE:
						platform = 1;
						break;
					case WECHAT_COMMENT_SHARE:
						platform = 2;
						break;
					case SINA_SHARE:
						platform = 3;
						break;
				}
				mShare2PlatformHelper.shared2PlatForm(platform,
						"https://i.loli.net/2017/11/09/5a046546a2a1f.jpg", "Skyfleet无人机直播",
						new PlatformActionListener() {
							@Override
							public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
								RonLog.LogD("test onComplete");
								isStartShare = false;
								Toast.makeText(mContext, R.string.SuccessShared, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onError(Platform platform, int i, Throwable throwable) {
								RonLog.LogD("test onError " + i + " " + throwable.getMessage());
								isStartShare = false;
								// An error code of -100 gets the not-installed message; any other
								// code gets the generic share error.
								if (i == -100) {
									Toast.makeText(mContext, R.string.ErrorPkgUnInstalled, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mContext, R.string.ErrorShared, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onCancel(Platform platform, int i) {
								isStartShare = false;
								Toast.makeText(mContext, R.string.CancelShared, Toast.LENGTH_SHORT).show();
							}
						}, "https://www.douyu.com/" + mThirdAuthView.getRoomID());
			}
		});

		mLiveInfoView.setOnLiveInfoListener(new LiveInfoView.OnLiveInfoListener() {
			@Override
			public void onSetClick() {
				mLiveSetView.setVisible(true);
			}

			@Override
			public void onCancelClick() {
				stopLive();
			}

			@Override
			public void onReConnectClick() {
				mLiveHelper.startConnectRtmp(true);
			}
		});

		mLiveSetView.setOnLiveSetListener(new LiveSetView.OnLiveSetListener() {
			@Override
			public void onMicroClosed(boolean isOff) {
				// isOff true means the microphone is switched off, so recording stops as well;
				// false restarts both.
				if (isOff) {
					mLiveHelper.stopRecord();
					mLiveAudioView.closeMicrophone();
				} else {
					mLiveHelper.startRecord();
					mLiveAudioView.openMicrophone();
				}
			}

			@Override
			public void onMusicClosed(boolean isStop, String musicPath) {
				//音乐
				if (!isStop) {
					mLiveHelper.startMusic(musicPath);
				} else {
					mLiveHelper.stopMusic();
				}
			}

			@Override
			public void onStopLive() {
				stopLive();
			}
		});

		mLiveHelper.setOnLiveHelperListener(new ILiveHelper.OnLiveHelperListener() {
			@Override
			public void onLiveStarted() {
				mLiveInfoView.setLiveStatus(getString(R.string.Label_Living));
				mLiveInfoView.setLiveConnectType(18);
				mLiveInfoView.startTime();
				mLiveSetView.setDefaultMusic();
			}

			@Override
			public void onLiveStopped() {
				isLiving = false;
			}

			@Override
			public void onConnectFailed() {
				mLiveInfoView.setLiveConnectType(17);
			}

			@Override
			public void onDisconnect() {
				mLiveInfoView.setLiveConnectType(19);
			}

			@Override
			public void onReconnect(boolean isSucc) {
				if(isSucc){
					mLiveInfoView.setLiveConnectType(20);
				}else{
					mLiveInfoView.setLiveConnectType(21);
				}
			}

			@Override
			public void onLiveRateUpdate(int fps, int kb) {
				mLiveInfoView.setLiveFps(fps + "fps");
				// Integer division, so kb 2500 shows "2kb/s" and anything under 1000 shows
				// "0kb/s".
				mLiveInfoView.setLiveRate((kb / 1000) + "kb/s");
			}

			@Override
			public void onVolumeUpdate(int volume) {
				mLiveAudioView.setMicrophoneSize(volume);
			}
		});
	}

	/**
	 * Clears isLiving first, so exiting or opening settings no longer shows the live tip. The
	 * timer is stopped before the info view is reset.
	 */
	private void stopLive() {
		isLiving = false;
		mLiveInfoView.stopTime();
		mLiveInfoView.reset();
		mLiveHelper.stopLive();
		mThirdAuthView.reset();

		mLiveInfoLayout.setVisibility(View.GONE);
		mLiveInfoView.setVisible(false);
	}

	/**
	 * Any visible map or a pending dialog hides every panel. isSetActivity hides the control
	 * panels and returns early. Otherwise smart mode is forced on both listeners, and the panels
	 * show only when isNeedShowPlane is set. lock_layout ends GONE on every path.
	 */
	public void showPanel(boolean isSetActivity, boolean isShowDialog){
		if ((mapContent != null && mapContent.getVisibility() == View.VISIBLE) || isShowDialog) {//当地图来的话隐藏所有UI
			lock_layout.setVisibility(View.GONE);
			fl_controlViewSmart.setVisibility(View.GONE);
			rightPanelSmart.setVisibility(View.GONE);
			leftPanelSmart.setVisibility(View.GONE);
			rightPanelSmart.setVisibility(View.GONE);
		}else{
			if(isSetActivity){
				fl_controlViewSmart.setVisibility(View.GONE);
				leftPanelSmart.setVisibility(View.GONE);
				rightPanelSmart.setVisibility(View.GONE);
				if (UavStaticVar.isOpenTextEnvironment) {
					lock_layout.setVisibility(View.GONE);
				}else {
					lock_layout.setVisibility(View.GONE);
				}
				return;
			}
			lock_layout.setVisibility(View.GONE);
			leftPanelSmartListener.setIsSmartMode(true);
			rightPanelSmartListener.setIsSmartMode(true);
			if (isNeedShowPlane) {
				fl_controlViewSmart.setVisibility(View.VISIBLE);
				rightPanelSmart.setVisibility(View.VISIBLE);
				leftPanelSmart.setVisibility(View.VISIBLE);
			}else{
				fl_controlViewSmart.setVisibility(View.GONE);
				rightPanelSmart.setVisibility(View.GONE);
				leftPanelSmart.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Takes the application-wide server and applies the current connection state without
	 * restarting the preview.
	 */
	private void bindMyService() {

		wifiConnServer = GduApplication.getSingleApp().wifiConnServer;

		setConnDroneState(false);
	}


	private void setConnDroneState(boolean isReInitSurfaceView) {
		// Returns early once the views are marked destroyed, since every branch below touches
		// views.
		if(ViewHadDestory){
			return;
		}
		// A state not listed here skips the switch, but connTypeChange below still runs.
		switch (GlobalVariable.connStateEnum) {
			case  Conn_None:
				EventBus.getDefault().post(new MapControlEvent((byte) 2));
				GlobalVariable.ppsspsIndex = -1;
				GetDroneInfoHelper.igoneNum = 0;
				GlobalVariable.DroneFlyMode = 1;
				GlobalVariable.poseModeAlgorithm = false;
				surfaceViewHelper.stopDecoder();
				compassPointer.setVisibility(View.GONE);
				setTitle(getString(R.string.DeviceNoConn));
				initValues(false);
				videoTrackeHelper.clearALGUI();
				// A visible chronometer is taken as a recording in progress. It is stopped because
				// the stream is gone.
				if (chronometer.getVisibility() == View.VISIBLE) {
					onCheckedChangeListener.stopVideo();
				}
				showPanel(true, false);
				GlobalVariable.CheckSelfResult = 0;
				OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
				break;
			case Conn_MoreOne:
				stopConnAnim();
				showPanel(true,false);
				GlobalVariable.DroneFlyMode = 1;
				GlobalVariable.poseModeAlgorithm = false;
				compassPointer.setVisibility(View.GONE);
				setTitle(getString(R.string.Label_ConnMore));
				bgNoPreViewData.setVisibility(View.VISIBLE);
				surfaceView.setVisibility(View.INVISIBLE);
				initValues(false);
				videoTrackeHelper.clearALGUI();
				if (chronometer.getVisibility() == View.VISIBLE) {
					onCheckedChangeListener.stopVideo();
				}
				OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
				break;
			case Conn_Sucess:
				stopConnAnim();
				usbConnButNotConnDrone = null;
				// Reset to -1 so values kept from a previous connection are not reused.
				GlobalVariable.power_drone = -1 ;
				GlobalVariable.lastHomeState = -1 ;
				//下面的链接数据 需要重新监听
				OutPutDroneInfoFileHelper.getInstance().Start_VDRLOG_Thread();
				DroneInfoUploadHelper.getInstance().initAndCheck(this);
				if (isSMartModel) {
					compassView_Smart.setVisibility(View.VISIBLE);
				}else{
					compassPointer.setVisibility(View.VISIBLE);
				}
				if(GlobalVariable.connType == GlobalVariable.ConnType.MGP03_WIFI){
					setTitle(getString(R.string.DeviceConn_WIFI));
				}else{
					setTitle(getString(R.string.DeviceConn_USB));
				}
				// The preview restarts only when the caller asks for it and ActivityLifeState is
				// 2. The record button is re-enabled 3000 ms later.
				if (isReInitSurfaceView && ActivityLifeState == 2) {
					RonLog.LogE("接受到 开启 视频流 ===========================");
					surfaceViewHelper.beginPreview();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							video.setEnabled(true);//开启3秒后再准许用户操作
						}
					}, 3000);
				}
				initValues(true);
				surfaceView.setBackgroundResource(R.drawable.transparent);
				surfaceView.setVisibility(View.VISIBLE);
				bgNoPreViewData.setVisibility(View.GONE);
				if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB){
					// Only for RC USB connections is the image port sent to the device; the reply
					// is only logged.
					GduApplication.getSingleApp().gduCommunication.changeUSBConnIMGPORT(((short)GlobalVariable.UDPSocketIMGPort), new SocketCallBack() {
						@Override
						public void callBack(byte i, GduFrame gduFrame) {
							RonLog.LogE("修改USB图传端口----"+i+","+ GlobalVariable.UDPSocketIMGPort);
						}
					});
				}
				handler.sendEmptyMessageDelayed(1204,2000);
				if(videoTrackeHelper!=null){
					videoTrackeHelper.recoverUIAndData();
				}
				forceUpgradeJudge();
				showCameraControlByType();
		}
		// Runs for every connection state, including ones the switch does not handle.
		connTypeChange(GlobalVariable.connType);
	}


	private void forceUpgradeJudge() {
		// When a forced upgrade is pending, confirming the dialog closes this screen.
		if (FirmwareUpgrade.getInstance(mContext).isForceUpgrade()) {
			//强制升级弹窗
			dialogUtils.createDialogWithSingleBtn(false, getString(R.string.hint_upgrade), getString(R.string.hint_upgrade_content)
					, getString(R.string.Label_Sure), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialogUtils.dismissDialog();
							finish();
						}
					});
		}
	}

	public void onBack(View v){
		switch (v.getId()){
			case R.id.but_take_off:
				// The same button either takes off or stops recording, depending on
				// isBouncedTakeOff; the prompt hides in both cases.
				if (isBouncedTakeOff) {
					takeOff();
					bounced.setVisibility(View.GONE);
				}else {
					bounced.setVisibility(View.GONE);
					onCheckedChangeListener.stopVideo();
				}
				break;
			case R.id.but_zorro_bounced_cancle:
				bounced.setVisibility(View.GONE);
				break;
			case R.id.iv_zorroRealcontrol_back:
				// Back only leaves when neither route planning nor the electronic rail is open. If
				// both are open, the route planning message is shown.
				if (!GlobalVariable.isOpenElectronicRail && !GlobalVariable.isOpenFlightRoutePlan){
					QuitZorroRealControlActivity();
				}else if (GlobalVariable.isOpenFlightRoutePlan){
					GduApplication.getSingleApp().show(getString(R.string.please_exit_flight_route));
				}else if (GlobalVariable.isOpenElectronicRail){
					GduApplication.getSingleApp().show(getString(R.string.please_exit_virtual_fence));
				}
				break;
			case R.id.iv_zorroRealcontrol_set:
				SkipPlaneSetActivity();
				break;
			case R.id.roundProgressBar:
				// Each tap toggles the electricity text and its flag together.
				if (isClickElectricityCon){
					isClickElectricityCon = false;
					tvElectricityControl.setVisibility(View.GONE);
				}else {
					isClickElectricityCon = true;
					tvElectricityControl.setVisibility(View.VISIBLE);
				}

				break;
		}
	}

	private void SkipPlaneSetActivity() {
		// Returns without doing anything when checkCurCameraStateAvailable reports true.
		if (onCheckedChangeListener.checkCurCameraStateAvailable())return;
		if(isLiving){
			liveJudge();
		}else{
			// isOpen blocks repeat taps; it is cleared 1000 ms later even when JudgeSmartMode
			// refused.
			if(!isOpen) {
				if (JudgeSmartMode(Dialog_Type)) {
					if(ZorroRealControlActivity.tag == 3){
						reminderBounced();
					}else {
						Intent mIntent = new Intent(this, PlaneSetActivity.class);
						mIntent.putExtra(PlaneSetActivity.TAG, 1);
						startActivityForResult(mIntent,20);
						overridePendingTransition(R.anim.set_activity_in, R.anim.set_activity_out);
						// The preview is stopped and the record button disabled while settings are
						// shown. A reconnect with surface reinit re-enables the button after 3000
						// ms.
						surfaceViewHelper.stopPreview();
						video.setEnabled(false);
					}
					isOpen = true;
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isOpen = false;
					}
				}, 1000);
			}
		}
	}

	private void QuitZorroRealControlActivity() {
		if (onCheckedChangeListener.checkCurCameraStateAvailable())return;
		if(isLiving){
			liveJudge();
		}else{
			smartModeJudge();
		}
	}

	private void smartModeJudge() {
		if(JudgeSmartMode(Dialog_Type)){
			if(ZorroRealControlActivity.tag == 3){
				reminderBounced();
			}else {
				// Both flags are static, so they are cleared here or they outlive this activity.
				ZorroRealControlActivity.isUnLocked = false;
				UavStaticVar.isSwitchMap = false;
				finish();
			}
		}
	}

	/**
	 * While live, leaving or opening settings only shows a tip, so the live must be stopped first.
	 */
	private void liveJudge() {
		dialogUtils.createDialogWithSingleBtn(getString(R.string.Label_Live_tip),
				getString(R.string.Label_Live_Quit_tip), getString(R.string.Label_Sure));
	}


}
