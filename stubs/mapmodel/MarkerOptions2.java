// Stand-in for the Google Maps SDK marker options (the SDK cannot run on the JVM).
package mapmodel;

import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions2 {
    public LatLng position;
    public String title, snippet;
    public BitmapDescriptor icon;
    /** Icon anchor as fractions of its width and height; default bottom centre. */
    public float anchorU = 0.5f, anchorV = 1f;

    public MarkerOptions2 position(LatLng p) { position = p; return this; }

    public MarkerOptions2 title(String t) { title = t; return this; }

    public MarkerOptions2 snippet(String s) { snippet = s; return this; }

    public MarkerOptions2 icon(BitmapDescriptor d) { icon = d; return this; }

    /** One fraction for both axes. */
    public MarkerOptions2 anchor(float a) { anchorU = a; anchorV = a; return this; }
}
