// Stand-in for the Mapbox core location engine's LocationEngineListener (the Mapbox SDK 6.x stack cannot run on the JVM).
package com.mapbox.android.core.location;

import android.location.Location;

public interface LocationEngineListener {
    void onConnected();

    void onLocationChanged(Location location);
}
