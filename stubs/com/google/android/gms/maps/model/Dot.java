// Stand-in for a Google Maps SDK line-pattern item (the SDK cannot run on the JVM): a drawn dot (length 0, drawn as the line width).
package com.google.android.gms.maps.model;

public class Dot extends PatternItem {
    public Dot() { super(0, false); }
}
