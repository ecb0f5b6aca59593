// Stand-in for the ArcGIS Runtime point collection (ArcGIS Runtime is not served here): points in one spatial reference.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PointCollection implements Iterable<Point> {
    final SpatialReference sr;
    final List<Point> points = new ArrayList<>();

    public PointCollection(SpatialReference sr) { this.sr = sr; }

    /** A point without a spatial reference takes the collection's. */
    public boolean add(Point p) {
        return points.add(p.getSpatialReference() == null ? new Point(p.getX(), p.getY(), sr) : p);
    }

    public void clear() { points.clear(); }

    @Override public Iterator<Point> iterator() { return points.iterator(); }
}
