// Stand-in for the Mapbox Maps SDK 6.x Projection (the SDK's native renderer cannot run on the JVM): the visible bounds from the camera and the view size.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

public final class Projection {
    private final MapboxMap map;

    Projection(MapboxMap map) { this.map = map; }

    public VisibleRegion getVisibleRegion() {
        LatLng nw = map.fromScreen(0, 0), se = map.fromScreen(map.viewWidth(), map.viewHeight());
        return new VisibleRegion(new LatLngBounds.Builder()
                .include(new LatLng(nw.getLatitude(), Math.max(-180, nw.getLongitude())))
                .include(new LatLng(se.getLatitude(), Math.min(180, se.getLongitude())))
                .build());
    }
}
