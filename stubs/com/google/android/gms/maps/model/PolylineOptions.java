// Stand-in for the Google Maps SDK polyline options (the SDK cannot run on the JVM).
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    public final List<LatLng> points = new ArrayList<>();
    public float width = 10f;
    public int color = Color.BLACK;
    public List<PatternItem> pattern;

    /** Appends the points; null entries (unused array slots) are skipped. */
    public PolylineOptions add(LatLng... pts) {
        for (LatLng p : pts) if (p != null) points.add(p);
        return this;
    }

    public PolylineOptions width(float w) { width = w; return this; }

    public PolylineOptions color(int c) { color = c; return this; }

    public PolylineOptions pattern(List<PatternItem> p) { pattern = p; return this; }
}
