package app.torviNix;

/**
 * One row of Table_TreckerList, as TrackerDbHelper.getTrack reads it. Times are in seconds.
 */
public class TrackInfo {
    public int state;
    public String name;
    public int startTime, endTime;
    public int period, num;
    public int rez1;
}
