// Stand-in for the Google Maps SDK map-ready callback (the SDK cannot run on the JVM).
package maps;

public interface OnMapReadyListener {
    void onMapReady(MapController controller);
}
