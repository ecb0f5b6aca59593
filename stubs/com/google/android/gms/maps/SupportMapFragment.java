// Stand-in for the Google Maps SDK map fragment (the SDK's renderer and Play services cannot run on the JVM): a plain view over a GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;

/**
 * Draws the map as a flat colour with routes and markers projected in Web Mercator around the
 * camera target, where the Google Maps SDK would show map tiles. Callbacks passed to getMapAsync
 * before the view exists wait in a list and run once onViewCreated fires.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public SupportMapFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        map.view = new MapSurface(inflater.getContext(), map);
        return map.view;
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        List<OnMapReadyCallback> ls = new ArrayList<>(waiting);
        waiting.clear();
        for (OnMapReadyCallback l : ls) l.onMapReady(map);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.view = null;
    }

    /** Delivers onMapReady at once if the view exists, else once it has been created. */
    public void getMapAsync(OnMapReadyCallback listener) {
        if (getView() != null) listener.onMapReady(map);
        else waiting.add(listener);
    }

    /** The map's view: light background, routes and markers; tap, long press, drag (pan), double tap (zoom in). */
    static class MapSurface extends View {
        private final GoogleMap map;
        private final GestureDetector gestures;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapSurface(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onDown(MotionEvent e) { return true; }

                @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                    // A tap on a marker also arrives here as a map click; the SDK would give it to
                    // the marker and show the marker's info window instead.
                    if (map.clickListener != null) map.clickListener.onMapClick(toLatLng(e.getX(), e.getY()));
                    return true;
                }

                @Override public void onLongPress(MotionEvent e) {
                    if (map.longClickListener != null) map.longClickListener.onMapLongClick(toLatLng(e.getX(), e.getY()));
                }

                @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    if (!map.uiSettings.scrollGestures) return false;
                    map.target = toLatLng(getWidth() / 2f + dx, getHeight() / 2f + dy);
                    invalidate();
                    return true;
                }

                @Override public boolean onDoubleTap(MotionEvent e) {
                    if (!map.uiSettings.zoomGestures) return false;
                    map.zoom = Math.min(GoogleMap.MAX_ZOOM, map.zoom + 1);
                    invalidate();
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) { return gestures.onTouchEvent(e) || super.onTouchEvent(e); }

        // Web Mercator: the world is 256 * 2^zoom px square; x from longitude, y from latitude (north up).
        private double worldSize() { return 256.0 * Math.pow(2, map.zoom); }

        private static double mercX(double lng) { return (lng + 180.0) / 360.0; }

        private static double mercY(double lat) {
            double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
            return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
        }

        /** Screen px to LatLng: the view centre is the camera target. */
        LatLng toLatLng(float sx, float sy) {
            double size = worldSize();
            double wx = mercX(map.target.longitude) * size + (sx - getWidth() / 2.0);
            double wy = mercY(map.target.latitude) * size + (sy - getHeight() / 2.0);
            double lng = wx / size * 360.0 - 180.0;
            lng = ((lng + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
            return new LatLng(lat, lng);
        }

        private float screenX(LatLng p) {
            return (float) ((mercX(p.longitude) - mercX(map.target.longitude)) * worldSize() + getWidth() / 2.0);
        }

        private float screenY(LatLng p) {
            return (float) ((mercY(p.latitude) - mercY(map.target.latitude)) * worldSize() + getHeight() / 2.0);
        }

        @Override
        protected void onDraw(Canvas c) {
            // Satellite-like types (2, 4) get a dark background, the others a light one.
            c.drawColor(map.mapType == 2 || map.mapType == 4 ? 0xFF3C4A3C : 0xFFF2EFE9);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            for (Polyline r : new ArrayList<>(map.routes)) {
                List<LatLng> pts = r.options.points;
                if (pts.size() < 2) continue;
                Path path = new Path();
                path.moveTo(screenX(pts.get(0)), screenY(pts.get(0)));
                for (int i = 1; i < pts.size(); i++) path.lineTo(screenX(pts.get(i)), screenY(pts.get(i)));
                paint.setColor(r.options.color);
                paint.setStrokeWidth(r.options.width);
                paint.setPathEffect(dashes(r.options.pattern, r.options.width));
                c.drawPath(path, paint);
            }
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            for (Marker m : new ArrayList<>(map.markers)) {
                MarkerOptions o = m.options;
                if (o.position == null) continue;
                float x = screenX(o.position), y = screenY(o.position);
                Bitmap b = null;
                if (o.icon != null) {
                    if (o.icon.bitmap == null && o.icon.resId != 0)
                        o.icon.bitmap = BitmapFactory.decodeResource(getResources(), o.icon.resId);
                    b = o.icon.bitmap;
                }
                if (b != null) c.drawBitmap(b, x - o.anchorU * b.getWidth(), y - o.anchorV * b.getHeight(), null);
                else {
                    // A marker without an icon is drawn here as a red circle of 8 px radius, where
                    // the SDK draws its default pin.
                    paint.setColor(Color.RED);
                    c.drawCircle(x, y, 8, paint);
                }
            }
        }

        /** A route's pattern as drawn/undrawn lengths; consecutive drawn items are split by a width-long gap. */
        private static DashPathEffect dashes(List<PatternItem> pattern, float width) {
            if (pattern == null || pattern.isEmpty()) return null;
            List<Float> iv = new ArrayList<>();
            for (PatternItem s : pattern) {
                boolean wantGap = iv.size() % 2 == 1;
                if (s.gap != wantGap) iv.add(Math.max(1f, width));
                iv.add(Math.max(1f, s.length));
            }
            if (iv.size() % 2 == 1) iv.add(Math.max(1f, width));
            float[] a = new float[iv.size()];
            for (int i = 0; i < a.length; i++) a[i] = iv.get(i);
            return new DashPathEffect(a, 0);
        }
    }
}
