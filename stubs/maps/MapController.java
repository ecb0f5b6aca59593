// Stand-in for the Google Maps SDK map controller (the SDK's renderer and Play services cannot run on the JVM): a plain map keeping markers, routes, map type, camera and settings.
package maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import mapmodel.MapMarker;
import mapmodel.MapRoute;
import mapmodel.MarkerOptions2;
import mapmodel.RouteOptions;

public class MapController {
    public interface OnMapTapListener { void onMapTap(LatLng point); }

    public interface OnMapLongPressListener { void onMapLongPress(LatLng point); }

    public static final float MIN_ZOOM = 0f, MAX_ZOOM = 21f;

    public final List<MapMarker> markers = new ArrayList<>();
    public final List<MapRoute> routes = new ArrayList<>();
    public final MapUiSettings uiSettings = new MapUiSettings();
    public int mapType = 1;
    public boolean myLocationEnabled, compassEnabled, zoomControlsEnabled;
    /** Camera: the view centre and the Web-Mercator zoom (world = 256 * 2^zoom px). */
    public LatLng target = new LatLng(0, 0);
    public float zoom = 2f;
    public OnMapTapListener tapListener;
    public OnMapLongPressListener longPressListener;
    /** The view showing this map (set by SupportMapFragment), redrawn on every change; may be null. */
    public View view;

    public void setMapType(int type) { mapType = type; redraw(); }

    public void setMyLocationEnabled(boolean on) { myLocationEnabled = on; }

    public void setCompassEnabled(boolean on) { compassEnabled = on; }

    public void setZoomControlsEnabled(boolean on) { zoomControlsEnabled = on; }

    public void setMapTapListener(OnMapTapListener l) { tapListener = l; }

    public void setMapLongPressListener(OnMapLongPressListener l) { longPressListener = l; }

    public MapUiSettings getUiSettings() { return uiSettings; }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        redraw();
    }

    /** No animation here: the camera jumps at once, then onFinish (may be null) runs. */
    public void animateCamera(CameraUpdate update, int durationMs, Runnable onFinish) {
        moveCamera(update);
        if (onFinish != null) onFinish.run();
    }

    public MapMarker addMarker(MarkerOptions2 options) {
        MapMarker m = new MapMarker(options, this);
        markers.add(m);
        redraw();
        return m;
    }

    public MapRoute addRoute(RouteOptions options) {
        MapRoute r = new MapRoute(options, this);
        routes.add(r);
        redraw();
        return r;
    }

    /** Asks the view (if any) to draw again; safe from any thread. */
    public void redraw() { if (view != null) view.postInvalidate(); }
}
