/*
 * Tests the screen that locates a point from two known points and the ranges measured to them. The
 * fields are filled through the Fill helpers, then BtCalculate is called and the result fields are
 * checked. onWriteToList hands the result to the point list, and sentToList checks what was sent.
 * The second test covers a right point written in the next zone and the state messages shown for
 * inputs that are refused.
 */
package app.torviNix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static app.torviNix.Fill.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NeorientDalnomerTest {
    @Test
    public void locatesThePointFromTwoRangesAndWritesItToTheList() {
        Activity_NeorientDalnomer a = FromMain.open(Activity_NeorientDalnomer.class);
        // true point (5495000, 404000, H 180); site angles measured there toward the known points
        in(a, R.id.trg5_Xleft, "5500000", R.id.trg5_NZleft, "7", R.id.trg5_Yleft, "400000", R.id.trg5_Hleft, "100",
                R.id.trg5_UGMleft, "-0", R.id.trg5_mdu1, "12", R.id.trg5_Dleft, "6403",
                R.id.trg5_Xright, "5500000", R.id.trg5_NZright, "7", R.id.trg5_Yright, "410000", R.id.trg5_Hright, "150",
                R.id.trg5_UGMright, "-0", R.id.trg5_mdu2, "04", R.id.trg5_Dright, "7810");
        a.BtCalculate(null);
        // Whole-metre ranges leave a few metres of error, so X and Y are checked to within 4.
        near(5495000, number(a, R.id.trg5_Xrez), 4);
        near(404000, number(a, R.id.trg5_Yrez), 4);
        near(180, number(a, R.id.trg5_Hrez), 2);
        assertEquals("07", text(a, R.id.trg5_NZrez));
        assertTrue(text(a, R.id.trg5_DU_toPoints).startsWith(a.getString(R.string.LeftPoint) + "  ДУ 53 - 55,  321° 18'"));
        a.onWriteToList(null);
        sentToList(a, text(a, R.id.trg5_Xrez), "07", text(a, R.id.trg5_Yrez), text(a, R.id.trg5_Hrez));
    }

    @Test
    public void rightPointInTheNeighbouringZoneAndRefusals() {
        Activity_NeorientDalnomer a = FromMain.open(Activity_NeorientDalnomer.class);
        a.BtCalculate(null);
        assertEquals(a.getString(R.string.SelectX_Left), text(a, R.id.trg5_state));
        // the right point is (5500000, 710000) of zone 7 written in zone 8; true point (5495000, 704000)
        in(a, R.id.trg5_Xleft, "5500000", R.id.trg5_NZleft, "7", R.id.trg5_Yleft, "700000", R.id.trg5_Dleft, "6403",
                R.id.trg5_Xright, "5500549", R.id.trg5_NZright, "8", R.id.trg5_Yright, "276251", R.id.trg5_Dright, "7810");
        a.BtCalculate(null);
        near(5495000, number(a, R.id.trg5_Xrez), 4);
        near(704000, number(a, R.id.trg5_Yrez), 4);
        // Zones 9 and 1 are not next to zone 7, so both are refused with InOneZone.
        for (String far : new String[]{"9", "1"}) {
            in(a, R.id.trg5_NZright, far);
            a.BtCalculate(null);
            assertEquals(a.getString(R.string.InOneZone), text(a, R.id.trg5_state));
        }
        // A base of 20 km is longer than 6403 + 7810 = 14213, so no point can be found.
        in(a, R.id.trg5_Xright, "5500000", R.id.trg5_NZright, "7", R.id.trg5_Yright, "720000");
        a.BtCalculate(null);
        assertEquals("D1+D2 меньше базы", text(a, R.id.trg5_state));
        // A base of 2000 is shorter than |6403 − 9000| = 2597, the other impossible case.
        in(a, R.id.trg5_Yright, "702000", R.id.trg5_Dright, "9000");
        a.BtCalculate(null);
        assertEquals("|D1-D2| больше базы", text(a, R.id.trg5_state));
        // When the inputs are refused, the result field is left empty.
        assertEquals("", text(a, R.id.trg5_Xrez));
    }
}
