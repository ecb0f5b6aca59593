// Stand-in for the ArcGIS Runtime marker symbol (ArcGIS Runtime is not served here): style, colour, size in dp.
package com.esri.arcgisruntime.symbology;

public class SimpleMarkerSymbol extends Symbol {
    public enum Style { CIRCLE }

    public final Style style;
    public final int color;
    public final float size;

    public SimpleMarkerSymbol(Style style, int color, float size) { this.style = style; this.color = color; this.size = size; }
}
