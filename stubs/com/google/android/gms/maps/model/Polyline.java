// Stand-in for the Google Maps SDK polyline (the SDK cannot run on the JVM): the options it was added with.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Polyline {
    public final PolylineOptions options;
    private final GoogleMap map;

    public Polyline(PolylineOptions options, GoogleMap map) { this.options = options; this.map = map; }

    public void remove() { map.routes.remove(this); map.redraw(); }
}
