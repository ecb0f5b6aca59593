// Stand-in for the Mapbox Maps SDK 6.x OfflineTilePyramidRegionDefinition (the SDK's native renderer cannot run on the JVM): style, bounds, zoom range and pixel ratio of a region.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class OfflineTilePyramidRegionDefinition implements OfflineRegionDefinition {
    private final String styleURL;
    private final LatLngBounds bounds;
    private final double minZoom, maxZoom;
    private final float pixelRatio;

    public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom, double maxZoom, float pixelRatio) {
        this.styleURL = styleURL;
        this.bounds = bounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.pixelRatio = pixelRatio;
    }

    @Override
    public LatLngBounds getBounds() { return bounds; }

    @Override
    public double getMinZoom() { return minZoom; }

    @Override
    public double getMaxZoom() { return maxZoom; }
}
