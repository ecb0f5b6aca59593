// Stand-in for the ArcGIS Runtime picture marker symbol (ArcGIS Runtime is not served here): a drawable centred on its point, size in dp.
package com.esri.arcgisruntime.symbology;

import android.graphics.drawable.BitmapDrawable;

public class PictureMarkerSymbol extends Symbol {
    public final BitmapDrawable drawable;
    /** 0 = the drawable's own size. */
    public float width, height;

    public PictureMarkerSymbol(BitmapDrawable drawable) { this.drawable = drawable; }

    public void setWidth(float w) { width = w; }

    public void setHeight(float h) { height = h; }
}
