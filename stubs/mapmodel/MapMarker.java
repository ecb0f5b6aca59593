// Stand-in for the Google Maps SDK marker (the SDK cannot run on the JVM): the options it was added with.
package mapmodel;

import maps.MapController;

public class MapMarker {
    public final MarkerOptions2 options;
    private final MapController map;

    public MapMarker(MarkerOptions2 options, MapController map) { this.options = options; this.map = map; }

    public void remove() { map.markers.remove(this); map.redraw(); }
}
