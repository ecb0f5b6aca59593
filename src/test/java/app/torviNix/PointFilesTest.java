/*
 * Tests saving stored points to files under my_archiv, adding file contents to the stored points,
 * and replacing the stored points with them, in both text and XML format. store() and
 * assertStored() write and check the point preferences under the KEYS patterns. dialog() taps a
 * settings entry and returns the alert dialog it opened; choose() taps a file row, and ok()
 * optionally types a name, presses OK and runs the main looper so the file task's result is
 * applied.
 */
package app.torviNix;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import static app.torviNix.SettingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointFilesTest {
    /**
     * Test points: C is in zone 08 and has no height; D has neither zone nor height.
     */
    static final String[] A = {"A1", "5500000", "07", "500000", "120"}, B = {"B2", "5510000", "07", "510000", "95"},
            C = {"C3", "6000000", "08", "400000", ""}, D = {"D4", "6170000", "", "414000", ""};
    /**
     * Key patterns for each stored point; the point's index replaces %d.
     */
    static final String[] KEYS = {"Name%d", "X%d", "Z%d", "Y%d", "H%d"};
    Activity_Settings a;

    @Before
    public void openDataHeader() {
        // the XML tasks run their background part at once; their results wait for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // header(1) comes from SettingsTest and opens the settings screen these dialogs belong to.
        a = header(1).get();
    }

    static void store(String[]... points) {
        // Clearing first removes keys left from earlier points, so only the given points and their
        // count remain.
        SharedPreferences.Editor e = pointPrefs().edit().clear().putInt("Points", points.length);
        for (int i = 0; i < points.length; i++)
            for (int k = 0; k < KEYS.length; k++) e.putString(String.format(KEYS[k], i), points[i][k]);
        e.commit();
    }

    static void assertStored(String[]... points) {
        assertEquals(points.length, pointPrefs().getInt("Points", 0));
        for (int i = 0; i < points.length; i++)
            for (int k = 0; k < KEYS.length; k++)
                assertEquals(points[i][k], pointPrefs().getString(String.format(KEYS[k], i), ""));
    }

    AlertDialog dialog(String key) {
        tap(a, key);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the file's row in the dialog's list (read mode: its name goes into the name field). */
    static void choose(AlertDialog d, String name) {
        // Child 1 of the dialog's view is the file list; child 0 is the name field used by ok().
        ListView list = (ListView) ((android.view.ViewGroup) shadowOf(d).getView()).getChildAt(1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with no view to reuse and then clicked; an assertion error is
            // thrown if no row has that name.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.Dir_Name)).getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static void ok(AlertDialog d, String typed) {
        EditText field = (EditText) ((android.view.ViewGroup) shadowOf(d).getView()).getChildAt(0);
        // A null name keeps whatever choose() put in the field.
        if (typed != null) field.setText(typed);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void exportsAndImportsAsTextAndAsXml() throws Exception {
        for (int format = 0; format < 2; format++) {
            pick(a, "DataFormat", format);
            String file = format == 0 ? "pts.txt" : "pts.xml";
            // D has no zone, so no position; A has the third colour, which only XML keeps
            store(A, B, D);
            pointPrefs().edit().putInt("Img0", 2).commit();
            // The name is typed without an extension; the saved file is pts.txt or pts.xml
            // depending on the format.
            ok(dialog("SaveData"), "pts");
            File saved = new File(a.getFilesDir(), "my_archiv/" + file);
            assertTrue(file, saved.isFile());
            assertEquals(a.getString(R.string.Saved) + " -  3", ShadowToast.getTextOfLatestToast());
            // a standard XML parser takes the file: no attribute twice
            if (format == 1) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(saved);

            store();
            AlertDialog d = dialog("AddTrg");
            choose(d, file);
            ok(d, null);
            assertStored(A, B, D);
            assertEquals(a.getString(R.string.Added) + " -  3", ShadowToast.getTextOfLatestToast());
            // Img0 comes back as format × 2: 0 from text, which does not keep the colour, and 2
            // from XML.
            assertEquals(format * 2, pointPrefs().getInt("Img0", -1));

            // C is stored and then replaced by the file's points, so it disappears from the list.
            store(C);
            pointPrefs().edit().putInt("Img0", 3).commit();
            d = dialog("SaveTrg");
            choose(d, file);
            ok(d, null);
            assertStored(A, B, D);
            assertEquals(a.getString(R.string.Readed) + " -  3", ShadowToast.getTextOfLatestToast());
            assertEquals(format * 2, pointPrefs().getInt("Img0", -1));

            // a folder under the file's name cannot be written: an error, not "saved"
            new File(a.getFilesDir(), "my_archiv/out" + file.substring(3)).mkdir();
            ok(dialog("SaveData"), "out");
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error writing: "));
            // The points read back give B (index 1) a latitude, while D (index 2), which has no
            // zone, gets none.
            assertNotEquals(0f, pointPrefs().getFloat("Lat1", 0f), 0f);
            assertEquals(0f, pointPrefs().getFloat("Lat2", 0f), 0f);
        }
    }

    @Test
    public void addRenamesPresentNamesAndUnreadableFilesChangeNothing() throws Exception {
        store(A, B);
        ok(dialog("SaveData"), "pts");
        AlertDialog d = dialog("AddTrg");
        choose(d, "pts.txt");
        ok(d, null);
        // Adding the same two points again gives 4 points, and the copies get " (2)" after their
        // names.
        assertEquals(4, pointPrefs().getInt("Points", 0));
        assertEquals("A1 (2)", pointPrefs().getString("Name2", ""));
        assertEquals("B2 (2)", pointPrefs().getString("Name3", ""));

        // a blank name saves nothing
        ok(dialog("SaveData"), " ");
        File dir = new File(a.getFilesDir(), "my_archiv");
        // The blank name wrote no file, so only pts.txt is in the folder.
        assertEquals(1, dir.list().length);

        // a listed file without .txt: OK reads "pts.dat.txt", which is missing
        store(C);
        try (FileWriter w = new FileWriter(new File(dir, "pts.dat"))) { w.write("Name:D4 X:5500000 Z:07 Y:500000\n"); }
        // Both the add action and the replace action fail on this file and leave C as the only
        // stored point.
        for (String key : new String[]{"AddTrg", "SaveTrg"}) {
            d = dialog(key);
            choose(d, "pts.dat");
            ok(d, null);
            assertStored(C);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error reading: "));
        }

        // an XML file that does not parse replaces nothing
        pick(a, "DataFormat", 1);
        // The file stops in the middle of an attribute, so it cannot be parsed.
        try (FileWriter w = new FileWriter(new File(dir, "bad.xml"))) { w.write("<data><point name=\"D4\" X=\"55"); }
        d = dialog("SaveTrg");
        choose(d, "bad.xml");
        ok(d, null);
        assertStored(C);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error reading: "));
    }
}
