// Stand-in for the Mapbox Maps SDK 6.x HillshadeLayer (the SDK's native renderer cannot run on the JVM): a layer drawing relief from a DEM source.
package com.mapbox.mapboxsdk.style.layers;

public class HillshadeLayer extends Layer {
    private final String sourceId;

    public HillshadeLayer(String id, String sourceId) {
        super(id);
        this.sourceId = sourceId;
    }

    @Override
    public HillshadeLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }
}
