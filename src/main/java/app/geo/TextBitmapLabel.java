package app.geo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.torviNix.Activity_PointList;

import render.BitmapTextRenderer;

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
        // An index past the end of the shared marker palette falls back to red.
        if (index < markerColors.length) {
            color=markerColors[index];
        } else {
            color=Color.RED;
        }

    }

    public Bitmap createBitmap(){
        BitmapTextRenderer renderer = new BitmapTextRenderer(context);
        renderer.setStyle(3);
        // Red counts as "no colour" here, so the renderer keeps its own default. A palette entry
        // that equals Color.RED is treated the same way.
        if (color!=Color.RED) renderer.setColor(color);
        return renderer.render(text);
    }

}
