/*
 * Draws and edits flight-planning overlays on a GoogleMap: the aircraft icon, no-fly-zone circles,
 * numbered waypoint markers, fence markers with their connecting lines and polygon, and the range
 * circles around the phone. The waypoint (Pf) and fence (Er) lists come from the caller and are
 * edited in place, so the caller and this class share them and must keep them aligned. In that
 * layout Pf point i+1 belongs to Pf marker i and ends Pf polyline i, while Er point i belongs to
 * Er marker i. isPfMode chooses which set the drag handlers edit: on each drag the start position
 * is saved, the touched segments and the total distance are redrawn on every move, and on drop the
 * marker may snap back.
 */
package com.evralix.mvp_view.flightRouteplan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

import com.evralix.beans.NoFlyZoneBean;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.util.StringUtils;
import com.evralix.util.ToolManager;
import com.evralix.views.RonToast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both map listeners so initGuideMap can register this one instance for drags and
 * clicks.
 */
public class GoogleMapMarkerTool implements GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener {

    private GoogleMap googleMap;
    /**
     * A single MarkerOptions is reused by addPfMarker, addEndMarker and addErMarker. Each of them
     * sets anchor, position, draggable and icon, so no setting carries over from one marker to the
     * next.
     */
    private MarkerOptions options;

    public Marker mFlagMarker;
    private BitmapDescriptor mBlanksource, mFlagesource;
    /**
     * Supplied through setParameter; if warning_circle is still null, outofrangeCircle creates it
     * on first use.
     */
    private Circle normal_circle, warning_circle;
    private Polygon polygon;

    private Context           context;
    /**
     * Used only as the centre of the warning circle that outofrangeCircle creates.
     */
    private LatLng            currentphoneLatlng;
    private ArrayList<Marker> mPfMarkerList, mErMarkerList;
    private ArrayList<LatLng>    mPfLatLngList, mErLatLngList;
    private ArrayList<Polyline>  mPfPolylineList, mErPolylineList;
    private ArrayList<Double> mPfFlightDisList;
    private ArrayList<BitmapDescriptor> mBitmapList;

    private TextView mTv_flightdis;
    /**
     * Position of the dragged marker when the drag began; BackDraggablePoint moves the marker back
     * here.
     */
    private LatLng   curMarkerPosition;
    /**
     * isPfMode 1 makes the drag handlers edit the Pf lists and 2 the Er lists; any other value
     * makes onMarkerDragStart and drawTrackLine skip all list work.
     */
    private int      isPfMode, mLoopCount;
    private boolean mLoopMode;
    /**
     * Sets whether waypoint and fence markers created from now on can be dragged.
     */
    private boolean mMarkerMove = true;
    /**
     * Formats the total distance with at most one decimal, e.g. 1234.56 becomes "1234.6" and 430.0
     * becomes "430".
     */
    private DecimalFormat df = new DecimalFormat("##.#");
    /**
     * dist is only a scratch sum for updateFlightDisEvent and is reset to 0 after each use.
     */
    private float
            dist = 0,
            planeAngle = 0,
            mapAngle = 0;

    private Marker mPeopleMarker;
    private Marker mPlaneMarker;
    /**
     * Kept so that the next addNoFlyZoneMarker call can remove the circles drawn by the previous
     * one.
     */
    private List<Circle> mNFZCircleList = new ArrayList<>();

    @SuppressWarnings("SuspiciousNameCombination")
    public GoogleMapMarkerTool(Context context, RonToast ToastUtils, GoogleMap googleMap,
                               ArrayList<Marker> mPfMarkerList, ArrayList<LatLng> mPfLatLngList,
                               ArrayList<Polyline> mPfPolylineList, ArrayList<Double> mPfFlightDisList,
                               TextView mTv_flightdis, ArrayList<Marker> mErMarkerList,
                               ArrayList<LatLng> mErLatLngList, ArrayList<Polyline> mErPolylineList) {
        // Registers the listeners and builds the shared options before any other field is
        // assigned.
        initGuideMap(googleMap);
        this.googleMap = googleMap;

        this.context = context;
        this.mPfMarkerList = mPfMarkerList;
        this.mPfLatLngList = mPfLatLngList;
        this.mPfPolylineList = mPfPolylineList;
        this.mPfFlightDisList = mPfFlightDisList;
        this.mTv_flightdis = mTv_flightdis;
        this.mErMarkerList = mErMarkerList;
        this.mErLatLngList = mErLatLngList;
        this.mErPolylineList = mErPolylineList;
    }

