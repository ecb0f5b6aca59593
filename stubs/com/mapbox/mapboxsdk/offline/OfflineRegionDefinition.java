// Stand-in for the Mapbox Maps SDK 6.x OfflineRegionDefinition (the SDK's native renderer cannot run on the JVM): what area and zooms a region covers.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public interface OfflineRegionDefinition {
    LatLngBounds getBounds();

    double getMinZoom();

    double getMaxZoom();
}
