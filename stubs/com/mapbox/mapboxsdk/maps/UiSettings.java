// Stand-in for the Mapbox Maps SDK 6.x UiSettings (the SDK's native renderer cannot run on the JVM): keeps the switches it is given.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {
    private boolean zoomControls, zoomGestures = true, scrollGestures = true, logo = true, attribution = true;

    UiSettings() {}

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }

    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }

    public void setAllGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
        scrollGestures = enabled;
    }

    public void setLogoEnabled(boolean enabled) { logo = enabled; }

    public void setAttributionEnabled(boolean enabled) { attribution = enabled; }
}
