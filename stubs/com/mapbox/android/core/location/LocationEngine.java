// Stand-in for the Mapbox core location engine's LocationEngine (the served core library is built on the pre-androidx support library, whose resources clash with androidx in this build): hands on to android.location.LocationManager's GPS provider.
package com.mapbox.android.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationEngine {
    private static final long INTERVAL_MS = 1000;

    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LocationEngineListener> listeners = new ArrayList<>();
    private LocationEnginePriority priority = LocationEnginePriority.HIGH_ACCURACY;
    private LocationListener updates;

    LocationEngine(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setPriority(LocationEnginePriority priority) { this.priority = priority; }

    // onConnected is posted, so listeners added right after activate() hear it too.
    public void activate() {
        handler.post(() -> {
            for (LocationEngineListener l : new ArrayList<>(listeners)) l.onConnected();
        });
    }

    public void addLocationEngineListener(LocationEngineListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeLocationEngineListener(LocationEngineListener listener) { listeners.remove(listener); }

    // Ends the engine's updates; it posts no more onConnected.
    public void deactivate() {
        removeLocationUpdates();
        handler.removeCallbacksAndMessages(null);
    }

    public Location getLastLocation() {
        try {
            return manager == null ? null : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    public void requestLocationUpdates() {
        if (manager == null || updates != null) return;
        LocationListener l = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                for (LocationEngineListener x : new ArrayList<>(listeners)) x.onLocationChanged(location);
            }
        };
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL_MS, 0f, l, Looper.getMainLooper());
            updates = l;
        } catch (SecurityException e) {
            // no permission: no updates
        }
    }

    public void removeLocationUpdates() {
        if (manager != null && updates != null) manager.removeUpdates(updates);
        updates = null;
    }
}
