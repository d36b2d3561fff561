/*
 * Draws and edits AMap overlays for two editing modes, route waypoints (mode 1) and fence vertices
 * (mode 2), plus the aircraft, phone, end-flag and no-fly-zone markers. The marker, position,
 * polyline and distance lists come from the caller and are edited in place, so caller and tool
 * always see the same data. Call isPfMode before any drag. onMarkerDragStart records the original
 * position, onMarkerDrag redraws the affected lines and distances, and onMarkerDragEnd may move
 * the marker back. Plain geometry helpers test point-in-polygon and polygon self-intersection.
 */
package com.evralix.mvp_view.flightRouteplan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.evralix.beans.NoFlyZoneBean;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.flightRouteplan.helper.GPSTranslateGuide;
import com.evralix.phonedrone.R;
import com.evralix.util.StringUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.BBLog;
import com.evralix.util.logs.YhLog;
import com.evralix.views.RonToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the map's marker drag and click listener; the constructor registers it on the map
 * through initGuideMap.
 */
public class GuideMapMarkerTool implements AMap.OnMarkerDragListener, AMap.OnMarkerClickListener {
    private AMap aMap;
    private Context context;
    private RonToast txhToast;

    // 电子围栏属性
    private ArrayList<Marker> mErMarkerList;
    /**
     * Fence line i joins vertex i to vertex i+1; while the fence is closed the last line joins the
     * last vertex back to vertex 0.
     */
    private ArrayList<Polyline> mErPolylineList;
    private ArrayList<LatLng> mErLatLngList;

    //航线规划属性
    private ArrayList<Marker> mPfMarkerList;
    /**
     * Route line i joins mPfLatLngList entry i to entry i+1, so it ends at marker i.
     */
    private ArrayList<Polyline> mPfPolylineList;
    /**
     * Holds one more entry than mPfMarkerList: entry 0 is the reference position used for range
     * checks and has no marker, so marker i sits at entry i+1.
     */
    private ArrayList<LatLng> mPfLatLngList;
    private Polygon polygon;
    /**
     * Entry i is the length in metres of route line i; updateFlightDisEvent sums all entries into
     * the total shown in mTv_flightdis.
     */
    private ArrayList<Float> mPfFlightDisList;


    /**
     * Shared by addEndMarker and updateFlagMarker, each of which removes the previous flag before
     * adding a new one.
     */
    public Marker mFlagMarker;//活动航点

    /**
     * Frames of the animated flag marker, rebuilt on each updateFlagMarker call.
     */
    private ArrayList<BitmapDescriptor> mBitmapList;
    private BitmapDescriptor mFlagesource;
    private BitmapDescriptor mBlanksource;

    private float mapAngle = 0.0f;
    private float planeAngle = 0.0f;
    private Marker mPlaneMarker;
    private Marker mPeopleMarker;
    private TextView mTv_flightdis;
    /**
     * Reused by addPfMarker, addEndMarker and addErMarker; each sets anchor, position, draggable
     * flag and icon before adding, so one call's settings do not carry into the next.
     */
    private MarkerOptions options;
    private List<Circle> mNFZCircleList = new ArrayList<Circle>();
    /**
     * Running sum used only inside updateFlightDisEvent and reset to 0 after each display.
     */
    private float dist;
    /**
     * Drops grouping and keeps at most one decimal, e.g. 1234.56 is shown as 1234.6.
     */
    private DecimalFormat df = new DecimalFormat("##.#");
    private int mLoopCount;
    private boolean mLoopMode;

