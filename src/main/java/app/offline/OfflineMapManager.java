/*
 * Runs an osmdroid MapView from local .mbtiles archives and draws the app's own layers on top:
 * point markers, a kilometre grid, dashed routes, a tapped-position marker and a measured track.
 * The constructor copies point lists and display settings from the hosting screen; mode 0 reads
 * them from the point-list screen and mode 1 from the map screen. Call order matters: setMapView
 * comes first, and loadArchive assigns mapController, which drawPointMarkers, drawRoutes, centerOn
 * and showTargetAt rely on. resetTrack must create the track lists before taps extend them or
 * clearTrack and removeLastPoint read them. Taps reach handleTap through TapOverlay, which formats
 * the position, shows it in infoView and, in map mode, can extend the track.
 */
package app.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import app.geo.GaussKrugerPoint;
import app.geo.Sk42ToWgsConverter;
import app.geo.TextBitmapLabel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import app.torviNix.Activity_PointList;
import app.torviNix.GaussKrugerProjector;
import app.torviNix.GeoPointConverter;
import app.torviNix.Main;
import app.torviNix.Map1;
import app.torviNix.R;
import app.torviNix.UtmConverter;

public class OfflineMapManager implements AdapterView.OnItemSelectedListener  {

    /**
     * Static, so every instance shares it, and each new construction replaces it; listener and
     * bitmap code all resolve resources through it.
     */
    private static Context appContext;
    ArrayList<Marker> markers;
    /**
     * polylines holds the route lines made by drawRoutes and removed by clearOverlays;
     * trackOverlays holds one segment per track leg and is created by resetTrack.
     */
    ArrayList<Polyline> polylines,trackOverlays;
    // the grid's lines, taken off before it is drawn again
    ArrayList<Polyline> gridLines = new ArrayList<Polyline>();
    /** folder with the offline archives */
    public static String archiveDirectory;
    MapController mapController;
    ArrayList<String> archiveNames;
    String selectedArchive;
    Spinner archiveSpinner;
    TapOverlay tapOverlay;
    private TextView infoView;
    Marker positionMarker;
    int coordinateFormat;
    List<LatLng> trackPoints;
    GeoPoint firstPoint;
    GeoPoint currentPosition;
    int maxDistance = 20*1000,offsetX=0,offsetY=0;
    MapView mapView = null;
    private int trackColor = Color.argb(200 ,250,100,100);
    private float trackWidth = 3.5f;
    int mode;
    int pointsDrawn;
    ArrayList<String> pointNames;
    ArrayList <Float> pointLats, pointLngs;
    ArrayList <Integer> pointColors;
    /**
     * Keyed by point index; drawPointMarkers takes these markers off the map before it builds a
     * new map.
     */
    Map<Integer,Marker> pointMarkers;
    int screenWidth,screenHeight;
    /**
     * milRange times 100 is the number of angle units in a full circle. With 60, a full circle is
     * 6000 units and 90 degrees is 1500.
     */
    int markerType, gridType, mapType,milRange;
    public Button wgsButton;
    ArrayList<String> pointDescriptions;
    int selectedIndex;
    String selectedX,selectedZone,selectedY;
    Activity_PointList pointListActivity;
    Map1 mapActivity;
    ImageView targetIcon,cancelIcon;
    public TextView currentDataView;
    /**
     * selectingPoint is set by showTargetAt. updatingInfo is true only while updateCurrentInfo
     * runs, so scroll and zoom events arriving then post no further update.
     */
    boolean selectingPoint = false,updatingInfo=false;
    /**
     * Set to the most recently constructed manager; reattachSelectionListener registers this
     * object, not necessarily the one that posted it.
     */
    static OfflineMapManager instance;


