// Stand-in for the Google Maps SDK map-ready callback (the SDK cannot run on the JVM).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
