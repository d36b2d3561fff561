/*
 * Shows the drone and the phone on a Google map and lets the user lay out either a waypoint route
 * or a fence polygon by tapping, then uploads it to the drone through GduMapComm. Taps fill the
 * coordinate, marker and polyline lists created in initFindView. initTools hands those lists to
 * GoogleMapMarkerTool once onMapReady delivers the map, so any map-dependent step must wait for
 * it. Two timers post to the handler: every 500 ms with the drone position, and every 200 ms to
 * refresh waypoint index 0 and the bearing. Upload replies and status callbacks hand their results
 * to the handler, where the map and views change. GlobalVariable flags and the two static state
 * fields record which mode is open.
 */
package com.evralix.mvp_view.flightRouteplan;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.evralix.util.logs.BBLog;
import com.evralix.util.logs.YhLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is itself every map, location, API-client and view-click listener, so each
 * registration in this class passes this.
 */
public class GoogleMapFragment extends BaseMapFragment implements GoogleMap.OnMapLoadedCallback,GoogleMap.OnMapClickListener,
        GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,OnMapReadyCallback,
        LocationListener,View.OnClickListener {
    /**
     * Filled lazily by getInstance; the public constructor still lets other code create separate
     * instances.
     */
    private static GoogleMapFragment googleMapFragment;
    /**
     * Set on the first 500 ms tick so that lastLatlng holds a position before refreshLatLng draws
     * any track segment.
     */
    private boolean isFirst ;
    public boolean isMovetoCurLocation;//是否已经定位到手机当前位置
    /**
     * True while the drone reports a satellite count inside the accepted band. onMapLoaded and
     * each 500 ms tick recompute it, and UPLOAD_PATH_OK sets it.
     */
    private boolean isShowPlane;
    /**
     * Set when the route reports completion, so a failure status arriving afterwards raises no
     * second toast. Each opening of route mode clears it.
     */
    private boolean isComplete;//是否航线完成
    /**
     * Tells the shared UPLOAD_PATH_OK and UPLOAD_PATH_FAILE handling whether the last upload was a
     * route (true) or fence vertices (false).
     */
    private boolean isRoutePlane;
    /**
     * Holds 0 while fence vertices are being placed and 1 once they passed the check and were
     * uploaded. Taps add vertices only in state 0; onDestroy and closing the fence reset it to 0.
     */
    public static int isElectronicRail_state;//电子围栏的状态
    /**
     * Holds 0 while waypoints are edited and 1 once the route is confirmed. It holds 2 after the
     * state button is pressed in state 1, and pressing again returns it to 1. Taps and clearing
     * are accepted only in state 0.
     */
    public static int isWayPointMode_state;//航点飞行的状态
    private View mapView;
    private MapView mMapView;
    private UiSettings mUiSettings;
    private GoogleApiClient googleApiClient;
    private GoogleMap mGoogleMap;
    private RelativeLayout mRl_MapControlPanel;
    private ImageView mIv_hide_controlpanel,mIv_show_controlpanel,mIv_fp_maplocation,mIv_fp_cleanroutePlan,
            mIv_electronicRail_on2off,mIv_flightPlan_on2off,mIv_Fp_state,mIv_Er_state
            ,mIv_switch_mapstyle;
    private LinearLayout mll_switch_maplayout,mll_click_mapstyle_normal,mll_click_mapstyle_satellite,mll_bg_maptype_normal,
            mll_bg_maptype_satellite,mll_flight_distance;
    private TextView mTv_mapstyle_normal, mTv_mapstyle_satellite,mTv_flightdis;
    private ImageView iv_lock_rotate;
    /**
     * Drives the 500 ms drone-position poll started by showFlyPosition.
     */
    private Timer timer;
    /**
     * Drives the 200 ms ROTATE_MAP tick started by rotateMap.
     */
    private Timer timerRotate;
    /**
     * Passed to the fused location API in onConnected, so onLocationChanged can fire as often as
     * the fastest interval allows.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)    // 16ms
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private ArrayList<Marker> mPfMarkerList;//航点的图标集合
    private ArrayList<Marker> mErMarkerList;//电子围栏的图标集合
    /**
     * Index 0 always holds the drone position written by addDroneLocation, and waypoints start at
     * index 1. A route of n taps therefore has n + 1 entries.
     */
    private ArrayList<LatLng> mPfLatLngList;//航点的经纬度集合
    /**
     * Fence vertices in tap order, at most 6. There is no drone entry here, so
     * upElectronicFencePoint uploads every one of them.
     */
    private ArrayList<LatLng> mErLatLngList;//电子围栏的经纬集合
    private ArrayList<Polyline> mPfPolylineList;//航线
    /**
     * Fence edges: dotted while the user draws, then replaced by solid ones in connLastLine.
     */
    private ArrayList<Polyline> mErPolylineList;
    /**
     * Track lines handed to UpDroneCurLocation. ClearMap removes them only when
     * UavStaticVar.isDisplayFlightTrack is set.
     */
    private ArrayList<Polyline> mReceivePolylineList;
    /**
     * Holds the running total after each leg, as returned by calculateFlightDist. ClearMap and
     * onDestroy set it to null, and onMapClick creates it again on the next waypoint.
     */
    private ArrayList<Double> mPfFlightDisList;//飞行距离的集合
    /**
     * Sum of all leg distances so far. ClearMap and onDestroy reset it to 0.
     */
    private double AllFlightDist;//总的飞行距离
    /**
     * Previous drone position. Each refreshLatLng draws from it to the new position and then
     * replaces it.
     */
    private LatLng lastLatlng;
    private boolean prelliteState;
    /**
     * circle is created once by initDrawCircle. warning_circle is passed to
     * GoogleMapMarkerTool.setParameter as it stands.
     */
    private Circle circle,warning_circle;
    /**
     * Used both as the radius of the range circle and as the largest distance from
     * currentDroneLatlng that onMapClick accepts for a waypoint.
     */
    public static int fp_validityRange = 2000;
    private double preLat,prelon;
    private boolean ishasReceiveLatlng;
    private UpDroneCurLocation updronelocation;
    /**
     * Built in initTools and given this fragment's lists, so every call on it needs onMapReady to
     * have run.
     */
    private GoogleMapMarkerTool mapMarkerTool;
    private LatLng2ArrayDataUtil latLng2ArrayDataUtil;
    private DroneWallUtil droneWallUtil;
    /**
     * Message codes for handler. Code 0 is taken by showFlyPosition for drone positions, so none
     * of these constants may be 0.
     */
    private static final int UPLOAD_PATH_OK = 2;
    private static final int UPLOAD_PATH_FAILE = 3;
    private static final int ROUTE_PLANE_DOING = 4;
    private static final int ROUTE_PLANE_PAUSE = 5;
    private static final int ROUTE_PLANE_COMPLETE = 6;
    private static final int ROUTE_PLANE_FAILE = 7;
    private static final int START_ROUTE = 8;
    private static final int NO_ROUTE = 9;
    private static final int IN_WALL = 10;
    private static final int OUT_WALL = 11;
    private static final int CLEAR_WALL = 12;
    private static final int EXIT_WALL = 13;
    private static final int INVADITE_WALL = 14;
    private static final int SHOW_NO_FLY_ZONE = 15;
    private static final int ROTATE_MAP = 16;
    private static final int CLOSE_MAP = 17;
    /**
     * Last position drawn by refreshLatLng. initLocation and the fence check in initErState_on2off
     * prefer it over the phone position.
     */
    private LatLng droneRealTimeLatLng;
    /**
     * Drone position read from GlobalVariable. addDroneLocation copies it into waypoint index 0,
     * and waypoint distances and the range circle are measured from it.
     */
    private LatLng currentDroneLatlng;
    /**
     * Set only from the first phone location fix, in onLocationChanged.
     */
    private LatLng currentphoneLatlng;
    private LatLng GCJ_droneLatlng;
    /**
     * When true, each ROTATE_MAP tick turns the map bearing to the drone heading.
     */
    private boolean isCompassMode = false;
    public GoogleMapFragment(){}

    /**
     * Creates the shared instance on first call; synchronized, so two threads calling first cannot
     * create two instances.
     */
    public static synchronized GoogleMapFragment getInstance() {
        if (googleMapFragment==null){
            googleMapFragment = new GoogleMapFragment();
        }
        return  googleMapFragment;
    }

    /**
     * The order matters. initFindView creates the lists before onMapReady's initTools passes them
     * to GoogleMapMarkerTool and UpDroneCurLocation; the map-dependent set-up waits for the map.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = inflater.inflate(R.layout.fragment_google_map_layout,container,false);
        // initMap looks up the MapView inside the view inflated just above, so the inflate must
        // come first.
        initMap(savedInstanceState);
        initFindView(mapView);
        initListener();
        return mapView;
    }


    /**
     * MapView needs onCreate with the saved state before getMapAsync. The fragment then forwards
     * the other lifecycle calls in onResume, onPause, onSaveInstanceState and onDestroy.
     */
    private void initMap(Bundle savedInstanceState){
        mMapView = (MapView) mapView.findViewById(R.id.mv_google_mapview);
        mMapView.onCreate(savedInstanceState);
        // The map arrives in onMapReady.
        mMapView.getMapAsync(this);
    }

    /**
     * 地图旋转
     * */
    @Override
    public void rotateMap() {
        // A timer thread cannot touch the map, so each 200 ms tick only posts ROTATE_MAP. Every
        // call replaces the timer.
        if (timerRotate != null) {
            timerRotate.cancel();
        }
        timerRotate =new Timer();
        timerRotate.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.obtainMessage(ROTATE_MAP).sendToTarget();
            }
        },200,200);
    }

    /**
     * Copies the current camera and changes only its bearing, then animates to it. Target, zoom
     * and tilt stay as they were. Does nothing before the map is ready.
     */
    private void setMapRotation(float angle){
        if(mGoogleMap == null) {
            return;
        }
        CameraPosition position = (new CameraPosition.Builder(mGoogleMap.getCameraPosition()).bearing(angle)).build();
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
    };

    /**
     *  是否打开指南针
     * */
    private void isOpenCompass() {
        // Turning compass mode off snaps the map north-up and resets the icon at once. Turning it
        // on only swaps the icon; the next ROTATE_MAP tick starts following the heading.
        if (isCompassMode){
            setMapRotation(0);
            iv_lock_rotate.setRotation(0);
            iv_lock_rotate.setImageResource(R.drawable.icon_map_left_compass_lock);
            isCompassMode=false;
        }else{
            iv_lock_rotate.setImageResource(R.drawable.icon_map_left_compass_unlock);
            isCompassMode=true;
        }
    }

    /**
     * A new API client is built and connected on each resume, and onConnected then requests
     * location updates; onPause disconnects it. The rotation timer is also restarted here.
     */
    @Override
    public void onResume() {

        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
        mMapView.onResume();
        isHadOnResume = true;
        rotateMap();
        super.onResume();

    }

    @Override
    public void onPause() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * While a smart flight mode other than gesture runs without obstacle avoidance, it disables
     * both mode buttons. It then centres the camera on the drone at zoom 16 and writes the drone
     * position into waypoint index 0.
     */
    private void initPlanePosotion() {
        if (GlobalVariable.algorithmType!= AlgorithmMark.AlgorithmType.NONE && GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Gesture && !GlobalVariable.obstacleIsOpen){
            mIv_flightPlan_on2off.setImageResource(R.drawable.icon_path_planning_no);
            mIv_electronicRail_on2off.setImageResource(R.drawable.icon_fence_no);
            mIv_flightPlan_on2off.setEnabled(false);
            mIv_electronicRail_on2off.setEnabled(false);
        }
        currentDroneLatlng = new LatLng(GlobalVariable.GPS_Lat,GlobalVariable.GPS_Lon);
        if (mGoogleMap != null)
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentDroneLatlng, 16));
        addDroneLocation();
    }

    /**
     * 收到地图控制事件后
     * 关闭地图的电子围栏和航点航线
     * */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void controlMap(MapControlEvent e){
        // Indexes 1 and 2 close both the fence and the route, 3 closes only the route, and any
        // other index is ignored. Each close runs only if that mode is open, so a repeated event
        // does nothing.
        switch (e.controlIndex){
            case 1:
                if(GlobalVariable.isOpenElectronicRail)
                    electronicFence(false);
                if (GlobalVariable.isOpenFlightRoutePlan)
                    openPathPlan(false);
                break;
            case 2:
                if(GlobalVariable.isOpenElectronicRail)
                    electronicFence(false);
                if (GlobalVariable.isOpenFlightRoutePlan)
                    openPathPlan(false);
                break;
            case 3:
                if (GlobalVariable.isOpenFlightRoutePlan)
                    openPathPlan(false);
                break;
        }
    }

    /**
     * Closing through this overload sends the fence-clear command when connected.
     */
    private void electronicFence(boolean isOpen){
        electronicFence(isOpen, false);
    }

    /**
     * Opening repeats the open branch of initElectronicRail, but without its connection checks,
     * and disables the route button because the two modes exclude each other. Closing acts only if
     * the fence is open. With isDisconnect true the clear command is skipped and CLOSE_MAP is
     * posted at once, which is how EXIT_WALL uses it.
     */
    private void electronicFence(boolean isOpen, boolean isDisconnect){
        if(isOpen) {
            GlobalVariable.isOpenElectronicRail = true;
            // -1 matches no status byte, so the first fence status after opening always produces a
            // message.
            preStateWall = -1;
            mapMarkerTool.isPfMode(2);
            mIv_Er_state.setVisibility(View.VISIBLE);
            mIv_Er_state.setImageResource(R.drawable.icon_map_er_start_gray);
            mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_on);
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_ElectronicRail_Event_on));
            mIv_flightPlan_on2off.setImageResource(R.drawable.icon_path_planning_no);
            mIv_flightPlan_on2off.setEnabled(false);
        }else{
            if(GlobalVariable.isOpenElectronicRail) {
                GlobalVariable.isOpenElectronicRail = false;
                mapMarkerTool.isPfMode(0);
                mapMarkerTool.cleanPolygonCover();
                mIv_Er_state.setVisibility(View.GONE);
                mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_off);
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_ElectronicRail_Event_off));
                mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_off);
                mIv_flightPlan_on2off.setEnabled(true);
                isElectronicRail_state = 0;
                if(!isDisconnect) {
                    closeElectronicRailOrder();
                }else{
                    handler.obtainMessage(CLOSE_MAP).sendToTarget();
                }
            }
        }
    }

    /**
     * 打开航线规划
     * */
    private void openPathPlan(boolean isOpen) {
        // Opening is refused, with the take-off tip, while GlobalVariable.droneFlyState is 1.
        // Opening resets preState and isComplete, shows the range circle and distance panel, and
        // disables the fence button. Closing reverses those steps and sends the route-stop
        // commands.
        if (isOpen) {
            if(GlobalVariable.droneFlyState==1) {
                GduApplication.getSingleApp().show(getString(R.string.Tip_FirstTakeOff));
                return;
            }
            GlobalVariable.isOpenFlightRoutePlan = true;
            preState = -1;
            isComplete = false;
            mapMarkerTool.isPfMode(1);
            mIv_Fp_state.setVisibility(View.VISIBLE);
            mIv_Fp_state.setImageResource(R.drawable.icon_map_fp_go_gray);
            mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_on);
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_Event_on));
            mIv_electronicRail_on2off.setImageResource(R.drawable.icon_fence_no);
            mIv_electronicRail_on2off.setEnabled(false);
            // The circle must exist before setParameter receives it on the next line.
            initDrawCircle(true);
            mapMarkerTool.setParameter(currentDroneLatlng,warning_circle,circle);
            mll_flight_distance.setVisibility(View.VISIBLE);
        } else {
            if (GlobalVariable.isOpenFlightRoutePlan) {
                GlobalVariable.isOpenFlightRoutePlan = false;
                mapMarkerTool.isPfMode(0);
                mIv_Fp_state.setVisibility(View.GONE);
                mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_off);
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_Event_off));
                mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_off);
                mIv_electronicRail_on2off.setEnabled(true);
                initDrawCircle(false);
                mll_flight_distance.setVisibility(View.GONE);
                isWayPointMode_state = 0;
                closeFlightRoute();
            }
        }
    }

    /**
     * The route button asks for confirmation only when route mode is already open. Both paths go
     * through isOpen, which toggles the mode. The fence button toggles without asking.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_electronic_rail:
                isOpen(false);
                break;
            case R.id.iv_flightplan_on2off:
                if (GlobalVariable.isOpenFlightRoutePlan){
                     showCancelPlanDialog();
                }else{
                    isOpen(true);
                }
                break;
            case R.id.iv_flightplan_clean_route:
                CleanflightplanRoute();
                break;
            case R.id.iv_mapview_location:
                initLocation();
                break;
            case R.id.iv_flightplan_state:
                initFpState_on2off();
                break;
            case R.id.iv_ElectronicRail_state:
                initErState_on2off();
                break;
            case R.id.iv_map_right_menu_hide:
                initControlPanelAnimation(false);
                break;
            case R.id.iv_map_right_menu_show:
                initControlPanelAnimation(true);
                break;
            case R.id.iv_switch_map_icon:
                showMapTypeWindow();
                break;
            case R.id.ll_mapstyle_normal_layout:
                switchMapStyle(v);
                break;
            case R.id.ll_mapstyle_satellite_layout:
                switchMapStyle(v);
                break;
            case R.id.iv_lock_rotate:
                isOpenCompass();
                break;
        }
    }

    private GeneralDialog cancelPlanDialog;
    /**
     * Confirming calls isOpen(true). Because route mode is open at that point, initFlightPlanEvent
     * closes it.
     */
    private void showCancelPlanDialog() {
        cancelPlanDialog = new GeneralDialog(getActivity(),R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                isOpen(true);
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
    }

    /**
     * A mode is toggled only when no GPS warning is showing, the link is Conn_Sucess, and either
     * no smart mode runs or obstacle avoidance is on. Otherwise one reason is shown, checked in
     * this order: no connection, GPS, then the active smart mode. Other cases, such as
     * Conn_MoreOne, show nothing here.
     */
    private void isOpen(boolean isOpenFlightPlan){
        if (!GlobalVariable.isShowGPS && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE || GlobalVariable.obstacleIsOpen)) {
            if (isOpenFlightPlan) {
                initFlightPlanEvent(); //航线
            } else {
                initElectronicRail();//电子围栏
            }
        } else {
            if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_None) {
                GduApplication.getSingleApp().show(getString(R.string.DeviceNoConn));
            }else if (GlobalVariable.isShowGPS) {
               GduApplication.getSingleApp().show(getString(R.string.GPS));
            } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO) {
               GduApplication.getSingleApp().show(getString(R.string.Label_Visition_Track_Mode));
            } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_GPS) {
               GduApplication.getSingleApp().show(getString(R.string.Label_GPSSurrond_Mode));
            } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Vertical_pull) {
               GduApplication.getSingleApp().show(getString(R.string.Label_VelticalPullUp_Mode));
            } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Inverted_Photo) {
                GduApplication.getSingleApp().show(getString(R.string.Label_inverted_Mode));
            }else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
               GduApplication.getSingleApp().show(getString(R.string.Label_Visition_Gesture_Mode));
            } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG){
               GduApplication.getSingleApp().show(getString(R.string.Label_Visition_Round_Mode));
            }
        }
    }

    /**
     * With no drone position but a phone fix, it centres on the phone at zoom 16. With a drone
     * position and a working link, it centres on the last drawn drone position. With neither
     * position, it shows the no-position tip.
     */
    private void initLocation() {
        if (currentDroneLatlng == null && currentphoneLatlng != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentphoneLatlng, 16));
        } else if (currentDroneLatlng != null&& GlobalVariable.connStateEnum==ConnStateEnum.Conn_Sucess) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(droneRealTimeLatLng, 16));
        } else if (currentDroneLatlng == null && currentphoneLatlng == null) {
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_unrecive_plan));
        }
    }


    /*
     * 开启电子围栏
     * */
    private void initElectronicRail() {
        // Gesture mode is refused first. The fence is then toggled only with a known drone
        // position and a Conn_Sucess link. Otherwise the tip depends on the connection state, with
        // a generic no-position tip as the fallback.
        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
            GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_gesture_photo_hint_can_not_start_wall));
            return;
        }
        if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            if (!GlobalVariable.isOpenElectronicRail) {
                GlobalVariable.isOpenElectronicRail = true;
                preStateWall = -1;
                mapMarkerTool.isPfMode(2);
                mIv_Er_state.setVisibility(View.VISIBLE);
                mIv_Er_state.setImageResource(R.drawable.icon_map_er_start_gray);
                mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_on);
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_ElectronicRail_Event_on));
                mIv_flightPlan_on2off.setImageResource(R.drawable.icon_path_planning_no);
                mIv_flightPlan_on2off.setEnabled(false);
            } else if (GlobalVariable.isOpenElectronicRail) {
                GlobalVariable.isOpenElectronicRail = false;
                mapMarkerTool.isPfMode(0);
                mapMarkerTool.cleanPolygonCover();
                mIv_Er_state.setVisibility(View.GONE);
                mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_off);
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_ElectronicRail_Event_off));
                mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_off);
                mIv_flightPlan_on2off.setEnabled(true);
                isElectronicRail_state = 0;
                closeElectronicRailOrder();
            }
        } else if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_None) {
            GduApplication.getSingleApp().show(getString(R.string.DeviceNoConn));
        } else if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_MoreOne) {
            GduApplication.getSingleApp().show(getString(R.string.Label_ConnMore));
        } else {
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_unrecive_plan));
        }
    }

    /**
     * Removes every fence edge and redraws them all solid in tap order, closing the ring from the
     * last vertex back to the first. With 4 vertices the edges are 0-1, 1-2, 2-3 and 3-0. Removing
     * from the back keeps the remaining indexes valid.
     */
    private void connLastLine() {
        for (int i = mErPolylineList.size() - 1; i > -1; i--) {
            mErPolylineList.get(i).remove();
            mErPolylineList.remove(i);
        }
        for (int i = 1; i <= mErLatLngList.size(); i++) {
            if (i == mErLatLngList.size()) {
                mErPolylineList.add(mapMarkerTool.addPolySolidLine(mErLatLngList.get(mErLatLngList.size() -1), mErLatLngList.get(0)));
            } else {
                mErPolylineList.add(mapMarkerTool.addPolySolidLine(mErLatLngList.get(i - 1), mErLatLngList.get(i)));
            }
        }
    }

    /**
     * Toggles route mode like openPathPlan, but also requires a drone position and a Conn_Sucess
     * link. UPLOAD_PATH_FAILE and ROUTE_PLANE_COMPLETE call it to close an open route.
     */
    private void initFlightPlanEvent() {
        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
            GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_gesture_photo_hint_can_not_start_routePlane));
            return;
        }
        if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            if (!GlobalVariable.isOpenFlightRoutePlan) {
                GlobalVariable.isOpenFlightRoutePlan = true;
                preState = -1;
                isComplete = false;
                mapMarkerTool.isPfMode(1);
                mIv_Fp_state.setVisibility(View.VISIBLE);
                mIv_Fp_state.setImageResource(R.drawable.icon_map_fp_go_gray);
                mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_on);
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_Event_on));
                mIv_electronicRail_on2off.setImageResource(R.drawable.icon_fence_no);
                mIv_electronicRail_on2off.setEnabled(false);
                initDrawCircle(true);
                mapMarkerTool.setParameter(currentDroneLatlng,warning_circle,circle);
                mll_flight_distance.setVisibility(View.VISIBLE);
            } else if (GlobalVariable.isOpenFlightRoutePlan) {
                GlobalVariable.isOpenFlightRoutePlan = false;
                mapMarkerTool.isPfMode(0);
                mIv_Fp_state.setVisibility(View.GONE);
                mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_off);
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_Event_off));
                mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_off);
                mIv_electronicRail_on2off.setEnabled(true);
                initDrawCircle(false);
                mll_flight_distance.setVisibility(View.GONE);
                isWayPointMode_state = 0;
                closeFlightRoute();
            }
        } else if (currentphoneLatlng != null) {
            if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_None) {
                GduApplication.getSingleApp().show(getString(R.string.DeviceNoConn));
            } else if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_MoreOne) {
                GduApplication.getSingleApp().show(getString(R.string.Label_ConnMore));
            }
        } else if (currentphoneLatlng == null) {
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_unrecive_plan));
        }
    }

    /**
     * In state 0 it checks the polygon against the drone's last drawn position, and accepts only
     * with more than 2 vertices and a wallIsOk result of 0. On success it closes the ring,
     * disables the eraser, uploads the vertices, moves to state 1 and shades the polygon. In state
     * 1 the button closes fence mode.
     */
    private void initErState_on2off() {
        LatLng nowPosition;
        switch (isElectronicRail_state) {
            case 0:
                // A drone position of (-1, -1), or none yet, falls back to the phone position.
                nowPosition = droneRealTimeLatLng != null && droneRealTimeLatLng.latitude != -1 && droneRealTimeLatLng.longitude != -1 ? droneRealTimeLatLng : currentphoneLatlng;
                int[] array1 = latLng2ArrayDataUtil.GoogleLat(mErLatLngList, nowPosition);
                int[] array2 = latLng2ArrayDataUtil.GoogleLng(mErLatLngList, nowPosition);
                byte state = droneWallUtil.wallIsOk(array1, array2);
                // judgeErState accepts only the byte 0; every other result rejects the fence with
                // the invalidation tip.
                boolean isOk = judgeErState(state);
                if (mErMarkerList.size() > 2 && isOk) {
                    connLastLine();
                    setEraserState(false);
                    upElectronicFencePoint();
                    isElectronicRail_state = 1;
                    mIv_Er_state.setImageResource(R.drawable.bg_map_er_cancel);
                    mapMarkerTool.drawpolygonCover();
                } else {
                    GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_electronicRail_invalidation));
                }
                break;
            case 1:
                initElectronicRail();
                break;
        }
    }

    /**
     * In state 0 it asks for the start height, but only when at least one waypoint marker exists.
     * States 1 and 2 swap with each other, sending command 2 on leaving 1 and command 3 on leaving
     * 2, and change the icon to match.
     */
    private void initFpState_on2off() {
        switch (isWayPointMode_state) {
            case 0:
                if (mPfMarkerList.size() != 0) {
                    sureFly();
                }
                break;
            case 1:
                mIv_Fp_state.setImageResource(R.drawable.bg_map_fp_go_on);
                isWayPointMode_state = 2;
                gduMapComm.controlPathPlan((byte) 2,goOnRoute);
                break;
            case 2:
                mIv_Fp_state.setImageResource(R.drawable.bg_map_fp_pause);
                isWayPointMode_state = 1;
                gduMapComm.controlPathPlan((byte) 3,goOnRoute);
                break;
        }
    }


    /**
     * Shows a seek-bar height dialog whose positive button runs the same confirmation steps as the
     * sure button in sureFly.
     */
    private void setFlightHei() {
        BlackGeneralDialog blackGeneralDialog = new BlackGeneralDialog(getActivity(),R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                isWayPointMode_state=1;
                setLastMarkerIcon();
                setEraserState(false);
                upFlightPathPoint();
                mIv_Fp_state.setImageResource(R.drawable.bg_map_fp_pause);
                mll_flight_distance.setVisibility(View.GONE);
            }

            @Override
            public void negativeOnClick() {
            }
        };
        blackGeneralDialog.setTitleText(R.string.Label_Map_FlightRoute_setting_flightheight);
        blackGeneralDialog.setContentText(R.string.Label_Map_FlightRoute_plan_keepCurrentHeight_fly);
        blackGeneralDialog.setShowSeekBar(true);
        blackGeneralDialog.show();
    }

    private DialogUtils dialogUtils ;

    /**
     * Offers a start height of height_drone / 100 clamped to 20..120. For example, 1500 gives 15
     * and becomes 20, 3550 gives 35, and 15000 gives 150 and becomes 120. Sure sets state 1, swaps
     * the last marker for an end marker, disables the eraser, uploads, and hides the distance
     * panel.
     */
    private void sureFly(){
        short startHeight ;
        if ((GlobalVariable.height_drone /100)<=20){
            startHeight = 20;
        }else if ((GlobalVariable.height_drone /100)<120){
            startHeight = (short) (GlobalVariable.height_drone /100);
        } else {
            startHeight = 120;
        }
        dialogUtils.createDialogWith2BtnNoTitle(getString(R.string.Toast_fly_height), startHeight +"", getString(R.string.Label_cancel),
                getString(R.string.Label_Sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            case R.id.dialog_btn_cancel:
                                dialogUtils.cancelDailog();
                                break;
                            case R.id.dialog_btn_sure:
                                isWayPointMode_state=1;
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

    /**
     * On a connection event with a usable fix (link up, latitude below 90, longitude below 180, 8
     * to 29 satellites), it centres on the drone and restarts the 500 ms position timer.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState event){
        if(GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess &&
                GlobalVariable.GPS_Lat < 90 && GlobalVariable.GPS_Lon < 180 && GlobalVariable.satellite_drone>=8 && GlobalVariable.satellite_drone<30){
            initPlanePosotion();
            showFlyPosition();
        }
    }

    /**
     * Refreshes waypoint index 0, then sends waypoints 1..n and skips the drone entry. The route
     * status callback is registered under 115 before anything is uploaded, so no early status is
     * missed.
     */
    private void upFlightPathPoint() {
       currentDroneLatlng = new LatLng(GlobalVariable.GPS_Lat,GlobalVariable.GPS_Lon);
       addDroneLocation();
       uploadList.clear();
       for (int i =1; i< mPfLatLngList.size();i++){
           PathPlanBean pathpoint = new PathPlanBean();
           // Coordinates go out as degrees times 1e7, truncated to int. For example, 113.25
           // becomes 1132500000, and even 180 * 1e7 = 1.8e9 fits an int.
           pathpoint.longitude = (int) (mPfLatLngList.get(i).longitude*1e7);
           pathpoint.latitude =(int) (mPfLatLngList.get(i).latitude*1e7);
           uploadList.add(pathpoint);
       }
       isRoutePlane = true ;
       GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 115,sateRoutePlane);
        // When GlobalVariableTest.updatePlanPoints is 0 or 99 the path is uploaded at once.
        // Otherwise command 4 is sent first and the upload follows 500 ms later.
        if (GlobalVariableTest.updatePlanPoints==0||GlobalVariableTest.updatePlanPoints==99){
            uploadPath();
        }else{
            gduMapComm.controlPathPlan((byte) 4,goOnRoute);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadPath();
                }
            },500);
        }
    }


    /**
     * A code 0 reply starts a 3 s wait, after which success also needs
     * GlobalVariableTest.updatePlanPoints to equal the number of points sent (for example, 5 and
     * 5). A non-zero reply fails at once.
     */
    private void uploadPath() {
        currentDroneLatlng = new LatLng(GlobalVariable.GPS_Lat,GlobalVariable.GPS_Lon);
        addDroneLocation();
        gduMapComm.updatePlanPath(uploadList,new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame frame) {
                if (code == 0) {
                    YhLog.LogE("航迹上传成功");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // uploadList is read again here 3 s later, so an upload started in
                            // between changes the size compared.
                            if (GlobalVariableTest.updatePlanPoints==uploadList.size()){
                                handler.sendEmptyMessage(UPLOAD_PATH_OK);
                            }else {
                                handler.sendEmptyMessage(UPLOAD_PATH_FAILE);
                            }
                        }
                    }, 3000);
                } else {
                    YhLog.LogE("航迹上传失败");
                    handler.sendEmptyMessage(UPLOAD_PATH_FAILE);
                }
            }
        });
    }

    /**
     * 航线状态回调
     * */
    private byte preState = -1;
    /**
     * Turns each route status byte into a handler message only when it differs from the last one,
     * so a status repeated by the cyclic report is shown once. Statuses 3 and 4 also unregister
     * the 115 callback, which ends reports for this route. Bytes outside 0..4 only update
     * preState.
     */
    private SocketCallBack sateRoutePlane = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame frame) {
            switch (frame.frame_content[0]) {
                case 0:
                    if (preState != 0) {
                        handler.sendEmptyMessage(NO_ROUTE);
                        preState = 0;
                    }
                    break;
                case 1:
                    if (preState != 1) {
                        handler.sendEmptyMessage(ROUTE_PLANE_DOING);
                        preState = 1;
                    }
                    break;
                case 2:
                    if (preState != 2) {
                        handler.sendEmptyMessage(ROUTE_PLANE_PAUSE);
                        preState = 2;
                    }
                    break;
                case 3:
                    if (preState != 3) {
                        handler.sendEmptyMessage(ROUTE_PLANE_COMPLETE);
                        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 115);
                    }
                    break;
                case 4:
                    if (preState != 4) {
                        handler.sendEmptyMessage(ROUTE_PLANE_FAILE);
                        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 115);
                    }
                    break;
            }
            // Recorded after the switch for every byte, including statuses 3 and 4.
            preState = frame.frame_content[0];
        }
    };

    /**
     * Clears preState after 2.5 s so the same route status can be reported again.
     */
    private void setDefaultValue(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preState=-1;
            }
        },2500);
    }

    /**
     * Clears preStateWall after 2.5 s so the same fence status can be reported again.
     */
    private void setDefaultValueWall(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preStateWall=-1;
            }
        },2500);
    }

    /**
     * 电子围栏状态回调
     * */
    private byte preStateWall = -1;
    /**
     * Applies the same de-duplication to fence statuses 0 to 3. Status 4, while timeUP is set,
     * compares the vertex count in the second byte with the local count. On a mismatch it reports
     * an invalid fence, sends the clear command, and clears timeUP so the check runs only once.
     */
    private SocketCallBack stateWall = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame frame) {
            switch (frame.frame_content[0]) {
                case 0:
                    if (preStateWall != 0)
                        handler.sendEmptyMessage(IN_WALL);
                    break;
                case 1:
                    if (preStateWall != 1)
                        handler.sendEmptyMessage(OUT_WALL);
                    break;
                case 2:
                    if (preStateWall != 2)
                        handler.sendEmptyMessage(CLEAR_WALL);
                    break;
                case 3:
                    if (preStateWall != 3)
                        handler.sendEmptyMessage(EXIT_WALL);
                        break;
                case 4:
                    if (timeUP) {
                        int num = frame.frame_content[1];
                        if (num != mErLatLngList.size()) {
                            handler.sendEmptyMessage(INVADITE_WALL);
                            gduMapComm.clearWallPoint(new SocketCallBack() {
                                @Override
                                public void callBack(byte code, GduFrame frame) {
                                }
                            });
                            timeUP = false;
                        }
                    }
                    break;
            }
            preStateWall = frame.frame_content[0];
        }
    };

    /**
     * Unlike the route, every vertex from index 0 is sent, scaled by 1e7. isRoutePlane false sends
     * the reply to the fence toasts, and the fence status callback is registered under 118 before
     * the upload. Success here is the reply code alone, without the 3 s count check the route
     * uses.
     */
    private void upElectronicFencePoint() {
        currentDroneLatlng = new LatLng( GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
        addDroneLocation();
        uploadList.clear();
        for (int i = 0; i < mErLatLngList.size(); i++) {
            PathPlanBean pathpoint = new PathPlanBean();
            pathpoint.longitude = (int) (mErLatLngList.get(i).longitude * 1e7);
            pathpoint.latitude = (int) (mErLatLngList.get(i).latitude * 1e7);
            uploadList.add(pathpoint);
        }
        isRoutePlane = false;
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 118, stateWall);
        gduMapComm.updateWallPoints(uploadList,new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame frame) {
                YhLog.LogE("code=="+code);
                if (code == 0) {
                    handler.sendEmptyMessage(UPLOAD_PATH_OK);
                } else {
                    handler.sendEmptyMessage(UPLOAD_PATH_FAILE);
                }
            }
        });
    }

    /**
     * Gates the vertex-count check for status 4 in stateWall; cleared after the first mismatch.
     */
    private boolean timeUP ;

    /**
     * Messages from the timers, socket callbacks and no-fly-zone loader all end up here, where the
     * map and views are changed. onDestroy removes any still pending.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPLOAD_PATH_OK:
                    // After a route upload, command 1 is sent 2 s later. A fence upload needs no
                    // further command.
                    if(isRoutePlane) {
                        showToast(R.string.route_upload_success);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gduMapComm.controlPathPlan((byte) 1,goOnRoute);
                            }
                        },2000);
                    }else{
                        showToast(R.string.wall_upload_success);
                    }
                    isShowPlane = true;
                    break;
                case UPLOAD_PATH_FAILE:
                    // A failure closes the mode that was uploading: initFlightPlanEvent closes an
                    // open route when connected, and electronicFence(false) closes the fence.
                    if (isRoutePlane) {
                        showToast(R.string.route_upload_faile);
                        initFlightPlanEvent();
                    } else {
                        showToast(R.string.invalid_wall);
                        electronicFence(false);
                    }
                    break;
                case ROUTE_PLANE_PAUSE:
                    showToast(R.string.pause_route);
                    break;
                case ROUTE_PLANE_COMPLETE:
                    showToast(R.string.route_complete);
                    // isComplete must be set before initFlightPlanEvent closes route mode, so a
                    // failure status that follows shows no toast.
                    isComplete = true;
                    initFlightPlanEvent();
                    break;
                case ROUTE_PLANE_FAILE:
                    if (!isComplete)
                        showToast(R.string.route_faile);
                    break;
                case NO_ROUTE:
                    showToast(R.string.no_route);
                    break;
                case START_ROUTE:
                    showToast(R.string.start_route);
                    break;
                case IN_WALL:
                    showToast(R.string.in_wall);
                    break;
                case OUT_WALL:
                    showToast(R.string.out_wall);
                    break;
                case CLEAR_WALL:
                    // If the fence is still open it is closed, which sends the clear command again
                    // when connected. Otherwise only the toast is shown.
                    if(GlobalVariable.isOpenElectronicRail)
                        electronicFence(false);
                    else {
                        showToast(R.string.clear_wall);
                    }
                    break;
                case EXIT_WALL:
                    // Closes the fence without sending a clear command, posting CLOSE_MAP
                    // directly.
                    if(GlobalVariable.isOpenElectronicRail)
                        electronicFence(false, true);
                    else {
                        showToast(R.string.invalid_wall);
                    }
                    break;
                case INVADITE_WALL:
                    showToast(R.string.invalid_wall);
                    break;
                case SHOW_NO_FLY_ZONE:
                    mapMarkerTool.addNoFlyZoneMarker((List<NoFlyZoneBean>) msg.obj);
                    break;
                case ROTATE_MAP:
                    // Waypoint index 0 follows the drone only while 8 to 29 satellites are seen.
                    if (GlobalVariable.satellite_drone >= 8 &&
                            GlobalVariable.satellite_drone < 30) {
                        currentDroneLatlng = new LatLng(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
                        addDroneLocation();
                    }
                    if (isCompassMode){
                        // Negative headings are moved into 0..360, so -30 becomes bearing 330. The
                        // icon is turned by the opposite of the raw value, so -30 turns it by 30.
                        float angle = GlobalVariable.mapRotate>=0?GlobalVariable.mapRotate:GlobalVariable.mapRotate+360;
                        setMapRotation(angle);
                        iv_lock_rotate.setRotation(-GlobalVariable.mapRotate);
                    }
                    break;
                case CLOSE_MAP:
                    ClearMap();
                    break;
                // Drone position posted by the 500 ms timer in showFlyPosition.
                case 0:
                    refreshLatLng((LatLng) msg.obj);
                    break;
            }
        }
    };

    /**
     * In state 0 it asks before calling ClearMap, with wording for the route when route mode is
     * open and for the fence otherwise. In states 1 and 2 clearing is refused.
     */
    private void CleanflightplanRoute() {
        switch (isWayPointMode_state) {
            case 0:
                GeneralDialog generalDialog = new GeneralDialog(getActivity(),R.style.NormalDialog) {
                    @Override
                    public void positiveOnClick() {
                        ClearMap();
                    }

                    @Override
                    public void negativeOnClick() {
                    }
                };
                generalDialog.setOnlycontent();
                generalDialog.setContentText(GlobalVariable.isOpenFlightRoutePlan
                        ? R.string.Label_Map_FlightRoute_delete_wayPlan
                        : R.string.Label_Map_FlightRoute_delete_electronicRail);
                generalDialog.show();
                break;
            case 1:
            case 2:
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_noClean_WayPoint));
                break;
        }
    }

    /**
     * When connected, the map is cleared only after the drone acknowledges the clear with code 0.
     * Without a connection it is cleared at once.
     */
    private void closeElectronicRailOrder() {
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            gduMapComm.clearWallPoint(new SocketCallBack() {
                @Override
                public void callBack(byte code, GduFrame frame) {
                    if (code == 0) {
                        handler.obtainMessage(CLOSE_MAP).sendToTarget();
                    }
                }
            });
        }else {
            handler.obtainMessage(CLOSE_MAP).sendToTarget();
        }
    }

    /**
     * When connected, sends commands 0 and then 4, both with endFlightRoute. Each code 0 reply
     * posts CLOSE_MAP. Without a connection the map is cleared at once.
     */
    private void closeFlightRoute(){
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess ) {
            gduMapComm.controlPathPlan((byte) 0,endFlightRoute);
            gduMapComm.controlPathPlan((byte) 4,endFlightRoute);
        } else {
            handler.obtainMessage(CLOSE_MAP).sendToTarget();
        }
    }

    private SocketCallBack goOnRoute = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame frame) {

        }
    };

    private SocketCallBack endFlightRoute = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame frame) {
            if (code == 0 ) {
                handler.obtainMessage(CLOSE_MAP).sendToTarget();
            }
        }
    };

    /**
     * The route part runs only when mPfFlightDisList exists and there are two or more coordinates,
     * meaning at least one waypoint besides the drone entry. The fence part runs when any vertex
     * exists and removes all vertices, markers and edges. Both end with the eraser disabled.
     */
    private void ClearMap() {
        if (mPfFlightDisList != null && mPfLatLngList.size()>0&&mPfLatLngList.size()!=1) {
            if (uploadList!=null)
                uploadList.clear();
            for (int i = mPfMarkerList.size() - 1; i > -1; i--) {
                mPfMarkerList.get(i).remove();
                mPfMarkerList.remove(i);
            }
            // Stops at index 1, so index 0, the drone position, stays and the next tap still has a
            // start point.
            for (int i = mPfLatLngList.size() - 1; i > 0; i--) {

                mPfLatLngList.remove(i);
            }
            for (int i = mPfPolylineList.size() - 1; i > -1; i--) {
                mPfPolylineList.get(i).remove();
                mPfPolylineList.remove(i);
            }
            // Received track lines are removed only while track display is on.
            if (UavStaticVar.isDisplayFlightTrack){
                if (mReceivePolylineList!=null){
                    for (int i = mReceivePolylineList.size()-1; i > -1; i--) {
                        mReceivePolylineList.get(i).remove();
                        mReceivePolylineList.remove(i);
                    }
                }
            }
            mIv_Fp_state.setImageResource(R.drawable.icon_map_fp_go_gray);
            AllFlightDist = 0f;
            if (mPfFlightDisList!=null){
                mPfFlightDisList =null;
            }
            // Resets the distance label to 0 with the unit from StringUtils.
            mTv_flightdis.setText("0"+ StringUtils.getUnit());
        }
        if (mErLatLngList!=null&&mErLatLngList.size()>0){
            for (int i = mErLatLngList.size() - 1; i > -1; i--) {
                mErLatLngList.remove(i);
            }
            for (int i = mErMarkerList.size() - 1; i > -1; i--) {
                mErMarkerList.get(i).remove();
                mErMarkerList.remove(i);
            }
            for (int i = mErPolylineList.size() - 1; i > -1; i--) {
                mErPolylineList.get(i).remove();
                mErPolylineList.remove(i);
            }
            mIv_Er_state.setImageResource(R.drawable.icon_map_er_start_gray);
        }
        setEraserState(false);
    }

    /**
     * 初始化可飞圈
     * */
    private void initDrawCircle(boolean isDraw){
        // The circle is created once, centred on currentDroneLatlng at that moment, and afterwards
        // only shown or hidden, so its centre does not follow the drone.
        if (isDraw){
           if (circle!=null){
               circle.setVisible(true);
           }else{
               circle = mGoogleMap.addCircle(new CircleOptions().center(currentDroneLatlng).radius(fp_validityRange).fillColor(Color.argb(26,0,120,255)).
                       strokeColor(Color.argb(102,0,160,233)).strokeWidth(2));
           }
        }else{
            circle.setVisible(false);
        }
    }

    /**
     * 切换地图类型
     * */
    private void switchMapStyle(View view){
        // Stores 1 for normal or 2 for satellite under SPUtils.MAPTYPE, which initAmapListener
        // reads on the next map start. Then the style panel is closed.
        if (view.getId() == R.id.ll_mapstyle_normal_layout){
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            SPUtils.put(getActivity(), SPUtils.MAPTYPE,1);
            mMapView.invalidate();
        }else{
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            SPUtils.put(getActivity(), SPUtils.MAPTYPE,2);
            mMapView.invalidate();
        }
        mll_switch_maplayout.setVisibility(View.GONE);
    };

    /**
     *
     * 显示切换地图对话框
     */
    private void showMapTypeWindow() {
        // Toggles the style panel and marks the current map type with an orange background and
        // text, leaving the other option transparent with white text.
        if (mll_switch_maplayout.getVisibility()==View.GONE){
            mll_switch_maplayout.setVisibility(View.VISIBLE);
        }else{
            mll_switch_maplayout.setVisibility(View.GONE);
        }
        if (GoogleMap.MAP_TYPE_NORMAL == mGoogleMap.getMapType() ){
            mll_bg_maptype_normal.setBackgroundResource(R.color.pf_color_ffa030);
            mll_bg_maptype_satellite.setBackgroundResource(R.color.Transparent);
            mTv_mapstyle_normal.setTextColor(getResources().getColor(R.color.pf_color_ffa030));
            mTv_mapstyle_satellite.setTextColor(getResources().getColor(R.color.pf_color_ffffff));
        }else{
            mll_bg_maptype_normal.setBackgroundResource(R.color.Transparent);
            mll_bg_maptype_satellite.setBackgroundResource(R.color.pf_color_ffa030);
            mTv_mapstyle_normal.setTextColor(getResources().getColor(R.color.pf_color_ffffff));
            mTv_mapstyle_satellite.setTextColor(getResources().getColor(R.color.pf_color_ffa030));
        }

    }

    /**
     * Only the first fix saves the phone position as "lat;lon" under google_latlng, sets
     * currentphoneLatlng and centres the map at zoom 15. Every fix reloads the no-fly zones around
     * the phone.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (!isMovetoCurLocation) {
            SPUtils.put(getActivity(),"google_latlng",location.getLatitude()+";"+location.getLongitude());
            currentphoneLatlng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(currentphoneLatlng, 15);
            if (mGoogleMap != null)
                mGoogleMap.moveCamera(camera);
            isMovetoCurLocation = true ;
        }
        if (location != null) {
            showForbidArea(location);
        }
    }

    /**
     * The loader's result is posted as SHOW_NO_FLY_ZONE, so the markers are added in
     * handleMessage. A failed load is only logged.
     */
    private void showForbidArea(Location location) {
        NoFlyZoneHelper.getInstance().loadNoFlyZones(new LatLng(location.getLatitude(),location.getLongitude()), new
                NoFlyZoneHelper.OnNFZListener() {
                    @Override
                    public void loadSuccess(List<NoFlyZoneBean> nfzList) {
                        if (handler == null) {
                            return;
                        }
                        handler.obtainMessage(SHOW_NO_FLY_ZONE, nfzList).sendToTarget();
                    }
                    @Override
                    public void loadFailed() {
                        Log.e("GuideMapFragment", "");
                    }
                });
    }

    /**
     * In route mode with fewer than 15 markers and state 0, a tap becomes a waypoint only if index
     * 0 exists and the tap lies within fp_validityRange of currentDroneLatlng. In fence mode with
     * fewer than 6 markers and state 0, a tap becomes a vertex. The two modes are checked
     * separately.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (GlobalVariable.isOpenFlightRoutePlan&&mPfMarkerList.size()<15&&isWayPointMode_state==0){
            if (!mPfLatLngList.isEmpty()){
              double dis = mapMarkerTool.getGoogleDistance(currentDroneLatlng, latLng);
                if(dis>fp_validityRange){
                    GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_flightpoit_invalidation));
                }else{
                    // index is both the marker label and the new list position: with only the
                    // drone entry present, the first tap gets 1 and the next gets 2.
                    int index =mPfLatLngList.size();
                    mPfMarkerList.add(mapMarkerTool.addPfMarker(latLng,index));
                    mPfLatLngList.add(latLng);
                    mIv_Fp_state.setImageResource(R.drawable.bg_map_fp_go);
                    if(mPfFlightDisList==null)
                        mPfFlightDisList = new ArrayList<>();
                    // After the add, size - 2 is the previous coordinate, which for index 1 is the
                    // drone entry. For example, index 3 draws its leg from entry 2 to entry 3.
                    if (index==1){    //判断是第几个点上去
                        LatLng previousLatLng = mPfLatLngList.get(0);
                        mPfPolylineList.add(mapMarkerTool.addPolyDottedLine(previousLatLng,latLng));
                        mPfFlightDisList.add(calculateFlightDist(previousLatLng,latLng));
                    }else if (index>1){
                        LatLng previousLatLng = mPfLatLngList.get(mPfLatLngList.size()-2);
                        mPfPolylineList.add(mapMarkerTool.addPolyDottedLine(previousLatLng,latLng));
                        mPfFlightDisList.add(calculateFlightDist(previousLatLng,latLng));
                    }
                    setEraserState(true);
                }
            }
        }else if (GlobalVariable.isOpenFlightRoutePlan&&mPfMarkerList.size()>14&&isWayPointMode_state==0){
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_flightpoit_overflow));
        }else if (GlobalVariable.isOpenFlightRoutePlan&&mPfMarkerList.size()<20){
        }
        if (GlobalVariable.isOpenElectronicRail&&mErMarkerList.size()<6&&isElectronicRail_state==0){
            mErMarkerList.add(mapMarkerTool.addErMarker(latLng));
            mErLatLngList.add(latLng);
            int size = mErLatLngList.size();
            // Three vertices make a polygon, so the start icon lights from the third tap.
            if (size>2){
                mIv_Er_state.setImageResource(R.drawable.bg_map_er_start);
            }
            if (size>1){
                LatLng lastLatLng = mErLatLngList.get(mErLatLngList.size()-2);
                mErPolylineList.add(mapMarkerTool.addPolyDottedLine(lastLatLng,latLng));
            }
            setEraserState(true);

        }else if (GlobalVariable.isOpenElectronicRail&&mErMarkerList.size()==6&&isElectronicRail_state==0){
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_electronicRail_overflow));
        }else if(GlobalVariable.isOpenElectronicRail&&mErMarkerList.size()<6){
        }
    }

    /**
     * Adds the leg to AllFlightDist, updates the label, and returns the running total as
     * StringUtils.BigDecimal gives it, not the leg. Legs of 100 and 50 therefore store 100 and
     * then 150.
     */
    private double calculateFlightDist(LatLng from , LatLng to){
        double dis = mapMarkerTool.getGoogleDistance(from,to);
        AllFlightDist = AllFlightDist+dis;
        float disfloat = StringUtils.BigDecimal(AllFlightDist);
        mTv_flightdis.setText(disfloat+StringUtils.getUnit());
        return disfloat;
    }

    /**
     * Centres on the drone when connected with coordinates that are not -1, below 90 and 180, and
     * 8 to 29 satellites. Otherwise it uses the phone at zoom 15, then the saved position at zoom
     * 14, and if neither exists it leaves the camera as it is.
     */
    @Override
    public void onMapLoaded() {
        if(GlobalVariable.satellite_drone>=8 &&
                GlobalVariable.satellite_drone<30){
           isShowPlane = true;
        }else{
            isShowPlane = false;
        }
        if (GlobalVariable.connStateEnum==ConnStateEnum.Conn_Sucess && GlobalVariable.GPS_Lat < 90&&GlobalVariable.GPS_Lat!=-1&&
                GlobalVariable.GPS_Lon < 180&&GlobalVariable.GPS_Lon!=-1&&isShowPlane){
           initPlanePosotion();
        }else{
           if (currentphoneLatlng!=null){
              mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentphoneLatlng,15));
           }else{
               String latlngString  = SPUtils.getString(getActivity(), "google_latlng");
               LatLng latLng = splitLatlng(latlngString);
               if (latLng!=null)
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,14));
           }
        }
    }

    /**
     * Parses the "lat;lon" text written by onLocationChanged and onDestroy, so "22.5;113.25" gives
     * (22.5, 113.25). Null or empty text returns null.
     */
    private LatLng splitLatlng(String latlngString) {
        LatLng latLng=null;
        if (latlngString!=null && latlngString.length()>0){
            String[] strings = latlngString.split(";");
            latLng = new LatLng(Double.valueOf(strings[0]),Double.valueOf(strings[1]));
        }
        return latLng;
    }

    private boolean isMapReady;
    /**
     * The order matters. UI settings and listeners come first, then the saved style, which
     * overrides the normal type set just before. The helpers that need the map come last, followed
     * by the ready flag.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
       mGoogleMap = googleMap;
       initUiSettings();
       initGoogleMap();
       initAmapListener();
       initTools();
       isMapReady = true;
    }

    /**
     * The map calls this fragment back through onMapLoaded and onMapClick.
     */
    private void initGoogleMap(){
        if (mGoogleMap != null){
              mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);// 设置地图模式
              mGoogleMap.setMyLocationEnabled(true);// 设置当前位置显示
              // 设置地图加载监听
              mGoogleMap.setOnMapLoadedCallback(this);
              // 地图单击监听
              mGoogleMap.setOnMapClickListener(this);
        }
    }

    /**
     * Location updates are requested only once the client has connected, since
     * requestLocationUpdates needs a connected client.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        BBLog.LogE("GoogleMapFragment","onConnected");
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, REQUEST, this);//设置自动定位
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        BBLog.LogE("GoogleMapFragment",connectionResult.getErrorMessage());
    }

    /**
     * Reads the string through getActivity(), so the fragment must be attached when it is called.
     */
    public void showToast(int resid){
        GduApplication.getSingleApp().show(getActivity().getString(resid));
    }

    /**
     * Ignored until the first timer tick sets lastLatlng. It records the position for
     * initLocation, draws a solid track segment from the previous point when track display is on,
     * moves the plane marker while connected, and then advances lastLatlng.
     */
    private void refreshLatLng(LatLng lng){
        if (lastLatlng != null && lng != null) {
            droneRealTimeLatLng = lng;
            if (UavStaticVar.isDisplayFlightTrack)
                mapMarkerTool.addPolySolidLine(lastLatlng, lng);
            if (GlobalVariable.connStateEnum==ConnStateEnum.Conn_Sucess ) {
                mapMarkerTool.addPlaneMarker(lng,isCompassMode);
            }

            lastLatlng = lng;
        }
    }

    /**
     * 设置橡皮擦状态
     * */
    private void setEraserState(boolean isEnabled){
        // The eraser is enabled after each accepted tap and disabled after uploads and clears.
        mIv_fp_cleanroutePlan.setEnabled(isEnabled);
        mIv_fp_cleanroutePlan.setImageResource(isEnabled?R.drawable.bg_map_fp_clean:R.drawable.icon_cleanmap_no);
    }

    /**
     * Takes the last waypoint marker off the map and appends an end marker at the last coordinate.
     * It needs at least one marker in the list.
     */
    private void setLastMarkerIcon() {
        mPfMarkerList.get(mPfMarkerList.size() - 1).remove();
        mPfMarkerList.add(mapMarkerTool.addEndMarker(mPfLatLngList.get(mPfLatLngList.size() - 1)));
    }


    /**
     * Created in initTools over the application's socket; every upload and route command goes
     * through it.
     */
    private GduMapComm gduMapComm ;
    /**
     * Shared by route and fence uploads. Each upload clears and refills it, and the 3 s check in
     * uploadPath reads its size.
     */
    private ArrayList<PathPlanBean> uploadList = new ArrayList<>();
    /**
     * Runs from onMapReady, after initFindView has created the lists passed to
     * GoogleMapMarkerTool. It draws the plane at once when connected with a known position.
     */
    private void initTools() {
        dialogUtils = new DialogUtils(getActivity());
        droneWallUtil = new DroneWallUtil();
        latLng2ArrayDataUtil= new LatLng2ArrayDataUtil();
        mapMarkerTool = new GoogleMapMarkerTool(getActivity(),null,mGoogleMap,mPfMarkerList,mPfLatLngList,mPfPolylineList,mPfFlightDisList,mTv_flightdis,
                                                mErMarkerList,mErLatLngList,mErPolylineList);
        updronelocation = new UpDroneCurLocation(handler,mMapView,mGoogleMap,mapMarkerTool,mReceivePolylineList);
        setEraserState(false);
        if (GlobalVariable.GPS_Lat!=-1 && GlobalVariable.GPS_Lon!=-1 && GlobalVariable.connStateEnum==ConnStateEnum.Conn_Sucess){
            LatLng last = new LatLng(GlobalVariable.GPS_Lat,GlobalVariable.GPS_Lon);
            mapMarkerTool.addPlaneMarker(last,isCompassMode);
        }
        gduMapComm = new GduMapComm(GduApplication.getSingleApp().gduCommunication.getGduSocket());
    }

    /**
     * Applies the saved style: 1 gives normal, 2 gives satellite, and 0 gives normal while
     * UavStaticVar.SetMapStyle is false. Any other case keeps the type set in initGoogleMap.
     */
    private void initAmapListener() {
        int mapType = SPUtils.getInt(getActivity(),SPUtils.MAPTYPE);
        if (!UavStaticVar.SetMapStyle&&mapType==0){
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            UavStaticVar.SetMapStyle = false;
        }else if (mapType == 1){
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }else if(mapType == 2){
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    /**
     * Rotation and tilt gestures are off, so the bearing changes only through compass mode. The
     * built-in location button, zoom controls and compass are hidden, and the layout supplies its
     * own location and compass buttons.
     */
    private void initUiSettings() {
        mUiSettings = mGoogleMap.getUiSettings();
        mUiSettings.setAllGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(false);
    }

    /**
     * Besides binding views, it creates every shared list, registers once with EventBus for
     * controlMap and deviceConnChange, and starts the position timer. Both mode buttons are
     * disabled while any smart mode is set.
     */
    public void initFindView(View view){
        mRl_MapControlPanel = (RelativeLayout)view.findViewById(R.id.rl_map_Control_panel);
        mIv_hide_controlpanel = (ImageView)view.findViewById(R.id.iv_map_right_menu_hide);
        mIv_show_controlpanel = (ImageView)view.findViewById(R.id.iv_map_right_menu_show);
        mIv_fp_cleanroutePlan = (ImageView)view.findViewById(R.id.iv_flightplan_clean_route);
        mIv_electronicRail_on2off = (ImageView)view.findViewById(R.id.iv_electronic_rail);
        mIv_flightPlan_on2off = (ImageView)view.findViewById(R.id.iv_flightplan_on2off);
        mIv_fp_maplocation = (ImageView)view.findViewById(R.id.iv_mapview_location);
        mIv_Fp_state = (ImageView)view.findViewById(R.id.iv_flightplan_state);
        mIv_Er_state = (ImageView)view.findViewById(R.id.iv_ElectronicRail_state);
        mIv_switch_mapstyle=(ImageView)view.findViewById(R.id.iv_switch_map_icon) ;
        mll_switch_maplayout = (LinearLayout)view.findViewById(R.id.ll_switch_map_layout);
        mll_click_mapstyle_normal = (LinearLayout)view.findViewById(R.id.ll_mapstyle_normal_layout);
        mll_click_mapstyle_satellite = (LinearLayout)view.findViewById(R.id.ll_mapstyle_satellite_layout);
        mll_bg_maptype_normal = (LinearLayout) view.findViewById(R.id.ll_mapstyle_normal);
        mll_bg_maptype_satellite = (LinearLayout) view.findViewById(R.id.ll_mapstyle_satellite);
        mTv_mapstyle_normal = (TextView) view.findViewById(R.id.tv_mapstyle_normal_text) ;
        mTv_mapstyle_satellite = (TextView) view.findViewById(R.id.tv_mapstyle_satellite_text);
        mll_flight_distance = (LinearLayout)view.findViewById(R.id.ll_map_flight_dis) ;
        mTv_flightdis = (TextView)view.findViewById(R.id.tv_map_flight_distance) ;
        iv_lock_rotate = (ImageView)view.findViewById(R.id.iv_lock_rotate);
        mPfMarkerList = new ArrayList<>();
        mPfLatLngList =  new ArrayList<>();
        uploadList = new ArrayList<>();
        mPfPolylineList = new ArrayList<>();
        mPfFlightDisList = new ArrayList<>();
        mReceivePolylineList = new ArrayList<>();
        mErLatLngList = new ArrayList<>();
        mErMarkerList = new ArrayList<>();
        mErPolylineList = new ArrayList<>();
        if (GlobalVariable.algorithmType!= AlgorithmMark.AlgorithmType.NONE){
            mIv_flightPlan_on2off.setImageResource(R.drawable.icon_path_planning_no);
            mIv_electronicRail_on2off.setImageResource(R.drawable.icon_fence_no);
            mIv_flightPlan_on2off.setEnabled(false);
            mIv_electronicRail_on2off.setEnabled(false);
        }
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        showFlyPosition();
    }

    /**
     * Each call cancels the previous timer and starts a new 500 ms one; onDestroy cancels it.
     */
    private void showFlyPosition() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so it only reads globals and posts message 0 for the
                // handler to draw.
                LatLng lng = new LatLng(GlobalVariable.GPS_Lat,GlobalVariable.GPS_Lon);
                if(!isFirst){
                    lastLatlng = lng;
                    isFirst = true;
                }
                // This tick accepts up to 49 satellites, while the other checks in this class stop
                // at 29.
                if(GlobalVariable.satellite_drone>=8 &&
                        GlobalVariable.satellite_drone<50){
                    isShowPlane = true;
                }else{
                    isShowPlane = false;
                }
                // Positions are posted only after a resume, while connected and with a latitude
                // below 90 and a longitude below 180.
                if (isHadOnResume && GlobalVariable.connStateEnum ==ConnStateEnum.Conn_Sucess&&GlobalVariable.GPS_Lat < 90&&
                        GlobalVariable.GPS_Lon < 180&&isShowPlane){
                    handler.obtainMessage(0,lng).sendToTarget();
                }
            }
        },500,500);
    }

    /**
     * Keeps index 0 of mPfLatLngList as the drone: it inserts the position into an empty list and
     * overwrites index 0 otherwise.
     */
    private void addDroneLocation(){
        if (mPfLatLngList.isEmpty()){
            mPfLatLngList.add(currentDroneLatlng);
        }else {
            mPfLatLngList.set(0,currentDroneLatlng);
        }
    }

    /**
     * Every clickable control goes to onClick, which dispatches on the view id.
     */
    public void initListener(){
        mIv_switch_mapstyle.setOnClickListener(this);
        mIv_fp_cleanroutePlan.setOnClickListener(this);
        mIv_switch_mapstyle.setOnClickListener(this);
        mIv_fp_maplocation.setOnClickListener(this);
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

    /**
     * Slides the right-hand control panel in or out and swaps the show and hide buttons.
     */
    private void initControlPanelAnimation(boolean isShow) {
        AnimationUtils.mapRightDisappearAnima(isShow,mRl_MapControlPanel,mIv_hide_controlpanel,mIv_show_controlpanel);
    }

    /**
     * Saves the phone position for the next start, then stops events, status callbacks, pending
     * messages, the location thread and both timers before the map objects are dropped. The mode
     * flags in GlobalVariable are reset so the next map starts with both modes closed.
     */
    @Override
    public void onDestroy() {
          super.onDestroy();
          if (currentphoneLatlng!=null)
           SPUtils.put(getActivity(),"google_latlng",currentphoneLatlng.latitude+";"+currentphoneLatlng.longitude);
          EventBus.getDefault().unregister(this);
          GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 115);
          GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 118);
          handler.removeCallbacksAndMessages(null);
          // Both exist only once the map was ready.
          if (updronelocation != null) {
              updronelocation.stopThread();
          }
          // These fields are static and outlive this instance, so they are reset here.
          isElectronicRail_state = 0;
          isWayPointMode_state = 0;
          if (timer != null) {
              timer.cancel();
              timer.purge();
          }
          if (timerRotate != null) {
              timerRotate.cancel();
              timerRotate.purge();
          }
          AllFlightDist=0f;
          if (mPfFlightDisList!=null&&mPfFlightDisList.size()>0){
              mPfFlightDisList =null;
          }
          GlobalVariable.isOpenFlightRoutePlan = false;
          GlobalVariable.isOpenElectronicRail = false;
          if (mapMarkerTool != null) {
              mapMarkerTool.cleanPolygonCover();
              mapMarkerTool.isPfMode(0);
          }
          if (circle!=null){
              circle.remove();
              circle=null;
          }
          if (warning_circle!=null){
              warning_circle.remove();
              warning_circle=null;
          }

          if (mPfMarkerList!=null&&mPfMarkerList.size()>0){
              mPfMarkerList = null;
          }
          if (mPfPolylineList!=null&&mPfPolylineList.size()>0){
              mPfPolylineList = null;
          }
          if (mErLatLngList!=null&&mErLatLngList.size()>0){
              mErLatLngList = null;
          }
          if (mErMarkerList!=null&&mErMarkerList.size()>0){
              mErMarkerList = null;
          }
        if (mErPolylineList!=null&&mErPolylineList.size()>0){
            mErPolylineList = null;
        }
        // MapView's onDestroy is its last lifecycle call, after which the map reference is
        // dropped.
        mMapView.onDestroy();
        mGoogleMap = null;
        isCompassMode=false;
    }


    /**
     * 电子围栏情况
     * */
    private boolean judgeErState(byte wallByte) {
        // Only a wallIsOk result of 0 accepts the fence. The values 1 to 4, and any other value,
        // reject it.
        switch (wallByte) {
            case 0:
                return true;
            case 1:
                return false;
            case 2:
               return false;
            case 3:
              return false;
            case 4:
              return false;
        }
        return false;
    }
}
