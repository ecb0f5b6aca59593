// Stand-in for the Mapbox Maps SDK 6.x OfflineRegionError (the SDK's native renderer cannot run on the JVM): reason and message of a failed download (the stand-in downloads nothing, so none is raised).
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionError {
    private final String reason, message;

    OfflineRegionError(String reason, String message) {
        this.reason = reason;
        this.message = message;
    }

    public String getReason() { return reason; }

    public String getMessage() { return message; }
}
