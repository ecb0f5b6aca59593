// Stand-in for the Mapbox core location engine's LocationEnginePriority (the Mapbox SDK 6.x stack cannot run on the JVM).
package com.mapbox.android.core.location;

public enum LocationEnginePriority {
    HIGH_ACCURACY
}
