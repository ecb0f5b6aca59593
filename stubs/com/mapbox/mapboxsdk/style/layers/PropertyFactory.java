// Stand-in for the Mapbox Maps SDK 6.x PropertyFactory (the SDK's native renderer cannot run on the JVM): builds the layer properties the app sets.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public final class PropertyFactory {
    private PropertyFactory() {}

    public static PropertyValue<Integer> hillshadeHighlightColor(int color) { return new PropertyValue<>("hillshade-highlight-color", color); }

    public static PropertyValue<Integer> hillshadeShadowColor(int color) { return new PropertyValue<>("hillshade-shadow-color", color); }

    public static PropertyValue<Expression> rasterOpacity(Expression expression) { return new PropertyValue<>("raster-opacity", expression); }

    public static PropertyValue<String> textField(String value) { return new PropertyValue<>("text-field", value); }
}
