/*
 * Tests the screen that places a point from a start point, a direction, a site angle and a range.
 * The first test picks a stored point and checks the result and what is sent to the list. The
 * second opens the optic dialog and turns an angular size into a range. The third uses the 6400
 * ring, the degree mode, the site-angle drop in height and the refused directions.
 */
package app.torviNix;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static app.torviNix.Fill.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PgzTest {
    @Test
    public void placesThePointFromAStoredPointAndWritesItToTheList() {
        points(new String[]{"КП", "5500000", "7", "400000", "100"});
        Activity_PGZ a = FromMain.open(Activity_PGZ.class);
        // The default ring is 6000.
        assertEquals(a.getString(R.string.Mil6000), text(a, R.id.trg1_Ring));
        pick(a, R.id.trg1_Selectpoint, 1);
        in(a, R.id.trg1_bdu, "15", R.id.trg1_mdu, "00", R.id.trg1_ugmesta, "0", R.id.trg1_ugmMdU, "00", R.id.trg1_dist, "1000");
        a.BtCalculate(null);
        // 15-00 in the 6000 ring is 90°, so the point is 1000 m east: Y becomes 401000, X stays
        // the same but is padded to 8 digits, and H stays 100 because the site angle is zero.
        assertEquals("05500000 07 401000 100", text(a, R.id.trg1_X2) + " " + text(a, R.id.trg1_nz2) + " "
                + text(a, R.id.trg1_Y2) + " " + text(a, R.id.trg1_H2));
        a.onWriteToList(null);
        sentToList(a, "05500000", "07", "401000", "100");
    }

    @Test
    public void opticDialogTurnsAngularSizeIntoTheRange() {
        Activity_PGZ a = FromMain.open(Activity_PGZ.class);
        a.findViewById(R.id.trg1_btOptic).performClick();
        // The dialog is taken as the latest one the optic button opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.WGT_mils)).setText("10");
        ((TextView) d.findViewById(R.id.WGT_H)).setText("3");
        d.findViewById(R.id.WGT_Calc).performClick();
        // 3 / tan(10 · 2π / 6000) = 286.5
        assertEquals("286", ((TextView) d.findViewById(R.id.WGT_res)).getText().toString());
        // The range found in the dialog is also copied into the main screen's distance field.
        assertEquals("286", text(a, R.id.trg1_dist));
    }

    @Test
    public void ring64DegreesAndRefusals() {
        ring64();
        Activity_PGZ a = FromMain.open(Activity_PGZ.class);
        a.BtCalculate(null);
        assertEquals(a.getString(R.string.SelectX_p1), text(a, R.id.trg1_LabState));
        // ring64() switches the ring label to 6400.
        assertEquals(a.getString(R.string.Mil6400), text(a, R.id.trg1_Ring));
        in(a, R.id.trg1_X1, "5500000", R.id.trg1_NZ1, "7", R.id.trg1_Y1, "400000", R.id.trg1_dist, "1000",
                R.id.trg1_bdu, "16", R.id.trg1_mdu, "00");
        a.BtCalculate(null);
        // In the 6400 ring, 16-00 is the quarter circle, so the point is again 1000 m east.
        assertEquals("401000", text(a, R.id.trg1_Y2));
        // Without a start height, no result height is given.
        assertEquals("", text(a, R.id.trg1_H2));
        // 64-00 is a full circle and is refused as a direction.
        in(a, R.id.trg1_bdu, "64");
        a.BtCalculate(null);
        assertEquals(a.getString(R.string.SelectAzimut), text(a, R.id.trg1_LabState));
        // degrees, minutes, seconds: 90° is east as well
        pick(a, R.id.trg1_Mode, 1);
        in(a, R.id.t1_Degre, "90");
        a.BtCalculate(null);
        assertEquals("05500000 401000", text(a, R.id.trg1_X2) + " " + text(a, R.id.trg1_Y2));
        // a site of -1° 30' drops 1000 · sin 1.5° = 26.2 m
        in(a, R.id.trg1_H1, "100", R.id.trg1_ugmesta, "-1", R.id.trg1_ugmMdU, "30");
        a.BtCalculate(null);
        // 100 − 26.2 = 73.8, shown rounded as 74.
        assertEquals("74", text(a, R.id.trg1_H2));
        // 360° is refused, just as 64-00 is.
        in(a, R.id.t1_Degre, "360");
        a.BtCalculate(null);
        assertEquals(a.getString(R.string.SelectAzimut), text(a, R.id.trg1_LabState));
    }
}
