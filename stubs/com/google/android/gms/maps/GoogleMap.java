// Stand-in for the Google Maps SDK map object GoogleMap (the SDK's renderer and Play services cannot run on the JVM): a plain map keeping markers, routes, map type, camera and settings.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {
    public interface OnMapClickListener { void onMapClick(LatLng point); }

    public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    public static final float MIN_ZOOM = 0f, MAX_ZOOM = 21f;

    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> routes = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    public int mapType = 1;
    public boolean myLocationEnabled;
    /** Camera: the view centre and the Web-Mercator zoom (world = 256 * 2^zoom px). */
    public LatLng target = new LatLng(0, 0);
    public float zoom = 2f;
    public OnMapClickListener clickListener;
    public OnMapLongClickListener longClickListener;
    /** The view showing this map (set by SupportMapFragment), redrawn on every change; may be null. */
    public View view;

    public void setMapType(int type) { mapType = type; redraw(); }

    public void setMyLocationEnabled(boolean on) { myLocationEnabled = on; }

    public void setOnMapClickListener(OnMapClickListener l) { clickListener = l; }

    public void setOnMapLongClickListener(OnMapLongClickListener l) { longClickListener = l; }

    public UiSettings getUiSettings() { return uiSettings; }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        redraw();
    }

    /** No animation here: the camera jumps at once, then the callback (may be null) hears onFinish. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, this);
        markers.add(m);
        redraw();
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline r = new Polyline(options, this);
        routes.add(r);
        redraw();
        return r;
    }

    /** Asks the view (if any) to draw again; safe from any thread. */
    public void redraw() { if (view != null) view.postInvalidate(); }
}
