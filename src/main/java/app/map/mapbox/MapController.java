/*
 * Binds a Mapbox map view to one of two host screens (a point list or a map screen) and reads that
 * host's point lists, screen size, marker and grid settings at construction. It draws markers, a
 * kilometre grid, a track line and a tapped-point marker, and writes converted SK-42 coordinates
 * back into the host's views. onMapReady must run before the other map methods, since they use the
 * map it stores. A GPS button toggles location tracking. The offline panel lists saved regions,
 * and a dialog leads through onSave, startDownload and downloadRegion, where a polling thread and
 * the region observer share the volatile progress fields.
 */
package app.map.mapbox;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;
import com.mapbox.mapboxsdk.style.layers.HillshadeLayer;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.sources.RasterDemSource;
import com.mapbox.mapboxsdk.style.sources.RasterSource;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import app.geo.GaussKrugerPoint;
import app.geo.Sk42ToWgsConverter;
import app.geo.TextBitmapLabel;

import app.torviNix.Activity_PointList;
import app.torviNix.GeoPointConverter;
import app.torviNix.Main;
import app.torviNix.Map1;
import app.torviNix.R;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineListener;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEnginePriority;

import com.mapbox.android.core.permissions.PermissionsManager;

import static com.mapbox.mapboxsdk.style.expressions.Expression.interpolate;
import static com.mapbox.mapboxsdk.style.expressions.Expression.linear;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.expressions.Expression.zoom;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.hillshadeHighlightColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.hillshadeShadowColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.rasterOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textField;

/**
 * Serves as the map's own callback for map readiness, button clicks, location updates, offline
 * region listing, region count changes and the download dialog's save event, so those sources all
 * call back into this one object.
 */
