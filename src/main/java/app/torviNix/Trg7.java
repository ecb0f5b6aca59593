/*
 * A portrait-only screen that hands a GPS fix to a GpsListener and compares it with a point saved
 * in preferences. onCreate loads the saved points into a spinner, then wires the disabled display
 * fields and the colour settings into the listener. The Get button registers that listener for GPS
 * updates. Picking a spinner entry copies its X, zone and Y into the listener's reference fields,
 * and picking the placeholder hides the result text. The other buttons pass the shown X, zone and
 * Y to the point list or to the Astro screen, and returning from the point list reloads the
 * spinner.
 */
package app.torviNix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import common.EditXY;

import java.util.ArrayList;

public class Trg7 extends Activity implements
    OnItemSelectedListener {

  public double longitude, latitude;
  TextView statusText;
  /**
   * All of these are disabled in onCreate, so they only display what the listener writes.
   */
  EditText geoYField, geoXField, xGeo42Field, yGeo42Field, nzField;
  EditXY xField, yField;
  TextView resultText;

  private LocationManager locationManager = null;

  private GpsListener gpsListener = null;

  /**
   * Set by loadPoints to 60 or 64 and copied into the listener once, in onCreate.
   */
  int milRange;
  int bduSetting;
  int colorScheme;
  Button getButton;
  ScrollView scrollView;
  /**
   * Read from the "dX" and "dY" preferences, defaulting to 0, and passed to the listener as its
   * offsets.
   */
  int shiftX = 0, shiftY = 0;
  SharedPreferences prefs = null;
  /**
   * These are parallel lists. names has a placeholder at index 0, so xValues, zValues and yValues
   * at index i belong to names at index i+1.
   */
  ArrayList<String> names = null;
  ArrayList<String> xValues = null;
  ArrayList<String> zValues = null;
  ArrayList<String> yValues = null;

  ArrayAdapter<String> pointAdapter;
  Spinner pointSpinner;
  String yText;
  String xText;
  String zText;
  /**
   * Integer forms of xText, zText and yText; a blank text gives 0.
   */
  int xValue;
  int zValue;
  int yValue;
  int screenWidth, screenHeight;
  boolean portrait;

  private void readScreenSize() {
    Point size = new Point();
    // Gives the default display size in pixels; onCreate uses it to pick the orientation and the
    // field widths.
    getWindowManager().getDefaultDisplay().getSize(size);
    screenWidth = size.x;
    screenHeight = size.y;

  }

  /**
   * Scheme 0 gives the default background, translucent grey fields and blue text. Scheme 1 gives a
   * translucent blue background with yellow text. Scheme 2 gives a transparent background with
   * blue text. Any other value changes nothing in the switch.
   */
  private void applyColorScheme() {
    switch (colorScheme) {
    case 0:
      scrollView.setBackgroundColor(Main.defaultBackgroundColor);
      int col = Color.argb(120, 230, 230, 230);
      xField.setBackgroundColor(col);
      nzField.setBackgroundColor(col);
      yField.setBackgroundColor(col);
      geoXField.setBackgroundColor(col);
      geoYField.setBackgroundColor(col);
      xGeo42Field.setBackgroundColor(col);
      yGeo42Field.setBackgroundColor(col);

      col = Color.BLUE;
      yGeo42Field.setTextColor(col);
      xGeo42Field.setTextColor(col);
      geoYField.setTextColor(col);
      geoXField.setTextColor(col);
      xField.setTextColor(col);
      nzField.setTextColor(col);
      yField.setTextColor(col);
      resultText.setTextColor(col);
      statusText.setTextColor(col);
      break;
    case 1:
      scrollView.setBackgroundColor(Color.argb(130, 0, 0, 255));
      yGeo42Field.setTextColor(Color.YELLOW);
      xGeo42Field.setTextColor(Color.YELLOW);
      geoYField.setTextColor(Color.YELLOW);
      geoXField.setTextColor(Color.YELLOW);
      xField.setTextColor(Color.YELLOW);
      nzField.setTextColor(Color.YELLOW);
      yField.setTextColor(Color.YELLOW);
      resultText.setTextColor(Color.YELLOW);
      statusText.setTextColor(Color.RED);
      break;
    case 2:
      scrollView.setBackgroundColor(0);
      col = Color.BLUE;
      yGeo42Field.setTextColor(col);
      xGeo42Field.setTextColor(col);
      geoYField.setTextColor(col);
      geoXField.setTextColor(col);
      xField.setTextColor(col);
      nzField.setTextColor(col);
      yField.setTextColor(col);
      resultText.setTextColor(col);
      statusText.setTextColor(col);
      break;
    }
    // This runs after the switch, so the status text ends up blue whatever the scheme, including
    // scheme 1's red.
    statusText.setTextColor(Color.BLUE);

  }

  public void GetClicked(View view) {
    // The old values are cleared first, so the GPS-off and no-permission paths leave empty fields.
    clearFields();
    locationManager = (LocationManager) this
        .getSystemService(Context.LOCATION_SERVICE);
    boolean enabled = locationManager
        .isProviderEnabled(LocationManager.GPS_PROVIDER);
    if (!enabled) {
      statusText.setText(getResources().getString(R.string.warrn2));
      return;
    } else {
      if (ContextCompat.checkSelfPermission(this,
              Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
          && ContextCompat.checkSelfPermission(this,
              Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        // With neither fine nor coarse location granted, it returns with no status message.
        return;
      }
      // Asks for fixes at most every 4000 ms or 2 m. Registering the same listener again replaces
      // the earlier request.
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
          4000, 2, gpsListener);
      statusText.setText(getResources().getString(R.string.warrn3));
    }
  }

  /**
   * Clears only the texts; the parsed values and the listener's reference fields keep their
   * contents.
   */
  void clearSelection() {
    xText = "";
    zText = "";
    yText = "";
  }

  void clearPointLists() {
    names.clear();
    xValues.clear();
    zValues.clear();
    yValues.clear();
  }

  public void clearFields() {
    statusText.setText("");
    xField.setText("");
    nzField.setText("");
    yField.setText("");
    geoXField.setText("");
    geoYField.setText("");
    xGeo42Field.setText("");
    yGeo42Field.setText("");
    // latitude and longitude are reset together with the text fields.
    latitude = 0;
    longitude = 0;
    resultText.setText("");
  }

  /**
   * Example: Points = 2 with Name0 "A" and Name1 "B" gives names [placeholder, A, B] and two
   * entries in each value list, so the spinner is enabled.
   */
  void loadPoints(Spinner spinner) {
    prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName),
        Context.MODE_PRIVATE);
    colorScheme = prefs
        .getInt(getResources().getString(R.string.PrefColor), 0);

    bduSetting = prefs.getInt(
        getResources().getString(R.string.PrefBDU), 0);
    // A bduSetting of 0 gives code 60, and any other value gives 64. The result is passed to the
    // listener as milRange.
    if (bduSetting == 0)
      milRange = 60;
    else
      milRange = 64;
    clearPointLists();
    names.add(getString(R.string.lab_trg0));
    int n = prefs.getInt(getResources().getString(R.string.Points), 0);
    // Reads up to n entries from the indexed keys Name, X, Z and Y.
    for (int i = 0; i < n; i++) {
      String nam = prefs.getString(String.format("Name%d", i), "");
      if (nam == "")
        break;
      names.add(nam);
      xValues.add(prefs.getString(String.format("X%d", i), ""));
      zValues.add(prefs.getString(String.format("Z%d", i), ""));
      yValues.add(prefs.getString(String.format("Y%d", i), ""));
    }
    pointAdapter = new ArrayAdapter(this,
        android.R.layout.simple_spinner_dropdown_item, names);
    spinner.setAdapter(pointAdapter);
    spinner.setOnItemSelectedListener(this);
    // Only the placeholder: nothing to choose. A reload that finds points enables it again.
    spinner.setEnabled(names.size() > 1); // empty points list
    // These reset the activity's copies only. The listener's reference fields change only in
    // onCreate and onItemSelected.
    yValue = 0;
    zValue = 0;
    xValue = 0;
    shiftX = prefs.getInt("dX",0);
    shiftY = prefs.getInt("dY",0);

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gps);
    setTitle(getString(R.string.lab_trg7));
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    getWindow().setSoftInputMode(
    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    scrollView = findViewById(R.id.trg7_sw);
    resultText = findViewById(R.id.trg7_RezOGZ);
    // The result stays hidden until a real point is chosen in the spinner.
    resultText.setEnabled(false);
    resultText.setVisibility(View.INVISIBLE);
    names = new ArrayList<String>();
    xValues = new ArrayList<String>();
    zValues = new ArrayList<String>();
    yValues = new ArrayList<String>();
    pointSpinner = findViewById(R.id.trg7_SelectPoint);
    // This sets colorScheme, milRange and the shifts, all of which are copied into the
    // listener below, so it must run first.
    loadPoints(pointSpinner);
    xField = findViewById(R.id.trg7_x);
    xField.setEnabled(false);
    nzField = findViewById(R.id.trg7_nz);
    nzField.setEnabled(false);
    yField = findViewById(R.id.trg7_y);
    yField.setEnabled(false);
    statusText = findViewById(R.id.trg7_state);
    statusText.setEnabled(false);
    getButton = findViewById(R.id.trg7_Get);
    geoXField = findViewById(R.id.trg7_geoX);
    geoXField.setEnabled(false);
    geoYField = findViewById(R.id.trg7_geoY);
    geoYField.setEnabled(false);
    xGeo42Field = findViewById(R.id.trg7_Xgeo42);
    xGeo42Field.setEnabled(false);
    yGeo42Field = findViewById(R.id.trg7_Ygeo42);
    yGeo42Field.setEnabled(false);

    clearFields();

    statusText.setText(getResources().getString(R.string.warrn1));
    // The geographic fields go in through the constructor, and every other view and setting is
    // assigned afterwards.
    gpsListener = new GpsListener(geoXField, geoYField);
    gpsListener.sk42LatField = xGeo42Field;
    gpsListener.sk42LonField = yGeo42Field;
    gpsListener.zoneField = nzField;
    gpsListener.xField = xField;
    gpsListener.yField = yField;
    gpsListener.statusView = statusText;
    // All three are 0 here, because loadPoints has just reset them.
    gpsListener.refX = xValue;
    gpsListener.refZone = zValue;
    gpsListener.refY = yValue;
    gpsListener.distanceView = resultText;
    gpsListener.context = this;
    gpsListener.milRange = milRange;
    gpsListener.offsetX = shiftX;
    gpsListener.offsetY = shiftY;
    applyColorScheme();
    readScreenSize();
    // Width not above height counts as portrait. Example: a 1080 px wide portrait screen gives the
    // four fields 324 px each; otherwise they get 20% of the width.
    portrait = screenWidth <= screenHeight;
    if (portrait) {
      xField.getLayoutParams().width = (int) (screenWidth * 0.3);
      yField.getLayoutParams().width = (int) (screenWidth * 0.3);
      geoXField.getLayoutParams().width = (int) (screenWidth * 0.3);
      geoYField.getLayoutParams().width = (int) (screenWidth * 0.3);
    } else {
      xField.getLayoutParams().width = (int) (screenWidth * 0.2);
      yField.getLayoutParams().width = (int) (screenWidth * 0.2);
      geoXField.getLayoutParams().width = (int) (screenWidth * 0.2);
      geoYField.getLayoutParams().width = (int) (screenWidth * 0.2);
    }
    // On large screens, the buttons and fields take their heights and text sizes from Main.
    if (Main.largeScreen) {
      ((TextView) findViewById(R.id.trg7_SysKrd)).setTextSize(Main.textSize-2);
      ((TextView) findViewById(R.id.trg7_RezOGZ)).setTextSize(Main.textSize-2);
      findViewById(R.id.trg7_Get).getLayoutParams().height = Main.buttonHeight;
      ((Button) findViewById(R.id.trg7_Get)).setTextSize(Main.textSize);
      findViewById(R.id.trg7_WriteToList).getLayoutParams().height = Main.buttonHeight;
      ((Button) findViewById(R.id.trg7_WriteToList)).setTextSize(Main.textSize);
      findViewById(R.id.trg7_ToAstro).getLayoutParams().height = Main.buttonHeight;
      ((Button) findViewById(R.id.trg7_ToAstro)).setTextSize(Main.textSize);
      geoXField.getLayoutParams().height = Main.fieldHeight;
      geoYField.getLayoutParams().height = Main.fieldHeight;
      geoXField.setTextSize(Main.textSize);
      geoYField.setTextSize(Main.textSize);
      xField.getLayoutParams().height = Main.fieldHeight;
      yField.getLayoutParams().height = Main.fieldHeight;
      nzField.getLayoutParams().height = Main.fieldHeight;
      xField.setTextSize(Main.textSize);
      yField.setTextSize(Main.textSize);
      nzField.setTextSize(Main.textSize);
    }
  }

  @Override
  protected void onDestroy() {
    // Updates asked for by Get end with the screen, so GPS stops and the listener lets it go.
    if (locationManager != null)
      locationManager.removeUpdates(gpsListener);
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // No items are added; returning true lets the empty menu show.
    return true;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position,
      long id) {
    // Position 0 is the placeholder, so there is no reference point and the result is hidden.
    if (position == 0) {
      clearSelection();
      resultText.setVisibility(View.INVISIBLE);
      return;
    }
    resultText.setVisibility(View.VISIBLE);
    // The chain is xValues to xText to xValue to refX, zValues to zText to zValue to
    // refZone, and yValues to yText to yValue to refY.
    xText = xValues.get(position - 1);
    zText = zValues.get(position - 1);
    yText = yValues.get(position - 1);
    yValue = 0;
    zValue = 0;
    xValue = 0;
    // Blank text leaves 0; text that is not an integer makes parseInt throw NumberFormatException.
    // Example: position 2 reads index 1, and "  5400 " gives 5400.
    if (xText.trim().length() > 0)
      xValue = Integer.parseInt(xText.trim());
    if (zText.trim().length() > 0)
      zValue = Integer.parseInt(zText.trim());
    if (yText.trim().length() > 0)
      yValue = Integer.parseInt(yText.trim());
    gpsListener.refX = xValue;
    gpsListener.refZone = zValue;
    gpsListener.refY = yValue;
  }

  @Override
  public void onNothingSelected(AdapterView<?> arg0) {
  }

  public void onWriteToList(View view) {
    Intent intent = new Intent(this, Activity_PointList.class);
    // Needs only X and Y; the zone may be empty, and height is always sent empty. If X or Y is
    // empty, nothing opens.
    if (xField.getText().toString().length() > 0
        && yField.getText().toString().length() > 0) {
      intent.putExtra("X_to_List", xField.getText().toString().trim());
      intent.putExtra("NZ_to_List", nzField.getText().toString().trim());
      intent.putExtra("Y_to_List", yField.getText().toString().trim());
      intent.putExtra("H_to_List", "");
      startActivityForResult(intent, 0);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // It reloads whatever resultCode is, since it does not check the result.
    super.onActivityResult(requestCode, resultCode, data);
    // Back from the point list, which has stored the point by now: rebuilds the spinner lists
    // from preferences and refreshes the adapter.
    loadPoints(pointSpinner);
    pointAdapter.notifyDataSetChanged();
  }

  public void toAstro(View view) {
    Intent intent = new Intent(this, Astro.class);
    // Unlike the point-list button, this also needs a non-empty zone before it opens Astro.
    if (xField.getText().toString().length() > 0
        && yField.getText().toString().length() > 0
        && nzField.getText().toString().length() > 0) {
      intent.putExtra("X_to_Astro", xField.getText().toString().trim());
      intent.putExtra("NZ_to_Astro", nzField.getText().toString().trim());
      intent.putExtra("Y_to_Astro", yField.getText().toString().trim());
      startActivity(intent);
    }
  }

}
