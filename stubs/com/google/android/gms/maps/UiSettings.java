// Stand-in for the Google Maps SDK UI settings (the SDK cannot run on the JVM): keeps the gesture and control switches.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean scrollGestures = true, zoomGestures = true, rotateGestures = true;
    public boolean compassEnabled, zoomControlsEnabled;

    public void setScrollGesturesEnabled(boolean on) { scrollGestures = on; }

    public void setZoomGesturesEnabled(boolean on) { zoomGestures = on; }

    public void setRotateGesturesEnabled(boolean on) { rotateGestures = on; }

    public void setCompassEnabled(boolean on) { compassEnabled = on; }

    public void setZoomControlsEnabled(boolean on) { zoomControlsEnabled = on; }
}
