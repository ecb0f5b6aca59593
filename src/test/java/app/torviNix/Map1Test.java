/*
 * Robolectric tests of Map1's map page on the map service named by the MapService preference: 0
 * Google, 2 ArcGIS, 3 Mapbox and 4 an offline .mbtiles atlas shown in osmdroid. Each test writes
 * points, grid and service into preferences, opens Map1 through Main's menu and swipes the header
 * to the map. It then reads what the map draws through per-service helpers that turn markers and
 * lines into lists of {lat, lng}. The checks cover the stored points, grid lines, the SK-42
 * readout of a tap, distance with undo, a track line, even kilometres on the 2-km grid, Mapbox
 * taps on the equator, and saving an offline Mapbox area up to its tile limit.
 */
package app.torviNix;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Map1Test {
    /**
     * The first stored point, around which the grid is laid and the centre tap is checked.
     */
    static final double LAT = 55.75, LNG = 37.62;

    /**
     * Stores two points (the first with its SK-42 X, zone, Y; moved to odd kilometres for the 2-km grid), the grid
     * and the service; opens Map1 from Main's menu with the location permission granted.
     */
    static Map1 open(int service, int grid) {
        Application app = RuntimeEnvironment.getApplication();
        GeoPointConverter c = new GeoPointConverter(LAT, LNG, false, 0, 0);
        c.convert();
        // easting % 1000000 drops the zone digits above the millions, matching the six-digit Y
        // that the readout shows after the zone.
        int x = c.northing, y = c.easting % 1000000;
        if (grid == 2) {
            // (x + 500) / 1000 rounds to the nearest km and | 1 makes it odd, e.g. 6184300 → 6184
            // → 6185 → 6185000. A point on odd kilometres shows that the 2-km grid is not simply
            // laid from the point.
            x = ((x + 500) / 1000 | 1) * 1000;
            y = ((y + 500) / 1000 | 1) * 1000;
        }
        // Point B gets only a name, lat and lng, without the X, Z and Y strings; the Points key
        // holds the count 2.
        app.getSharedPreferences(app.getString(R.string.Pref_FileName), 0).edit()
                .putInt("MapService", service).putInt("MapGrid", grid).putInt(app.getString(R.string.Points), 2)
                .putString("Name0", "A").putFloat("Lat0", (float) LAT).putFloat("Lng0", (float) LNG)
                .putString("X0", "" + x).putString("Z0", "" + c.zone).putString("Y0", "" + y)
                .putString("Name1", "B").putFloat("Lat1", (float) LAT + 0.01f).putFloat("Lng1", (float) LNG + 0.01f)
                .commit();
        // Granted before the activity starts, so its permission check passes.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        return FromMain.open(Map1.class);
    }

    static void swipe(Map1 m, float fromX, float toX) {
        // The header strip: a down and an up at y 5, 10 ms apart, read as a swipe. Going from 300
        // to 20 moves to the map page, and from 20 to 300 back to the logger; the second of idling
        // lets the flip finish.
        View header = m.findViewById(R.id.MT_LayoutImg);
        header.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger tap dx px right of the view's centre; the maps confirm a single tap after a delay. */
    static void tap(View v, float dx) {
        // The centre plus dx, so two taps 80 px apart give two distinct map points.
        float x = v.getWidth() / 2f + dx, y = v.getHeight() / 2f;
        // Times from uptimeMillis, so each tap is a fresh gesture to the map's detector.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Reads a field declared on the object's own class, private or not; inherited fields are not
     * found, and any reflection failure fails the test.
     */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static View mapView(Map1 m, int service) {
        // 0 is the Google fragment's view, 2 and 3 have their own views, and any other number
        // gives the offline atlas view.
        if (service == 0) return m.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        if (service == 2) return m.arcMapView;
        if (service == 3) return m.mapboxView;
        return m.findViewById(R.id.OffAtlasMapView);
    }

    /** All the map shows, each shape as its points {lat, lng}: a marker has one, a line two or more. */
    static List<List<double[]>> shapes(Map1 m, int service) {
        List<List<double[]>> out = new ArrayList<>();
        if (service == 0) {
            com.google.android.gms.maps.GoogleMap[] c = new com.google.android.gms.maps.GoogleMap[1];
            ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(x -> c[0] = x);
            for (Marker k : c[0].markers) out.add(List.of(new double[]{k.options.position.latitude, k.options.position.longitude}));
            for (Polyline r : c[0].routes) {
                List<double[]> l = new ArrayList<>();
                for (LatLng p : r.options.points) l.add(new double[]{p.latitude, p.longitude});
                out.add(l);
            }
        } else if (service == 2) {
            for (GraphicsOverlay o : m.arcMapView.getGraphicsOverlays())
                for (Graphic g : o.getGraphics()) {
                    List<double[]> l = new ArrayList<>();
                    // ArcGIS points hold x as longitude and y as latitude, hence the swap; any
                    // other geometry is read as a polyline.
                    if (g.geometry instanceof Point) l.add(new double[]{((Point) g.geometry).getY(), ((Point) g.geometry).getX()});
                    else for (Point p : ((com.esri.arcgisruntime.geometry.Polyline) g.geometry).points) l.add(new double[]{p.getY(), p.getX()});
                    out.add(l);
                }
        } else if (service == 3) {
            MapboxMap[] map = new MapboxMap[1];
            m.mapboxView.getMapAsync(x -> map[0] = x);
            // Mapbox keeps markers and lines in a private annotations list, read by reflection;
            // any other kind of annotation adds an empty shape.
            for (Object a : (List<?>) field(map[0], "annotations")) {
                List<double[]> l = new ArrayList<>();
                if (a instanceof com.mapbox.mapboxsdk.annotations.Marker) {
                    com.mapbox.mapboxsdk.geometry.LatLng p = (com.mapbox.mapboxsdk.geometry.LatLng) field(a, "position");
                    l.add(new double[]{p.getLatitude(), p.getLongitude()});
                } else if (a instanceof com.mapbox.mapboxsdk.annotations.Polyline)
                    for (Object o : (List<?>) field(a, "points")) {
                        com.mapbox.mapboxsdk.geometry.LatLng p = (com.mapbox.mapboxsdk.geometry.LatLng) o;
                        l.add(new double[]{p.getLatitude(), p.getLongitude()});
                    }
                out.add(l);
            }
        } else
            for (Overlay o : ((org.osmdroid.views.MapView) mapView(m, 4)).getOverlays()) {
                List<double[]> l = new ArrayList<>();
                if (o instanceof org.osmdroid.views.overlay.Marker) {
                    IGeoPoint p = ((org.osmdroid.views.overlay.Marker) o).getPosition();
                    l.add(new double[]{p.getLatitude(), p.getLongitude()});
                } else if (o instanceof org.osmdroid.views.overlay.Polyline)
                    for (IGeoPoint p : ((org.osmdroid.views.overlay.Polyline) o).getActualPoints())
                        l.add(new double[]{p.getLatitude(), p.getLongitude()});
                out.add(l);
            }
        return out;
    }

    /** How many shapes of that many points lie wholly within the given metres of (lat, lng). */
    static long near(List<List<double[]>> shapes, int points, double lat, double lng, double metres) {
        // A shape counts only with exactly that many points, each strictly closer than metres on
        // the sphere.
        return shapes.stream().filter(s -> s.size() == points && s.stream().allMatch(p ->
                SphericalUtil.computeDistanceBetween(new LatLng(lat, lng), new LatLng(p[0], p[1])) < metres)).count();
    }

    /** A tiny .mbtiles atlas: the metadata and tiles tables with two PNG tiles at zoom 12 around the point. */
    static void makeAtlas(File file) {
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        db.execSQL("INSERT INTO metadata VALUES ('name', 'tiny'), ('format', 'png'), ('minzoom', '12'), ('maxzoom', '12')");
        // Web map tiles at zoom 12 are 2^12 = 4096 across: (37.62 + 180) / 360 * 4096 ≈ 2476, so
        // the tiles are columns 2476 and 2477; y is the Mercator row counted from the north.
        int x = (int) ((LNG + 180) / 360 * 4096);
        double r = Math.toRadians(LAT);
        int y = (int) ((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * 4096);
        for (int i = 0; i < 2; i++) {
            Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            // Solid tiles in two colours, stored as PNG as the metadata's format says.
            b.eraseColor(i == 0 ? 0xFFE0E0C0 : 0xFFC0E0E0);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, png);
            ContentValues v = new ContentValues();
            v.put("zoom_level", 12);
            v.put("tile_column", x + i);
            // MBTiles counts rows from the south, so the row is flipped to 4095 - y.
            v.put("tile_row", 4095 - y);
            v.put("tile_data", png.toByteArray());
            db.insert("tiles", null, v);
        }
        db.close();
    }

    @Test
    public void googleMap() { mapJobs(0); }

    @Test
    public void arcGisMap() { mapJobs(2); }

    @Test
    public void mapboxMap() { mapJobs(3); }

    @Test
    public void offlineAtlas() { mapJobs(4); }

    /** Points, grid, swipes, tap coordinates, distance with undo, and a selected track, on one map service. */
    void mapJobs(int service) {
        Application app = RuntimeEnvironment.getApplication();
        if (service == 4) {
            // The atlas goes into OffLineMaps under the external files folder, and the Atlas
            // default preference names it.
            makeAtlas(new File(app.getExternalFilesDir(null), "OffLineMaps/tiny.mbtiles"));
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Atlas", "tiny.mbtiles").commit();
        }
        TrackerDbHelper db = new TrackerDbHelper(app);
        db.createTables();
        // A long-past window with three points. The middle one, (LAT + 0.002, LNG + 0.001), lies
        // about 111 m north and 63 m east of each end, roughly 128 m, inside the 300 m checked at
        // the end.
        db.insertTrack("walk", 1000, 2000, 60, 10);
        for (int i = 0; i < 3; i++)
            db.recordPoint(1, new LatLng(LAT + 0.001 * (i + 1), LNG + 0.001 * i), 1000 + 60 * i, 0, 0, 0);
        Map1 m = open(service, 1);
        List<List<double[]>> shown = shapes(m, service);
        // 20 m leaves room for the float storage of the stored lat and lng.
        assertTrue("point A", near(shown, 1, LAT, LNG, 20) >= 1);
        assertTrue("point B", near(shown, 1, LAT + 0.01, LNG + 0.01, 20) >= 1);
        // 1-km grid over ±gridExtent: 21 lines each way around the first point
        assertEquals(42, near(shown, 2, LAT, LNG, 16000));

        swipe(m, 300, 20);
        // Child 1 of the flipper is the map page, and the hint switches to Map.
        assertEquals(1, m.flipper.getDisplayedChild());
        assertEquals(m.getString(R.string.Map), m.hintText.getText().toString());
        swipe(m, 20, 300);
        assertEquals(0, m.flipper.getDisplayedChild());
        assertEquals(m.getString(R.string.GPS_Logger), m.hintText.getText().toString());
        swipe(m, 300, 20);

        View map = mapView(m, service);
        // The map must be laid out wider than 100 px for a centre tap to land on it.
        assertTrue(map.getWidth() > 100);
        tap(map, 0);
        // The expected readout has a seven-digit X, a two-digit zone and a six-digit Y; the centre
        // tap must convert to the first point's values within 100.
        Matcher sk = Pattern.compile("X:(\\d{7}) Y: (\\d\\d) (\\d{6})").matcher(m.coordText.getText());
        assertTrue(m.coordText.getText().toString(), sk.find());
        GeoPointConverter c = new GeoPointConverter(LAT, LNG, false, 0, 0);
        c.convert();
        assertEquals(c.zone, Integer.parseInt(sk.group(2)));
        assertEquals(c.northing, Integer.parseInt(sk.group(1)), 100);
        assertEquals(c.easting % 1000000, Integer.parseInt(sk.group(3)), 100);

        // Distance mode shows the service's own delete button.
        m.distanceToggle.performClick();
        View delete = m.findViewById(service == 0 ? R.id.GoogleMapBtDelete : service == 2 ? R.id.ArcMapBtDelete
                : service == 3 ? R.id.MBBtDelete : R.id.OffAtlasBtDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        tap(map, 0);
        tap(map, 80);
        // Two taps give a distance in km to three places and an azimuth as two two-digit groups,
        // labelled Az or ДУ.
        assertTrue(m.coordText.getText().toString(),
                m.coordText.getText().toString().matches("D:\\d+\\.\\d{3}km, (Az|ДУ ):\\d\\d-\\d\\d"));
        delete.performClick();
        // Undo clears the measure: 0.000km on services 0, 2 and 3, and an empty text on the atlas.
        assertEquals(service == 4 ? "" : "0.000km", m.coordText.getText().toString());

        swipe(m, 20, 300);  // back to the logger to pick the track
        m.trackSpinner.setSelection(1);
        shadowOf(getMainLooper()).idle();
        // The track's three-point line lies around its middle point.
        assertTrue("track line", near(shapes(m, service), 3, LAT + 0.002, LNG + 0.001, 300) >= 1);
    }

    // taps on the equator are measured but, having a zero latitude, left out of the Mapbox line
    @Test
    public void mapboxLineLeavesOutTapsOnTheEquator() {
        Map1 m = open(3, 1);
        swipe(m, 300, 20);
        MapboxMap[] map = new MapboxMap[1];
        m.mapboxView.getMapAsync(x -> map[0] = x);
        // The camera moves to latitude 0 so that both taps land on the equator.
        map[0].animateCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(new com.mapbox.mapboxsdk.geometry.LatLng(0, LNG), 12));
        m.distanceToggle.performClick();
        tap(m.mapboxView, 0);
        tap(m.mapboxView, 80);
        // Both taps are kept for measuring.
        assertEquals(2, m.trackLats.size());
        for (Object a : (List<?>) field(map[0], "annotations"))
            if (a instanceof com.mapbox.mapboxsdk.annotations.Polyline)
                assertFalse(((List<?>) field(a, "points")).contains(null));
    }

    @Test
    public void theTwoKmGridStartsOnEvenKilometres() {
        // Only Google and ArcGIS are checked here.
        for (int service : new int[]{0, 2}) {
            Map1 m = open(service, 2);
            long lines = 0;
            for (List<double[]> line : shapes(m, service))
                if (line.size() == 2) {
                    // Each two-point shape is a grid line. Its first end, converted back to SK-42,
                    // must round to an even kilometre both ways; e.g. 6184020 → 6184 km, which is
                    // even.
                    GeoPointConverter c = new GeoPointConverter(line.get(0)[0], line.get(0)[1], false, 0, 0);
                    c.convert();
                    assertEquals(0, Math.round(c.northing / 1000.0) % 2);
                    assertEquals(0, Math.round(c.easting % 1000000 / 1000.0) % 2);
                    lines++;
                }
            assertEquals(22, lines);  // 11 lines each way over ±10 km
        }
    }

    @Test
    public void mapboxSavesTheVisibleAreaForOffline() throws Exception {
        Map1 m = open(3, 1);
        swipe(m, 300, 20);
        // btSave opens a dialog for a name and a zoom range; idling lets it lay out.
        m.findViewById(R.id.btSave).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        shadowOf(getMainLooper()).idle();
        ((EditText) d.findViewById(R.id.dlgRen_Edit)).setText("Area");
        // the right thumb dragged from the top of the zoom range towards its start
        View range = d.findViewById(R.id.dlgRen_ZoomSeekbar);
        float y = range.getHeight() / 2f;
        // Down at the right edge, moved to 20% of the width, then up.
        range.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, range.getWidth() - 1, y, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, range.getWidth() * 0.2f, y, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, range.getWidth() * 0.2f, y, 0));
        // The labels read "Min - n" and "Max - n"; the numbers are kept to find the saved area in
        // the list.
        String min = ((TextView) d.findViewById(R.id.dlgRen_MinZoom)).getText().toString().replace("Min - ", "");
        String max = ((TextView) d.findViewById(R.id.dlgRen_MaxZoom)).getText().toString().replace("Max - ", "");
        // A maximum below 18 shows the drag moved the upper bound down.
        assertTrue(Integer.parseInt(max) < 18);
        d.findViewById(R.id.dlgRen_btSave).performClick();

        // Lets the download work posted to the main loop run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(800);  // the progress thread reports every 500 ms
        shadowOf(getMainLooper()).idle();
        // The readout shows the name, two spaces and 100%.
        assertEquals("Area  100%", ((TextView) m.findViewById(R.id.percentag)).getText().toString());

        // btAsk lists the saved areas; rows are read from index 1 on.
        m.findViewById(R.id.btAsk).performClick();
        shadowOf(getMainLooper()).idle();
        ListView list = m.findViewById(R.id.cont_offline_List);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.offline_item_txt)).getText().toString());
        // The saved area's row carries its name and "min - n, max - n".
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.contains("Area") && r.contains("min - " + min + ", max - " + max)));

        // over the whole zoom range the area passes the tile limit: refused, and the progress readout stops
        m.findViewById(R.id.btSave).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dlgRen_Edit)).setText("Big");
        // Saved with the zoom range left as the dialog opens.
        d.findViewById(R.id.dlgRen_btSave).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(m.getString(R.string.IsLimit), ShadowToast.getTextOfLatestToast());
        Thread.sleep(600);
        shadowOf(getMainLooper()).idle();
        TextView percent = m.findViewById(R.id.percentag);
        // Cleared, then left past two 500 ms reports; a progress thread still running would have
        // written it again.
        percent.setText("");
        Thread.sleep(1100);
        shadowOf(getMainLooper()).idle();
        assertEquals("", percent.getText().toString());
    }
}