    private void initGuideMap(GoogleMap googleMap) {

        googleMap.setOnMarkerDragListener(this);
        googleMap.setOnMarkerClickListener(this);
        options = new MarkerOptions().draggable(true);
    }


    /*
     * 添加图像标记
     *
     * */

    public void addPlaneMarker(LatLng point, boolean isSmallMap) {
        // Only one plane icon exists at a time, so the previous one is removed before the new one
        // is considered.
        if (mPlaneMarker != null) mPlaneMarker.remove();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.position(point);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_plane));
        // When satellite_drone is 8 or less, the old icon is still removed but no new one is
        // drawn.
        if (GlobalVariable.satellite_drone > 8) {
            mPlaneMarker = googleMap.addMarker(markerOptions);
            // The heading is negated before it is used as the marker rotation. On the small map
            // GlobalVariable.mapRotate is added, e.g. a planeAngle of 30 and a mapRotate of 10
            // give a rotation of -20.
            planeAngle = -(float)GlobalVariable.planeAngle;
            mapAngle = GlobalVariable.mapAngle;
            if (isSmallMap)
                mPlaneMarker.setRotation(planeAngle + GlobalVariable.mapRotate);
            else {
                mPlaneMarker.setRotation(planeAngle);
            }
        }
    }

    public void addNoFlyZoneMarker(List<NoFlyZoneBean> noFlyZoneBeans) {
        // Each call replaces the full set of zones rather than adding to it.
        if (!mNFZCircleList.isEmpty()) {
            for (Circle c : mNFZCircleList) {
                c.remove();
            }
            mNFZCircleList.clear();
        }
        // A null list just clears the zones; each bean becomes a red circle with fill alpha 50 and
        // stroke alpha 120, sized by its radius.
        if (noFlyZoneBeans != null)
            for (int i = 0; i < noFlyZoneBeans.size(); i++) {
                NoFlyZoneBean noFlyZoneBean = noFlyZoneBeans.get(i);
                Circle circle = googleMap.addCircle(
                        new CircleOptions()
                                .center(new LatLng(noFlyZoneBean.getLatitude(), noFlyZoneBean.getLongitude()))
                                .radius(noFlyZoneBean.getRadius())
                                .fillColor(Color.argb(50, 255, 0, 0))
                                .strokeColor(Color.argb(120, 255, 0, 0))
                                .strokeWidth(1));
                mNFZCircleList.add(circle);
            }
    }

    /**
     * Only markers created after this call are affected; markers already on the map keep their
     * draggable state.
     */
    public void MarkerIsMove(boolean move) {
        mMarkerMove = move;
        options.draggable(move);
    }

    public Bitmap getBitMap(int pointIdx) {
        // The decoded resource is copied as mutable ARGB_8888 so a Canvas can draw on it; the file
        // is decoded again on every call.
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.path_planning_point).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap newb = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight());
        Canvas canvas = new Canvas(newb);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.rgb(226, 138, 34));
        textPaint.setTextSize(35);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The y value is the text baseline, so the centred number sits slightly above the middle
        // of the icon.
        canvas.drawText(String.valueOf(pointIdx), canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);
        return newb;
    }


    /*
     * add waypoint marker
     *
     * */
    public Marker addPfMarker(LatLng point, int pointIdx) {
        // Anchor (0.5, 1.0) puts the bottom centre of the icon on the point.
        options.anchor(0.5f, 1.0f).position(point).draggable(mMarkerMove).icon(BitmapDescriptorFactory.fromBitmap(getBitMap(pointIdx)));
        return googleMap.addMarker(options);
    }


    /*
     * add endpoint marker
     *
     * */

    public Marker addEndMarker(LatLng point) {
        if (mFlagMarker != null) mFlagMarker.remove();
        // There is only ever one end flag, and it cannot be dragged whatever mMarkerMove says.
        options.anchor(0.5f, 1.0f).position(point).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_end_point_activity));
        mFlagMarker = googleMap.addMarker(options);
        return mFlagMarker;
    }


    public Marker addErMarker(LatLng point) {
        options.anchor(0.5f, 1.0f).position(point).draggable(mMarkerMove).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_fence_point));
        return googleMap.addMarker(options);
    }


    /*
     * short points to display dashed Routes
     *
     * */

    public Polyline addPolyDottedLine(LatLng source, LatLng destination) {
        PolylineOptions polylineOpt = new PolylineOptions();
        // Orange line of width 10 drawn as a geodesic curve; it differs from addPolySolidLine only
        // in that flag.
        polylineOpt.add(source, destination).width(10).color(Color.rgb(255, 121, 24)).geodesic(true); //线路属性
        return googleMap.addPolyline(polylineOpt);
    }


    /**
     * short points to display solid Route
     *
     **/

    public Polyline addPolySolidLine(LatLng source, LatLng destination) {
        PolylineOptions polylineOpt = new PolylineOptions();
        polylineOpt.add(source, destination).width(10).color(Color.rgb(255, 121, 24)).geodesic(false); //线路属性
        return googleMap.addPolyline(polylineOpt);
    }

    public void drawpolygonCover() {
        // The polygon is rebuilt from every fence point in list order, and the previous one is
        // removed first.
        if (polygon != null) polygon.remove();
        PolygonOptions polygonOpt = new PolygonOptions();
        polygonOpt.strokeWidth(5).strokeColor(Color.argb(102, 255, 121, 24)).fillColor(Color.argb(22, 226, 138, 34));
        for (int i = 0; i < mErLatLngList.size(); i++) {
            polygonOpt.add(mErLatLngList.get(i));
        }

        polygon = googleMap.addPolygon(polygonOpt);
    }

    public void cleanPolygonCover() {
        if (polygon != null) polygon.remove();
    }

    /**
     * Ray-casting test that counts crossings of a scan line at the point's longitude with each
     * edge j→i. Edges of equal longitude are skipped, and the half-open range min ≤ lon < max
     * keeps a vertex shared by two edges from being counted twice. Example with (lat, lon) corners
     * (0,0), (2,0), (2,2), (0,2) and the point (1,1): only edge (0,2)→(0,0) crosses, at lat 0, and
     * edge (2,0)→(2,2) crosses, at lat 2. Only lat 2 is above 1, so there is one crossing, which
     * means inside. An empty list gives 0 crossings, which means outside.
     */
    public boolean isPolygonContainsPoint(List<LatLng> listPoint, LatLng pox) {
        int nCross = 0;
        for (int i = 0, j = listPoint.size() - 1; i < listPoint.size(); j = i++) {
            // 求解 y=p.y 与 p1 p2 的交点

            // p1p2 与 y=p0.y平行
            if (listPoint.get(i).longitude == listPoint.get(j).longitude)
                continue;

            // 交点在p1p2延长线上
            if (pox.longitude < Math.min(listPoint.get(i).longitude, listPoint.get(j).longitude))
                continue;

            // 交点在p1p2延长线上
            if (pox.longitude >= Math.max(listPoint.get(i).longitude, listPoint.get(j).longitude))
                continue;

            // 求交点的 X 坐标
            double x = (pox.longitude - listPoint.get(i).longitude) * (listPoint.get(j).latitude - listPoint.get(i).latitude) / (listPoint.get(j).longitude - listPoint.get(i).longitude) + listPoint.get(i).latitude;
            // 只统计单边交点
            if (x > pox.latitude)
                nCross++;
        }

        return nCross % 2 == 1;// 奇数在内，偶数在外

    }

    public boolean isPolygonIntersect(List<LatLng> listPoint) {
        if (listPoint.size() > 3) {
            for (int i = 0; i < listPoint.size(); i++) {
            }
        }

        return false;
    }

    /*
     * judge PF mode
     */

    public void isPfMode(int isPfMode) {
        this.isPfMode = isPfMode;
    }


    @Override
    public void onMarkerDragStart(Marker dragMarker) {
        ToolManager.VibratoSet(context);

        // Saves the start position; the Pf lookup uses i + 1 because Pf point 0 is the origin and
        // has no marker. When no marker matches, the position from the previous drag is kept.
        if (isPfMode == 1) {
            for (int i = 0; i < mPfMarkerList.size(); i++) {
                if (dragMarker.equals(mPfMarkerList.get(i))) {
                    curMarkerPosition = mPfLatLngList.get(i + 1);
                }
            }
        } else if (isPfMode == 2) {
            for (int i = 0; i < mErMarkerList.size(); i++) {
                if (dragMarker.equals(mErMarkerList.get(i))) {
                    curMarkerPosition = mErLatLngList.get(i);
                }
            }
        }
    }


    @Override
    public void onMarkerDrag(Marker dragMarker) {
        // Lines and distances follow the finger on every move, not just on drop.
        drawTrackLine(dragMarker);
    }


    @Override
    public void onMarkerDragEnd(Marker dragMarker) {
        // While any of these GuideMapFragment states is set, every drag is undone on drop.
        // Otherwise only a waypoint dropped farther than fp_validityRange from Pf point 0 snaps
        // back, with a toast; fence drops are kept.
        if (GuideMapFragment.isWayPointMode_state == 1 || GuideMapFragment.isWayPointMode_state == 2 || GuideMapFragment.isElectronicRail_state == 1) {
            BackDraggablePoint(dragMarker);
        } else {
            if (isPfMode == 1) {
                if (getGoogleDistance(mPfLatLngList.get(0), dragMarker.getPosition()) > GuideMapFragment.fp_validityRange) {
                    GduApplication.getSingleApp()
                            .show(context.getString(R.string.Label_Map_FlightRoute_flightpoit_invalidation));
                    BackDraggablePoint(dragMarker);
                }
            }
        }
    }

    private void BackDraggablePoint(Marker dragMarker) {
        // Redrawing after the move puts the lists and lines back in line with the restored
        // position.
        dragMarker.setPosition(curMarkerPosition);
        drawTrackLine(dragMarker);
    }

    private void drawTrackLine(Marker dragMarker) {
        if (isPfMode == 1) {
            // Switches between the warning and normal circles as the marker crosses
            // fp_validityRange; normal_circle must already be set through setParameter.
            outofrangeCircle(getGoogleDistance(mPfLatLngList.get(0), dragMarker.getPosition()) > GuideMapFragment.fp_validityRange);

            for (int i = 0; i < mPfMarkerList.size(); i++) {
                if (dragMarker.equals(mPfMarkerList.get(i))) {
                    mPfLatLngList.set(i + 1, dragMarker.getPosition());

                    mPfPolylineList.get(i).remove();
                    mPfPolylineList.set(i, addPolyDottedLine(mPfLatLngList.get(i), mPfLatLngList.get(i + 1)));

                    // The last marker has no outgoing segment, so only its incoming line is
                    // redrawn.
                    if (i < mPfMarkerList.size() - 1) {
                        mPfPolylineList.get(i + 1).remove();
                        mPfPolylineList.set(i + 1, addPolyDottedLine(mPfLatLngList.get(i + 1), mPfLatLngList.get(i + 2)));
                    }
                    updateFlightDisEvent(i, dragMarker);
                    break;
                }
            }
        } else if (isPfMode == 2) {
            for (int i = 0; i < mErMarkerList.size(); i++) {
                if (dragMarker.equals(mErMarkerList.get(i))) {
                    mErLatLngList.set(i, dragMarker.getPosition());
                    // A lone fence point has no segments, so nothing is redrawn for it.
                    if (mErMarkerList.size() > 1) {
                        // 最后1段固定直线的情况
                        if (GuideMapFragment.isElectronicRail_state == 1) {
                            // In the closed state the last point's forward line runs back to point
                            // 0, closing the ring.
                            if (i == mErMarkerList.size() - 1) {
                                mErPolylineList.get(i).remove();
                                mErPolylineList.set(i, addPolySolidLine(mErLatLngList.get(i), mErLatLngList.get(0)));
                            } else {
                                mErPolylineList.get(i).remove();
                                mErPolylineList.set(i, addPolySolidLine(mErLatLngList.get(i), mErLatLngList.get(i + 1)));
                            }
                        } else {
                            // 多边形的情况，最后的一段需要按照设置画
                            if (i < mErPolylineList.size()) {
                                mErPolylineList.get(i).remove();
                                mErPolylineList.set(i, addPolyDottedLine(mErLatLngList.get(i), mErLatLngList.get(i + 1)));
                            }
                        }
                        // 根据不同的情况判断要不要移动线
                        if (GuideMapFragment.isElectronicRail_state == 1) {
                            // Backward line: in the closed state point 0's backward segment is the
                            // last polyline, joining point 0 to the last point; in the open state
                            // point 0 has none.
                            if (i == 0) {
                                mErPolylineList.get(mErPolylineList.size() - 1).remove();
                                mErPolylineList.set(mErPolylineList.size() - 1, addPolySolidLine(mErLatLngList.get(i), mErLatLngList.get(mErLatLngList.size() - 1)));
                            } else {
                                mErPolylineList.get(i - 1).remove();
                                mErPolylineList.set(i - 1, addPolySolidLine(mErLatLngList.get(i), mErLatLngList.get(i - 1)));
                            }
                        } else {
                            if (i > 0) {
                                mErPolylineList.get(i - 1).remove();
                                mErPolylineList.set(i - 1, addPolyDottedLine(mErLatLngList.get(i), mErLatLngList.get(i - 1)));
                            }
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Entry k of mPfFlightDisList is the length of segment k (point k→k+1), and dragging marker
     * curIdx moves point curIdx+1, so entries curIdx and curIdx+1 change. The entries are then
     * summed and shown, e.g. 100, 250 and 80 display "430" followed by StringUtils.getUnit().
     */
    private void updateFlightDisEvent(int curIdx, Marker dragMarker) {
        if (curIdx == 0) {
            // For the first marker, segment 0 starts at the origin, and segment 1 is updated only
            // if a next point exists.
            mPfFlightDisList.set(curIdx, getGoogleDistance(mPfLatLngList.get(0), dragMarker.getPosition()));
            if (mPfMarkerList.size() > 1) {
                mPfFlightDisList.set(curIdx + 1, getGoogleDistance(dragMarker.getPosition(), mPfLatLngList.get(curIdx + 2)));
            }
        } else if (curIdx == mPfMarkerList.size() - 1) {
            mPfFlightDisList.set(curIdx, getGoogleDistance(mPfLatLngList.get(curIdx), dragMarker.getPosition()));
        } else {
            if (curIdx != mPfMarkerList.size() - 1) {
                mPfFlightDisList.set(curIdx + 1, getGoogleDistance(dragMarker.getPosition(), mPfLatLngList.get(curIdx + 2)));
            }
            mPfFlightDisList.set(curIdx, getGoogleDistance(dragMarker.getPosition(), mPfLatLngList.get(curIdx)));
        }
        for (int i = 0; i < mPfFlightDisList.size(); i++) {
            dist += mPfFlightDisList.get(i);
        }
        mTv_flightdis.setText(df.format(dist) + StringUtils.getUnit());
        dist = 0;
    }

    // Great-circle distance in metres (spherical law of cosines)
    public double getGoogleDistance(LatLng source, LatLng destination) {
        // R is the Earth radius in kilometres, and the result is multiplied by 1000. Example: two
        // points on the equator 1° apart give an angle of 0.017453 rad, times 6371 times 1000,
        // about 111195 m.
        double R = 6371;
        double piDouble = Math.PI / 180;
        double lat1 = source.latitude * piDouble;
        double lat2 = destination.latitude * piDouble;
        double lon1 = source.longitude * piDouble;
        double lon2 = destination.longitude * piDouble;

        return Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * R * 1000;
    }

    /**
     * Must be called before the first waypoint drag, because outofrangeCircle uses normal_circle
     * without a null check. A null warning circle is allowed and gets created later.
     */
    public void setParameter(LatLng currentphoneLatlng, Circle warning_circle, Circle normal_Circle) {
        this.currentphoneLatlng = currentphoneLatlng;
        this.warning_circle = warning_circle;
        this.normal_circle = normal_Circle;
    }

    public void outofrangeCircle(boolean isout) {
        if (warning_circle == null) {
            // The lazily made warning circle is centred on currentphoneLatlng, and its radius is
            // fp_validityRange as it stood at creation.
            warning_circle = googleMap.addCircle(
                    new CircleOptions().center(currentphoneLatlng).radius(GuideMapFragment.fp_validityRange).fillColor(Color.argb(26, 255, 199, 65)).strokeColor(Color.argb(102, 255, 199, 65)).strokeWidth(2));
        }

        if (isout) {
            warning_circle.setVisible(true);
            normal_circle.setVisible(false);
        } else {
            normal_circle.setVisible(true);
            warning_circle.setVisible(false);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes every marker tap, so the map's default response (centring the
        // camera and opening an info window) does not happen.
        return true;
    }
}
