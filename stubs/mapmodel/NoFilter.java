// Stand-in for a Google Maps SDK line-pattern item (the SDK cannot run on the JVM): a drawn dot (length 0, drawn as the line width).
package mapmodel;

public class NoFilter extends RenderStyle {
    public NoFilter() { super(0, false); }
}
