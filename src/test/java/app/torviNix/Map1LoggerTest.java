/*
 * Robolectric tests of the Map1 logger page and LoggerService, both reading and writing the
 * database that db opens. The form checks the name, the time window, the period and count, and
 * overlap before it saves a track and starts the service. On its Timer, the service takes the
 * first track whose window holds now and whose state is 0, marks it, and writes GPS fixes or
 * no-GPS rows up to the track's reading count. Picking a saved track fills the form, lists its
 * merged rows and shares them as a text file. Stop marks the track, and delete removes it with its
 * points.
 */
package app.torviNix;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.FileProvider;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Map1LoggerTest {
    /**
     * The application Robolectric builds for this test; db opens the database through it, so it
     * sees what Map1 and LoggerService write.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final TrackerDbHelper db = new TrackerDbHelper(app);
    /**
     * Now in whole seconds, the unit that insertTrack and recordPoint take for windows and point
     * times.
     */
    private final long now = System.currentTimeMillis() / 1000;

    // FileProvider keeps each authority's folders in a static cache; Robolectric gives every test new ones
    @Before
    @After
    public void forgetFileProviderFolders() throws Exception {
        // The cache is cleared both before and after each test, so no entry left by an earlier
        // test maps an authority to a folder that no longer exists. It is a private static field
        // read by reflection; if the field is absent, getDeclaredField throws and the setup fails.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Reads the latest toast's text from R.id.text_in_toast in its custom view; it throws if no
     * toast was shown or the view lacks that id.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_in_toast)).getText().toString();
    }

    /** Sets the date dialog the button opens to c and taps Set; true when the dialog closed. */
    static boolean pickTime(Map1 m, int button, Calendar c) {
        // The button opens the date-time dialog, and ShadowDialog hands back the dialog just
        // shown.
        m.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.DDT_datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker time = d.findViewById(R.id.DDT_Picker);
        time.setHour(c.get(Calendar.HOUR_OF_DAY));
        time.setMinute(c.get(Calendar.MINUTE));
        d.findViewById(R.id.DDT_btSet).performClick();
        // Map1 keeps the dialog open when it refuses the time, as with an end a day in the past,
        // so false means refused.
        return !d.isShowing();
    }

    /**
     * Now shifted by n days, keeping the time of day; a negative n goes back.
     */
    static Calendar days(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, n);
        return c;
    }

    /**
     * Formats epoch seconds in the default time zone as year.month.day, two spaces, then h:m:s,
     * the form Map1's rows and shared text are checked against. Date's getters count years from
     * 1900 and months from 0, hence the +1900 and +1.
     */
    static String localTime(long seconds) {
        Date d = new Date(seconds * 1000);
        return String.format("%d.%02d.%02d  %02d:%02d:%02d", d.getYear() + 1900, d.getMonth() + 1, d.getDate(),
                d.getHours(), d.getMinutes(), d.getSeconds());
    }

    /**
     * Fills points with the track's positions and returns the last list, one no-GPS flag per row:
     * 1 for a no-GPS reading and 0 for a fix. The other three lists are dropped.
     */
    List<Integer> noGpsFlags(int track, ArrayList<LatLng> points) {
        ArrayList<Integer> flags = new ArrayList<>();
        db.loadTrackPoints(track, points, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), flags);
        return flags;
    }

    @Test
    public void theFormSavesATrackAfterItsChecks() {
        Map1 m = FromMain.open(Map1.class);
        // With nothing filled in, the name is checked first.
        m.findViewById(R.id.Tr_btSave).performClick();
        assertEquals(m.getString(R.string.SelectName), toast());

        m.nameEdit.setText("T1");
        // An end a day back is refused and the dialog stays open.
        assertFalse(pickTime(m, R.id.Tr_btEnd, days(-1)));
        assertEquals(m.getString(R.string.BadTime), toast());
        // Ticking the now box means only the end is picked before saving; the box is unticked
        // further down to pick a start.
        m.nowCheck.performClick();
        m.periodEdit.setText("600");  // typed before the end is chosen: the count stays empty
        Calendar end = days(1);
        assertTrue(pickTime(m, R.id.Tr_btEnd, end));
        m.findViewById(R.id.Tr_btSave).performClick();
        // The period field holds 600 but the count is empty, so the save is refused with the
        // Period message.
        assertEquals(m.getString(R.string.Period), toast());
        // The picked end is shown to the minute, with three spaces between date and time.
        assertEquals(String.format("%d.%02d.%02d   %02d:%02d", end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1,
                end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE)), m.endTimeText.getText().toString());
        // Map1 keeps the chosen window in its static startTime and endTime, in seconds.
        long window = Map1.endTime - Map1.startTime;
        // Typing the period now fills the count as window / period in integer division. For
        // example, a window of 86400 s gives 144, and a count of 100 then gives a period of 864 s.
        m.periodEdit.setText("600");
        assertEquals("" + window / 600, m.countEdit.getText().toString());
        m.countEdit.setText("100");
        assertEquals("" + window / 100, m.periodEdit.getText().toString());
        m.findViewById(R.id.Tr_btSave).performClick();
        assertEquals(m.getString(R.string.Saved), toast());
        // The spinner list keeps the GPS_Logger entry first and the new name after it.
        assertEquals(Arrays.asList(m.getString(R.string.GPS_Logger), "T1"), m.trackNames);
        TrackInfo t = db.getTrack(db.getTrackIdByName("T1"));
        assertEquals(Map1.startTime, t.startTime);
        assertEquals(window / 100, t.period);
        assertEquals(100, t.num);
        // A successful save starts LoggerService.
        assertEquals(LoggerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the same window again overlaps T1; a later window under the same name is refused too
        m.nameEdit.setText("T2");
        // This is the same window as T1 under a new name, and the overlap message names the track
        // it hits.
        m.periodEdit.setText("60");
        m.findViewById(R.id.Tr_btSave).performClick();
        assertEquals(m.getString(R.string.IntersectionOfTime) + ": T1", toast());
        m.nameEdit.setText("T1");
        // The box is unticked so the picked start counts; days 3 to 4 overlap nothing, which
        // leaves only the name clash.
        m.nowCheck.setChecked(false);
        assertTrue(pickTime(m, R.id.Tr_btStart, days(3)));
        assertTrue(pickTime(m, R.id.Tr_btEnd, days(4)));
        m.findViewById(R.id.Tr_btSave).performClick();
        assertEquals(m.getString(R.string.SelectNewTrackerName), toast());
    }

    @Test
    public void theServiceLogsTheActiveTrackUpToItsReadingLimit() throws Exception {
        // The service starts here without Main, so the tables are made directly.
        db.createTables();
        // Ids follow insertion order: past is 1, now is 2, next is 3. The window of past ended an
        // hour ago. The tracks now and next share a window with a 1 s period and a limit of 3
        // readings.
        db.insertTrack("past", (int) now - 7200, (int) now - 3600, 1, 5);
        db.insertTrack("now", (int) now - 60, (int) now + 3600, 1, 3);
        db.insertTrack("next", (int) now - 60, (int) now + 3600, 1, 3);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        ShadowLocationManager gps = shadowOf(lm);
        // GPS is off before the first tick, so the first reading becomes a no-GPS row.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        // Runs create and then a start command with flags 0 and start id 1; the Timer runs on its
        // own thread, hence the waits below.
        ServiceController<LoggerService> service = Robolectric.buildService(LoggerService.class).create().startCommand(0, 1);
        LoggerService s = service.get();
        for (int i = 0; i < 100 && !s.logging; i++) Thread.sleep(50);  // the Timer's first tick
        // Extra time for that tick to write its row and notification.
        Thread.sleep(200);
        // the first track with now in its window and state 0 is taken and marked, so the next one is in line
        assertEquals(2, s.trackId);
        assertEquals(1, db.getTrack(2).state);
        assertEquals(0, db.getTrack(1).state);
        // findActiveTrack now passes over track 2 because its state is 1.
        assertEquals(3, db.findActiveTrack(new ArrayList<>()));
        // GPS off: a no-GPS row and a notification
        ArrayList<LatLng> points = new ArrayList<>();
        // One row so far, flagged as no-GPS.
        assertEquals(Arrays.asList(1), noGpsFlags(2, points));
        // The first posted notification carries the GPS_Logger title and the GPS_off text.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.GPS_Logger), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.GPS_off), n.extras.getString(Notification.EXTRA_TEXT));

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(getMainLooper()).idle();  // the request for updates, posted to the main thread
        // The loop has three rounds. Rounds 1 and 2 give fixes at 55.875 and 56.0. In round 3 the
        // provider goes off and back on, which writes a no-GPS row, and then the fix at 56.125
        // arrives past the limit.
        for (int i = 1; i <= 3; i++) {
            if (i == 3) {  // GPS off again counts as the third reading
                gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
                // Delivers the provider-off change before GPS comes back on.
                shadowOf(getMainLooper()).idle();
                gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            }
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(55.75 + 0.125 * i);
            fix.setLongitude(37.625);
            // Each fix is 10 s newer than the last on both the wall clock and the elapsed clock.
            fix.setTime(System.currentTimeMillis() + i * 10000L);
            fix.setElapsedRealtimeNanos(i * 10_000_000_000L);
            gps.simulateLocation(fix);
            shadowOf(getMainLooper()).idle();
        }
        // two fixes and the GPS-off reading reach the limit of 3: the next fix is not recorded
        assertEquals(Arrays.asList(1, 0, 0, 1), noGpsFlags(2, points));
        // Row 0 is the first no-GPS row, so the two fixes sit at indexes 1 and 2.
        assertEquals(new LatLng(55.875, 37.625), points.get(1));
        assertEquals(new LatLng(56.0, 37.625), points.get(2));
        service.destroy();
    }

    // each save starts the service again: one timer polls, and it ends with the service
    @Test
    public void aSecondStartLeavesNoTimerPollingAfterTheService() throws Exception {
        db.createTables();
        // Threads alive before the starts, so only timers made by this test are checked.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<LoggerService> service = Robolectric.buildService(LoggerService.class).create().startCommand(0, 1);
        // A second start command, as a second save would send.
        service.startCommand(0, 2);
        service.destroy();
        // java.util.Timer names its thread Timer-N. Each new one gets up to 5 s to end after
        // destroy, and one still alive fails the test under its name.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Timer-") && !before.contains(t)) {
                t.join(5000);
                assertFalse(t.getName(), t.isAlive());
            }
    }

    @Test
    public void aPickedTrackListsItsMergedPointsAndIsShared() throws Exception {
        db.createTables();
        // The window ended a minute ago, with a 30 s period and a limit of 10 readings;
        // insertTrack returns true on success.
        assertTrue(db.insertTrack("walk", (int) now - 3600, (int) now - 60, 30, 10));
        long t = now - 3000;
        db.recordPoint(1, new LatLng(55.75, 37.625), t, 30, 1234, 0);   // a first row keeps the given still time and path
        db.recordPoint(1, new LatLng(55.75, 37.625), t + 45, 0, 0, 0);   // the same place: 30 + 45 s still
        db.recordPoint(1, new LatLng(55.75, 37.625), t + 60, 0, 0, 0);   // 15 s more; a merged row takes the newest time
        db.recordPoint(1, new LatLng(0, 0), t + 100, 0, 0, 1);
        db.recordPoint(1, new LatLng(0, 0), t + 160, 0, 0, 1);          // no-GPS rows merge: 60 s
        db.recordPoint(1, new LatLng(55.875, 37.625), t + 200, 0, 0, 0);  // moved: a new row

        Map1 m = FromMain.open(Map1.class);
        // Index 0 is the GPS_Logger entry, so 1 is walk; idling runs the selection work posted to
        // the main loop.
        m.trackSpinner.setSelection(1);
        shadowOf(getMainLooper()).idle();
        assertEquals("walk", m.nameEdit.getText().toString());
        assertEquals("30", m.periodEdit.getText().toString());
        assertEquals("10", m.countEdit.getText().toString());
        assertEquals(localTime(now - 3600), m.startTimeText.getText().toString());
        assertFalse(m.stopButton.isEnabled());  // its window is over
        ListView list = m.trackList;
        // Six recorded readings merge into three rows.
        assertEquals(3, list.getAdapter().getCount());
        String[][] rows = new String[3][];
        for (int i = 0; i < 3; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows[i] = new String[5];
            // Each row's number, position, time, state and path views, in that order.
            int[] ids = {R.id.ItemGpsLod_N, R.id.ItemGpsLod_LatLng, R.id.ItemGpsLod_Time, R.id.ItemGpsLod_State, R.id.ItemGpsLod_Len};
            for (int k = 0; k < 5; k++) rows[i][k] = ((TextView) row.findViewById(ids[k])).getText().toString();
        }
        String lat = m.getString(R.string.Lat), lng = m.getString(R.string.Lng), on = m.getString(R.string.OnPlace);
        // Row 0 is still for 30 + 45 + 15 = 90 s, shown as 0:01:30. It carries the time of its
        // newest reading, t + 60, and the path 1234 shown as 1.234km.
        assertArrayEquals(new String[]{"1.  ", lat + ":55.750000  " + lng + ":37.625000", localTime(t + 60), "  " + on + " 0:01:30", " 1.234km"}, rows[0]);
        // The no-GPS rows from t + 100 to t + 160 make 60 s still; no path is shown.
        assertArrayEquals(new String[]{"2.  ", m.getString(R.string.noGPS), localTime(t + 160), "  " + on + " 0:01:00", ""}, rows[1]);
        // The moved point has neither a still time nor a path.
        assertArrayEquals(new String[]{"3.  ", lat + ":55.875000  " + lng + ":37.625000", localTime(t + 200), "  ", ""}, rows[2]);

        // Sharing is expected to start a chooser around ACTION_SEND, whose stream is the provider
        // URI of my_doc/GPS_Logger.txt in the files folder.
        m.sendDataImage.performClick();
        Intent chooser = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://app.torviNix.provider/my_doc/GPS_Logger.txt", uri.toString());
        String text = new String(Files.readAllBytes(new File(m.getFilesDir(), "my_doc/GPS_Logger.txt").toPath()), "UTF-8");
        // The shared text and the file's contents must be the same.
        assertEquals(send.getStringExtra(Intent.EXTRA_TEXT), text);
        // The file holds a title line, no-GPS rows by the noGPS word, and fixes as time, lat and
        // lng to six places, three spaces apart.
        assertTrue(text, text.contains(m.getString(R.string.GPS_Logger) + " walk\n")
                && text.contains(localTime(t + 160) + "   " + m.getString(R.string.noGPS) + "\n")
                && text.contains(localTime(t + 200) + "   55.875000   37.625000\n"));
    }

    @Test
    public void stopEndsTheTracksLoggingAndDeleteRemovesIt() {
        db.createTables();
        // The window is running now, so Stop is enabled once the track is picked.
        db.insertTrack("walk", (int) now - 60, (int) now + 3600, 60, 10);
        db.recordPoint(1, new LatLng(55.75, 37.62), now, 0, 0, 0);
        Map1 m = FromMain.open(Map1.class);
        m.trackSpinner.setSelection(1);
        shadowOf(getMainLooper()).idle();
        assertTrue(m.stopButton.isEnabled());
        m.stopButton.performClick();
        assertFalse(m.stopButton.isEnabled());
        // Stop sets state 1, the same mark the service puts on a track it takes.
        assertEquals(1, db.getTrack(1).state);
        assertEquals(0, db.findActiveTrack(new ArrayList<>()));  // no run picks it again
        // Stop stops the service and then starts it again.
        assertEquals(LoggerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoggerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        m.deleteTrackButton.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Deleting first asks, naming the track.
        assertEquals("walk - " + m.getString(R.string.DataWillBeRemoved), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted after the confirm run.
        shadowOf(getMainLooper()).idle();
        // -1 means no track has that name.
        assertEquals(-1, db.getTrackIdByName("walk"));
        assertEquals(Arrays.asList(), noGpsFlags(1, new ArrayList<>()));
        // Only the GPS_Logger entry is left.
        assertEquals(1, m.trackSpinner.getCount());
        // Deleting also stops the service.
        assertEquals(LoggerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