public class MapController
        implements OnMapReadyCallback, View.OnClickListener, LocationEngineListener,
        OfflineManager.ListOfflineRegionsCallback, OfflineAreaAdapter.OnCountChangedListener,
        DownloadAreaDialog.OnSaveListener {

    // ===== ОБЩЕЕ =====
    public static int textColor = Color.WHITE;
    /**
     * The constructor sends any value other than 0 down the Map1 branch, while setupButtons looks
     * up views only for 0 and 1.
     */
    int sourceType = 0;     // 0 = Activity_PointList, 1 = Map1
    Context context;

    // ===== MAPBOX =====
    private MapView mapView;
    MapboxMap map;
    private OfflineManager offlineManager;
    /**
     * Built fresh in onList each time the offline panel's region list arrives.
     */
    OfflineAreaAdapter regionAdapter;

    // ===== UI =====
    ProgressBar progressBar;
    TextView percentText;
    /**
     * showOfflinePanel inflates the region list into this container, and hideOfflinePanel empties
     * it again.
     */
    LinearLayout offlineContent;
    /**
     * Set from the freshly inflated panel in showOfflinePanel; updateRegionHeader expects it to
     * hold a header-wrapped adapter.
     */
    ListView regionList;
    ImageButton saveButton;
    ImageButton layersButton;
    ImageButton askButton;
    ImageButton gpsButton;

    // ===== ИСТОЧНИКИ ДАННЫХ =====
    Activity_PointList pointListActivity;
    Map1 mapScreen;

    // ===== MAP DATA =====
    ArrayList<String> names;
    /**
     * Host lists held by reference and indexed in parallel with names, so index i in names, lats,
     * lngs and markerColors describes one point.
     */
    ArrayList<Float> lats;
    ArrayList<Float> lngs;
    ArrayList<Integer> markerColors;
    /**
     * Passed to both coordinate converters. The Map1 branch of the constructor never sets them, so
     * they stay 0 there.
     */
    int offsetX=0;
    int offsetY=0;

    // ===== MARKERS =====
    int markerCount;
    /**
     * addPointMarker draws 1 and 2 as fixed drawables and 3 as a numbered label; any other value
     * uses the default marker resource.
     */
    int markerStyle;
    ArrayList<Marker> markers;
    ArrayList<Polyline> polylines;
    /**
     * Index of the point to centre on and build the grid around; resetSelection sets it to -1.
     */
    int selectedIndex;
    /**
     * At most one tapped-point marker is kept; showCoordinates removes the previous one before
     * adding the next.
     */
    Marker currentMarker;

    // ===== GRID / SK42 =====
    String selectedX, selectedZone, selectedY;
    /**
     * drawGridLines reads 1 as a 1 km step and 2 as a 2 km step; 0 or anything above 2 draws no
     * grid.
     */
    int gridType;
    /**
     * Selects dark or light colours for the grid and track lines so they stay visible on the
     * chosen base map.
     */
    int mapType;

    // ===== TRACK =====
    Polyline trackLine;

    // ===== LOCATION =====
    Location lastLocation;
    LocationEngine locationEngine;
    LocationLayerPlugin locationLayer;

    // ===== CAMERA =====
    LatLng defaultCenter = new LatLng(55, 38); // Москва
    float defaultZoom = 4f;

    // ===== SCREEN =====
    int viewWidth, viewHeight;

    // ===== DOWNLOAD (OFFLINE) =====
    private Handler handler = new Handler();
    /**
     * Percentage from 0 to 100, written by the region observer and read by the polling thread;
     * volatile so each thread sees the other's writes.
     */
    volatile double downloadProgress = 0;
    // Set when a download ends short of 100 %, so the progress thread stops too.
    volatile boolean downloadEnded;

    // ===== BUTTONS =====
    int buttonSize = 50;

    /**
     * Casts context to the host type chosen by sourceType, so the context must really be that
     * activity. Fields are copied by reference, so later changes the host makes to its lists show
     * up on the next redraw.
     */
    public MapController(int sourceType, Context context) {
        this.sourceType = sourceType;
        this.context = context;

        if (sourceType == 0) {
            // Activity_PointList
            pointListActivity = (Activity_PointList) context;
            mapView = pointListActivity.mapboxView;
            names = pointListActivity.names;
            lats = pointListActivity.latitudes;
            lngs = pointListActivity.longitudes;
            offsetX = pointListActivity.offsetX;
            offsetY = pointListActivity.offsetY;
            viewWidth = pointListActivity.screenWidth;
            viewHeight = pointListActivity.screenHeight;
            markerStyle = pointListActivity.markerStyle;
            gridType = pointListActivity.gridType;
            mapType = pointListActivity.mapType;
            markerColors = pointListActivity.imageIndexes;
            selectedIndex = pointListActivity.selectedIndex;
            try {
                // Selected SK-42 strings are taken only when the lists have an entry at
                // selectedIndex; otherwise they stay null and no grid is drawn.
                if (pointListActivity.xTexts  != null && !pointListActivity.xTexts.isEmpty())
                {
                    // Only xTexts is bounds-checked. A shorter zTexts or yTexts throws, and the
                    // catch below logs it, leaving the later fields unset.
                    if(selectedIndex<pointListActivity.xTexts.size()) {
                        selectedX = pointListActivity.xTexts.get(selectedIndex);
                        selectedZone = pointListActivity.zTexts.get(selectedIndex);
                        selectedY = pointListActivity.yTexts.get(selectedIndex);
                    }
                }
            }catch (Exception e)
            {
                Log.e("Err0.Init MapBox",e.toString());
            }
        } else {
            // Map1
            mapScreen = (Map1) context;
            mapView = mapScreen.mapboxView;
            markerCount = mapScreen.pointCount;
            names = mapScreen.pointNames;
            lats = mapScreen.pointLats;
            lngs = mapScreen.pointLngs;
            markerColors = mapScreen.pointColors;
            viewWidth = mapScreen.screenWidth;
            viewHeight = mapScreen.screenHeight;
            markerStyle = mapScreen.markerType;
            gridType = mapScreen.gridType;
            mapType = mapScreen.mapType;
            // On the map screen the first point doubles as the selection used for centring and the
            // grid.
            selectedIndex = mapScreen.firstPointIndex;
            try {
                // A null or empty xText leaves all three selected fields null, which keeps
                // redrawMarkers from drawing a grid.
                String xt=mapScreen.xText;
                if (xt != null && !xt.isEmpty())
                {
                    selectedX = mapScreen.xText;
                    selectedZone = mapScreen.zText;
                    selectedY = mapScreen.yText;
                }
            }catch (Exception e)
            {
                Log.e("Err1.Init MapBox",e.toString());
            }
        }
    }

    // ================= CALLBACKS =================

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        // Setup runs in order: click listeners, UI settings, terrain, labels, optional satellite
        // imagery, buttons, markers and finally the camera, since the later steps need the stored
        // map.
        map = mapboxMap;
        MapClickHandler clickHandler= new MapClickHandler();
        map.addOnMapClickListener(clickHandler);
        MapLongClickHandler longClickHandler = new MapLongClickHandler();
        map.addOnMapLongClickListener(longClickHandler);

        // Zoom buttons appear only on large screens; the other gestures are enabled on every
        // device.
        if (Main.largeScreen)
        {
            map.getUiSettings().setZoomControlsEnabled(true);
        }
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setLogoEnabled(false);
        map.getUiSettings().setAttributionEnabled(false); // убирает i-кружок справа

        // The source id "hillshade-source" must match the id the hillshade layer below refers to,
        // or the layer has no data to shade.
        RasterDemSource demSource = new RasterDemSource(
                "hillshade-source", "mapbox://mapbox.terrain-rgb");

        map.addSource(demSource);

        HillshadeLayer hillshadeLayer = new HillshadeLayer(
                "hillshade-layer", "hillshade-source")
                .withProperties(
                        hillshadeHighlightColor(Color.parseColor("#008924")),
                        hillshadeShadowColor(Color.BLACK)
                );

// вставляем слой рельефа под слой теней рек и каналов
        map.addLayerBelow(hillshadeLayer, "waterway-river-canal-shadow");

        // Switches country labels to the name_ru field, so they show Russian names.
        map.getLayer("country-label-lg").setProperties(textField("{name_ru}"));

        // Satellite imagery is added only when a network is present at map load, because the
        // raster tiles come from a remote source.
        if (isNetworkAvailable()) {
            RasterSource rasterSource = new RasterSource(
                    "SATELLITE_RASTER_SOURCE_ID",
                    "mapbox://mapbox.satellite",
                    512
            );
            map.addSource(rasterSource);

            RasterLayer rasterLayer = new RasterLayer(
                    "SATELLITE_RASTER_LAYER_ID",
                    "SATELLITE_RASTER_SOURCE_ID"
            );

            // Opacity follows zoom linearly: 0 at zoom 17 and below, 1 at 18 and above, so at zoom
            // 17.5 the imagery is half visible and streets show through.
            rasterLayer.withProperties(
                    rasterOpacity(
                            interpolate(
                                    linear(),
                                    zoom(),
                                    stop(17, 0),
                                    stop(18, 1)
                            )
                    )
            );

            map.addLayer(rasterLayer);

        }

        boolean isEnabled = false;

        if (PermissionsManager.areLocationPermissionsGranted(context)) {
            LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );

            isEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        // Buttons are wired before markers are drawn, and both run only after the map exists.
        setupButtons();
        redrawMarkers();

        // Example: with selectedIndex 2 and three points, the camera goes to point 2 at zoom 12;
        // with selectedIndex -1 it uses the default centre at zoom 4.
        if (lats != null && selectedIndex >= 0 && selectedIndex < lats.size()) {
            defaultCenter = new LatLng(lats.get(selectedIndex), lngs.get(selectedIndex));
            defaultZoom = 12f;
        }

        // Animates from the current view, not a jump, so the user sees the move.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(defaultCenter, defaultZoom);
        map.animateCamera(cameraUpdate);
    }


    /**
     * A short tap and a long press both lead to the same coordinate readout in showCoordinates.
     */
    public class MapClickHandler implements MapboxMap.OnMapClickListener
    {
        @Override
        public void onMapClick(LatLng point) {
            showCoordinates(point);
        }
    }
    public class MapLongClickHandler implements MapboxMap.OnMapLongClickListener
    {
        @Override
        public void onMapLongClick(LatLng point) {
            showCoordinates(point);
        }
    }

    /**
     * Rebuilds every marker from the shared lists, then the grid. map.clear removes all
     * annotations on the map, so the grid has to be drawn again after the markers.
     */
    public void redrawMarkers() {

        if (map == null)
            return;

            markerCount = 0;
            if (map != null) {
                map.clear();
                for (int i = 0; i < names.size(); i++) {
                    // Points with latitude or longitude exactly 0 count as unset and are skipped.
                    // For example, lats [55, 0, 56] with matching non-zero longitudes draw two
                    // markers and leave markerCount at 2.
                    if(lats.get(i) != 0 && lngs.get(i) != 0)
                    {
                        addPointMarker(
                                new LatLng(lats.get(i), lngs.get(i)),
                                i
                        );
                        markerCount++;
                    }
                }
            }

            // After resetSelection, selectedX is "" and selectedIndex is -1, so this check skips
            // the grid.
            if(selectedIndex>=0 && selectedX!=null && selectedX.length()>0) {
                // Only the extent, the three selected strings, gridType, mapType and the map
                // affect the result; the 0, 0 and 1 fill the code, index and spheroid slots that
                // toLatLng ignores.
                drawGridLines(0, Activity_PointList.gridExtent, selectedX, selectedZone, selectedY, 0, 1, gridType, mapType, map);
            }




    }

    /**
     * Activates the best available engine at high accuracy. With a last known fix it moves the
     * camera at once; otherwise it registers this object, so onConnected and onLocationChanged
     * deliver the first fix. Any exception is logged and tracking stays off.
     */
    void initLocationEngine() {
        try {
            LocationEngineProvider locationEngineProvider =
                    new LocationEngineProvider(context);

            locationEngine = locationEngineProvider.obtainBestLocationEngineAvailable();
            locationEngine.setPriority(LocationEnginePriority.HIGH_ACCURACY);
            locationEngine.activate();

            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                Location last = locationEngine.getLastLocation();
                if (last != null) {
                    lastLocation = last;
                    moveCameraTo(lastLocation);
                } else {
                    // Without a cached fix the camera waits for the first update, which
                    // onLocationChanged turns into a camera move.
                    locationEngine.addLocationEngineListener(this);
                }
            }
        }catch (Exception e)
        {
            Log.e("intialLocationEngine", e.toString());
        }
    }

    /**
     * Creates the location plugin only once and reuses it on later GPS toggles. It depends on
     * initLocationEngine having set locationEngine first.
     */
    void initLocationLayer() {
        try {
            if (locationLayer == null) {
                locationLayer = new LocationLayerPlugin(mapView, map, locationEngine);
            }

            if (locationLayer != null) {
                locationLayer.setLocationLayerEnabled(true);
                locationLayer.setCameraMode(24);
                locationLayer.setRenderMode(8);
            }
        }catch (Exception e) {
            Log.e("intializLocationLayer", e.toString());
        }
    }

    /**
     * Every location-driven move uses zoom 13, whether it comes from a cached fix or a live
     * update.
     */
    void moveCameraTo(Location location) {
        map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                        new LatLng(location.getLatitude(), location.getLongitude()),
                        13
                )
        );
    }

    /**
     * Builds one marker per point. The title is the 1-based number (index 2 gives "3 "), the
     * snippet is the point's name, and the icon comes from markerStyle.
     */
    private void addPointMarker(LatLng pos, int index) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(pos);
        markerOptions.title(String.format("%d ", index+1 ));
        markerOptions.snippet(names.get(index));

        Bitmap bitmap = null;

        if (markerStyle == 1) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.greenmarker);
        }

        if (markerStyle == 2) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.redmarker_y);
        }

        // Style 3 draws the point number on a bitmap coloured by markerColors at the same index,
        // so markerColors must be at least as long as names.
        if (markerStyle == 3) {
            TextBitmapLabel label = new TextBitmapLabel(context,
                    String.format("%d", index + 1),
                    markerColors.get(index));

            bitmap = label.createBitmap();
        }

        Icon icon;
        if (bitmap != null) {
            // Every style bitmap is shrunk to 75 %, e.g. 64x80 px becomes 48x60 px; the int cast
            // truncates fractions.
            int W=(int) (bitmap.getWidth()*0.75);
            int H=(int) (bitmap.getHeight()*0.75);
            Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, W, H, true);
            icon = IconFactory.getInstance(context).fromBitmap(newbitmap);
        }
        else
            icon =IconFactory.getInstance(context).fromResource(R.drawable.redmarker_y);
        markerOptions.icon(icon);
        if (map != null) {
            map.addMarker(markerOptions);
        }
    }

    /**
     * Converts a tapped WGS point to SK-42 Gauss-Kruger and either shows it on the map screen or
     * fills the point-list editors, then marks the spot with a single current marker.
     */
    private void showCoordinates(LatLng point) {

        double lon = point.getLongitude();
        // Negative longitudes are moved into 0–360 before conversion, e.g. -10.5 becomes 349.5.
        if (lon < 0) {
            lon += 360;
        }

        GeoPointConverter converter = new GeoPointConverter(
                point.getLatitude(),
                lon,
                false,offsetX,offsetY
        );
        converter.convert();

        if (sourceType == 1) {
            // With distanceToggle on, a tap adds a track point instead of updating the label. The six
            // track lists are appended together so one index addresses the same point in all of
            // them.
            if (!mapScreen.distanceToggle.isChecked()) {
                // Northing is padded to 7 digits and easting % 1000000 keeps its last six digits,
                // so easting 7512345 prints as 512345 next to the two-digit zone.
                mapScreen.coordText.setText(
                        String.format("%s     X:%07d Y: %02d %06d", context.getResources().getString(R.string.labSK42), converter.northing, converter.zone, converter.easting % 1000000) +
                                System.getProperty("line.separator") +
                                String.format("%s:%06f   %s:%06f",
                                        context.getResources().getString(R.string.Lat),
                                        converter.sk42Latitude,
                                        context.getResources().getString(R.string.Lng),
                                        converter.sk42Longitude)
                );
            } else {
                // добавляем точку трека
                mapScreen.northings.add(converter.northing);
                mapScreen.zones.add(converter.zone);
                mapScreen.eastings.add(converter.easting % 1000000);

                // The track stores the original tapped longitude, not the shifted one, as a float.
                mapScreen.trackLats.add((float) point.getLatitude());
                mapScreen.trackLngs.add((float) point.getLongitude());
                mapScreen.pointFlags.add(0);

                // The line is rebuilt with the new point before the host adds the segment distance
                // and refreshes its display.
                updateTrackLine();

                mapScreen.addSegmentDistance();
                mapScreen.showDistance();
            }
        } else {
            pointListActivity.mapLabel.setText(
                    String.format("%s    X:%07d    Y: %02d  %06d", context.getResources().getString(R.string.labSK42), converter.northing, converter.zone, converter.easting % 1000000) +
                            System.getProperty("line.separator") +
                            String.format("%s:%06f  %s:%06f",
                                    context.getResources().getString(R.string.Lat),
                                    converter.sk42Latitude,
                                    context.getResources().getString(R.string.Lng),
                                    converter.sk42Longitude)
            );
            // The editors get the same padded values as the label, so X always has 7 digits, the
            // zone 2 and Y 6.
            pointListActivity.xEdit.setText(String.format("%07d", converter.northing ));
            pointListActivity.zoneEdit.setText(String.format("%02d", converter.zone )) ;
            pointListActivity.yEdit.setText(String.format("%06d", converter.easting % 1000000));
            pointListActivity.markCoordsRed();
        }

        // Removing the old marker first keeps a single tapped-point marker on the map.
        if (currentMarker != null) {
            map.removeMarker(currentMarker);
        }
        // Large screens use the resource at native size; elsewhere it is scaled to 75 %. If
        // decoding fails, icon stays null when the marker is added.
        Icon icon = null;
        if(Main.largeScreen)
            icon = IconFactory.getInstance(context).fromResource(R.mipmap.curr_place);
        else {
            //установка иконки маркера
            Bitmap imag = BitmapFactory.decodeResource(context.getResources(), R.mipmap.curr_place);
            if (imag != null) {
                Bitmap image = Bitmap.createScaledBitmap(imag, (int) (imag.getWidth() * 0.75), (int) (imag.getHeight() * 0.75), true);
                icon = IconFactory.getInstance(context).fromBitmap(image);
            }

        }

        // The marker's title and snippet repeat the SK-42 values shown in the text, so tapping the
        // marker shows them again.
        currentMarker = map.addMarker(new MarkerOptions().position(point)
                .title(String.format("X:%07d Y: %02d %06d", converter.northing, converter.zone, converter.easting % 1000000))
                .snippet(String.format("%s:%06f   %s:%06f",
                        context.getResources().getString(R.string.Lat),
                        converter.sk42Latitude,
                        context.getResources().getString(R.string.Lng),
                        converter.sk42Longitude))
                .icon(icon));
    }


    // ================= PUBLIC METHODS =================

    public void resetSelection() {
        // With index -1 and empty strings, the next redrawMarkers skips the grid and the selection
        // no longer drives centring.
        selectedIndex = -1;
        selectedX = "";
        selectedZone = "";
        selectedY = "";
    }
    /**
     * Nulling the field stops a later updateTrackLine from removing the same polyline twice.
     */
    public void removeTrackLine() {
        if (trackLine != null) {
            trackLine.remove();
            trackLine = null;
        }
    }


    // ================= MAP =================
    public void updateTrackLine() {

        if (trackLine != null) {
            trackLine.remove();
            trackLine = null;
        }

        if (sourceType != 1) return; // только для Map1
        if (mapScreen.trackLats.size() <= 1) return;

        LatLng[] points = new LatLng[mapScreen.trackLats.size()];
        int count = 0;

        for (int i = 0; i < mapScreen.trackLats.size(); i++) {
            float lat = mapScreen.trackLats.get(i);
            float lng = mapScreen.trackLngs.get(i);

            // Entries with a zero latitude or longitude are dropped. For example, stored (55,37),
            // (0,0), (56,38) give a two-point line.
            if (lat != 0 && lng != 0) {
                points[count++] = new LatLng(lat, lng);
            }
        }
        // Skipped entries leave no empty slots in the line.
        points = Arrays.copyOf(points, count);

        // A light translucent line is used on non-street base maps and a dark one when mapType is
        // 0, for contrast.
        if (mapScreen.mapType != 0) {
            trackLine = map.addPolyline(
                    new PolylineOptions()
                            .add(points)
                            .width(2)
                            .color(Color.argb(140,250,250,250))
            );
        } else {
            trackLine = map.addPolyline(
                    new PolylineOptions()
                            .add(points)
                            .width(2)
                            .color(Color.argb(100,20,20,20))
            );
        }
    }


    /**
     * Looks up the four buttons and the offline widgets in whichever host is active, sizes them
     * from the screen and routes their clicks to onClick.
     */
    private void setupButtons() {

        Guideline gl = null;

        if(sourceType==0){
            saveButton = pointListActivity.findViewById(R.id.btSave);
            layersButton = pointListActivity.findViewById(R.id.btChange);
            askButton = pointListActivity.findViewById(R.id.btAsk);
            gpsButton = pointListActivity.findViewById(R.id.btGps);

            // The point list hides the save button, so tile downloads start only from the map
            // screen.
            saveButton.setVisibility(View.INVISIBLE);
            layersButton.setVisibility(View.VISIBLE);
            askButton.setVisibility(View.VISIBLE);
            gpsButton.setVisibility(View.VISIBLE);

            gl = pointListActivity.findViewById(R.id.guidelineHoris);
            offlineContent = pointListActivity.findViewById(R.id.ContentOffline);

            progressBar = pointListActivity.findViewById(R.id.progressBar);
            percentText = pointListActivity.findViewById(R.id.percentag);
        }
        if(sourceType==1){

            saveButton = mapScreen.findViewById(R.id.btSave);
            layersButton = mapScreen.findViewById(R.id.btChange);
            askButton = mapScreen.findViewById(R.id.btAsk);
            gpsButton = mapScreen.findViewById(R.id.btGps);

            saveButton.setVisibility(View.VISIBLE);
            layersButton.setVisibility(View.VISIBLE);
            askButton.setVisibility(View.VISIBLE);
            gpsButton.setVisibility(View.VISIBLE);

            gl = mapScreen.findViewById(R.id.guidelineHoris);
            offlineContent = mapScreen.findViewById(R.id.ContentOffline);

            progressBar = mapScreen.findViewById(R.id.progressBar);
            percentText = mapScreen.findViewById(R.id.percentag);

        }




        // Button side is 6 % of the shorter screen side on large screens and 7.5 % otherwise. For
        // example, 1080x1920 gives (int)(1080*0.075) = 81 px with a (int)(81*0.6) = 48 px icon.
        if (Main.largeScreen)
        {
            gl.setGuidelinePercent(0.95F);
            int min=(viewWidth<viewHeight) ? viewWidth : viewHeight;
            buttonSize = (int) (min*0.06);
        }
        else
        {
            int min=(viewWidth<viewHeight) ? viewWidth : viewHeight;
            buttonSize = (int) (min*0.075);
        }

        askButton.getLayoutParams().height = buttonSize;
        askButton.getLayoutParams().width = buttonSize;
        Bitmap askBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ask);
        Bitmap askIcon = Bitmap.createScaledBitmap(askBitmap, (int)(buttonSize*0.6), (int)(buttonSize*0.6), true);
        askButton.setImageBitmap(askIcon);

        layersButton.getLayoutParams().height = buttonSize;
        layersButton.getLayoutParams().width = buttonSize;
        Bitmap layersBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.map_layers);
        Bitmap layersIcon = Bitmap.createScaledBitmap(layersBitmap, (int)(buttonSize*0.6), (int)(buttonSize*0.6), true);
        layersButton.setImageBitmap(layersIcon);

        saveButton.getLayoutParams().height = buttonSize;
        saveButton.getLayoutParams().width = buttonSize;
        Bitmap saveBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.save);
        Bitmap saveIcon = Bitmap.createScaledBitmap(saveBitmap, (int)(buttonSize*0.6), (int)(buttonSize*0.6), true);
        saveButton.setImageBitmap(saveIcon);

        gpsButton.getLayoutParams().height = buttonSize;
        gpsButton.getLayoutParams().width = buttonSize;
        Bitmap gpsBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.gps_gray);
        Bitmap gpsIcon = Bitmap.createScaledBitmap(gpsBitmap, (int)(buttonSize*0.6), (int)(buttonSize*0.6), true);
        gpsButton.setImageBitmap(gpsIcon);
        // The tag holds the GPS on/off state as a Boolean; onClick reads and flips it, so it must
        // be set before the first click.
        gpsButton.setTag(false);

        saveButton.setOnClickListener(this);
        layersButton.setOnClickListener(this);
        askButton.setOnClickListener(this);
        gpsButton.setOnClickListener(this);

        // Without a network the save button, which starts a tile download, and the layers button,
        // which loads a remote style, are both hidden.
        if (!isNetworkAvailable())
        {
            saveButton.setVisibility(View.INVISIBLE);
            layersButton.setVisibility(View.INVISIBLE);
        }
        offlineContent.setVisibility(View.INVISIBLE);
        // The panel is 30 % of the view height and starts hidden until the ask button opens it.
        offlineContent.getLayoutParams().height = (int) (viewHeight*0.3);

        offlineContent.setBackgroundColor(Color.parseColor("#aa82a01e"));

        percentText.setText("");
        if (Main.largeScreen)
            percentText.setTextSize(35f);
        else
            percentText.setTextSize(25f);

    }

    /**
     * Both steps run only with location permission, the engine first because the layer plugin is
     * built with it.
     */
    void startLocationTracking() {
        if (PermissionsManager.areLocationPermissionsGranted(context)) {
            initLocationEngine();
            initLocationLayer();
        }
    }

