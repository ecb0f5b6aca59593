// Stand-in for the Mapbox Maps SDK 6.x PolygonOptions (the SDK's native renderer cannot run on the JVM): chained outline points and fill colour.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    int fillColor = 0xff000000;

    public PolygonOptions add(LatLng point) { points.add(point); return this; }

    public PolygonOptions fillColor(int color) { fillColor = color; return this; }
}
