// Stand-in for the Google Maps SDK polyline (the SDK cannot run on the JVM): the options it was added with.
package mapmodel;

import maps.MapController;

public class MapRoute {
    public final RouteOptions options;
    private final MapController map;

    public MapRoute(RouteOptions options, MapController map) { this.options = options; this.map = map; }

    public void remove() { map.routes.remove(this); map.redraw(); }
}
