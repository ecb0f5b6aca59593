// Stand-in for the Mapbox core location engine's LocationEngineProvider (the served core library is built on the pre-androidx support library, whose resources clash with androidx in this build): hands out an engine over android.location.LocationManager.
package com.mapbox.android.core.location;

import android.content.Context;

public class LocationEngineProvider {
    private final Context context;

    public LocationEngineProvider(Context context) { this.context = context; }

    public LocationEngine obtainBestLocationEngineAvailable() { return new LocationEngine(context); }
}
