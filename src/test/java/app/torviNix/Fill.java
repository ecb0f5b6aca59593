package app.torviNix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Types into a screen's fields, reads them back, and prepares the stored points and the ring. */
class Fill {
    /** Pairs of a view id and the text typed into it. */
    static void in(Activity a, Object... idText) {
        for (int i = 0; i < idText.length; i += 2)
            ((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
    }

    /** Chooses a spinner entry; the spinner reports it at the next layout, as on a device. */
    static void pick(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static int number(Activity a, int id) { return Integer.parseInt(text(a, id)); }

    static void near(int expected, int actual, int metres) {
        assertTrue(actual + " is not within " + metres + " of " + expected, Math.abs(actual - expected) <= metres);
    }

    static SharedPreferences prefs() {
        Context c = RuntimeEnvironment.getApplication();
        return c.getSharedPreferences(c.getString(R.string.Pref_FileName), Context.MODE_PRIVATE);
    }

    /** Stores points as the point list does; each is {name, X, zone, Y, H}. */
    static void points(String[]... points) {
        SharedPreferences.Editor e = prefs().edit().putInt(RuntimeEnvironment.getApplication().getString(R.string.Points), points.length);
        for (int i = 0; i < points.length; i++)
            for (int k = 0; k < 5; k++) e.putString(new String[]{"Name", "X", "Z", "Y", "H"}[k] + i, points[i][k]);
        e.commit();
    }

    static void ring64() {
        prefs().edit().putInt(RuntimeEnvironment.getApplication().getString(R.string.PrefBDU), 1).commit();
    }

    /** The point list was started with the result fields' texts. */
    static void sentToList(Activity a, String x, String nz, String y, String h) {
        Intent i = listIntent(a);
        assertEquals(x, i.getStringExtra("X_to_List"));
        assertEquals(nz, i.getStringExtra("NZ_to_List"));
        assertEquals(y, i.getStringExtra("Y_to_List"));
        assertEquals(h, i.getStringExtra("H_to_List"));
    }

    /** The started intent that opens the point list, or null. */
    static Intent listIntent(Activity a) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(Activity_PointList.class.getName())) return i;
        return null;
    }
}
