// Stand-in for the Mapbox Maps SDK 6.x RasterLayer (the SDK's native renderer cannot run on the JVM): a layer drawing a raster source.
package com.mapbox.mapboxsdk.style.layers;

public class RasterLayer extends Layer {
    private final String sourceId;

    public RasterLayer(String id, String sourceId) {
        super(id);
        this.sourceId = sourceId;
    }

    @Override
    public RasterLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }
}
