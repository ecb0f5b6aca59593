// Stand-in for a Google Maps SDK line-pattern item (the SDK cannot run on the JVM): a drawn dash of the given length.
package mapmodel;

public class StrongFilter extends RenderStyle {
    public StrongFilter(int length) { super(length, false); }
}
