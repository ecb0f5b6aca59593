// Stand-in for the Google Maps SDK map data holder (the SDK cannot run on the JVM): only the Feature type is named.
package maps;

public class MapData {
    /** A map feature; this plain map has no loaded features, so it carries nothing. */
    public static class Feature {
    }
}
