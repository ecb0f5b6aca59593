// Stand-in for the ArcGIS Runtime map (ArcGIS Runtime is not served here): a basemap type and an initial centre and level of detail.
package com.esri.arcgisruntime.mapping;

public class ArcGISMap {
    public final Basemap.Type basemapType;
    public final double latitude, longitude;
    public final int levelOfDetail;

    public ArcGISMap(Basemap.Type type, double latitude, double longitude, int levelOfDetail) {
        this.basemapType = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.levelOfDetail = levelOfDetail;
    }
}
