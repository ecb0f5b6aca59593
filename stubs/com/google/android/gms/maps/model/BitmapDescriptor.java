// Stand-in for the Google Maps SDK marker icon descriptor (the SDK cannot run on the JVM): a bitmap, or a drawable resource decoded when first drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    public Bitmap bitmap;
    public final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) { this.bitmap = bitmap; this.resId = resId; }
}
