// Stand-in for the Mapbox Maps SDK 6.x LatLngBounds (the SDK's native renderer cannot run on the JVM): a south-west/north-east box built from included points.
package com.mapbox.mapboxsdk.geometry;

import java.util.ArrayList;
import java.util.List;

public class LatLngBounds {
    private final double north, east, south, west;

    private LatLngBounds(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    public LatLng getCenter() { return new LatLng((north + south) / 2, (east + west) / 2); }

    public LatLng getSouthEast() { return new LatLng(south, east); }

    public LatLng getSouthWest() { return new LatLng(south, west); }

    public LatLng getNorthWest() { return new LatLng(north, west); }

    public LatLng getNorthEast() { return new LatLng(north, east); }

    public static final class Builder {
        private final List<LatLng> points = new ArrayList<>();

        public Builder include(LatLng point) {
            points.add(point);
            return this;
        }

        public LatLngBounds build() {
            if (points.isEmpty()) throw new IllegalStateException("no points included");
            double n = -90, s = 90, e = -180, w = 180;
            for (LatLng p : points) {
                n = Math.max(n, p.getLatitude());
                s = Math.min(s, p.getLatitude());
                e = Math.max(e, p.getLongitude());
                w = Math.min(w, p.getLongitude());
            }
            return new LatLngBounds(n, e, s, w);
        }
    }
}
