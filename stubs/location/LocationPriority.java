// Stand-in for the Mapbox core location engine's LocationPriority (the Mapbox SDK 6.x stack cannot run on the JVM).
package location;

public enum LocationPriority {
    HIGH_ACCURACY
}
