// Stand-in for the ArcGIS Runtime polyline (ArcGIS Runtime is not served here): a copy of the collection's points.
package com.esri.arcgisruntime.geometry;

public class Polyline extends Geometry {
    public final PointCollection points;

    public Polyline(PointCollection pc) {
        super(pc.sr);
        points = new PointCollection(pc.sr);
        for (Point p : pc) points.add(p);
    }
}
