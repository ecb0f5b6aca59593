// Stand-in for a Google Maps SDK line-pattern item (the SDK cannot run on the JVM): an undrawn gap of the given length.
package com.google.android.gms.maps.model;

public class Gap extends PatternItem {
    public Gap(int length) { super(length, true); }
}
