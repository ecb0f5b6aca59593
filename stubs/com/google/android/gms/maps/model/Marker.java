// Stand-in for the Google Maps SDK marker (the SDK cannot run on the JVM): the options it was added with.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    public final MarkerOptions options;
    private final GoogleMap map;

    public Marker(MarkerOptions options, GoogleMap map) { this.options = options; this.map = map; }

    public void remove() { map.markers.remove(this); map.redraw(); }
}
