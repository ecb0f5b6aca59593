/*
 * Checks the screen that moves a point from its zone into a neighbouring one. On success it checks
 * the results and the correction line; on refusal it checks the state label and an empty result.
 */
package app.torviNix;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ToZoneTest {
    private static String text(Activity_ToZone a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    @Test
    public void convertsIntoTheNeighbouringZone() {
        Activity_ToZone a = FromMain.open(Activity_ToZone.class);
        ((EditText) a.findViewById(R.id.trg3_X)).setText("5500000");
        ((EditText) a.findViewById(R.id.trg3_NZ)).setText("7");
        ((EditText) a.findViewById(R.id.trg3_Y)).setText("700000");
        ((EditText) a.findViewById(R.id.trg3_toNZ)).setText("8");
        a.BtCalculate(null);
        // The target zone is shown padded to two digits.
        assertEquals("08", text(a, R.id.trg3_NZrez));
        // 200 km east of zone 7's meridian lies about 230 km west of zone 8's
        int y = Integer.parseInt(text(a, R.id.trg3_Yrez));
        // Y 700000 is 200 km east of zone 7's meridian once the 500000 offset is taken away. About
        // 230 km west of zone 8's meridian is near 270000, and the bounds leave room around that.
        assertTrue(String.valueOf(y), y > 260000 && y < 290000);
        assertTrue(text(a, R.id.trg3_PoprDU).startsWith(a.getString(R.string.PoprDU_zone) + "  00 - 35"));
    }

    @Test
    public void refusesEmptyXAndZonesThatAreNotNeighbours() {
        Activity_ToZone a = FromMain.open(Activity_ToZone.class);
        // With X empty, the first refusal concerns X.
        a.BtCalculate(null);
        assertEquals(a.getString(R.string.SelectX_p1), text(a, R.id.trg3_labState));
        ((EditText) a.findViewById(R.id.trg3_X)).setText("5500000");
        ((EditText) a.findViewById(R.id.trg3_NZ)).setText("7");
        ((EditText) a.findViewById(R.id.trg3_Y)).setText("500000");
        ((EditText) a.findViewById(R.id.trg3_toNZ)).setText("9");
        // Zone 9 is two zones away from 7, so the Y result stays empty.
        a.BtCalculate(null);
        assertEquals(a.getString(R.string.SelectNewNZ), text(a, R.id.trg3_labState));
        assertEquals("", text(a, R.id.trg3_Yrez));
        // zone 1 neighbours only 60 and 2
        ((EditText) a.findViewById(R.id.trg3_toNZ)).setText("1");
        a.BtCalculate(null);
        assertEquals(a.getString(R.string.SelectNewNZ), text(a, R.id.trg3_labState));
        assertEquals("", text(a, R.id.trg3_Yrez));
    }
}
