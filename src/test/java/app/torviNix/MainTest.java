/*
 * Robolectric checks of the Main entry screen. Every class in Main.screens must give a menu
 * intent, and an OffLineMaps folder must exist under Main.appFolder. Starting Main must ask for
 * fine and coarse location, and a track stored between two starts must still be found with id 1.
 */
package app.torviNix;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void startsAndItsMenuOpensEachScreen() {
        for (Class<?> screen : Main.screens) assertNotNull(FromMain.menuIntent(screen));
        assertTrue(new File(Main.appFolder + "/OffLineMaps").isDirectory());
    }

    @Test
    public void asksForLocationAndCreatesTrackTablesOnlyOnce() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        TrackerDbHelper db = new TrackerDbHelper(RuntimeEnvironment.getApplication());
        db.insertTrack("t", 1, 2, 3, 4);
        // This is a second start of Main; if it rebuilt the track tables, the row "t" would be
        // gone and the lookup would not give 1.
        Robolectric.buildActivity(Main.class).setup();
        assertEquals(1, db.getTrackIdByName("t"));
    }
}
