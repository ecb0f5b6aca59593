// Stand-in for the Google Maps SDK line-pattern item (the SDK cannot run on the JVM): one element of a route's pattern with its length in px.
package com.google.android.gms.maps.model;

public abstract class PatternItem {
    public final float length;
    /** True for a stretch left undrawn. */
    public final boolean gap;

    protected PatternItem(float length, boolean gap) { this.length = length; this.gap = gap; }
}
