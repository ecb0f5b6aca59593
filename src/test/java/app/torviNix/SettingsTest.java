/*
 * Opens the settings screen from Main, taps a header to show its preference fragment, and works
 * its rows by finding each Preference in that fragment's list adapter. Choices picked in list
 * dialogs are checked in the points preferences file after the screen is torn down through pause,
 * stop and destroy. The share row is checked through the chooser intent it starts and the file it
 * writes.
 */
package app.torviNix;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** Opens Settings from Main and taps header {@code pos}, which shows its preferences. */
    static ActivityController<Activity_Settings> header(int pos) {
        // The header index selects which preference fragment is shown. Idling lets the posted
        // fragment transaction run before the caller looks for rows.
        ActivityController<Activity_Settings> c =
                Robolectric.buildActivity(Activity_Settings.class, FromMain.menuIntent(Activity_Settings.class)).setup();
        c.get().getListView().performItemClick(null, pos, pos);
        idle();
        return c;
    }

    /**
     * Runs the tasks queued on the main looper, where fragment commits and dialog clicks land.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Taps the preference row of that key in the shown fragment's list. */
    static void tap(Activity_Settings a, String key) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (!(f instanceof PreferenceFragment)) continue;
            // Rows are matched by identity against findPreference. If the key belongs to no shown
            // PreferenceFragment, an AssertionError is thrown.
            ListView list = f.getView().findViewById(android.R.id.list);
            ListAdapter ad = list.getAdapter();
            for (int i = 0; i < ad.getCount(); i++)
                if (ad.getItem(i) == ((PreferenceFragment) f).findPreference(key)) {
                    list.performItemClick(null, i, i);
                    idle();
                    return;
                }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Taps a list preference and picks entry {@code entry} in its dialog. */
    static void pick(Activity_Settings a, String key, int entry) {
        tap(a, key);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        idle();
    }

    static SharedPreferences pointPrefs() {
        // Takes its Context from Activity_Settings.activity, so it is called only after header()
        // has built a screen.
        Context c = Activity_Settings.activity;
        return c.getSharedPreferences(c.getString(R.string.Pref_FileName), Context.MODE_PRIVATE);
    }

    @Test
    public void choicesReachThePrefFileIntsOnLeaving() {
        ActivityController<Activity_Settings> mills = header(2);
        pick(mills.get(), "ShkalaMills", 1);
        // The summary already shows the text of the picked entry.
        assertEquals(mills.get().getString(R.string.Mil6400), ((PreferenceFragment) mills.get()
                .getFragmentManager().getFragments().get(0)).findPreference("ShkalaMills").getSummary());
        mills.pause().stop().destroy();
        // Each screen's choice is in the file once that screen is torn down. The later checks show
        // that leaving one screen keeps the values written by the others.
        assertEquals(1, pointPrefs().getInt("PrefBDU", -1));

        ActivityController<Activity_Settings> colour = header(3);
        pick(colour.get(), "ColorStyle", 2);
        colour.pause().stop().destroy();
        assertEquals(2, pointPrefs().getInt("PrefColor", -1));
        assertEquals(1, pointPrefs().getInt("PrefBDU", -1));
        // The default of -1 shows that MapService was written as 0, although the maps header was
        // never opened.
        assertEquals(0, pointPrefs().getInt("MapService", -1));

        // a new service reloads its map types: Mapbox's second type is satellite-streets (2)
        ActivityController<Activity_Settings> maps = header(0);
        pick(maps.get(), "MapsService", 2);
        pick(maps.get(), "MapType", 1);
        pick(maps.get(), "MapsGrid", 2);
        maps.pause().stop().destroy();
        // Stored values are not list positions: entry 2 of MapsService is stored as 3, and entry 1
        // of MapType as 2.
        assertEquals(3, pointPrefs().getInt("MapService", -1));
        assertEquals(2, pointPrefs().getInt("MapPref", -1));
        assertEquals(2, pointPrefs().getInt("MapGrid", -1));
    }

    @Test
    public void shareWritesThePointsFileAndSendsItsContentUri() throws Exception {
        Activity_Settings a = header(1).get();
        // The point is stored after the screen has opened, and the share still picks it up.
        pointPrefs().edit().putInt("Points", 1).putString("Name0", "Pt 1").putString("X0", "5500000")
                .putString("Z0", "07").putString("Y0", "500000").putString("H0", "120").commit();
        tap(a, "DataSend");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://app.torviNix.provider/my_doc/PointsData.txt", uri.toString());
        String text = new String(Files.readAllBytes(new File(a.getFilesDir(), "my_doc/PointsData.txt").toPath()), "UTF-8");
        assertTrue(text, text.startsWith("# torviNix"));
        // Each field is written as key:value followed by a space, and the space inside the name
        // becomes an underscore.
        assertTrue(text, text.contains("Name:Pt_1 X:5500000 Z:07 Y:500000 H:120 "));
        // The same text also travels with the send intent as EXTRA_TEXT.
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
