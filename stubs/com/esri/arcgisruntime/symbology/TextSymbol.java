// Stand-in for the ArcGIS Runtime text symbol (ArcGIS Runtime is not served here): size in dp, text, colour, alignment to its point.
package com.esri.arcgisruntime.symbology;

public class TextSymbol extends Symbol {
    public enum HorizontalAlignment { CENTER }

    /** MIDDLE centres the text on the point; TOP puts the text's top at the point. */
    public enum VerticalAlignment { MIDDLE, TOP }

    public final float size;
    public final String text;
    public final int color;
    public final HorizontalAlignment horizontal;
    public final VerticalAlignment vertical;

    public TextSymbol(float size, String text, int color, HorizontalAlignment h, VerticalAlignment v) {
        this.size = size; this.text = text; this.color = color; this.horizontal = h; this.vertical = v;
    }
}
