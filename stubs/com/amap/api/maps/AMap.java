/*
 * Stand-in for the AMap map SDK's AMap: keeps what the code puts on the map (markers,
 * polylines, camera, map type) so that it can be read back, and hands clicks and a
 * screenshot of the MapView to the code's listeners.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public static final int MAP_TYPE_SATELLITE = 2;

    private static final float MAX_ZOOM = 19;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }

    private final MapView mMapView;

    private final UiSettings mUiSettings = new UiSettings();

    private final List<Marker> mMarkers = new ArrayList<Marker>();

    private final List<Polyline> mPolylines = new ArrayList<Polyline>();

    private int mMapType = MAP_TYPE_NORMAL;

    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 10);

    private OnMapClickListener mClickListener;

    private OnMapLongClickListener mLongClickListener;

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    // the stand-in map draws no text layer
    public void setMapTextZIndex(int zIndex) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * The listeners get the camera's target, not the touched point; the AMap SDK reports the
     * position that was tapped.
     */
    boolean onClick(boolean longClick) {
        if (longClick && mLongClickListener != null) {
            mLongClickListener.onMapLongClick(mCamera.target);
            return true;
        }
        if (!longClick && mClickListener != null) {
            mClickListener.onMapClick(mCamera.target);
            return true;
        }
        return false;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Gives every marker ever added, on screen or not; the AMap SDK gives only the markers within
     * the current screen.
     */
    public List<Marker> getMapScreenMarkers() {
        return mMarkers;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    public List<Polyline> getPolylines() {
        return mPolylines;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            mCamera = new CameraPosition(update.target, Float.isNaN(update.zoom) ? mCamera.zoom : update.zoom);
            return;
        }
        // centre of the bounds, at the largest zoom (256 px tiles) that shows them in the given size
        LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
        double south = mercatorY(sw.latitude), north = mercatorY(ne.latitude);
        double lngFraction = (ne.longitude - sw.longitude) / 360;
        double latFraction = (north - south) / (2 * Math.PI);
        double zoom = Math.min(zoomToFit(update.width - 2 * update.padding, lngFraction),
                zoomToFit(update.height - 2 * update.padding, latFraction));
        LatLng centre = new LatLng(Math.toDegrees(Math.atan(Math.sinh((south + north) / 2))),
                (sw.longitude + ne.longitude) / 2);
        mCamera = new CameraPosition(centre, (float) Math.min(zoom, MAX_ZOOM));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }

    private static double zoomToFit(int pixels, double worldFraction) {
        return Math.log(Math.max(pixels, 1) / 256.0 / worldFraction) / Math.log(2);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        mMapView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(mMapView.getWidth(), 1),
                        Math.max(mMapView.getHeight(), 1), Bitmap.Config.ARGB_8888);
                mMapView.draw(new Canvas(bitmap));
                listener.onMapScreenShot(bitmap);
            }
        });
    }
}
