/*
 * Tests the screen that gives range, direction and site angle between two points. The points are
 * either picked from stored points or typed in, and then BtCalculate is called. The second test
 * covers points in neighbouring zones, zones that are too far apart, and identical points.
 */
package app.torviNix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static app.torviNix.Fill.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OgzTest {
    @Test
    public void givesRangeDirectionAndSiteAngleBetweenTwoStoredPoints() {
        // Two stored points 1000 m apart along Y, with heights 100 and 200.
        points(new String[]{"A", "5500000", "7", "400000", "100"}, new String[]{"B", "5500000", "7", "401000", "200"});
        Activity_OGZ a = FromMain.open(Activity_OGZ.class);
        pick(a, R.id.trg2_SelectP1, 1);
        pick(a, R.id.trg2_SelectP2, 2);
        a.BtCalculate(null);
        // Due east is a quarter of the 6000 ring, 15-00; the site angle is atan(100 / 1000) =
        // 5.71°, which is 5.71 × 6000 / 360 ≈ 95.
        assertEquals("1000 15-00 00 - 95", text(a, R.id.trg2_dist) + " " + text(a, R.id.trg2_bdu) + "-"
                + text(a, R.id.trg2_mdu) + " " + text(a, R.id.trg2_ugmesta));
        assertEquals("90° 00' 00.00 \"", text(a, R.id.trg2_Grad));
    }

    @Test
    public void acrossNeighbouringZonesOnlyAndRefusals() {
        Activity_OGZ a = FromMain.open(Activity_OGZ.class);
        a.BtCalculate(null);
        assertEquals(a.getString(R.string.SelectX_p1), text(a, R.id.trg4_LabState));
        // point 2 is (5500000, 691000) of zone 7 written in zone 8: 1000 m east of point 1
        in(a, R.id.trg2_X1, "5500000", R.id.trg2_NZ1, "7", R.id.trg2_Y1, "690000");
        // Once Y1 is filled, focus moves on to the height field H1.
        assertTrue(a.findViewById(R.id.trg2_H1).hasFocus());
        in(a, R.id.trg2_X2, "5502063", R.id.trg2_NZ2, "8", R.id.trg2_Y2, "257308");
        a.BtCalculate(null);
        near(1000, number(a, R.id.trg2_dist), 2);
        // The two direction fields are combined as hundreds plus units, so 15-00 is 1500.
        near(1500, number(a, R.id.trg2_bdu) * 100 + number(a, R.id.trg2_mdu), 1);
        for (String far : new String[]{"9", "1"}) {
            in(a, R.id.trg2_NZ2, far);
            a.BtCalculate(null);
            assertEquals(a.getString(R.string.InOneZone), text(a, R.id.trg4_LabState));
            // When a zone is refused, the distance field is left empty.
            assertEquals("", text(a, R.id.trg2_dist));
        }
        in(a, R.id.trg2_X2, "5500000", R.id.trg2_NZ2, "7", R.id.trg2_Y2, "690000");
        a.BtCalculate(null);
        // Two identical points give the first entry of the FaultCod array.
        assertEquals(a.getResources().getStringArray(R.array.FaultCod)[0], text(a, R.id.trg4_LabState));
    }
}
