// Stand-in for the Mapbox Maps SDK 6.x Polygon (the SDK's native renderer cannot run on the JVM): a kept polygon; remove() takes it off its map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polygon extends Annotation {
    private final List<LatLng> points;
    private final int fillColor;

    // Made by MapboxMap.addPolygon.
    public Polygon(PolygonOptions options, List<Annotation> owner) {
        super(owner);
        points = new ArrayList<>(options.points);
        fillColor = options.fillColor;
    }
}
