/*
 * Robolectric tests that set the map service preference to 3 and check the point list activity's
 * map: its markers, km grid, camera, style and offline-regions panel. Each test writes shared
 * preferences or points through PointListTest helpers, then calls open() again, so a fresh
 * activity builds its map from that stored state. map() gets the MapboxMap from getMapAsync, and
 * shapes() reads the map's private "annotations" list by reflection and filters it by class. The
 * tests read the results through these helpers and through reflected fields such as "title",
 * "position" and "points".
 */
package app.torviNix;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The point list with MapService 3: the Mapbox map (its stand-in keeps what it is given). */
@RunWith(RobolectricTestRunner.class)
public class MapboxPointListTest {
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void chooseMapbox() {
        pref("MapService", 3);
        // Clears OfflineManager's static "instance" field before each test, so the regions test's
        // getInstance call does not hand back a manager that an earlier test used.
        ReflectionHelpers.setStaticField(OfflineManager.class, "instance", null);
    }

    void pref(String key, int v) {
        // commit() writes at once, so the value is in place before the next open() reads the
        // preference file.
        app.getSharedPreferences(app.getString(R.string.Pref_FileName), 0).edit().putInt(key, v).commit();
    }

    /**
     * Runs every task queued on the main looper; spinner selections, clicks, simulated fixes and
     * region callbacks only take effect after this.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static Activity_PointList open() {
        // Each call starts a new activity, which is how a test picks up preferences or points it
        // has just changed.
        return PointListTest.open(FromMain.menuIntent(Activity_PointList.class));
    }

    static MapboxMap map(Activity_PointList a) {
        MapboxMap[] m = new MapboxMap[1];
        // The array lets the lambda hand the map back; the value is read as soon as getMapAsync
        // returns, so this returns null unless the callback has already run.
        a.mapboxView.getMapAsync(x -> m[0] = x);
        return m[0];
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> shapes(Activity_PointList a, Class<T> type) {
        List<T> r = new ArrayList<>();
        // Entries keep the map's list order, so indexes such as m.get(0) follow the order in which
        // annotations were added.
        for (Object o : (List<Object>) ReflectionHelpers.getField(map(a), "annotations"))
            if (type.isInstance(o)) r.add((T) o);
        return r;
    }

    static <T> T field(Object o, String name) { return ReflectionHelpers.getField(o, name); }

    static void near(LatLng want, LatLng got, double tol) {
        assertEquals(want.getLatitude(), got.getLatitude(), tol);
        assertEquals(want.getLongitude(), got.getLongitude(), tol);
    }

    /** A (blue) and C (green) have a position in zone 7, B has none. */
    static Activity_PointList withPoints() {
        Activity_PointList a = open();
        // Spinner position 1 is chosen before A is added and position 2 before C, so the two
        // points carry different colours.
        a.colorSpinner.setSelection(1);
        idle();
        PointListTest.add(a, "A", "5501000", "07", "401000");
        // B's zone is empty, so B gets no position, and every marker count below leaves it out.
        PointListTest.add(a, "B", "5600000", "", "300000");
        a.colorSpinner.setSelection(2);
        idle();
        PointListTest.add(a, "C", "5512000", "07", "413000");
        // The activity is opened again rather than returning a, so the returned one reads all
        // three stored points from the start.
        return open();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsThePointsAsMarkersInEachStyle() {
        withPoints();
        Bitmap red = BitmapFactory.decodeResource(app.getResources(), R.drawable.redmarker_y);
        // Each pass stores one of four MarkerPref values and opens a new activity with it.
        for (int style = 0; style < 4; style++) {
            pref(app.getString(R.string.MarkerPref), style);
            Activity_PointList a = open();
            assertEquals(View.INVISIBLE, a.findViewById(R.id.btSave).getVisibility());
            List<Marker> m = shapes(a, Marker.class);
            // Two markers: A and C. B has no position.
            assertEquals(2, m.size());
            // A title is the point's row number followed by a space: A is row 1 and C is row 3,
            // because B, with no marker, still holds row 2.
            assertEquals("1 ", field(m.get(0), "title"));
            assertEquals("A", field(m.get(0), "snippet"));
            assertEquals("3 ", field(m.get(1), "title"));
            // Index 2 of the activity's coordinate lists is C, so C's marker must sit on C's
            // computed position.
            near(new LatLng(a.latitudes.get(2), a.longitudes.get(2)), field(m.get(1), "position"), 1e-6);
            Bitmap icon = field(field(m.get(0), "icon"), "bitmap");
            int mid = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
            Bitmap iconC = field(field(m.get(1), "icon"), "bitmap");
            switch (style) {
                // Style 0: the icon has the resource's width and the same centre pixel.
                case 0: assertEquals(red.getWidth(), icon.getWidth()); assertEquals(red.getPixel(red.getWidth() / 2, red.getHeight() / 2), mid); break;
                // The (int) cast truncates the 0.75 scale, e.g. a width of 45 gives 33; the mask
                // drops the alpha and blue bytes of the centre pixel.
                case 1: assertEquals((int) (red.getWidth() * 0.75), icon.getWidth()); assertEquals(0xb000, mid & 0xffff00); break;
                case 2: assertEquals((int) (red.getWidth() * 0.75), icon.getWidth()); assertEquals(red.getPixel(red.getWidth() / 2, red.getHeight() / 2), mid); break;
                // the number in the point's palette colour
                case 3: assertEquals(Color.BLUE, mid);
                    assertEquals(Color.GREEN, iconC.getPixel(iconC.getWidth() / 2, iconC.getHeight() / 2)); break;
            }
        }
    }

    /**
     * The tap test opens the map on A, taps the map's centre and checks that the new-point fields
     * receive A's coordinates.
     */
    @Test
    public void aTapFillsTheNewPointWithItsSk42Coordinates() {
        Activity_PointList a = withPoints();
        // two row choices, C then A: the map acts as one controller's
        a.onItemClick(null, null, 2, 2);
        a.onItemClick(null, null, 0, 0);
        idle();
        View v = a.mapboxView;
        // A laid-out width is needed so that the tap below lands inside the map.
        assertTrue(v.getWidth() > 0);
        // the map opens on the selected point A at zoom 12: a tap at its centre is A
        long t = SystemClock.uptimeMillis();
        // The down and up events are 50 ms apart, well below the long-press timeout, so each pair
        // counts as a tap; the pair is sent twice at the same spot.
        for (int i = 0; i < 2; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        }
        // A tolerance of 5 units allows for converting the centre pixel back to SK-42.
        assertEquals(5501000, Integer.parseInt(a.xEdit.getText().toString()), 5);
        assertEquals("07", a.zoneEdit.getText().toString());
        assertEquals(401000, Integer.parseInt(a.yEdit.getText().toString()), 5);
        // Coordinates filled from the map are shown in red.
        assertEquals(Color.RED, a.xEdit.getCurrentTextColor());
        assertTrue(a.mapLabel.getText().toString().startsWith(a.getString(R.string.labSK42) + "    X:55010"));
        // one tap marker, titled with the coordinates, beside the two points
        List<Marker> m = shapes(a, Marker.class);
        assertEquals(3, m.size());
        // The tap marker comes after the two point markers.
        assertTrue(((String) field(m.get(2), "title")).startsWith("X:55010"));
    }

    @Test
    public void drawsTheKmGridAroundTheSelectedPoint() {
        withPoints();
        assertEquals(0, shapes(open(), Polyline.class).size()); // MapGrid 0: none
        // 2 km on streets: 11 dark lines each way, starting on even kilometres (5501 -> 5490, 401 -> 390)
        pref("MapGrid", 2);
        Activity_PointList a = open();
        List<Polyline> g = shapes(a, Polyline.class);
        // 22 lines: 11 along each axis.
        assertEquals(22, g.size());
        assertEquals(Color.argb(160, 0, 0, 0), (int) field(g.get(0), "color"));
        List<LatLng> line = field(g.get(0), "points");
        // The first line runs along X at Y 390000; 11 lines at 2 km cover 20 km, so it runs from
        // 5490000 to 5510000.
        near(a.mapboxController.toLatLng(0, 5490000, 7, 390000, 0), line.get(0), 1e-6);
        near(a.mapboxController.toLatLng(0, 5510000, 7, 390000, 0), line.get(1), 1e-6);
        // 1 km on satellite: 21 light lines each way; a tap on row C moves grid and camera there
        pref("MapGrid", 1);
        pref(app.getString(R.string.MapPref), 2);
        a = open();
        // C is at 5512000 / 413000; with 21 lines at 1 km, the grid starts 10 km lower on each
        // axis, at 5502000 / 403000.
        a.onItemClick(null, null, 2, 2);
        g = shapes(a, Polyline.class);
        assertEquals(42, g.size());
        assertEquals(Color.argb(120, 240, 240, 240), (int) field(g.get(0), "color"));
        near(a.mapboxController.toLatLng(0, 5502000, 7, 403000, 0), ((List<LatLng>) field(g.get(0), "points")).get(0), 1e-6);
        near(new LatLng(a.latitudes.get(2), a.longitudes.get(2)), map(a).getCameraPosition().target, 1e-6);
        assertEquals(12, map(a).getCameraPosition().zoom, 0);
        // deleting the selected point leaves no grid; the other markers stay
        PointListTest.tick(a, 2);
        a.onDeleteTicked(null);
        assertEquals(0, shapes(a, Polyline.class).size());
        assertEquals(1, shapes(a, Marker.class).size());
    }

    @Test
    public void theStyleButtonSwitchesStreetsAndSatelliteAndRemembersIt() {
        Activity_PointList a = open();
        View change = a.findViewById(R.id.btChange);
        assertEquals(View.VISIBLE, change.getVisibility());
        assertEquals("mapbox://styles/mapbox/streets-v10", map(a).getStyleUrl());
        change.performClick();
        assertEquals("mapbox://styles/mapbox/satellite-streets-v10", map(a).getStyleUrl());
        // The default of 0 means a result of 2 can only come from the write the click made.
        assertEquals(2, a.prefs.getInt(a.getString(R.string.MapPref), 0));
        a = open();
        assertEquals("mapbox://styles/mapbox/satellite-streets-v10", map(a).getStyleUrl());
        a.findViewById(R.id.btChange).performClick();
        assertEquals("mapbox://styles/mapbox/streets-v10", map(a).getStyleUrl());
        // Here the default is 2, so reading 0 proves the second click stored streets.
        assertEquals(0, a.prefs.getInt(a.getString(R.string.MapPref), 2));
    }

    @Test
    public void theGpsButtonFollowsTheProvidersLocation() {
        // The permission is granted and the GPS provider enabled before the activity opens, so the
        // GPS button has a provider to listen to.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity_PointList a = withPoints();
        a.findViewById(R.id.btGps).performClick();
        idle();
        shadowOf(lm).simulateLocation(fix(56.1, 40.4));
        idle();
        MapboxMap first = map(a);
        near(new LatLng(56.1, 40.4), first.getCameraPosition().target, 1e-9);
        // The camera follows the fix at zoom 13.
        assertEquals(13, first.getCameraPosition().zoom, 0);
        // a row choice: a new map with its GPS off, and the previous map's GPS off with it
        a.onItemClick(null, null, 2, 2);
        shadowOf(lm).simulateLocation(fix(57, 41));
        idle();
        // The first map's camera stays at the old fix, so the new fix did not reach it.
        near(new LatLng(56.1, 40.4), first.getCameraPosition().target, 1e-9);
        // The new map instead opens on the chosen row, C.
        near(new LatLng(a.latitudes.get(2), a.longitudes.get(2)), map(a).getCameraPosition().target, 1e-6);
        // on (to the last fix) and off: later fixes leave the camera
        View gps = a.findViewById(R.id.btGps);
        gps.performClick();
        idle();
        gps.performClick();
        shadowOf(lm).simulateLocation(fix(58, 42));
        idle();
        near(new LatLng(57, 41), map(a).getCameraPosition().target, 1e-9);
    }

    static Location fix(double lat, double lng) {
        // Sets accuracy, wall time and elapsed realtime, the fields an Android Location needs in
        // order to be complete.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    void region(String metadata, double s, double w, double n, double e) {
        // The bounds are built from the south-west and north-east corners; the region uses the
        // streets style, zooms 10 to 14 and a pixel ratio of 1.
        LatLngBounds b = new LatLngBounds.Builder().include(new LatLng(s, w)).include(new LatLng(n, e)).build();
        OfflineManager.getInstance(app).createOfflineRegion(
                new OfflineTilePyramidRegionDefinition("mapbox://styles/mapbox/streets-v10", b, 10, 14, 1f),
                metadata.getBytes(), new OfflineManager.CreateOfflineRegionCallback() {
                    public void onCreate(OfflineRegion r) {}
                    public void onError(String error) {}
                });
        // Region creation finishes only once the looper runs, so the region exists before the
        // panel is opened.
        idle();
    }

    static ListView regions(Activity_PointList a) {
        ListView list = a.findViewById(R.id.cont_offline_List);
        // A ListView has no child rows until it is measured and laid out; 480 x 600 gives room for
        // the header and two rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 600);
        return list;
    }

    static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    @Test
    public void theRegionsPanelListsShowsAndDeletesRegions() {
        Activity_PointList a = open();
        // btAsk opens and closes the ContentOffline panel.
        View ask = a.findViewById(R.id.btAsk), panel = a.findViewById(R.id.ContentOffline);
        ask.performClick();
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // With no regions, the first child is the "empty" message.
        assertEquals(a.getString(R.string.ListLoadedArreasIsEmpty), ((TextView) regions(a).getChildAt(0)).getText().toString());
        a.findViewById(R.id.cont_offline_close).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // The first region's metadata carries a name and zoom range; the second has empty
        // metadata, so its row shows a centre instead.
        region("{\"FIELD_REGION_NAME\":\"Hills\",\"MinZoom\":10,\"MaxZoom\":14}", 55, 37, 56, 38);
        region("", 50, 30, 50.2, 30.4);
        ask.performClick();
        idle();
        ListView list = regions(a);
        // Child 0 is a header with the region count, and the regions follow as children 1 and 2.
        assertEquals(a.getString(R.string.LoadArreas) + " - 2", ((TextView) list.getChildAt(0)).getText().toString());
        View r0 = list.getChildAt(1), r1 = list.getChildAt(2);
        assertEquals("Hills Zoom: min - 10, max - 14", text(r0, R.id.offline_item_txt));
        assertTrue(text(r1, R.id.offline_item_txt).contains(a.getString(R.string.Centr)));
        // The centre latitude of 50 to 50.2 is 50.1 with six decimals; either separator is
        // accepted because it follows the default locale.
        assertTrue(text(r1, R.id.offline_item_txt).contains("50,100000") || text(r1, R.id.offline_item_txt).contains("50.100000"));
        // show: the outline and the camera on it; showing another turns the first back
        r0.findViewById(R.id.offline_item_show).performClick();
        assertEquals(a.getString(R.string.Hide), text(r0, R.id.offline_item_show));
        assertEquals(1, shapes(a, Polygon.class).size());
        // The centre of 55 to 56 by 37 to 38 is 55.5 / 37.5; 0.02 allows for the camera fit.
        near(new LatLng(55.5, 37.5), map(a).getCameraPosition().target, 0.02);
        r1.findViewById(R.id.offline_item_show).performClick();
        assertEquals(a.getString(R.string.Show), text(r0, R.id.offline_item_show));
        // Still one polygon: showing r1 removed r0's outline.
        assertEquals(1, shapes(a, Polygon.class).size());
        near(new LatLng(50.1, 30.2), map(a).getCameraPosition().target, 0.02);
        r1.findViewById(R.id.offline_item_show).performClick();
        // A second click on r1 hides its outline and leaves no polygon.
        assertEquals(0, shapes(a, Polygon.class).size());
        // a row view recycled for the other region takes that region's state and shows it
        r0.findViewById(R.id.offline_item_show).performClick();
        // r0 was just set to showing region one; bound to position 2, it has to show region two's
        // state, which is hidden.
        list.getAdapter().getView(2, r0, list);
        assertEquals(a.getString(R.string.Show), text(r0, R.id.offline_item_show));
        r0.findViewById(R.id.offline_item_show).performClick();
        assertEquals(a.getString(R.string.Hide), text(r0, R.id.offline_item_show));
        near(new LatLng(50.1, 30.2), map(a).getCameraPosition().target, 0.02);
        r0.findViewById(R.id.offline_item_show).performClick();
        // After region two is hidden again, each row is bound back to its own region.
        list.getAdapter().getView(1, r0, list);
        list.getAdapter().getView(2, r1, list);
        // delete: the row says so, the header counts down to "none"
        r0.findViewById(R.id.offline_item_remove).performClick();
        assertEquals(a.getString(R.string.ArreaRemoved), text(r0, R.id.offline_item_txt));
        assertFalse(r0.findViewById(R.id.offline_item_show).isEnabled());
        // The header count updates only after the removal's queued result runs.
        idle();
        assertEquals(a.getString(R.string.LoadArreas) + " - 1", ((TextView) list.getChildAt(0)).getText().toString());
        list.getAdapter().getView(1, r1, list);  // recycled for the removed region: it cannot be removed again
        assertFalse(r1.findViewById(R.id.offline_item_remove).isEnabled());
        assertEquals(a.getString(R.string.ArreaRemoved), text(r1, R.id.offline_item_txt));
        // r1 is bound back to the second region, whose removal empties the list.
        list.getAdapter().getView(2, r1, list);
        r1.findViewById(R.id.offline_item_remove).performClick();
        idle();
        assertEquals(a.getString(R.string.ListLoadedArreasIsEmpty), ((TextView) list.getChildAt(0)).getText().toString());
        // Clicking btAsk again hides the open panel.
        ask.performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }
}
