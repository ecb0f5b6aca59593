// Stand-in for the Mapbox Maps SDK 6.x OfflineRegionStatus (the SDK's native renderer cannot run on the JVM): progress of a region download.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionStatus {
    private final long completed, required;

    OfflineRegionStatus(long completed, long required) {
        this.completed = completed;
        this.required = required;
    }

    public long getRequiredResourceCount() { return required; }

    public long getCompletedResourceCount() { return completed; }

    public boolean isComplete() { return completed >= required; }

    // The required count is the exact tile count of the region's pyramid.
    public boolean isRequiredResourceCountPrecise() { return true; }
}
