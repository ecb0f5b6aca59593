/*
 * Feeds a list view with one row per recorded track point, reading five parallel lists by
 * position: points, times, stillTimes, pathLengths and noGpsFlags. These are the same five lists
 * that TrackerDbHelper.loadTrackPoints fills. getCount uses only the size of points, so every
 * other list needs at least as many entries. getView inflates a row or reuses one, caches its text
 * views in a ViewHolder stored as the row's tag, colours them by colorMode, and then fills in the
 * row number, date, coordinates, path length and time spent in place.
 */
package app.torviNix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;

public class TrackLogAdapter extends BaseAdapter {
    Context context;
    ArrayList<LatLng> points;
    ArrayList<Long> times;
    ArrayList<Integer> stillTimes, pathLengths, noGpsFlags;
    LayoutInflater inflater;
    int colorMode;
    /**
     * Holds the ViewHolder of the row being bound; each getView call overwrites it before reading
     * any view through it.
     */
    TrackLogAdapter.ViewHolder holder = null;

    public TrackLogAdapter(Context context, ArrayList<LatLng> points, ArrayList<Long> times,
                           ArrayList<Integer> stillTimes, ArrayList<Integer> pathLengths,
                           ArrayList<Integer> noGpsFlags, int colorMode) {
        this.context = context;
        this.points = points;
        this.times = times;
        this.stillTimes = stillTimes;
        this.pathLengths = pathLengths;
        this.noGpsFlags = noGpsFlags;
        this.colorMode = colorMode;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.points.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View v, ViewGroup vg) {
        View rowView;
        // With no recycled row, the layout is inflated against vg without attaching it, so it gets
        // vg's layout params, and the holder is stored as the row's tag so later reuse skips the
        // findViewById lookups.
        if (v == null) {
            TrackLogAdapter.ViewHolder viewHolder = new TrackLogAdapter.ViewHolder();
            rowView = inflater.inflate(R.layout.item_gps_log, vg, false);
            viewHolder.nameView = rowView.findViewById(R.id.ItemGpsLod_N);
            viewHolder.coordsView = rowView.findViewById(R.id.ItemGpsLod_LatLng);
            viewHolder.timeView = rowView.findViewById(R.id.ItemGpsLod_Time);
            viewHolder.stateView = rowView.findViewById(R.id.ItemGpsLod_State);
            viewHolder.lengthView = rowView.findViewById(R.id.ItemGpsLod_Len);
            holder = viewHolder;

            viewHolder.nameView.setTag(pos);
            rowView.setTag(viewHolder);
        } else {
            rowView = v;
            holder = (TrackLogAdapter.ViewHolder) v.getTag();
            // A reused row is re-tagged with its new position.
            holder.nameView.setTag(pos);
        }
        // Modes 0 and 2 give black text with a blue length, and mode 1 makes every view yellow;
        // any other value leaves whatever colours the reused row already had.
        switch (colorMode) {
            case 0:
                holder.nameView.setTextColor(Color.BLACK);
                holder.coordsView.setTextColor(Color.BLACK);
                holder.timeView.setTextColor(Color.BLACK);
                holder.stateView.setTextColor(Color.BLACK);
                holder.lengthView.setTextColor(Color.BLUE);
                break;
            case 1:
                holder.nameView.setTextColor(Color.YELLOW);
                holder.coordsView.setTextColor(Color.YELLOW);
                holder.timeView.setTextColor(Color.YELLOW);
                holder.stateView.setTextColor(Color.YELLOW);
                holder.lengthView.setTextColor(Color.YELLOW);
                break;
            case 2:
                holder.nameView.setTextColor(Color.BLACK);
                holder.coordsView.setTextColor(Color.BLACK);
                holder.timeView.setTextColor(Color.BLACK);
                holder.stateView.setTextColor(Color.BLACK);
                holder.lengthView.setTextColor(Color.BLUE);
                break;
        }
        // Rows are numbered from 1, so position 0 shows "1.  ".
        holder.nameView.setText(String.format("%d.  ", pos + 1));
        // times holds seconds, which are multiplied by 1000 for Date's milliseconds; getYear and
        // getMonth count from 1900 and from 0, hence the +1900 and +1.
        Date datetime = new Date(times.get(pos) * 1000);
        holder.timeView.setPadding(5, 0, 0, 0);
        holder.timeView.setText(String.format("%d.%02d.%02d  %02d:%02d:%02d"
                , datetime.getYear() + 1900, datetime.getMonth() + 1, datetime.getDate(),
                datetime.getHours(), datetime.getMinutes(), datetime.getSeconds()));

        if (noGpsFlags.get(pos) == 0) {

            // Latitude above 180 or longitude above 360 is shown as the no-GPS text even though
            // the row's flag is 0.
            if (points.get(pos).latitude > 180 || points.get(pos).longitude > 360) {
                holder.coordsView.setText(String.format("%s", context.getResources().getString(R.string.noGPS)));
            } else {
                // Each coordinate is printed with six decimals after 0.0000004 is added to it.
                holder.coordsView.setText(String.format("%s:%06f  %s:%06f"
                        , context.getResources().getString(R.string.Lat), points.get(pos).latitude + 0.0000004
                        , context.getResources().getString(R.string.Lng), points.get(pos).longitude + 0.0000004));

            }
            holder.lengthView.setPadding(5, 0, 5, 0);
            // Only positive lengths are shown, divided by 1000: 1500 becomes " 1.500km". Zero, or
            // the -1 that recordPoint stores in new GPS rows, shows nothing.
            if (pathLengths.get(pos) > 0) {
                holder.lengthView.setText(String.format(" %.3fkm", pathLengths.get(pos) * 1E-3f));
            } else
                holder.lengthView.setText("");
        } else {
            // A no-GPS row overrides the coordinate colour: blue in every mode except 1, which
            // uses red.
            holder.coordsView.setText(String.format("%s", context.getResources().getString(R.string.noGPS)));
            if (colorMode != 1)
                holder.coordsView.setTextColor(Color.BLUE);
            else
                holder.coordsView.setTextColor(Color.RED);
            holder.lengthView.setText("");
            // This clears stateView, but the stillTimes block below sets its text again for every
            // row.
            holder.stateView.setText("");
        }
        holder.stateView.setPadding(5, 0, 5, 0);
        // The italic font is loaded from the app's assets each time a row is bound.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/libertine_it.ttf");
        holder.stateView.setTypeface(typeFace);
        // stillTimes holds seconds split into h:mm:ss, so 3725 shows as 1:02:05; zero or a
        // negative value shows just two spaces.
        if (stillTimes.get(pos) > 0) {
            holder.stateView.setText(String.format("  %s %d:%02d:%02d"
                    , context.getResources().getString(R.string.OnPlace)
                    , stillTimes.get(pos) / 3600, (stillTimes.get(pos) / 60) % 60, stillTimes.get(pos) % 60));

        } else {
            holder.stateView.setText("  ");
        }
        return rowView;
    }

    /**
     * Caches one row's five text views so that recycled rows need no new findViewById lookups.
     */
    static class ViewHolder {
        TextView nameView;
        TextView coordsView;
        TextView timeView;
        TextView stateView;
        TextView lengthView;
    }
}
