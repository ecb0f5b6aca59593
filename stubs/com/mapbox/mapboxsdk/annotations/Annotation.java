// Stand-in for the Mapbox Maps SDK 6.x Annotation base (the SDK's native renderer cannot run on the JVM): knows the map list it sits in, so remove() takes it out.
package com.mapbox.mapboxsdk.annotations;

import java.util.List;

public abstract class Annotation {
    private final List<Annotation> owner;

    // owner: the map's annotation list (given by MapboxMap).
    protected Annotation(List<Annotation> owner) { this.owner = owner; }

    public void remove() { owner.remove(this); }
}
