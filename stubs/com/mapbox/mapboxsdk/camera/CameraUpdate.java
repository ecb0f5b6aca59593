// Stand-in for the Mapbox Maps SDK 6.x CameraUpdate (the SDK's native renderer cannot run on the JVM): turns the current camera and view size into the new camera.
package com.mapbox.mapboxsdk.camera;

public interface CameraUpdate {
    // Used by MapboxMap.animateCamera; width and height are the map view's size in pixels.
    CameraPosition apply(CameraPosition current, int width, int height);
}
