// Stand-in for the ArcGIS Runtime basemap (ArcGIS Runtime is not served here): only the basemap types Map1 names.
package com.esri.arcgisruntime.mapping;

public class Basemap {
    public enum Type { TERRAIN_WITH_LABELS_VECTOR, STREETS_VECTOR, IMAGERY_WITH_LABELS_VECTOR }
}
