// Stand-in for the Mapbox Maps SDK 6.x RasterDemSource (the SDK's native renderer cannot run on the JVM): keeps id and tile URL.
package com.mapbox.mapboxsdk.style.sources;

public class RasterDemSource extends Source {
    private final String url;

    public RasterDemSource(String id, String url) {
        super(id);
        this.url = url;
    }
}
