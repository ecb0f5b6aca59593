// Stand-in for the ArcGIS Runtime point (ArcGIS Runtime is not served here): x, y and an optional spatial reference.
package com.esri.arcgisruntime.geometry;

public class Point extends Geometry {
    private final double x, y;

    public Point(double x, double y) { this(x, y, null); }

    public Point(double x, double y, SpatialReference sr) { super(sr); this.x = x; this.y = y; }

    public double getX() { return x; }

    public double getY() { return y; }
}
