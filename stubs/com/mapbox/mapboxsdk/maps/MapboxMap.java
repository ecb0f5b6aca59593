// Stand-in for the Mapbox Maps SDK 6.x MapboxMap (the SDK's native renderer cannot run on the JVM): keeps annotations, sources, layers, style URL and camera; screen points map to LatLng by Web-Mercator (256 px tiles · 2^zoom, view centre = camera target).
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapboxMap {
    public interface OnMapClickListener { void onMapClick(LatLng point); }

    public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }

    private static final double MIN_ZOOM = 0, MAX_ZOOM = 22;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();
    final List<Annotation> annotations = new ArrayList<>();      // markers, polylines, polygons in drawing order
    final Map<String, Source> sources = new LinkedHashMap<>();
    final List<Layer> layers = new ArrayList<>();                  // bottom to top
    String styleUrl;
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);

    MapboxMap(MapView view) { this.view = view; }

    public void addOnMapClickListener(OnMapClickListener listener) { clickListeners.add(listener); }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) { longClickListeners.add(listener); }

    public UiSettings getUiSettings() { return uiSettings; }

    public Projection getProjection() { return projection; }

    public String getStyleUrl() { return styleUrl; }

    public void setStyleUrl(String url) { styleUrl = url; }

    public void addSource(Source source) { sources.put(source.getId(), source); }

    public void addLayer(Layer layer) { layers.add(layer); }

    public void addLayerBelow(Layer layer, String below) { layers.add(layers.indexOf(styleLayer(below)), layer); }

    public Layer getLayer(String layerId) { return styleLayer(layerId); }

    // A layer id not added here is taken as one of the style's own layers (the style document
    // cannot be read here): it is created once as a plain layer and kept, so its properties stay.
    private Layer styleLayer(String id) {
        for (Layer l : layers) if (l.getId().equals(id)) return l;
        Layer l = new Layer(id) {};
        layers.add(l);
        return l;
    }

    public CameraPosition getCameraPosition() { return camera; }

    public void animateCamera(CameraUpdate update) {
        CameraPosition p = update.apply(camera, viewWidth(), viewHeight());
        camera = new CameraPosition(p.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom)));
        view.invalidate();
    }

    public double getMinZoomLevel() { return MIN_ZOOM; }

    public double getMaxZoomLevel() { return MAX_ZOOM; }

    public Marker addMarker(MarkerOptions options) { return add(new Marker(options, annotations)); }

    public void removeMarker(Marker marker) { marker.remove(); }

    public Polyline addPolyline(PolylineOptions options) { return add(new Polyline(options, annotations)); }

    public Polygon addPolygon(PolygonOptions options) { return add(new Polygon(options, annotations)); }

    public void removePolygon(Polygon polygon) { polygon.remove(); }

    public void clear() {
        annotations.clear();
        view.invalidate();
    }

    private <T extends Annotation> T add(T annotation) {
        annotations.add(annotation);
        view.invalidate();
        return annotation;
    }

    int viewWidth() { return view.getWidth(); }

    int viewHeight() { return view.getHeight(); }

    // View pixel -> LatLng; the longitude is not wrapped here.
    LatLng fromScreen(float x, float y) {
        double size = 256 * Math.pow(2, camera.zoom);
        double lat = Math.max(-85.05112878, Math.min(85.05112878, camera.target.getLatitude()));
        double r = Math.toRadians(lat);
        double cx = (camera.target.getLongitude() + 180) / 360 * size;
        double cy = (0.5 - Math.log(Math.tan(Math.PI / 4 + r / 2)) / (2 * Math.PI)) * size;
        double mx = (cx + x - viewWidth() / 2.0) / size, my = (cy + y - viewHeight() / 2.0) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
    }

    void click(float x, float y, boolean longClick) {
        LatLng p = fromScreen(x, y);
        LatLng point = new LatLng(p.getLatitude(), ((p.getLongitude() + 180) % 360 + 360) % 360 - 180);
        if (longClick) {
            for (OnMapLongClickListener l : new ArrayList<>(longClickListeners)) l.onMapLongClick(point);
        } else {
            for (OnMapClickListener l : new ArrayList<>(clickListeners)) l.onMapClick(point);
        }
    }
}
