// Stand-in for the ArcGIS Runtime spatial reference (ArcGIS Runtime is not served here): a WKID; equal WKIDs give the same instance.
package com.esri.arcgisruntime.geometry;

import java.util.HashMap;
import java.util.Map;

public final class SpatialReference {
    private static final Map<Integer, SpatialReference> made = new HashMap<>();
    final int wkid;

    private SpatialReference(int wkid) { this.wkid = wkid; }

    public static synchronized SpatialReference create(int wkid) {
        return made.computeIfAbsent(wkid, SpatialReference::new);
    }
}
