// Stand-in for the Mapbox core location engine's LocationEngineListener (the served core library is built on the pre-androidx support library, whose resources clash with androidx in this build).
package com.mapbox.android.core.location;

import android.location.Location;

public interface LocationEngineListener {
    void onConnected();

    void onLocationChanged(Location location);
}
