// Stand-in for the Mapbox core location engine's LocationEnginePriority (the served core library is built on the pre-androidx support library, whose resources clash with androidx in this build).
package com.mapbox.android.core.location;

public enum LocationEnginePriority {
    HIGH_ACCURACY
}
