// Stand-in for the ArcGIS Runtime graphic (ArcGIS Runtime is not served here): a geometry with its symbol.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.symbology.Symbol;

public class Graphic {
    public final Geometry geometry;
    public final Symbol symbol;

    public Graphic(Geometry geometry, Symbol symbol) { this.geometry = geometry; this.symbol = symbol; }
}