    /**
     * The lists are kept by reference, not copied, so later changes made here are visible to the
     * caller.
     */
    public GuideMapMarkerTool(Context context, RonToast toast, AMap aMap,
                              ArrayList<Marker> pfMarkerList, ArrayList<LatLng> pfLatLngList,
                              ArrayList<Polyline> pfPolylineList,
                              ArrayList<Float> pfFlightDisCTList,
                              TextView tv_flightdis,
                              ArrayList<Marker> erMarkerList, ArrayList<LatLng> erLatLngList,
                              ArrayList<Polyline> erPolylineList) {
        initGuideMap(aMap);
        this.aMap = aMap;
        this.context = context;
        this.txhToast = toast;
        this.mPfMarkerList = pfMarkerList;
        this.mPfLatLngList = pfLatLngList;
        this.mPfPolylineList = pfPolylineList;
        this.mPfFlightDisList = pfFlightDisCTList;
        this.mTv_flightdis = tv_flightdis;
        this.mErMarkerList = erMarkerList;
        this.mErLatLngList = erLatLngList;
        this.mErPolylineList = erPolylineList;
    }


    /**
     * The draggable flag set here is overwritten per call by the marker-adding methods, which each
     * set it explicitly.
     */
    private void initGuideMap(AMap aMap) {
        aMap.setOnMarkerDragListener(this);
        aMap.setOnMarkerClickListener(this);
        options = new MarkerOptions();
        options.draggable(true);

    }

    /**
     * Only stores the loop settings; nothing in this class reads them except the two getters.
     */
    public void setLoop(boolean loopState, int loopCount) {
        this.mLoopMode = loopState;
        this.mLoopCount = loopCount;
    }

    public boolean isLoop() {
        return mLoopMode;
    }

    public int getLoopCount() {
        return mLoopCount;
    }


