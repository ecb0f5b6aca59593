/*
 * Tests resection from three landmarks in zone 7. The angle between the left and middle landmarks
 * and the angle between the middle and right ones are entered, BtCalculate is called, and the
 * point found and the range and direction to the left landmark are checked. The second test covers
 * the state messages for missing or refused input, and checks that with no result nothing is sent
 * to the list.
 */
package app.torviNix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static app.torviNix.Fill.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ObrZasIzmerUglTest {
    /**
     * The three landmarks, listed left, middle and right, all lie in zone 7.
     */
    private static void landmarks(Activity_ObrZasIzmerUgl a) {
        in(a, R.id.trg6_x1, "5503000", R.id.trg6_nz1, "7", R.id.trg6_y1, "395000",
                R.id.trg6_x2, "5505000", R.id.trg6_nz2, "7", R.id.trg6_y2, "401000",
                R.id.trg6_x3, "5500000", R.id.trg6_nz3, "7", R.id.trg6_y3, "406000");
    }

    @Test
    public void resectsFromThreeLandmarksAndWritesThePointToTheList() {
        Activity_ObrZasIzmerUgl a = FromMain.open(Activity_ObrZasIzmerUgl.class);
        // angles seen from (5500000, 400000)
        landmarks(a);
        // Each angle is entered as two parts (the bdu and mdu fields).
        in(a, R.id.trg6_bdu1, "11", R.id.trg6_mdu1, "72", R.id.trg6_bdu2, "13", R.id.trg6_mdu2, "12");
        a.BtCalculate(null);
        // The resected point is checked to within 4 m.
        near(5500000, number(a, R.id.trg6_xRez), 4);
        near(400000, number(a, R.id.trg6_yRez), 4);
        assertEquals("07", text(a, R.id.trg6_nzRez));
        assertTrue(text(a, R.id.trg6_ToLeftPoint).startsWith(a.getString(R.string.LeftPoint) + "\nДальность 5834  ДУ 50 - 16,  300° 57'"));
        a.onWriteToList(null);
        sentToList(a, text(a, R.id.trg6_xRez), "07", text(a, R.id.trg6_yRez), "");
    }

    @Test
    public void refusalsAndNoResultToWrite() {
        Activity_ObrZasIzmerUgl a = FromMain.open(Activity_ObrZasIzmerUgl.class);
        a.BtCalculate(null);
        assertEquals(a.getString(R.string.SelectX_Left), text(a, R.id.trg6_state));
        landmarks(a);
        // A zero angle between the left and middle landmarks is refused.
        in(a, R.id.trg6_bdu1, "0", R.id.trg6_mdu1, "00");
        a.BtCalculate(null);
        assertEquals(a.getString(R.string.BetweenLefMiddle), text(a, R.id.trg6_state));
        // A valid first angle with a second angle of 60-00 is refused by the middle-right check.
        in(a, R.id.trg6_bdu1, "11", R.id.trg6_mdu1, "72", R.id.trg6_bdu2, "60", R.id.trg6_mdu2, "00");
        a.BtCalculate(null);
        assertEquals(a.getString(R.string.BetweenMiddleRight), text(a, R.id.trg6_state));
        // the landmarks are filled but nothing was computed: the list is not opened
        a.onWriteToList(null);
        // A null intent means the list activity was never started.
        assertNull(listIntent(a));
    }
}
