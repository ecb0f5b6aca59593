/*
 * Tests the two-observer intersection screen. Each observer gets X, zone, Y and a direction in
 * NN-NN form. The calculation fills the target's X, zone, Y and height, and mistakes are reported
 * in the state label. Spinner position 1 makes the directions angles measured from the base.
 */
package app.torviNix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static app.torviNix.Fill.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SoprNablTest {
    /**
     * The first two characters of a direction go to the bdu field and those from index 3 on go to
     * the mdu field. Index 2, the dash, is skipped, so both parts must be written with two digits.
     */
    private static void observers(Activity_SoprNabl a, String yLeft, String dirLeft, String yRight, String dirRight) {
        in(a, R.id.trg4_Xleft, "5500000", R.id.trg4_NZleft, "7", R.id.trg4_Yleft, yLeft,
                R.id.trg4_bduLeft, dirLeft.substring(0, 2), R.id.trg4_mduLeft, dirLeft.substring(3),
                R.id.trg4_Xright, "5500000", R.id.trg4_NZright, "7", R.id.trg4_Yright, yRight,
                R.id.trg4_bduRight, dirRight.substring(0, 2), R.id.trg4_mduRight, dirRight.substring(3));
    }

    @Test
    public void intersectsTwoDirectionsAndWritesThePointToTheList() {
        Activity_SoprNabl a = FromMain.open(Activity_SoprNabl.class);
        // target (5505000, 398660); the base runs west (45-00), so the right direction's interior
        // angle used to be measured against 75-00 and the rays were said not to meet
        observers(a, "400000", "57-50", "390000", "10-00");
        a.CalculateClicked(null);
        // An empty state label means no error was found.
        assertEquals("", text(a, R.id.trg4_LabState));
        near(5505000, number(a, R.id.trg4_Xrez), 3);
        near(398660, number(a, R.id.trg4_Yrez), 3);
        assertEquals("07", text(a, R.id.trg4_NZrez));
        assertTrue(text(a, R.id.trg4_FromPointData).startsWith(a.getString(R.string.LeftPoint) + " - ДУ 57-50,  5176м"));
        a.onWriteToList(null);
        // The target written to the list should carry the X and Y shown, zone 07 and no height.
        sentToList(a, text(a, R.id.trg4_Xrez), "07", text(a, R.id.trg4_Yrez), "");
        // A at 1000 m sees the target 1-15 below (5176 · sin 1-15 = 622 m); B at 378 m sees it level
        in(a, R.id.trg4_Hleft, "1000", R.id.trg4_ugmLeft, "-1", R.id.trg4_ugm1mdu, "15", R.id.trg4_Hright, "378");
        a.CalculateClicked(null);
        assertEquals("378", text(a, R.id.trg4_Hrez));
        // the same rays as angles from the base: 45-00 - 47-50 = 57-50, 15-00 + 55-00 = 10-00
        pick(a, R.id.trg4_splLeft, 1);
        pick(a, R.id.trg4_splRight, 1);
        observers(a, "400000", "47-50", "390000", "55-00");
        a.CalculateClicked(null);
        assertTrue(text(a, R.id.trg4_FromPointData), text(a, R.id.trg4_FromPointData).contains(a.getString(R.string.RightPoint) + " - ДУ 10-00,"));
    }

    @Test
    public void anglesFromTheBaseOnRing64AndRefusals() {
        ring64();
        Activity_SoprNabl a = FromMain.open(Activity_SoprNabl.class);
        a.CalculateClicked(null);
        assertEquals(a.getString(R.string.SelectX_Left), text(a, R.id.trg4_LabState));
        // base east (16-00); target (5505000, 391340) lies 13-33 left of it from A, 5-33 right of B→A
        observers(a, "390000", "13-33", "400000", "05-33");
        pick(a, R.id.trg4_splLeft, 1);
        pick(a, R.id.trg4_splRight, 1);
        a.CalculateClicked(null);
        near(5505000, number(a, R.id.trg4_Xrez), 6);
        near(391340, number(a, R.id.trg4_Yrez), 6);
        pick(a, R.id.trg4_splLeft, 0);
        pick(a, R.id.trg4_splRight, 0);
        // Two equal directions from different points give parallel rays, which never meet, and the
        // fourth fault text (index 3) is expected.
        observers(a, "390000", "32-00", "400000", "32-00");
        a.CalculateClicked(null);
        assertEquals(a.getResources().getStringArray(R.array.FaultCod)[3], text(a, R.id.trg4_LabState));
        // A right zone of 9 or 1 against the left zone 7 is not a neighbour, so it is refused.
        for (String far : new String[]{"9", "1"}) {
            in(a, R.id.trg4_NZright, far);
            a.CalculateClicked(null);
            assertEquals(a.getString(R.string.SelectNewNZ), text(a, R.id.trg4_LabState));
        }
    }
}
