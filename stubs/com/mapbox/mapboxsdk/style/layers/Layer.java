// Stand-in for the Mapbox Maps SDK 6.x style Layer (the SDK's native renderer cannot run on the JVM): an id and the properties set on it.
package com.mapbox.mapboxsdk.style.layers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {
    private final String id;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    protected Layer(String id) { this.id = id; }

    public String getId() { return id; }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> v : values) properties.put(v.name, v.value);
    }

    public Layer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }
}
