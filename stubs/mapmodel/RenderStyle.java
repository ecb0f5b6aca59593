// Stand-in for the Google Maps SDK line-pattern item (the SDK cannot run on the JVM): one element of a route's pattern with its length in px.
package mapmodel;

public abstract class RenderStyle {
    public final float length;
    /** True for a stretch left undrawn. */
    public final boolean gap;

    protected RenderStyle(float length, boolean gap) { this.length = length; this.gap = gap; }
}
