// Stand-in for the ArcGIS Runtime default map touch listener (ArcGIS Runtime is not served here): a tap calls onSingleTapConfirmed, a drag pans, a double tap zooms in.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DefaultMapViewOnTouchListener implements View.OnTouchListener {
    private final MapView mMapView;
    private final GestureDetector gestures;

    public DefaultMapViewOnTouchListener(Context context, MapView mapView) {
        mMapView = mapView;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) { return true; }

            @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                return DefaultMapViewOnTouchListener.this.onSingleTapConfirmed(e);
            }

            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                mMapView.panBy(dx, dy);
                return true;
            }

            @Override public boolean onDoubleTap(MotionEvent e) {
                mMapView.zoomBy(2);
                return true;
            }
        });
    }

    /** Override to handle a tap; this one does nothing. */
    public boolean onSingleTapConfirmed(MotionEvent e) { return false; }

    @Override
    public boolean onTouch(View v, MotionEvent e) { return gestures.onTouchEvent(e); }
}
