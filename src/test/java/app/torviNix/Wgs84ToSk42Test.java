/*
 * Drives the four-tab coordinate converter. Tab 1 turns WGS-84 degrees, decimal or
 * degrees-minutes-seconds, into SK-42 zone coordinates. Tab 2 takes a stored SK-42 point back to
 * WGS-84, tab 3 turns UTM into SK-42, and tab 4 turns SK-42 into UTM. Every helper reads the field
 * a, so each test opens the screen first. Results are read as text, and write-to-list buttons are
 * checked through the intent they start.
 */
package app.torviNix;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Wgs84ToSk42Test {
    /**
     * Set at the start of each test; the helpers below fail until it is.
     */
    private Activity_WGS84_to_SK42 a;

    private String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    private int number(int id) { return Integer.parseInt(text(id)); }
    private void type(int id, String s) { ((EditText) a.findViewById(id)).setText(s); }
    /**
     * Tabs are chosen by index, 0 to 3.
     */
    private void tab(int i) { ((TabHost) a.findViewById(R.id.KrdConv_TH)).setCurrentTab(i); }
    private void click(int id) { a.findViewById(id).performClick(); }

    // tab 3's buttons have no id: the user finds them by their text
    private void clickTab3(int textId) {
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view in tab 3 may carry the text; otherwise the click target would be
        // ambiguous.
        a.findViewById(R.id.KrdConv_T3).findViewsWithText(found, a.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    private double[] numbersIn(String s) {
        // Takes every signed decimal in order and skips the signs and letters between them, so
        // "N:6179118 E: 37U 413381" yields 6179118, 37, 413381.
        Matcher m = Pattern.compile("-?\\d+\\.?\\d*").matcher(s);
        ArrayList<Double> l = new ArrayList<>();
        while (m.find()) l.add(Double.parseDouble(m.group()));
        double[] r = new double[l.size()];
        for (int i = 0; i < r.length; i++) r[i] = l.get(i);
        return r;
    }

    // NDK_Gate puts 55.75 N 37.62 E at SK-42 55.749962 N 37.621872 E; Gauss-Krüger on the
    // Krasovsky ellipsoid (zone 7, meridian 39°) gives X 6181692.5, Y 413462.1 there.
    @Test
    public void tab1WgsToSk42InDecimalAndDmsAndWritesToList() {
        a = FromMain.open(Activity_WGS84_to_SK42.class);
        type(R.id.cnvKrd_latDegre, "55.75");
        type(R.id.cnvKrd_lngDegre, "37.62");
        click(R.id.cnvKrd_Calc);
        assertEquals("07", text(R.id.cnvKrd_NZ1));
        // Both results must fall within 1 m of the reference values given above.
        assertEquals(6181692.5, number(R.id.cnvKrd_X1), 1);
        assertEquals(413462.1, number(R.id.cnvKrd_Y1), 1);
        String x = text(R.id.cnvKrd_X1), y = text(R.id.cnvKrd_Y1);

        // The list intent carries the same text that is shown on screen.
        click(R.id.cnvKrd_WriteToList);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_PointList.class.getName(), list.getComponent().getClassName());
        assertEquals(x, list.getStringExtra("X_to_List"));
        assertEquals("07", list.getStringExtra("NZ_to_List"));
        assertEquals(y, list.getStringExtra("Y_to_List"));
        assertEquals("", list.getStringExtra("H_to_List"));

        ((Spinner) a.findViewById(R.id.cnvKrd_SelectMode)).setSelection(1);
        // Mode 1 takes DMS. 55° 45' is 55.75 and 37° 37' 12'' is 37 + 37/60 + 12/3600 = 37.62, the
        // same point as before, so the result must match it.
        type(R.id.cnvKrd_lat2Degre, "55");
        type(R.id.cnvKrd_lat2Min, "45");
        type(R.id.cnvKrd_long2Degre, "37");
        type(R.id.cnvKrd_long2Min, "37");
        type(R.id.cnvKrd_long2Sek, "12");
        click(R.id.cnvKrd_Calc);
        // The calculation fills the empty seconds field with 0.
        assertEquals("0", text(R.id.cnvKrd_lat2Sek));
        assertEquals("07", text(R.id.cnvKrd_NZ1));
        assertEquals(Integer.parseInt(x), number(R.id.cnvKrd_X1), 1);
        assertEquals(Integer.parseInt(y), number(R.id.cnvKrd_Y1), 1);
        assertTrue(text(R.id.cnvKrd_LatLng), text(R.id.cnvKrd_LatLng).contains("55° 45'"));

        // 0° 30' N 0° 30' E: a 7-parameter shift (GOST R 51794-2008) puts it at SK-42 0.500821 N
        // 0.501049 E; Gauss-Krüger (zone 1, meridian 3°) gives X 55432.0, Y 221735.0 there
        type(R.id.cnvKrd_lat2Degre, "0");
        type(R.id.cnvKrd_lat2Min, "30");
        type(R.id.cnvKrd_long2Degre, "0");
        type(R.id.cnvKrd_long2Min, "30");
        // Latitude seconds are not typed again; the 0 written by the last calculation stays in the
        // field.
        type(R.id.cnvKrd_long2Sek, "0");
        click(R.id.cnvKrd_Calc);
        // Longitude 0.5 E falls in zone 01.
        assertEquals("01", text(R.id.cnvKrd_NZ1));
        assertEquals(55432, number(R.id.cnvKrd_X1), 2);
        assertEquals(221735, number(R.id.cnvKrd_Y1), 2);
    }

    @Test
    public void tab2Sk42BackToWgsFromAStoredPoint() {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences(c.getString(R.string.Pref_FileName), Context.MODE_PRIVATE).edit()
                .putInt(c.getString(R.string.Points), 1).putString("Name0", "Кремль")
                .putString("X0", "6181693").putString("Z0", "07").putString("Y0", "413462").commit();
        a = FromMain.open(Activity_WGS84_to_SK42.class);
        tab(1);
        ((Spinner) a.findViewById(R.id.tab2_SelectP1)).setSelection(1);
        // Idling runs the spinner's selection callback, which copies the stored point into tab 2's
        // fields.
        shadowOf(a.getMainLooper()).idle();
        assertEquals("6181693", text(R.id.tab2_X1));
        click(R.id.tab2_Calc);
        String result = text(R.id.tab2_labResult);
        assertTrue(result, result.startsWith(a.getString(R.string.labWGS84)));
        // Numbers are read from the latitude label onward, so nothing earlier in the text is
        // taken.
        double[] latLng = numbersIn(result.substring(result.indexOf(a.getString(R.string.Lat))));
        assertEquals(55.75, latLng[0], 4e-5);   // 4.5 m
        assertEquals(37.62, latLng[1], 7e-5);   // 4.4 m at this latitude
    }

    @Test
    public void tab3UtmToSk42AndTab4Back() {
        a = FromMain.open(Activity_WGS84_to_SK42.class);
        tab(2);
        type(R.id.tab3_N, "6179000");
        type(R.id.tab3_E, "413000");
        type(R.id.tab3_NZUTM, "37");
        clickTab3(R.string.Calc);
        // 37U 6179000 413000 is 55.748870 N 37.613974 E, SK-42 X 6181574, Y 413081 in zone 7
        assertEquals("07", text(R.id.tab3_NZ));
        assertEquals(6181574, number(R.id.tab3_X), 1);
        assertEquals(413081, number(R.id.tab3_Y), 1);
        // Tab 3's write-to-list button is also found by its text.
        clickTab3(R.string.WriteToList);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_PointList.class.getName(), list.getComponent().getClassName());
        assertEquals(text(R.id.tab3_X), list.getStringExtra("X_to_List"));
        assertEquals("07", list.getStringExtra("NZ_to_List"));
        assertEquals(text(R.id.tab3_Y), list.getStringExtra("Y_to_List"));

        String x = text(R.id.tab3_X), y = text(R.id.tab3_Y);
        tab(3);
        type(R.id.tab4_X1, x);
        type(R.id.tab4_NZ1, "07");
        type(R.id.tab4_Y1, y);
        // Tab 3's SK-42 result is fed back in, so recovering 6179000 and 413000 within 1 m closes
        // the round trip.
        click(R.id.tab4_Calc);
        String result = text(R.id.tab4_labResult);
        assertTrue(result, result.contains("37N"));
        double[] ne = numbersIn(result);
        assertEquals(6179000, ne[0], 1);
        assertEquals(413000, ne[1], 1);
    }

    @Test
    public void refusesLatitudesAndZonesOutOfRange() {
        a = FromMain.open(Activity_WGS84_to_SK42.class);
        type(R.id.cnvKrd_latDegre, "90.5");
        type(R.id.cnvKrd_lngDegre, "37.62");
        click(R.id.cnvKrd_Calc);
        // 90.5 is above 90, so the latitude is refused.
        assertEquals(a.getString(R.string.SelectLatit), text(R.id.cnvKrd_LabState));
        // in DMS each part passes alone, their total does not
        ((Spinner) a.findViewById(R.id.cnvKrd_SelectMode)).setSelection(1);
        type(R.id.cnvKrd_lat2Degre, "90");
        type(R.id.cnvKrd_lat2Min, "30");
        type(R.id.cnvKrd_long2Degre, "37");
        click(R.id.cnvKrd_Calc);
        // 90° 30' adds up to 90.5° and is refused like the decimal case, with X left empty.
        assertEquals(a.getString(R.string.SelectLatit), text(R.id.cnvKrd_LabState));
        assertEquals("", text(R.id.cnvKrd_X1));

        tab(2);
        type(R.id.tab3_N, "6179000");
        type(R.id.tab3_E, "413000");
        // Zones 0 and 61 lie outside 1 to 60, so both are refused.
        for (String zone : new String[]{"0", "61"}) {
            type(R.id.tab3_NZUTM, zone);
            clickTab3(R.string.Calc);
            assertEquals(a.getString(R.string.SelectNZ), text(R.id.tab3_State));
            assertEquals("", text(R.id.tab3_X));
        }

        tab(3);
        type(R.id.tab4_X1, "6181574");
        type(R.id.tab4_Y1, "413081");
        type(R.id.tab4_NZ1, "61");
        click(R.id.tab4_Calc);
        // Tab 4 reports zone 61 and zone 0 with different messages, and its result stays empty.
        assertEquals(a.getString(R.string.SelectNZ_p1), text(R.id.tab4_LabState));
        type(R.id.tab4_NZ1, "0");
        click(R.id.tab4_Calc);
        assertEquals(a.getString(R.string.SelectNewNZ), text(R.id.tab4_LabState));
        assertEquals("", text(R.id.tab4_labResult));
    }
}