    /**
     * Replaces any previous phone marker; anchor (0.5, 1) puts the bottom centre of the icon on
     * the position.
     */
    public void updatePeopleMarker(LatLng latLng) {
        if (mPeopleMarker != null)
            mPeopleMarker.remove();

        mPeopleMarker = aMap
                .addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 1f).draggable(false)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(context.getResources(), R.drawable.bluepoint))));
    }


    /**
     * When a plane marker exists, the argument is ignored and the rotation comes from the global
     * angles: with planeAngle 30 and mapAngle 10 the marker rotates by 10 + (-30) = -20.
     */
    public void setPlaneAngle(int angle) {
        planeAngle = 0 - angle;
        if (mPlaneMarker != null) {
            planeAngle = (float) -GlobalVariable.planeAngle;
            mapAngle = GlobalVariable.mapAngle;
            mPlaneMarker.setRotateAngle(mapAngle + planeAngle);
        }
    }

    /**
     * Stores the truncated argument as mapAngle; if a plane marker exists it is replaced by the
     * global map angle before rotating.
     */
    public void setPlaneAngle(float f) {
        mapAngle = (int) f;
        if (mPlaneMarker != null) {
            planeAngle = (float) -GlobalVariable.planeAngle;
            mapAngle = GlobalVariable.mapAngle;
            mPlaneMarker.setRotateAngle(mapAngle + planeAngle);
        }
    }

    //地图更新自动更新地图大小
    private void updateCamera() {
        // Collects every route position, including reference entry 0, into one bounds builder.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int j = 0; j < mPfLatLngList.size(); j++) {
            builder = builder.include(mPfLatLngList.get(j));//把所有点都include进去（LatLng类型）
        }
        builder.build();
    }


    /**
     * Renumbers every route marker in list order starting from 1, since i is incremented before
     * drawing; call after inserting or removing markers so labels match positions.
     */
    public void refreshPointNumber() {
        int i = 0;
        while (i < mPfMarkerList.size()) {
            Marker marker = mPfMarkerList.get(i);
            i++;
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(getBitMap(i)));
        }
    }

    /**
     * Converts using the display density and truncates, e.g. 10 dp at density 2.0 gives 20 px.
     */
    public static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }


    /**
     * Replaces any previous plane marker, centre-anchored so rotation turns it about its middle;
     * in map-rotate mode the global map rotation is added as an offset.
     */
    public void addPlaneMarker(LatLng position, boolean isMapRotateMode) {
        if (mPlaneMarker != null) {
            mPlaneMarker.remove();
        }
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 0.5f);
        options.position(position);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_plane));
        mPlaneMarker = aMap.addMarker(options);
        planeAngle = (float) -GlobalVariable.planeAngle;
        mapAngle = GlobalVariable.mapAngle;
        if (isMapRotateMode) {
            mPlaneMarker.setRotateAngle(planeAngle + GlobalVariable.mapRotate);//偏移
        } else {
            mPlaneMarker.setRotateAngle(planeAngle);
        }
    }

    //加载禁飞区
    public void addNoFlyZoneMarker(List<NoFlyZoneBean> bean) {
        // Removes every circle drawn by the previous call so zones are never duplicated.
        if (!mNFZCircleList.isEmpty()) {
            Iterator<Circle> iterator = mNFZCircleList.iterator();
            while (iterator.hasNext()) {
                iterator.next().remove();
            }
            mNFZCircleList.clear();
        }
        Iterator<NoFlyZoneBean> iterator = bean.iterator();
        while (iterator.hasNext()) {
            NoFlyZoneBean noFlyZoneBean = iterator.next();
            // Each zone centre goes through GPSTranslateGuide.transform2Mars before use; the
            // radius is taken from the bean, and the fill is red at alpha 50.
            Circle addCircle = aMap.addCircle(new CircleOptions()
                    .center(GPSTranslateGuide.transform2Mars(noFlyZoneBean.getLatitude(),
                            noFlyZoneBean.getLongitude()))
                    .radius(noFlyZoneBean.getRadius())
                    .fillColor(Color.argb(50, 255, 0, 0))
                    .strokeColor(Color.argb(120, 255, 0, 0))
                    .strokeWidth(1));
            mNFZCircleList.add(addCircle);
        }
    }


    /**
     * Decodes the waypoint icon anew on each call and copies it to a mutable ARGB_8888 bitmap so
     * the number can be painted on it.
     */
    public Bitmap getBitMap(int drawNumber) {
        Bitmap b = BitmapFactory
                .decodeResource(context.getResources(), R.drawable.path_planning_point)
                .copy(Bitmap.Config.ARGB_8888, true);
        //得到另一张与bitmap相同宽高的bitmap对象
        Bitmap bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight());
        //将bitmap放置到canvas画布中
        Canvas canvas = new Canvas(bitmap);
        //创建画笔TextPaint
        TextPaint tp = new TextPaint();
        tp.setAntiAlias(true);                  //防止边缘锯齿
        tp.setColor(Color.rgb(226, 138, 34));   //画笔颜色-orange
        tp.setTextSize(35f);                    //字体大小
        tp.setFakeBoldText(true);     //粗体
        tp.setTextAlign(Paint.Align.CENTER);    //居中


        // Text is centred horizontally, and the y value is the text baseline, so the digits sit
        // just above the vertical middle.
        canvas.drawText(String.valueOf(drawNumber), canvas.getWidth() / 2, canvas.getHeight() / 2, tp);
        return bitmap;
    }


    //新建航线点
    public Marker addPfMarker(LatLng latLng, int flightPointNumber) {
        // The caller stores the returned marker in mPfMarkerList; anchor (0.5, 1) puts the icon
        // tip on the point.
        options.anchor(0.5f, 1.0f).position(latLng).draggable(true)
                .icon(BitmapDescriptorFactory.fromBitmap(getBitMap(flightPointNumber)));
        return aMap.addMarker(options);
    }

    //终点标记
    public Marker addEndMarker(LatLng latLng) {
        // Not draggable, so it never reaches the drag handlers.
        if (mFlagMarker != null)
            mFlagMarker.remove();
        options.anchor(0.5f, 1f).position(latLng).draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_end_point_activity));
        mFlagMarker = aMap.addMarker(options);
        return mFlagMarker;
    }

    /**
     * 更新表示旗杆状态的Marker
     *
     * @param center
     * @return
     */
    public Marker updateFlagMarker(LatLng center) {
        // Builds a two-frame marker that alternates between the active and default flag icons
        // every 20 frames; screens wider than 2000 px use a different anchor offset.
        if (mFlagMarker != null)
            mFlagMarker.remove();

        if (mBitmapList != null && !mBitmapList.isEmpty())
            mBitmapList.clear();

        /** gc回收指示，是否把清空的回收*/
        System.gc();
        mFlagesource = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_end_point_activity);
        mBlanksource = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_end_point_default);

        mBitmapList = new ArrayList<>();
        mBitmapList.add(mFlagesource);
        mBitmapList.add(mBlanksource);
        if (UavStaticVar.screenWidth > 2000)
            mFlagMarker = aMap.addMarker(new MarkerOptions()
                    .position(center)
                    .anchor(0.9f, 1.5f)
                    .period(20)
                    .icons(mBitmapList));
        else
            mFlagMarker = aMap.addMarker(new MarkerOptions()
                    .position(center)
                    .anchor(0.5f, 1f)
                    .period(20)
                    .icons(mBitmapList));


        return mFlagMarker;
    }

    /**
     * 添加电子围栏顶点Marker
     *
     * @param latLng
     * @return
     */
    public Marker addErMarker(LatLng latLng) {
        options.anchor(0.5f, 1.0f).position(latLng)
                .draggable(true)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_fence_point));
        return aMap.addMarker(options);
    }


    //虚线航迹连线
    public Polyline addPolyDottedLine(LatLng start, LatLng end) {
        // Dotted orange line used for route segments and for fence edges while the fence is open.
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.add(start, end)
                .width(10)
                .color(Color.rgb(255, 121, 24))
                .setDottedLine(true);
        return aMap.addPolyline(polylineOptions);
    }

    //实线航迹连线
    public Polyline addPolySolidLine(LatLng start, LatLng end) {
        // Solid orange line used for fence edges while the fence is closed.
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.add(start, end)
                .width(10)
                .color(Color.rgb(255, 121, 24))
                .setDottedLine(false);
        return aMap.addPolyline(polylineOptions);
    }

    //航线覆盖
    public void drawpolygonCover() {
        // Fills the fence polygon from mErLatLngList, not the route list, replacing the previous
        // one.
        if (polygon != null) {
            polygon.remove();
        }

        PolygonOptions options;
        options = new PolygonOptions();
        options.strokeWidth(5).strokeColor(Color.argb(0x66, 0xff, 0x79, 0x18))
                .fillColor(Color.argb(0x16, 0xe2, 0x8a, 0x22));
        for (int i = 0; i < mErLatLngList.size(); i++) {
            options.add(mErLatLngList.get(i));
        }

        polygon = aMap.addPolygon(options);
    }

    //  删除航线覆盖
    public void cleanPolygonCover() {
        if (polygon != null) {
            polygon.remove();
        }
    }


    /**
     * 描述：判断一个点是否在多边形内。
     * 方法：求解通过该点的射线与多边形各边的交点
     * 结论：单边交点为奇数，成立!
     * 参数：
     * mPointList 多边形顶点集合
     * target     判断点
     */
    public boolean isPolygonContainsPoint(List<LatLng> mPointList, LatLng target) {
        // Ray casting: j trails i, so the first edge checked is last-to-first. For a 2x2 square
        // with corners at (0,0),(2,0),(2,2),(0,2) in (lon,lat) and target (1,1), only the bottom
        // and top edges straddle longitude 1; their latitudes at lon 1 are 0 and 2, only 2 is
        // above 1, so nCross is 1 and the result is true. An empty list returns false.
        int nCross = 0;
        for (int i = 0, j = mPointList.size() - 1; i < mPointList.size(); j = i++) {

            // 一条边的两个顶点
            double px0 = mPointList.get(i).longitude;
            double py0 = mPointList.get(i).latitude;
            double px1 = mPointList.get(j).longitude;
            double py1 = mPointList.get(j).latitude;

            // The strict comparisons guarantee px0 != px1 inside this branch, so the division
            // cannot be by zero.
            if (((px0 > target.longitude)) != ((px1 > target.longitude))) {// 表示点的经度介于边的两个端点经度之间
                // 根据两点坐标，计算直线方程，计算交点纬度
                double x = (py1 - py0) * (target.longitude - px0) / (px1 - px0) + py0;
                if (target.latitude < x) {// 只取单方向的交点
                    nCross++;
                }
            }
        }
        // 单边交点为偶数，点在多边形之外 ---
        return (nCross % 2 == 1);
    }

    public boolean isPolygonIntersect(List<LatLng> mPointList) {
        if (mPointList.size() > 3) {
            for (int i = 0; i < mPointList.size(); i++) {
            }
        }
        return false;
    }


    /**
     * FP为你规划模式
     * ER:电子围栏模式
     */
    private int isPfMode;
    /**
     * Position of the dragged marker at drag start, restored by BackDraggablePoint; if the marker
     * is not found in the lists, the previous value remains.
     */
    private LatLng curMarkerPosition;

    public void isPfMode(int isPfMode) {
        this.isPfMode = isPfMode;
    }

    /**
     * 拖动开始时震动提示，并记录被拖动点的原始位置
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        ToolManager.VibratoSet(context);

        if (isPfMode == 1) {// 判断如果是FG为您规划模式
            for (int i = 0; i < mPfMarkerList.size(); i++) {
                if (marker.equals(mPfMarkerList.get(i))) {
                    // Offset by one because route entry 0 has no marker.
                    curMarkerPosition = mPfLatLngList.get(i + 1);// 因为第一个mPfLatLngList.get(0)是视距之内
                }
            }
        } else if (isPfMode == 2) {// 判断如果是ER:电子围栏模式
            for (int i = 0; i < mErMarkerList.size(); i++) {
                if (marker.equals(mErMarkerList.get(i))) {
                    curMarkerPosition = mErLatLngList.get(i);
                }
            }
        }
    }


    @Override
    public void onMarkerDrag(Marker marker) {
        // Called repeatedly during a drag, so lines and distances follow the finger.
        drawTrackLine(marker);
    }


    /**
     * 拖动结束时，若当前状态不允许拖动或超出有效范围，则回退到原位置
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        // While the fragment is in any of the listed states every drag is undone. Otherwise a
        // route marker ending more than fp_validityRange metres from entry 0 is undone; fence
        // drags are never range-checked.
        if (GuideMapFragment.isWayPointMode_state == 1
                || GuideMapFragment.isWayPointMode_state == 2
                || GuideMapFragment.isElectronicRail_state == 1
        ) {
            BackDraggablePoint(marker);

        } else {
            if (isPfMode == 1) {// 判断如果是FG为您规划模式
                if (AMapUtils.calculateLineDistance(mPfLatLngList.get(0), marker.getPosition()) > GuideMapFragment.fp_validityRange) {
                    BackDraggablePoint(marker);
                }
            }

        }


    }

    /**
     * 回退至初始位置 *
     */
    private void BackDraggablePoint(Marker marker) {
        // Moving the marker back and then redrawing keeps the position lists, lines and distances
        // consistent with the restored position.
        marker.setPosition(curMarkerPosition);
        GduApplication.getSingleApp().show(context.getString(R.string.Label_Map_FlightRoute_flightpoit_invalidation));
        drawTrackLine(marker);

    }

    /**
     * Dispatches on isPfMode; values other than 1 or 2 redraw nothing.
     */
    private void drawTrackLine(Marker marker) {
        if (isPfMode == 1) {// 判断如果是FG为您规划模式
            drawFP(marker);
        } else if (isPfMode == 2) {// 判断如果是ER:电子围栏模式
            drawER(marker);
        }
    }


    private void drawFP(Marker marker) {
        /**  如果超出有效范围，显示警示圆，否则显示正常圆 */
        outofrangeCircle(AMapUtils.calculateLineDistance(mPfLatLngList.get(0), marker.getPosition()) > GuideMapFragment.fp_validityRange);


        for (int i = 0; i < mPfMarkerList.size(); i++) {
            if (marker.equals(mPfMarkerList.get(i))) {
                mPfLatLngList.set(i + 1, marker.getPosition());
                mPfPolylineList.get(i).remove();//删除前一条连线
                mPfPolylineList.set(i, addPolyDottedLine(mPfLatLngList.get(i), mPfLatLngList.get(i + 1)));//画虚线

                if (i < mPfMarkerList.size() - 1) {
                    mPfPolylineList.get(i + 1).remove();//删除后一条连线
                    mPfPolylineList.set(i + 1, addPolyDottedLine(mPfLatLngList.get(i + 1), mPfLatLngList.get(i + 2)));//虚线
                }
                updateFlightDisEvent(i, marker);
                return;
            }
        }
    }


    //电子围栏模式具有差异
    private void drawER(Marker marker) {
        for (int i = 0; i < mErMarkerList.size(); i++) {
            if (marker.equals(mErMarkerList.get(i))) {
                /**此时被拖动的是第i个点，把被拖动的点的坐标更新为新坐标*/
                mErLatLngList.set(i, marker.getPosition());//更新集合中的坐标点
                // With a single vertex only its position is stored; there are no lines to redraw.
                if (mErMarkerList.size() > 1) {//一个以上点才进行画线操作
                    if (GuideMapFragment.isElectronicRail_state == 1) {// 判断为电子围栏拍照模式在绘制过程中直接闭合
                        if (i == mErMarkerList.size() - 1) {// 处于最后一个点直接闭合
                            mErPolylineList.get(i).remove();//最后一条线
                            mErPolylineList.set(i, addPolySolidLine(mErLatLngList.get(i), mErLatLngList.get(0)));
                        } else {
                            mErPolylineList.get(i).remove();
                            mErPolylineList.set(i, addPolySolidLine(mErLatLngList.get(i), mErLatLngList.get(i + 1)));
                        }
                    } else {
                        // An open fence has one line fewer than vertices, so the last vertex has
                        // no following line.
                        if (i < mErPolylineList.size()) {// 处于最后无需下一条线
                            mErPolylineList.get(i).remove();
                            mErPolylineList.set(i, addPolyDottedLine(mErLatLngList.get(i), mErLatLngList.get(i + 1)));
                        }
                    }


                    if (GuideMapFragment.isElectronicRail_state == 1) {// 判断为电子围栏拍照模式在绘制过程中直接闭合
                        if (i == 0) {// 处于第一个点 需要重画闭合线
                            mErPolylineList.get(mErPolylineList.size() - 1).remove();
                            mErPolylineList.set(mErPolylineList.size() - 1, addPolySolidLine(mErLatLngList.get(i), mErLatLngList.get(mErLatLngList.size() - 1)));
                        } else {
                            mErPolylineList.get(i - 1).remove();
                            mErPolylineList.set(i - 1, addPolySolidLine(mErLatLngList.get(i), mErLatLngList.get(i - 1)));// 画前一条线
                        }
                    } else {
                        if (i > 0) {// 不是第一个点时需重新画前一条线
                            mErPolylineList.get(i - 1).remove();
                            mErPolylineList.set(i - 1, addPolyDottedLine(mErLatLngList.get(i), mErLatLngList.get(i - 1)));// 画前一条线
                        }
                    }
                }
                return;
            }
        }
    }


    /**
     * 更新航点，并且刷新航线总长
     *
     * @param number
     * @param marker
     */
    private void updateFlightDisEvent(int number, Marker marker) {
        // Dragging marker n changes line n (from entry n) and, if a later marker exists, line n+1
        // (to entry n+2); the total is then recomputed from scratch.
        if (number == 0) {
            mPfFlightDisList.set(number, AMapUtils.calculateLineDistance(mPfLatLngList.get(0), marker.getPosition()));
            if (mPfMarkerList.size() > 1) {// 点后一点跟随
                mPfFlightDisList.set(number + 1, AMapUtils.calculateLineDistance(marker.getPosition(), mPfLatLngList.get(number + 2)));
            }
            BBLog.LogE("updateFlightDisEvent-1", AMapUtils.calculateLineDistance(mPfLatLngList.get(0), marker.getPosition()) + "");
        } else if (number == mPfMarkerList.size() - 1) {// 如果是最后一个点，只会影响当前点距离
            BBLog.LogE("updateFlightDisEvent-2", AMapUtils.calculateLineDistance(mPfLatLngList.get(0), marker.getPosition()) + "");
            mPfFlightDisList.set(number, AMapUtils.calculateLineDistance(mPfLatLngList.get(number), marker.getPosition()));
        } else {
            BBLog.LogE("updateFlightDisEvent-3", AMapUtils.calculateLineDistance(mPfLatLngList.get(0), marker.getPosition()) + "");
            // 点后一点跟随
            if (number != mPfMarkerList.size() - 1) {
                mPfFlightDisList.set(number + 1, AMapUtils.calculateLineDistance(marker.getPosition(), mPfLatLngList.get(number + 2)));//计算当前航点与之后航点的距离
            }
            mPfFlightDisList.set(number, AMapUtils.calculateLineDistance(marker.getPosition(), mPfLatLngList.get(number)));//计算当前航点与之前航点的距离

        }
        // E.g. segments 100, 250.3 and 80.4 sum to about 430.7, displayed as "430.7" followed by
        // the unit suffix from StringUtils.getUnit.
        for (int i = 0; i < mPfFlightDisList.size(); i++)
            dist += mPfFlightDisList.get(i).floatValue();
        String distParameter = StringUtils.getUnit();
        mTv_flightdis.setText((df.format(dist) + distParameter));
        dist = 0;
    }

    //手机坐标点|预警范围圆形|有效范围圆形
    private LatLng currentphoneLatlng;
    /**
     * Both circles come from setParameter; the warning circle is created lazily in
     * outofrangeCircle if it was not supplied.
     */
    private Circle warning_circle;
    private Circle normal_circle;

    public void setParameter(LatLng currentphoneLatlng, Circle warning_circle, Circle normal_circle) {
        this.currentphoneLatlng = currentphoneLatlng;
        this.warning_circle = warning_circle;
        this.normal_circle = normal_circle;
    }

    /**
     * normal_circle is used without a null check, so setParameter must be called with a circle
     * first; a lazily created warning circle is centred on currentphoneLatlng with radius
     * fp_validityRange.
     */
    public void outofrangeCircle(boolean isRed) {
        if (warning_circle == null)
            warning_circle = aMap.addCircle(new CircleOptions().center(currentphoneLatlng)
                    .radius(GuideMapFragment.fp_validityRange).fillColor(Color.argb(0x1a, 255, 199, 65))
                    .strokeColor(Color.argb(0x66, 255, 199, 65)).strokeWidth(2));

        if (isRed) {// 超出范围时显示预警圆
            warning_circle.setVisible(true);
            normal_circle.setVisible(false);
        } else {
            normal_circle.setVisible(true);
            warning_circle.setVisible(false);
        }
    }


    /**
     * Returning true marks every marker click as handled, so the map's default click handling for
     * markers does not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }

    /**
     * 检查有没有交叉
     *
     * @return 有交叉返回false，否则返回true
     */
    public boolean judgeIsPolygon(ArrayList<LatLng> latLngs) {
        if (latLngs != null && latLngs.size() >= 4) {
            List<Point> pointList = new ArrayList<Point>();
            for (int i = 0; i < latLngs.size(); i++) {
                int x = (int) (latLngs.get(i).longitude * 10000000);
                int y = (int) (latLngs.get(i).latitude * 10000000);
                pointList.add(new Point(x, y));
            }
            // For each edge i, its adjacent edge is checked first, then every non-adjacent edge
            // from i+2 onward.
            for (int i = 0; i < pointList.size(); i++) {/**判断最后两条线相交时*/
                if (i == pointList.size() - 2) {
                    if (judgeIsIntersect(pointList.get(i), pointList.get(i + 1), pointList.get(i + 1), pointList.get(0)) == 1) {
                        return false;
                    }
                } else if (i == pointList.size() - 1) {
                    if (judgeIsIntersect(pointList.get(i), pointList.get(0), pointList.get(0), pointList.get(1)) == 1) {
                        return false;
                    }
                } else {
                    if (judgeIsIntersect(pointList.get(i), pointList.get(i + 1), pointList.get(i + 1), pointList.get(i + 2)) == 1) {
                        return false;
                    }
                }
                for (int j = i + 2; j < pointList.size(); j++) {/**判断不相邻的两条线相交时*/
                    // Edge 0 and the last edge share vertex 0, so this pair is skipped.
                    if (i == 0 && j == pointList.size() - 1) {
                        continue;
                    }
                    if (judgeIsIntersect(pointList.get(i), pointList.get(i + 1), pointList.get(j), pointList.get((j + 1) % pointList.size())) == 1) {
                        return false;
                    }
                }
                if (i == pointList.size() - 1)
                    return true;
            }
        }
        return true;
    }

    /**
     * 判断是否相交
     *
     * @param p0
     * @param p1
     * @param p2
     * @param p3
     * @return 1:相交, -1:不相交 , 2:相交于端点
     */
    public int judgeIsIntersect(Point p0, Point p1, Point p2, Point p3) {

        Point p = new Point();
        double den = (double) (p1.y - p0.y) * (p2.x - p3.x) - (double) (p1.x - p0.x) * (p2.y - p3.y);
        // A zero denominator means the segments are parallel or collinear; both cases are reported
        // as not intersecting.
        if (den == 0) {
            return -1;
        }
        // Coordinates are truncated to int, so the point may differ from the exact intersection by
        // up to one unit.
        p.set((int) (((double) (p1.x - p0.x) * (p2.x - p3.x) * (p2.y - p0.y) - (double) p2.x * (p1.x - p0.x) * (p2.y - p3.y) + (double) p0.x * (p1.y - p0.y) * (p2.x - p3.x)) / den),
                (int) (((double) (p1.y - p0.y) * (p2.y - p3.y) * (p2.x - p0.x) - (double) p2.y * (p1.y - p0.y) * (p2.x - p3.x) + (double) p0.y * (p1.x - p0.x) * (p2.y - p3.y)) / -den));

        // Each product is at most zero only when the coordinate lies between the two endpoints of
        // a segment.
        if ((((double) p.x - p0.x) * ((double) p.x - p1.x) <= 0) && (((double) p.x - p2.x) * ((double) p.x - p3.x) <= 0)
                && (((double) p.y - p0.y) * ((double) p.y - p1.y) <= 0) && (((double) p.y - p2.y) * ((double) p.y - p3.y) <= 0)) {

            // Checks whether the inputs share an endpoint, not whether the computed point equals
            // one.
            if ((p0.x == p2.x && p0.y == p2.y) || (p0.x == p3.x && p0.y == p3.y)
                    || (p1.x == p2.x && p1.y == p2.y) || (p1.x == p3.x && p1.y == p3.y)) {
                YhLog.LogE("线段相交于端点上");
                return 2;
            }
            YhLog.LogE("线段相交于点(" + p.x + "," + p.y + ")！");
            return 1;//'相交
        }
        return -1;//'不相交
    }


}
