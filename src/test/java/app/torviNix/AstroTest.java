/*
 * Drives the Astro screen under Robolectric the way a user does: it opens from Main's menu, fields
 * are typed, spinners are chosen and the calculate button is pressed. The test then reads back the
 * result text, the state line and fields of astroImage. An empty state line means the calculation
 * was accepted, while a refused input or an unusable sky position puts its message there.
 */
package app.torviNix;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AstroTest {
    private static String text(Astro a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    private static void set(Astro a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }
    private static void select(Astro a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        // A spinner selection reaches its listener through the main looper, so the looper is run
        // before the next field is set.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moscow, 21 June 2024, hh:00 UT; the place in mode 0 as SK-42 X, zone, Y. */
    private static Astro moscow(String hour) {
        // X 6181693, zone 7, Y 413462 are the same place as the decimal degrees 55.75 and 37.62
        // typed later, so both modes must give one azimuth.
        Astro a = FromMain.open(Astro.class);
        set(a, R.id.trg10_X1, "6181693");
        set(a, R.id.trg10_NZ1, "7");
        set(a, R.id.trg10_Y1, "413462");
        set(a, R.id.trg10_DD, "21");
        set(a, R.id.trg10_MM, "6");
        set(a, R.id.trg10_GGGG, "2024");
        set(a, R.id.trg10_HH, hour);
        set(a, R.id.trg10_Min, "0");
        return a;
    }

    /** The first "bb - mm" of the result, in degrees of the 60-00 ring. */
    private static double azimuthDeg(Astro a) {
        Matcher m = Pattern.compile("(\\d+) - (\\d+)").matcher(text(a, R.id.trg10_az));
        assertTrue(text(a, R.id.trg10_az), m.find());
        // The big and small parts rejoin into mils of 6000 per turn: "27 - 77" gives 2777 mils,
        // times 0.06, which is 166.62 degrees.
        return (Integer.parseInt(m.group(1)) * 100 + Integer.parseInt(m.group(2))) * 360.0 / 6000;
    }

    @Test
    public void sunAndMoonAzimuthFromXYAndFromDegrees() {
        // standard solar position (astronomy-engine): azimuth 166.63, altitude 57.2
        Astro a = moscow("9");
        a.BtCalculate(null);
        assertEquals("", text(a, R.id.trg10_state));
        assertEquals(166.63, azimuthDeg(a), 1.0);
        assertTrue(text(a, R.id.trg10_az), text(a, R.id.trg10_az).contains("Солнце"));
        // The heading holds whole degrees: 166.63 rounds to 167.
        assertEquals(167, a.astroImage.heading);
        assertEquals(1, a.astroImage.visible);
        // the same place in decimal degrees
        select(a, R.id.trg10_mode, 2);
        set(a, R.id.trg10_latDegre3, "55.75");
        set(a, R.id.trg10_longDegre3, "37.62");
        a.BtCalculate(null);
        assertEquals(166.63, azimuthDeg(a), 1.0);
        // the Moon (spinner position 1) at 22:00 UT: azimuth 187.90
        select(a, R.id.svetilo, 1);
        set(a, R.id.trg10_HH, "22");
        a.BtCalculate(null);
        assertEquals(187.90, azimuthDeg(a), 1.0);
        assertTrue(text(a, R.id.trg10_az), text(a, R.id.trg10_az).contains("Луна"));
    }

    @Test
    public void refusesBadInputAndTheSunBelowTheHorizon() {
        Astro a = moscow("9");
        set(a, R.id.trg10_DD, "0");
        a.BtCalculate(null);
        // Each bad value is put back before the next one is set, so only one field is at fault for
        // each press.
        assertEquals(a.getString(R.string.SelectDD), text(a, R.id.trg10_state));
        set(a, R.id.trg10_DD, "21");
        set(a, R.id.trg10_Min, "60");
        a.BtCalculate(null);
        assertEquals(a.getString(R.string.SelectMin), text(a, R.id.trg10_state));
        set(a, R.id.trg10_Min, "0");
        set(a, R.id.trg10_Y1, "");
        a.BtCalculate(null);
        assertEquals(a.getString(R.string.SelectY), text(a, R.id.trg10_state));
        // degrees, minutes, seconds: latitude degrees past 90 and minutes over 59 stop the calculation
        select(a, R.id.trg10_mode, 1);
        set(a, R.id.trg10_latDegre, "91");
        set(a, R.id.trg10_longDegre, "37");
        a.BtCalculate(null);
        assertEquals(a.getString(R.string.SelectLatit), text(a, R.id.trg10_state));
        // A refused input leaves the result line empty.
        assertEquals("", text(a, R.id.trg10_az));
        set(a, R.id.trg10_latDegre, "55");
        set(a, R.id.trg10_latMin, "75");
        a.BtCalculate(null);
        // Minutes of 75 are refused just as degrees of 91 are.
        assertEquals(a.getString(R.string.SelectLatit), text(a, R.id.trg10_state));
        assertEquals("", text(a, R.id.trg10_az));
        select(a, R.id.trg10_mode, 2);
        set(a, R.id.trg10_latDegre3, "-");
        a.BtCalculate(null);
        assertEquals(a.getString(R.string.SelectLatit), text(a, R.id.trg10_state));
        // the Sun at 22:00 UT is 10.6 degrees below the horizon
        set(a, R.id.trg10_latDegre3, "55.75");
        set(a, R.id.trg10_longDegre3, "37.62");
        set(a, R.id.trg10_HH, "22");
        a.BtCalculate(null);
        // The Sun 10.6 degrees under the horizon is reported with entry 5 of the FaultCod array,
        // and the image is hidden.
        assertEquals(a.getResources().getStringArray(R.array.FaultCod)[5], text(a, R.id.trg10_state));
        assertEquals(0, a.astroImage.visible);
    }
}