    /**
     * The point lists are assigned by reference, so later changes the host screen makes to those
     * lists are seen here. Any exception is logged and stops the constructor, so fields assigned
     * after the failing step keep their defaults.
     */
    public OfflineMapManager(Context context,int mode) {
        appContext = context;
        this.mode = mode;
        instance = this;
        try
        {
        if (this.mode == 0) {// point list screen
            pointListActivity = (Activity_PointList) context;
            pointsDrawn = pointListActivity.pointsDrawn;
            pointNames = pointListActivity.names;
            pointLats = pointListActivity.latitudes;
            pointLngs = pointListActivity.longitudes;
            pointColors = pointListActivity.imageIndexes;
            offsetX = pointListActivity.offsetX;
            offsetY = pointListActivity.offsetY;
            screenWidth = pointListActivity.screenWidth;
            screenHeight= pointListActivity.screenHeight;
            markerType =pointListActivity.markerStyle;
            gridType =  pointListActivity.gridType;
            mapType = pointListActivity.mapType;
            milRange = pointListActivity.milRange;
            wgsButton = pointListActivity.findViewById(R.id.OffAtlas_WGS);
            pointDescriptions = new ArrayList<>();
            // One null description per point name, keeping the two lists the same length.
            for (int i = 1; i <= pointNames.size(); i++)
                pointDescriptions.add(null);
            try {
                selectedIndex = pointListActivity.selectedIndex;
                // The selected point's grid texts are copied only for an index inside xTexts.
                // Otherwise selectedX stays null, and redrawOverlays draws no grid.
                if (selectedIndex >= 0 && selectedIndex < pointListActivity.xTexts.size()) {
                    selectedX = pointListActivity.xTexts.get(selectedIndex);
                    selectedZone = pointListActivity.zTexts.get(selectedIndex);
                    selectedY = pointListActivity.yTexts.get(selectedIndex);
                }
               targetIcon =  pointListActivity.findViewById(R.id.OffAtlas_TrgLoc);
               cancelIcon = pointListActivity.findViewById(R.id.OffAtlas_Cancel);
               currentDataView = pointListActivity.findViewById(R.id.OffAtlas_CurrData);
               // The target controls stay hidden until showTargetAt shows them. In mode 1 these
               // views are never looked up, so they remain null.
               targetIcon.setVisibility(View.INVISIBLE);
               cancelIcon.setVisibility(View.INVISIBLE);
               currentDataView.setVisibility(View.INVISIBLE);
               wgsButton.setVisibility(View.INVISIBLE);
            }
            catch (Exception e1)
            {
                Log.e("Err1.Init Atlas",e1.toString());
            }
        }

        if (this.mode == 1) {// map screen
            mapActivity = (Map1) context;
            pointsDrawn = mapActivity.drawnPoints;
            pointNames = mapActivity.pointNames;
            pointLats = mapActivity.pointLats;
            pointLngs = mapActivity.pointLngs;
            pointColors = mapActivity.pointColors;
            offsetX = mapActivity.offsetX;
            offsetY = mapActivity.offsetY;
            screenWidth = mapActivity.screenWidth;
            screenHeight= mapActivity.screenHeight;
            markerType =mapActivity.markerType;
            gridType =  mapActivity.gridType;
            mapType = mapActivity.mapType;
            // On the map screen the first point's index serves as the selection that
            // redrawOverlays tests.
            selectedIndex=mapActivity.firstPointIndex;
            milRange = mapActivity.bduFactor;
            pointDescriptions = new ArrayList<>();
            for (int i = 1; i <= pointNames.size(); i++)
                pointDescriptions.add(null);
            try {
                // The grid texts are taken only when xText holds something; with null or empty
                // text, redrawOverlays skips the grid.
                if (mapActivity.xText != null && !mapActivity.xText.isEmpty()) {
                    selectedX = mapActivity.xText;
                    selectedZone = mapActivity.zText;
                    selectedY = mapActivity.yText;
                }
            }
            catch (Exception e1)
            {
                Log.e("Err1.Init Atlas",e1.toString());
            }
        }

            if (this.screenWidth > 1400 || this.screenHeight > 1400) {
                trackWidth = 5f;
            }



    }
        catch (Exception e)
        {
            Log.e("OfflineProxyConstructor",e.toString());
        }
    }

    /**
     * Orientation comes from Main's static screen size; a square screen counts as landscape, since
     * portrait needs width strictly below height. The task is handed the current map and
     * controller before it starts.
     */
    private void startDownload() {
        boolean portrait = false;
        if (Main.screenWidth < Main.screenHeight)
            portrait = true;
        TileDownloadTask tileDownloader = new TileDownloadTask(appContext, portrait, Main.screenWidth);
        tileDownloader.setMap(mapView, mapController);
        tileDownloader.start();
    }

    /**
     * Shows the distance and bearing from the reference point set by showTargetAt to the current
     * map centre, plus the centre's rectangular and WGS coordinates. It does nothing while the
     * text view is hidden. Exceptions are swallowed; if currentPosition is null after a cancel,
     * the text is left as it was.
     */
    private void updateCurrentInfo() {
        if (currentDataView == null || currentDataView.getVisibility() == View.INVISIBLE)
            return;
        updatingInfo = true;
        try {
            List<LatLng> mpoints = new ArrayList<LatLng>();
            mpoints.add(new LatLng(currentPosition.getLatitude(), currentPosition.getLongitude()));
            mpoints.add(new LatLng(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude()));
            // computeLength over two points gives the great-circle distance in metres between the
            // reference point and the centre.
            double dist = SphericalUtil.computeLength(mpoints);
            // computeHeading returns -180 to 180 degrees from north; the next line moves negatives
            // into 0 to 360, so -90 becomes 270.
            double azim = SphericalUtil.computeHeading(mpoints.get(mpoints.size() - 2), mpoints.get(mpoints.size() - 1));
            if (azim < 0) azim += 360;
            // This converts degrees to mils of a milRange ring, scaled by 100 for the "hi-lo"
            // display. With milRange 60 and an azimuth of 90 degrees, milAz is 1500, shown as
            // 15-00.
            int milAz = (int) (milRange * azim * 100.0 / 360.0);

            // Splits the distance into a north component (cosine) and an east component (sine). At
            // 100 m and an azimuth of 90 degrees, xPos is about 0 and yPos is 100, shown as N: 0
            // and E: 100.
            double xPos = dist * Math.cos(azim / 360 * 2 * Math.PI);
            double yPos = dist * Math.sin(azim / 360 * 2 * Math.PI);
            String wgsCoords = "";
            // The azimuth appears as two two-digit groups: milAz 1500 gives 15 and 00, printed as
            // 15-00.
            String info = String.format("<font color='red'>%s:</font><br><font color='yellow'>D:</font> %d%s,   <font color='yellow'>Az:</font> %02d-%02d",
                    appContext.getResources().getString(R.string.deviation), (int) dist, appContext.getResources().getString(R.string.meter),
                    milAz / 100, milAz % 100) + "<br>";

            if (xPos >= 0)
                info += String.format("<font color='yellow'>%s:</font>", appContext.getResources().getString(R.string.N)) + "   " + (int) xPos + appContext.getResources().getString(R.string.meter) + "    ";
            else
                info += String.format("<font color='yellow'>%s:</font>", appContext.getResources().getString(R.string.S)) + "   " + (int) -xPos + appContext.getResources().getString(R.string.meter) + "    ";

            if (yPos >= 0)
                info += String.format("<font color='yellow'>%s:</font>", appContext.getResources().getString(R.string.E)) + "   " + (int) yPos + appContext.getResources().getString(R.string.meter) + "    ";
            else
                info += String.format("<font color='yellow'>%s:</font>", appContext.getResources().getString(R.string.W)) + "   " + (int) -yPos + appContext.getResources().getString(R.string.meter);

            // Negative longitudes are moved into 0 to 360 before conversion; -10 becomes 350.
            double lngToConvert = mapView.getMapCenter().getLongitude();
            if (lngToConvert < 0) lngToConvert += 360;

            GeoPointConverter gpConv = new GeoPointConverter(mapView.getMapCenter().getLatitude(), lngToConvert, false, offsetX, offsetY);
            gpConv.convert();
            // Only the last six digits of the easting are printed, with the zone as its own field.
            // For example, easting 7412345 prints 412345.
            info += "<br>"+ String.format("X:%07d Y: %02d %06d", gpConv.northing, gpConv.zone, gpConv.easting % 1000000);
            wgsCoords ="<br><font color='red'>WGS:</font><br>"+ String.format("<font color='yellow'>Lat:</font>%06f<br><font color='yellow'>Lng:</font>%06f",
                    mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude());
            info += wgsCoords;
            // fromHtml turns the font-colour tags into styled spans for the text view.
            Spanned res = Html.fromHtml(info);
            currentDataView.setText(res, TextView.BufferType.SPANNABLE);
        }
        catch (Exception e)
        {

        }
        updatingInfo = false;
    }

