// Stand-in for the Mapbox Maps SDK 6.x Marker (the SDK's native renderer cannot run on the JVM): a kept marker; remove() takes it off its map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

public final class Marker extends Annotation {
    private final LatLng position;
    private final String title, snippet;
    private final Icon icon;

    // Made by MapboxMap.addMarker.
    public Marker(MarkerOptions options, List<Annotation> owner) {
        super(owner);
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }
}
