/*
 * Exercises the GPS screen against Robolectric's location manager. One helper grants fine location
 * and turns the GPS provider on or off; another feeds one fix and runs the main looper so the
 * screen's listener receives it. The screen shows the fix in SK-42, passes it to Astro and to the
 * point list by intent, and measures distance and direction to a stored point. It also stops
 * listening when destroyed.
 */
package app.torviNix;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Trg7Test {
    private static String text(android.app.Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** The host's GPS provider on or off, with the location permission granted. */
    private static LocationManager gps(boolean on) {
        // Granted on the application, so the permission holds for any screen built afterwards.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        return lm;
    }

    /** A fix at 55.75 N, 37.62 E (Moscow) from the GPS provider. */
    private static void fix(LocationManager lm) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(55.75);
        loc.setLongitude(37.62);
        loc.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(loc);
        // The fix is delivered through the main looper, so idling is needed before the screen's
        // fields change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixShowsSk42AndGoesToAstroAndToTheList() {
        LocationManager lm = gps(true);
        ActivityController<Trg7> c = Robolectric.buildActivity(Trg7.class, FromMain.menuIntent(Trg7.class)).setup();
        Trg7 a = c.get();
        // warrn1 shows before any request, and warrn3 shows after GetClicked while no fix has
        // arrived.
        assertEquals(a.getString(R.string.warrn1), text(a, R.id.trg7_state));
        a.GetClicked(null);
        assertEquals(a.getString(R.string.warrn3), text(a, R.id.trg7_state));
        fix(lm);
        // SK-42 of the fix: zone 7 (central meridian 39 E), about 6181.7 km north, 86.5 km west of it
        assertEquals("06181693", text(a, R.id.trg7_x));
        assertEquals("07", text(a, R.id.trg7_nz));
        assertEquals("413462", text(a, R.id.trg7_y));
        assertEquals("55° 45' 00.0000''", text(a, R.id.trg7_geoX));
        // The SK-42 latitude of the same fix differs by 0.1373 seconds: 00.0000'' against
        // 59.8627'' of the previous minute.
        assertEquals("55° 44' 59.8627''", text(a, R.id.trg7_Xgeo42));
        assertEquals("1", text(a, R.id.trg7_state));

        a.toAstro(null);
        Intent toAstro = shadowOf(a).getNextStartedActivity();
        assertEquals(Astro.class.getName(), toAstro.getComponent().getClassName());
        // Astro is built from the started intent itself, so its fields prove what the extras
        // carried.
        Astro astro = Robolectric.buildActivity(Astro.class, toAstro).setup().get();
        assertEquals("06181693", text(astro, R.id.trg10_X1));
        assertEquals("07", text(astro, R.id.trg10_NZ1));
        assertEquals("413462", text(astro, R.id.trg10_Y1));

        a.onWriteToList(null);
        Intent toList = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_PointList.class.getName(), toList.getComponent().getClassName());
        assertEquals("06181693", toList.getStringExtra("X_to_List"));
        assertEquals("07", toList.getStringExtra("NZ_to_List"));
        assertEquals("413462", toList.getStringExtra("Y_to_List"));
        // The height extra is sent as an empty string, not left out.
        assertEquals("", toList.getStringExtra("H_to_List"));

        // closed, the screen asks for no more fixes
        c.pause().stop().destroy();
        // Destroying the screen must remove its location listener.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void storedPointGetsDistanceAndDirection() {
        // a point 1000 m east of the fix
        RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getString(R.string.Pref_FileName), Context.MODE_PRIVATE).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.Points), 1)
                .putString("Name0", "P").putString("X0", "6181693").putString("Z0", "07").putString("Y0", "414462")
                .commit();
        LocationManager lm = gps(true);
        Trg7 a = FromMain.open(Trg7.class);
        ((Spinner) a.findViewById(R.id.trg7_SelectPoint)).setSelection(1);
        // Position 1 selects the single stored point. Idling runs the selection callback before
        // the fix arrives.
        shadowOf(Looper.getMainLooper()).idle();
        a.GetClicked(null);
        fix(lm);
        // The point lies 1000 m due east. 15-00 is a quarter of the 60-00 circle, and 15/60 of
        // 360° is 90° 00'.
        assertEquals(a.getString(R.string.distanse) + "1000  " + a.getString(R.string.DU) + " 15-00, 90° 00' 0.0 \"",
                text(a, R.id.trg7_RezOGZ));
    }

    @Test
    public void gpsOffShowsTheWarning() {
        // With the provider off, GetClicked shows warrn2 instead of waiting for a fix.
        gps(false);
        Trg7 a = FromMain.open(Trg7.class);
        a.GetClicked(null);
        assertEquals(a.getString(R.string.warrn2), text(a, R.id.trg7_state));
    }
}
