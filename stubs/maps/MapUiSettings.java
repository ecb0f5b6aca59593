// Stand-in for the Google Maps SDK UI settings (the SDK cannot run on the JVM): keeps the gesture switches.
package maps;

public class MapUiSettings {
    public boolean scrollGestures = true, zoomGestures = true, rotateGestures = true;

    public void setScrollGesturesEnabled(boolean on) { scrollGestures = on; }

    public void setZoomGesturesEnabled(boolean on) { zoomGestures = on; }

    public void setRotateGesturesEnabled(boolean on) { rotateGestures = on; }
}