/////////////////////////////////////////////////////////////////////////////////
//---------------Обработчики нажатий тачскрина---------------------------------
/////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {

        // One handler serves the four map buttons and the two close targets inside the offline
        // panel, telling them apart by view id.
        switch (v.getId()) {


            case (R.id.btSave):

            try {

                // Defaults of 1 to 15 apply only without a map; with one the lower bound is the
                // map's minimum zoom capped at 18, and the upper bound is 18.
                int minZoom = 1;
                int maxZoom = 15;
                int cameraZ;

                if (map != null) {
                    minZoom = (int)map.getMinZoomLevel();
                    if(minZoom>18)
                        minZoom = 18;
                    maxZoom = 18;

                }
                // The current zoom is truncated, e.g. 12.8 becomes 12, and passed to the dialog
                // along with the range.
                cameraZ = (int)map.getCameraPosition().zoom;

                DownloadAreaDialog dialog = new DownloadAreaDialog(context,Main.largeScreen,viewWidth, minZoom, maxZoom,cameraZ,35);
                // The dialog reports its name and zoom choices back through onSave.
                dialog.setSaveListener(this);
                dialog.showDialog();


            } catch (Exception e) {
            }
            break;


                // Both the close icon and the label of the inflated panel close it.
                case (R.id.cont_offline_close):
                case (R.id.cont_offline_label):
                    hideOfflinePanel();
                    break;

                case (R.id.btChange):
                try {
                    // Toggles between the streets and satellite-streets styles and saves 2 or 0
                    // under the map preference; any style other than streets switches to streets.
                    if (map.getStyleUrl().equals("mapbox://styles/mapbox/streets-v10")) {
                        map.setStyleUrl("mapbox://styles/mapbox/satellite-streets-v10");
                        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt(context.getResources().getString(R.string.MapPref), 2);
                        // commit writes synchronously, so the preference is stored before the
                        // click returns.
                        editor.commit();
                    } else {
                        map.setStyleUrl("mapbox://styles/mapbox/streets-v10");
                        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt(context.getResources().getString(R.string.MapPref), 0);
                        editor.commit();
                    }
                }catch(Exception e){}

                break;

            case (R.id.btAsk):
                try {
                    // The ask button toggles the panel; its visibility is the only state kept.
                    if (offlineContent.getVisibility()==View.INVISIBLE)
                        showOfflinePanel();
                    else
                        hideOfflinePanel();
                }catch(Exception e){}
                break;

            case (R.id.btGps):
                // Turning GPS on starts tracking with a new engine. Turning it off stops updates,
                // lets the engine go and hides the location layer, which is kept.
                if (!(Boolean) gpsButton.getTag())
                {
                    // The white icon marks GPS as on and the gray one as off, both at 60 % of the
                    // button size.
                    gpsButton.setTag(true);
                    Bitmap gpsBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.gps_white);
                    Bitmap gpsIcon = Bitmap.createScaledBitmap(gpsBitmap, (int)(buttonSize*0.6), (int)(buttonSize*0.6), true);
                    gpsButton.setImageBitmap(gpsIcon);

                    // получение текущих координат и перемещение на них карты
                    startLocationTracking();
                }
                else
                {

                    gpsButton.setTag(false);
                    Bitmap gpsBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.gps_gray);
                    Bitmap gpsIcon = Bitmap.createScaledBitmap(gpsBitmap, (int)(buttonSize*0.6), (int)(buttonSize*0.6), true);
                    gpsButton.setImageBitmap(gpsIcon);
                    // Updates stop and the listener is removed before deactivation, so no late fix
                    // moves the camera after the user turns GPS off.
                    if (locationEngine != null) {
                        locationEngine.removeLocationUpdates();
                        locationEngine.removeLocationEngineListener(this);
                        locationEngine.deactivate();
                    }
                    if (locationLayer != null) {
                        locationLayer.setLocationLayerEnabled(false);
                    }
                }
                break;
        }
    }




    /////////////////////////////////////////////////////////////////////////////////
    //---------------Создание сетки в метрах на карте------------------------------
    /////////////////////////////////////////////////////////////////////////////////

    private void drawGridLines(int epsgCode, int gridExtent, String xText, String zoneText, String yText, int index, int spheroid, int gridType, int mapType, MapboxMap map) {
        // The step is gridType kilometres: 1000 m for type 1 and 2000 m for type 2.
        if(gridType==0 || gridType>2) return;
        int stepSize = gridType*1000;

        // Вычисляем количество линий
        int numLines = ((2 * gridExtent) / stepSize) + 1;
        // Each row holds two segments: slots 0 and 1 run along northing at one easting, and slots
        // 2 and 3 run along easting at one northing.
        LatLng[][] coords = new LatLng[numLines][4];

        int X, Y;
        try {
            // A non-numeric X, zone or Y throws here, and the catch at the end leaves the grid
            // undrawn.
            X = Integer.parseInt(xText);
            Y = Integer.parseInt(yText);
            int zone = Integer.parseInt(zoneText);
            // X and Y are rounded to the nearest whole kilometre so grid lines land on round
            // values. Example: 6123456 becomes (6123456 + 500) / 1000 = 6123, then 6123000. The
            // 2-km grid starts on an even kilometre: 6123 becomes 6122.
            int xgrid = (X+500)/1000;
            int ygrid = (Y+500)/1000;
            if(gridType==2) {
                if(xgrid%2 == 1) xgrid--;
                if(ygrid%2 == 1) ygrid--;
            }
            X = xgrid*1000;
            Y = ygrid*1000;
            // The northing start is the rounded X minus the extent, and the easting start is the
            // rounded Y minus half the line span, so both ranges cover (numLines - 1) * stepSize.
            int startX = X - gridExtent;
            int startY = Y - ((numLines - 1) / 2) * stepSize;

            // Заполняем массив с помощью цикла
            for (int i = 0; i < numLines; i++) {
                // Each corner is converted separately, so lines follow the projection instead of
                // being straight offsets in degrees.
                coords[i][0] = toLatLng(spheroid, startX, zone, startY + i * stepSize, index);
                coords[i][1] = toLatLng(spheroid, startX + (numLines - 1) * stepSize, zone, startY + i * stepSize, index);
                coords[i][2] = toLatLng(spheroid, startX + i * stepSize, zone, startY, index);
                coords[i][3] = toLatLng(spheroid, startX + i * stepSize, zone, startY + (numLines - 1) * stepSize, index);
            }

            // Рисуем линии сетки
            for (int i = 0; i < numLines; i++) {

                // Dark lines are used on base map types 0 and 3 and light ones on the others; in
                // the light set the two directions differ in opacity.
                if (mapType == 0 || mapType == 3)
                {
                    map.addPolyline(new PolylineOptions()
                            .add(coords[i][0], coords[i][1])
                            .width(1)
                            .color(Color.argb(160,0,0,0)));
                    map.addPolyline(new PolylineOptions()
                            .add(coords[i][2], coords[i][3])
                            .width(1)
                            .color(Color.argb(160,0,0,0)));
                }
                else
                {
                    map.addPolyline(new PolylineOptions()
                            .add(coords[i][0], coords[i][1])
                            .width(1)
                            .color(Color.argb(120,240,240,240)));
                    map.addPolyline(new PolylineOptions()
                            .add(coords[i][2], coords[i][3])
                            .width(1)
                            .color(Color.argb(160,240,240,240)));
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Only northing, zone and easting reach the conversion. The result goes from Gauss-Kruger
     * through SK-42 geographic to WGS and is narrowed to float.
     */
    public LatLng toLatLng(int spheroid, int northing, int zone, int easting, int index){

        // Each call builds new converter objects and applies this controller's offsets. The grid
        // calls it four times per line.
        GaussKrugerPoint point = new GaussKrugerPoint(northing, zone, easting, true,offsetX,offsetY);
        point.convertToGeo();
        Sk42ToWgsConverter conv = new Sk42ToWgsConverter(point.latitude, point.longitude);
        conv.convertToWgs();

        // wgsX is taken as latitude and wgsY as longitude.
        float lat = (float) conv.wgsX;
        float lon = (float) conv.wgsY;

        return  new LatLng(lat, lon);
    }

    @Override
    public void onList(final OfflineRegion[] offlineRegions) {
        ArrayList<OfflineRegion> offlineRegionsList = new ArrayList<>();
        for (int i = 0; i < offlineRegions.length; i++) {
            offlineRegionsList.add(offlineRegions[i]);
        }

        regionAdapter = new OfflineAreaAdapter(context, map, offlineRegionsList);
        regionAdapter.setListener(this);

        // Header
        TextView header = new TextView(context);
        header.setTextColor(Color.RED);
        // The header is added before setAdapter, so the list wraps the adapter in a
        // HeaderViewListAdapter, which the cast in updateRegionHeader depends on.
        regionList.addHeaderView(header);
        regionList.setAdapter(regionAdapter);

        // Fills the header with the initial region count, e.g. "… - 3", or the empty-list text
        // when there are none.
        updateRegionHeader(offlineRegionsList.size());
    }


    @Override
    public void onError(String error) {

    }

    /**
     * Returns true only when an active network is both available and connected; any exception
     * during the check counts as offline.
     */
    public boolean isNetworkAvailable() {
        boolean res = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            res = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Converts Google Maps coordinates to Mapbox ones and draws each route as a red polyline with
     * one marker per point. titles must match lines index for index, since point i of route k
     * takes titles[k][i].
     */
    public void drawRoutes(ArrayList<ArrayList<com.google.android.gms.maps.model.LatLng>> lines, ArrayList<ArrayList<String>> titles) {
        markers = new ArrayList<Marker>();
        polylines = new ArrayList<Polyline>();
        markers = new ArrayList<Marker>();
        for (int k = 0; k < lines.size(); k++) {
            LatLng[] points = new LatLng[lines.get(k).size()];
            for (int i = 0; i < lines.get(k).size(); i++) {
                points[i] = new LatLng(lines.get(k).get(i).latitude, lines.get(k).get(i).longitude);
                Icon icon = null;
                if(Main.largeScreen)
                    icon = IconFactory.getInstance(context).fromResource(R.drawable.logg_g);
                else {
                    //установка иконки маркера
                    Bitmap imag = BitmapFactory.decodeResource(context.getResources(), R.drawable.logg_g);
                    if (imag != null) {
                        Bitmap image = Bitmap.createScaledBitmap(imag, (int) (imag.getWidth() * 0.75), (int) (imag.getHeight() * 0.75), true);
                        icon = IconFactory.getInstance(context).fromBitmap(image);
                    }

                }

                Marker marker = map.addMarker(new MarkerOptions()
                        .position(points[i])
                        .title(titles.get(k).get(i))
                        .icon(icon)
                );
                // Markers and lines are kept in fields so clearOverlays can remove exactly these
                // annotations later.
                markers.add(marker);
            }

            Polyline line = map.addPolyline(new PolylineOptions().add(points)
                    .width(3)
                    .color(Color.RED));

            polylines.add(line);
        }

        // After drawing, the camera moves to the first point of the first route at zoom 15.
        if (lines.size() > 0) {

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lines.get(0).get(0).latitude, lines.get(0).get(0).longitude), 15);
            map.animateCamera(cameraUpdate);
        }
    }

    /**
     * Removes only the annotations drawRoutes stored, leaving the point markers, grid and track in
     * place.
     */
    public void clearOverlays() {
        if (polylines != null) {
            for (int i = 0; i < polylines.size(); i++) {
                polylines.get(i).remove();
            }
        }
        if (markers != null && !markers.isEmpty()) {
            for (int i = 0; i < markers.size(); i++) {
                markers.get(i).remove();
            }
        }
    }

    @Override
    public void onConnected() {
        if(ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationEngine.requestLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation=location;
            moveCameraTo(lastLocation);
        }
    }

    /**
     * Each opening inflates a fresh panel layout, so regionList always points to the current list.
     * The region list loads asynchronously and arrives in onList.
     */
    private void showOfflinePanel() {
        offlineContent.setVisibility(View.VISIBLE);

        // Inflate
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.content_offline_downloaded, null,false);

        offlineContent.addView(view);

        ImageView icon = view.findViewById(R.id.cont_offline_close);
        // Close icon and label clicks go to onClick, which calls hideOfflinePanel.
        icon.setOnClickListener(this);

        TextView lbl = view.findViewById(R.id.cont_offline_label);
        lbl.setTextSize(18f);
        lbl.setTextColor(textColor);
        lbl.setOnClickListener(this);


        // список областей
        regionList = view.findViewById(R.id.cont_offline_List);

        if (offlineManager == null) {
            // The offline manager is fetched once here and fetched again in downloadRegion.
            offlineManager = OfflineManager.getInstance(context);
        }
        offlineManager.listOfflineRegions(this);
    }

    //---------------------------------------------------------------------------------------------------------------

    @Override
    public void onSave(String name, int minZoomV, int maxZoomV) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = mapScreen.getCurrentFocus();
        if (view == null) {
            view = new View(context);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        startDownload(name, minZoomV,maxZoomV);
    }



    private void hideOfflinePanel() {
        // Removing the inflated view means the next showOfflinePanel starts from an empty
        // container, without duplicate lists.
        offlineContent.removeAllViews();
        offlineContent.setVisibility(View.INVISIBLE);

        if (regionAdapter != null) {
            // Tells the adapter to clear its polygon when the panel closes.
            regionAdapter.clearPolygon();
        }
    }

    //------------загрузка кеша--------------------------------------------------
    private void startDownload(String name, int minZoomV, int maxZoomV )
    {
        // The region covers only what is on screen when save is pressed.
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        // The dialog's zooms override defaults only when positive. For example, 0 and 0 with a map
        // maximum of 22 give a range of 4 to 20.
        double minZoom = 4;
        double maxZoom = map.getMaxZoomLevel()-2;
        if(minZoomV>0)
            minZoom = minZoomV;
        if(maxZoomV>0)
            maxZoom = maxZoomV;
        // Display density sets the tile resolution, so denser screens download sharper tiles.
        float pixelRatio = context.getResources().getDisplayMetrics().density;
        OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(map.getStyleUrl(), bounds, minZoom, maxZoom, pixelRatio);

        downloadRegion(definition, name);
    }


    @Override
    public void onCountChanged(int count) {
        if (count >= 0) {
            updateRegionHeader(count);
        }
    }

    private void updateRegionHeader(int count) {
        // Position 0 of the wrapped adapter is the header TextView added in onList.
        TextView header =(TextView) ((HeaderViewListAdapter) regionList.getAdapter()).getView(0, null, null);
        if (header != null) {
            if (count <= 0) {
                header.setText(context.getResources().getString(R.string.ListLoadedArreasIsEmpty));
            }
            else {
                header.setText(String.format("%s - %d", context.getResources().getString(R.string.LoadArreas), count));
            }
        }
    }


    /**
     * Resets the progress UI and both shared flags, starts a thread that mirrors progress to the
     * UI every 500 ms, and asks the offline manager to create and download the region described by
     * definition.
     */
    private void downloadRegion(OfflineTilePyramidRegionDefinition definition, final String name) {
        // Start downloading map tiles in background
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        percentText.setVisibility(View.VISIBLE);
        percentText.setText("");
        // Both flags are reset before the thread starts, so a previous download's end state cannot
        // stop the new polling loop at once.
        downloadProgress = 0;
        downloadEnded = false;
        // White progress on the satellite style and blue otherwise, for contrast with the map
        // below.
        if(map.getStyleUrl().equals("mapbox://styles/mapbox/satellite-streets-v10")) {
            percentText.setTextColor(Color.WHITE);
            progressBar.setProgressDrawable(new ColorDrawable(Color.WHITE));
        }
        else
        {
            percentText.setTextColor(Color.BLUE);
            progressBar.setProgressDrawable(new ColorDrawable(Color.BLUE));
        }

        offlineManager = OfflineManager.getInstance(context);

        // Build a JSONObject using the user-defined offline region title,
        // convert it into string, and use it to create a metadata variable.
        // The metadata variable will later be passed to createOfflineRegion()
        byte[] metadata=null;
        try {
            JSONObject jsonObject = new JSONObject();
            // The name and truncated zoom bounds are stored with the region, e.g. 4.0 and 20.0
            // become 4 and 20. If encoding fails, metadata stays null and the error is logged.
            jsonObject.put("FIELD_REGION_NAME", name);
            jsonObject.put("MinZoom", (int) definition.getMinZoom());
            jsonObject.put("MaxZoom", (int) definition.getMaxZoom());
            String json = jsonObject.toString();
            metadata = json.getBytes("UTF-8");
        } catch (Exception exception) {
            Log.e("TAG", "Failed to encode metadata: " + exception.getMessage());
        }

        // Periodically refresh the download progress UI in background
        new Thread(  new Runnable() {
            @Override
            public void run() {
                // This loop polls every 500 ms. It stops once downloadProgress reaches 100, which
                // only the observer's onStatusChanged sets, or once the download has ended.
                while (downloadProgress < 100 && !downloadEnded) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Updating the UI through the Handler Looper
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress((int)downloadProgress);
                            // Shows the region name and whole percentage, e.g. "City  42%" for
                            // 42.7.
                            percentText.setText(name+"  "+String.valueOf((int) downloadProgress)+"%");

                            Log.e("Map downloaded ", String.valueOf(downloadProgress));
                        }
                    });
                }
            }
        }).start();
        offlineManager.createOfflineRegion(
                definition,
                metadata,
                new OfflineManager.CreateOfflineRegionCallback() {

                    @Override
                    public void onCreate(OfflineRegion offlineRegion) {

                        // Setting the state to active is what starts the tile download; progress
                        // then arrives through the observer.
                        offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);

                        // Monitor the download progress using setObserver

                        offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {

                            @Override
                            public void mapboxTileCountLimitExceeded(long limit) {
                                Log.e("TAG", "Mapbox tile count limit exceeded: " + limit);
                                // Reaching the tile limit ends polling and hides the bar. The
                                // percentage text stays visible and a toast reports the limit.
                                downloadEnded = true;

                                progressBar.setVisibility(View.INVISIBLE);
                                percentText.setVisibility(View.VISIBLE);
                                Toast.makeText(context, context.getString(R.string.IsLimit), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(OfflineRegionError error) {
                                // Observer errors are only logged; the flags and UI are left as
                                // they are.
                                Log.e("TAG", "onError reason: " + error.getReason());
                                Log.e("TAG", "onError message: " + error.getMessage());
                            }

                            @Override
                            public void onStatusChanged(OfflineRegionStatus status) {
                                // Calculate the download percentage
                                downloadProgress =   status.getRequiredResourceCount() > 0
                                        ? (100.0 * status.getCompletedResourceCount() / status.getRequiredResourceCount()) :
                                        0.0;

                                if (status.isComplete()) {
                                    // Download complete
                                    downloadEnded = true;

                                    progressBar.setVisibility(View.INVISIBLE);
                                    percentText.setVisibility(View.INVISIBLE);
                                    Log.e("TAG", "Region downloaded successfully.");
                                } else {
                                    status.isRequiredResourceCountPrecise();
                                }

                            }
                        });

                    }

                    @Override
                    public void onError(String error) {
                        // When region creation fails, polling is stopped and the progress UI is
                        // hidden.
                        Log.e("OfflineManager", "Error: " + error);
                        downloadEnded = true;
                        progressBar.setVisibility(View.INVISIBLE);
                        percentText.setVisibility(View.INVISIBLE);
                    }
                }
        );
        // Caps offline downloads at 10000 tiles; a region needing more triggers
        // mapboxTileCountLimitExceeded in the observer.
        offlineManager.setOfflineMapboxTileCountLimit(10000L);
    }
}
