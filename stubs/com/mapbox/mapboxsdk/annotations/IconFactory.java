// Stand-in for the Mapbox Maps SDK 6.x IconFactory (the SDK's native renderer cannot run on the JVM): makes Icons from bitmaps or drawable resources.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class IconFactory {
    private final Context context;

    private IconFactory(Context context) { this.context = context; }

    public static IconFactory getInstance(Context context) { return new IconFactory(context); }

    public Icon fromBitmap(Bitmap bitmap) { return new Icon(bitmap); }

    public Icon fromResource(int resourceId) {
        return new Icon(BitmapFactory.decodeResource(context.getResources(), resourceId));
    }
}
