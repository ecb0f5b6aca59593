// Stand-in for the Mapbox Maps SDK 6.x RasterSource (the SDK's native renderer cannot run on the JVM): keeps id, tile URL and tile size.
package com.mapbox.mapboxsdk.style.sources;

public class RasterSource extends Source {
    private final String url;
    private final int tileSize;

    public RasterSource(String id, String url, int tileSize) {
        super(id);
        this.url = url;
        this.tileSize = tileSize;
    }
}
