// Stand-in for the Mapbox Maps SDK 6.x Icon (the SDK's native renderer cannot run on the JVM): holds the marker bitmap.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

public final class Icon {
    final Bitmap bitmap;

    Icon(Bitmap bitmap) { this.bitmap = bitmap; }
}
