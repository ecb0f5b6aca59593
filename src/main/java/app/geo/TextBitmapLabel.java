/*
 * Renders text as a marker icon bitmap using the map utility IconGenerator. The color is taken by
 * index from the shared marker palette, and any index past the palette's end gives red.
 */
package app.geo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.torviNix.Activity_PointList;

import com.google.maps.android.ui.IconGenerator;

public class TextBitmapLabel {
    Context context;
    String text;
    int offset;
    int color;
    public TextBitmapLabel(Context context, String text, int index) {
        this.context=context;
        this.text=text;
        offset=-1;
        int[] markerColors = Activity_PointList.markerColors;
        if (index < markerColors.length) {
            color=markerColors[index];
        } else {
            color=Color.RED;
        }

    }

    public Bitmap createBitmap(){
        IconGenerator renderer = new IconGenerator(context);
        renderer.setStyle(IconGenerator.STYLE_RED);
        // The red style already gives a red background, so the color is set only for non-red
        // palette colors.
        if (color!=Color.RED) renderer.setColor(color);
        return renderer.makeIcon(text);
    }

}
