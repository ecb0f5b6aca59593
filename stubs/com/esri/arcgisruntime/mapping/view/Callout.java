// Stand-in for the ArcGIS Runtime callout (ArcGIS Runtime is not served here): only its dismissal is called.
package com.esri.arcgisruntime.mapping.view;

public class Callout {
    public boolean showing;

    public void dismiss() { showing = false; }
}
