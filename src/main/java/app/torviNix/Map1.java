/*
 * Shows one map engine picked by MapService (0 Google, 2 ArcGIS, 3 Mapbox, 4 offline archive)
 * beside a GPS logger panel, and swiping the header swaps the two. onCreate loads saved points and
 * settings and builds the map and the panel. The Google and ArcGIS setup then draws saved points
 * and an optional kilometre grid. A map tap either prints converted coordinates or, with the
 * distance toggle on, appends to seven parallel measurement lists that the drawing, distance and
 * undo methods keep equal in length. Picking a stored track loads it through TrackerDbHelper and
 * draws its GPS runs, and the panel also saves, stops, deletes and shares tracks.
 */
package app.torviNix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.PointCollection;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.view.Callout;
import com.esri.arcgisruntime.mapping.view.DefaultMapViewOnTouchListener;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.symbology.TextSymbol;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.mapbox.mapboxsdk.Mapbox;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.geo.GaussKrugerPoint;
import app.geo.Sk42ToWgsConverter;
import app.geo.TextBitmapLabel;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import maps.MapData;
import com.google.android.gms.maps.UiSettings;
import maps.OnMapLoadListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import app.offline.OfflineMapManager;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Map screen with the GPS logger panel.
 *
 */
public class Map1 extends FragmentActivity implements View.OnTouchListener,
		GoogleMap.OnMapClickListener, View.OnClickListener, GoogleMap.OnMapLongClickListener,
		AdapterView.OnItemSelectedListener, OnMapReadyCallback, OnMapLoadListener
{

	/**
	 * Start and end of the schedule window being edited or shown, in Unix seconds, compared with
	 * currentTimeMillis()/1000. Both text watchers and saveTracker act only when 0 < startTime <
	 * endTime. The fields are static, so any other instance of this activity shares them.
	 */
	static long startTime, endTime;
	private static final PatternItem dot = new Dot();
	private static final PatternItem gap = new Gap(15);
	private static final PatternItem dash = new Dash(20);
	private static final List<PatternItem> dashDotPattern = Arrays.asList(
			dash, dot);
	/**
	 * A 20 px dash followed by a 15 px gap; trackUpdater draws stored GPS runs on the Google map
	 * with this pattern.
	 */
	private static final List<PatternItem> dashedPattern = Arrays.asList(
			dash, gap);

	public TextView coordText;
	SharedPreferences prefs = null;

	/**
	 * Saved points loaded by loadPrefs, kept as parallel lists: entry kk of names, latitudes,
	 * longitudes and colours describes the point numbered kk+1 on the map. A latitude or longitude
	 * of exactly 0 marks a point without coordinates, and the drawing code skips it.
	 */
	public ArrayList<String> pointNames = null;
	public ArrayList<Float> pointLats = null;
	public ArrayList<Float> pointLngs = null;
	public ArrayList<Integer> pointColors;

	public int pointCount;

	/**
	 * Map engine used by onCreate: 2 ArcGIS, 3 Mapbox, 4 offline archive. Any other value inflates
	 * the Google layout, but only 0 requests a Google map, and 1 only sizes views.
	 */
	int mapService;
	int colorScheme;
	/**
	 * mapType picks the basemap of the active engine and whether drawing colours are light or
	 * dark. markerType picks the saved-point icon: 0 the default marker or the 'a' image, 1 green,
	 * 2 red, 3 a numbered colour label.
	 */
	public int mapType, markerType;
	/**
	 * gridType 1 or 2 is the grid step in kilometres, and 0 turns the grid off; drawnPoints counts
	 * saved points put on the map.
	 */
	public int gridType, drawnPoints;
	/**
	 * Offsets read from the dX and dY preferences and passed unchanged to every coordinate
	 * converter in this class.
	 */
	public int offsetX = 0;
	public int offsetY = 0;

	TextView nameLabel, startLabel, endLabel, periodLabel, countLabel;
	EditText nameEdit, periodEdit, countEdit;
	CheckBox nowCheck;
	Spinner trackSpinner;
	TextView startTimeText, endTimeText;
	ImageView sendDataImage;

	ListView trackList;
	TrackLogAdapter trackAdapter;
	ArrayList<String> trackNames;
	/**
	 * Points of the stored track chosen in the spinner, with parallel times in Unix seconds, still
	 * times, path lengths and no-GPS flags. These list objects are created once in
	 * setupTrackerPanel and shared with trackAdapter, so the code empties and refills them in
	 * place rather than replacing them.
	 */
	public ArrayList<LatLng> trackPoints;
	public ArrayList<Long> trackTimes;
	ArrayList<Integer> trackStillTimes, trackPathLengths;
	/**
	 * A value of 1 marks a point logged without a fix; such points are not drawn and split the
	 * track into separate runs.
	 */
	public ArrayList<Integer> trackNoGpsFlags;
	/**
	 * Google markers and lines drawn by trackUpdater for the stored track, kept so onItemSelected
	 * can remove them before the next selection is drawn.
	 */
	ArrayList<Marker> pointMarkers;
	ArrayList<com.google.android.gms.maps.model.Polyline> routeLines;

	LatLng center;
	ViewFlipper flipper;

	ImageView gpsImage, sendMapImage;
	ArrayAdapter<String> trackSpinnerAdapter;
	Button startButton, endButton, saveButton, stopButton, deleteTrackButton;
	LinearLayout trackerPanel;
	Context appContext, dialogContext;
	CountFromPeriodWatcher countWatcher;
	PeriodFromCountWatcher periodWatcher;
	public com.mapbox.mapboxsdk.maps.MapView mapboxView;
	app.map.mapbox.MapController mapboxController;
	OfflineMapManager offlineManager;
	/**
	 * Pixel size of the default display, read once by readScreenSize and used for all layout
	 * arithmetic.
	 */
	public int screenWidth, screenHeight;
	int headerHeight;

	private GoogleMap googleMap;
	public CheckBox distanceToggle;
	LinearLayout mapTopLayout, mapBottomLayout;
	ImageButton deleteButton;
	RelativeLayout arcMapContainer, firstRow, secondRow;

	MapView arcMapView;
	ArcGISMap arcMap;
	SpatialReference spatialRef;
	private LocationDisplay locationDisplay;
	public String xText, yText, zText;
	/**
	 * Index of the first saved point with both coordinates non-zero, or -1. It centres the first
	 * view, and -1 keeps drawSavedPoints from drawing the Google grid.
	 */
	public int firstPointIndex;
	/**
	 * Google polyline of the measured route; redrawGoogleTrack removes it before drawing a new
	 * one, so at most one is on the map.
	 */
	com.google.android.gms.maps.model.Polyline trackRoute;
	/**
	 * Marker of the last tapped spot on the Google map; handleMapTap removes it before adding the
	 * next one.
	 */
	Marker positionMarker;

	int mapWidth, mapHeight;

	/**
	 * Measured route, one entry per tapped point in each of seven lists: grid northing, zone,
	 * easting mod 1000000, latitude, longitude, flag and segment metres. Taps append to all of
	 * them, CancelLast removes from all of them and initLists replaces all of them, so indexes
	 * line up across the lists.
	 */
	public ArrayList<Integer> northings = null;
	public ArrayList<Integer> zones = null;
	public ArrayList<Integer> eastings = null;
	public ArrayList<Float> trackLats = null;
	public ArrayList<Float> trackLngs = null;
	public ArrayList<Integer> pointFlags = null;
	/**
	 * Entry i is the distance in whole metres from point i-1 to point i, and 0 for the first
	 * point; showDistance reads a negative entry as an error code.
	 */
	ArrayList<Integer> segmentDistances = null;

	/**
	 * ArcGIS overlays: labelOverlay and trackOverlay hold the stored track's numbers and lines,
	 * trackOverlay also holds the measured route, and positionOverlay holds the last tap marker.
	 */
	GraphicsOverlay labelOverlay, trackOverlay, positionOverlay;
	float totalDistance;
	boolean gpsOn, isPortrait;
	Callout callout;
	/**
	 * Heading of the last measured segment, in units where a full turn is bduFactor*100;
	 * showDistance prints it as two two-digit groups.
	 */
	int azimuth;
	/**
	 * Units per full circle divided by 100: 60 when the PrefBDU preference is 0, otherwise 64.
	 */
	public int bduFactor;

	LinearLayout dataPanel, mapLayout, topBar, mapContainer, trackerContainer,
			mapTopPanel;
	RelativeLayout imageLayout;
	TextView hintText;
	/**
	 * X of the last ACTION_DOWN on the header, compared with the X of ACTION_UP to tell the swipe
	 * direction.
	 */
	float touchStartX;

	/**
	 * Order matters here. The point lists exist before clearPoints and loadPrefs fill them, and
	 * loadPrefs sets mapService before the engine branches read it. setupTrackerPanel runs before
	 * applyColorScheme, which colours the panel's views. An exception anywhere in the try block is
	 * only logged, so a failure leaves the screen set up as far as the step that threw.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.map_tracker);

		try {
			appContext = this;
			pointNames = new ArrayList<String>();
			pointLngs = new ArrayList<Float>();
			pointLats = new ArrayList<Float>();
			pointColors = new ArrayList<Integer>();
			readScreenSize();
			clearPoints();
			loadPrefs();

			imageLayout = findViewById(R.id.MT_LayoutImg);
			flipper = findViewById(R.id.MT_flipper);
			mapContainer = findViewById(R.id.MT_MapL);
			trackerContainer = findViewById(R.id.MT_TrackerL);

			hintText = findViewById(R.id.MT_hint);
			findViewById(R.id.MT_line).setBackgroundColor(Color.BLACK);
			// The header is 6% of the height in portrait and 11% of the width in landscape; a
			// 1080x1920 portrait screen gives int(1920*0.06) = 115 px.
			if (screenHeight > screenWidth)
				headerHeight = (int) (screenHeight * 0.06);
			else
				headerHeight = (int) (screenWidth * 0.11);
			imageLayout.getLayoutParams().height = headerHeight;
			imageLayout.setOnTouchListener(this);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Each engine branch inflates its own layout into mapContainer and binds topBar and
			// coordText from it. The later if blocks bind the distance toggle, delete button and
			// panels for the same mapService value, so both parts must agree on it.
			if (mapService == 2) {

				View arcLayout = inflater.inflate(R.layout.activity_map1esri, null);
				mapContainer.addView(arcLayout);
				mapLayout = findViewById(R.id.Map1Arc_ML);
				topBar = findViewById(R.id.MainMap_LayotArcTop);
				coordText = findViewById(R.id.mapArc_lab);
				int iconWidth;

				// Icons are 7.5% of the shorter screen side, so a 1080x1920 screen gives 81 px in
				// either orientation.
				if (screenWidth < screenHeight)
					iconWidth = (int) (0.075 * screenWidth);
				else
					iconWidth = (int) (0.075 * screenHeight);

				gpsImage = findViewById(R.id.imgGPS);
				gpsImage.setOnClickListener(this);
				gpsImage.setImageAlpha(120);// 0...255
				gpsImage.getLayoutParams().width = iconWidth;
				gpsImage.getLayoutParams().height = iconWidth;

				sendMapImage = findViewById(R.id.imgSend);
				sendMapImage.setOnClickListener(this);
				sendMapImage.getLayoutParams().width = iconWidth;
				sendMapImage.getLayoutParams().height = (int) (0.9 * iconWidth);
			} else if (mapService == 3) {
				Mapbox.getInstance(this, "YOUR_MAPBOX_ACCESS_TOKEN");
				View mapboxLayout = inflater.inflate(R.layout.content_mapbox, null);
				mapContainer.addView(mapboxLayout);
				topBar = findViewById(R.id.MainMap_LayotMBTop);
				coordText = findViewById(R.id.mapMB_lab);
				mapboxView = findViewById(R.id.mapView);
				// The Mapbox MapView must receive onCreate with the saved state; the lifecycle
				// overrides below forward the remaining calls while mapboxView is non-null.
				mapboxView.onCreate(savedInstanceState);
				// mapType 0 selects the streets style, and any other value selects the
				// satellite-streets style.
				if (mapType == 0)
					mapboxView.setStyleUrl("mapbox://styles/mapbox/streets-v10");
				else
					mapboxView.setStyleUrl("mapbox://styles/mapbox/satellite-streets-v10");
				mapboxController = new app.map.mapbox.MapController(1, this);
				// Mapbox hands the map to the controller asynchronously, once it has loaded.
				mapboxView.getMapAsync(mapboxController);
			} else if (mapService == 4) {
				org.osmdroid.config.Configuration.getInstance().setOsmdroidBasePath(new File(Main.appFolder
						+ "/OffLineMaps"));

				View layoutOffLine = inflater.inflate(
						R.layout.content_offline_atlas, null);
				mapContainer.addView(layoutOffLine);

				topBar = findViewById(R.id.OffAtlas_LayotMBTop);
				coordText = findViewById(R.id.OffAtlas_lab);
				deleteButton = findViewById(R.id.OffAtlasBtDelete);
				deleteButton.setOnClickListener(this);
				distanceToggle = findViewById(R.id.OnDistOffAtlas);

				String atlasFolder = Main.appFolder + "/OffLineMaps";
				// These two keys come from the default preferences, not from the file opened in
				// loadPrefs. The stored folder replaces the default only when MapFolder is not "0"
				// and the stored path is non-empty.
				String path = PreferenceManager.getDefaultSharedPreferences(Map1.this).getString(
						"SelectedAtlasFolder", "");
				if (!PreferenceManager.getDefaultSharedPreferences(this)
						.getString("MapFolder", "0").equals("0")
						&& !path.isEmpty()) {
					atlasFolder = path;
				}
				offlineManager = new OfflineMapManager(this, 1);
				offlineManager.setArchiveDirectory(atlasFolder);
				offlineManager.setMapView(findViewById(R.id.OffAtlasMapView));
				String atlasName = PreferenceManager.getDefaultSharedPreferences(
						appContext).getString("Atlas", "");
				// An archive is opened only when an Atlas name is stored. The info view and
				// overlays are set up only if loading succeeds, while the archive spinner is
				// attached either way.
				if (!atlasName.isEmpty() && offlineManager.loadArchive(atlasFolder + "/" + atlasName)) {
					offlineManager.setInfoView(coordText, 1);
					offlineManager.redrawOverlays();
				}
				Spinner spinner = findViewById(R.id.OffAtlas_SelectMaps);
				offlineManager.setArchiveSpinner(spinner);
			} else {
				View googleLayout = inflater.inflate(R.layout.activity_map1g, null);
				mapContainer.addView(googleLayout);
				mapLayout = findViewById(R.id.Map1G_ML);
				topBar = findViewById(R.id.MainMap_LayotGooglTop);
				coordText = findViewById(R.id.mapG_lab);
			}
			// Starts on child 0, the logger panel, for which onTouch also shows the GPS_Logger
			// hint.
			flipper.setDisplayedChild(0);
			trackerPanel = findViewById(R.id.MT_TrackerL);
			// The panel fills the screen below the header.
			trackerPanel.getLayoutParams().height = screenHeight - imageLayout.getLayoutParams().height;
			hintText.setText(getResources()
					.getString(R.string.GPS_Logger));

			// Must run before applyColorScheme and before any spinner selection, because it
			// creates the panel views and the track lists those steps use.
			setupTrackerPanel();

			if (mapService == 0)
			{
				deleteButton = findViewById(R.id.GoogleMapBtDelete);
				distanceToggle = findViewById(R.id.OnDistGoogle);
				mapTopPanel = findViewById(R.id.MainMap_LayotGooglTop);
				dataPanel = findViewById(R.id.G_data);
				mapTopLayout = findViewById(R.id.MainMap_LayotGooglTop);
				mapTopLayout.getLayoutParams().height = (int) (headerHeight * 1.25);

				// Getting Google Play availability status
				int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

				// A status other than 0 means Play services cannot serve the map. A dialog is
				// offered for recoverable errors, and getMapAsync is never called, so onMapReady
				// does not run and no Google map is set up.
				if (status != 0) // Google Play Services are not available
				{
					if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
						int requestCode = 9757;
						GooglePlayServicesUtil.getErrorDialog(status, this, requestCode).show();
					}
				} else { // Show map for: Google Play services is available

					// Getting reference to the SupportMapFragment of the layout
					SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

					// Getting map object from the fragment
					fragment.getMapAsync(this);
				}
			}

			// Service 1 only sizes its header and map area here; this class creates no map object
			// for it.
			if (mapService == 1) {
				mapTopLayout = findViewById(R.id.MainMap_LayotYandexTop);
				mapTopLayout.getLayoutParams().height = (int) (headerHeight * 1.25);
				mapBottomLayout = findViewById(R.id.MainMap_LayotYandex);
				// The map area is the screen height minus two header heights, so 1920 px with a
				// 115 px header leaves 1690 px.
				mapBottomLayout.getLayoutParams().height = screenHeight - headerHeight * 2;
				mapBottomLayout.invalidate();

				deleteButton = findViewById(R.id.YandexMapBtDelete);
				distanceToggle = findViewById(R.id.OnDistY);
				mapTopPanel = findViewById(R.id.MainMap_LayotYandexTop);
				dataPanel = findViewById(R.id.Y_data);
			}

			if (mapService == 2)
			{
				mapTopLayout = findViewById(R.id.MainMap_LayotArcTop);
				mapTopLayout.getLayoutParams().height = (int) (headerHeight * 1.25);
				deleteButton = findViewById(R.id.ArcMapBtDelete);
				distanceToggle = findViewById(R.id.OnDistArc);
				mapTopPanel = findViewById(R.id.MainMap_LayotArcTop);
				dataPanel = findViewById(R.id.Arc_data);
				ArcGISRuntimeEnvironment.setLicense("YOUR_ARCGIS_LICENSE_KEY");
				arcMapContainer = findViewById(R.id.MainMap_LayotArc);
				arcMapContainer.getLayoutParams().height = screenHeight - headerHeight * 2;
				arcMapContainer.invalidate();

				arcMapView = findViewById(R.id.mapArcGIS);

				// Terrain is the default basemap; mapType 3 picks streets and mapType 2 picks
				// imagery.
				Basemap.Type basemapType = Basemap.Type.TERRAIN_WITH_LABELS_VECTOR;
				if (this.mapType == 3)
					basemapType = Basemap.Type.STREETS_VECTOR;
				if (this.mapType == 2)
					basemapType = Basemap.Type.IMAGERY_WITH_LABELS_VECTOR;

				// Opens at level 13 on the first saved point when one exists, otherwise at level 5
				// on a fixed default centre.
				if (this.firstPointIndex >= 0 && this.firstPointIndex < this.pointLats.size())
					arcMap = new ArcGISMap(
							basemapType,
							this.pointLats.get(this.firstPointIndex),
							this.pointLngs.get(this.firstPointIndex),
							13);
				else
					arcMap = new ArcGISMap(basemapType, 55.75, 37.63, 5);

				arcMapView.setMap(arcMap);
				// WKID 4326 is WGS 84; points built here from stored latitudes and longitudes are
				// placed in it.
				spatialRef = SpatialReference.create(4326);
				// Needs arcMapView and spatialRef already set: it draws the saved points and the
				// grid, then installs the tap handler.
				setupMapTouch();
			}

			if (mapService == 3) {
				deleteButton = findViewById(R.id.MBBtDelete);
				distanceToggle = findViewById(R.id.OnDistMB);
				mapTopPanel = findViewById(R.id.MainMap_LayotGooglTop);
			}
			// The coordinate label and the toggle split the width less 40 px about two to one; a
			// 1080 px screen gives 696 and 343 px.
			coordText.getLayoutParams().width = (int) ((screenWidth - 40) * 0.67);
			distanceToggle.getLayoutParams().width = (int) ((screenWidth - 40) * 0.33);
			// Hidden until the distance toggle is checked; onClick shows and hides it along with
			// the toggle.
			deleteButton.setVisibility(View.INVISIBLE);

			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/libertine_it.ttf");
			distanceToggle.setTypeface(tf);
			distanceToggle.setOnClickListener(this);
			// The map area is the screen less the header in both orientations; only isPortrait
			// differs.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				isPortrait = true;
				mapHeight = screenHeight - headerHeight;
				mapWidth = screenWidth;
			} else {
				isPortrait = false;
				mapHeight = screenHeight - headerHeight;
				mapWidth = screenWidth;
			}
			applyColorScheme();
			if (Main.largeScreen) {
				distanceToggle.setTextSize(20);
				// On large screens the coordinate label widens to 75% of the width, and the top
				// bar takes its height from Main.buttonHeight.
				coordText.getLayoutParams().width = (int) (screenWidth * 0.75);
				topBar.getLayoutParams().height = Main.buttonHeight;
			}
		} catch (Exception e) {
			Log.e("Map.Err:", e.toString());
		}

	}

	/**
	 * Sums segmentDistances over the measured points and prints kilometres and the last azimuth.
	 * The first negative entry stops the sum and prints an error instead: service 1 gets a fixed
	 * message, and other services print entry -3 as the third FaultCod string. A code not below
	 * the array length prints "Map Error". With one point or none, the text is only the distance,
	 * 0.000km.
	 */
	public void showDistance() {
		int dist = 0;
		if (trackLats.size() > 1) {
			for (int i = 0; i < trackLats.size(); i++) {
				if (segmentDistances.get(i) < 0) {
					if (mapService == 1) {
						coordText.setText(getResources().getString(
								R.string.YandexErr));
					} else {
						String[] errs = getResources().getStringArray(
								R.array.FaultCod);
						int k = segmentDistances.get(i) * (-1);
						if (k <= 0 || k >= errs.length)
							coordText.setText("Map Error");
						else {
							coordText.setText(errs[k - 1]);
						}
					}
					return;
				}
				dist += segmentDistances.get(i);
			}
		}
		if (trackLats.size() > 1) {
			// Example: segments of 5000 and 7345 m with azimuth 1537 print "D:12.345km, Az:15-37".
			coordText.setText(String.format(
					"D:%.3fkm, Az:%02d-%02d",
					(float) dist / 1000, azimuth / 100,
					azimuth % 100));
		} else
			coordText.setText(String.format("%.3fkm", (float) dist / 1000));
	}

	/**
	 * Must run after the new point has been appended to trackLats and trackLngs, since it measures
	 * from the second-to-last point to the last one. It appends the great-circle distance
	 * truncated to whole metres. For the first point it appends 0, so segmentDistances stays as
	 * long as the other lists. azimuth changes only when a real segment is added.
	 */
	public void addSegmentDistance() {
		if (trackLats.size() > 1) {
			LatLng endPoint, startPoint;
			int k = trackLats.size() - 1;
			startPoint = new LatLng(trackLats.get(k - 1),
					trackLngs.get(k - 1));
			endPoint = new LatLng(trackLats.get(k), trackLngs.get(k));
			double dist = SphericalUtil.computeDistanceBetween(startPoint, endPoint);
			segmentDistances.add((int) dist);
			// computeHeading returns -180 to 180 degrees; negative values move into 0 to 360 and
			// are then scaled so a full turn is bduFactor*100. A heading of -90 becomes 270, which
			// gives 4500 (printed 45-00) with bduFactor 60 and 4800 with 64.
			double degrees = SphericalUtil.computeHeading(startPoint, endPoint);
			if (degrees < 0.0) {
				degrees = degrees + 360.;
			}
			azimuth = (int) (bduFactor * 100.0 * degrees / 360.0);
		} else
			segmentDistances.add(0);
	}

	@Override
	public void onMapLoad(MapData.Feature feature) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Adds saved point kk to the Google map with its 1-based number as title and its name as
	 * snippet. Types 1 and 2 use a fixed image, and type 3 uses a number label in the point's
	 * colour, each decoded image shrunk to half size. If decoding returns null, types 1 and 2 fall
	 * back to the raw resource, and type 3 gets the default marker, as type 0 does.
	 */
	private void addPointMarker(LatLng point, int kk) {
		MarkerOptions options = new MarkerOptions();
		options.position(point);
		options.title(String.format("%d ", kk + 1));
		options.snippet(this.pointNames.get(kk));
		Bitmap bm = null;
		if (this.markerType == 1)
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.greenmarker);
		if (this.markerType == 2)
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.redmarker_y);
		if (this.markerType == 3)
			bm = new TextBitmapLabel(this, String.format("%d", kk + 1),
					pointColors.get(kk)).createBitmap();

		if (bm != null) {
			options.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(
					bm, (int) (bm.getWidth() * 0.5),
					(int) (bm.getHeight() * 0.5), true)));
		} else {
			if (this.markerType == 1)
				options.icon(BitmapDescriptorFactory.fromResource(R.drawable.greenmarker));
			if (this.markerType == 2)
				options.icon(BitmapDescriptorFactory.fromResource(R.drawable.redmarker_y));
		}

		// Every type except 0 and 3 has its image centred on the point; those two keep the default
		// anchor.
		if (this.markerType > 0 && this.markerType != 3)
			options.anchor(0.5f, 0.5f);
		googleMap.addMarker(options);
	}

	@Override
	public void onMapClick(LatLng point) {
		handleMapTap(point);
	}

	@Override
	public void onMapLongClick(LatLng point) {
		handleMapTap(point);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The map reference is stored before the null check, and all later Google drawing goes
		// through it. Without fine or coarse location permission the method returns right after
		// setting the default type, so no tap listeners, saved points or camera move are applied.
		this.googleMap = googleMap;
		if (googleMap == null) {
			coordText.setText("ERROP : map loading");
			return;
		} else {
			// Map type 3 is the default. mapType preferences 1, 2 and 3 select map
			// types 1, 4 and 2 below.
			googleMap.setMapType(3);
		}
		if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		this.googleMap.setMyLocationEnabled(true);
		this.googleMap.setOnMapClickListener(this);
		this.googleMap.setOnMapLongClickListener(this);
		this.googleMap.getUiSettings().setCompassEnabled(true);
		this.googleMap.getUiSettings().setZoomControlsEnabled(true);
		UiSettings mapSettings = this.googleMap.getUiSettings();
		mapSettings.setScrollGesturesEnabled(true);
		mapSettings.setZoomGesturesEnabled(true);
		mapSettings.setRotateGesturesEnabled(false);
		if (this.mapType == 1)
		{
			this.googleMap.setMapType(1);
		}
		if (this.mapType == 2)
		{
			this.googleMap.setMapType(4);
		}
		if (this.mapType == 3)
			this.googleMap.setMapType(2);

		// Runs after the map is stored and configured, because drawSavedPoints adds markers and
		// the grid through this.googleMap.
		drawSavedPoints();
		// With a saved point, the camera jumps to zoom 15 on it and then eases out to 12 over 2000
		// ms. Otherwise it starts at zoom 10 on (30, 30) and eases out to 3.
		if (this.firstPointIndex >= 0 && this.firstPointIndex < this.pointLats.size())

		{
			center = new LatLng(
					this.pointLats.get(this.firstPointIndex),
					this.pointLngs.get(this.firstPointIndex));

			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 15));
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(12), 2000,
					null);

		} else {
			center = new LatLng(30.0, 30.0);
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 10));
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(3), 2000,
					null);
		}
	}

	/**
	 * Shared by tap and long tap on the Google map. The point is converted with GeoPointConverter.
	 * With the toggle off, the coordinates are printed; with it on, the point joins the measured
	 * route and the line and distance update. In both cases the single position marker moves to
	 * the point.
	 */
	private void handleMapTap(LatLng point) {
		GeoPointConverter conv;
		double lng = point.longitude;
		// Western longitudes are moved into 0 to 360 before conversion, so -10.5 becomes 349.5.
		if (lng < 0) lng = 360. + lng;
		conv = new GeoPointConverter(point.latitude, lng, false, offsetX, offsetY);
		conv.convert();
		// The easting is printed mod 1000000 after the zone, so 7412345 shows as 412345. Latitude
		// and longitude are the converter's sk42 fields, printed to six decimals.
		if (!distanceToggle.isChecked())
			coordText.setText(String.format("%s     X:%07d Y: %02d %06d",
					this.getResources().getString(R.string.labSK42),
					conv.northing, conv.zone, conv.easting % 1000000)
					+ System.getProperty("line.separator")
					+ String.format("%s:%06f   %s:%06f", this.getResources()
							.getString(R.string.Lat), conv.sk42Latitude, this
							.getResources().getString(R.string.Lng),
							conv.sk42Longitude));
		else {
			// Appends to all seven measurement lists, keeping them the same length.
			// addSegmentDistance must come after the append, since it reads the last two points,
			// and showDistance comes last because it reads the new segment.
			northings.add(conv.northing);
			zones.add(conv.zone);
			eastings.add(conv.easting % 1000000);

			trackLats.add((float) point.latitude);
			trackLngs.add((float) point.longitude);
			pointFlags.add(0);
			refreshOverlays();
			addSegmentDistance();
			showDistance();
		}

		// The old marker is removed first, and a new one is added only when the image decodes, at
		// 75% size.
		if (positionMarker != null)
			positionMarker.remove();
		MarkerOptions options = new MarkerOptions();
		options.position(point);
		options.title(String.format("X:%07d Y: %02d %06d", conv.northing,
				conv.zone, conv.easting % 1000000));
		options.snippet(String.format("%s:%06f   %s:%06f", this.getResources()
				.getString(R.string.Lat), conv.sk42Latitude, this.getResources()
				.getString(R.string.Lng), conv.sk42Longitude));
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.curr_place);
		if (bm != null) {
			options.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(
					bm, (int) (bm.getWidth() * 0.75),
					(int) (bm.getHeight() * 0.75), true)));
			options.anchor(0.6f, 0.6f);
			this.positionMarker = googleMap.addMarker(options);
		}
	}

	/**
	 * Puts every saved point with both coordinates non-zero on the Google map and counts these in
	 * drawnPoints. The grid is drawn only when a located point exists and the grid anchor text
	 * from point 0 is non-empty. drawGridOnMap itself returns for grid types other than 1 and 2.
	 */
	void drawSavedPoints() {
		drawnPoints = 0;
		for (int kk = 0; kk < this.pointNames.size(); kk++) {
			if (pointLats.get(kk) != 0. && pointLngs.get(kk) != 0.) {
				addPointMarker(new LatLng(pointLats.get(kk), pointLngs.get(kk)),
						kk);
				drawnPoints++;
			}
		}
		if (this.firstPointIndex >= 0 && this.xText.length() > 0)
			drawGridOnMap(0, Activity_PointList.gridExtent, xText, this.zText,
					this.yText, 0, 1, this.gridType, this.mapType,
					this.googleMap);
	}

	/**
	 * Turns grid coordinates in metres into a LatLng. GaussKrugerPoint.convertToGeo gives
	 * geographic coordinates, Sk42ToWgsConverter.convertToWgs converts them, and wgsX and wgsY
	 * become latitude and longitude after being narrowed to float.
	 */
	public LatLng gridToLatLng(int spheroid, int northing, int zone, int easting,
			int index) {
		GaussKrugerPoint point;

		point = new GaussKrugerPoint(northing, zone, easting, true, offsetX, offsetY);
		point.convertToGeo();
		Sk42ToWgsConverter conv = new Sk42ToWgsConverter(point.latitude,
				point.longitude);
		conv.convertToWgs();
		float lat1 = (float) conv.wgsX;
		float lng1 = (float) conv.wgsY;
		return new LatLng(lat1, lng1);
	}

	/**
	 * Redraws the measured route on the ArcGIS map as one solid 2 px line, replacing trackOverlay
	 * on each call. With fewer than two points it only removes the old overlay. Points with a zero
	 * coordinate are left out, and the line is light over mapType 1 or 2 and dark otherwise.
	 */
	private void drawArcTrack() {
		if (northings.size() < 2) {
			arcMapView.getGraphicsOverlays().remove(trackOverlay);
			return;
		}
		int color = Color.argb(100, 20, 20, 20);
		if (mapType == 1 || mapType == 2)
			color = Color.argb(140, 250, 250, 250);
		PointCollection polylinePoints = new PointCollection(spatialRef);
		polylinePoints.clear();
		for (int i = 0; i < northings.size(); i++) {
			if (trackLats.get(i) != 0f && trackLngs.get(i) != 0f) {
				// ArcGIS points take x as longitude and y as latitude.
				polylinePoints.add(new com.esri.arcgisruntime.geometry.Point(trackLngs.get(i), trackLats.get(i)));
			}
		}
		{
			arcMapView.getGraphicsOverlays().remove(trackOverlay);
			trackOverlay = new GraphicsOverlay();
			arcMapView.getGraphicsOverlays().add(trackOverlay);
			Polyline polyline = new Polyline(polylinePoints);
			SimpleLineSymbol polylineSymbol = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, color, 2);
			Graphic polylineGraphic = new Graphic(polyline, polylineSymbol);
			trackOverlay.getGraphics().add(polylineGraphic);
		}
	}

	/**
	 * Removes the previous route line and, with two or more points, draws a new 6 px line through
	 * the points whose coordinates are both non-zero. The array is filled up to k and cut with
	 * copyOf, so three points with one zero coordinate leave a two-point line. The line is light
	 * over mapType 1 or 2 and dark otherwise.
	 */
	private void redrawGoogleTrack() {
		if (trackRoute != null) {
			trackRoute.remove();
		}
		if (trackLats.size() > 1) {
			LatLng[] polylinePoints = new LatLng[trackLats.size()];
			int k = 0;
			for (int i = 0; i < trackLats.size(); i++) {
				if (trackLats.get(i) != 0f && trackLngs.get(i) != 0f) {
					polylinePoints[k] = new LatLng(trackLats.get(i), trackLngs.get(i));
					k++;
				}
			}
			polylinePoints = Arrays.copyOf(polylinePoints, k);
			if (this.mapType == 1 || this.mapType == 2) {
				trackRoute = googleMap.addPolyline(new PolylineOptions()
						.add(polylinePoints)
						.width(6f)
						.color(Color.argb(140, 250, 250, 250)));

			} else {
				trackRoute = googleMap.addPolyline(new PolylineOptions()
						.add(polylinePoints)
						.width(6f)
						.color(Color.argb(100, 20, 20, 20)));
			}
		}
	}

	/**
	 * Redraws the measured route on the active engine; services 1 and 4 draw nothing here.
	 */
	public void refreshOverlays() {
		if (this.mapService == 0)
			redrawGoogleTrack();
		if (this.mapService == 2)
			drawArcTrack();
		if (this.mapService == 3 && this.mapboxController != null) {
			this.mapboxController.updateTrackLine();
		}
	}

	/**
	 * Called when the GPS icon is switched on: starts the ArcGIS location display in
	 * compass-navigation pan mode, and leaves a display that is already running as it is.
	 */
	private void startLocationDisplay() {
		this.locationDisplay = this.arcMapView.getLocationDisplay();
		this.locationDisplay
				.addDataSourceStatusChangedListener(new LocationDisplay.DataSourceStatusChangedListener() {
					@Override
					public void onStatusChanged(
							LocationDisplay.DataSourceStatusChangedEvent dataSourceStatusChangedEvent) {

						// If LocationDisplay started OK, then continue.
						if (dataSourceStatusChangedEvent.isStarted())
							return;

						// No error is reported, then continue.
						if (dataSourceStatusChangedEvent.getError() == null)
							return;
					}
				});

		locationDisplay
				.setAutoPanMode(LocationDisplay.AutoPanMode.COMPASS_NAVIGATION);
		if (locationDisplay.isStarted())
			return;
		locationDisplay.startAsync();
	}

	/**
	 * Draws the saved points and the grid, adds an empty position overlay, and installs a touch
	 * handler whose single tap mirrors handleMapTap: it either prints coordinates or adds a
	 * measured point, then moves the tap marker. Other gestures keep the
	 * DefaultMapViewOnTouchListener behaviour.
	 */
	private void setupMapTouch() {
		drawArcPoints();
		positionOverlay = new GraphicsOverlay();
		arcMapView.getGraphicsOverlays().add(positionOverlay);
		arcMapView.setOnTouchListener(new DefaultMapViewOnTouchListener(this, arcMapView) {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				// The tapped screen point becomes a map location projected to WGS 84, so getX is
				// the longitude and getY the latitude.
				Point screenPoint = new Point(Math.round(event.getX()), Math.round(event.getY()));
				com.esri.arcgisruntime.geometry.Point mapPoint = (com.esri.arcgisruntime.geometry.Point) GeometryEngine
						.project(arcMapView.screenToLocation(screenPoint), SpatialReferences.getWgs84());
				double lng = mapPoint.getX();
				// The same shift into 0 to 360 as in handleMapTap, done before conversion.
				if (lng < 0) lng = 360. + lng;
				GeoPointConverter conv = new GeoPointConverter(mapPoint.getY(), lng, false, offsetX, offsetY);
				conv.convert();
				if (!distanceToggle.isChecked()) {
					coordText.setText(String.format("%s     X:%07d Y: %02d %06d",
							getResources().getString(R.string.labSK42),
							conv.northing, conv.zone, conv.easting % 1000000)
							+ System.getProperty("line.separator")
							+ String.format("%s:%06f   %s:%06f", getResources()
									.getString(R.string.Lat), conv.sk42Latitude,
									getResources().getString(R.string.Lng),
									conv.sk42Longitude));
					arcMapView.getMapScale();
				} else {
					// The same append order as handleMapTap: all seven lists grow together, and
					// then the line and distance are refreshed.
					northings.add(conv.northing);
					zones.add(conv.zone);
					eastings.add(conv.easting % 1000000);

					trackLats.add((float) mapPoint.getY());
					trackLngs.add((float) lng);
					pointFlags.add(0);
					refreshOverlays();
					addSegmentDistance();
					showDistance();
				}
				// The tap marker overlay is rebuilt on each tap, so only the latest spot is
				// marked, with a 12 by 12 picture symbol.
				arcMapView.getGraphicsOverlays().remove(positionOverlay);
				positionOverlay = new GraphicsOverlay();
				arcMapView.getGraphicsOverlays().add(positionOverlay);
				Bitmap bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.curr_place);
				PictureMarkerSymbol placeSymbol = new PictureMarkerSymbol(new BitmapDrawable(getResources(), bm));
				placeSymbol.setHeight(12);
				placeSymbol.setWidth(12);
				Graphic placeGraphic = new Graphic(mapPoint, placeSymbol);
				positionOverlay.getGraphics().add(placeGraphic);
				return true;
			}
		});
	}

	/**
	 * Adds one overlay with a marker for each saved point whose coordinates are both non-zero,
	 * then the grid if gridType is set and point 0 has grid text. Types 0 to 2 share one image
	 * scaled to 60% plus a separate number label: 12 pt black and centred for type 0, 9 pt white
	 * with top alignment for types 1 and 2. Type 3 builds a numbered colour label for each point
	 * instead.
	 */
	private void drawArcPoints() {
		GraphicsOverlay pointsOverlay = new GraphicsOverlay();
		arcMapView.getGraphicsOverlays().add(pointsOverlay);
		Bitmap bm;
		if (markerType == 0)
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.a);
		else if (markerType == 1)
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.greenmarker);
		else if (markerType == 2)
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.redmarker);
		else
			bm = null;
		if (bm != null) {
			bm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * 0.6),
					(int) (bm.getHeight() * 0.6), true);
			bm.setHasAlpha(true);
		}
		int labelColor = markerType == 0 ? Color.BLACK : Color.WHITE;
		for (int kk = 0; kk < pointNames.size(); kk++) {
			if (pointLats.get(kk) != 0f && pointLngs.get(kk) != 0f) {
				com.esri.arcgisruntime.geometry.Point pointGeom = new com.esri.arcgisruntime.geometry.Point(
						pointLngs.get(kk), pointLats.get(kk), spatialRef);
				if (markerType == 3) {
					Bitmap label = new TextBitmapLabel(this, String.format("%d", kk + 1),
							pointColors.get(kk)).createBitmap();
					bm = Bitmap.createScaledBitmap(label, (int) (label.getWidth() * 0.6),
							(int) (label.getHeight() * 0.6), true);
				}
				PictureMarkerSymbol markerSymbol = new PictureMarkerSymbol(new BitmapDrawable(getResources(), bm));
				Graphic markerGraphic = new Graphic(pointGeom, markerSymbol);
				pointsOverlay.getGraphics().add(markerGraphic);
				if (markerType != 3) {
					TextSymbol ts = new TextSymbol(markerType == 0 ? 12 : 9,
							String.format("%d", kk + 1), labelColor, TextSymbol.HorizontalAlignment.CENTER,
							markerType == 0 ? TextSymbol.VerticalAlignment.MIDDLE : TextSymbol.VerticalAlignment.TOP);
					Graphic tsGraphic = new Graphic(pointGeom, ts);
					pointsOverlay.getGraphics().add(tsGraphic);
				}
				drawnPoints++;
			}
		}
		if (gridType > 0 && xText.length() > 0)
			drawGridOverlay(0, Activity_PointList.gridExtent, xText, zText, yText,
					0, 1, gridType, mapType);
	}

	/**
	 * Draws the stored track on the ArcGIS map. trackPoints are split into runs at points flagged
	 * 1. Each point gets a red dot and a white label with its 1-based position in the whole track,
	 * and each run gets a red dashed line. Flags 0,0,1,0,0 give runs of points 1-2 and 4-5. The
	 * view is then centred on the first run's first point at scale 1:10000.
	 */
	private void drawArcRoutes() {

		if (trackPoints == null || trackPoints.size() < 2)
			return;
		ArrayList<LatLng> routePoints = new ArrayList<>();
		ArrayList<Integer> routeIndexes = new ArrayList<>();
		ArrayList<ArrayList<LatLng>> allRoutes = new ArrayList<>();
		ArrayList<ArrayList<Integer>> allIndexes = new ArrayList<>();
		for (int i = 0; i < trackPoints.size(); i++) {
			if (this.trackNoGpsFlags.get(i) == 1) {
				// A flagged point closes the open run only when the point before it was unflagged
				// and the run already holds two points; further flagged points in a row close
				// nothing.
				if (i > 0 && this.trackNoGpsFlags.get(i - 1) != 1
						&& routePoints.size() > 1) {
					allRoutes.add(routePoints);
					routePoints = new ArrayList<>();
					allIndexes.add(routeIndexes);
					routeIndexes = new ArrayList<>();
				}
				// A flagged last point ends the loop before the end-of-track check, so the run
				// closed just above is the final one.
				if (i == trackPoints.size() - 1)
					break;
			}
			if (this.trackNoGpsFlags.get(i) != 1) {
				routePoints.add(trackPoints.get(i));
				routeIndexes.add(i);
			}
			// At the last point, an open run with two or more points is kept and a shorter one is
			// dropped.
			if (i == trackPoints.size() - 1 && routePoints.size() > 1) {
				allRoutes.add(routePoints);
				allIndexes.add(routeIndexes);
			}
		}

		// The old track and label overlays are swapped for new ones, so repeated selections do not
		// pile up graphics.
		if (trackOverlay != null)
			arcMapView.getGraphicsOverlays().remove(trackOverlay);
		trackOverlay = new GraphicsOverlay();
		arcMapView.getGraphicsOverlays().add(trackOverlay);
		if (labelOverlay != null)
			arcMapView.getGraphicsOverlays().remove(labelOverlay);
		labelOverlay = new GraphicsOverlay();
		arcMapView.getGraphicsOverlays().add(labelOverlay);
		ArrayList<Polyline> polylinesAll = new ArrayList<>();

		for (int k = 0; k < allRoutes.size(); k++) {
			LatLng[] polylinePoints = new LatLng[allRoutes.get(k).size()];
			PointCollection polylinePointsAll = new PointCollection(spatialRef);
			for (int i = 0; i < allRoutes.get(k).size(); i++)
			{
				SimpleMarkerSymbol simpleDotSymbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, Color.RED, 13);
				com.esri.arcgisruntime.geometry.Point pointGeom;
				pointGeom = new com.esri.arcgisruntime.geometry.Point(allRoutes.get(k).get(i).longitude, allRoutes.get(k).get(i).latitude, spatialRef);

				Graphic pointGraphic = new Graphic(pointGeom, simpleDotSymbol);
				trackOverlay.getGraphics().add(pointGraphic);
				polylinePointsAll.add(new com.esri.arcgisruntime.geometry.Point(allRoutes.get(k).get(i).longitude, allRoutes.get(k).get(i).latitude));
				TextSymbol ts = new TextSymbol(9, String.format("%d", allIndexes.get(k).get(i)+1), Color.WHITE,
						TextSymbol.HorizontalAlignment.CENTER, TextSymbol.VerticalAlignment.MIDDLE);

				Graphic tsGraphic = new Graphic(pointGeom, ts);
				labelOverlay.getGraphics().add(tsGraphic);
			}
			Polyline polylineA = new Polyline(polylinePointsAll);
			SimpleLineSymbol polylineSymbolA = new SimpleLineSymbol(SimpleLineSymbol.Style.DASH, Color.RED, 2);
			Graphic polylineGraphicA = new Graphic(polylineA, polylineSymbolA);
			trackOverlay.getGraphics().add(polylineGraphicA);

		}
		arcMapView.setViewpointCenterAsync(new com.esri.arcgisruntime.geometry.Point(allRoutes.get(0).get(0).longitude, allRoutes.get(0).get(0).latitude, spatialRef), 10000);
	}

	/**
	 * Gives each measurement list a new empty object; references taken earlier keep the old
	 * contents.
	 */
	private void initLists() {
		northings = new ArrayList<Integer>();
		zones = new ArrayList<Integer>();
		eastings = new ArrayList<Integer>();

		trackLats = new ArrayList<Float>();
		trackLngs = new ArrayList<Float>();

		pointFlags = new ArrayList<Integer>();
		segmentDistances = new ArrayList<Integer>();
		northings.clear();
		zones.clear();
		eastings.clear();
		trackLats.clear();
		trackLngs.clear();
		pointFlags.clear();
		segmentDistances.clear();
	}

	/**
	 * Runs when a distance toggle changes. It removes the active engine's drawn measured route and
	 * starts fresh empty lists with the total at 0. When the toggle is now checked, ArcGIS also
	 * gets a new empty trackOverlay for the taps to come.
	 */
	private void resetSelection() {
		if (!distanceToggle.isChecked()) {
			if (mapService == 0 && trackRoute != null) {
				trackRoute.remove();
				trackRoute = null;
			}
			if (mapService == 2 && trackOverlay != null) {
				arcMapView.getGraphicsOverlays().remove(trackOverlay);
				trackOverlay = null;
			}
			if (mapService == 3 && mapboxController != null)
				mapboxController.removeTrackLine();
			totalDistance = 0;
			initLists();
		}
		if (distanceToggle.isChecked()) {
			if (mapService == 0 && trackRoute != null) {
				trackRoute.remove();
				trackRoute = null;
			}
			if (mapService == 2) {
				if (trackOverlay != null)
					arcMapView.getGraphicsOverlays().remove(trackOverlay);
				trackOverlay = new GraphicsOverlay();
				arcMapView.getGraphicsOverlays().add(trackOverlay);
			}
			if (mapService == 3 && mapboxController != null)
				mapboxController.removeTrackLine();
			totalDistance = 0;
			initLists();
		}
	}

	/**
	 * Drops the last measured point from all seven lists together, then updates the text and the
	 * line. With one point or none it does nothing, so the first point stays. With two points, the
	 * Google line disappears and the ArcGIS overlay is removed, since one point is left.
	 */
	public void CancelLast(View view) {
		if (trackLats.size() > 1) {
			int k = trackLats.size() - 1;
			northings.remove(k);
			zones.remove(k);
			eastings.remove(k);
			trackLats.remove(k);
			trackLngs.remove(k);
			pointFlags.remove(k);
			segmentDistances.remove(k);
			showDistance();
			refreshOverlays();
		}
	}

	/**
	 * Draws a square kilometre grid around the anchor point on the Google map, each line a
	 * straight segment between converted ends. The anchor text is parsed and rounded to
	 * kilometres, and for the 2 km grid it moves to even kilometres. k = 2*gridExtent/step, and
	 * the lines span k*step metres each way. With gridExtent 5000 and gridType 1, that is 11 lines
	 * in each direction covering 10 km.
	 */
	private void drawGridOnMap(int epsgCode, int gridExtent, String sX,
											 String sZ, String sY, int index, int spheroid, int gridType,
											 int dMapType, GoogleMap googleMap) {

		if (gridType==0 || gridType>2)
			return;
		int step = 1000 * gridType;
		int k = (2 * gridExtent / step);
		LatLng[][] gridLines = new LatLng[k + 1][4];
		int northing, easting;
		int xE, yE;
		// Non-numeric anchor text or a failing conversion throws before any line is added, and the
		// catch below then ends the method silently.
		try {
			northing = Integer.parseInt(sX);
			// Rounds the metre coordinate to the nearest kilometre: 5412345 becomes 5412 and
			// 5412600 becomes 5413.
			northing = (northing + 500) / 1000;
			int coordZone = Integer.parseInt(sZ);
			easting = Integer.parseInt(sY);
			easting = (easting + 500) / 1000;
			if (gridType == 2) {

				// 2 km grid: an odd kilometre moves down to the even one below
				if (northing % 2 == 1) northing -= 1;
				if (easting % 2 == 1) easting -= 1;
			}

			// The first lines sit gridExtent metres below the rounded northing and k/2 steps below
			// the rounded easting. With the figures above, both offsets are 5000 m.
			xE = northing * 1000 - gridExtent;
			yE = easting * 1000 - k / 2 * step;
			for (int i = 0; i < k + 1; i++) {

				int shift = i * step;
				// Entries 0 and 1 are the ends of the line at easting yE+shift, and entries 2 and
				// 3 the ends of the line at northing xE+shift. Only the ends are converted, so each
				// grid line is drawn as one straight segment.
				gridLines[i][0] = gridToLatLng(spheroid, xE, coordZone, yE + shift, index);
				gridLines[i][1] = gridToLatLng(spheroid, xE + k * step, coordZone, yE + shift, index);
				gridLines[i][2] = gridToLatLng(spheroid, xE + shift, coordZone, yE, index);
				gridLines[i][3] = gridToLatLng(spheroid, xE + shift, coordZone, yE + k * step, index);
			}
			// Lines are 2 px wide when either screen side exceeds 2000 px, otherwise 1 px.
			int size = 1;
			if (screenWidth > 2000 || screenHeight > 2000)
				size = 2;
			int color;
			for (int i = 0; i < k + 1; i++) {
				// mapType 0 or 3 gets dark lines. Other types get light lines, with lines of
				// constant easting fainter (alpha 120) than lines of constant northing (alpha
				// 160).
				if (dMapType == 0 || dMapType == 3) {
					color = Color.argb(160, 0, 0, 0);
					googleMap.addPolyline(new PolylineOptions().add(gridLines[i][0], gridLines[i][1]).width(size).color(color));
					googleMap.addPolyline(new PolylineOptions().add(gridLines[i][2], gridLines[i][3]).width(size).color(color));
				} else {
					color = Color.argb(120, 240, 240, 240);
					googleMap.addPolyline(new PolylineOptions().add(gridLines[i][0], gridLines[i][1]).width(size).color(color));
					color = Color.argb(160, 240, 240, 240);
					googleMap.addPolyline(new PolylineOptions().add(gridLines[i][2], gridLines[i][3]).width(size).color(color));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * ArcGIS version of drawGridOnMap, with the same anchor rounding and line ends, drawn as 1 px
	 * solid lines in a new overlay: dark gray for mapType 0 or 3, light gray otherwise. The
	 * overlay is not kept in a field, and nothing in this class removes it.
	 */
	private void drawGridOverlay(int epsgCode, int gridExtent, String sX,
			String sZ, String sY, int index, int spheroid, int gridType,
			int dMapType) {
		if (gridType==0 || gridType>2)
			return;
		int step = 1000 * gridType;
		int k = (2*gridExtent / step);
		GraphicsOverlay gridOverlay;
		LatLng[][] gridLines = new LatLng[k + 1][4];
		int northing, easting;
		int xE, yE;
		try {
			northing = Integer.parseInt(sX);
			northing = (northing + 500) / 1000;
			int coordZone = Integer.parseInt(sZ);
			easting = Integer.parseInt(sY);
			easting = (easting + 500) / 1000;
			if (gridType == 2) {
				// 2 km grid: an odd kilometre moves down to the even one below
				if (northing % 2 == 1) northing -= 1;
				if (easting % 2 == 1) easting -= 1;
			}

			xE = northing * 1000 - gridExtent;
			yE = easting * 1000 - k / 2 * step;
			for (int i = 0; i < k + 1; i++) {

				int shift = i * step;
				gridLines[i][0] = gridToLatLng(spheroid, xE, coordZone, yE + shift, index);
				gridLines[i][1] = gridToLatLng(spheroid, xE + k * step, coordZone, yE + shift, index);
				gridLines[i][2] = gridToLatLng(spheroid, xE + shift, coordZone, yE, index);
				gridLines[i][3] = gridToLatLng(spheroid, xE + shift, coordZone, yE + k * step, index);
			}

			gridOverlay = new GraphicsOverlay();
			arcMapView.getGraphicsOverlays().add(gridOverlay);
			int color = Color.LTGRAY;
			if ((dMapType == 0 || dMapType == 3))
				color = Color.DKGRAY;
			for (int i = 0; i <= k; i++)
			{
				PointCollection polylinePointsA = new PointCollection(spatialRef);
				polylinePointsA.clear();
				polylinePointsA.add(new com.esri.arcgisruntime.geometry.Point(gridLines[i][0].longitude, gridLines[i][0].latitude));
				polylinePointsA.add(new com.esri.arcgisruntime.geometry.Point(gridLines[i][1].longitude, gridLines[i][1].latitude));
				Polyline polylineA = new Polyline(polylinePointsA);
				SimpleLineSymbol polylineSymbolA = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, color, 1);
				Graphic polylineGraphicA = new Graphic(polylineA, polylineSymbolA);
				gridOverlay.getGraphics().add(polylineGraphicA);

				PointCollection polylinePointsB = new PointCollection(spatialRef);
				polylinePointsB.clear();
				polylinePointsB.add(new com.esri.arcgisruntime.geometry.Point(gridLines[i][2].longitude, gridLines[i][2].latitude));
				polylinePointsB.add(new com.esri.arcgisruntime.geometry.Point(gridLines[i][3].longitude, gridLines[i][3].latitude));
				Polyline polylineB = new Polyline(polylinePointsB);

				SimpleLineSymbol polylineSymbolB = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, color, 1);
				Graphic polylineGraphicB = new Graphic(polylineB, polylineSymbolB);
				gridOverlay.getGraphics().add(polylineGraphicB);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads settings and saved points from the preference file named by Pref_FileName. Points are
	 * appended, so the lists must be empty first, which clearPoints ensures in onCreate. Keys are
	 * indexed per point (Name0, Lat0 and so on); a missing latitude or longitude reads as 0 and
	 * leaves the point unlocated. Grid anchor text comes only from point 0, so with no points it
	 * stays empty and no grid is drawn.
	 */
	void loadPrefs() {
		String settingsFileName = getResources().getString(
				R.string.Pref_FileName);
		prefs = getSharedPreferences(settingsFileName, 0);

		colorScheme = prefs.getInt(
				getResources().getString(R.string.PrefColor), 0);
		mapService = prefs.getInt("MapService", 0);
		gridType = prefs.getInt("MapGrid", 0);
		this.markerType = prefs.getInt(
				getResources().getString(R.string.MarkerPref), 0);

		this.mapType = prefs.getInt(
				getResources().getString(R.string.MapPref), 0);
		int bduPref = prefs.getInt(
				getResources().getString(R.string.PrefBDU), 0);
		if (bduPref == 0)
			bduFactor = 60;
		else
			bduFactor = 64;
		pointCount = prefs.getInt(
				getResources().getString(R.string.Points), 0);

		for (int i = 0; i < this.pointCount; i++) {
			this.pointNames.add(prefs.getString(String.format("Name%d", i), ""));
			this.pointLats.add(prefs.getFloat(String.format("Lat%d", i), 0.0F));
			this.pointLngs.add(prefs.getFloat(String.format("Lng%d", i), 0.0F));
			int color = prefs.getInt(String.format("Img%d", i), 0);
			// Negative colour indexes are raised to 0.
			if (color < 0) color = 0;
			this.pointColors.add(color);
			if (i == 0) {
				this.xText = prefs.getString(String.format("X%d", 0), "");
				this.zText = prefs.getString(String.format("Z%d", 0), "");
				this.yText = prefs.getString(String.format("Y%d", 0), "");
			}
		}
		this.offsetX = prefs.getInt("dX", 0);
		this.offsetY = prefs.getInt("dY", 0);
		this.drawnPoints = 0;
		this.firstPointIndex = -1;
		for (int kk = 0; kk < this.pointNames.size(); kk++) {
			if (pointLats.get(kk) != 0. && pointLngs.get(kk) != 0.) {
				this.firstPointIndex = kk;
				break;
			}
		}
	}

	/**
	 * Empties the saved-point lists and the grid anchor texts; the lists must already exist, which
	 * onCreate ensures.
	 */
	void clearPoints() {
		this.pointLats.clear();
		this.pointLngs.clear();
		this.pointNames.clear();
		this.pointColors.clear();
		this.xText = this.yText = this.zText = "";
	}

	/**
	 * onCreate calls this before any sizing, since the layout arithmetic uses these pixel values.
	 */
	private void readScreenSize() {
		Point size = new Point();
		WindowManager w = getWindowManager();
		w.getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
	}

	/**
	 * Colours the panel and header views for scheme 0, 1 or 2; any other value keeps the layout
	 * colours. Only scheme 0 sets the edit field backgrounds. The tracker views must already
	 * exist, so this runs after setupTrackerPanel.
	 */
	private void applyColorScheme() {
		switch (colorScheme) {
		case 0:
			mapContainer.setBackgroundColor(Main.defaultBackgroundColor);
			trackerPanel
					.setBackgroundColor(Color.argb(120, 180, 180, 120));
			imageLayout.setBackgroundColor(Color.argb(120, 180, 180, 120));
			hintText.setTextColor(Color.BLACK);

			nameEdit.setBackgroundColor(Color.argb(120, 230, 230, 230));
			periodEdit.setBackgroundColor(Color.argb(120, 230, 230, 230));
			countEdit.setBackgroundColor(Color.argb(120, 230, 230, 230));

			nameEdit.setTextColor(Color.BLACK);
			periodEdit.setTextColor(Color.BLACK);
			countEdit.setTextColor(Color.BLACK);
			firstRow.setBackgroundColor(Color.rgb(180, 180, 120));
			secondRow.setBackgroundColor(Color.rgb(180, 180, 120));
			startLabel.setBackgroundColor(Color.rgb(180, 180, 120));
			endLabel.setBackgroundColor(Color.rgb(180, 180, 120));
			break;
		case 1:
			mapContainer.setBackgroundColor(Color.argb(130, 0, 0, 255));
			trackerPanel.setBackgroundColor(Color.argb(130, 0, 0, 255));
			imageLayout.setBackgroundColor(Color.argb(130, 0, 0, 255));
			hintText.setTextColor(Color.YELLOW);
			firstRow.setBackgroundColor(Color.rgb(0, 0, 255));
			secondRow.setBackgroundColor(Color.rgb(0, 0, 255));

			nameEdit.setTextColor(Color.YELLOW);
			periodEdit.setTextColor(Color.YELLOW);
			countEdit.setTextColor(Color.YELLOW);

			startLabel.setBackgroundColor(Color.BLUE);
			endLabel.setBackgroundColor(Color.BLUE);
			break;
		case 2:
			mapContainer.setBackgroundColor(Color.TRANSPARENT);
			trackerPanel.setBackgroundColor(Color.TRANSPARENT);
			imageLayout.setBackgroundColor(Color.TRANSPARENT);
			hintText.setTextColor(Color.BLACK);

			nameEdit.setTextColor(Color.BLACK);
			periodEdit.setTextColor(Color.BLACK);
			countEdit.setTextColor(Color.BLACK);

			startLabel.setBackgroundColor(Color.GRAY);
			endLabel.setBackgroundColor(Color.GRAY);
			firstRow.setBackgroundColor(Color.GRAY);
			secondRow.setBackgroundColor(Color.GRAY);
			break;
		}
	}

	/**
	 * Mapbox needs each activity lifecycle call forwarded to its MapView. mapboxView is null
	 * unless service 3 set it, hence the null checks here and in the overrides below.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapboxView != null)
			mapboxView.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mapboxView != null)
			mapboxView.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mapboxView != null)
			mapboxView.onStop();
	}

	/**
	 * The ArcGIS view is paused here and resumed in onResume; arcMapView is null for the other
	 * engines.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (this.arcMapView != null) {
			this.arcMapView.pause();
		}
		if (mapboxView != null)
			mapboxView.onPause();
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.arcMapView != null) {
			this.arcMapView.resume();
		}
		if (mapboxView != null)
			mapboxView.onResume();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapboxView != null)
			mapboxView.onLowMemory();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapboxView != null)
			mapboxView.onSaveInstanceState(outState);
	}

	/**
	 * Handles the stored-track spinner. It first removes whatever the active engine shows for the
	 * previous track. Position 0, the GPS_Logger entry added first in setupTrackerPanel, resets
	 * the panel and the times. Any other position loads the named track from TrackerDbHelper,
	 * fills the form and posts trackUpdater to draw it.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		if (mapService == 0 && pointMarkers != null && !pointMarkers.isEmpty()) {
			for (int i=0; i<pointMarkers.size(); i++)
				pointMarkers.get(i).remove();
		}
		if (mapService == 0 && routeLines != null) {
			for (int i=0; i<routeLines.size(); i++)
				routeLines.get(i).remove();
		}
		if (mapService == 2 && this.arcMapView != null && trackOverlay !=null)
				this.arcMapView.getGraphicsOverlays().remove(trackOverlay);
		if (mapService == 2 && this.arcMapView != null && labelOverlay !=null)
			this.arcMapView.getGraphicsOverlays().remove(labelOverlay);
		if (mapService == 3 && mapboxController != null)
			mapboxController.clearOverlays();
		if (mapService == 4 && offlineManager != null)
			offlineManager.clearOverlays();

		if (position == 0
				&& (adapterView.getId() == R.id.Tr_Select)) {
			sendDataImage.setVisibility(View.INVISIBLE);
			// removeAll with the list itself empties it in place, keeping the objects trackAdapter
			// was built with.
			trackPoints.removeAll(trackPoints);
			trackTimes.removeAll(trackTimes);
			trackStillTimes.removeAll(trackStillTimes);
			trackPathLengths.removeAll(trackPathLengths);
			trackNoGpsFlags.removeAll(trackNoGpsFlags);
			trackAdapter.notifyDataSetChanged();
			startTimeText.setText("");
			endTimeText.setText("");
			nameEdit.setText("");
			periodEdit.setText("");
			countEdit.setText("");
			nowCheck.setChecked(false);
			stopButton.setEnabled(false);
			endTime =
					startTime = 0;

		}
		if (position > 0
				&& (adapterView.getId() == R.id.Tr_Select)) {
			TrackInfo trackInfo;
			TrackerDbHelper tracker = new TrackerDbHelper(
					this);
			String trackName = trackSpinner.getItemAtPosition(position)
					.toString().trim();
			int trackId = tracker.getTrackIdByName(trackName);
			// An id of 0 leaves the form and the lists untouched.
			if (trackId != 0) {
				sendDataImage.setVisibility(View.VISIBLE);
				// Passes the lists trackAdapter already holds, so whatever is loaded into them
				// shows after notifyDataSetChanged.
				tracker.loadTrackPoints(trackId, trackPoints, trackTimes,
						trackStillTimes, trackPathLengths, trackNoGpsFlags);
				trackInfo = tracker.getTrack(trackId);
				nameEdit.setText(trackInfo.name);
				periodEdit.setText(String.format("%d", trackInfo.period));
				countEdit.setText(String.format("%d", trackInfo.num));
				startTime = trackInfo.startTime;
				endTime = trackInfo.endTime;
				// Stored times are in seconds, and multiplying by 1000 gives milliseconds for
				// Date. They are printed in local time as year.month.day hh:mm:ss, with 1900 and 1
				// added back to the year and month getters.
				Date start = new Date(startTime * 1000);
				startTimeText.setText(String.format(
						"%d.%02d.%02d  %02d:%02d:%02d", start.getYear() + 1900,
						start.getMonth() + 1, start.getDate(),
						start.getHours(), start.getMinutes(),
						start.getSeconds()));
				Date end = new Date(endTime * 1000);
				endTimeText.setText(String.format("%d.%02d.%02d  %02d:%02d:%02d",
						end.getYear() + 1900, end.getMonth() + 1, end.getDate(),
						end.getHours(), end.getMinutes(), end.getSeconds()));
				long now = System.currentTimeMillis() / 1000L;
				// Stop is enabled only while the current time lies within [startTime, endTime).
				stopButton.setEnabled(startTime <= now && now < endTime);
				trackAdapter.notifyDataSetChanged();
				if (!trackPoints.isEmpty()) {
					// Drawing is posted through a Handler, so it runs after this callback returns.
					new Handler().post(trackUpdater);
				}
			}
		}
	}

	/**
	 * Draws the loaded stored track on the active engine, splitting it into runs at no-GPS points
	 * as drawArcRoutes does. On Google, each located point gets a half-size blue number marker
	 * with its time as snippet, and each run gets a red dashed 3 px line. The camera then moves to
	 * the first run at zoom 15. Services 3 and 4 get the runs plus matching time strings, and
	 * service 2 hands over to drawArcRoutes.
	 */
	Runnable trackUpdater = new Runnable() {
		@Override
		public void run() {
			ArrayList<ArrayList<LatLng>> groupRoutes = new ArrayList<>();
			ArrayList<LatLng> routePoints = new ArrayList<>();
			if (mapService == 0) {
				// New lists are made on each run; onItemSelected has already removed the previous
				// map objects from the map.
				pointMarkers = new ArrayList<Marker>();
				for (int i = 0; i < trackPoints.size(); i++) {
					if (trackNoGpsFlags.get(i) == 1) {
						if (i > 0 && trackNoGpsFlags.get(i - 1) != 1
								&& routePoints.size() > 1) {
							groupRoutes.add(routePoints);
							routePoints = new ArrayList<LatLng>();
						}
						if (i == trackPoints.size() - 1)
							break;
					}
					if (trackNoGpsFlags.get(i) != 1) {

						MarkerOptions options = new MarkerOptions();
						options.position(trackPoints.get(i));
						options.title(String.format("%d ", i+1));

						Date dd = new Date(trackTimes.get(i) * 1000);
						options.snippet(String.format(
								"%d.%02d.%02d  %02d:%02d:%02d",
								dd.getYear() + 1900, dd.getMonth() + 1,
								dd.getDate(), dd.getHours(), dd.getMinutes(),
								dd.getSeconds()));
						// The third argument is an index into Activity_PointList.markerColors: 1 is blue.
						Bitmap bm = new TextBitmapLabel(appContext, String.format("%d", i+1),
								1).createBitmap();
						options.icon(BitmapDescriptorFactory.fromBitmap(Bitmap
								.createScaledBitmap(bm,
										(int) (0.5 * bm.getWidth()),
										(int) (0.5 * bm.getHeight()), true)));
						options.anchor(0.5f, 0.5f);
						Marker marker = googleMap.addMarker(options);
						pointMarkers.add(marker);

						routePoints.add(trackPoints.get(i));
					}
					if (i == trackPoints.size() - 1 && routePoints.size() > 1) {
						groupRoutes.add(routePoints);
					}
				}

				routeLines = new ArrayList<>();
				for (int k = 0; k < groupRoutes.size(); k++) {
					LatLng[] polylinePoints = new LatLng[groupRoutes.get(k).size()];
					for (int i = 0; i < groupRoutes.get(k).size(); i++) {
						polylinePoints[i] = new LatLng(groupRoutes.get(k)
								.get(i).latitude, groupRoutes.get(k).get(i).longitude);
					}
					com.google.android.gms.maps.model.Polyline newLine = googleMap
							.addPolyline(new PolylineOptions().add(polylinePoints)
									.width(3).color(Color.RED)
									.pattern(dashedPattern));
					routeLines.add(newLine);
				}
				if (groupRoutes.size() > 0) {
					googleMap.moveCamera(CameraUpdateFactory
							.newLatLngZoom(groupRoutes.get(0).get(0), 15));
				}
			}

			if (mapService == 2)
				drawArcRoutes();

			if (mapService == 3 || mapService == 4) {
				// routePoints and groupRoutes are still empty here, because the Google branch runs
				// only for service 0. This loop builds the same runs with a parallel list of
				// formatted times for each run.
				ArrayList<ArrayList<String>> groupTimes = new ArrayList<>();
				ArrayList<String> timeStrings = new ArrayList<>();
				for (int i = 0; i < trackPoints.size(); i++) {
					if (trackNoGpsFlags.get(i) == 1) {
						if (i > 0 && trackNoGpsFlags.get(i - 1) != 1
								&& routePoints.size() > 1) {
							groupRoutes.add(routePoints);
							routePoints = new ArrayList<>();
							groupTimes.add(timeStrings);
							timeStrings = new ArrayList<>();
						}
						if (i == trackPoints.size() - 1)
							break;
					}
					if (trackNoGpsFlags.get(i) != 1) {
						Date dd = new Date(trackTimes.get(i) * 1000);
						String sDate = String.format("%d.%02d.%02d  %02d:%02d:%02d",
								dd.getYear() + 1900,
								dd.getMonth() + 1, dd.getDate(),
								dd.getHours(), dd.getMinutes(),
								dd.getSeconds());
						routePoints.add(trackPoints.get(i));
						timeStrings.add(sDate);
					}
					if (i == trackPoints.size() - 1 && routePoints.size() > 1) {
						groupRoutes.add(routePoints);
						groupTimes.add(timeStrings);
					}
				}
				if (mapService == 3)
					if (mapboxController != null)
						mapboxController.drawRoutes(groupRoutes, groupTimes);
				if (mapService == 4)
					if (offlineManager != null)
						offlineManager.drawRoutes(groupRoutes, groupTimes);
			}
		}
	};

	Runnable dismissCallout = new Runnable() {
		@Override
		public void run() {
			if (callout != null)
				callout.dismiss();
		}
	};

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	private void saveTracker() {
		// Checks run in this order, each stopping at the first failure with a toast: name, time
		// window, period and count, overlap with a stored track, then a name already in use.
		if (nameEdit.getText().toString().isEmpty()) {
			nameEdit.requestFocus();
			ViewGroup toastLayout = findViewById(R.id.ImgToast);
			ImageToast toast = new ImageToast(this, toastLayout,
					getResources().getString(R.string.SelectName), 3);
			toast.show();
			return;
		}
		if (startTime <= 0 || endTime <= 0 || startTime >= endTime) {

			ViewGroup toastLayout = findViewById(R.id.ImgToast);
			ImageToast toast = new ImageToast(this, toastLayout, getResources()
					.getString(R.string.BadTime), 3);
			toast.show();
			return;
		}
		if (periodEdit.getText().toString().isEmpty() || countEdit.getText().toString().isEmpty()) {
			periodEdit.requestFocus();
			ViewGroup toastLayout = findViewById(R.id.ImgToast);
			ImageToast toast = new ImageToast(this, toastLayout,
					getResources().getString(R.string.Period), 3);
			toast.show();
			return;
		}
		TrackerDbHelper tracker = new TrackerDbHelper(Map1.this);
		String trackName = tracker.findTrackNameAt((int) startTime,
				(int) endTime);
		if (trackName != null && !trackName.isEmpty()) {
			ViewGroup toastLayout = findViewById(R.id.ImgToast);
			ImageToast toast = new ImageToast(
					this,
					toastLayout,
					getResources().getString(R.string.IntersectionOfTime)
							+ ": " + trackName, 3);
			toast.show();
			return;
		}
		int trackId = tracker.getTrackIdByName(this.nameEdit.getText()
				.toString().trim());
		if (trackId > 0) {
			nameEdit.requestFocus();
			ViewGroup toastLayout = findViewById(R.id.ImgToast);
			ImageToast toast = new ImageToast(this, toastLayout,
					getResources().getString(R.string.SelectNewTrackerName), 3);
			toast.show();
			return;
		}
		// Period and count are parsed only after every check passes. The window is saved as int
		// seconds, and the new name joins trackNames, the list behind the spinner adapter.
		int period = Integer.parseInt(periodEdit.getText().toString().trim());
		int count = Integer.parseInt(countEdit.getText().toString().trim());
		tracker.insertTrack(
				nameEdit.getText().toString().trim(), (int) startTime,
				(int) endTime, period, count);

		trackNames.add(nameEdit.getText().toString().trim());
		trackSpinner.invalidate();
		nameEdit.setText("");
		this.startTimeText.setText("");
		this.endTimeText.setText("");
		this.periodEdit.setText("");
		this.countEdit.setText("");
		nowCheck.setChecked(false);
		ViewGroup toastLayout = findViewById(R.id.ImgToast);
		ImageToast toast = new ImageToast(this, toastLayout, getResources()
				.getString(R.string.Saved), 6);
		toast.show();
		// LoggerService is started after every successful save.
		Intent intent = new Intent(this, LoggerService.class);
		this.startService(intent);
		return;
	}

	/**
	 * Inflates the logger layout into trackerPanel at the panel's size, binds its views, and sizes
	 * them from the screen width, with a compact set below 500 px. It wires clicks and the two
	 * period/count watchers. The spinner gets a GPS_Logger entry followed by the stored track
	 * names. The track lists handed to trackAdapter are created here, and later code relies on
	 * those objects staying the same.
	 */
	private void setupTrackerPanel() {
		LayoutInflater inflater;
		dialogContext = this;

		inflater = this.getLayoutInflater();
		View trackerPanelLayout = inflater.inflate(R.layout.tracker_data, null);
		trackerPanel.addView(trackerPanelLayout);
		trackerPanelLayout.getLayoutParams().width = trackerPanel
				.getLayoutParams().width;
		trackerPanelLayout.getLayoutParams().height = trackerPanel
				.getLayoutParams().height;

		LinearLayout mainLayout;
		mainLayout = trackerPanelLayout
				.findViewById(R.id.Tr_ML);
		mainLayout.setBackgroundColor(Main.defaultBackgroundColor);

		nameLabel = trackerPanelLayout
				.findViewById(R.id.Tr_NameLabel);
		startLabel = trackerPanelLayout
				.findViewById(R.id.Tr_LabStart);
		endLabel = trackerPanelLayout.findViewById(R.id.Tr_LabEnd);
		startLabel.setPadding(15, 0, 15, 0);
		endLabel.setPadding(15, 0, 15, 0);
		periodLabel = trackerPanelLayout
				.findViewById(R.id.Tr_periodLabel);
		countLabel = trackerPanelLayout
				.findViewById(R.id.Tr_NumLabel);
		firstRow = trackerPanelLayout
				.findViewById(R.id.Tr_L2);
		secondRow = trackerPanelLayout
				.findViewById(R.id.Tr_L4);

		startTimeText = trackerPanelLayout
				.findViewById(R.id.Tr_StartTime);
		endTimeText = trackerPanelLayout
				.findViewById(R.id.Tr_EndTime);
		nameEdit = trackerPanelLayout.findViewById(R.id.Tr_Name);
		periodEdit = trackerPanelLayout
				.findViewById(R.id.Tr_period);
		countEdit = trackerPanelLayout.findViewById(R.id.Tr_Num);
		nowCheck = trackerPanelLayout.findViewById(R.id.Tr_isNow);
		trackSpinner = trackerPanelLayout
				.findViewById(R.id.Tr_Select);
		trackList = trackerPanelLayout.findViewById(R.id.Tr_List);

		startButton = trackerPanelLayout.findViewById(R.id.Tr_btStart);
		endButton = trackerPanelLayout.findViewById(R.id.Tr_btEnd);
		saveButton = trackerPanelLayout.findViewById(R.id.Tr_btSave);
		stopButton = trackerPanelLayout.findViewById(R.id.Tr_btStop);
		deleteTrackButton = trackerPanelLayout
				.findViewById(R.id.Tr_btDelete);
		trackSpinner = trackerPanelLayout
				.findViewById(R.id.Tr_Select);
		trackList = trackerPanelLayout.findViewById(R.id.Tr_List);
		sendDataImage = trackerPanelLayout
				.findViewById(R.id.Tr_ImgEnv);

		if (screenWidth < 500) {
			startButton.setTextSize(13);
			saveButton.setTextSize(13);
			stopButton.setTextSize(13);
			deleteTrackButton.setTextSize(13);
			nameLabel.setPadding(3, 0, 3, 0);
			// Narrow screens: the start and end buttons take 35% of the width in portrait and 20%
			// in landscape, so 480 px in portrait gives 168 px.
			startButton.getLayoutParams().width = (int) ((screenHeight > screenWidth) ? screenWidth * 0.35
					: screenWidth * 0.20);
			endButton.getLayoutParams().width = (int) ((screenHeight > screenWidth) ? screenWidth * 0.35
					: screenWidth * 0.2);
			startTimeText.getLayoutParams().width = (int) ((screenHeight > screenWidth) ? screenWidth * 0.4
					: screenWidth * 0.25);
			endTimeText.getLayoutParams().width = (int) ((screenHeight > screenWidth) ? screenWidth * 0.4
					: screenWidth * 0.25);

			saveButton.getLayoutParams().width = (int) (screenWidth * 0.31);
			stopButton.getLayoutParams().width = (int) (screenWidth * 0.31);
			deleteTrackButton.getLayoutParams().width = (int) (screenWidth * 0.31);
			trackSpinner.getLayoutParams().width = (int) (screenWidth * 0.75);
			periodLabel.setPadding(3, 0, 3, 0);
			countLabel.setPadding(3, 0, 3, 0);

			periodEdit.getLayoutParams().width = (int) ((screenHeight > screenWidth) ? screenWidth * 0.175
					: screenWidth * 0.125);
			countEdit.getLayoutParams().width = (int) ((screenHeight > screenWidth) ? screenWidth * 0.200
					: screenWidth * 0.175);
		} else {
			saveButton.setTextSize(14);
			stopButton.setTextSize(14);
			deleteTrackButton.setTextSize(14);
			nameLabel.setPadding(6, 0, 6, 0);
			// Wider screens: 30% in portrait and 20% in landscape, so 1080 px in portrait gives
			// 324 px.
			startButton.getLayoutParams().width = (int) ((screenHeight > screenWidth) ? screenWidth * 0.3
					: screenWidth * 0.2);
			endButton.getLayoutParams().width = (int) ((screenHeight > screenWidth) ? screenWidth * 0.3
					: screenWidth * 0.2);
			startTimeText.getLayoutParams().width = (int) ((screenHeight > screenWidth) ? screenWidth * 0.4
					: screenWidth * 0.25);
			endTimeText.getLayoutParams().width = (int) ((screenHeight > screenWidth) ? screenWidth * 0.4
					: screenWidth * 0.25);

			saveButton.getLayoutParams().width = (int) (screenWidth * 0.3);
			stopButton.getLayoutParams().width = (int) (screenWidth * 0.3);
			deleteTrackButton.getLayoutParams().width = (int) (screenWidth * 0.3);
			trackSpinner.getLayoutParams().width = (int) (screenWidth * 0.8);
			periodLabel.setPadding(6, 0, 6, 0);
			countLabel.setPadding(6, 0, 6, 0);

			periodEdit.getLayoutParams().width = (int) ((screenHeight > screenWidth) ? screenWidth * 0.175
					: screenWidth * 0.125);
			countEdit.getLayoutParams().width = (int) ((screenHeight > screenWidth) ? screenWidth * 0.200
					: screenWidth * 0.175);
		}
		sendDataImage.setVisibility(View.INVISIBLE);

		stopButton.setEnabled(false);
		nowCheck.setOnClickListener(this);
		startButton.setOnClickListener(this);
		endButton.setOnClickListener(this);

		// Each watcher rewrites the other field: editing the period recomputes the count, and
		// editing the count recomputes the period.
		countWatcher = new CountFromPeriodWatcher(periodEdit, countEdit);
		periodWatcher = new PeriodFromCountWatcher(countEdit, periodEdit);
		periodEdit.addTextChangedListener(countWatcher);
		countEdit.addTextChangedListener(periodWatcher);

		saveButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		deleteTrackButton.setOnClickListener(this);
		sendDataImage.setOnClickListener(this);

		trackNames = new ArrayList<String>();
		trackNames.clear();
		// This entry is position 0 of the spinner, which onItemSelected treats as no track
		// selected.
		trackNames.add(getString(R.string.GPS_Logger));

		trackSpinner.setOnItemSelectedListener(this);

		new TrackerDbHelper(this).loadTrackNames(trackNames);
		trackSpinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, trackNames);

		trackSpinner.setAdapter(trackSpinnerAdapter);
		trackPoints = new ArrayList<LatLng>();
		trackTimes = new ArrayList<Long>();
		trackStillTimes = new ArrayList<Integer>();
		trackPathLengths = new ArrayList<Integer>();
		trackNoGpsFlags = new ArrayList<Integer>();
		// The adapter is built over the five list objects created just above and shows changes to
		// them after notifyDataSetChanged.
		trackAdapter = new TrackLogAdapter(this, trackPoints, trackTimes,
				trackStillTimes, trackPathLengths, trackNoGpsFlags,
				this.colorScheme);
		trackList.setAdapter(trackAdapter);
		trackAdapter.colorMode = this.colorScheme;
		trackAdapter.notifyDataSetChanged();
	}

	/**
	 * One click handler, switched on view id, for the ArcGIS icons, the logger panel buttons and
	 * the distance toggles.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgGPS: {
			// Toggles the ArcGIS location display. Alpha 120 dims the icon while it is off, and
			// 250 shows it almost opaque while it is on.
			if (gpsOn) {
				gpsOn = false;
				gpsImage.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.mipmap.ic_gps_off_black_24dp));
				gpsImage.setImageAlpha(120);// 0...255
				if (locationDisplay != null && this.locationDisplay.isStarted())
					locationDisplay.stop();
			} else {
				gpsOn = true;
				startLocationDisplay();
				gpsImage.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.mipmap.ic_gps_fixed_black_24dp));
				gpsImage.setImageAlpha(250);// 0...255
			}
		}
			break;
		case R.id.imgSend: {
			sendMapImage();
		}
			break;
		// Checking the box sets startTime to the current second and shows it to the minute;
		// unchecking it leaves startTime as it is.
		case R.id.Tr_isNow:
			if (this.nowCheck.isChecked()) {
				startTime = System.currentTimeMillis() / 1000L;
				Date start = new Date(System.currentTimeMillis());
				startTimeText.setText(String.format("%d.%02d.%02d   %02d:%02d",
						start.getYear() + 1900, start.getMonth() + 1,
						start.getDate(), start.getHours(), start.getMinutes()));
			}
			break;
		case R.id.Tr_btStart: {
			DateTimeDialog dtd = new DateTimeDialog(Map1.this, screenWidth,
					screenHeight, startTimeText, 0);
			dtd.buildDialog();
		}
			break;
		case R.id.Tr_btEnd:
			DateTimeDialog dtd = new DateTimeDialog(Map1.this, screenWidth,
					screenHeight, endTimeText, 1);
			dtd.buildDialog();
			break;
		case R.id.OffAtlasBtDelete:
			if (mapService == 4 && this.offlineManager != null)
				this.offlineManager.removeLastPoint();
			break;
		// Toggles of services 0, 1, 2 and 3: the delete button shows only while measuring, and
		// switching either way clears the label and discards the measured route.
		case R.id.OnDistGoogle:
		case R.id.OnDistMB:
		case R.id.OnDistArc:
		case R.id.OnDistY:
			if (distanceToggle.isChecked())
				deleteButton.setVisibility(View.VISIBLE);
			else
				deleteButton.setVisibility(View.INVISIBLE);
			this.coordText.setText("");
			resetSelection();
			break;
		// The offline engine keeps its own route: checking starts a new one, and unchecking clears
		// it.
		case R.id.OnDistOffAtlas:
			this.coordText.setText("");
			if (offlineManager != null)
				if (distanceToggle.isChecked()) {
					deleteButton.setVisibility(View.VISIBLE);
					offlineManager.resetTrack();
				} else {
					deleteButton.setVisibility(View.INVISIBLE);
					offlineManager.clearTrack();
				}
			break;
		// Position 0 is the header entry, so only a real track can be deleted, and only after
		// confirmation.
		case R.id.Tr_btDelete: {
			int pos = trackSpinner.getSelectedItemPosition();
			if (pos > 0) {
				String trackName = trackSpinner.getItemAtPosition(pos)
						.toString().trim();
				confirmDelete(trackName);
			}
		}
			break;
		case R.id.Tr_btStop: {
			// Stop ends the logging of the selected track: state 1 keeps findActiveTrack from
			// picking it, and the restarted service drops a run of this track and goes on
			// polling for the others.
			int pos = trackSpinner.getSelectedItemPosition();
			if (pos > 0) {
				TrackerDbHelper tracker = new TrackerDbHelper(this);
				int trackId = tracker.getTrackIdByName(trackSpinner.getItemAtPosition(pos)
						.toString().trim());
				if (trackId > 0) {
					tracker.updateTrackState(1, trackId);
					stopButton.setEnabled(false);
					Intent intent = new Intent(this, LoggerService.class);
					stopService(intent);
					startService(intent);
				}
			}
		}
			break;
		case R.id.Tr_btSave:
			saveTracker();
			break;
		case R.id.Tr_ImgEnv:
			sendTrackData();
			break;
		default:
			break;
		}
	}

	/**
	 * Shares the loaded track as text: app name, track name, a header, and one row per point with
	 * local time and latitude and longitude to six decimals. A point with either coordinate 0 gets
	 * the noGPS text instead. A row that throws is skipped, and the method returns without sharing
	 * when no track points are loaded.
	 */
	private void sendTrackData() {
		String data = getResources().getString(R.string.my_app_name) + System.getProperty("line.separator");
		data += getResources().getString(R.string.GPS_Logger) + " " +
				nameEdit.getText().toString() + System.getProperty("line.separator");

		if (trackPoints == null || trackPoints.isEmpty()) return;
		data += (getResources().getString(R.string.Time) + "   "
				+ getResources().getString(R.string.Latitude) + "   "
				+ getResources().getString(R.string.labLongitude)
				+ System.getProperty("line.separator"));
		for (int i = 0; i < trackPoints.size(); i++) {
			try {
			Date timePoint = new Date(trackTimes.get(i) * 1000);
			String row = String.format("%d.%02d.%02d  %02d:%02d:%02d   ",
					timePoint.getYear() + 1900, timePoint.getMonth() + 1, timePoint.getDate(),
					timePoint.getHours(), timePoint.getMinutes(), timePoint.getSeconds());
			if (trackPoints.get(i).latitude!=0 && trackPoints.get(i).longitude!=0)
				row += String.format("%06f   %06f", trackPoints.get(i).latitude, trackPoints.get(i).longitude) +
					System.getProperty("line.separator");
			else
				row += getResources().getString(R.string.noGPS) +
						System.getProperty("line.separator");
			data += row;
			} catch (Exception e){
			}
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("*/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.GPS_Logger) + " " +
						nameEdit.getText().toString());
		shareIntent.putExtra(Intent.EXTRA_TEXT,
			data);
		try {
			File fileDir = new File(this.getFilesDir(), "my_doc");
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}

			// The same text is written to files/my_doc/GPS_Logger.txt, replacing any earlier file,
			// and is attached as a stream.
			File trackFile = new File(fileDir.getAbsolutePath(), "GPS_Logger.txt");
			Log.e("GPS_Logger", trackFile.toString());
			FileWriter trackFileChars = new FileWriter(trackFile.getAbsoluteFile());

			BufferedWriter bufferedWriter = new BufferedWriter(trackFileChars);
			bufferedWriter.write(data.toCharArray());
			bufferedWriter.close();
			trackFile.length();
			// Before API 24 a file Uri is attached. From API 24 on, a FileProvider content Uri
			// with authority packageName + ".provider" and a read grant is attached, so that
			// authority has to match the provider declared for the app.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
				shareIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(trackFile));
			else {
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.putExtra(Intent.EXTRA_STREAM,
						FileProvider.getUriForFile(this.appContext,
							this.appContext.getPackageName() + ".provider", trackFile));
			}
			startActivity(Intent.createChooser(shareIntent,
					getResources().getString(R.string.GPS_Logger)));
		} catch (IOException e1) {
			// On a write failure the error is logged and no chooser opens.
			Log.e("SendLoggerData", e1.toString());
		}
	}

	/**
	 * Exports the current ArcGIS view as a bitmap asynchronously. When the export finishes, it
	 * saves the bitmap as files/my_doc/map.png and opens a share chooser, using the same Uri rules
	 * as sendTrackData. A null bitmap, a failed export or an interrupted wait ends without
	 * sharing.
	 */
	private void sendMapImage() {

		ListenableFuture imageFuture = arcMapView.exportImageAsync();
		imageFuture.addDoneListener((new Runnable() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = (Bitmap) imageFuture.get();
					if (bitmap == null) return;
					File fileDir = new File(getFilesDir(), "my_doc");
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}

					File mapFile = new File(fileDir.getAbsolutePath(), "map.png");
					Log.e("SendMapA", mapFile.toString());
					try {
						FileOutputStream fos = new FileOutputStream(mapFile);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
						mapFile.length();
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("*/*");
						shareIntent.putExtra(
								Intent.EXTRA_SUBJECT,
								getResources().getString(R.string.my_app_name));
						shareIntent.putExtra(Intent.EXTRA_TEXT,
								getResources().getString(R.string.Map));
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
							shareIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.fromFile(mapFile));
						else {
							shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							shareIntent.putExtra(Intent.EXTRA_STREAM,
									FileProvider.getUriForFile(
											appContext, appContext.getPackageName() + ".provider", mapFile));
						}
						appContext.startActivity(Intent.createChooser(
								shareIntent, "Map"));
					} catch (IOException e1) {
						Log.e("SendMapA", e1.toString());
					}

				} catch (InterruptedException e) {
					// handle exception during future operation
				} catch (ExecutionException e) {
					// handle exception during future operation
				}
			}
		}));
	}

	/**
	 * When the count field changes, this writes the window length divided by the count, in whole
	 * seconds, into the period field; a 3600 s window and a count of 7 give 514. Nothing happens
	 * without a valid window, for empty or non-numeric text, or for a count of 0 or less.
	 */
	public class PeriodFromCountWatcher implements TextWatcher {

		// Listener is removed while the period field is rewritten to avoid a
		// change loop between the two fields.

		private EditText source;
		private EditText target;

		public PeriodFromCountWatcher(EditText source, EditText target) {
			this.source = source;
			this.target = target;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable countText) {
			int num = 0;
			try {
				if (startTime > 0
						&& endTime > 0
						&& startTime < endTime
						&& !countText.toString().isEmpty()) {
					int period = (int) (endTime - startTime);
					num = Integer.parseInt(countText.toString().trim());
					if (num > 0) {
						period = period / num;
						periodEdit.removeTextChangedListener(countWatcher);
						periodEdit.setText(String.format("%d", period));
						periodEdit.addTextChangedListener(countWatcher);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reverse of PeriodFromCountWatcher: the window divided by the period becomes the count. A
	 * 3600 s window and a period of 60 give 60, and a period longer than the window gives 0. The
	 * same guards apply to the window, the text and the sign.
	 */
	public class CountFromPeriodWatcher implements TextWatcher {

		// Listener is removed while the count field is rewritten to avoid a
		// change loop between the two fields.

		private EditText source;
		private EditText target;

		public CountFromPeriodWatcher(EditText source, EditText target) {
			this.source = source;
			this.target = target;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable periodText) {
			int num = 0;
			try {
				if (startTime > 0
						&& endTime > 0
						&& startTime < endTime
						&& !periodText.toString().isEmpty()) {
					int window = (int) (endTime - startTime);
					num = Integer.parseInt(periodText.toString().trim());
					if (num > 0) {
						num = window / num;
						countEdit.removeTextChangedListener(periodWatcher);
						countEdit.setText(String.format("%d", num));
						countEdit.addTextChangedListener(periodWatcher);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Swipe handler for the header. A right-to-left move between down and up shows the next
	 * flipper child, and left-to-right shows the previous one; any difference in X counts, and
	 * equal X changes nothing. The hint is updated after every event. Returning true keeps the
	 * touch stream coming, so ACTION_UP reaches this method after ACTION_DOWN.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			touchStartX = event.getX();
			break;
		}
		case MotionEvent.ACTION_UP: {
			float touchEndX = event.getX();
			if (touchStartX > touchEndX) {
				final Animation in = AnimationUtils.loadAnimation(this,
						R.anim.go_next_in);
				final Animation out = AnimationUtils.loadAnimation(this,
						R.anim.go_next_out);

				flipper.setInAnimation(in);
				flipper.setOutAnimation(out);
				flipper.showNext();
			}
			if (touchStartX < touchEndX) {
				final Animation in = AnimationUtils.loadAnimation(this,
						R.anim.go_prev_in);
				final Animation out = AnimationUtils.loadAnimation(this,
						R.anim.go_prev_out);

				flipper.setInAnimation(in);
				flipper.setOutAnimation(out);
				flipper.showPrevious();
			}
			break;
		}
		}
		if (flipper.getDisplayedChild() == 0)
			hintText.setText(getResources()
					.getString(R.string.GPS_Logger));
		if (flipper.getDisplayedChild() == 1)
			hintText.setText(getResources().getString(R.string.Map));
		return true;
	}

	/**
	 * Asks before deleting; No only cancels. Yes finds the track id by name and, if it exists,
	 * deletes the track's points and row and empties the shared lists in place. It then rebuilds
	 * trackNames as the header plus the stored names and sets a new spinner adapter.
	 */
	private void confirmDelete(final String trackName) {
		AlertDialog.Builder builderDel = new AlertDialog.Builder(this);
		builderDel
				.setTitle(getResources().getString(R.string.AreYouSure));
		builderDel.setMessage(trackName
				+ " - "
				+ getResources().getString(R.string.DataWillBeRemoved));
		builderDel.setIcon(R.drawable.my_error);
		builderDel.setNegativeButton(
				getResources().getString(R.string.no).toUpperCase(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builderDel.setPositiveButton(
				getResources().getString(R.string.yes).toUpperCase(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TrackerDbHelper tracker = new TrackerDbHelper(
								dialogContext);
						int trackId = tracker.getTrackIdByName(trackName);
						if (trackId > 0) {
							stopButton.setEnabled(false);
							tracker.deleteTrackPoints(trackId);
							trackPoints.clear();
							trackTimes.clear();
							trackStillTimes.clear();
							trackPathLengths.clear();
							trackNoGpsFlags.clear();
							trackAdapter.notifyDataSetChanged();
							tracker.deleteTrack(trackId);
							tracker.loadTrackNames(trackNames);

							trackNames.clear();
							trackNames.add(getString(R.string.GPS_Logger));
							tracker.loadTrackNames(trackNames);

							trackSpinnerAdapter = new ArrayAdapter<String>(dialogContext,
									android.R.layout.simple_spinner_dropdown_item, trackNames);
							trackSpinner.setAdapter(trackSpinnerAdapter);
							// A size of 1 means only the header is left and no stored track
							// remains, so the logging service is stopped.
							if (trackNames.size() == 1) {
								Intent intent = new Intent(dialogContext,
										LoggerService.class);
								dialogContext.stopService(intent);

							}
						}
					}
				});
		builderDel.show();
	}

}
