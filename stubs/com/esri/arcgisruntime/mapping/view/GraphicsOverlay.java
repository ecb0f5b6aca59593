// Stand-in for the ArcGIS Runtime graphics overlay (ArcGIS Runtime is not served here): a list of graphics.
package com.esri.arcgisruntime.mapping.view;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay {
    private final List<Graphic> graphics = new ArrayList<>();

    public List<Graphic> getGraphics() { return graphics; }
}
