// Stand-in for the Mapbox location-layer plugin's LocationLayerPlugin (the Mapbox SDK 6.x stack cannot run on the JVM): keeps enabled/camera/render modes; when enabled in tracking mode (24) it keeps the camera on each fix.
package com.mapbox.mapboxsdk.plugins.locationlayer;

import android.location.Location;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineListener;

public class LocationLayerPlugin {
    private static final int CAMERA_TRACKING = 24;

    private final MapView mapView;
    private final MapboxMap map;
    private final LocationEngine engine;
    private boolean enabled, listening;
    private int cameraMode, renderMode;
    private Location lastLocation;

    public LocationLayerPlugin(MapView mapView, MapboxMap map, LocationEngine engine) {
        this.mapView = mapView;
        this.map = map;
        this.engine = engine;
    }

    public void setLocationLayerEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled && !listening && engine != null) {
            listening = true;
            engine.addLocationEngineListener(new LocationEngineListener() {
                @Override
                public void onConnected() {}

                @Override
                public void onLocationChanged(Location location) { follow(location); }
            });
        }
    }

    public void setCameraMode(int cameraMode) { this.cameraMode = cameraMode; }

    /**
     * The render mode is only stored here and nothing is drawn, unlike the plugin, which renders
     * the location icon on the map.
     */
    public void setRenderMode(int renderMode) { this.renderMode = renderMode; }

    private void follow(Location location) {
        if (!enabled || location == null) return;
        lastLocation = location;
        if (cameraMode == CAMERA_TRACKING && map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()), map.getCameraPosition().zoom));
        }
    }
}
