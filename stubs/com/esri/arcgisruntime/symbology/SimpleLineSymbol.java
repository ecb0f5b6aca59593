// Stand-in for the ArcGIS Runtime line symbol (ArcGIS Runtime is not served here): style, colour, width in dp.
package com.esri.arcgisruntime.symbology;

public class SimpleLineSymbol extends Symbol {
    public enum Style { SOLID, DASH }

    public final Style style;
    public final int color;
    public final float width;

    public SimpleLineSymbol(Style style, int color, float width) { this.style = style; this.color = color; this.width = width; }
}
