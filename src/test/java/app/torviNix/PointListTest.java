/*
 * Drives the point-list screen under Robolectric. Tests build it from an intent, type into its
 * fields and call its handlers directly with a null view. They then check the parallel lists it
 * keeps (names, xTexts, zTexts, hTexts, latitudes, longitudes, imageIndexes), or the preferences
 * file that holds the points under indexed keys such as Name0 and Lat0. Reopening the screen with
 * a fresh intent shows what was persisted, not what sat in memory.
 */
package app.torviNix;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PointListTest {
    /**
     * visible() attaches the window, which the ListView needs before it will lay out any rows.
     */
    static Activity_PointList open(Intent intent) {
        return Robolectric.buildActivity(Activity_PointList.class, intent).setup().visible().get();
    }

    static void add(Activity_PointList a, String name, String x, String z, String y) {
        a.nameEdit.setText(name);
        a.xEdit.setText(x);
        a.zoneEdit.setText(z);
        a.yEdit.setText(y);
        a.onAddPoint(null);
    }

    static void tick(Activity_PointList a, int row) {
        ListView list = a.findViewById(R.id.PointL_List);
        // Without a measure and layout pass the list has no children and getChildAt returns null.
        // The row is a child index, so it equals the list position only while the list is scrolled
        // to the top.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ((CheckBox) list.getChildAt(row).findViewById(R.id.PointL_checkBox)).performClick();
    }

    @Test
    public void takesACalculatorsResultAddsListsKeepsAndDeletesPoints() {
        Intent intent = FromMain.menuIntent(Activity_PointList.class)
                .putExtra("X_to_List", "05501000").putExtra("NZ_to_List", "07")
                .putExtra("Y_to_List", "401000").putExtra("H_to_List", "120");
        Activity_PointList a = open(intent);
        assertEquals("05501000", a.xEdit.getText().toString());
        assertEquals("07", a.zoneEdit.getText().toString());
        assertEquals("120", a.hEdit.getText().toString());
        // Only the name is typed here; X, zone, Y and H all come from the intent.
        a.nameEdit.setText("A");
        a.onAddPoint(null);
        add(a, "B", "5600000", "", "300000");

        // A fresh screen without extras must rebuild both rows from the preferences file alone.
        a = open(FromMain.menuIntent(Activity_PointList.class));
        assertEquals(2, ((ListView) a.findViewById(R.id.PointL_List)).getCount());
        SharedPreferences p = a.getSharedPreferences(a.getString(R.string.Pref_FileName), 0);
        assertEquals(2, p.getInt(a.getString(R.string.Points), 0));
        assertEquals("120", p.getString("H0", null));
        // zone 7, Y 401000 lies 99 km west of 39°; a point without a zone has no position
        assertEquals(49.65, p.getFloat("Lat0", 0), 0.05);
        assertEquals(37.63, p.getFloat("Lng0", 0), 0.01);
        // The default of 1 means that reading 0 proves Lat1 was stored as 0 rather than missing.
        assertEquals(0f, p.getFloat("Lat1", 1), 0);

        // Deleting ticked row 0 removes A, and B's values move down to index 0, so the keys are
        // renumbered without a gap.
        tick(a, 0);
        a.onDeleteTicked(null);
        assertEquals(1, p.getInt(a.getString(R.string.Points), 0));
        assertEquals("B", p.getString("Name0", null));
        assertEquals("300000", p.getString("Y0", null));
    }

    @Test
    public void refusesAPointWithoutNameOrXSortsAndClearsTicks() {
        Activity_PointList a = open(FromMain.menuIntent(Activity_PointList.class));
        add(a, "", "5500000", "7", "400000");
        add(a, "C", "", "7", "400000");
        assertEquals(0, a.names.size());
        add(a, "b", "5500000", "7", "400000");
        add(a, "C", "5600000", "8", "300000");
        add(a, "a", "5700000", "", "200000");
        add(a, "C", "5800000", "9", "100000"); // a name already in the list
        a.onSort(null);
        // Only three rows remain, so the second C was refused and C keeps X 5600000 and zone 8
        // from the first one. C sorts before a and b because uppercase letters precede lowercase
        // ones in character order.
        assertEquals("[C, a, b]", a.names.toString());
        assertEquals("[5600000, 5700000, 5500000]", a.xTexts.toString());
        // xTexts and zTexts are reordered together with names, row for row.
        assertEquals("[8, , 7]", a.zTexts.toString());
        // Ticking a row and then clearing the ticks leaves nothing marked, so the delete removes
        // no point.
        tick(a, 1);
        a.onClearTicks(null);
        a.onDeleteTicked(null);
        assertEquals(3, a.names.size());
    }

    @Test
    public void sortKeepsPointsOfOneNameAndScrolledRowsShowTheirOwnTicks() {
        // an imported file may hold one name twice
        Fill.points(new String[]{"P", "5500000", "07", "500000", "1"}, new String[]{"B", "5600000", "08", "400000", "2"},
                new String[]{"P", "5700000", "", "300000", "3"});
        Activity_PointList a = open(FromMain.menuIntent(Activity_PointList.class));
        a.onSort(null);
        // Both P points survive and keep their stored order (H 1 before H 3), so the sort does not
        // reorder equal names among themselves.
        assertEquals("[B, P, P]", a.names.toString());
        assertEquals("[5600000, 5500000, 5700000]", a.xTexts.toString());
        assertEquals("[2, 1, 3]", a.hTexts.toString());

        String[][] many = new String[30][];
        for (int i = 0; i < many.length; i++) many[i] = new String[]{"N" + i, "5500000", "07", "500000", ""};
        Fill.points(many);
        a = open(FromMain.menuIntent(Activity_PointList.class));
        ListView list = a.findViewById(R.id.PointL_List);
        tick(a, 0);
        // scrolling down and back gives rows the views of rows scrolled away
        for (int dy : new int[]{400, -400}) {
            list.scrollListBy(dy);
            // Child c shows position getFirstVisiblePosition() + c. Only position 0 may be ticked,
            // both after scrolling down and after coming back up.
            for (int c = 0; c < list.getChildCount(); c++)
                assertEquals("row " + (list.getFirstVisiblePosition() + c), list.getFirstVisiblePosition() + c == 0,
                        ((CheckBox) list.getChildAt(c).findViewById(R.id.PointL_checkBox)).isChecked());
        }
    }

    @Test
    public void entersAPointFromWgs84AndKeepsTheChosenColour() {
        Activity_PointList a = open(FromMain.menuIntent(Activity_PointList.class));
        a.onWgs(null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.wgs_Lat)).setText("55.75");
        ((EditText) d.findViewById(R.id.wgs_Lng)).setText("37.62");
        d.findViewById(R.id.wgs_Convert).performClick();
        assertTrue(((TextView) d.findViewById(R.id.wgs_Rez)).getText().toString().contains("Y: 07"));
        // Save copies the dialog's result into the screen's zone, X and Y fields.
        d.findViewById(R.id.wgs_Save).performClick();
        assertEquals("07", a.zoneEdit.getText().toString());
        assertEquals(7, a.xEdit.getText().length());
        ((android.widget.Spinner) a.findViewById(R.id.PointL_Color)).setSelection(2);
        // The added point keeps the typed degrees to within 0.001, and takes the colour spinner's
        // position 2 as its image index.
        a.nameEdit.setText("W");
        a.onAddPoint(null);
        assertEquals(55.75, a.latitudes.get(0), 0.001);
        assertEquals(37.62, a.longitudes.get(0), 0.001);
        assertEquals(2, (int) a.imageIndexes.get(0));
    }

    // "SysKrd" 0 takes the degrees as SK-42: Gauss-Krüger on the Krasovsky ellipsoid puts
    // 55.75 N 36 E (zone 7, 3° west of its meridian) at X 6184914.0, Y 311643.6
    @Test
    public void wgsDialogRefusesALonePointTakesSk42DegreesAndGivesUtm() {
        Activity_PointList a = open(FromMain.menuIntent(Activity_PointList.class));
        // commit() writes at once, so the setting is already in the file when onWgs runs.
        a.getSharedPreferences(a.getString(R.string.Pref_FileName), 0).edit().putInt("SysKrd", 0).commit();
        a.onWgs(null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.wgs_Lat)).setText(".");
        ((EditText) d.findViewById(R.id.wgs_Lng)).setText("36");
        // A lone "." cannot be read as a number, so Convert leaves the result empty.
        d.findViewById(R.id.wgs_Convert).performClick();
        assertEquals("", ((TextView) d.findViewById(R.id.wgs_Rez)).getText().toString());
        ((EditText) d.findViewById(R.id.wgs_Lat)).setText("55.75");
        d.findViewById(R.id.wgs_Convert).performClick();
        d.findViewById(R.id.wgs_Save).performClick();
        assertEquals(6184914, Integer.parseInt(a.xEdit.getText().toString()), 1);
        assertEquals("07", a.zoneEdit.getText().toString());
        assertEquals(311644, Integer.parseInt(a.yEdit.getText().toString()), 1);

        // "SysKrd" 2 gives UTM: 55.75 N 37.62 E is N 6179118, E 413381 in zone 37U
        a.getSharedPreferences(a.getString(R.string.Pref_FileName), 0).edit().putInt("SysKrd", 2).commit();
        a.onWgs(null);
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.wgs_Lat)).setText("55.75");
        ((EditText) d.findViewById(R.id.wgs_Lng)).setText("37.62");
        d.findViewById(R.id.wgs_Convert).performClick();
        // The northing comes first, then the zone with its band letter, then the easting.
        assertEquals("UTM\nN:6179118 E: 37U 413381", ((TextView) d.findViewById(R.id.wgs_Rez)).getText().toString());
        d.findViewById(R.id.wgs_Save).performClick();
        // Save keeps only the zone number 37 in the zone field, without the band letter.
        assertEquals("6179118", a.xEdit.getText().toString());
        assertEquals("37", a.zoneEdit.getText().toString());
        assertEquals("413381", a.yEdit.getText().toString());
    }
}
