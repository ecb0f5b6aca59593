/*
 * A started service that turns stored tracks into GPS readings. A timer polls the track database
 * every 30 s. When it finds a track, the service copies the track's settings into fields and posts
 * itself to a main-thread handler, whose run() registers for GPS updates. Each fix or provider-off
 * event writes one row for that track and advances readingCount, until maxReadings stops the
 * updates. The logging flag makes polls return early while a track is active, and only onStart or
 * onDestroy clears it.
 */
package app.torviNix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LoggerService extends Service implements LocationListener, Runnable {
    Context context;
    /**
     * Static, so it is shared by every instance of the service; onDestroy and startTimer cancel
     * it.
     */
    private static Timer timer;
    Handler handler;
    /**
     * Read from element 0 of the list that findActiveTrack fills, and turned into milliseconds in
     * run().
     */
    int intervalSeconds;
    int trackId;
    /**
     * Rows written by the location callbacks for the current track; startLogging sets it back to
     * 0.
     */
    int readingCount;
    int maxReadings;
    boolean logging;
    boolean stopped;
    /**
     * Stays null until startTimer runs, which is why onDestroy checks it before removing updates.
     */
    private LocationManager locationManager = null;

    /**
     * Runs on the Timer thread, not the main thread.
     */
    static void tick(LoggerService service) {
        service.startLogging();
    }

    /**
     * Example: if findActiveTrack returns 7 and fills intervals with [60, 10], updates are
     * requested every 60000 ms, and they stop after 10 rows.
     */
    private void startLogging() {
        if (logging)
            return;
        int track;
        ArrayList<Integer> intervals = new ArrayList<Integer>();
        TrackerDbHelper dbHelper = new TrackerDbHelper(context);
        track = dbHelper.findActiveTrack(intervals);
        // A result of 0 or less means no track, so nothing changes and the next tick asks again.
        if (track > 0) {
            logging = true;
            // State 1 takes the track out of findActiveTrack, so later runs do not pick it again.
            dbHelper.updateTrackState(1, track);
            trackId = track;
            intervalSeconds = intervals.get(0);
            maxReadings = intervals.get(1);
            readingCount = 0;
            dbHelper.updateTrackState(1, track);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // A (0,0) row with 1 as its last argument marks that GPS was off when logging
                // began; the registration below still goes ahead.
                dbHelper.recordPoint(trackId, new LatLng(0, 0), System.currentTimeMillis() / 1000, 0, 0, 1);
                showGpsOffNotification();
            }
            // requestLocationUpdates with a listener needs a thread with a Looper, and the Timer
            // thread has none, so the registration is handed to the main looper.
            handler.post(this);
        }
    }

    void startTimer() {
        // This must be set before the first tick, because startLogging calls isProviderEnabled on
        // it at once.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // The first tick is immediate (delay 0), then one every 30000 ms, i.e. 30 s. A later start
        // replaces the timer of an earlier one, so one timer polls.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tick(LoggerService.this);
            }
        }, 0, 30000);

    }

    public void showGpsOffNotification() {

        Notification.Builder builder = new Notification.Builder(context)
                .setTicker(getResources().getString(R.string.my_app_name))
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getResources().getString(R.string.GPS_Logger))
                .setContentText(getResources().getString(R.string.GPS_off))
                .setAutoCancel(true);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 means each later notice replaces the earlier one. setAutoCancel removes the notice
        // when it is tapped.
        nm.notify(0, builder.build());
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // The service can only be started; it cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Callbacks registered from run() are delivered on this looper.
        handler = new Handler(Looper.getMainLooper());
        context = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        stopped = true;
        logging = false;
        if (timer != null) timer.cancel();
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location loc) {
        TrackerDbHelper dbHelper = new TrackerDbHelper(context);
        // The timestamp is in whole seconds since the epoch. The last argument is 0 for a real fix
        // and 1 for the (0,0) no-GPS rows.
        dbHelper.recordPoint(trackId, new LatLng(loc.getLatitude(), loc.getLongitude()), System.currentTimeMillis() / 1000, 0, 0, 0);
        ++readingCount;
        // Example: with maxReadings 3, the third row removes the updates. logging stays true, so
        // ticks do not start another track.
        if (readingCount >= maxReadings)
            locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {
        TrackerDbHelper dbHelper = new TrackerDbHelper(context);
        // A provider going off counts as a reading, so it also brings the track nearer its limit.
        dbHelper.recordPoint(trackId, new LatLng(0, 0), System.currentTimeMillis() / 1000, 0, 0, 1);
        ++readingCount;
        if (readingCount >= maxReadings)
            locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Each start command clears the state and restarts the timer, so a new poll can pick a
        // track again.
        logging = false;
        intervalSeconds = 0;
        maxReadings = 0;
        trackId = 0;
        startTimer();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void run() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The minimum time is in milliseconds and the minimum distance is 1 m; callbacks go to
            // this service.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalSeconds * 1000, 1, this);
        } catch (Exception ex) {
            // No updates (e.g. no location permission): the track shows the no-GPS row.
            new TrackerDbHelper(context).recordPoint(trackId, new LatLng(0, 0), System.currentTimeMillis() / 1000, 0, 0, 1);
        }
    }

}
