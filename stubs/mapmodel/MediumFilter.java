// Stand-in for a Google Maps SDK line-pattern item (the SDK cannot run on the JVM): an undrawn gap of the given length.
package mapmodel;

public class MediumFilter extends RenderStyle {
    public MediumFilter(int length) { super(length, true); }
}
