/*
 * Stores track definitions and their recorded points in the private SQLite database TreckersDB,
 * which has two tables. Table_TreckerList holds one row per track with its name, time window,
 * period, num and state, and Table_TreckersData holds point rows linked to a track by id_logg.
 * createTables drops and recreates both tables, which erases all data, and the other methods query
 * these tables, so they depend on it having run. Each method opens its own connection, and none is
 * kept in a field. recordPoint stores points compactly by merging repeats into the newest row, and
 * loadTrackPoints reads them back into the parallel lists that TrackLogAdapter shows.
 */
package app.torviNix;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class TrackerDbHelper {
    Context context;

    TrackerDbHelper(Context context) {
        this.context = context;
    }

    /**
     * Appends a sample to track track_id or merges it into that track's newest row (highest Id).
     * Only a track's first sample uses still_time_sec and summ_path_m. Later new rows start with
     * still_time 0; a GPS row gets summ_path -1, while a no-GPS row stores lat and lng as 0 and
     * leaves summ_path unset. For example, a newest row with time_stamp 1000 and still_time 30 at
     * the same position, followed by a sample at 1060, becomes still_time 90, time_stamp 1060.
     */
    public void recordPoint(int track_id, LatLng latlng, long time_stamp, int still_time_sec, int summ_path_m, int isnogps) {
        // The default locale may format with a decimal comma, so commas are replaced with dots to
        // keep the value a valid SQL number literal.
        String str_Lat = String.format("%07f", (float) latlng.latitude + 0.0000004).replace(",", ".");
        String str_Lng = String.format("%07f", (float) latlng.longitude + 0.0000004).replace(",", ".");

        SQLiteDatabase db = context.openOrCreateDatabase("TreckersDB", Context.MODE_PRIVATE, null);
        String query = "SELECT * FROM " + "Table_TreckersData" + String.format(" WHERE id_logg=%d ORDER BY Id DESC LIMIT 1", track_id);
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int isNoGps_old = cursor.getInt(cursor.getColumnIndex("isNoGps"));
            int still_time = cursor.getInt(cursor.getColumnIndex("still_time"));
            int time_stamp_old = cursor.getInt(cursor.getColumnIndex("time_stamp"));
            // Both stamps are in seconds cut to int, so the difference is the number of seconds
            // since the newest row was last updated.
            int dif_time = ((int) time_stamp) - time_stamp_old;
            float lat_old = cursor.getFloat(cursor.getColumnIndex("lat"));
            float lng_old = cursor.getFloat(cursor.getColumnIndex("lng"));
            int summ_path = cursor.getInt(cursor.getColumnIndex("summ_path"));
            int Id = cursor.getInt(cursor.getColumnIndex("Id"));
            String str_query;

            // Consecutive no-GPS samples collapse into one row whose still_time keeps growing. Both
            // merges below move time_stamp to the newest sample, so each adds only its own interval.
            if (isNoGps_old == isnogps && isnogps == 1) {
                //also no Gps
                str_query = String.format("UPDATE %s set still_time=%d, time_stamp=%d WHERE Id=%d", "Table_TreckersData", still_time + dif_time, (int) time_stamp, Id);
                db.execSQL(str_query);
            } else if (isNoGps_old == isnogps && isnogps == 0 && Math.abs((float) latlng.latitude - lat_old) < 1e-6 && Math.abs((float) latlng.longitude - lng_old) < 1e-6) {
                // same position as the last point: extend the time spent there
                str_query = String.format("UPDATE %s set still_time=%d, time_stamp=%d WHERE Id=%d", "Table_TreckersData", still_time + dif_time, (int) time_stamp, Id);
                db.execSQL(str_query);
            } else {
                // A change of GPS state, or a new position while GPS is on, starts a new row.
                String query_track = "INSERT INTO " + "Table_TreckersData" + " (id_logg,time_stamp,still_time,summ_path, isNoGps,lat,lng)";
                String values = "";
                if (isnogps == 0) {
                    values = String.format(" VALUES (%d,%d,%d,%d,%d,%s,%s)", track_id, (int) time_stamp, 0, -1, isnogps, str_Lat, str_Lng);
                    query_track += values;
                } else {
                    query_track = "INSERT INTO " + "Table_TreckersData" + " (id_logg,time_stamp,still_time, isNoGps,lat,lng)";
                    values = String.format(" VALUES (%d,%d,0,1,0,0)", track_id, (int) time_stamp);
                    query_track += values;
                }
                db.execSQL(query_track);
            }
        } else {
            String query_track = "INSERT INTO " + "Table_TreckersData" + " (id_logg,time_stamp,still_time,summ_path, isNoGps,lat,lng)";
            String values = String.format(" VALUES (%d,%d,%d,%d,%d,%s,%s)", track_id, (int) time_stamp, still_time_sec, summ_path_m, isnogps, str_Lat, str_Lng);
            query_track += values;
            db.execSQL(query_track);
        }

        cursor.close();
        db.close();
    }

    /**
     * Returns the name of the first track whose inclusive [start_time, end_time] range holds start
     * or fin, or null if there is none. For example, a track spanning 100..200 matches the query
     * 150..300 through start.
     */
    public String findTrackNameAt(int start, int fin) {
        String res = null;
        SQLiteDatabase db = context.openOrCreateDatabase("TreckersDB", Context.MODE_PRIVATE, null);
        String query = "SELECT name,start_time,end_time FROM " + "Table_TreckerList";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                int start0 = cursor.getInt(cursor.getColumnIndex("start_time"));
                int fin0 = cursor.getInt(cursor.getColumnIndex("end_time"));

                if ((start >= start0 && start <= fin0) || (fin >= start0 && fin <= fin0)) {
                    res = cursor.getString(cursor.getColumnIndex("name"));
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return res;
    }

    /**
     * Returns the Id of the first row named name, or -1 when there is none or an error was shown
     * in a toast. The name is bound as an argument, not spliced into the SQL.
     */
    public int getTrackIdByName(String name) {
        int track_id = -1;
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("TreckersDB", Context.MODE_PRIVATE, null);
            if (db != null) {
                String query = String.format("SELECT Id,name FROM %s WHERE name=? ", "Table_TreckerList");
                // String.valueOf turns a null name into the text "null", which is then searched
                // for as a name.
                Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(name)});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        track_id = cursor.getInt(cursor.getColumnIndex("Id"));
                    }
                    cursor.close();
                }
            }
        } catch (Exception err) {
            Toast.makeText(context, err.toString(), Toast.LENGTH_LONG).show();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return track_id;
    }

    /**
     * Returns the Id of the first track with state 0 whose time range holds the current time in
     * seconds, or 0 if none. On a match, period and then num are appended to period_num;
     * the list is not cleared first.
     */
    public int findActiveTrack(ArrayList<Integer> period_num) {
        int res = 0;
        // Seconds since the epoch, narrowed to int to compare with the stored INTEGER times.
        long now = System.currentTimeMillis() / 1000;
        SQLiteDatabase db = context.openOrCreateDatabase("TreckersDB", Context.MODE_PRIVATE, null);
        String query = "SELECT * FROM " + "Table_TreckerList";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                int start_time = cursor.getInt(cursor.getColumnIndex("start_time"));
                int end_time = cursor.getInt(cursor.getColumnIndex("end_time"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                int track_id = cursor.getInt(cursor.getColumnIndex("Id"));
                if ((int) now >= start_time && (int) now <= end_time && state == 0) {
                    res = track_id;
                    int period = cursor.getInt(cursor.getColumnIndex("period"));
                    int num = cursor.getInt(cursor.getColumnIndex("num"));
                    period_num.add(period);
                    period_num.add(num);
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return res;
    }

    /**
     * Drops and recreates both tables, so every track and point is lost. On any exception the
     * error is shown in a toast, and the database is closed only on the success path.
     */
    public void createTables() {
        try {
            SQLiteDatabase db = context.openOrCreateDatabase("TreckersDB", Context.MODE_PRIVATE, null);
            if (db != null) {
                String query = "DROP TABLE IF EXISTS " + "Table_TreckerList";
                db.execSQL(query);
                query = "CREATE TABLE IF NOT EXISTS " + "Table_TreckerList" + " (" + "Id" + " INTEGER PRIMARY KEY AUTOINCREMENT"
                        + ", " + "name" + " TEXT"
                        + "," + "start_time" + " INTEGER"
                        + "," + "end_time" + " INTEGER"
                        + "," + "period" + " INTEGER"
                        + "," + "num" + " INTEGER"
                        + ", " + "state" + " INTEGER"
                        + ", " + "rez1" + " INTEGER"
                        + "," + "rez2" + " INTEGER"
                        + ") ";
                db.execSQL(query);

                query = "DROP TABLE IF EXISTS " + "Table_TreckersData";
                db.execSQL(query);
                query = "CREATE TABLE IF NOT EXISTS " + "Table_TreckersData" + " ( " + "Id" + " INTEGER PRIMARY KEY AUTOINCREMENT"
                        + ", " + "id_logg" + " INTEGER"
                        + "," + "lat" + " REAL"
                        + ", " + "lng" + " REAL"
                        + ", " + "time_stamp" + " INTEGER"
                        + ", " + "still_time" + " INTEGER"
                        + ", " + "summ_path" + " INTEGER"
                        + ", " + "isNoGps" + " INTEGER"
                        + "," + "rez1" + " INTEGER"
                        + " )";
                db.execSQL(query);
                db.close();
            }
        } catch (Exception err) {
            Toast.makeText(context, err.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears all five lists and then appends one entry to each per point row of track_id, so the
     * same index in every list refers to the same row. time_stamp is read as int and widened to
     * long, and lat and lng are read as float.
     */
    public void loadTrackPoints(int track_id, ArrayList<LatLng> points, ArrayList<Long> time_stamps,
                                ArrayList<Integer> still_time, ArrayList<Integer> summ_path,
                                ArrayList<Integer> no_gps) {
        points.clear();
        time_stamps.clear();
        still_time.clear();
        summ_path.clear();
        no_gps.clear();

        SQLiteDatabase db = context.openOrCreateDatabase("TreckersDB", Context.MODE_PRIVATE, null);
        String query = "SELECT * FROM " + "Table_TreckersData" + String.format(" WHERE id_logg=%d", track_id);
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                time_stamps.add((long) cursor.getInt(cursor.getColumnIndex("time_stamp")));
                summ_path.add(cursor.getInt(cursor.getColumnIndex("summ_path")));
                still_time.add(cursor.getInt(cursor.getColumnIndex("still_time")));
                no_gps.add(cursor.getInt(cursor.getColumnIndex("isNoGps")));
                LatLng point = new LatLng(cursor.getFloat(cursor.getColumnIndex("lat")), cursor.getFloat(cursor.getColumnIndex("lng")));
                points.add(point);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    /**
     * Returns the track row with this Id; if there is none, the TrackInfo keeps the values it was
     * constructed with.
     */
    public TrackInfo getTrack(int id) {
        TrackInfo ret = new TrackInfo();
        SQLiteDatabase db = context.openOrCreateDatabase("TreckersDB", Context.MODE_PRIVATE, null);
        String query = String.format("SELECT * FROM %s WHERE Id=%d", "Table_TreckerList", id);
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            ret.state = cursor.getInt(cursor.getColumnIndex("state"));
            ret.name = cursor.getString(cursor.getColumnIndex("name"));
            ret.endTime = cursor.getInt(cursor.getColumnIndex("end_time"));
            ret.startTime = cursor.getInt(cursor.getColumnIndex("start_time"));
            ret.period = cursor.getInt(cursor.getColumnIndex("period"));
            ret.num = cursor.getInt(cursor.getColumnIndex("num"));
            ret.state = cursor.getInt(cursor.getColumnIndex("state"));
            ret.rez1 = cursor.getInt(cursor.getColumnIndex("rez1"));
        }
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Removes only the list row; the track's points remain until deleteTrackPoints is called with
     * the same id.
     */
    public void deleteTrack(int track_id) {
        SQLiteDatabase db = context.openOrCreateDatabase("TreckersDB", Context.MODE_PRIVATE, null);
        String strq = String.format("DELETE FROM %s WHERE Id=%d", "Table_TreckerList", track_id);
        db.execSQL(strq);
        db.close();
    }

    public void deleteTrackPoints(int track_id) {
        SQLiteDatabase db = context.openOrCreateDatabase("TreckersDB", Context.MODE_PRIVATE, null);
        String strq = String.format("DELETE FROM %s WHERE id_logg=%d", "Table_TreckersData", track_id);
        db.execSQL(strq);
        db.close();
    }

    /**
     * Values are bound as arguments. state, rez1 and rez2 are not given, so SQLite stores NULL for
     * them. Returns true after the insert, or false after showing the exception in a toast.
     */
    public boolean insertTrack(String name, int start_time, int end_time, int period, int num) {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("TreckersDB", Context.MODE_PRIVATE, null);
            if (db != null) {
                String query_track = "INSERT INTO " + "Table_TreckerList" + " (name,start_time,end_time,period,num)";
                String values = " VALUES (?,?,?,?,?)";
                db.execSQL(query_track + values, new Object[]{name, start_time, end_time, period, num});
                db.close();
                return true;
            }
        } catch (Exception err) {
            Toast.makeText(context, err.toString(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Sets the state of the track with this Id; findActiveTrack matches only tracks whose state is
     * 0.
     */
    public void updateTrackState(int state, int track_id) {
        SQLiteDatabase db = context.openOrCreateDatabase("TreckersDB", Context.MODE_PRIVATE, null);
        String query = String.format("UPDATE %s set state=%d WHERE Id=%d", "Table_TreckerList", state, track_id);
        db.execSQL(query);
        db.close();
    }

    /**
     * Appends every track name to trk_names without clearing it first, so the caller must empty
     * the list to avoid duplicates.
     */
    public void loadTrackNames(ArrayList<String> trk_names) {
        SQLiteDatabase db = context.openOrCreateDatabase("TreckersDB", Context.MODE_PRIVATE, null);
        String query = "SELECT name FROM " + "Table_TreckerList";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                trk_names.add(cursor.getString(cursor.getColumnIndex("name")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }
}
