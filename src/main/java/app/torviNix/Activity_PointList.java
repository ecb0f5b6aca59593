package app.torviNix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mapbox.mapboxsdk.Mapbox;

import java.io.File;
import java.util.ArrayList;

import app.geo.ColorSpinnerAdapter;
import app.geo.FocusOnFullTextWatcher;
import app.geo.GaussKrugerPoint;
import app.geo.Sk42ToWgsConverter;
import app.offline.OfflineMapManager;
import app.wgs.InputHelper;
import app.wgs.WgsToKrdDialog;
import common.EditXY;

/**
 * The stored points: the list the calculators write into, a plot or map of the points, and the
 * fields of a new point. Points are kept in the Pref file as 0..n-1 (Points = n) with non-empty
 * names, so the point spinners of the other screens read them up to the count.
 */
public class Activity_PointList extends Activity implements AdapterView.OnItemClickListener {
    // marker colour palette, indexed by a point's colour index (Img%d)
    public static int[] markerColors = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW,
            Color.MAGENTA, Color.CYAN, Color.BLACK};
    // half size in metres of the km grid drawn around the selected point
    public static int gridExtent = 10000;
    static int maxPoints = 100;

    // the stored points, parallel lists
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<String> xTexts = new ArrayList<>();
    public ArrayList<String> zTexts = new ArrayList<>();
    public ArrayList<String> yTexts = new ArrayList<>();
    public ArrayList<String> hTexts = new ArrayList<>();
    public ArrayList<Float> latitudes = new ArrayList<>();
    public ArrayList<Float> longitudes = new ArrayList<>();
    public ArrayList<Integer> imageIndexes = new ArrayList<>();

    public int offsetX, offsetY;
    public int screenWidth, screenHeight;
    public int markerStyle, gridType, mapType, milRange;
    public int selectedIndex = -1;
    public int pointsDrawn = 0;
    int colorScheme;

    public TextView mapLabel;
    // the Mapbox map view, when the point list shows that service
    public com.mapbox.mapboxsdk.maps.MapView mapboxView;
    app.map.mapbox.MapController mapboxController;
    int mapboxSelection; // the point the controller was built with
    public EditText nameEdit, xEdit, zoneEdit, yEdit, hEdit;
    Spinner colorSpinner;
    ListView listView;
    PointListAdapter adapter;
    DrawPlacePoints plot;
    SharedPreferences prefs;
    // the offline atlas (service 4): its folder and manager
    String atlasDir;
    OfflineMapManager atlas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_list);
        setTitle(getString(R.string.lab_points));

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        prefs = getSharedPreferences(getString(R.string.Pref_FileName), MODE_PRIVATE);
        colorScheme = prefs.getInt(getString(R.string.PrefColor), 0);
        milRange = prefs.getInt(getString(R.string.PrefBDU), 0) == 0 ? 60 : 64;
        markerStyle = prefs.getInt(getString(R.string.MarkerPref), 0);
        mapType = prefs.getInt(getString(R.string.MapPref), 0);
        gridType = prefs.getInt("MapGrid", 0);
        offsetX = prefs.getInt("dX", 0);
        offsetY = prefs.getInt("dY", 0);
        loadPoints();
        // as Map1 does: the first point with a position is selected
        for (int i = 0; i < names.size() && selectedIndex < 0; i++)
            if (latitudes.get(i) != 0 && longitudes.get(i) != 0) selectedIndex = i;

        mapLabel = findViewById(R.id.PointL_MapLabel);
        nameEdit = findViewById(R.id.PointL_NewName);
        xEdit = findViewById(R.id.PointL_NewX);
        zoneEdit = findViewById(R.id.PointL_NewZ);
        yEdit = findViewById(R.id.PointL_NewY);
        hEdit = findViewById(R.id.PointL_NewH);
        ((EditXY) xEdit).setAutoAdvance(7, zoneEdit);
        zoneEdit.addTextChangedListener(new FocusOnFullTextWatcher(zoneEdit, yEdit));
        ((EditXY) yEdit).setAutoAdvance(6, hEdit);
        // a calculator's "write to list" sends its result
        xEdit.setText(getIntent().getStringExtra("X_to_List"));
        zoneEdit.setText(getIntent().getStringExtra("NZ_to_List"));
        yEdit.setText(getIntent().getStringExtra("Y_to_List"));
        hEdit.setText(getIntent().getStringExtra("H_to_List"));

        colorSpinner = findViewById(R.id.PointL_Color);
        colorSpinner.setAdapter(new ColorSpinnerAdapter(this, R.layout.img_spinner_item, markerColors));

        listView = findViewById(R.id.PointL_List);
        listView.setOnItemClickListener(this);
        plot = findViewById(R.id.PointL_Plot);
        plot.xTexts = xTexts;
        plot.yTexts = yTexts;
        plot.mode = colorScheme;
        switch (colorScheme) {
            case 0: findViewById(R.id.PointL_ML).setBackgroundColor(Main.defaultBackgroundColor); break;
            case 1: findViewById(R.id.PointL_ML).setBackgroundColor(Color.argb(130, 0, 0, 255)); break;
            case 2: findViewById(R.id.PointL_ML).setBackgroundColor(Color.TRANSPARENT); break;
        }
        showList();
        // a map replaces the plot: Mapbox (service 3) or an offline atlas (service 4)
        int mapService = prefs.getInt("MapService", 0);
        if (mapService == 3) openMapbox(savedInstanceState);
        if (mapService == 4) openAtlas();
        showMap();
    }

    // As Map1 does: the Mapbox content in place of the plot, without Map1's measuring bar.
    void openMapbox(Bundle savedInstanceState) {
        Mapbox.getInstance(this, "YOUR_MAPBOX_ACCESS_TOKEN");
        ViewGroup area = findViewById(R.id.PointL_MapArea);
        area.removeAllViews();
        area.addView(getLayoutInflater().inflate(R.layout.content_mapbox, null));
        findViewById(R.id.MainMap_LayotMBTop).setVisibility(View.GONE);
        mapboxView = findViewById(R.id.mapView);
        mapboxView.onCreate(savedInstanceState);
        if (mapType == 0)
            mapboxView.setStyleUrl("mapbox://styles/mapbox/streets-v10");
        else
            mapboxView.setStyleUrl("mapbox://styles/mapbox/satellite-streets-v10");
        mapboxController = new app.map.mapbox.MapController(0, this);
        mapboxSelection = selectedIndex;
        mapboxView.getMapAsync(mapboxController);
    }

    // The atlas folder is OffLineMaps in the app folder, or the one chosen in Settings (as Map1).
    void openAtlas() {
        org.osmdroid.config.Configuration.getInstance().setOsmdroidBasePath(new File(Main.appFolder
                + "/OffLineMaps"));
        SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(this);
        atlasDir = Main.appFolder + "/OffLineMaps";
        if (!dp.getString("MapFolder", "0").equals("0") && !dp.getString("SelectedAtlasFolder", "").isEmpty())
            atlasDir = dp.getString("SelectedAtlasFolder", "");
    }

    // Shows the points and the selected one on the map in use.
    void showMap() {
        if (atlasDir != null) {
            // The manager copies the selected point when built, so the atlas is built anew in place
            // of the plot or the previous atlas; Map1's measuring bar is hidden.
            FrameLayout area = findViewById(R.id.PointL_MapArea);
            area.removeAllViews();
            area.addView(getLayoutInflater().inflate(R.layout.content_offline_atlas, null));
            findViewById(R.id.OffAtlas_LayotMBTop).setVisibility(View.GONE);
            atlas = new OfflineMapManager(this, 0);
            atlas.setArchiveDirectory(atlasDir);
            atlas.setMapView(findViewById(R.id.OffAtlasMapView));
            String atlasName = PreferenceManager.getDefaultSharedPreferences(this).getString("Atlas", "");
            boolean loaded = !atlasName.isEmpty() && atlas.loadArchive(atlasDir + "/" + atlasName);
            // "SysKrd" 2 shows a tap in UTM, otherwise in SK-42
            atlas.setInfoView(mapLabel, prefs.getInt("SysKrd", 1) == 2 ? 2 : 1);
            if (loaded) {
                atlas.redrawOverlays();
                if (selectedIndex >= 0) {
                    atlas.centerOn(latitudes.get(selectedIndex), longitudes.get(selectedIndex));
                    atlas.showTargetAt(latitudes.get(selectedIndex), longitudes.get(selectedIndex));
                }
            }
            atlas.setArchiveSpinner(findViewById(R.id.OffAtlas_SelectMaps));
        }
        if (mapboxController != null) {
            // the controller copies the selected point when built: as the atlas, another choice
            // builds the panel anew, and the previous map view (its GPS turned off) ends; the
            // lists are shared, so a redraw shows added and deleted points
            if (selectedIndex < 0) {
                mapboxController.resetSelection();
                mapboxSelection = -1;
            }
            if (selectedIndex != mapboxSelection) {
                View gps = findViewById(R.id.btGps);
                if (Boolean.TRUE.equals(gps.getTag())) gps.performClick();
                mapboxView.onPause();
                mapboxView.onStop();
                mapboxView.onDestroy();
                openMapbox(null);
                mapboxView.onStart();
                mapboxView.onResume();
            } else
                mapboxController.redrawMarkers();
        }
    }

    void loadPoints() {
        int n = prefs.getInt(getString(R.string.Points), 0);
        for (int i = 0; i < n; i++) {
            names.add(prefs.getString(String.format("Name%d", i), ""));
            xTexts.add(prefs.getString(String.format("X%d", i), ""));
            zTexts.add(prefs.getString(String.format("Z%d", i), ""));
            yTexts.add(prefs.getString(String.format("Y%d", i), ""));
            hTexts.add(prefs.getString(String.format("H%d", i), ""));
            latitudes.add(prefs.getFloat(String.format("Lat%d", i), 0f));
            longitudes.add(prefs.getFloat(String.format("Lng%d", i), 0f));
            imageIndexes.add(prefs.getInt(String.format("Img%d", i), 0));
        }
    }

    void savePoints() {
        SharedPreferences.Editor e = prefs.edit();
        for (int i = 0; i < names.size(); i++) {
            e.putString(String.format("Name%d", i), names.get(i));
            e.putString(String.format("X%d", i), xTexts.get(i));
            e.putString(String.format("Z%d", i), zTexts.get(i));
            e.putString(String.format("Y%d", i), yTexts.get(i));
            e.putString(String.format("H%d", i), hTexts.get(i));
            e.putFloat(String.format("Lat%d", i), latitudes.get(i));
            e.putFloat(String.format("Lng%d", i), longitudes.get(i));
            e.putInt(String.format("Img%d", i), imageIndexes.get(i));
        }
        e.putInt(getString(R.string.Points), names.size());
        e.commit();
    }

    void showList() {
        adapter = new PointListAdapter(this, names, xTexts, yTexts, zTexts, hTexts, latitudes, longitudes,
                imageIndexes, colorScheme, names.size(), markerStyle == 3);
        listView.setAdapter(adapter);
        plot.invalidate();
    }

    // A map fills these fields from a tap; red tells the user where the values came from.
    public void markCoordsRed() {
        xEdit.setTextColor(Color.RED);
        zoneEdit.setTextColor(Color.RED);
        yEdit.setTextColor(Color.RED);
    }

    // A name, X and Y are needed; without a zone the point has no position (0, 0).
    public void onAddPoint(View v) {
        int bg = colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0;
        String name = nameEdit.getText().toString().trim();
        String x = xEdit.getText().toString().trim();
        String zone = zoneEdit.getText().toString().trim();
        String y = yEdit.getText().toString().trim();
        if (name.isEmpty() || names.contains(name)) { InputHelper.flashField(nameEdit, bg); return; }
        if (x.isEmpty()) { InputHelper.flashField(xEdit, bg); return; }
        if (y.isEmpty()) { InputHelper.flashField(yEdit, bg); return; }
        if (names.size() >= maxPoints) return;
        float lat = 0f, lng = 0f;
        if (!zone.isEmpty() && Integer.parseInt(zone) > 0) {
            GaussKrugerPoint gPoint = new GaussKrugerPoint(Integer.parseInt(x), Integer.parseInt(zone),
                    Integer.parseInt(y), true, offsetX, offsetY);
            gPoint.convertToGeo();
            Sk42ToWgsConverter wgs = new Sk42ToWgsConverter(gPoint.latitude, gPoint.longitude);
            wgs.convertToWgs();
            lat = (float) wgs.wgsX;
            lng = (float) wgs.wgsY;
        }
        names.add(name);
        xTexts.add(x);
        zTexts.add(zone);
        yTexts.add(y);
        hTexts.add(hEdit.getText().toString().trim());
        latitudes.add(lat);
        longitudes.add(lng);
        imageIndexes.add(colorSpinner.getSelectedItemPosition());
        savePoints();
        showList();
        xEdit.setTextColor(nameEdit.getCurrentTextColor());
        zoneEdit.setTextColor(nameEdit.getCurrentTextColor());
        yEdit.setTextColor(nameEdit.getCurrentTextColor());
        showMap();
    }

    // The ticked rows are removed and the rest move up, so storage stays 0..n-1.
    public void onDeleteTicked(View v) {
        for (int i = adapter.selected.size() - 1; i >= 0; i--) {
            if (adapter.selected.get(i) != 1) continue;
            names.remove(i);
            xTexts.remove(i);
            zTexts.remove(i);
            yTexts.remove(i);
            hTexts.remove(i);
            latitudes.remove(i);
            longitudes.remove(i);
            imageIndexes.remove(i);
            if (selectedIndex == i) selectedIndex = -1;
            else if (selectedIndex > i) selectedIndex--;
        }
        savePoints();
        showList();
        showMap();
    }

    public void onSort(View v) {
        adapter.sortEntries();
        savePoints();
        listView.setAdapter(adapter);
        showMap();
    }

    public void onClearTicks(View v) {
        adapter.clearSelection();
        listView.setAdapter(adapter);
    }

    // WGS-84 degrees into the new point's X, zone and Y
    public void onWgs(View v) {
        WgsToKrdDialog dialog = new WgsToKrdDialog(this, screenWidth < screenHeight, screenWidth);
        dialog.setOutputs(xEdit, zoneEdit, yEdit, null);
        dialog.showDialog();
    }

    // A tap on a row chooses that point.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        showMap();
    }

    // The Mapbox view must get each lifecycle call; it is null unless MapService is 3.
    @Override
    protected void onStart() {
        super.onStart();
        if (mapboxView != null)
            mapboxView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapboxView != null)
            mapboxView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapboxView != null)
            mapboxView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mapboxView != null)
            mapboxView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapboxView != null)
            mapboxView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapboxView != null)
            mapboxView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapboxView != null)
            mapboxView.onSaveInstanceState(outState);
    }
}
