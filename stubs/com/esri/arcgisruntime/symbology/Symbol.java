// Stand-in for the ArcGIS Runtime symbol base (ArcGIS Runtime is not served here).
package com.esri.arcgisruntime.symbology;

public abstract class Symbol {
}
