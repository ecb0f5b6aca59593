/*
 * Robolectric tests of the offline atlas map on the point list screen. Each test writes small
 * MBTiles files into the app's offline maps folder, enters points A and B, and stores the map
 * service, grid step and chosen atlas in preferences. It then reopens the screen so it reads them,
 * sizes the map view by hand, and counts its overlays or converts them back to SK-42.
 */
package app.torviNix;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AtlasTest {
    /** An MBTiles atlas: metadata and the five tiles of zooms 0 and 1, plain PNGs. */
    static void mbtiles(File f) {
        // Builds the minimal MBTiles layout: a metadata table and a tiles table keyed by zoom,
        // column and row.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("CREATE TABLE metadata (name text, value text)");
        db.execSQL("CREATE TABLE tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
        db.execSQL("INSERT INTO metadata VALUES ('name', '" + f.getName() + "'), ('format', 'png')");
        // One green 256-pixel tile is encoded once, and its PNG bytes are stored for every tile.
        Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Zoom z has 2^z by 2^z tiles: at zoom 1, i from 0 to 3 gives column i % 2 and row i / 2,
        // that is (0,0), (1,0), (0,1) and (1,1).
        for (int z = 0; z <= 1; z++)
            for (int i = 0; i < (1 << z) * (1 << z); i++) {
                ContentValues v = new ContentValues();
                v.put("zoom_level", z);
                v.put("tile_column", i % (1 << z));
                v.put("tile_row", i / (1 << z));
                v.put("tile_data", png.toByteArray());
                db.insert("tiles", null, v);
            }
        db.close();
    }

    /** Points A and B entered on the point list, then service 4 with these atlases (the first chosen). */
    static Activity_PointList atlas(int grid, String... files) {
        Activity_PointList a = PointListTest.open(FromMain.menuIntent(Activity_PointList.class));
        PointListTest.add(a, "A", "6181400", "07", "413400");
        PointListTest.add(a, "B", "6191000", "07", "420000");
        // Service 4 and the grid step go into the screen's own preferences, while the chosen atlas
        // goes into the default shared preferences.
        a.prefs.edit().putInt("MapService", 4).putInt("MapGrid", grid).commit();
        for (String f : files) mbtiles(new File(Main.appFolder + "/OffLineMaps/" + f));
        if (files.length > 0)
            PreferenceManager.getDefaultSharedPreferences(a).edit().putString("Atlas", files[0]).commit();
        // The screen is opened again only after the preferences and files exist, so the new
        // instance starts with them.
        return reopen();
    }

    static Activity_PointList reopen() {
        Activity_PointList a = PointListTest.open(FromMain.menuIntent(Activity_PointList.class));
        // Advancing the main looper clock by 600 ms runs tasks posted with delays up to that
        // before the test inspects the screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        return a;
    }

    static MapView map(Activity_PointList a) {
        MapView mv = a.findViewById(R.id.OffAtlasMapView);
        // Under Robolectric the view has no size until it is measured and laid out; a fixed 480 by
        // 800 puts the map centre at pixel (240, 400), which the tap tests use.
        mv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mv.layout(0, 0, 480, 800);
        shadowOf(getMainLooper()).idle();
        return mv;
    }

    static ArrayList<Overlay> of(MapView mv, Class<?> kind) {
        ArrayList<Overlay> r = new ArrayList<>();
        for (Overlay o : mv.getOverlays())
            if (kind.isInstance(o)) r.add(o);
        return r;
    }

    /** SK-42 X and Y (without zone) of the first grid line's start: the grid's lower-left corner. */
    static int[] corner(MapView mv) {
        GeoPoint p = ((Polyline) of(mv, Polyline.class).get(0)).getActualPoints().get(0);
        GeoPointConverter c = new GeoPointConverter(p.getLatitude(), p.getLongitude(), false, 0, 0);
        c.convert();
        // The remainder drops the millions of the easting, so 7403000 would give 403000, which
        // compares with a Y typed without its zone.
        return new int[]{c.northing, c.easting % 1000000};
    }

    static void tap(MapView mv, float x, float y) {
        for (Overlay o : of(mv, Overlay.class))
            if (o.getClass().getSimpleName().equals("TapOverlay")) {
                o.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0), mv);
                break;
            }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void showsThePointsAndTheKmGridAroundTheChosenPoint() {
        Activity_PointList a = atlas(1, "a.mbtiles");
        MapView mv = map(a);
        assertEquals(2, of(mv, Marker.class).size());
        // over ±10 km, 21 lines each way, 1 km apart, around A's kilometre (6181, 413)
        assertEquals(42, of(mv, Polyline.class).size());
        int[] c = corner(mv);
        // 6181 km less 10 km gives 6171000, and 413 less 10 gives 403000; the 5 m tolerance covers
        // the round trip through geographic coordinates.
        assertEquals(6171000, c[0], 5);
        assertEquals(403000, c[1], 5);
        assertEquals(View.GONE, a.findViewById(R.id.OffAtlas_SelectMaps).getVisibility());

        ((ListView) a.findViewById(R.id.PointL_List)).performItemClick(null, 1, 1);
        mv = map(a);
        assertEquals(42, of(mv, Polyline.class).size());
        c = corner(mv);
        assertEquals(6181000, c[0], 5);
        assertEquals(410000, c[1], 5);
    }

    // the 2-km grid starts on even kilometres: A's odd 6181 and 413 move down to 6180 and 412
    @Test
    public void twoKmGridStartsOnEvenKilometres() {
        MapView mv = map(atlas(2, "a.mbtiles"));
        // Steps of 2 km over ±10 km give 11 lines each way, 22 in all.
        assertEquals(22, of(mv, Polyline.class).size());
        int[] c = corner(mv);
        assertEquals(6170000, c[0], 5);
        assertEquals(402000, c[1], 5);
    }

    @Test
    public void anotherAtlasChosenInTheSpinnerLoads() {
        Activity_PointList a = atlas(0, "a.mbtiles", "b.mbtiles");
        MapView mv = map(a);
        Spinner s = a.findViewById(R.id.OffAtlas_SelectMaps);
        assertEquals(View.VISIBLE, s.getVisibility());
        assertEquals(2, s.getCount());
        assertEquals("a.mbtiles", s.getSelectedItem());
        OfflineTileProvider tiles = (OfflineTileProvider) mv.getTileProvider();
        // The provider's first archive names its file at the end of its string form.
        assertTrue(tiles.getArchives()[0].toString().endsWith("/a.mbtiles]"));
        // The test picks whichever entry is not selected; since a.mbtiles was selected, this
        // chooses b.mbtiles.
        s.setSelection(s.getSelectedItemPosition() == 0 ? 1 : 0);
        shadowOf(getMainLooper()).idle();
        assertEquals("b.mbtiles", PreferenceManager.getDefaultSharedPreferences(a).getString("Atlas", ""));
        tiles = (OfflineTileProvider) mv.getTileProvider();
        assertTrue(tiles.getArchives()[0].toString().endsWith("/b.mbtiles]"));
        // one of each overlay, the tiles the new atlas's, so a tap is handled once
        ArrayList<String> kinds = new ArrayList<>();
        for (Overlay o : mv.getOverlays())
            if (!(o instanceof Marker || o instanceof Polyline)) kinds.add(o.getClass().getSimpleName());
        // Reloading an atlas must not stack a second copy of any overlay other than markers and
        // lines, so the collected class names must stay distinct.
        assertEquals(kinds.toString(), new java.util.HashSet<>(kinds).size(), kinds.size());
        assertTrue(mv.getOverlays().contains(mv.getOverlayManager().getTilesOverlay()));
    }

    // a tap at the map's centre (on A) gives A's SK-42 coordinates; "SysKrd" 2 shows UTM instead
    @Test
    public void aTapFillsTheNewPointWithItsSk42OrShowsItsUtm() {
        Activity_PointList a = atlas(0, "a.mbtiles");
        MapView mv = map(a);
        // Pixel (240, 400) is the centre of the 480 by 800 map, which opens on A.
        tap(mv, 240, 400);
        assertEquals(Color.RED, a.xEdit.getCurrentTextColor());
        // The X field turns red, and X and Y must each fall within 3 m of A's entered values.
        assertEquals(6181400, Integer.parseInt(a.xEdit.getText().toString()), 3);
        assertEquals("07", a.zoneEdit.getText().toString());
        assertEquals(413400, Integer.parseInt(a.yEdit.getText().toString()), 3);
        assertTrue(a.mapLabel.getText().toString(), a.mapLabel.getText().toString().startsWith("CK-42     X:618"));
        // The tap adds a third marker beside A and B.
        assertEquals(3, of(mv, Marker.class).size());

        a.prefs.edit().putInt("SysKrd", 2).commit();
        // The screen is reopened after SysKrd 2 is stored, so that a new instance starts with it.
        a = reopen();
        mv = map(a);
        tap(mv, 240, 400);
        assertTrue(a.mapLabel.getText().toString(), a.mapLabel.getText().toString().startsWith("UTM  N:"));
        // Longitude 37.62 lies in UTM zone 37 and latitude 55.75 in band U.
        assertTrue(a.mapLabel.getText().toString().contains("37U"));
        assertEquals(Color.RED, a.xEdit.getCurrentTextColor());
    }

    // the readout measures from the chosen point A to the map's centre
    @Test
    public void readsDistanceAndDirectionFromThePointAndGoesToWgsCoordinates() {
        Activity_PointList a = atlas(0, "a.mbtiles");
        MapView mv = map(a);
        TextView data = a.findViewById(R.id.OffAtlas_CurrData);
        assertEquals(View.VISIBLE, data.getVisibility());
        // about 707 m north and 707 m east of A: 1000 m at 45°, 7-50 on the 60-00 ring
        mv.getController().setCenter(new GeoPoint(a.latitudes.get(0) + 0.006352, a.longitudes.get(0) + 0.011283));
        shadowOf(getMainLooper()).idle();
        // The distance is in metres and the direction is in big and small parts, which are joined
        // back into mils below.
        Matcher m = Pattern.compile("D: (\\d+)м,\\s+Az: (\\d\\d)-(\\d\\d)").matcher(data.getText());
        assertTrue(data.getText().toString(), m.find());
        assertEquals(1000, Integer.parseInt(m.group(1)), 10);
        assertEquals(750, Integer.parseInt(m.group(2) + m.group(3)), 5);

        // The WGS button opens a dialog for decimal degrees; Go centres the map there and closes
        // the dialog.
        a.findViewById(R.id.OffAtlas_WGS).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.tdl_Lat)).setText("55.75");
        ((EditText) d.findViewById(R.id.tdl_Lng)).setText("37.62");
        d.findViewById(R.id.tdl_Go).performClick();
        assertEquals(55.75, mv.getMapCenter().getLatitude(), 1e-4);
        assertEquals(37.62, mv.getMapCenter().getLongitude(), 1e-4);
        assertFalse(d.isShowing());

        // Cancel hides the readout but keeps its space, while the WGS button stays shown.
        a.findViewById(R.id.OffAtlas_Cancel).performClick();
        assertEquals(View.INVISIBLE, data.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.OffAtlas_WGS).getVisibility());
    }

    @Test
    public void opensWithoutAnAtlas() {
        Activity_PointList a = atlas(1);
        MapView mv = map(a);
        // With no atlas no markers are drawn, even though A and B are stored.
        assertEquals(0, of(mv, Marker.class).size());
        assertEquals(View.GONE, a.findViewById(R.id.OffAtlas_SelectMaps).getVisibility());
        ((ListView) a.findViewById(R.id.PointL_List)).performItemClick(null, 1, 1);
        assertNotNull(a.findViewById(R.id.OffAtlasMapView));
    }
}
