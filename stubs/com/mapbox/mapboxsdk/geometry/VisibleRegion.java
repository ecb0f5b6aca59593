// Stand-in for the Mapbox Maps SDK 6.x VisibleRegion (the SDK's native renderer cannot run on the JVM): the bounds the view shows.
package com.mapbox.mapboxsdk.geometry;

public class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
