// Stand-in for the Google Maps SDK camera update factory (the SDK cannot run on the JVM).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) { return new CameraUpdate(target, zoom); }

    /** Keeps the current target. */
    public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate(null, zoom); }
}