    /**
     * Enters target mode. It zooms to 17, shows the target controls and stores the reference point
     * that updateCurrentInfo measures from. It returns at once before loadArchive has set
     * mapController. The view fields it uses are looked up only in mode 0. The map is zoomed but
     * not recentred on the point.
     */
    public void showTargetAt(double lat, double lng) {
        if (mapController == null) return;
        mapController.setZoom(17);

        targetIcon.setVisibility(View.VISIBLE);
        cancelIcon.setVisibility(View.VISIBLE);
        currentDataView.setVisibility(View.VISIBLE);
        wgsButton.setVisibility(View.VISIBLE);
        selectingPoint = true;
        currentPosition = new GeoPoint( lat,  lng);

        currentDataView.setText(appContext.getResources().getString(R.string.deviation));
        // Cancel hides the target icon, cancel icon and text and drops the reference point; the
        // WGS button is left visible.
        cancelIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
               if (cancelIcon.getVisibility() == View.VISIBLE) {
                   targetIcon.setVisibility(View.INVISIBLE);
                   cancelIcon.setVisibility(View.INVISIBLE);
                   currentDataView.setVisibility(View.INVISIBLE);
                   wgsButton.setVisibility(View.VISIBLE);
                   currentPosition = null;
               }
            }} );
        // The WGS button starts a tile download task for the current map.
        wgsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
              startDownload();
            }
        });

        // Replaces any map listener set earlier. Each scroll or zoom posts updateCurrentInfo
        // through a Handler, so it runs later on the same looper thread instead of inside the
        // event callback.
        mapView.setMapListener(new MapListener()
        {

            @Override
            public boolean onScroll(ScrollEvent event) {
                if (updatingInfo == false)
                {
                    new Handler().post(new Runnable() {
                        public void run() {
                            updateCurrentInfo();
                        }});
                }
                return true;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                if (updatingInfo == false)
                {
                    new Handler().post(new Runnable() {
                        public void run() {
                            updateCurrentInfo();
                        }});
                }
                return false;
            }
        });

    }

    /**
     * Turns a rectangular Gauss-Kruger position (northing, zone, easting) into geographic
     * coordinates with the instance offsets. It then converts those coordinates with
     * Sk42ToWgsConverter and returns the WGS result as a GeoPoint. The results pass through float
     * before the GeoPoint is built.
     */
    public GeoPoint convertToGeoPoint(int spheroid, int northing,int zone,int easting, int index)
    {
        GaussKrugerPoint gausPoint = new GaussKrugerPoint(northing,zone,easting,true,offsetX,offsetY);
        gausPoint.convertToGeo();
        Sk42ToWgsConverter conv = new Sk42ToWgsConverter(gausPoint.latitude,gausPoint.longitude);
        conv.convertToWgs();
        float x = (float)conv.wgsX;
        float y = (float)conv.wgsY;
        return new GeoPoint(x,y);

    }


    /**
     * Draws point markers first, then the grid around the selected point. The grid uses
     * Activity_PointList.gridExtent as its radius in metres and gridType as its step in
     * kilometres.
     */
    public void redrawOverlays()
    {
        drawPointMarkers(pointNames,pointLats,pointLngs,markerType);
  // The grid is drawn only for a selected point with a non-empty X text.
  if (selectedIndex>=0 && selectedX!=null && selectedX.length()>0) drawGrid(Activity_PointList.gridExtent,selectedX, selectedZone, selectedY, 0,1,gridType);
    }

    /**
     * Each route becomes one red dashed polyline plus one marker per vertex, titled by the name at
     * the same position. routeNames must therefore match routes in shape. Both marker and line
     * lists are recreated, so markers and polylines from an earlier call are no longer tracked for
     * clearOverlays.
     */
    public void drawRoutes(ArrayList<ArrayList<LatLng>> routes, ArrayList<ArrayList<String>> routeNames)
    {
        int i, j;
        markers = new ArrayList<Marker>();
        polylines = new ArrayList<Polyline>();
        markers = new ArrayList<Marker>();
        mapView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        Bitmap bitmap = null;
        for (j = 0; j < routes.size(); j++) {
            GeoPoint[] routePoints = new GeoPoint[routes.get(j).size()];
            List<GeoPoint> routeGeoPoints = new ArrayList<GeoPoint>();
            Polyline polyline = new Polyline();
            for (i = 0; i < routes.get(j).size(); i++) {

                routePoints[i] = new GeoPoint(routes.get(j).get(i).latitude, routes.get(j).get(i).longitude);
                routeGeoPoints.add(routePoints[i]);
                // The marker icon is decoded again for every vertex and scaled to 85 percent of
                // its size.
                bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.logg);
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.85),
                            (int) (bitmap.getHeight() * 0.85), true);
                }
                Marker marker = new Marker(mapView);
                marker.setIcon(new BitmapDrawable(appContext.getResources(), bitmap));
                marker.setPosition(routePoints[i]);
                marker.setTitle(routeNames.get(j).get(i));
                marker.setAnchor(.5f, .5f);
                marker.setPanToView(false);
                // The index i restarts at 0 for each route, so markers of later routes are
                // inserted among earlier ones. Every marker still reaches the map in the loop
                // after this one.
                markers.add(i, marker);

                polyline.setPoints(routeGeoPoints);  // route polyline
                polyline.setColor(Color.RED);
                polyline.setWidth(2.5f);
                polyline.getOutlinePaint().setColor(Color.RED);
                polyline.getOutlinePaint().setStyle(Paint.Style.STROKE);
                polyline.getOutlinePaint().setPathEffect(new DashPathEffect(new float[]{20, 20}, 0));
                mapView.getOverlayManager().add(polyline);
                polylines.add(polyline);
            }
        }

        for (Marker rMk : markers)
            mapView.getOverlays().add(rMk);

        // When any route exists, the map zooms to 15 and centres on the first point of the first
        // route.
        if (routes.size() > 0) {
            mapController.setZoom(15);
            mapController.setCenter(new GeoPoint(routes.get(0).get(0).latitude, routes.get(0).get(0).longitude));
            mapView.invalidate();
        }
        mapView.invalidate();
    }


    /**
     * Draws a square grid of lines every gridRange kilometres around the point given as X, zone
     * and Y texts. Only steps of 1 or 2 draw anything: 0 or anything above 2 returns before the
     * try. Bad numeric text throws inside the try and is logged before the old grid is removed, so
     * the previous grid stays.
     */
    public void drawGrid(int radius, String xText, String zoneText, String yText, int index, int spheroid,int gridRange) {
        if (gridRange == 0) return;
        int realRange = (gridRange>2)?0:gridRange;
        int greyLevel = Color.argb(200, 20, 20, 20);
        if (gridRange > 2) return;
        try {
            int startX = 0, startY = 0, x, zone, y, rangeWidth;

            gridRange *= 1000;
            // Number of grid steps across the square. Radius 5000 and a 1 km step give 10 steps
            // and 11 lines each way.
            int nExtents = 2 * radius / gridRange;
            x = Integer.parseInt(xText);
            zone = Integer.parseInt(zoneText);
            y = Integer.parseInt(yText);
            // Rounds the centre to the nearest kilometre: 5432600 gives (5432600+500)/1000 = 5433.
            startX = (x + 500) / 1000;
            startY = (y + 500) / 1000;
            int remainder = 0;

            // The 2-km grid starts on even kilometres: an odd kilometre moves down by one.
            if (realRange == 2) {
                remainder = startX % 2;
                if (remainder ==1 ) startX--;
                remainder = startY % 2;
                if (remainder ==1 ) startY--;
            }

            // lower-left corner of the grid in metres
            startX = startX * 1000 - radius;
            // X is moved down by the full radius, but Y only by whole steps. With radius 5000 and
            // step 2000, nExtents is 5, so X starts 5000 m and Y starts 4000 m below the rounded
            // centre.
            startY = startY * 1000 - nExtents / 2 * gridRange;

            rangeWidth = gridRange * nExtents;
            // The previous grid lines come off before the new ones go on, so repeated calls do not
            // stack grids.
            mapView.getOverlayManager().removeAll(gridLines);
            gridLines.clear();
            // Row i holds two line endpoints. Entries 0 and 1 run along X at Y offset i, and
            // entries 2 and 3 run along Y at X offset i. The zone stays fixed for every point.
            GeoPoint geoPoints[][] = new GeoPoint[nExtents + 1][4];

            for (int i = 0; i < nExtents + 1; i++) {
                // Only the endpoints are converted. Each grid line is then drawn as a straight
                // segment between its two WGS endpoints.
                geoPoints[i][0] = convertToGeoPoint(spheroid, startX, zone, startY + i * gridRange, index);
                geoPoints[i][1] = convertToGeoPoint(spheroid, startX + rangeWidth, zone, startY + i * gridRange, index);
                geoPoints[i][2] = convertToGeoPoint(spheroid, startX + i * gridRange, zone, startY, index);
                geoPoints[i][3] = convertToGeoPoint(spheroid, startX + i * gridRange, zone, startY + rangeWidth, index);
            }

            for (int i = 0; i <= nExtents; i++) {
                List<GeoPoint> gridPoints = new ArrayList<GeoPoint>();
                gridPoints.add(0, geoPoints[i][0]);
                gridPoints.add(1, geoPoints[i][1]);
                Polyline polyLine = new Polyline();
                polyLine.setPoints(gridPoints);
                polyLine.setColor(greyLevel);
                polyLine.setWidth(1.5f);
                mapView.getOverlayManager().add(polyLine);
                gridLines.add(polyLine);

                gridPoints = new ArrayList<GeoPoint>();
                gridPoints.add(0, geoPoints[i][2]);
                gridPoints.add(1, geoPoints[i][3]);
                polyLine = new Polyline();
                polyLine.setPoints(gridPoints);
                polyLine.setColor(greyLevel);
                polyLine.setWidth(1.5f);
                mapView.getOverlayManager().add(polyLine);
                gridLines.add(polyLine);
            }
        } catch (Exception e) {
            Log.e("OffLineMap Net", e.toString());
        }
    }

    /**
     * Empties the track and takes every track segment off the map. It also clears infoView and
     * removes the tapped-position marker. resetTrack and setInfoView must have run first, since
     * both lists and infoView are used without a null check.
     */
    public void clearTrack()
    {
        if (trackPoints.isEmpty() == false)
            trackPoints.removeAll(trackPoints);
        if (trackOverlays.isEmpty() == false) {
            for (Polyline p : trackOverlays)
                mapView.getOverlayManager().remove(p);
            trackOverlays.removeAll(trackOverlays);
        }
        infoView.setText("");
        if (positionMarker != null)
            positionMarker.remove(mapView);
        mapView.invalidate();
    }

    /**
     * Summarises the track as total length in kilometres and the bearing of its last leg in angle
     * units. It reads the trackPoints field, which callers pass as the argument anyway, and
     * returns an empty string for fewer than two points. For example, 1234 m and a last leg of 45
     * degrees with no convergence and milRange 60 give "D:1.234km" and 750, printed 07-50.
     */
    String describeTrack(List<LatLng> points)
    {
        String res = "";
        if (trackPoints == null || trackPoints.size() < 2)
            return res;
        GeoPointConverter gpConv = new GeoPointConverter(trackPoints.get(0).latitude,trackPoints.get(0).longitude,false,0,0);
        gpConv.convert();
        // The projector is built from the first track point's rectangular coordinates, with its
        // zone given for both zone arguments. Its convergence, in radians, is turned into degrees;
        // if the projection fails, the correction stays 0.
        GaussKrugerProjector proj = new GaussKrugerProjector(gpConv.northing,gpConv.zone,gpConv.easting,gpConv.zone);
        proj.forceRecalc=true;
        proj.project();
        double conv=0;
        if (proj.isProjected())
            conv = proj.convergence*180/Math.PI;
        double dist = SphericalUtil.computeLength(trackPoints);
        // The heading of the last leg has the convergence subtracted, then is moved into 0 to 360
        // like the other azimuths.
        double azim = SphericalUtil.computeHeading(trackPoints.get(trackPoints.size()-2),trackPoints.get(trackPoints.size()-1))-conv;
        if (azim<0) azim+=360;
        int milAz = (int)(azim * milRange * 100.0 / 360.0);
        res = String.format("D:%.3fkm, %s:%02d-%02d",(float)dist/1000, appContext.getResources().getString(R.string.DU),milAz/100,milAz%100);
        return res;
    }

    /**
     * Returns the names, not paths, of the non-hidden files directly in archiveDirectory whose
     * names end in .mbtiles in any letter case. It returns null when the directory is unset,
     * empty, missing or unlistable, and an empty list when it holds no archives. After an
     * exception it returns whatever was gathered so far.
     */
    public ArrayList<String> listArchives()
    {
        if (archiveDirectory==null || archiveDirectory.isEmpty())
            return null;
        ArrayList<String> result = new ArrayList<String>();
        try {
            File dirInfo = new File(archiveDirectory);
            if (dirInfo.exists() == false)
                return null;
            File[] contents = dirInfo.listFiles();
            if (contents == null) return null;
            for (File f : contents) {
                if (f.isDirectory() == true)
                    continue;
                String lcName = f.getName().toLowerCase();
                if (f.isHidden())
                    continue;
                if (lcName.endsWith(".mbtiles")) {
                    result.add(f.getName());
                }
            }
        }
        catch (Exception e)
        {
            Log.e("Task Err.",e.toString());
        }
        return result;
    }

    /**
     * Needs mapController, so loadArchive must already have run.
     */
    public void centerOn(double latitude, double longitude) {

        mapController.setCenter(new GeoPoint(latitude, longitude));
        mapView.invalidate();
    }

