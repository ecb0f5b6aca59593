// Stand-in for the Mapbox Maps SDK 6.x OnMapReadyCallback (the SDK's native renderer cannot run on the JVM).
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
