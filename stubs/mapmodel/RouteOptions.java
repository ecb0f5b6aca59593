// Stand-in for the Google Maps SDK polyline options (the SDK cannot run on the JVM).
package mapmodel;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteOptions {
    public final List<LatLng> points = new ArrayList<>();
    public float width = 10f;
    public int color = Color.BLACK;
    public List<RenderStyle> styles;

    /** Appends the points; null entries (unused array slots) are skipped. */
    public RouteOptions points(LatLng... pts) {
        for (LatLng p : pts) if (p != null) points.add(p);
        return this;
    }

    public RouteOptions width(float w) { width = w; return this; }

    public RouteOptions color(int c) { color = c; return this; }

    public RouteOptions styles(List<RenderStyle> s) { styles = s; return this; }
}
