package com.evralix.mvp_view;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.AlgorithmMark;
import com.evralix.GlobalVariableTest;
import com.evralix._enum.GPSType;
import com.evralix.beans.WifiDelayEvent;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.gdulive.live.view.ThirdAuthView;
import com.evralix.mvp_biz.ZoroRealControlBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.flightRouteplan.GoogleMapFragment;
import com.evralix.mvp_view.flightRouteplan.GuideMapFragment;
import com.evralix.mvp_view.helper.GuidePageHelper;
import com.evralix.mvp_view.helper.RealControlHelper.SurfaceViewHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.live.helper.ILiveHelper;
import com.evralix.mvp_view.mainActivity.BaseMapFragment;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduUDPSocket;
import com.evralix.util.RonStringUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.YhLog;
import com.evralix.views.CompassView;
import com.evralix.views.SelectTargetView;
import com.evralix.views.ZorroVertialSeekBar;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;

import me.lake.librestreaming.model.LiveType;

public class ZorroRealControlActivity extends BaseActivity
		implements View.OnClickListener, SensorEventListener, ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener {

	public static TextView video;
	private CompassView compass;
	private CompassView compassPointer;
	private CompassView compassView_Smart;
	private LinearLayout control_top;
	private GuidePageHelper guidePageHelper;
	private boolean isShowMap;
	private ImageView leftMenuBack;
	private int leftMenuBackVisibility;
	private int leftMenuOutVisibility;
	private int leftMenuVisibility;
	private ILiveHelper mLiveHelper;
	private View mRl_showBarrier;
	private ThirdAuthView mThirdAuthView;
	private int rightBgVsibility;
	private ImageView rightMenuBack;
	private int rightMenuBackVisibility;
	private int rightMenuOutVisibility;
	private ImageView rightPackBg;
	private SurfaceViewHelper surfaceViewHelper;
	private SelectTargetView view_selectTargetView;
	private ZoroRealControlBiz zoroRealControlBiz;
	private ZorroVertialSeekBar zorrovertialSeekBar;
	GPSType type = null;
	public Handler handler;
	private byte currentRollValue;
	private long lastTime;

	private TextView tc_get_data1;
	private TextView tc_get_data2;
	private TextView tc_get_data3;

	private ImageView iv_plus,iv_minus;
	private TextView tv_value,chronometer;
	private ImageView ivChronometer;
	private RelativeLayout in_clound_adjust, rightMenu, leftMenu;
	private ImageView rightMenuOut, leftMenuOut;
	private View includeRight;
	private ImageView mIv_SwitchMap2Video;
	private ImageView mIv_controlview_show2hide;
	private RelativeLayout mRl_Chronometer;
	/*sensor*/
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Orientation events are throttled to one every 500 ms. lastTime is only advanced after an
		// orientation event is handled, so other sensor types never reset the window.
		if ((System.currentTimeMillis() - lastTime) < 500) {
			return;
		}
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// The raw azimuth is corrected by the screen rotation before the compass sees it.
			// getNorth below applies the same correction for the map.
			onSensorChanged(event.values[0] + zoroRealControlBiz.getScreenRotationOnPhone(this));
			lastTime = System.currentTimeMillis();
			getNorth(event);
		}

	}

	/**
	 * 根据传感器角度计算地图旋转角度
	 * @param event
	 */
	private void getNorth(SensorEvent event){
		// Folds the azimuth into the range -180 to 180 before adding screen rotation. For example,
		// 270 becomes -90, and 90 stays 90.
		float angle = event.values[0] % 360;
		if (angle > 180) {//180°-360° 值范围= value - 360 即为负数 -180°- 0；
			angle = angle - 360f;
		}
		GlobalVariable.mapRotate = (angle )+ zoroRealControlBiz.getScreenRotationOnPhone(this);
	}

	public void onSensorChanged(float target) {
		if (compass != null) {
			// The heading is negated so the compass dial turns against the phone's rotation and
			// keeps pointing at north.
			target = -target;//反过来
			float direction = compass.normalizeDegree(target);
			// In normal mode the dial and, if shown, the aircraft pointer are updated. In smart
			// mode only compassView_Smart turns, and the negated heading is stored in mapAngle.
			if(isSMartModel == false){
				compass.setmTargetDirection(direction);
				if(compassPointer.getVisibility()==View.VISIBLE){
					// The pointer combines the aircraft angle with the dial's current animated
					// angle, not the new target, so both move together.
					compassPointer.setmTargetDirection(compassPointer.normalizeDegree(GlobalVariable.planeAngle+compass.getCurrentAngle()));
				}
			}else {
				GlobalVariable.mapAngle = target;
				compassView_Smart.setmTargetDirection(compassPointer.normalizeDegree(GlobalVariable.planeAngle+direction));
			}
		}
	}

	private void showRecordInfo() {
		chronometer.setVisibility(View.GONE);
		ivChronometer.setVisibility(View.GONE);

	}

	public static boolean isUnLocked;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		//第三方授权的回调交给授权控件处理
		if (requestCode != 32973 && requestCode != 64206) {
			int type = -1;
			if (resultCode == Activity.RESULT_OK){
				// With RESULT_OK but no data, type stays -1 and falls through to the default
				// branch, which opens the trim panel.
				type = data != null ? data.getIntExtra("main_jump_type",-1) : -1;
				switch (type) {
					case 4:
						jumpToUpgrade(data);
						break;
					case 5:
						if(UavStaticVar.isOpenVideoLive){
							openTxVideoLive((LiveType)data.getSerializableExtra("live_type"));
						}

						break;
					default:
						showPopCreat();
				}
			}
			return;
		}
		mThirdAuthView.onActivityResult(requestCode,resultCode,data);
	}

	private void openTxVideoLive(LiveType liveType) {
		//1_创建对象
		mLiveHelper.createLiveManager(liveType);
		//2_显示3方直播SDK。
		mThirdAuthView.showLiveByType(liveType);
	}

	private void showPopCreat() {
		in_clound_adjust.setVisibility(View.VISIBLE);
		iv_minus = (ImageView)findViewById( R.id.iv_minus);
		iv_plus = (ImageView)findViewById( R.id.iv_plus);
		tv_value = (TextView)findViewById(R.id.tv_value);
		// The displayed trim is HolderSmallRoll offset by 30. For example, 30 shows 0, and 45
		// shows 15.
		int value = (GlobalVariable.HolderSmallRoll - 30);
		tv_value.setText(String.valueOf(value));
		// Stored as a byte, so the offset value must stay within -128 to 127.
		currentRollValue = (byte) (GlobalVariable.HolderSmallRoll - 30);
		ImageView iv_dismiss = (ImageView)findViewById(R.id.iv_dismiss);
		iv_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//将遥控器微调弹框隐藏
				in_clound_adjust.setVisibility(View.GONE);
			}
		});
		iv_minus.setOnClickListener(this);
		iv_plus.setOnClickListener(this);
		tv_value.setOnClickListener(this);
	}
	private boolean isSMartModel;
	private boolean RCHadConnDrone;

	public void connTypeChange(GlobalVariable.ConnType connType) {
		// Connection types other than these two leave the panel unchanged.
		if(connType==null)return;
		switch (connType){
			case MGP03_WIFI://根据锁屏状态调整控制虚拟按键显示状态
				showPanel(!isUnLocked,false);
				break;
			case MGP03_RC_USB:
				showPanel(false,true);
				break;
		}
	}

	/**
	 * Three states are handled here: on the first call the map fragment is created, if the map is
	 * hidden it is shown again, and if it is visible it is hidden and video decoding resumes.
	 */
	private void showMap() {
		if (mapContent == null) {
			isShowMap = true;
			showCameraControlView(false);
			surfaceViewHelper.pauseDecode(true);
			// The target view's visibility is saved before hiding so it can be restored later when
			// an algorithm is active.
			selectTargetViewVisible = view_selectTargetView.getVisibility();
			view_selectTargetView.setVisibility(View.GONE);
			mapContent = findViewById(R.id.frame_map_content);
			// GCJ02 coordinates use GuideMapFragment, and every other GPS type uses
			// GoogleMapFragment.
			fragmentMap = type == GPSType.GCJ02 ?  GuideMapFragment.getInstance() : GoogleMapFragment.getInstance();
			getFragmentManager().beginTransaction().add(R.id.frame_map_content, fragmentMap).commit();

			//地图主控按钮
			mIv_SwitchMap2Video.setImageResource(R.drawable.bg_main_left_switch_main_control);
			includeRight.setVisibility(View.GONE);
			mIv_controlview_show2hide.setVisibility(View.GONE);
			showHolderScrollView(false);
			mRl_showBarrier.setVisibility(View.GONE);
			mRl_Chronometer.setVisibility(View.GONE);
			UavStaticVar.isSwitchMap = true;
			guidePageHelper.JudgeIsOpenGuide((byte) 5);
		} else {
			if (mapContent.getVisibility() == View.GONE) {
				isShowMap = false;
				showCameraControlView(false);

				surfaceViewHelper.pauseDecode(true);
				selectTargetViewVisible = view_selectTargetView.getVisibility();
				view_selectTargetView.setVisibility(View.GONE);

				mIv_SwitchMap2Video.setImageResource(R.drawable.bg_main_left_switch_main_control);
				mapContent.setVisibility(View.VISIBLE);
				includeRight.setVisibility(View.GONE);
				showHolderScrollView(false);
				mRl_showBarrier.setVisibility(View.GONE);
				mRl_Chronometer.setVisibility(View.GONE);
				//地图onResume
				fragmentMap.IsHadOnResume(true);
				UavStaticVar.isSwitchMap = true;
				fragmentMap.rotateMap();
			} else {
				// With no algorithm active the target view is always shown, whatever visibility
				// was saved.
				if(GlobalVariable.algorithmType==AlgorithmMark.AlgorithmType.NONE){
					view_selectTargetView.setVisibility(View.VISIBLE);
				}else{
					view_selectTargetView.setVisibility(selectTargetViewVisible);
				}
				//主控地图按钮
				mIv_SwitchMap2Video.setImageResource(R.drawable.bg_main_left_switch_map);
				mapContent.setVisibility(View.GONE);
				includeRight.setVisibility(View.VISIBLE);
				showHolderScrollView(true);
				showCameraControlView(true);

				isShowMap = true;
				mRl_Chronometer.setVisibility(View.VISIBLE);
				//地图onPause
				fragmentMap.IsHadOnResume(false);
				UavStaticVar.isSwitchMap = false;
				// Decoding resumes only after the map is hidden and the video controls are back.
				surfaceViewHelper.pauseDecode(false);
				show2hideControlView();
			}
		}
		// Runs on every branch so the virtual panel matches the lock state and RC connection after
		// a switch.
		showPanel(!isUnLocked,RCHadConnDrone);
	}

	private TextView tv_wifiQuality, tv_noiseQuality, tv_rcHadGetPreView, tv_lostPacent, tv_speed, tv_agps, tv_temp;
	private View mapContent;
	private BaseMapFragment fragmentMap;
	private int selectTargetViewVisible;
	private DownloadQueue mCopyDownloadQueue;

	private int lostPacent;


	@Subscribe(threadMode = ThreadMode.MainThread)
	public void wifiDelayEvent(WifiDelayEvent w){
		if (UavStaticVar.isOpenTextEnvironment){
			GduApplication.getSingleApp().toast.showMsg(getString(R.string.transport_delay));
		}
	}
	private TextView mTv_lat2lon;
	private int counter;//计数器

	private void test() {
		// counter runs 0 to 9 and is checked before it is incremented, so virtual keys are
		// re-hidden on 4 of every 10 calls (0, 3, 6, 9).
		if(UavStaticVar.isHasNavigationBar && counter % 3 == 0){
			ToolManager.setHideVirtualKey(getWindow());
		}
		if(!UavStaticVar.isOpenTextEnvironment){
			return;
		}
		// The debug views are looked up once, using tv_noiseQuality as the marker.
		if(tv_noiseQuality == null){
			tv_noiseQuality = (TextView) findViewById(R.id.tv_NoiseQuality);
			tv_wifiQuality = (TextView) findViewById(R.id.tv_WifiQuality);
			tv_lostPacent = (TextView) findViewById(R.id.tv_lostPacent);
			tv_rcHadGetPreView = (TextView) findViewById(R.id.tv_rcHadGetPreView);
			tv_speed = (TextView) findViewById(R.id.tv_speed);
			tv_agps = (TextView) findViewById(R.id.tv_agps);
			tc_get_data1 = (TextView) findViewById(R.id.tc_get_data1);
			tc_get_data2 = (TextView) findViewById(R.id.tc_get_data2);
			tc_get_data3 = (TextView) findViewById(R.id.tc_get_data3);
			mTv_lat2lon = (TextView) findViewById(R.id.tv_shang_lat2lon_text_info);
			tv_temp = (TextView) findViewById(R.id.tv_temp);
		}

		counter++;if(counter % 10 == 0){counter = 0;}
		mTv_lat2lon.setText("经度:"+ GlobalVariable.GPS_Lon +",纬度:" + GlobalVariable.GPS_Lat+ "\n飞行状态:"+ planstate(GlobalVariable.droneFlyState)
		+ "\n限距:"+(int)GlobalVariable.limitDiatsnce+",限高:"+(int)GlobalVariable.limitHeight+"\n添加队列ERR:"+ GlobalVariableTest.addDataQueueErrAndSize + ",touchAble:"+view_selectTargetView.getTouchAble()
		);
		tv_wifiQuality.setText("图传接受包数:"+GlobalVariableTest.num_GetImgChannel);
		tv_noiseQuality.setText("Home点状态:"+(int)GlobalVariableTest.gimbal_status);
		tv_rcHadGetPreView.setText("Send:"+ GduUDPSocket.sendNUM+",Get"+ GduUDPSocket.receiverNum);
		tv_speed.setText("码流:"+GlobalVariableTest.receiverDataLength+"k/s");
		tv_temp.setText("温度："+ (int)GlobalVariable.DroneTemp);
		switch (GlobalVariable.testAgps){
			case 0:
				tv_agps.setText("指令发送失败");
				break;
			case 1:
				tv_agps.setText("有效");
				break;
			case 2:
				tv_agps.setText("下载失败");
				break;
			case 3:
				tv_agps.setText("上传失败");
				break;
			case 4:
				tv_agps.setText("其它");
				break;
			case 5:
				tv_agps.setText("发送指令成功但飞机反馈失败或者超时未收到反馈");
				break;
		}
		if(surfaceViewHelper!=null){
				// A loss value above 100 means no measurement, not a percentage.
				if(lostPacent > 100){
					tv_lostPacent.setText("丢包率:无数据");
				}else{
					tv_lostPacent.setText("丢包率:"+ lostPacent +"%");
				}
		}else{
			tv_lostPacent.setText("丢包率:--%");
		}
	}

	/**
	 * 录像 拍照回调
	 * @param fileName
	 * @param isStartOperate  true开始 false 结束
	 * @param isVideo   true 视频 false 图片
	 */
	@Override
	public void operateTranscript(String fileName,boolean isStartOperate,boolean isVideo) {
		// Both cache directories are created on every call, before any branch runs.
		String localVideoPath = GduConfig.BaseDirectory + File.separator + GduConfig.VideoLocalCache;
		String localImagePath = GduConfig.BaseDirectory + File.separator + GduConfig.ImageTempFileName;
		File videoPath = new File(localVideoPath);
		if(!videoPath.exists()){
			videoPath.mkdirs();
		}
		File imagePath =  new File(localImagePath);
		if(!imagePath.exists()){
			imagePath.mkdirs();
		}

		if(isStartOperate && isVideo){//开启视频
			YhLog.LogE("fileName="+fileName);
			surfaceViewHelper.startVideo(fileName+ ".mp4");
			// Starting and stopping video both post message 31.
			handler.obtainMessage(31).sendToTarget();
		}else if (!isStartOperate && isVideo){
			GlobalVariable.ISEXIT = true;
			surfaceViewHelper.stopVideo();

			handler.obtainMessage(31).sendToTarget();
			YhLog.LogE("fileName=31");
		}else if(isStartOperate && !isVideo){
			String dronePath = "http://192.168.1.1/internal/thumbnails/pic/";
			// Over the RC USB link the aircraft's HTTP server is reached through localhost port
			// 7068. Otherwise the aircraft address is used directly.
			if(GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB){
				dronePath = "http://127.0.0.1:7068/internal/thumbnails/pic/";
			}
			GlobalVariable.isExitPic = true;
			if(GlobalVariableTest.isOpenLocalCacheMedia){//是否打开本地缓存图片开关
				// The remote thumbnail is fileName_thumb.jpg and is saved locally as fileName.jpg.
				downloadVersionFly(fileName +".jpg",dronePath+fileName+"_thumb.jpg");
			}

		}
	}
	/**
	 * 下载缩略图到本地
	 *
	 */
	public void downloadVersionFly(final String imageName, String versionHttpRequestUrl) {
		DownloadRequest downloadRequest = NoHttp.createDownloadRequest(RonStringUtils.append2URl(versionHttpRequestUrl), OUTPATH,imageName, true, false);
		// The download queue is created on first use and then reused for later thumbnails.
		if(mCopyDownloadQueue  == null){
			mCopyDownloadQueue = NoHttp.newDownloadQueue();
		}
		mCopyDownloadQueue.add(0, downloadRequest, new DownloadListener() {
			@Override
			public void onDownloadError(int what, Exception exception) {

			}

			@Override
			public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

			}

			@Override
			public void onProgress(int what, int progress, long fileCount) {
			}

			@Override
			public void onFinish(int what, String filePath) {
			}

			@Override
			public void onCancel(int what) {

			}
		});
	}
	/**
	 * 缩略图下载目录
	 */
	private final String OUTPATH;
	float y, x, delaY, delax;
	private int widthPixels,heightPixels;
	private boolean isInArear;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()){
			case MotionEvent.ACTION_MOVE:
				float cY = event.getY();
				float cX = event.getX();
				delaY = (cY - this.y);
				delax = (cX - this.x);
				break;
			case MotionEvent.ACTION_DOWN:
				y = event.getY();
				x = event.getX();
				DisplayMetrics d = ToolManager.getScreenWidth2Height(this);
				widthPixels = d.widthPixels;
				heightPixels = d.heightPixels;
				//靠近边界的触摸不去作为判断条件
				float rawX = event.getRawX();
				if(widthPixels - rawX <200){
					isInArear = true;
				}else
					isInArear = false;
				break;
			case MotionEvent.ACTION_UP:
				//下滑隐藏控制栏
				if (delaY > 50 && delaY > Math.abs(delax) * 2 && GlobalVariable.algorithmType  == AlgorithmMark.AlgorithmType.NONE && !isInArear && !isVisisable && !UavStaticVar.isSwitchMap) {
					if(this.zorrovertialSeekBar.getVisibility() == View.VISIBLE){
						this.zorrovertialSeekBar.setVisibility(View.GONE);

						// Each menu's visibility is saved before hiding, so the restore branch
						// brings back only what was visible.
						leftMenuVisibility = leftMenu.getVisibility();
						leftMenu.setVisibility(View.GONE);
						rightMenu.setVisibility(View.GONE);

						leftMenuOutVisibility = leftMenuOut.getVisibility();
						if (leftMenuOutVisibility == View.VISIBLE) leftMenuOut.setVisibility(View.GONE);

						 rightMenuOutVisibility = rightMenuOut.getVisibility();
						if (rightMenuOutVisibility == View.VISIBLE) rightMenuOut.setVisibility(View.GONE);

						rightBgVsibility = rightPackBg.getVisibility();
						if (rightBgVsibility == View.VISIBLE) rightPackBg.setVisibility(View.GONE);

						rightMenuBackVisibility = rightMenuBack.getVisibility();
						if (rightMenuBackVisibility == View.VISIBLE) rightMenuBack.setVisibility(View.GONE);

						leftMenuBackVisibility = leftMenuBack.getVisibility();
						if (leftMenuBackVisibility == View.VISIBLE) leftMenuBack.setVisibility(View.GONE);

						control_top.setVisibility(View.GONE);
						video.setVisibility(View.GONE);
					}
					// Set even if the seek bar was already hidden, so the next qualifying touch
					// restores the bars.
					isVisisable = true;
				}else if(GlobalVariable.algorithmType  == AlgorithmMark.AlgorithmType.NONE && !isInArear && isVisisable && !UavStaticVar.isSwitchMap){//控制栏已隐藏时恢复显示
					this.zorrovertialSeekBar.setVisibility(View.VISIBLE);

					if (leftMenuVisibility == View.VISIBLE) leftMenu.setVisibility(View.VISIBLE);
					// rightMenu is restored without checking its saved state.
					rightMenu.setVisibility(View.VISIBLE);

					if (leftMenuOutVisibility == View.VISIBLE) leftMenuOut.setVisibility(View.VISIBLE);
					if (rightMenuOutVisibility == View.VISIBLE) rightMenuOut.setVisibility(View.VISIBLE);
					if (rightBgVsibility == View.VISIBLE) rightPackBg.setVisibility(View.VISIBLE);
					if (rightMenuBackVisibility == View.VISIBLE) rightMenuBack.setVisibility(View.VISIBLE);
					if (leftMenuBackVisibility == View.VISIBLE) leftMenuBack.setVisibility(View.VISIBLE);

					control_top.setVisibility(View.VISIBLE);
					video.setVisibility(View.VISIBLE);
					isVisisable = false;
				}
				// Offsets are cleared so a later tap without movement is seen as zero movement.
				y=x= 0;
				delax=delaY=0;
				break;
		}


		// The event always continues to child views, whether or not the bars changed.
		return super.dispatchTouchEvent(event);
	}
	private boolean isVisisable = false;

	private void onKeyTakeOffCommand() {
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * 获取layout资源ID
	 */
	@Override
	public int getContentView() {
		return R.layout.activity_zorro_real_control;
	}

	/**
	 * Unknown states return null, which string concatenation shows as "null".
	 */
	private String planstate(int f){
		String num = null;
		switch (f){
			case 0:num  ="飞行中";break;
			case 1:num  ="地面";break;
			case 2:num  ="起飞中";break;
			case 3:num  ="降落中";break;
			case 4:num  ="悬停中";break;
			case 5:num  ="光流迫降";break;
		}
		return num;
	}
}
