/*
 * Drives the Trg9 activity under Robolectric by calling its click handlers directly and reading
 * its public row lists. Each row pairs a direction in big-small units (60-00 is a full circle)
 * with a sound time. Its distance is that time multiplied by the speed of sound, which is 343.6
 * m/s at 20 degrees and 331.6 m/s with no temperature. Calculate replaces all rows with one
 * averaged row and places the target from the X and Y inputs. The tests cover the stopwatch,
 * refused input, averaging across zero, and deleting ticked rows, including rows scrolled off
 * screen.
 */
package trbw.torviNix;

import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.torviNix.FromMain;
import app.torviNix.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Trg9Test {
    private static String text(Trg9 a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    private static void set(Trg9 a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    /** One row: direction bdu-mdu (either may be "") and time. */
    private static void write(Trg9 a, String bdu, String mdu, String time) {
        set(a, R.id.trg9_bdu, bdu);
        set(a, R.id.trg9_mdu, mdu);
        set(a, R.id.trg9_sek, time);
        a.onClickWrite(null);
    }

    /** The averaged row's direction label after Calculate. */
    private static String average(Trg9 a) {
        a.onClickCalculate(null);
        return a.azimuthLabels.get(0);
    }

    @Test
    public void stopwatchShowsSecondsAndMilliseconds() throws InterruptedException {
        // Built through a controller rather than FromMain.open, so that the test can pause, stop
        // and destroy the activity itself later on.
        ActivityController<Trg9> c = Robolectric.buildActivity(Trg9.class, FromMain.menuIntent(Trg9.class)).setup();
        Trg9 a = c.get();
        Button start = a.findViewById(R.id.trg9_start);
        assertEquals(a.getString(R.string.Start), start.getText().toString());
        a.BtStartClicked(start);
        assertEquals(a.getString(R.string.Stop), start.getText().toString());
        // The sleep lets real time pass. Idling the main looper then runs what the activity has
        // posted, so the field holds seconds with three decimals.
        Thread.sleep(450);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(a, R.id.trg9_sek), text(a, R.id.trg9_sek).matches("\\d+\\.\\d{3}"));
        a.BtStartClicked(start);
        assertEquals(a.getString(R.string.Start), start.getText().toString());
        assertTrue(text(a, R.id.trg9_sek), text(a, R.id.trg9_sek).matches("\\d+\\.\\d{3}"));
        // closed while running, the stopwatch ticks no more
        a.BtStartClicked(start);
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The value read just after destroy is the baseline. Any tick that was still posted would
        // change it before the second check.
        String shown = text(a, R.id.trg9_sek);
        Thread.sleep(450);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, text(a, R.id.trg9_sek));
    }

    @Test
    public void threeRowsAveragedAndTheTargetPlaced() {
        Trg9 a = FromMain.open(Trg9.class);
        set(a, R.id.trg9_tmpr, "20");   // sound at 343.6 m/s
        write(a, "10", "00", "1.0");    // 343 m
        write(a, "11", "00", "1.125");  // 386 m
        write(a, "12", "00", "1.0625"); // 365 m
        // Each write also empties the time field, as the check below shows.
        assertEquals(3, a.resultList.getCount());
        // Row 1 comes from 1.125 s: 1.125 × 343.6 = 386.55, shown as 386, so the distance label
        // drops the fraction.
        assertEquals("Д: 386 м", a.distanceLabels.get(1));
        assertEquals("ДУ: 11-00", a.azimuthLabels.get(1));
        assertEquals("", text(a, R.id.trg9_sek));
        set(a, R.id.trg9_X, "5500000");
        set(a, R.id.trg9_Y, "7400000");
        // a running mean: 10-00 and 11-00 give 10-50, then with 12-00 11-25 (67.5 degrees)
        assertEquals("Az: 11-25", average(a));
        // This is the mean of the shown distances, (343 + 386 + 365) / 3 = 364.7, shown as 364.
        // The mean time of 1.0625 s is shown as 1.062.
        assertEquals("D: 364 м", a.distanceLabels.get(0));
        assertEquals("1.062", a.timeLabels.get(0));
        // After Calculate only the averaged row is left, and its labels use the Az and D prefixes
        // instead of the per-row ones.
        assertEquals(1, a.resultList.getCount());
        // 364 m at 67.5 degrees: 139 m north, 336 m east
        assertEquals("05500139", text(a, R.id.trg9_Xrez));
        assertEquals("07400336", text(a, R.id.trg9_Yrez));
    }

    @Test
    public void badTimeAndBadDirectionAreRefused() {
        Trg9 a = FromMain.open(Trg9.class);
        // 60 is out of range for the big unit, so the row is refused with a toast and nothing is
        // added.
        write(a, "60", "00", "1.0");
        assertEquals("Недопустимое значение бду", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.resultList.getCount());
        set(a, R.id.trg9_X, "5500000");
        set(a, R.id.trg9_Y, "7400000");
        set(a, R.id.trg9_tmpr, "-");     // a lone sign is ignored: sound at 331.6 m/s
        write(a, "15", "00", "1.0");    // 331 m east
        // The temperature is only warned about; the row itself is still added.
        assertEquals("Значение температуры игнорируется", ShadowToast.getTextOfLatestToast());
        write(a, "10", "00", "1.2.3");
        assertEquals("Ошибочен формат времени", ShadowToast.getTextOfLatestToast());
        // A refused row must leave no partial entry: each of the five parallel lists still holds
        // only the 15-00 row.
        for (java.util.List<?> l : java.util.Arrays.asList(a.azimuthLabels, a.azimuthValues,
                a.timeLabels, a.distanceLabels, a.distanceValues)) assertEquals(1, l.size());
        assertEquals("Az: 15-00", average(a));
        // 15-00 is 90 degrees, so the whole 331 m goes to Y and X stays at 5500000.
        assertEquals("05500000", text(a, R.id.trg9_Xrez));
        assertEquals("07400331", text(a, R.id.trg9_Yrez));
    }

    @Test
    public void averageCrossesZeroAndSkipsRowsWithoutDirection() {
        Trg9 a = FromMain.open(Trg9.class);
        // 59-00 and 01-00 each lie 1-00 from zero on opposite sides, so their mean is 00-00, not
        // 30-00.
        write(a, "59", "00", "1");
        write(a, "01", "00", "1");
        assertEquals("Az: 00-00", average(a));
        write(a, "59", "00", "1");
        assertEquals("Az: 59-51", average(a)); // -49.5 rounds to -49, i.e. 59-51
        a.clearLists();
        // A row with no direction is still kept, labelled as not set.
        write(a, "", "", "1");
        assertEquals("ДУ: не задано", a.azimuthLabels.get(0));
        write(a, "", "5", "1");
        // Only the 00-05 row has a direction (an empty big unit counts as 0), so the mean is that
        // direction alone.
        assertEquals("Az: 00-05", average(a));
        a.clearLists();
        write(a, "", "", "1");
        // When no row has a direction, the average shows dashes.
        assertEquals("Az: ----", average(a));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone on which the list shows below the inputs
    public void deleteRemovesCheckedRows() {
        Trg9 a = FromMain.open(Trg9.class);
        write(a, "10", "00", "1");
        write(a, "20", "00", "2");
        // Lets the list lay out its rows, so that getChildAt has views to return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((CheckBox) a.resultList.getChildAt(0).findViewById(R.id.lv_chBox)).setChecked(true);
        a.BtDelClicked(null);
        assertEquals(1, a.resultList.getCount());
        assertEquals("ДУ: 20-00", a.azimuthLabels.get(0));
        // six rows, scrolled to the end: the first two have no view; the last row's box is ticked
        for (int i = 1; i <= 5; i++) write(a, "3" + i, "00", "1");
        a.resultList.setSelection(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((CheckBox) a.resultList.getChildAt(a.resultList.getChildCount() - 1).findViewById(R.id.lv_chBox)).setChecked(true);
        a.BtDelClicked(null);
        assertEquals(5, a.resultList.getCount());
        assertEquals("ДУ: 34-00", a.azimuthLabels.get(4));
    }
}
