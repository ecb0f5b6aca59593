// Stand-in for the ArcGIS Runtime spatial reference constants (ArcGIS Runtime is not served here).
package com.esri.arcgisruntime.geometry;

public final class SpatialReferences {
    private SpatialReferences() {}

    /** WKID 4326: x = longitude, y = latitude. */
    public static SpatialReference getWgs84() { return SpatialReference.create(4326); }
}
