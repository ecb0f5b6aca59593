// Stand-in for the ArcGIS Runtime geometry base (ArcGIS Runtime is not served here).
package com.esri.arcgisruntime.geometry;

public abstract class Geometry {
    final SpatialReference sr;

    Geometry(SpatialReference sr) { this.sr = sr; }

    public SpatialReference getSpatialReference() { return sr; }
}
