// Stand-in for the ArcGIS Runtime geometry engine (ArcGIS Runtime is not served here): projects between WGS 84 (4326) and Web Mercator (3857/102100).
package com.esri.arcgisruntime.geometry;

public final class GeometryEngine {
    private static final double R = 6378137.0;

    private GeometryEngine() {}

    /** Points and polylines; a geometry without a spatial reference is taken as already in the target one. */
    public static Geometry project(Geometry g, SpatialReference to) {
        if (g instanceof Polyline) {
            PointCollection pc = new PointCollection(to);
            for (Point p : ((Polyline) g).points) pc.add((Point) project(p, to));
            return new Polyline(pc);
        }
        Point p = (Point) g;
        int from = p.sr == null ? to.wkid : p.sr.wkid;
        double x = p.getX(), y = p.getY();
        if (mercator(from) && to.wkid == 4326) {
            x = Math.toDegrees(x / R);
            y = Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2);
        } else if (from == 4326 && mercator(to.wkid)) {
            double lat = Math.max(-85.0511, Math.min(85.0511, y));
            x = R * Math.toRadians(x);
            y = R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
        } else if (from != to.wkid && !(mercator(from) && mercator(to.wkid))) {
            throw new IllegalArgumentException("Cannot project WKID " + from + " to " + to.wkid);
        }
        return new Point(x, y, to);
    }

    private static boolean mercator(int wkid) { return wkid == 3857 || wkid == 102100; }
}
