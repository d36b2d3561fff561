/*
 * Hosts an AMap map on which the user plans a waypoint route or draws an electronic fence, uploads
 * either point set to the drone through GduMapComm, and reacts to the status frames the drone
 * sends back. Two timers and several socket callbacks feed one Handler with message codes. One
 * timer posts raw drone GPS every 500 ms, which is converted and drawn; the other posts ROTATE_MAP
 * every 200 ms to refresh the drone marker and compass bearing. Route mode and fence mode exclude
 * each other: opening one disables the other's toggle button, and the GlobalVariable flags plus
 * the static fields isWayPointMode_state and isElectronicRail_state decide what map clicks and
 * buttons do. The point, marker and polyline lists are created once in initFindView and passed by
 * reference to GuideMapMarkerTool and UpDroneCurLocation, and index 0 of mPfLatLngList is kept as
 * the drone position.
 */
package com.evralix.mvp_view.flightRouteplan;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.evralix.AlgorithmMark;
import com.evralix.GlobalVariableTest;
import com.evralix.beans.MapControlEvent;
import com.evralix.beans.NoFlyZoneBean;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.event.EventConnState;
import com.evralix.library.DroneWallUtil;
import com.evralix.map.PathPlanBean;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.flightRouteplan.helper.GPSTranslateGuide;
import com.evralix.mvp_view.flightRouteplan.helper.LatLng2ArrayDataUtil;
import com.evralix.mvp_view.flightRouteplan.helper.UpDroneCurLocation;
import com.evralix.mvp_view.helper.NoFlyZoneHelper;
import com.evralix.mvp_view.mainActivity.BaseMapFragment;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.GduMapComm;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.AnimationUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.StringUtils;
import com.evralix.util.dialog.BlackGeneralDialog;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the map's load, click and location-source listener in initAmapListener and
 * as the AMapLocationClient listener in activate, so those callbacks all arrive on this object.
 */