// 	item selection from spinner
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Builds the full path from the shared directory and the chosen name. It loads the
        // archive, redraws markers and grid, re-adds the tap overlay and saves the name under
        // "Atlas". commit writes the preference synchronously.
        if (archiveNames != null && pos < archiveNames.size()) {
            String archive = archiveDirectory + "/" + archiveNames.get(pos);
            loadArchive(archive);
            redrawOverlays();
            updateTapOverlay();
            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
            prefsEditor.putString("Atlas", archiveNames.get(pos));
            prefsEditor.commit();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
// Do nothing.
    }


    public void redrawPoints()
    {
        drawPointMarkers(pointNames, pointLats,pointLngs,markerType);
    }


    /**
     * Undoes one tap. With n points there are n-1 segments, so removing the last point and the
     * last segment keeps them paired. When the list holds one point there is no segment to remove.
     * The summary is recomputed afterwards and becomes empty below two points.
     */
    public void removeLastPoint()
    {
        if (trackPoints.isEmpty() == false)
            trackPoints.remove(trackPoints.size()-1);
        if (trackOverlays.isEmpty() == false) {
            mapView.getOverlayManager().remove(trackOverlays.get(trackOverlays.size()-1));
            trackOverlays.remove(trackOverlays.size()-1);
        }
        if (infoView != null)
            infoView.setText(describeTrack(trackPoints));
        if (positionMarker != null)
            positionMarker.remove(mapView);
        mapView.invalidate();
    }

    /**
     * Removes only what drawRoutes added, the route polylines and vertex markers. Point markers,
     * grid lines and track segments stay.
     */
    public void clearOverlays()
    {
        int j = 0;
        if (polylines!=null) {
            for (j=0;j<polylines.size();j++)
                    mapView.getOverlayManager().remove(polylines.get(j));
            polylines.removeAll(polylines);
        }
        if (markers != null && markers.isEmpty() == false) {
            for (j = 0; j < markers.size(); j++)
                markers.get(j).remove(mapView);
            markers.removeAll(markers);
        }


    }

    /**
     * Static, so the directory is shared by every instance and read by listArchives and
     * onItemSelected.
     */
    public void setArchiveDirectory(String directory)
    {
        archiveDirectory = directory;
    }

    public void setInfoView(TextView infoView, int coordFormat)
    {
        this.infoView = infoView;
        coordinateFormat = coordFormat;

    }
    public void setMapView(MapView mapView)
    {
        // Turning off the data connection means tiles come only from the loaded archive.
        this.mapView = mapView;
        this.mapView.setUseDataConnection(false);

    }

    /**
     * Only the removal depends on an existing tapOverlay. Whenever mapView is set, a fresh
     * TapOverlay is appended to the end of the overlay list, after markers and lines added
     * earlier.
     */
    public void updateTapOverlay()
    {
        if (tapOverlay != null)
            if (mapView !=null) mapView.getOverlays().remove(tapOverlay);
            if (mapView !=null) mapView.getOverlays().add(tapOverlay = new TapOverlay(appContext));

    }

