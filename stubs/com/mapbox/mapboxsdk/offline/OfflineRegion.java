// Stand-in for the Mapbox Maps SDK 6.x OfflineRegion (the SDK's native renderer cannot run on the JVM): keeps definition and metadata; an active "download" counts the region's tiles to completion in a few steps on the main looper, without network.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class OfflineRegion {
    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }

    public static final int STATE_ACTIVE = 1;
    private static final int STEPS = 5;
    private static final long STEP_MS = 200;

    private final OfflineManager manager;
    private final long id;
    private final OfflineRegionDefinition definition;
    private final byte[] metadata;
    private OfflineRegionObserver observer;
    private boolean active;
    private long completed, required;

    OfflineRegion(OfflineManager manager, long id, OfflineRegionDefinition definition, byte[] metadata) {
        this.manager = manager;
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
    }

    public byte[] getMetadata() { return metadata; }

    public OfflineRegionDefinition getDefinition() { return definition; }

    public void setObserver(OfflineRegionObserver observer) { this.observer = observer; }

    // STATE_ACTIVE starts (or resumes) the download; any other state pauses it.
    public void setDownloadState(int state) {
        boolean start = state == STATE_ACTIVE && !active;
        active = state == STATE_ACTIVE;
        if (start) {
            // The required count here covers only tiles, whereas the SDK's required resource count
            // also includes the style and its other resources; progress then advances in timed
            // steps with nothing fetched.
            required = tileCount();
            manager.handler.post(this::step);
        }
    }

    public void delete(OfflineRegionDeleteCallback callback) {
        active = false;
        manager.regions.remove(this);
        manager.handler.post(callback::onDelete);
    }

    private void step() {
        if (!active || !manager.regions.contains(this)) return;
        if (required > manager.tileCountLimit) {
            active = false;
            if (observer != null) observer.mapboxTileCountLimitExceeded(manager.tileCountLimit);
            return;
        }
        completed = Math.min(required, completed + Math.max(1, (required + STEPS - 1) / STEPS));
        if (observer != null) observer.onStatusChanged(new OfflineRegionStatus(completed, required));
        if (completed < required) manager.handler.postDelayed(this::step, STEP_MS);
        else active = false;
    }

    // Number of 256 px Web-Mercator tiles covering the bounds over minZoom..maxZoom.
    private long tileCount() {
        LatLngBounds b = definition.getBounds();
        long n = 0;
        for (int z = (int) definition.getMinZoom(); z <= Math.min(30, (int) definition.getMaxZoom()); z++) {
            long t = 1L << z;
            long x0 = tile((b.getSouthWest().getLongitude() + 180) / 360, t);
            long x1 = tile((b.getNorthEast().getLongitude() + 180) / 360, t);
            long y0 = tile(mercY(b.getNorthEast().getLatitude()), t);
            long y1 = tile(mercY(b.getSouthWest().getLatitude()), t);
            n += (x1 - x0 + 1) * (y1 - y0 + 1);
        }
        return n;
    }

    private static long tile(double v, long t) { return Math.max(0, Math.min(t - 1, (long) Math.floor(v * t))); }

    private static double mercY(double lat) {
        double r = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + r / 2)) / (2 * Math.PI);
    }
}
