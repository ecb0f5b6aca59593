// Stand-in for the Mapbox Maps SDK 6.x Polyline (the SDK's native renderer cannot run on the JVM): a kept line; remove() takes it off its map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Annotation {
    private final List<LatLng> points;
    private final float width;
    private final int color;

    // Made by MapboxMap.addPolyline.
    public Polyline(PolylineOptions options, List<Annotation> owner) {
        super(owner);
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
    }
}
