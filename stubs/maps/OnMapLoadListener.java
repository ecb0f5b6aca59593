// Stand-in for the Google Maps SDK feature-load callback (the SDK cannot run on the JVM); never registered here.
package maps;

public interface OnMapLoadListener {
    void onMapLoad(MapData.Feature feature);
}
