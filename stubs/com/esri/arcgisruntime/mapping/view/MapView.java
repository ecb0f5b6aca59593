// Stand-in for the ArcGIS Runtime map view (ArcGIS Runtime is not served here): a plain View with a Web-Mercator viewpoint (centre + scale) that draws its graphics on a light background.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.symbology.TextSymbol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Unlike the library's MapView, which renders basemap layers, this stub draws no map content. It
 * shows only a flat colour, darker for the imagery basemap, with the overlay graphics on top.
 */
public class MapView extends View {
    /** Scale of level of detail 0: a 256 px world at 96 dpi (0.0254 m per inch). */
    private static final double SCALE_LOD0 = 2 * Math.PI * 6378137.0 / 256 * 96 / 0.0254;
    private static final SpatialReference MERCATOR = SpatialReference.create(3857);

    private final List<GraphicsOverlay> overlays = new ArrayList<>();
    private final LocationDisplay locationDisplay = new LocationDisplay();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArcGISMap map;
    /** Viewpoint: centre in Web-Mercator metres and scale 1:scale. */
    private double centerX, centerY, scale = SCALE_LOD0;
    public boolean paused;

    public MapView(Context context) { super(context); }

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Takes the map's centre and level of detail as the viewpoint. */
    public void setMap(ArcGISMap map) {
        this.map = map;
        setViewpointCenterAsync(new Point(map.longitude, map.latitude, SpatialReference.create(4326)),
                SCALE_LOD0 / Math.pow(2, map.levelOfDetail));
    }

    public List<GraphicsOverlay> getGraphicsOverlays() { return overlays; }

    public LocationDisplay getLocationDisplay() { return locationDisplay; }

    public double getMapScale() { return scale; }

    /**
     * The returned future is already done with true. The library's future completes when the
     * viewpoint change finishes, and gives false if another navigation interrupts it.
     */
    public ListenableFuture<Boolean> setViewpointCenterAsync(Point center, double scale) {
        Point p = (Point) GeometryEngine.project(center, MERCATOR);
        centerX = p.getX();
        centerY = p.getY();
        this.scale = scale;
        invalidate();
        return new Done<>(Boolean.TRUE, null);
    }

    /** Screen px to a Web-Mercator (3857) point; the view centre is the viewpoint centre. */
    public Point screenToLocation(android.graphics.Point screen) {
        double m = metresPerPx();
        return new Point(centerX + (screen.x - getWidth() / 2.0) * m,
                centerY - (screen.y - getHeight() / 2.0) * m, MERCATOR);
    }

    /** The view drawn into a bitmap; fails (ExecutionException on get) while the view has no size. */
    public ListenableFuture<Bitmap> exportImageAsync() {
        if (getWidth() <= 0 || getHeight() <= 0)
            return new Done<>(null, new IllegalStateException("MapView has no size"));
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(b));
        return new Done<>(b, null);
    }

    /**
     * Only a flag is set here, and onDraw ignores it and keeps drawing. The library's pause stops
     * rendering until resume is called.
     */
    public void pause() { paused = true; }

    public void resume() { paused = false; invalidate(); }

    void panBy(float dx, float dy) {
        centerX += dx * metresPerPx();
        centerY -= dy * metresPerPx();
        invalidate();
    }

    void zoomBy(double factor) { scale /= factor; invalidate(); }

    private double metresPerPx() { return scale * 0.0254 / 96; }

    private float sx(Point p) { return (float) (getWidth() / 2.0 + (p.getX() - centerX) / metresPerPx()); }

    private float sy(Point p) { return (float) (getHeight() / 2.0 - (p.getY() - centerY) / metresPerPx()); }

    @Override
    protected void onDraw(Canvas c) {
        boolean imagery = map != null && map.basemapType == Basemap.Type.IMAGERY_WITH_LABELS_VECTOR;
        c.drawColor(imagery ? 0xFF3C4A3C : 0xFFF2EFE9);
        float dp = getResources().getDisplayMetrics().density;
        for (GraphicsOverlay o : new ArrayList<>(overlays))
            for (Graphic g : new ArrayList<>(o.getGraphics())) {
                try {
                    draw(c, g, dp);
                } catch (IllegalArgumentException e) {
                    // a geometry in a spatial reference this stand-in cannot project is skipped
                }
            }
    }

    private void draw(Canvas c, Graphic g, float dp) {
        Geometry geom = GeometryEngine.project(g.geometry, MERCATOR);
        paint.setPathEffect(null);
        if (geom instanceof Polyline && g.symbol instanceof SimpleLineSymbol) {
            SimpleLineSymbol s = (SimpleLineSymbol) g.symbol;
            Path path = new Path();
            boolean first = true;
            for (Point p : ((Polyline) geom).points) {
                if (first) path.moveTo(sx(p), sy(p)); else path.lineTo(sx(p), sy(p));
                first = false;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(s.color);
            paint.setStrokeWidth(s.width * dp);
            if (s.style == SimpleLineSymbol.Style.DASH)
                paint.setPathEffect(new DashPathEffect(new float[]{4 * s.width * dp, 3 * s.width * dp}, 0));
            c.drawPath(path, paint);
            return;
        }
        if (!(geom instanceof Point)) return;
        float x = sx((Point) geom), y = sy((Point) geom);
        paint.setStyle(Paint.Style.FILL);
        if (g.symbol instanceof SimpleMarkerSymbol) {
            SimpleMarkerSymbol s = (SimpleMarkerSymbol) g.symbol;
            paint.setColor(s.color);
            // Every SimpleMarkerSymbol is drawn as a filled circle of its size, whatever marker
            // style the library would draw.
            c.drawCircle(x, y, s.size * dp / 2, paint);
        } else if (g.symbol instanceof PictureMarkerSymbol) {
            PictureMarkerSymbol s = (PictureMarkerSymbol) g.symbol;
            if (s.drawable == null || s.drawable.getBitmap() == null) return;
            int w = s.width > 0 ? Math.round(s.width * dp) : s.drawable.getIntrinsicWidth();
            int h = s.height > 0 ? Math.round(s.height * dp) : s.drawable.getIntrinsicHeight();
            s.drawable.setBounds(Math.round(x - w / 2f), Math.round(y - h / 2f), Math.round(x + w / 2f), Math.round(y + h / 2f));
            s.drawable.draw(c);
        } else if (g.symbol instanceof TextSymbol) {
            TextSymbol s = (TextSymbol) g.symbol;
            paint.setColor(s.color);
            paint.setTextSize(s.size * dp);
            // Text is always centred horizontally here, unlike the library's TextSymbol, which
            // honours its horizontal alignment.
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float base = s.vertical == TextSymbol.VerticalAlignment.TOP ? y - fm.ascent : y - (fm.ascent + fm.descent) / 2;
            c.drawText(s.text, x, base, paint);
        }
    }

    /** An already finished future: a value or a failure. */
    private static final class Done<V> implements ListenableFuture<V> {
        private final V value;
        private final Throwable error;

        Done(V value, Throwable error) { this.value = value; this.error = error; }

        @Override public void addDoneListener(Runnable listener) { listener.run(); }

        @Override public boolean cancel(boolean interrupt) { return false; }

        @Override public boolean isCancelled() { return false; }

        @Override public boolean isDone() { return true; }

        @Override public V get() throws ExecutionException {
            if (error != null) throw new ExecutionException(error);
            return value;
        }

        @Override public V get(long timeout, TimeUnit unit) throws ExecutionException { return get(); }
    }
}
