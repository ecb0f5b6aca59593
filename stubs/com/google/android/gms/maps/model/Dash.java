// Stand-in for a Google Maps SDK line-pattern item (the SDK cannot run on the JVM): a drawn dash of the given length.
package com.google.android.gms.maps.model;

public class Dash extends PatternItem {
    public Dash(int length) { super(length, false); }
}
