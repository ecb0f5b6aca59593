/*
 * Backs a list of stored offline map regions, each row showing a description with Show and Remove
 * buttons. getView binds rows, tags each button with its position and records the buttons and
 * labels per position in maps that onClick reads. Show draws the region's bounds as a polygon and
 * moves the camera there, with at most one outline kept in polygon and shownPosition. Remove marks
 * the position in removedPositions and asks Mapbox to delete the region; its delete callback
 * lowers count and reports it to the listener. The regions list itself is never shrunk, so
 * positions stay valid after removal.
 */
package app.map.mapbox;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.offline.OfflineRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.torviNix.Main;
import app.torviNix.R;

public class OfflineAreaAdapter extends BaseAdapter
        implements View.OnClickListener, OfflineRegion.OfflineRegionDeleteCallback {


    /**
     * Rows are addressed by index into this list; deleted regions stay in it and are only marked
     * in removedPositions.
     */
    ArrayList<OfflineRegion> regions;
    Context context;
    LayoutInflater inflater;
    /**
     * Filled by getView; a recycled row's button can stay stored under several positions, and each
     * position keeps the button from its latest binding.
     */
    Map<Integer, Button> showButtons;
    Map<Integer, Button> removeButtons;
    Map<Integer, TextView> labels;
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    ViewHolder holder = null;
    OnCountChangedListener listener;
    MapboxMap map;
    /**
     * Most recent outline added to the map; clearPolygon removes it from the map but keeps the
     * reference.
     */
    Polygon polygon;
    // The position whose outline is shown (-1 for none) and the removed positions: a row takes its
    // button text, buttons' state and label from them whenever it is bound.
    int shownPosition = -1;
    Set<Integer> removedPositions = new HashSet<Integer>();
    /**
     * Starts at the region total and drops by one per completed delete; getCount uses
     * regions.size() instead, so removed rows remain listed.
     */
    int count;

    public OfflineAreaAdapter(Context context, MapboxMap map, ArrayList<OfflineRegion> regions) {
        this.context = context;
        this.map = map;
        this.regions = regions;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showButtons = new HashMap<Integer, Button>();
        removeButtons = new HashMap<Integer, Button>();
        labels = new HashMap<Integer, TextView>();
        count = this.regions.size();
    }

    /**
     * Reads the region metadata as UTF-8 JSON. A name "Home" with zooms 10 and 16 gives "Home
     * Zoom: min - 10, max - 16". If either zoom is 0 or less, only the name is returned. Any
     * failure returns whatever was read so far: the name alone, or the empty string, which makes
     * getView fall back to the center coordinates.
     */
    private String describeRegion(OfflineRegion region) {
        String nameStr = "";
            try {
                // Get the region name
                byte[] metadata = region.getMetadata();
                JSONObject metadataObj = new JSONObject(new String(metadata, "UTF-8"));
                nameStr = metadataObj.getString("FIELD_REGION_NAME");
                int minZoom = metadataObj.getInt("MinZoom");
                int maxZoom = metadataObj.getInt("MaxZoom");

                if (minZoom > 0 && maxZoom > 0) {
                    nameStr += String.format(" Zoom: min - %d, max - %d",
                            minZoom, maxZoom);}

            } catch (Exception ex) {
            }
            return nameStr;
    }


    /**
     * Exceptions from the map are swallowed, so calling this again with an already removed polygon
     * has no visible effect.
     */
    public void clearPolygon() {
        if (polygon != null && map != null) {
            try {map.removePolygon(polygon);}
            catch (Exception ex){}
        }
    }

    public void setListener(OnCountChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return regions.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is exposed; rows are reached only by position through the
        // button tags.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_offline_arrea, parent, false);
            holder.label = convertView.findViewById(R.id.offline_item_txt);
            holder.removeButton = convertView.findViewById(R.id.offline_item_remove);
            holder.removeButton.setTag(position);
            holder.showButton = convertView.findViewById(R.id.offline_item_show);
            holder.showButton.setTag(position);


            if(Main.largeScreen){
                // Button widths are a share of the screen width: with 1080 that is 135 on a large
                // screen and 243 otherwise.
                holder.removeButton.getLayoutParams().width = (int) (Main.screenWidth * 0.125);
                holder.showButton.getLayoutParams().width = (int) (Main.screenWidth * 0.125);
                holder.label.setTextSize(18.0F);
            } else {
                holder.removeButton.getLayoutParams().width = (int) (Main.screenWidth * 0.225);
                holder.showButton.getLayoutParams().width = (int) (Main.screenWidth * 0.225);
                holder.removeButton.setTextSize(11.0F);
                holder.showButton.setTextSize(11.0F);
                holder.label.setTextSize(13.0F);
            }

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.removeButton.setTag(position);
            holder.showButton.setTag(position);
        }


        holder.removeButton.setOnClickListener(this);
        holder.showButton.setOnClickListener(this);
        showButtons.put(position, holder.showButton);
        removeButtons.put(position, holder.removeButton);
        labels.put(position, holder.label);

        LatLng center = regions.get(position).getDefinition().getBounds().getCenter();
        String label = describeRegion(regions.get(position));
        // Without a stored name, show the region's center coordinates instead
        if(label.isEmpty()) {
            label += String.format(" %s ", context.getResources().getString(R.string.Centr));
            // When Main.largeScreen is false, the coordinates go on their own line.
            if(!Main.largeScreen) { label+= System.getProperty("line.separator");}
            // Coordinates use six decimals, for example "12.345678".
            label += String.format("%s%.06f %s%.06f",
                    context.getResources().getString(R.string.Lat), center.getLatitude(),
                    context.getResources().getString(R.string.Lng), center.getLongitude());
        }
        // A removed region's label replaces any description, so a recycled row cannot show stale
        // text.
        if (removedPositions.contains(position))
            label = context.getResources().getString(R.string.ArreaRemoved);
        // The Show or Hide text comes from shownPosition, so a recycled row shows the right state
        // for its new position.
        holder.showButton.setText(context.getResources().getString(position == shownPosition ? R.string.Hide : R.string.Show));
        holder.showButton.setEnabled(!removedPositions.contains(position));
        holder.removeButton.setEnabled(!removedPositions.contains(position));
        holder.label.setTextColor(Color.WHITE);
        holder.label.setText(label);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.offline_item_remove:
                clearPolygon();
                // The position comes from the tag that getView set, so it matches the row as last
                // bound.
                int position = (int) v.getTag();
                removedPositions.add(position);
                showButtons.get(position).setEnabled(false);
                removeButtons.get(position).setEnabled(false);
                // Deletion is asynchronous; this adapter gets onDelete or onError later, while the
                // row is already disabled and relabelled.
                regions.get(position).delete(this);
                labels.get(position).setText(context.getResources().getString(R.string.ArreaRemoved));
                break;
            case R.id.offline_item_show:
                position = (int) v.getTag();
                // Whether to show or hide is decided by the button's current text, so the text
                // must stay one of the two string resources.
                if (showButtons.get(position).getText().equals(context.getResources().getString(R.string.Show))) {
                    if (map != null) {
                        clearPolygon();
                        showButtons.get(position).setText(context.getResources().getString(R.string.Hide));
                        shownPosition = position;

                        PolygonOptions polygonOptions = new PolygonOptions()
                                .add(regions.get(position).getDefinition().getBounds().getSouthEast())
                                .add(regions.get(position).getDefinition().getBounds().getSouthWest())
                                .add(regions.get(position).getDefinition().getBounds().getNorthWest())
                                .add(regions.get(position).getDefinition().getBounds().getNorthEast())
                                .fillColor(Color.argb(10, 50, 0, 0));
                        polygon = map.addPolygon(polygonOptions);
                        LatLngBounds bounds = new LatLngBounds.Builder()
                                .include(regions.get(position).getDefinition().getBounds().getNorthEast())
                                .include(regions.get(position).getDefinition().getBounds().getSouthWest())
                                .build();
                        // Padding of 50 keeps the outline's edges off the screen border.
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                    }
                    // Only one outline is drawn at a time, so every other row goes back to Show. A
                    // recycled button is kept under several positions; the one just set stays.
                    for (Button b : showButtons.values())
                        if (b != showButtons.get(position)) b.setText(context.getResources().getString(R.string.Show));
                } else {
                    showButtons.get(position).setText(context.getResources().getString(R.string.Show));
                    shownPosition = -1;
                    clearPolygon();
                }
                break;
        }
    }

    @Override
    public void onDelete() {
        --count;
        listener.onCountChanged(count);
    }

    @Override
    public void onError(String error) {

    }

    public interface OnCountChangedListener {
        void onCountChanged(int newCount);
    }

    /**
     * Kept as the row view's tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView label;
        Button removeButton;
        Button showButton;
    }
}