public class GuideMapFragment extends BaseMapFragment implements
        AMap.OnMapLoadedListener, View.OnClickListener, LocationSource, AMapLocationListener, AMap.OnMapClickListener {

    private View view;

    /**
     * Shared instance handed out by getInstance; it is created on first request and never cleared
     * in this class.
     */
    private static GuideMapFragment guideMapFragment;
    private TextureMapView mMapView;
    private UiSettings mUiSettings;
    private AMap aMap;
    private MyLocationStyle myLocationStyle;
    /**
     * Created lazily in activate and destroyed and set back to null in deactivate, which runs
     * after the first good fix, so each activation delivers one phone location.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Last phone position from onLocationChanged; used as a fallback camera target and fence
     * reference point when no drone position is known.
     */
    private LatLng currentphoneLatlng;
    /**
     * Drone position in GCJ-02, refreshed from GlobalVariable.GPS_Lat/GPS_Lon by ROTATE_MAP,
     * initPlanePosotion and both upload paths; route distances and the validity circle are
     * measured from it.
     */
    private LatLng currentDroneLatlng;
    private LocationSource.OnLocationChangedListener mListener;
    private Timer timer;
    /**
     * Written both on the Timer thread in showFlyPosition and on the main thread in onMapLoaded,
     * with different satellite limits (8–49 there, 8–29 here).
     */
    private boolean isShowPlane;//是否显示飞机位置
    /**
     * Set only by refreshLatLng from the 500 ms GPS timer; initLocation centres the camera on it
     * and initErState_on2off prefers it as the fence reference point.
     */
    public LatLng droneRealTimeLatLng;//飞机实时位置


    private RelativeLayout mRl_MapControlPanel;//地图控制面板
    private ImageView mIv_hide_controlpanel;//隐藏控制面板
    private ImageView mIv_show_controlpanel;//显示控制面板
    private ImageView mIv_fp_cleanroutePlan;//清除路线
    private ImageView mIv_electronicRail_on2off;//电子围栏
    private ImageView mIv_flightPlan_on2off;//航线飞行
    private ImageView mIv_fp_maplocation;//地图定位
    private ImageView mIv_switch_mapstyle;//地图类型切换
    private ImageView mIv_Fp_state;//航线状态
    private ImageView mIv_Er_state;//电子围栏状态

    private ImageView iv_lock_rotate;//锁定地图是否旋转
    private boolean isCompassMode = false;//罗盘模式
    /**
     * UI 更新
     */
    private final int UPLOAD_PATH_OK = 2;
    /**
     * Together with UPLOAD_PATH_OK these route codes start at 2 because handleMessage also uses
     * the literal codes 0 (raw GPS) and 1 (plane angle); any new code must avoid 0 and 1 as well
     * as the values below.
     */
    private final int UPLOAD_PATH_FAILE = 3;
    private final int ROUTE_PLANE_DOING = 4;
    private final int ROUTE_PLANE_PAUSE = 5;
    private final int ROUTE_PLANE_COMPLETE = 6;
    private final int ROUTE_PLANE_FAILE = 7;
    private final int START_ROUTE = 8;
    private final int NO_ROUTE = 9;

    /**
     * Fence status codes posted by stateWall and handled in handleMessage.
     */
    private final int IN_WALL = 10;
    private final int OUT_WALL = 11;
    private final int CLEAR_WALL = 12;
    private final int EXIT_WALL = 13;
    private final int INVADITE_WALL = 14;

    /**
     * SHOW_NO_FLY_ZONE carries a List<NoFlyZoneBean> in msg.obj; CLOSE_MAP asks handleMessage to
     * run ClearMap on the handler thread.
     */
    private final int SHOW_NO_FLY_ZONE = 15;
    private final int ROTATE_MAP = 16;
    private final int CLOSE_MAP = 17;

    /**
     * Drives the 200 ms ROTATE_MAP loop; rotateMap cancels any previous instance so only one loop
     * runs at a time.
     */
    private Timer timerRotate;

    //航线飞行
    private byte preState = -1;
    /**
     * Radius in metres. AMapUtils.calculateLineDistance also returns metres, so a waypoint clicked
     * 2500 m from the drone is rejected while one at 1800 m is accepted.
     */
    public static int fp_validityRange = 2000;//有效范围
    private Circle circle; //画图展示
    /**
     * Passed to GuideMapMarkerTool.setParameter together with circle and removed in onDestroy when
     * it is non-null.
     */
    private Circle warning_circle;

    /**
     * Route lists kept in step by onMapClick: one marker and one point per click, and one dashed
     * polyline from the second waypoint on; mPfLatLngList also holds the drone at index 0, so it
     * is one longer than the number of waypoints.
     */
    private ArrayList<Marker> mPfMarkerList;
    private ArrayList<LatLng> mPfLatLngList;
    private ArrayList<PathPlanBean> uploadList;
    private ArrayList<Polyline> mPfPolylineList;
    /**
     * Static, so the value is shared by every instance of the class; onDestroy resets it to 0, and
     * onMapClick and CleanflightplanRoute accept edits only while it is 0.
     */
    public static int isWayPointMode_state;//航点模式状态（0:未开始，1:飞行中，2:暂停）
    /**
     * Chooses the route or fence texts in the UPLOAD_PATH_OK and UPLOAD_PATH_FAILE cases; the most
     * recent upload sets it, true for a route and false for a fence.
     */
    private boolean isRoutePlane;

    private GduMapComm gduMapComm;
    /**
     * Running sum of leg lengths in metres; calculateFlightDist adds to it and ClearMap and
     * onDestroy reset it to 0.
     */
    private double AllFlightDist;
    /**
     * Holds the running total after each leg, not the length of each leg. ClearMap sets it to
     * null, and onMapClick creates a new list on the next waypoint.
     */
    private ArrayList<Float> mPfFlightDisList;//飞行距离
    /**
     * Handed to UpDroneCurLocation, which draws the received flight track; ClearMap removes these
     * lines only when UavStaticVar.isDisplayFlightTrack is set.
     */
    private ArrayList<Polyline> mReceivePolylineList;//飞行轨迹集合

    //电子围栏
    private ArrayList<LatLng> mErLatLngList;
    private ArrayList<Marker> mErMarkerList;
    private ArrayList<Polyline> mErPolylineList;

    //工具函数
    private DroneWallUtil droneWallUtil;
    private LatLng2ArrayDataUtil latLng2ArrayDataUtil;
    private DialogUtils dialogUtils;

    //对象容器
    private LinearLayout mll_switch_maplayout;
    private LinearLayout mll_click_mapstyle_normal;
    private LinearLayout mll_click_mapstyle_satellite;
    private LinearLayout mll_bg_maptype_normal;
    private LinearLayout mll_bg_maptype_satellite;
    private LinearLayout mll_flight_distance;
    private TextView mTv_mapstyle_normal;
    private TextView mTv_mapstyle_satellite;
    private TextView mTv_flightdis;

    //弹出框面板
    private GeneralDialog cancelPlanDialog;

    //容器
    private GuideMapMarkerTool mapMarkerTool;
    private UpDroneCurLocation updronelocation;
    //电子围栏状态
    public static int isElectronicRail_state;
    private boolean ishasReceiveLatlng;//是否收到过坐标
    //更新
    Handler handler = new Handler() {
        // The Handler is built with the no-argument constructor during field initialisation, so it
        // is bound to the looper of the thread that creates the fragment. Timer threads, socket
        // callbacks and the no-fly-zone loader all post here so that map objects and views are
        // changed only on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj is the unconverted GPS LatLng from showFlyPosition; refreshLatLng
                // converts it before drawing.
                case 0://接收无人机实时GPS
                    LatLng droneLatLng = (LatLng) msg.obj;
                    refreshLatLng(droneLatLng);
                    break;
                case 1:
                    // arg1 is passed straight to setPlaneAngle; UpDroneCurLocation receives this
                    // handler in initTools, so it can post here too.
                    mapMarkerTool.setPlaneAngle(msg.arg1);
                    break;
                case UPLOAD_PATH_OK:
                    // isRoutePlane was set by whichever upload ran last, so this one message code
                    // serves both the route and the fence.
                    if (isRoutePlane) {
                        showToast(R.string.route_upload_success);
                        // After a successful route upload, waits 2 s and then sends path-plan
                        // command byte 1; the goOnRoute callback ignores the reply, so a failure
                        // is seen only through later sateRoutePlane frames.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gduMapComm.controlPathPlan((byte) 1, goOnRoute);//航线飞行
                            }
                        }, 2000);
                    } else {
                        showToast(R.string.wall_upload_success);
                    }
                    break;
                case UPLOAD_PATH_FAILE:
                    if (isRoutePlane) {
                        showToast(R.string.route_upload_faile);
                        // initFlightPlanEvent toggles route mode, and route mode is open at this
                        // point, so it closes it again: it hides the circle, resets the waypoint
                        // state and sends the close commands.
                        initFlightPlanEvent();
                    } else {
                        showToast(R.string.Label_Map_FlightRoute_electronicRail_invalidation);
                        // A failed fence upload turns the fence off through
                        // electronicFence(false), which also sends the clear-wall command.
                        if (GlobalVariable.isOpenElectronicRail) {
                            electronicFence(false);
                        }
                    }
                    break;
                case ROUTE_PLANE_DOING:
                    break;
                case ROUTE_PLANE_PAUSE:
                    showToast(R.string.pause_route);
                    break;
                case ROUTE_PLANE_COMPLETE:
                    showToast(R.string.route_complete);
                    // isComplete is set before the toggle so that a failure frame arriving later
                    // in the same session is not shown as a failed route.
                    isComplete = true;
                    initFlightPlanEvent();
                    break;
                case ROUTE_PLANE_FAILE:
                    // Suppressed once completion has been seen; otherwise route mode is forced off
                    // with openPathPlan(false).
                    if (!isComplete) {
                        showToast(R.string.route_faile);
                        openPathPlan(false);
                    }
                    break;
                case START_ROUTE:
                    showToast(R.string.start_route);
                    break;
                case NO_ROUTE:
                    showToast(R.string.no_route);
                    break;
                case EXIT_WALL:
                    if (GlobalVariable.isOpenElectronicRail) {
                        // Here the fence is closed with clearMap = true, so the map is cleared
                        // straight away and no clear-wall command is sent back to the drone.
                        electronicFence(false, true);
                    } else {
                        showToast(R.string.exit_wall);
                    }
                    break;
                case CLEAR_WALL:
                    RonLog.LogE("CLEAR_WALL=================11");
                    if (GlobalVariable.isOpenElectronicRail) {
                        // If the fence is still open, electronicFence(false) closes it and sends
                        // the clear command; if it is already closed, only a toast is shown.
                        electronicFence(false);
                    } else {
                        showToast(R.string.clear_wall);
                    }
                    break;
                case IN_WALL:
                    showToast(R.string.in_wall);
                    break;
                case OUT_WALL:
                    showToast(R.string.exit_wall);
                    break;
                case INVADITE_WALL:
                    showToast(R.string.invalid_wall);
                    // Shows the invalid-fence toast and then calls initFlightPlanEvent, which
                    // toggles route mode under its usual connection and position checks.
                    initFlightPlanEvent();
                    break;
                case SHOW_NO_FLY_ZONE:
                    // Unchecked cast; forbidZero is the only sender shown here and it posts the
                    // List<NoFlyZoneBean> from NoFlyZoneHelper.
                    List<NoFlyZoneBean> bean = (List<NoFlyZoneBean>) msg.obj;
                    mapMarkerTool.addNoFlyZoneMarker(bean);
                    break;
                case ROTATE_MAP:
                    // The drone position is refreshed only with 8 to 29 satellites; outside that
                    // range currentDroneLatlng keeps its last value.
                    if (GlobalVariable.satellite_drone >= 8 && GlobalVariable.satellite_drone < 30) {
                        currentDroneLatlng = GPSTranslateGuide.transform2Mars(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
                        addDroneLocation();
                    }
                    if (isCompassMode) {
                        // In compass mode the map follows GlobalVariable.mapRotate, and the lock
                        // icon is turned the opposite way so it keeps pointing north on screen.
                        aMap.animateCamera(CameraUpdateFactory.changeBearing(GlobalVariable.mapRotate));
                        iv_lock_rotate.setRotation(-GlobalVariable.mapRotate);//指南针，不是机头角度
                    }
                    break;
                case CLOSE_MAP:
                    ClearMap();
                    break;
            }
        }
    };

    /**
     * Last fence status byte seen by stateWall; -1 means none yet, so the first frame always
     * produces a message. Opening the fence resets it to -1.
     */
    private byte preStateWall = -1;
    /**
     * Gate for fence status 4 in stateWall: the point-count check runs only while this is true,
     * and it is set back to false after the first mismatch.
     */
    private boolean timeUP;
    /**
     * Set by ROUTE_PLANE_COMPLETE and cleared whenever route mode is opened, so ROUTE_PLANE_FAILE
     * is ignored after a completed route.
     */
    private boolean isComplete;
    /**
     * 状态监听
     */
    private SocketCallBack sateRoutePlane = new SocketCallBack() {
        // Registered under cyclic ACK 115 by upFlightPathPoint. The same status byte keeps
        // arriving, so each case compares it with preState and posts a message only on a change;
        // for example, bytes 1,1,1,2 post one ROUTE_PLANE_DOING and then one ROUTE_PLANE_PAUSE.
        @Override
        public void callBack(byte b, GduFrame gduFrame) {
            switch (gduFrame.frame_content[0]) {
                case 0:
                    if (preState != 0) {//无航线
                        preState = 0;
                        handler.sendEmptyMessage(NO_ROUTE);
                    }
                    break;
                case 1:
                    if (preState != 1) {//飞行中
                        preState = 1;
                        handler.sendEmptyMessage(ROUTE_PLANE_DOING);
                    }
                    break;
                case 2:
                    if (preState != 2) {//暂停
                        preState = 2;
                        handler.sendEmptyMessage(ROUTE_PLANE_PAUSE);
                    }
                    break;
                case 3:
                    if (preState != 3) {//完成
                        // On completion or failure the callback removes itself from cycle ACK 115,
                        // so no further route frames reach it until the next upload registers it
                        // again.
                        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 115);
                        handler.sendEmptyMessage(ROUTE_PLANE_COMPLETE);
                    }
                    break;
                case 4:
                    if (preState != 4) {//航线失败
                        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 115);
                        handler.sendEmptyMessage(ROUTE_PLANE_FAILE);
                    }
                    break;
            }
            // Assigned after the switch so that every value is recorded, including 3, 4 and bytes
            // no case handles; cases 3 and 4 rely on this line because they do not set preState
            // themselves.
            preState = gduFrame.frame_content[0];
        }
    };

    /**
     * Registered under cyclic ACK 118 by upElectronicFencePoint; like sateRoutePlane, it posts a
     * message only when the first status byte differs from the previous one.
     */
    private SocketCallBack stateWall = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame gduFrame) {
            RonLog.LogE("stateWall====:" + gduFrame.frame_content [0]);
            switch (gduFrame.frame_content [0]) {
                case 0://初始化
                    if (preStateWall != 0) {
                        handler.sendEmptyMessage(IN_WALL);
                    }
                    break;
                case 1://退出围栏
                    if (preStateWall != 1) {
                        handler.sendEmptyMessage(OUT_WALL);
                    }
                    break;
                case 2://清楚围栏
                    if (preStateWall != 2) {
                        handler.sendEmptyMessage(CLEAR_WALL);
                    }
                    break;
                case 3:
                    if (preStateWall != 3) {
                        handler.sendEmptyMessage(EXIT_WALL);
                    }
                    break;
                case 4://非法状态
                    if (timeUP) {
                        // In status 4, byte 1 of the frame is taken as a point count. If it
                        // differs from the number of vertices drawn here, the fence is reported
                        // invalid, the drone's wall points are cleared with a reply that is
                        // ignored, and timeUP is reset so this runs once.
                        int pointNum = gduFrame.frame_content [1];
                        if (pointNum != mErLatLngList.size()) {
                            handler.sendEmptyMessage(INVADITE_WALL);
                            gduMapComm.clearWallPoint(new SocketCallBack() {
                                @Override
                                public void callBack(byte b, GduFrame gduFrame) {

                                }
                            });
                            timeUP = false;
                        }
                    }

                    break;
            }
            preStateWall = gduFrame.frame_content [0];
        }

    };
    private boolean prelliteState;

    /**
     * Lazily creates the shared instance; synchronized so two threads asking at the same time get
     * the same object.
     */
    public static synchronized GuideMapFragment getInstance() {
        if (guideMapFragment == null) {
            guideMapFragment = new GuideMapFragment();
        }
        return guideMapFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the root element of the layout are
        // not applied from a container.
        view = inflater.inflate(R.layout.fragment_guide_map_layout, null);
        // The order matters: initFindView creates the lists, initAmap obtains aMap, and initTools
        // then passes both to the helper tools. initData starts the GPS timer only after
        // updronelocation exists, because handleMessage case 0 uses it.
        initFindView();
        initAmap(savedInstanceState);
        initAmapListener();
        initTools();
        initData();
        initListener();
        return view;
    }

    private void initData() {
        showFlyPosition();
        //通讯直接拿socket去发送
        gduMapComm = new GduMapComm(GduApplication.getSingleApp().gduCommunication.getGduSocket());
        // While any algorithm other than NONE or Gesture is active and obstacle avoidance is off,
        // both mode toggles are greyed out and disabled from the start.
        if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.NONE && GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Gesture && !GlobalVariable.obstacleIsOpen) {
            mIv_flightPlan_on2off.setImageResource(R.drawable.icon_path_planning_no);
            mIv_electronicRail_on2off.setImageResource(R.drawable.icon_fence_no);
            mIv_flightPlan_on2off.setEnabled(false);
            mIv_electronicRail_on2off.setEnabled(false);
        }
    }

    /**
     * 地图旋转
     */
    @Override
    public void rotateMap() {
        // Cancels any running rotation timer first, so calling this again (for example from each
        // onResume) does not start a second 200 ms loop.
        if (timerRotate != null) {
            timerRotate.cancel();
        }
        timerRotate = new Timer();
        timerRotate.schedule(new TimerTask() {
            @Override
            public void run() {
                // Only posts a message; the bearing and marker work happens on the handler thread
                // in the ROTATE_MAP case.
                handler.obtainMessage(ROTATE_MAP).sendToTarget();
            }
        }, 200, 200);
    }

    /**
     * 是否开启罗盘模式
     */
    private void isOpenCompass() {
        // Turning compass mode off snaps the bearing back to 0 (north up) and resets the icon.
        // Turning it on only sets the flag; the next ROTATE_MAP tick starts rotating the map.
        if (isCompassMode) {//关闭罗盘模式,设置地图北方向上，不旋转
            aMap.animateCamera(CameraUpdateFactory.changeBearing(0));// 地图旋转

            iv_lock_rotate.setRotation(0);
            iv_lock_rotate.setImageResource(R.drawable.icon_map_left_compass_lock);
            isCompassMode = false;
        } else {//开启罗盘模式
            iv_lock_rotate.setImageResource(R.drawable.icon_map_left_compass_unlock);
            isCompassMode = true;
        }
    }

    /**
     * 初始化定位
     */
    private void initPlanePosotion() {
        // Converts the drone's raw GPS to GCJ-02, centres the map on it at zoom 16, draws the
        // drone marker and writes the position into index 0 of the route list.
        currentDroneLatlng = GPSTranslateGuide.transform2Mars(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentDroneLatlng, 16));
        updronelocation.refreshDroneLocation(currentDroneLatlng, isCompassMode);
        addDroneLocation();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 调整控制按钮
     *
     * @param controlEvent
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void controlMap(MapControlEvent controlEvent) {
        // In the test environment the event index is shown as a toast before it is handled.
        if (UavStaticVar.isOpenTextEnvironment) {
            GduApplication.getSingleApp().show("异常状态:" + controlEvent.controlIndex);
        }
        // Events 1 and 2 close the fence and then the route; event 3 closes the route first. Each
        // mode is closed only if its flag is set, so repeated events do nothing.
        switch (controlEvent.controlIndex) {
            case 1:
                if (GlobalVariable.isOpenElectronicRail) {
                    electronicFence(false);
                }
                if (GlobalVariable.isOpenFlightRoutePlan) {
                    openPathPlan(false);
                }
                break;
            case 2:
                if (GlobalVariable.isOpenElectronicRail) {
                    electronicFence(false);
                }
                if (GlobalVariable.isOpenFlightRoutePlan) {
                    openPathPlan(false);
                }
                break;
            case 3:
                if (GlobalVariable.isOpenFlightRoutePlan) {
                    openPathPlan(false);
                }
                if (GlobalVariable.isOpenElectronicRail) {
                    electronicFence(false);
                }
                break;
        }
    }

    /**
     * 控件点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_mapstyle_satellite_layout://卫星地图
                switchMapStyle(v);
                break;
            case R.id.ll_mapstyle_normal_layout://普通地图
                switchMapStyle(v);
                break;
            case R.id.iv_switch_map_icon://更换地图类型
                showMapTypeWindow();
                break;
            case R.id.iv_map_right_menu_hide://隐藏控制菜单
                initControlPanelAnimation(false);
                break;
            case R.id.iv_map_right_menu_show://显示控制菜单
                initControlPanelAnimation(true);
                break;
            case R.id.iv_flightplan_clean_route://清除路线
                CleanflightplanRoute();
                break;
            case R.id.iv_flightplan_on2off://航线状态切换
                // When route mode is already open, the user must confirm before leaving; the
                // positive button goes through isOpenFp2Er(true), which toggles the mode off.
                if (GlobalVariable.isOpenFlightRoutePlan) {
                    cancelPlanDialog = new GeneralDialog(getActivity(), R.style.NormalDialog) {
                        @Override
                        public void positiveOnClick() {
                            isOpenFp2Er(true);
                        }

                        @Override
                        public void negativeOnClick() {
                        }
                    };
                    cancelPlanDialog.setPositiveButtonText(getString(R.string.Label_Sure));
                    cancelPlanDialog.setNegativeButtonText(R.string.Label_cancel);
                    cancelPlanDialog.setNoTitle();
                    cancelPlanDialog.setContentText(R.string.Label_ExitPlanPath);
                    cancelPlanDialog.show();
                } else {
                    isOpenFp2Er(true);
                }
                break;
            case R.id.iv_electronic_rail://电子围墙状态切换
                // The fence toggle has no confirmation dialog and goes straight through the same
                // checks as the route toggle.
                isOpenFp2Er(false);
                break;
            case R.id.iv_mapview_location://地图定位跳转
                initLocation();
                break;
            case R.id.iv_flightplan_state://航线状态切换
                initFpState_on2off();
                break;
            case R.id.iv_ElectronicRail_state://电子围栏状态切换
                initErState_on2off();
                break;
            case R.id.iv_lock_rotate:
                isOpenCompass();
                break;
        }
    }

    private void isOpenFp2Er(boolean isPathPlan) {
        // Either mode can be toggled only when the GPS warning is not shown, the drone is
        // connected, and no algorithm is active or obstacle avoidance is on. Otherwise the first
        // matching reason below is shown, in this order of priority.
        if (!GlobalVariable.isShowGPS && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE || GlobalVariable.obstacleIsOpen)) {
            if (isPathPlan) {//航线规划
                // Route mode is not opened while droneFlyState is 1; the Tip_FirstTakeOff message
                // is shown instead. Closing an open route is still allowed.
                if (!GlobalVariable.isOpenFlightRoutePlan && (GlobalVariable.droneFlyState == 1)) {
                    GduApplication.getSingleApp().show(getString(R.string.Tip_FirstTakeOff));
                    return;
                }
                initFlightPlanEvent();
            } else {
                initElectronicRail();
            }
        } else if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_None) {
            GduApplication.getSingleApp().show(getString(R.string.DeviceNoConn));
        } else if (GlobalVariable.isShowGPS) {
            GduApplication.getSingleApp().show(getString(R.string.GPS));
        } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO) {
            GduApplication.getSingleApp().show(getString(R.string.Label_Visition_Track_Mode));
        } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_GPS) {
            GduApplication.getSingleApp().show(getString(R.string.Label_GPSSurrond_Mode));
        } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Vertical_pull) {
            GduApplication.getSingleApp().show(getString(R.string.Label_VelticalPullUp_Mode));
        } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Inverted_Photo) {
            GduApplication.getSingleApp().show(getString(R.string.Label_inverted_Mode));
        } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
            GduApplication.getSingleApp().show(getString(R.string.Label_Visition_Gesture_Mode));
        } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG) {
            GduApplication.getSingleApp().show(getString(R.string.Label_Visition_Round_Mode));
        }
    }

    /**
     * 地图定位跳转
     */
    private void initLocation() {
        // Centres on the phone when no drone position exists, or on droneRealTimeLatLng when a
        // drone position exists and the link is up; with neither position known, a toast is shown
        // instead.
        if (currentDroneLatlng == null && currentphoneLatlng != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentphoneLatlng, 16));
        } else if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(droneRealTimeLatLng, 16));
        } else if (currentDroneLatlng == null && currentphoneLatlng == null) {
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_unrecive_plan));
        }
    }

    /**
     * 打开或关闭电子围栏
     *
     * @param event true:开启/false:关闭
     */
    private void electronicFence(boolean event) {
        // Closing through this overload always sends the clear-wall command when connected.
        electronicFence(event, false);
    }

    /**
     * 打开或关闭电子围栏
     *
     * @param event     true:开启/false:关闭
     * @param clearMap  关闭时是否直接清除地图而不发送清除指令
     */
    private void electronicFence(boolean event, boolean clearMap) {
        // Sets the fence state directly, without the connection and position checks that
        // initElectronicRail applies.
        if (event) {
            GlobalVariable.isOpenElectronicRail = true;
            preStateWall = -1;
            mapMarkerTool.isPfMode(2);
            mIv_Er_state.setVisibility(View.VISIBLE);
            mIv_Er_state.setImageResource(R.drawable.icon_map_er_start_gray);
            mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_on);
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_ElectronicRail_Event_on));

            //航线飞行关闭
            mIv_flightPlan_on2off.setImageResource(R.drawable.icon_path_planning_no);
            mIv_flightPlan_on2off.setEnabled(false);
        } else {
            GlobalVariable.isOpenElectronicRail = false;
            mapMarkerTool.isPfMode(0);
            mapMarkerTool.cleanPolygonCover();
            mIv_Er_state.setVisibility(View.GONE);
            mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_off);
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_ElectronicRail_Event_off));

            //航线飞行开启
            mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_off);
            mIv_flightPlan_on2off.setEnabled(true);
            isElectronicRail_state = 0;
            // With clearMap = false the drone is told to clear its wall points and the map is
            // cleared after the reply; with true the map is cleared at once.
            if (!clearMap) {
                closeElectronicRailOrder();
            } else {
                handler.obtainMessage(CLOSE_MAP).sendToTarget();
            }
        }
    }

    /**
     * 电子围栏开启/关闭
     */
    private void initElectronicRail() {
        // Gesture mode blocks the fence before any other check.
        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
            GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_gesture_photo_hint_can_not_start_wall));
            return;
        }
        // Needs both a known drone position and a connected link. With more than one device
        // connected, Label_ConnMore is shown, and a missing drone position is reported last.
        if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            if (!GlobalVariable.isOpenElectronicRail) {//开启电子围墙
                GlobalVariable.isOpenElectronicRail = true;
                preStateWall = -1;
                mapMarkerTool.isPfMode(2);
                mIv_Er_state.setVisibility(View.VISIBLE);
                mIv_Er_state.setImageResource(R.drawable.icon_map_er_start_gray);
                mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_on);
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_ElectronicRail_Event_on));

                //航线飞行关闭
                mIv_flightPlan_on2off.setImageResource(R.drawable.icon_path_planning_no);
                mIv_flightPlan_on2off.setEnabled(false);
            } else if (GlobalVariable.isOpenElectronicRail) {
                GlobalVariable.isOpenElectronicRail = false;
                mapMarkerTool.isPfMode(0);
                mapMarkerTool.cleanPolygonCover();
                mIv_Er_state.setVisibility(View.GONE);
                mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_off);
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_ElectronicRail_Event_off));

                //航线飞行开启
                mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_off);
                mIv_flightPlan_on2off.setEnabled(true);
                isElectronicRail_state = 0;
                closeElectronicRailOrder();
            }
        } else if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_None) {
            GduApplication.getSingleApp().show(getString(R.string.DeviceNoConn));
        } else if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_MoreOne) {
            GduApplication.getSingleApp().show(getString(R.string.Label_ConnMore));
        } else if (currentDroneLatlng == null) {
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_unrecive_plan));
        }
    }

    /**
     * Rebuilds the fence outline as closed solid lines: it first removes every existing dashed
     * segment from the map and the list, then draws one solid line per vertex.
     */
    private void connLastLine() {
        for (int k = mErPolylineList.size() - 1; k > -1; k--) {
            mErPolylineList.get(k).remove();
            mErPolylineList.remove(k);
        }
        // For 4 vertices this draws 0→1, 1→2, 2→3 and, when i equals the size, the closing edge
        // 3→0, so the outline has as many edges as vertices.
        for (int i = 1; i <= mErLatLngList.size(); i++) {
            if (i == mErLatLngList.size()) {
                mErPolylineList.add(mapMarkerTool.addPolySolidLine(mErLatLngList.get(mErLatLngList.size() - 1), mErLatLngList.get(0)));
            } else {
                mErPolylineList.add(mapMarkerTool.addPolySolidLine(mErLatLngList.get(i - 1), mErLatLngList.get(i)));
            }
        }
    }

    /**
     * 开启/关闭航线规划
     *
     * @param event true:开启/false:关闭
     */
    private void openPathPlan(boolean event) {
        // Forces route mode on or off without the checks in initFlightPlanEvent; it is called from
        // ROUTE_PLANE_FAILE and controlMap.
        if (event) {
            GlobalVariable.isOpenFlightRoutePlan = true;
            isComplete = false;
            preState = -1;
            mapMarkerTool.isPfMode(1);
            mIv_Fp_state.setVisibility(View.VISIBLE);
            mIv_Fp_state.setImageResource(R.drawable.icon_map_fp_go_gray);
            mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_on);
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_Event_on));

            //电子围栏
            mIv_electronicRail_on2off.setImageResource(R.drawable.icon_fence_no);
            mIv_electronicRail_on2off.setEnabled(false);
            // The circle is created or shown before setParameter, so GuideMapMarkerTool receives a
            // non-null circle the first time route mode opens.
            initDrawCircle(true);
            mapMarkerTool.setParameter(currentDroneLatlng, warning_circle, circle);
            mll_flight_distance.setVisibility(View.VISIBLE);
        } else {
            GlobalVariable.isOpenFlightRoutePlan = false;
            mapMarkerTool.isPfMode(0);
            mIv_Fp_state.setVisibility(View.GONE);
            mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_off);
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_Event_off));
            //电子围栏
            mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_off);
            mIv_electronicRail_on2off.setEnabled(true);
            initDrawCircle(false);
            mll_flight_distance.setVisibility(View.GONE);
            // Closing resets the waypoint state to 0 and then sends the close commands; the map is
            // cleared only after the drone confirms, or at once when it is not connected.
            isWayPointMode_state = 0;
            closeFlightRoute();
        }
    }

    private void initFlightPlanEvent() {
        // Toggles route mode; Gesture mode blocks it before any state changes.
        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
            GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_gesture_photo_hint_can_not_start_routePlane));
            return;
        }
        // Opening and closing have the same guards as initElectronicRail: a known drone position
        // and a connected link.
        if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            if (!GlobalVariable.isOpenFlightRoutePlan) {//开启航线规划
                GlobalVariable.isOpenFlightRoutePlan = true;
                isComplete = false;
                preState = -1;
                mapMarkerTool.isPfMode(1);
                mIv_Fp_state.setVisibility(View.VISIBLE);
                mIv_Fp_state.setImageResource(R.drawable.icon_map_fp_go_gray);
                mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_on);
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_Event_on));
                //电子围栏
                mIv_electronicRail_on2off.setImageResource(R.drawable.icon_fence_no);
                mIv_electronicRail_on2off.setEnabled(false);
                initDrawCircle(true);
                mapMarkerTool.setParameter(currentDroneLatlng, warning_circle, circle);
                mll_flight_distance.setVisibility(View.VISIBLE);
            } else if (GlobalVariable.isOpenFlightRoutePlan) {//关闭航线规划
                GlobalVariable.isOpenFlightRoutePlan = false;
                mapMarkerTool.isPfMode(0);
                mIv_Fp_state.setVisibility(View.GONE);
                mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_off);
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_Event_off));
                //电子围栏
                mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_off);
                mIv_electronicRail_on2off.setEnabled(true);
                initDrawCircle(false);
                mll_flight_distance.setVisibility(View.GONE);
                isWayPointMode_state = 0;
                closeFlightRoute();
            }
        } else if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_None) {
            GduApplication.getSingleApp().show(getString(R.string.DeviceNoConn));
        } else if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_MoreOne) {
            GduApplication.getSingleApp().show(getString(R.string.Label_ConnMore));
        } else if (currentDroneLatlng == null) {
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_unrecive_plan));
        }
    }

    /**
     * 地图状态下的点击 增加电子围墙、航点Marker
     *
     * @param latLng
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // A waypoint is added only while route mode is open, fewer than 15 route markers exist and
        // the route has not started. The check uses the marker list, which does not include the
        // drone entry.
        if (GlobalVariable.isOpenFlightRoutePlan && mPfMarkerList.size() < 15 && isWayPointMode_state == 0) {
            // The distance is measured from the drone, not from the previous waypoint, so every
            // waypoint must lie inside the circle drawn around currentDroneLatlng.
            float validity = AMapUtils.calculateLineDistance(currentDroneLatlng, latLng);
            // When mPfLatLngList is empty no drone position has been recorded yet, and the click
            // is ignored without a message.
            if (!mPfLatLngList.isEmpty()) {
                if (validity > fp_validityRange) {
                    GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_flightpoit_invalidation));
                } else {
                    // index is the number of points before the add; with the drone at index 0, the
                    // first tapped waypoint gets index 1 and is labelled by addPfMarker with that
                    // number.
                    int index = mPfLatLngList.size();
                    mPfMarkerList.add(mapMarkerTool.addPfMarker(latLng, index));
                    mPfLatLngList.add(latLng);
                    mIv_Fp_state.setImageResource(R.drawable.bg_map_fp_go);
                    if (mPfFlightDisList == null) {
                        mPfFlightDisList = new ArrayList<>();
                    }
                    // Both branches connect the new point to the point before it: for index 1 that
                    // is the drone at position 0, and for later points it is position size−2 after
                    // the add.
                    if (index == 1) {
                        LatLng pre = mPfLatLngList.get(0);
                        mPfPolylineList.add(mapMarkerTool.addPolyDottedLine(pre, latLng));
                        mPfFlightDisList.add(calculateFlightDist(pre, latLng));
                    } else if (index > 1) {
                        LatLng pre = mPfLatLngList.get(mPfLatLngList.size() - 2);
                        mPfPolylineList.add(mapMarkerTool.addPolyDottedLine(pre, latLng));
                        mPfFlightDisList.add(calculateFlightDist(pre, latLng));
                    }
                    setEraserState(true);
                }

            }
        } else if (GlobalVariable.isOpenFlightRoutePlan && mPfMarkerList.size() > 14 && isWayPointMode_state == 0) {
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_flightpoit_overflow));
        }
        // Fence vertices can be added up to 6 while drawing; a fence click does not depend on the
        // route conditions above.
        if (GlobalVariable.isOpenElectronicRail && mErMarkerList.size() < 6 && isElectronicRail_state == 0) {
            mErMarkerList.add(mapMarkerTool.addErMarker(latLng));
            mErLatLngList.add(latLng);
            int size = mErLatLngList.size();
            // The confirm button becomes active from the third vertex, the fewest that can make a
            // polygon.
            if (size > 2) {
                mIv_Er_state.setImageResource(R.drawable.bg_map_er_start);
            }
            if (size > 1) {
                LatLng pre = mErLatLngList.get(mErLatLngList.size() - 2);
                mErPolylineList.add(mapMarkerTool.addPolyDottedLine(pre, latLng));
            }
            setEraserState(true);

        } else if (GlobalVariable.isOpenElectronicRail && mErMarkerList.size() == 6 && isElectronicRail_state == 0) {
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_electronicRail_overflow));
        }
    }

    /**
     * 电子围栏确定与取消
     */
    private void initErState_on2off() {
        boolean judgeResult = false;
        if (isElectronicRail_state == 0) {
            // The fence is checked against the drone's live position unless it is unknown or −1 in
            // either axis, in which case the phone position is used.
            LatLng placeLatLng = (droneRealTimeLatLng != null && droneRealTimeLatLng.latitude != -1 && droneRealTimeLatLng.longitude != -1) ? droneRealTimeLatLng : currentphoneLatlng;
            int[] latArray = latLng2ArrayDataUtil.AmapLat(mErLatLngList, placeLatLng);
            int[] lngArray = latLng2ArrayDataUtil.AmapLng(mErLatLngList, placeLatLng);
            // Converts the vertices and reference point to int arrays and lets
            // DroneWallUtil.wallIsOk judge the shape; only result 0 is accepted (see
            // judgeErState).
            byte per = droneWallUtil.wallIsOk(latArray, lngArray);
            judgeResult = judgeErState(per);
            // The fence needs more than 2 markers and a passing check; then it is closed with
            // solid lines, the eraser is disabled, the fence is uploaded and the filled polygon is
            // drawn.
            if (mErMarkerList.size() > 2 && judgeResult) {
                connLastLine();
                setEraserState(false);
                upElectronicFencePoint();//发送
                isElectronicRail_state = 1;
                mIv_Er_state.setImageResource(R.drawable.bg_map_er_cancel);
                mapMarkerTool.drawpolygonCover();
            } else {
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_electronicRail_invalidation));
            }
        } else if (isElectronicRail_state == 1) {
            // Pressing the state button on an uploaded fence turns the whole fence off through the
            // toggle.
            initElectronicRail();//关闭电子围栏
        }
    }

    /**
     * Maps the byte from wallIsOk to pass or fail; every value except 0, including unknown ones,
     * fails.
     */
    private boolean judgeErState(byte per) {
        switch (per) {
            case 0://围栏合格
                return true;
            case 1://辐合格
                return false;
            case 2://非凸边形
                return false;
            case 3://无围栏
                return false;
            case 4:
                return false;
            default:
                return false;
        }
    }

    /**
     * 航线飞行确定、暂停、继续
     */
    private void initFpState_on2off() {
        // Cycles 0 → 1 → 2 → 1. Starting requires at least one waypoint marker and continues in
        // sureFly's confirmation dialog; pause and resume send command bytes 2 and 3 and flip the
        // icon.
        if (isWayPointMode_state == 0) {//0:未开始-->1:开始飞行
            if (mPfMarkerList.size() != 0) {
                sureFly();
            }
        } else if (isWayPointMode_state == 1) {//1:飞行中-->2:暂停
            mIv_Fp_state.setImageResource(R.drawable.bg_map_fp_go_on);
            isWayPointMode_state = 2;
            gduMapComm.controlPathPlan((byte) 2, goOnRoute);//暂停飞行
        } else if (isWayPointMode_state == 2) {//2:暂停-->1：飞行中
            mIv_Fp_state.setImageResource(R.drawable.bg_map_fp_pause);
            isWayPointMode_state = 1;
            gduMapComm.controlPathPlan((byte) 3, goOnRoute);//继续飞行
        }
    }

    /**
     * 航线规划上传
     */
    private void upFlightPathPoint() {
        // Starts at 1 to skip the drone entry at index 0. Each point is converted from GCJ-02 back
        // to WGS-84 and scaled by 1e7 to an int: a latitude of 30.5 becomes 305000000.
        for (int i = 1; i < mPfLatLngList.size(); i++) {
            PathPlanBean pathPlanBean = new PathPlanBean();
            // gcj2wgs takes longitude first, unlike transform2Mars, which takes latitude first.
            LatLng latLng = GPSTranslateGuide.gcj2wgs(mPfLatLngList.get(i).longitude, mPfLatLngList.get(i).latitude);
            pathPlanBean.longitude = (int) (latLng.longitude * 1e7);
            pathPlanBean.latitude = (int) (latLng.latitude * 1e7);
            uploadList.add(pathPlanBean);
        }
        isRoutePlane = true;
        //监听路径规划状态
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 115, sateRoutePlane);
        //飞机上已有航点时先清除，再上传
        if (GlobalVariableTest.updatePlanPoints != 0 && GlobalVariableTest.updatePlanPoints != 99) {
            gduMapComm.controlPathPlan((byte) 4, goOnRoute);//清除航点
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadPath();
                }
            }, 500);
        } else {
            uploadPath();
        }
    }

    private void uploadPath() {
        // Refreshes the drone's own position before sending, so index 0 matches the drone at
        // upload time.
        currentDroneLatlng = GPSTranslateGuide.transform2Mars(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
        addDroneLocation();
        gduMapComm.updatePlanPath(uploadList, new SocketCallBack() {
            @Override
            public void callBack(byte b, GduFrame gduFrame) {
                // A zero reply status only means the frame was accepted. After 3 s the upload
                // counts as successful only if GlobalVariableTest.updatePlanPoints equals the
                // number of points sent.
                if (b == 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            YhLog.LogE("updatePlanPoints=" + GlobalVariableTest.updatePlanPoints);
                            if (GlobalVariableTest.updatePlanPoints == uploadList.size()) {
                                handler.sendEmptyMessage(UPLOAD_PATH_OK);
                            } else {
                                handler.sendEmptyMessage(UPLOAD_PATH_FAILE);
                            }
                        }
                    }, 3000);
                } else {
                    handler.sendEmptyMessage(UPLOAD_PATH_FAILE);
                }
            }
        });
    }

    /**
     * Clears uploadList and then sends every vertex, starting at index 0, because the fence list
     * has no drone entry; each vertex is converted to WGS-84 and scaled by 1e7 like the route
     * points.
     */
    private void upElectronicFencePoint() {
        currentDroneLatlng = GPSTranslateGuide.transform2Mars(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
        addDroneLocation();
        uploadList.clear();
        for (int i = 0; i < mErLatLngList.size(); i++) {
            PathPlanBean pathPlanBean = new PathPlanBean();
            LatLng latLng = GPSTranslateGuide.gcj2wgs(mErLatLngList.get(i).longitude, mErLatLngList.get(i).latitude);
            pathPlanBean.longitude = (int) (latLng.longitude * 1e7);
            pathPlanBean.latitude = (int) (latLng.latitude * 1e7);
            uploadList.add(pathPlanBean);
        }
        isRoutePlane = false;
        // The status callback is registered before the upload so that the first fence frames reach
        // stateWall.
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 118, stateWall);//监听电子围栏状态
        gduMapComm.updateWallPoints(uploadList, new SocketCallBack() {
            @Override
            public void callBack(byte b, GduFrame gduFrame) {
                // Unlike the route upload, the fence upload is judged only by the reply status,
                // with no delayed count check.
                if (b == 0) {
                    handler.sendEmptyMessage(UPLOAD_PATH_OK);
                } else {
                    handler.sendEmptyMessage(UPLOAD_PATH_FAILE);
                }
            }
        });
    }

    /**
     * 无人机高度设置，起点Marker创建
     */
    private void setFlightHei() {
        // Height dialog with a seek bar; its positive button runs the same start sequence as
        // sureFly, and its negative button resets UavStaticVar.Pf_FlightHei to 20.
        BlackGeneralDialog dialog = new BlackGeneralDialog(getActivity(), R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                isWayPointMode_state = 1;
                setLastMarkerIcon();
                setEraserState(false);
                upFlightPathPoint();
                mIv_Fp_state.setImageResource(R.drawable.bg_map_fp_pause);
                mll_flight_distance.setVisibility(View.GONE);
            }

            @Override
            public void negativeOnClick() {
                UavStaticVar.Pf_FlightHei = 20;
            }
        };
        dialog.setTitleText(R.string.Label_Map_FlightRoute_setting_flightheight);
        dialog.setContentText(R.string.Label_Map_FlightRoute_plan_keepCurrentHeight_fly);
        dialog.setShowSeekBar(true);
        dialog.show();
    }

    private void sureFly() {
        // The drone height is divided by 100 and clamped to 20–120. For example, 1500 gives 15 and
        // becomes 20, 3550 gives 35 and is kept, and 15000 gives 150 and becomes 120.
        short flyHeight;
        if ((GlobalVariable.height_drone / 100) <= 20) {
            flyHeight = 20;
        } else if ((GlobalVariable.height_drone / 100) < 120) {
            flyHeight = (short) (GlobalVariable.height_drone / 100);
        } else {
            flyHeight = 120;
        }
        // The computed height is shown as the dialog text; the cancel and sure buttons are told
        // apart by view id in the listener.
        dialogUtils.createDialogWith2BtnNoTitle(getString(R.string.Label_Map_FlightRoute_plan_keepCurrentHeight_fly), flyHeight + "", getString(R.string.Label_cancel), getString(R.string.Label_Sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_btn_cancel://取消
                        dialogUtils.cancelDailog();
                        break;
                    case R.id.dialog_btn_sure://保持当前高度，开始飞行
                        // The state goes to 1 before upload so map clicks and the eraser stop
                        // changing the list that is being uploaded. The route is flown at the
                        // height shown.
                        UavStaticVar.Pf_FlightHei = flyHeight;
                        isWayPointMode_state = 1;
                        setLastMarkerIcon();
                        setEraserState(false);
                        upFlightPathPoint();
                        mIv_Fp_state.setImageResource(R.drawable.bg_map_fp_pause);
                        mll_flight_distance.setVisibility(View.GONE);
                        dialogUtils.cancelDailog();
                        break;
                }
            }
        });
    }

    private void initDrawCircle(boolean isEnabled) {
        // The circle is created once, centred on the drone position at that moment; later calls
        // only show or hide it and do not move it.
        if (isEnabled) {//开启航线则显示有效范围
            if (circle != null) {
                circle.setVisible(true);
            } else {
                // The fill alpha of 26/255 is about 10% opacity and the stroke alpha of 102/255 is
                // 40%, so the map stays readable under the circle.
                circle = aMap.addCircle(new CircleOptions().center(currentDroneLatlng).radius(fp_validityRange).fillColor(Color.argb(26, 0, 120, 255)).strokeColor(Color.argb(102, 0, 160, 233)).strokeWidth(2));
            }
        } else {//关闭航线隐藏有效范围
            circle.setVisible(false);
        }
    }

    private void initControlPanelAnimation(boolean isVisibility) {
        AnimationUtils.mapRightDisappearAnima(isVisibility, mRl_MapControlPanel, mIv_hide_controlpanel, mIv_show_controlpanel);
    }

    private void CleanflightplanRoute() {
        // Clearing is allowed only before the route starts, and it asks for confirmation; during
        // flight or pause a toast explains that waypoints cannot be cleared.
        if (isWayPointMode_state == 0) {
            GeneralDialog generalDialog = new GeneralDialog(getActivity(), R.style.NormalDialog) {
                @Override
                public void positiveOnClick() {
                    ClearMap();
                }

                @Override
                public void negativeOnClick() {

                }
            };
            generalDialog.setOnlycontent();
            // The dialog text depends on which mode is open, but ClearMap clears route and fence
            // data either way.
            generalDialog.setContentText
                    (GlobalVariable.isOpenFlightRoutePlan ? R.string.Label_Map_FlightRoute_delete_wayPlan : R.string.Label_Map_FlightRoute_delete_electronicRail);
            generalDialog.show();
        } else if (isWayPointMode_state == 1 || isWayPointMode_state == 2) {
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_noClean_WayPoint));
        }

    }

    /**
     * 退出电子围墙，发送指令
     */
    private void closeElectronicRailOrder() {
        // When connected, the map is cleared only after the drone replies with status 0; when not
        // connected, it is cleared at once.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            gduMapComm.clearWallPoint(new SocketCallBack() {
                @Override
                public void callBack(byte b, GduFrame gduFrame) {
                    if (b == 0) {
                        handler.obtainMessage(CLOSE_MAP).sendToTarget();
                    }
                }
            });
        } else {
            handler.obtainMessage(CLOSE_MAP).sendToTarget();
        }
    }

    /**
     * Shared callback for path-plan commands whose replies are not needed.
     */
    private SocketCallBack goOnRoute = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame gduFrame) {
        }
    };

    /**
     * 退出航线模式发送指令
     */
    private void closeFlightRoute() {
        // Sends command byte 0 and then byte 4, both with endFlightRoute, so each successful reply
        // posts CLOSE_MAP and ClearMap can run twice; the second run finds the lists already
        // cleared.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            gduMapComm.controlPathPlan((byte) 0, endFlightRoute);
            gduMapComm.controlPathPlan((byte) 4, endFlightRoute);//清除航点
        } else {
            handler.obtainMessage(CLOSE_MAP).sendToTarget();
        }
    }

    private SocketCallBack endFlightRoute = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame gduFrame) {
            if (b == 0) {
                handler.obtainMessage(CLOSE_MAP).sendToTarget();
            }
        }
    };

    private void ClearMap() {
        // The route part runs only when there is at least one waypoint besides the drone (size
        // above 1) and mPfFlightDisList exists; a list holding only the drone is left unchanged.
        if (mPfFlightDisList != null && mPfLatLngList.size() > 0 && mPfLatLngList.size() != 1) {
            if (uploadList != null) {
                uploadList.clear();
            }

            for (int j = mPfMarkerList.size() - 1; j > -1; j--) {
                mPfMarkerList.get(j).remove();
                mPfMarkerList.remove(j);
            }
            // Stops at j > 0 so the drone position at index 0 stays for the next plan, while all
            // markers and lines are removed.
            for (int j = mPfLatLngList.size() - 1; j > 0; j--) {
                mPfLatLngList.remove(j);
            }

            for (int j = mPfPolylineList.size() - 1; j > -1; j--) {
                mPfPolylineList.get(j).remove();
                mPfPolylineList.remove(j);
            }
            if (UavStaticVar.isDisplayFlightTrack) {
                if (mReceivePolylineList != null) {
                    for (int s = mReceivePolylineList.size() - 1; s > -1; s--) {
                        mReceivePolylineList.get(s).remove();
                        mReceivePolylineList.remove(s);
                    }
                }
            }

            mIv_Fp_state.setImageResource(R.drawable.icon_map_fp_go_gray);
            AllFlightDist = 0;
            if (mPfFlightDisList != null) {
                // mPfFlightDisList is set to null rather than emptied; onMapClick creates a new
                // one on the next waypoint.
                mPfFlightDisList = null;
            }
            mTv_flightdis.setText("0" + StringUtils.getUnit());
        }
        // The fence part runs whenever vertices exist, whichever mode asked for the clear.
        if (mErLatLngList != null && mErLatLngList.size() > 0) {
            for (int m = mErLatLngList.size() - 1; m > -1; m--) {
                mErLatLngList.remove(m);
            }
            for (int j = mErMarkerList.size() - 1; j > -1; j--) {
                mErMarkerList.get(j).remove();
                mErMarkerList.remove(j);
            }
            for (int j = mErPolylineList.size() - 1; j > -1; j--) {
                mErPolylineList.get(j).remove();
                mErPolylineList.remove(j);
            }
            mIv_Er_state.setImageResource(R.drawable.icon_map_er_start_gray);

            uploadList.clear();
        }
        // The eraser is always disabled at the end, even when there was nothing to clear.
        setEraserState(false);
    }

    /**
     * Enables or disables the clear-route button and swaps its icon to match.
     */
    private void setEraserState(boolean event) {
        mIv_fp_cleanroutePlan.setEnabled(event);
        mIv_fp_cleanroutePlan.setImageResource(event ? R.drawable.bg_map_fp_clean : R.drawable.icon_cleanmap_no);
    }

    /**
     * 最有一个Marker转换为终点
     */
    private void setLastMarkerIcon() {
        // Marker.remove() takes the last waypoint marker off the map while the list still holds
        // it; the end marker is appended, so afterwards the list has one more entry than there are
        // waypoints, and ClearMap removes both.
        mPfMarkerList.get(mPfMarkerList.size() - 1).remove();
        mPfMarkerList.add(mapMarkerTool.addEndMarker(mPfLatLngList.get(mPfLatLngList.size() - 1)));
    }

    /**
     * Stores 1 for normal and 2 for satellite under SPUtils.MAPTYPE; initAmapListener reads the
     * same values back on the next start.
     */
    private void switchMapStyle(View view) {
        if (view.getId() == R.id.ll_mapstyle_normal_layout) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            SPUtils.put(getActivity(), SPUtils.MAPTYPE, 1);
            mMapView.invalidate();
        } else {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            SPUtils.put(getActivity(), SPUtils.MAPTYPE, 2);
            mMapView.invalidate();
        }
        mll_switch_maplayout.setVisibility(View.GONE);
    }

    private void showMapTypeWindow() {
        // The button toggles the picker, and each call also highlights the current map type in
        // orange.
        if (mll_switch_maplayout.getVisibility() == View.GONE) {
            mll_switch_maplayout.setVisibility(View.VISIBLE);
        } else {
            mll_switch_maplayout.setVisibility(View.GONE);
        }

        if (AMap.MAP_TYPE_NORMAL == aMap.getMapType()) {
            mll_bg_maptype_normal.setBackgroundResource(R.color.pf_color_ffa030);
            mll_bg_maptype_satellite.setBackgroundResource(R.color.Transparent);
            mTv_mapstyle_normal.setTextColor(getResources().getColor(R.color.pf_color_ffa030));
            mTv_mapstyle_satellite.setTextColor(getResources().getColor(R.color.pf_color_ffffff));
        } else {
            mll_bg_maptype_normal.setBackgroundResource(R.color.Transparent);
            mll_bg_maptype_satellite.setBackgroundResource(R.color.pf_color_ffa030);
            mTv_mapstyle_satellite.setTextColor(getResources().getColor(R.color.pf_color_ffa030));
            mTv_mapstyle_normal.setTextColor(getResources().getColor(R.color.pf_color_ffffff));
        }
    }

    private float calculateFlightDist(LatLng start, LatLng end) {
        // Adds the new leg to AllFlightDist and returns the running total after
        // StringUtils.BigDecimal, not the leg itself. For legs of 120 m and 80 m the calls return
        // about 120 and then 200, and the label shows the same total.
        float dis = AMapUtils.calculateLineDistance(start, end);
        AllFlightDist = AllFlightDist + dis;
        float allDis = StringUtils.BigDecimal(AllFlightDist);
        mTv_flightdis.setText(allDis + StringUtils.getUnit());
        return allDis;
    }

    private void initAmap(Bundle savedInstanceState) {
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        myLocationStyle = new MyLocationStyle();
        initMyLocationStyle();
        initUiSettings();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
    }

    private void initMyLocationStyle() {
        // The type value 0 is passed as given; the fully transparent stroke and fill with zero
        // width hide the accuracy circle, so only the custom bluepoint icon shows.
        myLocationStyle.myLocationType(0); //定位蓝点展示模式
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.bluepoint));// 自定义定位图标
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0)); //自定义精度范围的圆形边框颜色,都为0则透明
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));  //设置圆形的填充颜色
        myLocationStyle.strokeWidth(0); //自定义精度范围的圆形边框宽度，为0则无边框
        aMap.setMyLocationStyle(myLocationStyle);  //将自定义的 myLocationStyle 对象添加到地图上
    }

    /**
     * Rotation and tilt gestures are off, so the bearing changes only through the compass mode
     * driven by ROTATE_MAP.
     */
    private void initUiSettings() {
        mUiSettings = aMap.getUiSettings();
        //设置 logo 显示位置
        mUiSettings.setLogoPosition(0);
        //设置比例尺是否显示
        mUiSettings.setScaleControlsEnabled(true);
        //是否显示缩放按钮
        mUiSettings.setZoomControlsEnabled(false);
        //指南针
        mUiSettings.setCompassEnabled(false);
        //设置是否可以通过手势滑动改变地图位置
        mUiSettings.setScrollGesturesEnabled(true);
        //设置是否可以通过手势改变地图可缩放级别
        mUiSettings.setZoomGesturesEnabled(true);
        //定位点
        mUiSettings.setMyLocationButtonEnabled(false);
        //地图旋转
        mUiSettings.setRotateGesturesEnabled(false);
        //设置是否允许通过手势对地图进行倾斜
        mUiSettings.setTiltGesturesEnabled(false);
    }

    private void initAmapListener() {
        aMap.setOnMapLoadedListener(this);
        aMap.setLocationSource(this);
        aMap.setOnMapClickListener(this);


        // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        //读取保存的地图类型
        int iMaptype = SPUtils.getInt(getActivity(), SPUtils.MAPTYPE);
        // With no saved choice (0) and SetMapStyle unset, the normal map is used. Otherwise 1
        // selects normal and 2 selects satellite; any other value keeps the normal type set in
        // initAmap.
        if (!UavStaticVar.SetMapStyle && iMaptype == 0) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);//设置默认的地图样式
            UavStaticVar.SetMapStyle = false;
        } else {
            if (iMaptype == 1) {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);//设置默认的地图样式
            } else if (iMaptype == 2) {
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);//设置卫星地图
            }
        }
    }

    public void initListener() {
        // Every view id handled in onClick is registered here; setting the same listener twice on
        // a view has no further effect.
        mIv_switch_mapstyle.setOnClickListener(this);
        mIv_fp_maplocation.setOnClickListener(this);
        mIv_switch_mapstyle.setOnClickListener(this);
        mll_click_mapstyle_normal.setOnClickListener(this);
        mll_click_mapstyle_satellite.setOnClickListener(this);
        mIv_hide_controlpanel.setOnClickListener(this);
        mIv_show_controlpanel.setOnClickListener(this);
        mIv_fp_cleanroutePlan.setOnClickListener(this);
        mIv_electronicRail_on2off.setOnClickListener(this);
        mIv_flightPlan_on2off.setOnClickListener(this);
        mIv_fp_maplocation.setOnClickListener(this);
        mIv_Fp_state.setOnClickListener(this);
        mIv_Er_state.setOnClickListener(this);
        iv_lock_rotate.setOnClickListener(this);

    }

    private void initTools() {
        // Registers for the @Subscribe methods controlMap and deviceConnChange; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        droneWallUtil = new DroneWallUtil();
        latLng2ArrayDataUtil = new LatLng2ArrayDataUtil();
        dialogUtils = new DialogUtils(getActivity());
        // Receives the list objects themselves, so changes made here and in the tool are seen by
        // both; this needs initFindView and initAmap to have run first.
        mapMarkerTool = new GuideMapMarkerTool(getActivity(), null, aMap, mPfMarkerList, mPfLatLngList, mPfPolylineList, mPfFlightDisList, mTv_flightdis, mErMarkerList, mErLatLngList, mErPolylineList);
        updronelocation = new UpDroneCurLocation(handler, aMap, mMapView, mapMarkerTool, mReceivePolylineList);
        setEraserState(false);
    }

    public void initFindView() {
        // Besides finding the views, this creates every shared list, so it must run before
        // initTools.
        mMapView = (TextureMapView) view.findViewById(R.id.Ttmv_guide_mapview);
        mRl_MapControlPanel = (RelativeLayout) view.findViewById(R.id.rl_map_Control_panel);
        mIv_hide_controlpanel = (ImageView) view.findViewById(R.id.iv_map_right_menu_hide);
        mIv_show_controlpanel = (ImageView) view.findViewById(R.id.iv_map_right_menu_show);
        mIv_fp_cleanroutePlan = (ImageView) view.findViewById(R.id.iv_flightplan_clean_route);
        mIv_electronicRail_on2off = (ImageView) view.findViewById(R.id.iv_electronic_rail);
        mIv_flightPlan_on2off = (ImageView) view.findViewById(R.id.iv_flightplan_on2off);
        mIv_fp_maplocation = (ImageView) view.findViewById(R.id.iv_mapview_location);
        mIv_Fp_state = (ImageView) view.findViewById(R.id.iv_flightplan_state);
        mIv_Er_state = (ImageView) view.findViewById(R.id.iv_ElectronicRail_state);
        mIv_switch_mapstyle = (ImageView) view.findViewById(R.id.iv_switch_map_icon);
        mll_switch_maplayout = (LinearLayout) view.findViewById(R.id.ll_switch_map_layout);
        mll_click_mapstyle_normal = (LinearLayout) view.findViewById(R.id.ll_mapstyle_normal_layout);
        mll_click_mapstyle_satellite = (LinearLayout) view.findViewById(R.id.ll_mapstyle_satellite_layout);
        mll_bg_maptype_normal = (LinearLayout) view.findViewById(R.id.ll_mapstyle_normal);
        mll_bg_maptype_satellite = (LinearLayout) view.findViewById(R.id.ll_mapstyle_satellite);
        mTv_mapstyle_normal = (TextView) view.findViewById(R.id.tv_mapstyle_normal_text);
        mTv_mapstyle_satellite = (TextView) view.findViewById(R.id.tv_mapstyle_satellite_text);

        mll_flight_distance = (LinearLayout) view.findViewById(R.id.ll_map_flight_dis);
        mTv_flightdis = (TextView) view.findViewById(R.id.tv_map_flight_distance);

        iv_lock_rotate = (ImageView) view.findViewById(R.id.iv_lock_rotate);

        mPfMarkerList = new ArrayList<>();
        mPfLatLngList = new ArrayList<>();
        uploadList = new ArrayList<>();
        mPfPolylineList = new ArrayList<>();
        mPfFlightDisList = new ArrayList<>();
        mReceivePolylineList = new ArrayList<>();
        mErLatLngList = new ArrayList<>();
        mErMarkerList = new ArrayList<>();
        mErPolylineList = new ArrayList<>();
    }

    private void showFlyPosition() {
        // Cancels a previous timer so that deviceConnChange can restart the 500 ms polling without
        // doubling it.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //设置当GPS实时性较高时才会更新飞机定位信息
                if (GlobalVariable.satellite_drone >= 8 && GlobalVariable.satellite_drone < 50) {
                    isShowPlane = true;
                } else {
                    isShowPlane = false;
                }
                if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && GlobalVariable.GPS_Lat < 90
                        && GlobalVariable.GPS_Lon < 180 && isShowPlane) {
                    LatLng latLng = new LatLng(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
                    handler.obtainMessage(0, latLng).sendToTarget();
                }
            }
        }, 500, 500);
    }


    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The listener is saved every time, but a new client is built only when none exists;
        // deactivate sets the client to null, so the next activation builds a new one.
        mListener = listener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getActivity());
            mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否返回地址信息（默认返回地址信息）
            mLocationOption.setNeedAddress(true);
            //设置是否只定位一次,默认为false
            mLocationOption.setOnceLocation(false);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only fixes with error code 0 are used. Each good fix is saved as "lat;lng" for
        // splitLatlng, starts the no-fly-zone load and then stops location updates.
        if (mListener != null && amapLocation != null
                && amapLocation.getErrorCode() == 0) {
            mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
            currentphoneLatlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            SPUtils.put(getActivity(), "amap_latlng", amapLocation.getLatitude() + ";" + amapLocation.getLongitude());
            forbidZero();

            // The camera follows the phone only when the drone is not connected or its GPS values
            // are out of range.
            if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess || GlobalVariable.GPS_Lat > 90 || GlobalVariable.GPS_Lon > 180) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentphoneLatlng, 16));// 地图初始化显示第一次定位的位置
            }
            deactivate();
        }

    }

    private void forbidZero() {
        // The result arrives through the listener and is posted to the handler, so the markers are
        // drawn on the handler thread; a failed load is ignored.
        NoFlyZoneHelper.getInstance().loadNoFlyZones(currentphoneLatlng, new NoFlyZoneHelper.OnNFZListener() {
            @Override
            public void loadSuccess(List<NoFlyZoneBean> nfzList) {
                if (handler != null) {
                    handler.obtainMessage(SHOW_NO_FLY_ZONE, nfzList).sendToTarget();
                }
            }

            @Override
            public void loadFailed() {
            }
        });
    }

    /**
     * 初始化定位使用的方法
     */
    @Override
    public void onMapLoaded() {
        // Decides the first camera position: the drone at zoom 16 when it is connected with 8 to
        // 29 satellites and valid coordinates (not −1, below 90/180), else the phone at 15, else
        // the last saved phone position at 14.
        if (GlobalVariable.satellite_drone >= 8 && GlobalVariable.satellite_drone < 30) {
            isShowPlane = true;
        } else {
            isShowPlane = false;
        }
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && GlobalVariable.GPS_Lat < 90 && GlobalVariable.GPS_Lat != -1 && GlobalVariable.GPS_Lon < 180 && GlobalVariable.GPS_Lon != -1 && isShowPlane) {
            initPlanePosotion();
        } else {
            if (currentphoneLatlng != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentphoneLatlng, 15));//设置地图中心点坐标
            } else {
                String latlngStr = SPUtils.getString(getActivity(), "amap_latlng");
                LatLng oldLatlng = splitLatlng(latlngStr);
                if (oldLatlng != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(oldLatlng, 14));//设置地图中心点坐标
                }
            }
        }
    }


    private LatLng splitLatlng(String latlngStr) {
        LatLng latlng = null;
        // A null or empty string gives null. Otherwise the string is split on ';', so "30.5;114.3"
        // becomes LatLng(30.5, 114.3); a string without ';' would fail on lats[1].
        if (latlngStr != null && latlngStr.length() > 0) {
            String[] lats = latlngStr.split(";");
            latlng = new LatLng(Double.valueOf(lats[0]), Double.valueOf(lats[1]));
        }
        return latlng;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState eventConnState) {
        // On a connection change with valid coordinates and 8 to 19 satellites, the map is centred
        // on the drone and GPS polling is restarted.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && GlobalVariable.GPS_Lat < 90 && GlobalVariable.GPS_Lon < 180) {
            if (GlobalVariable.satellite_drone >= 8 && GlobalVariable.satellite_drone < 20) {
                initPlanePosotion();
                showFlyPosition();
            }
        }
    }

    /**
     * Does nothing when the fragment is detached, since getActivity() supplies the string.
     */
    public void showToast(int Msg) {
        if (getActivity() == null) {
            return;
        }
        GduApplication.getSingleApp().show(getActivity().getString(Msg));
    }

    private void setDefaultValue() {
        // Clears preState after 3.5 s so the next route status frame is treated as new.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preState = -1;
            }
        }, 3500);
    }

    private void setDefaultValueWall() {
        // Same reset for preStateWall, after 2.5 s.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preStateWall = -1;
            }
        }, 2500);

    }

    /**
     * 刷新飞机位置
     *
     * @param latLng
     */
    public void refreshLatLng(LatLng latLng) {
        // Converts raw GPS to GCJ-02 once, then uses it for the live position, the flight-track
        // line, the drone marker and index 0 of the route list.
        if (latLng != null) {
            LatLng gcj02 = GPSTranslateGuide.transform2Mars(latLng.latitude, latLng.longitude);
            droneRealTimeLatLng = gcj02;
            updronelocation.drawRecievePolyLine(gcj02);
            updronelocation.refreshDroneLocation(gcj02,isCompassMode);
            receiveDroneLatlng(gcj02);
        }
    }

    /**
     * 显示航线规划
     *
     * @param lat 实时位置接收
     */
    public void receiveDroneLatlng(LatLng lat) {
        // Keeps the drone at index 0 by adding it to an empty list or overwriting that slot, so
        // the first waypoint's index and the first leg always start from the latest drone fix.
        if (mPfLatLngList.isEmpty()) {
            mPfLatLngList.add(lat);
        } else {
            mPfLatLngList.set(0, lat);
        }

    }

    /**
     * 添加无人机位置信息
     */
    private void addDroneLocation() {
        // In the test environment with no drone position, the phone position is added first and
        // the null drone position after it; otherwise index 0 is added or overwritten with
        // currentDroneLatlng.
        if (mPfLatLngList.isEmpty()) {
            if (UavStaticVar.isOpenTextEnvironment && currentDroneLatlng == null) {
                if (currentphoneLatlng != null) {
                    mPfLatLngList.add(currentphoneLatlng);
                }
            }
            mPfLatLngList.add(currentDroneLatlng);
        } else {
            mPfLatLngList.set(0, currentDroneLatlng);
        }
    }


    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Detaches the map listener and stops and destroys the client; activate will build a new
        // one.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
        isHadOnResume = true;
        // Restarts the 200 ms rotation loop on every resume; onPause does not stop it.
        rotateMap();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroy() {
        // Tears down in an order that stops new work first: save the last phone position,
        // unregister events, stop both timers, drop cyclic ACKs 115 and 118 and queued messages,
        // then reset the static and global mode flags before destroying the map view.
        super.onDestroy();
        if (currentphoneLatlng != null) {
            SPUtils.put(getActivity(), "amap_latlng", currentphoneLatlng.latitude + ";" + currentphoneLatlng.longitude);
        }
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        if (timerRotate != null) {
            timerRotate.cancel();
            timerRotate.purge();
        }
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 115);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 118);
        handler.removeCallbacksAndMessages(null);

        updronelocation.stopThread();
        isElectronicRail_state = 0;
        isWayPointMode_state = 0;
        AllFlightDist = 0;
        // The lists are set to null only when they are non-empty, so empty lists stay allocated.
        if (mPfFlightDisList != null && mPfFlightDisList.size() > 0) {
            mPfFlightDisList = null;
        }

        GlobalVariable.isOpenFlightRoutePlan = false;
        GlobalVariable.isOpenElectronicRail = false;
        mapMarkerTool.cleanPolygonCover();
        mapMarkerTool.isPfMode(0);
        if (circle != null) {
            circle.remove();
            circle = null;
        }
        if (warning_circle != null) {
            warning_circle.remove();
            warning_circle = null;
        }
        if (mPfMarkerList != null && mPfMarkerList.size() > 0) {
            mPfMarkerList = null;
        }
        if (mPfPolylineList != null && mPfPolylineList.size() > 0) {
            mPfPolylineList = null;
        }
        if (mErLatLngList != null && mErLatLngList.size() > 0) {
            mErLatLngList = null;
        }
        if (mErMarkerList != null && mErMarkerList.size() > 0) {
            mErMarkerList = null;
        }
        if (mErPolylineList != null && mErPolylineList.size() > 0) {
            mErPolylineList = null;
        }
        // aMap is set to null after the view is destroyed, so a later onCreateView on this shared
        // instance fetches a new map in initAmap.
        mMapView.onDestroy();
        aMap = null;
        isCompassMode = false;
    }



}