//  archive spinner setup
    public void setArchiveSpinner(Spinner archiveSpinner)
    {
        this.archiveSpinner = archiveSpinner;
        archiveNames = listArchives();
        if (archiveNames != null && archiveNames.size() > 1) {
            archiveSpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_spinner_dropdown_item, archiveNames);
            archiveSpinner.setAdapter(adapter);
            int i = 0;
            for (i = 0; i < archiveNames.size(); i++)
                if (archiveNames.get(i).equals(selectedArchive)) {
                    archiveSpinner.setSelection(i);
                    break;
                }
            new Handler().postDelayed(reattachSelectionListener,550);
        } else
            archiveSpinner.setVisibility(View.GONE);


    }
  final Runnable reattachSelectionListener = new Runnable() {
        @Override
        public void run() {
            archiveSpinner.setOnItemSelectedListener(instance);
        }
    };

// Tile provider method
    public boolean loadArchive(String path)
    {
        String fName = path.toLowerCase();
        if (fName.contains(".")==false)
            return false;
        String extension =fName.substring(fName.lastIndexOf(".")+1);
        if (extension.length() == 0) return false;
        if (ArchiveFileFactory.isFileExtensionRegistered(extension) == true) {
            if (extension.contains("mbtiles")) {
                try {
                    mapView.setUseDataConnection(false);
                    File archiveFile = new File(path);
                    if (archiveFile.exists() == true) {
                        // The provider reads tiles only from this one file.
                        OfflineTileProvider tileProvider = new OfflineTileProvider(new SimpleRegisterReceiver(appContext), new File[]{archiveFile});
                        // The previous archive's tiles overlay leaves the list; the new one joins it below.
                        mapView.getOverlays().remove(mapView.getOverlayManager().getTilesOverlay());
                        mapView.setTileProvider(tileProvider);
                        mapView.invalidate();
                        selectedArchive = archiveFile.getName();

                    } else {
                        Log.e("OFFLINE", "no Archive");
                        return false;
                    }

                } catch (Exception e) {
                    Log.e("OFFLINE Err", e.toString());
                }
            }
        }
        // The overlays other than the tiles are added for the first archive only (mapController is
        // set below); updateTapOverlay replaces the tap overlay.
        boolean first = mapController == null;
// add tapOverlay
            if (first) mapView.getOverlays().add(tapOverlay = new TapOverlay(appContext));
            RotationGestureOverlay rotationOverlay = new RotationGestureOverlay(mapView);
            rotationOverlay.setEnabled(true);
        if (first) mapView.getOverlays().add(rotationOverlay);

        // The tiles overlay of the current provider is appended on every load, and the removal
        // above takes the previous one out on the next load.
        TilesOverlay tilesOverlay = mapView.getOverlayManager().getTilesOverlay();
            tilesOverlay.setLoadingBackgroundColor(android.R.color.black);
           tilesOverlay.setLoadingLineColor(Color.argb(255,20,200,0));
            mapView.getOverlays().add(tilesOverlay);
            // These calls set the loading line colour again on the same overlay, so the colour set
            // here is the one kept.
            mapView.getOverlayManager().getTilesOverlay().setLoadingBackgroundColor(android.R.color.black);
            mapView.getOverlayManager().getTilesOverlay().setLoadingLineColor(Color.argb(255,0,255,0));
            CompassOverlay compassOverlay = new CompassOverlay(appContext, new InternalCompassOrientationProvider(appContext), mapView);
            if (first) compassOverlay.enableCompass();
            if (first) mapView.getOverlays().add(compassOverlay);
            MyLocationNewOverlay myLocationOverlay = new MyLocationNewOverlay(mapView);
            if (first) myLocationOverlay.enableMyLocation();
            if (first) mapView.getOverlays().add(myLocationOverlay);

            DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
            ScaleBarOverlay scaleBarOverlay = new ScaleBarOverlay(mapView);
            scaleBarOverlay.setCentred(true);
            // Centred, with the offset set to half the screen width in pixels and 10 pixels down.
            scaleBarOverlay.setScaleBarOffset(dm.widthPixels/2,10);

            if (first) mapView.getOverlays().add(scaleBarOverlay);
            CopyrightOverlay copyrightOverlay = new CopyrightOverlay(appContext);
            if (first) mapView.getOverlays().add(copyrightOverlay);
            mapView.setBuiltInZoomControls(true);
            mapView.setMultiTouchControls(true);

            // From here on, methods that need mapController can run, and later loads skip the
            // first-only overlays.
            mapController = (MapController) mapView.getController();

            mapView.setBuiltInZoomControls(true);
            mapView.setMultiTouchControls(true);
            mapView.setClickable(true);
        return true;
    }


   /**
    * Removes the previous point markers, then draws one marker per name unless any of the three
    * lists is null or empty. On that early return the map is not recentred. lats and lons must
    * hold at least as many entries as names. The icon follows the markerType field: 3 draws a
    * numbered label in the point's colour from pointColors, 1 a green marker, anything else a red
    * one. The map then zooms to 12 on the first point, which needs mapController.
    */
   public void drawPointMarkers(ArrayList<String> names ,ArrayList<Float> lats, ArrayList<Float> lons, int imgType)
   {
       int i;
       //remove present markers
       if (pointMarkers != null)
       {
           Set<Integer> ids =  pointMarkers.keySet();
           for (Integer pId : ids)
               pointMarkers.get(pId).remove(mapView);

       }
       //no marker to draw, leaving
       if (names == null || names.isEmpty() == true || lats == null || lats.isEmpty() == true || lons == null || lons.isEmpty() == true)
           return;

       pointMarkers = new HashMap<Integer,Marker>();
       for (i = 0; i < names.size(); i++) {
           if (i == 0)
               firstPoint = new GeoPoint(lats.get(0),lons.get(0));
           Bitmap bitmap = null;
           if (markerType == 3) // draw numbers
             bitmap = new TextBitmapLabel(appContext, "" + (i+1),pointColors.get(i)).createBitmap();
           else if (markerType == 1)
            bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.greenmarker);
           else// standard
               bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.redmarker_y);

           if (bitmap != null) {
               // Icons are scaled to 80 percent of their decoded size.
               bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * .8),
                       (int) (bitmap.getHeight() * .8), true);
           }
           Marker marker = new Marker(mapView);
            marker.setIcon(new BitmapDrawable(appContext.getResources(), bitmap));
           marker.setPosition(new GeoPoint(lats.get(i),lons.get(i)));
          PointBubble bubble = new PointBubble(i, mapView);
           String snippet = null;
          // Bubbles are titled with the one-based number and name, like "1. Hill". The description
          // is null, so onOpen hides that label.
          bubble.setContent((i+1)+". "+names.get(i), snippet);
           marker.setInfoWindow(bubble);
           // The click only opens a closed bubble, and returning true marks the click handled.
           marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
               @Override
               public boolean onMarkerClick(Marker marker, MapView mapView) {
                   if (marker.getInfoWindow().isOpen() == false) {
                       marker.showInfoWindow();
                   }
                   return true;
               }
           });

           pointMarkers.put(Integer.valueOf(i),marker);
           mapView.getOverlays().add(marker);
       }
       mapController.setZoom(12);
       mapController.setCenter(firstPoint);
       mapView.invalidate();

   }

   /**
    * Info window for a point marker, remembering its point index. A click or long click on the
    * title or description calls openPoint, which closes the window and logs the index.
    */
   class PointBubble extends MarkerInfoWindow implements View.OnClickListener, View.OnLongClickListener {

       private String description;
       private String title;
       int pointIndex;
       PointBubble(int index, MapView mapView) {
           super(R.layout.bonuspack_bubble, mapView);
           pointIndex = index;


           description = "";
           title = "";

       }

       @Override
       public void onClose() { }

       @Override
       public void onOpen(Object item) {
           TextView titleLabel = mView.findViewById(R.id.bubble_title);
           TextView descriptionLabel = mView.findViewById(R.id.bubble_description);
           titleLabel.setOnClickListener(this);
           descriptionLabel.setOnClickListener(this);
           titleLabel.setOnLongClickListener(this);
           descriptionLabel.setOnLongClickListener(this);
           String text = null;
           if (title != null) {
               titleLabel.setText(title);
               titleLabel.setTypeface(null, Typeface.BOLD);
           }
           text = description;
           // A null description hides the description label; any non-null text, even empty, is
           // shown.
           if (text != null){
               descriptionLabel.setText(text);
           }else
               descriptionLabel.setVisibility(View.GONE);
       }

       void openPoint(int id)
       {
           close();
           Log.e("Open Activity", "Point Id " + id);


       }

       void setContent(String ptitle,String pdescription)
       {
           title = ptitle;
           description = pdescription;
       }


       @Override
       public void onClick(View view) {
           Log.e("Click on IW of Marker",""+pointIndex);
           if (pointIndex>= 0)
           openPoint(pointIndex);
       }

       @Override
       public boolean onLongClick(View view) {
           if (pointIndex>= 0)
           openPoint(pointIndex);
           return false;
       }
   }

    /**
     * Each gesture schedules handleTap 150 ms later on the current looper and returns false, so
     * the map and other overlays still receive the same gesture.
     */
    class TapOverlay extends Overlay
    {
        // guards against handling overlapping taps
        boolean handlingTap = false;
        public TapOverlay(Context ctx)
        {
            super(ctx);
        }

         @Override
            public boolean onDoubleTap(MotionEvent event, final MapView mapView) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        handleTap(event) ;}
                },150);
                return false;

            }

            @Override
            public boolean onLongPress(MotionEvent event, MapView mapView) {
       new Handler().postDelayed(new Runnable() {
                public void run()
                  {
                      handleTap(event) ;
                  }
                },150);
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        handleTap(event) ;}
                },150);
                return false;
            }

              /**
               * Converts the tapped pixel to a map position and closes open info windows. It
               * formats the position in the chosen coordinate format and moves the position marker
               * there. In map mode, with distance measuring on, it also adds a track leg.
               * handlingTap makes a tap arriving while one is being handled return at once; it is
               * cleared on both normal exits.
               */
              void handleTap(MotionEvent e)
            {
                GeoPoint p;
                if (handlingTap ==true)  return;
                handlingTap = true;

                p = (GeoPoint)mapView.getProjection().fromPixels((int)e.getX(),(int)e.getY());
                InfoWindow.closeAllInfoWindowsOn(mapView);
                String coords = "";
                String addrText = "";
                String coordSystem = "CK-42";
                String navTask = "";

                // Format 1 fills the rectangular CK-42 texts and, in mode 0, the point-list edit
                // fields. Format 2 fills the UTM texts. Any other value leaves coords, addrText
                // and navTask empty.
                if (coordinateFormat== 2) coordSystem = "UTM";
                // Negative longitudes are moved into 0 to 360 before either conversion, as in
                // updateCurrentInfo.
                double lngBuff = (p.getLongitude()<0)?p.getLongitude()+360:p.getLongitude();

                if (coordinateFormat == 1) {
                    GeoPointConverter gpConv = new GeoPointConverter(p.getLatitude(), lngBuff, false, offsetX, offsetY);
                    gpConv.convert();
                        coords = String.format("%s     X:%07d Y: %02d %06d", coordSystem, gpConv.northing,gpConv.zone,gpConv.easting%1000000);
                    addrText = String.format("%s:%06f   %s:%06f",appContext.getResources().getString(R.string.Lat), gpConv.sk42Latitude,appContext.getResources().getString(R.string.Lng), gpConv.sk42Longitude);
                        navTask = String.format("%s     X:%07d Y: %02d %06d", coordSystem, gpConv.northing,gpConv.zone,gpConv.easting%1000000) + System.getProperty("line.separator") + String.format("%s:%06f   %s:%06f",appContext.getResources().getString(R.string.Lat), gpConv.sk42Latitude,appContext.getResources().getString(R.string.Lng), gpConv.sk42Longitude);
                    if (mode == 0)
                    {
                        pointListActivity.markCoordsRed();
                       pointListActivity.xEdit.setText(String.format("%07d",gpConv.northing));
                       pointListActivity.zoneEdit.setText(String.format("%02d",gpConv.zone));
                       pointListActivity.yEdit.setText(String.format("%06d",gpConv.easting%1000000));

                    }

                }

                if (coordinateFormat == 2) {
                    UtmConverter conv = new UtmConverter(p.getLatitude(), lngBuff);
                    if (conv.convert() == true) {

                        // Adding 0.5 before the int cast rounds non-negative values to the nearest
                        // metre; 412345.6 becomes 412346.
                        coords =  String.format("UTM  N:%07d  E:%06d  %02d%s",(int)(conv.northing+0.5),(int)(conv.easting+0.5),conv.zone,conv.zoneLetter);
                        addrText = String.format("%s:%06f   %s:%06f",appContext.getResources().getString(R.string.Lat), p.getLatitude(),appContext.getResources().getString(R.string.Lng), p.getLongitude());
                        navTask = String.format("UTM  N:%07d  E:%06d  %02d%s",(int)(conv.northing+0.5),(int)(conv.easting+0.5),conv.zone,conv.zoneLetter) + System.getProperty("line.separator")+String.format("%s:%06f   %s:%06f",appContext.getResources().getString(R.string.Lat), p.getLatitude(),appContext.getResources().getString(R.string.Lng), p.getLongitude());
                        if (mode == 0)
                        {
                            pointListActivity.markCoordsRed();
                        }
                    }
                }

                //place point marker with popup text
                if (positionMarker != null) positionMarker.remove(mapView);
                Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.curr_place);
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 1.0),
                            (int) (bitmap.getHeight() * 1.0), true);
                }
                positionMarker = new Marker(mapView);
                positionMarker.setIcon(new BitmapDrawable(appContext.getResources(), bitmap));
                positionMarker.setPosition(p);
                positionMarker.setTitle(coords);
                positionMarker.setSnippet(addrText);
                positionMarker.setPanToView(false);
               mapView.getOverlays().add(positionMarker);
                // The track grows only in map mode with the distance toggle checked. A tap on
                // exactly the last track point returns early, leaving infoView as it was.
                if (mode == 1 && mapActivity.distanceToggle.isChecked() == true)
                {
                    LatLng locPoint = new LatLng(p.getLatitude(),p.getLongitude());
                    if (trackPoints.size() > 0 && trackPoints.get(trackPoints.size()-1).equals(locPoint)) {
                        handlingTap = false;
                        return;// not adding duplicate point
                    }
                    trackPoints.add(locPoint);
                    // From the second point on, each tap draws one segment from the previous
                    // point. navTask is then replaced by the track summary from describeTrack.
                    if (trackPoints.size() > 1) {
                        GeoPoint ptA = new GeoPoint(trackPoints.get(trackPoints.size() - 2).latitude, trackPoints.get(trackPoints.size() - 2).longitude);
                        navTask = describeTrack(trackPoints);
                        Polyline trackLine = new Polyline();
                        trackLine.addPoint(ptA);
                        trackLine.addPoint(p);
                        trackLine.setColor(trackColor);
                        trackLine.setWidth(trackWidth);
                        mapView.getOverlayManager().add(trackLine);
                        mapView.invalidate();
                        trackOverlays.add(trackLine);
                    }

                }

                if (infoView!= null) infoView.setText(navTask);
                handlingTap = false;
            }
    }

    /**
     * Starts an empty track by replacing both lists. Segments already on the map are left there.
     */
    public void resetTrack()
    {
        trackPoints = new ArrayList<LatLng>();
        trackOverlays = new ArrayList<Polyline>();
    }

        }
