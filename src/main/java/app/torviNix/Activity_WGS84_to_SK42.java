/*
 * Runs a four-tab screen that turns typed coordinates into other forms: WGS84 latitude and
 * longitude to a zone, X and Y triple, that triple back to WGS84, UTM to the triple, and the
 * triple to UTM. onCreate loads theme and offset preferences and measures the screen, then builds
 * the tabs in order. The tab builders find views by id and size them, and the tab 2 builder also
 * fills the point lists and the adapter that tab 4 reuses. Each Calculate method clears its own
 * results and checks each field in turn, returning early with a message in that tab's status
 * label. It then chains converter objects and formats their fields, and any thrown exception, such
 * as a parse failure, ends in a short toast. onItemSelected serves all three spinners: it switches
 * tab 1 between decimal and DMS input rows and copies a stored point into tab 2 or tab 4.
 */
package app.torviNix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import app.geo.GaussKrugerPoint;
import app.geo.Sk42ToWgsConverter;
import app.wgs.InputHelper;

import common.EditXY;

import java.util.ArrayList;

/**
 * Listens to its own spinners (mode and both point pickers) and to tab changes; every view
 * reference below is filled by the setupTab methods, so nothing that touches views may run before
 * onCreate has called them.
 */
public class Activity_WGS84_to_SK42 extends Activity implements AdapterView.OnItemSelectedListener, TabHost.OnTabChangeListener {
    /**
     * Tab 1 inputs, plus the zone fields of every tab: decimal latitude and longitude, DMS parts
     * for each axis, the UTM zone input on tab 3, and the zone fields of tabs 1 to 4.
     */
    EditText decimalLatField, decimalLngField, dmsLatDegrees, dmsLatSeconds, dmsLatMinutes,
            dmsLngDegrees, dmsLngSeconds, dmsLngMinutes, zoneUtmField, zoneField2, zoneField3, zoneField4, zoneField1;

    /**
     * Tab 1 input mode: position 0 shows the decimal rows, any other position shows the DMS rows.
     */
    Spinner modeSpinner;
    /**
     * Tab 3 hemisphere choice; its selected position is passed as is to the UTM converter.
     */
    Spinner hemisphereSpinner;
    /**
     * Point pickers on tabs 2 and 4; both are bound to the same pointAdapter, so they list the
     * same names.
     */
    Spinner pointSpinner2, pointSpinner4;
    /**
     * Created once in fillPointSpinner and shared by both point spinners; it stays null until
     * setupTab2 has run.
     */
    ArrayAdapter<String> pointAdapter;
    TextView stateLabel1, latLngLabel, stateLabel2, resultLabel2, stateLabel3, stateLabel4, resultLabel4;
    /**
     * Tab 1 rows: 11 and 12 hold the decimal inputs, 21 and 22 the DMS inputs, and row 3 only
     * supplies the height that the visible pair is given.
     */
    LinearLayout row11Layout, row12Layout, row21Layout, row22Layout, row3Layout, mainLayout;
    /**
     * Coordinate fields of tabs 2 to 4; in each tab, X is followed by the zone field and then Y.
     */
    EditXY xField2, xField3, xField4, yField2, yField3, yField4;
    /**
     * Tab 1 result fields, which setupTab1 disables so they are filled only by Calculate, and the
     * northing and easting inputs of tab 3.
     */
    EditXY xField1, yField1, northingField, eastingField;
    /**
     * Parallel lists of stored points. pointNames starts with a placeholder entry, so spinner
     * position p maps to index p - 1 in pointXs, pointZones and pointYs.
     */
    ArrayList<String> pointNames, pointXs, pointZones, pointYs;

    /**
     * Assigned in loadPreferences and assigned again in fillPointSpinner; both open the same
     * preference file by name.
     */
    SharedPreferences prefs = null;
    /**
     * Screen size in pixels from readScreenSize, used to size fields as fractions of the width.
     * The offsets come from the dX and dY preferences and are passed to every coordinate
     * converter.
     */
    int screenWidth, screenHeight, offsetX = 0, offsetY = 0;
    /**
     * Theme index read from preferences; applyColorTheme handles only 0, 1 and 2.
     */
    int colorTheme;
    /**
     * True when the screen width is not greater than its height, for example 1080 by 2160; it
     * selects the wider field fractions.
     */
    boolean portrait;
    ScrollView scrollView;
    TabHost.TabSpec tabSpec;
    TabHost tabHost;

    /**
     * Empties the tab 2 coordinate inputs when the placeholder point is chosen; the status and
     * result labels are cleared separately by clearResultsTab2.
     */
    private void clearFieldsTab2() {
        xField2.setText("");
        zoneField2.setText("");
        yField2.setText("");
    }

    /**
     * Tab 4 counterpart of clearFieldsTab2, used by the point spinner in the same way.
     */
    private void clearFieldsTab4() {
        xField4.setText("");
        zoneField4.setText("");
        yField4.setText("");
    }

    /**
     * Stores the display size in pixels; onCreate calls it before any tab is built, because the
     * tab builders use screenWidth for field widths.
     */
    private void readScreenSize() {
        // Определить ширину и высоту экрана

        Point screenSize = new Point();
        // Display.getSize writes the width and height into the Point passed in.
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
    }

    /**
     * Reads the theme index and the dX and dY offsets, each defaulting to 0 when missing. onCreate
     * must call this before the tabs are built, because the calculations and applyColorTheme use
     * these values.
     */
    private void loadPreferences() {
        prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);
        colorTheme = prefs.getInt(getResources().getString(R.string.PrefColor), 0);
        offsetX = prefs.getInt("dX", 0);
        offsetY = prefs.getInt("dY", 0);
    }

    /**
     * Colours views on all four tabs, so it can run only after every setupTab method. A theme
     * value outside 0 to 2 matches no case and leaves the layout colours as they are.
     */
    private void applyColorTheme() {
        switch (colorTheme) {
            case 0:
                // default
                mainLayout.setBackgroundColor(Main.defaultBackgroundColor);
                xField1.setBackgroundColor(Color.argb(120, 230, 230, 230));
                zoneField1.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yField1.setBackgroundColor(Color.argb(120, 230, 230, 230));
                decimalLatField.setBackgroundColor(Color.argb(120, 230, 230, 230));
                decimalLngField.setBackgroundColor(Color.argb(120, 230, 230, 230));
                dmsLatDegrees.setBackgroundColor(Color.argb(120, 230, 230, 230));
                dmsLatSeconds.setBackgroundColor(Color.argb(120, 230, 230, 230));
                dmsLatMinutes.setBackgroundColor(Color.argb(120, 230, 230, 230));
                dmsLngDegrees.setBackgroundColor(Color.argb(120, 230, 230, 230));
                dmsLngMinutes.setBackgroundColor(Color.argb(120, 230, 230, 230));
                dmsLngSeconds.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yField1.setTextColor(Color.BLUE);
                xField1.setTextColor(Color.BLUE);
                zoneField1.setTextColor(Color.BLUE);
                decimalLatField.setTextColor(Color.BLACK);
                decimalLngField.setTextColor(Color.BLACK);
                dmsLatDegrees.setTextColor(Color.BLACK);
                dmsLatSeconds.setTextColor(Color.BLACK);
                dmsLatMinutes.setTextColor(Color.BLACK);
                dmsLngDegrees.setTextColor(Color.BLACK);
                dmsLngMinutes.setTextColor(Color.BLACK);
                dmsLngSeconds.setTextColor(Color.BLACK);
                stateLabel1.setTextColor(Color.RED);
                xField2.setBackgroundColor(Color.argb(120, 230, 230, 230));
                zoneField2.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yField2.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yField2.setTextColor(Color.BLUE);
                xField2.setTextColor(Color.BLUE);
                zoneField2.setTextColor(Color.BLUE);
                resultLabel2.setTextColor(Color.BLUE);
                stateLabel2.setTextColor(Color.RED);
                xField3.setBackgroundColor(Color.argb(120, 230, 230, 230));
                zoneField3.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yField3.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yField3.setTextColor(Color.BLUE);
                xField3.setTextColor(Color.BLUE);
                zoneField3.setTextColor(Color.BLUE);
                northingField.setBackgroundColor(Color.argb(120, 230, 230, 230));
                eastingField.setBackgroundColor(Color.argb(120, 230, 230, 230));
                zoneUtmField.setBackgroundColor(Color.argb(120, 230, 230, 230));
                stateLabel3.setTextColor(Color.RED);
                yField4.setTextColor(Color.BLUE);
                xField4.setTextColor(Color.BLUE);
                zoneField4.setTextColor(Color.BLUE);
                xField4.setBackgroundColor(Color.argb(120, 230, 230, 230));
                zoneField4.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yField4.setBackgroundColor(Color.argb(120, 230, 230, 230));
                resultLabel4.setTextColor(Color.BLUE);
                stateLabel4.setTextColor(Color.RED);
                break;
            case 1:
                // Translucent blue background with yellow text. The tab 1 field backgrounds are
                // not set in this case.
                mainLayout.setBackgroundColor(Color.argb(130, 0, 0, 255));
                zoneField1.setTextColor(Color.YELLOW);
                xField1.setTextColor(Color.YELLOW);
                yField1.setTextColor(Color.YELLOW);
                decimalLatField.setTextColor(Color.YELLOW);
                decimalLngField.setTextColor(Color.YELLOW);
                dmsLatDegrees.setTextColor(Color.YELLOW);
                dmsLatSeconds.setTextColor(Color.YELLOW);
                dmsLatMinutes.setTextColor(Color.YELLOW);
                dmsLngDegrees.setTextColor(Color.YELLOW);
                dmsLngMinutes.setTextColor(Color.YELLOW);
                dmsLngSeconds.setTextColor(Color.YELLOW);
                stateLabel1.setTextColor(Color.YELLOW);
                xField2.setBackgroundColor(Color.argb(120, 230, 230, 230));
                zoneField2.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yField2.setBackgroundColor(Color.argb(120, 230, 230, 230));
                stateLabel2.setTextColor(Color.YELLOW);
                xField3.setBackgroundColor(Color.argb(120, 230, 230, 230));
                zoneField3.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yField3.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yField3.setTextColor(Color.YELLOW);
                xField3.setTextColor(Color.YELLOW);
                zoneField3.setTextColor(Color.YELLOW);
                northingField.setBackgroundColor(Color.argb(120, 230, 230, 230));
                eastingField.setBackgroundColor(Color.argb(120, 230, 230, 230));
                zoneUtmField.setBackgroundColor(Color.argb(120, 230, 230, 230));
                stateLabel3.setTextColor(Color.YELLOW);
                yField4.setTextColor(Color.YELLOW);
                xField4.setTextColor(Color.YELLOW);
                zoneField4.setTextColor(Color.YELLOW);
                xField4.setBackgroundColor(Color.argb(120, 230, 230, 230));
                zoneField4.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yField4.setBackgroundColor(Color.argb(120, 230, 230, 230));
                resultLabel4.setTextColor(Color.YELLOW);
                stateLabel4.setTextColor(Color.RED);
                break;
            case 2:
                // Color.alpha(0) extracts the alpha of colour 0, which is 0, so the background
                // becomes fully transparent.
                mainLayout.setBackgroundColor(Color.alpha(0));
                zoneField1.setTextColor(Color.BLACK);
                xField1.setTextColor(Color.BLACK);
                yField1.setTextColor(Color.BLACK);
                decimalLatField.setTextColor(Color.BLACK);
                decimalLngField.setTextColor(Color.BLACK);
                dmsLatDegrees.setTextColor(Color.BLACK);
                dmsLatSeconds.setTextColor(Color.BLACK);
                dmsLatMinutes.setTextColor(Color.BLACK);
                dmsLngDegrees.setTextColor(Color.BLACK);
                dmsLngMinutes.setTextColor(Color.BLACK);
                dmsLngSeconds.setTextColor(Color.BLACK);
                stateLabel1.setTextColor(Color.RED);
                yField2.setTextColor(Color.BLACK);
                xField2.setTextColor(Color.BLACK);
                zoneField2.setTextColor(Color.BLACK);
                stateLabel2.setTextColor(Color.RED);
                yField3.setTextColor(Color.BLUE);
                xField3.setTextColor(Color.BLUE);
                zoneField3.setTextColor(Color.BLUE);
                northingField.setTextColor(Color.BLACK);
                eastingField.setTextColor(Color.BLACK);
                zoneUtmField.setTextColor(Color.BLACK);
                stateLabel3.setTextColor(Color.RED);
                yField4.setTextColor(Color.BLUE);
                xField4.setTextColor(Color.BLUE);
                zoneField4.setTextColor(Color.BLUE);
                xField4.setBackgroundColor(Color.argb(120, 230, 230, 230));
                zoneField4.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yField4.setBackgroundColor(Color.argb(120, 230, 230, 230));
                resultLabel4.setTextColor(Color.BLUE);
                stateLabel4.setTextColor(Color.RED);
        }
    }

    /**
     * Inflates the tab 1 layout into the tab's container, then looks up its views. The lookups
     * must come before clearResultsTab1 and before the mode selection below, because both touch
     * these fields.
     */
    private void setupTab1(LinearLayout layout) {
        layout.addView(getLayoutInflater().inflate(R.layout.wgs84_to__sk42, null));
        // findViewById searches the whole activity, so it finds views in the layout just inflated.
        scrollView = findViewById(R.id.cnvKrd_sw);

        // заполнить спинер режима
        ArrayAdapter<CharSequence> modeAdapter = ArrayAdapter.createFromResource(this, R.array.ModeDgr,
                android.R.layout.simple_spinner_item);
        modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner = findViewById(R.id.cnvKrd_SelectMode);
        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setOnItemSelectedListener(this);
        row11Layout = findViewById(R.id.cnvKrd_L11);
        row12Layout = findViewById(R.id.cnvKrd_L12);
        row21Layout = findViewById(R.id.cnvKrd_L21);
        row22Layout = findViewById(R.id.cnvKrd_L22);
        row3Layout = findViewById(R.id.cnvKrd_L3);

        // найти TextView для вывода результата
        stateLabel1 = findViewById(R.id.cnvKrd_LabState);
        decimalLatField = findViewById(R.id.cnvKrd_latDegre);
        decimalLngField = findViewById(R.id.cnvKrd_lngDegre);
        dmsLatDegrees = findViewById(R.id.cnvKrd_lat2Degre);
        dmsLatMinutes = findViewById(R.id.cnvKrd_lat2Min);
        dmsLatSeconds = findViewById(R.id.cnvKrd_lat2Sek);
        dmsLngDegrees = findViewById(R.id.cnvKrd_long2Degre);
        dmsLngMinutes = findViewById(R.id.cnvKrd_long2Min);
        dmsLngSeconds = findViewById(R.id.cnvKrd_long2Sek);
        xField1 = findViewById(R.id.cnvKrd_X1);
        zoneField1 = findViewById(R.id.cnvKrd_NZ1);
        yField1 = findViewById(R.id.cnvKrd_Y1);
        xField1.setEnabled(false);
        zoneField1.setEnabled(false);
        yField1.setEnabled(false);
        latLngLabel = findViewById(R.id.cnvKrd_LatLng);
        clearResultsTab1();

        // Selecting position 0 starts the form in decimal mode; the listener call that follows
        // collapses the DMS rows.
        modeSpinner.setSelection(0);

        // Field widths are fractions of the screen width. For example, with a width of 1080,
        // portrait gives X and Y 324 px and the lat and lng fields 540 px; landscape gives 216 and
        // 432.
        if (portrait) {
            xField1.getLayoutParams().width = (int) (screenWidth * 0.3);
            yField1.getLayoutParams().width = (int) (screenWidth * 0.3);
            decimalLatField.getLayoutParams().width = (int) (screenWidth * 0.5);
            decimalLngField.getLayoutParams().width = (int) (screenWidth * 0.5);
        } else {
            xField1.getLayoutParams().width = (int) (screenWidth * 0.2);
            yField1.getLayoutParams().width = (int) (screenWidth * 0.2);
            decimalLatField.getLayoutParams().width = (int) (screenWidth * 0.4);
            decimalLngField.getLayoutParams().width = (int) (screenWidth * 0.4);
        }

        // Larger text, button heights and field heights on large screens; label text is two units
        // smaller than field text.
        if (Main.largeScreen) {
            TextView textView = findViewById(R.id.cnvKrd_labResult);
            textView.setTextSize(Main.textSize - 2);
            textView = findViewById(R.id.cnvKrd_LatLng);
            textView.setTextSize(Main.textSize - 2);

            Button button = findViewById(R.id.cnvKrd_WriteToList);
            button.getLayoutParams().height = Main.buttonHeight;
            button.setTextSize(Main.textSize);

            button = findViewById(R.id.cnvKrd_Calc);
            button.getLayoutParams().height = Main.buttonHeight;
            button.setTextSize(Main.textSize);

            xField1.getLayoutParams().height = Main.fieldHeight;
            yField1.getLayoutParams().height = Main.fieldHeight;
            zoneField1.getLayoutParams().height = Main.fieldHeight;
            xField1.setTextSize(Main.textSize);
            yField1.setTextSize(Main.textSize);
            zoneField1.setTextSize(Main.textSize);

            decimalLatField.getLayoutParams().height = Main.fieldHeight;
            decimalLngField.getLayoutParams().height = Main.fieldHeight;
            decimalLatField.setTextSize(Main.textSize);
            decimalLngField.setTextSize(Main.textSize);

            dmsLatDegrees.getLayoutParams().height = Main.fieldHeight;
            dmsLatMinutes.getLayoutParams().height = Main.fieldHeight;
            dmsLatSeconds.getLayoutParams().height = Main.fieldHeight;
            dmsLatDegrees.setTextSize(Main.textSize);
            dmsLatMinutes.setTextSize(Main.textSize);
            dmsLatSeconds.setTextSize(Main.textSize);

            dmsLngDegrees.getLayoutParams().height = Main.fieldHeight;
            dmsLngMinutes.getLayoutParams().height = Main.fieldHeight;
            dmsLngSeconds.getLayoutParams().height = Main.fieldHeight;
            dmsLngDegrees.setTextSize(Main.textSize);
            dmsLngMinutes.setTextSize(Main.textSize);
            dmsLngSeconds.setTextSize(Main.textSize);
        }
    }

    /**
     * Builds the tab 2 form. fillPointSpinner here also fills the shared point lists and creates
     * pointAdapter, so this must run before setupTab4.
     */
    private void setupTab2(LinearLayout layout) {
        layout.addView(getLayoutInflater().inflate(R.layout.sk42_wgs, null));
        pointSpinner2 = findViewById(R.id.tab2_SelectP1);
        fillPointSpinner(pointSpinner2);
        xField2 = findViewById(R.id.tab2_X1);
        zoneField2 = findViewById(R.id.tab2_NZ1);
        yField2 = findViewById(R.id.tab2_Y1);
        stateLabel2 = findViewById(R.id.tab2_LabState);
        resultLabel2 = findViewById(R.id.tab2_labResult);
        // Clears the status and result labels only; the input fields start as the layout defines
        // them.
        clearResultsTab2();

        if (portrait) {
            xField2.getLayoutParams().width = (int) (screenWidth * 0.3);
            yField2.getLayoutParams().width = (int) (screenWidth * 0.3);
        } else {
            xField2.getLayoutParams().width = (int) (screenWidth * 0.2);
            yField2.getLayoutParams().width = (int) (screenWidth * 0.2);
        }

        if (Main.largeScreen) {
            TextView textView = findViewById(R.id.tab2_labResult);
            textView.setTextSize(Main.textSize - 2);

            Button button = findViewById(R.id.tab2_Calc);
            button.getLayoutParams().height = Main.buttonHeight;
            button.setTextSize(Main.textSize);

            xField2.getLayoutParams().height = Main.fieldHeight;
            yField2.getLayoutParams().height = Main.fieldHeight;
            zoneField2.getLayoutParams().height = Main.fieldHeight;
            xField2.setTextSize(Main.textSize);
            yField2.setTextSize(Main.textSize);
            zoneField2.setTextSize(Main.textSize);
        }

        // Links the inputs in typing order: X to the zone field with a count of 7, and the zone
        // field through a watcher to Y with a count of 2.
        xField2.setAutoAdvance(7, zoneField2);
        zoneField2.addTextChangedListener(new InputHelper.AutoAdvanceWatcher(zoneField2, yField2, 2));
    }

    /**
     * Builds the tab 3 form, where the UTM inputs are northing, easting and UTM zone and the
     * output is the zone, X and Y triple. The width here is always 30% of the screen, without the
     * portrait check.
     */
    private void setupTab3(LinearLayout layout) {
        layout.addView(getLayoutInflater().inflate(R.layout.utm_sk42, null));
        northingField = findViewById(R.id.tab3_N);
        eastingField = findViewById(R.id.tab3_E);
        zoneUtmField = findViewById(R.id.tab3_NZUTM);
        // Links northing to easting with a count of 7, and easting to the UTM zone with a count of
        // 6.
        northingField.setAutoAdvance(7, eastingField);
        eastingField.setAutoAdvance(6, zoneUtmField);
        xField3 = findViewById(R.id.tab3_X);
        zoneField3 = findViewById(R.id.tab3_NZ);
        yField3 = findViewById(R.id.tab3_Y);
        hemisphereSpinner = findViewById(R.id.tab3_hemi);
        stateLabel3 = findViewById(R.id.tab3_State);

        xField3.getLayoutParams().width = (int) (screenWidth * 0.3);
        yField3.getLayoutParams().width = (int) (screenWidth * 0.3);
        northingField.getLayoutParams().width = (int) (screenWidth * 0.3);
        eastingField.getLayoutParams().width = (int) (screenWidth * 0.3);

        clearResultsTab3();
        // The hemisphere spinner has no item listener; Calculate3 reads its position only when it
        // runs.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.HemiS,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hemisphereSpinner.setAdapter(adapter);
        hemisphereSpinner.setSelection(0);
    }

    /**
     * Reuses pointAdapter from setupTab2 instead of reading preferences again, so the point lists
     * must already be filled. With only the placeholder in the list, the picker is disabled.
     */
    private void setupTab4(LinearLayout layout) {
        layout.addView(getLayoutInflater().inflate(R.layout.sk42_utm, null));
        pointSpinner4 = findViewById(R.id.tab4_SelectP1);
        pointSpinner4.setAdapter(pointAdapter);
        pointSpinner4.setOnItemSelectedListener(this);
        if (pointNames.size() == 1) pointSpinner4.setEnabled(false);

        xField4 = findViewById(R.id.tab4_X1);
        zoneField4 = findViewById(R.id.tab4_NZ1);
        yField4 = findViewById(R.id.tab4_Y1);
        stateLabel4 = findViewById(R.id.tab4_LabState);
        resultLabel4 = findViewById(R.id.tab4_labResult);
        clearResultsTab4();

        if (portrait) {
            xField4.getLayoutParams().width = (int) (screenWidth * 0.3);
            yField4.getLayoutParams().width = (int) (screenWidth * 0.3);
        } else {
            xField4.getLayoutParams().width = (int) (screenWidth * 0.2);
            yField4.getLayoutParams().width = (int) (screenWidth * 0.2);
        }

        if (Main.largeScreen) {
            TextView textView = findViewById(R.id.tab4_labResult);
            textView.setTextSize(Main.textSize - 2);

            Button button = findViewById(R.id.tab4_Calc);
            button.getLayoutParams().height = Main.buttonHeight;
            button.setTextSize(Main.textSize);

            xField4.getLayoutParams().height = Main.fieldHeight;
            yField4.getLayoutParams().height = Main.fieldHeight;
            zoneField4.getLayoutParams().height = Main.fieldHeight;
            xField4.setTextSize(Main.textSize);
            yField4.setTextSize(Main.textSize);
            zoneField4.setTextSize(Main.textSize);
        }

        // Same input chaining as tab 2: X to zone with a count of 7, zone to Y with a count of 2.
        xField4.setAutoAdvance(7, zoneField4);
        zoneField4.addTextChangedListener(new InputHelper.AutoAdvanceWatcher(zoneField4, yField4, 2));
    }

    /**
     * Tab 1 handler: gets latitude and longitude from whichever input mode is selected, checks the
     * ranges, converts them, and shows the zone, X and Y with a latitude and longitude line. Each
     * failed check stops with a message in stateLabel1, and a value that cannot be parsed ends in
     * the toast.
     */
    public void Calculate(View v) {
        // готовим результирующие поля к расчету
        clearResultsTab1();
        try {
            double latitude = 0, longitude = 0;

            // Decimal mode. The text is parsed with Float.parseFloat, so it has float precision
            // before it is widened to double.
            if (modeSpinner.getSelectedItemPosition() == 0) {
                // десятичный
                String str = decimalLatField.getText().toString();
                if (str.length() == 0) {
                    decimalLatField.requestFocus();
                    stateLabel1.setText(getResources().getString(R.string.SelectLatit));
                    return;
                }
                latitude = Float.parseFloat(str);
                // Latitude must be in (-90, 90]: 90 passes, while -90 is rejected with the
                // latitude message.
                if (latitude > 90 || latitude <= -90) {
                    decimalLatField.requestFocus();
                    stateLabel1.setText(getResources().getString(R.string.SelectLatit));
                    return;
                }
                str = decimalLngField.getText().toString();
                if (str.length() == 0) {
                    decimalLngField.requestFocus();
                    stateLabel1.setText(getResources().getString(R.string.SelectLongit));
                    return;
                }
                longitude = Float.parseFloat(str);
                // Longitude is accepted from -180 to 360 inclusive. Negative values are then moved
                // into 0 to 360, so -30 becomes 330.
                if (longitude > 360 || longitude < -180) {
                    decimalLngField.requestFocus();
                    stateLabel1.setText(getResources().getString(R.string.SelectLongit));
                    return;
                }
                if (longitude < 0) longitude += 360;
            } else {
                // DMS
                if ((dmsLatDegrees.getText().toString().trim().length() == 0) && (dmsLatSeconds.getText().toString().trim().length() == 0) && (dmsLatMinutes.getText().toString().trim().length() == 0)) {
                    stateLabel1.setText(getResources().getString(R.string.SelectLatit));
                    return;
                }
                if ((dmsLngDegrees.getText().toString().trim().length() == 0) && (dmsLngSeconds.getText().toString().trim().length() == 0) && (dmsLngMinutes.getText().toString().trim().length() == 0)) {
                    stateLabel1.setText(getResources().getString(R.string.SelectLongit));
                    return;
                }

                // Blank DMS parts are written back as 0 in the fields, so the user sees the values
                // that were used.
                if (dmsLatDegrees.getText().toString().trim().length() == 0) dmsLatDegrees.setText("0");
                latitude = Float.parseFloat(dmsLatDegrees.getText().toString().trim());
                if (latitude > 90 || latitude < -90) {
                    stateLabel1.setText(getResources().getString(R.string.SelectLatit));
                    dmsLatDegrees.requestFocus();
                    return;
                }
                if (dmsLatMinutes.getText().toString().trim().length() == 0) dmsLatMinutes.setText("0");
                // Minutes and seconds must each be between 0 and 59, so a fractional 59.5 is
                // rejected as well. For example, 55° 45' 20" gives 55 + 45/60 + 20/3600 =
                // 55.755556.
                double min = Float.parseFloat(dmsLatMinutes.getText().toString().trim());
                if (min > 59 || min < 0) {
                    stateLabel1.setText(getResources().getString(R.string.SelectLatit));
                    dmsLatMinutes.requestFocus();
                    return;
                }
                double decs = min / 60;
                if (dmsLatSeconds.getText().toString().trim().length() == 0) dmsLatSeconds.setText("0");
                // A lone "." in seconds is replaced by 0 before parsing.
                if (dmsLatSeconds.getText().toString().trim().equals(".")) dmsLatSeconds.setText("0");
                double sec = Float.parseFloat(dmsLatSeconds.getText().toString().trim());
                if (sec > 59 || sec < 0) {
                    stateLabel1.setText(getResources().getString(R.string.SelectLatit));
                    dmsLatSeconds.requestFocus();
                    return;
                }
                decs += sec / 3600;
                // Minutes and seconds take the sign of the degrees, so -55° 30' gives -55.5 rather
                // than -54.5; 0° 30' gives 0.5 and -0° 30' gives -0.5.
                if (Math.copySign(1, latitude) > 0) latitude += decs;
                else latitude -= decs;
                // The total is checked again, because 90° with any minutes or seconds goes past
                // 90.
                if (latitude > 90 || latitude < -90) {
                    stateLabel1.setText(getResources().getString(R.string.SelectLatit));
                    return;
                }
                if (dmsLngDegrees.getText().toString().trim().length() == 0) dmsLngDegrees.setText("0");
                // The longitude degrees use the same -180 to 360 range as decimal mode.
                longitude = Float.parseFloat(dmsLngDegrees.getText().toString().trim());
                if (longitude > 360 || longitude < -180) {
                    stateLabel1.setText(getResources().getString(R.string.SelectLongit));
                    dmsLngDegrees.requestFocus();
                    return;
                }
                if (dmsLngMinutes.getText().toString().trim().length() == 0) dmsLngMinutes.setText("0");
                min = Float.parseFloat(dmsLngMinutes.getText().toString().trim());
                if (min > 59 || min < 0) {
                    stateLabel1.setText(getResources().getString(R.string.SelectLongit));
                    dmsLngMinutes.requestFocus();
                    return;
                }
                decs = min / 60;
                if (dmsLngSeconds.getText().toString().trim().length() == 0) dmsLngSeconds.setText("0");
                if (dmsLngSeconds.getText().toString().trim().equals(".")) dmsLngSeconds.setText("0");
                sec = Float.parseFloat(dmsLngSeconds.getText().toString().trim());
                if (sec > 59 || sec < 0) {
                    stateLabel1.setText(getResources().getString(R.string.SelectLongit));
                    dmsLngSeconds.requestFocus();
                    return;
                }
                decs += sec / 3600;
                // The sign of the degrees field carries to minutes and seconds. West DMS input is
                // folded into the 0..360 range the same way as in decimal mode, so -30° 30' gives
                // -30 + 360 - 0.5 = 329.5, and -0° 30' gives 359.5 while 0° 30' gives 0.5.
                if (Math.copySign(1, longitude) > 0) longitude += decs;
                else longitude = longitude + 360 - decs;
                // After folding, only the upper limit is checked: 359° 59' passes, while 360° 30'
                // gives 360.5 and is rejected.
                if (longitude > 360) {
                    stateLabel1.setText(getResources().getString(R.string.SelectLongit));
                    return;
                }
            }

            // выполняем преобразование
            GeoPointConverter converter = new GeoPointConverter(latitude, longitude, false, offsetX, offsetY);
            // The converter fields used below must be integers for the %d formats; any other type
            // throws, and the catch shows the error as a toast.
            converter.convert();
            // The zone is padded to two digits and the northing to eight, so 5 shows as 05 and
            // 6176543 as 06176543.
            zoneField1.setText(String.format("%02d", converter.zone));
            xField1.setText(String.format("%08d", converter.northing));
            // Only the six low digits of easting are shown, because the zone goes to its own field.
            // For example, 7412345 % 1000000 = 412345. The same split is used on tab 3, and those
            // three fields are what is sent to the point list.
            yField1.setText(String.format("%06d", converter.easting % 1000000));
            // The echo line follows the input mode: six decimals in decimal mode, the converter's
            // DMS strings otherwise.
            if (modeSpinner.getSelectedItemPosition() == 0)
                latLngLabel.setText(String.format("%s: %.6f  %s: %.6f", getResources().getString(R.string.Lat), converter.latitude, getResources().getString(R.string.Lng), converter.longitude));
            else
                latLngLabel.setText(String.format("%s: %s  %s: %s", getResources().getString(R.string.Lat), converter.latitudeDms, getResources().getString(R.string.Lng), converter.longitudeDms));

        } catch (Exception e) {
            // Any exception, including a NumberFormatException from the parsers, is shown as its
            // toString in a short toast.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tab 2 handler: checks X, Y and the zone from the tab 2 fields, turns them into geographic
     * coordinates, moves those to WGS84, and prints latitude and longitude in resultLabel2.
     */
    public void Calculate2(View v) {
        // готовим результирующие поля
        clearResultsTab2();
        try {
            // читаем данные со всех полей
            int x, y, nz, nz2;
            String inp = xField2.getText().toString().trim();
            if (inp.length() == 0) {
                stateLabel2.setText(getResources().getString(R.string.SelectX));
                return;
            }
            // Integer.parseInt accepts only whole numbers, so a decimal point or any other
            // character throws and ends in the toast.
            x = Integer.parseInt(inp);
            inp = yField2.getText().toString().trim();
            if (inp.length() == 0) {
                stateLabel2.setText(getResources().getString(R.string.SelectY));
                return;
            }
            y = Integer.parseInt(inp);
            inp = zoneField2.getText().toString().trim();
            if (inp.length() == 0) {
                stateLabel2.setText(getResources().getString(R.string.SelectNZ));
                return;
            }
            nz = Integer.parseInt(inp);
            // The zone is read twice from zoneField2. The first check rejects only values above
            // 60, while the second also rejects 0.
            if (nz > 60) {
                stateLabel2.setText(getResources().getString(R.string.SelectNZ_p1));
                return;
            }
            inp = zoneField2.getText().toString().trim();
            if (inp.length() == 0) {
                stateLabel2.setText(getResources().getString(R.string.SelectNewNZ));
                return;
            }
            nz2 = Integer.parseInt(inp);
            if (nz2 > 60 || nz2 == 0) {
                stateLabel2.setText(getResources().getString(R.string.SelectNewNZ));
                return;
            }

            // The point is built from X, the second zone value and Y with the offsets from
            // preferences. convertToGeo fills its latitude and longitude, which feed the WGS84
            // converter.
            GaussKrugerPoint gaussKrugerPoint = new GaussKrugerPoint(x, nz2, y, true, offsetX, offsetY);
            gaussKrugerPoint.convertToGeo();
            Sk42ToWgsConverter converter42 = new Sk42ToWgsConverter(gaussKrugerPoint.latitude, gaussKrugerPoint.longitude);
            converter42.convertToWgs();
            float latitude = (float) converter42.wgsX;
            float longitude = (float) converter42.wgsY;

            // выводим полученные значения
            resultLabel2.setText(String.format("%s   %s:%06f  %s:%06f", getResources().getString(R.string.labWGS84), getResources().getString(R.string.Lat), latitude, getResources().getString(R.string.Lng), longitude));

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tab 3 handler: checks the UTM northing, easting and zone, converts them to latitude and
     * longitude, and then runs the same conversion to the zone, X and Y triple as tab 1.
     */
    public void Calculate3(View v) {
        // готовим результирующие поля к расчету
        clearResultsTab3();
        try {
            int nx, ny;
            String inp = northingField.getText().toString().trim();
            if (inp.length() == 0) {
                stateLabel3.setText(getResources().getString(R.string.SelectX));
                return;
            }
            nx = Integer.parseInt(inp);
            inp = eastingField.getText().toString().trim();
            if (inp.length() == 0) {
                stateLabel3.setText(getResources().getString(R.string.SelectY));
                return;
            }
            ny = Integer.parseInt(inp);
            inp = zoneUtmField.getText().toString().trim();
            if (inp.length() == 0) {
                stateLabel3.setText(getResources().getString(R.string.SelectNZ));
                return;
            }
            int nz = Integer.parseInt(inp);
            // The UTM zone must be 1 to 60. A value of 0 or above 60 stops with the zone message,
            // while a negative value passes this check.
            if (nz > 60 || nz == 0) {
                stateLabel3.setText(getResources().getString(R.string.SelectNZ));
                return;
            }

            // The hemisphere spinner position goes straight to the converter. When computeUtm
            // returns false, the result fields stay empty and the status label gets no message.
            UtmConverter utmConverter = new UtmConverter(nx, ny, nz, hemisphereSpinner.getSelectedItemPosition());
            if (utmConverter.computeUtm()) {

                // The results are cast to float before conversion, as in tab 1, where the inputs
                // are parsed as float.
                GeoPointConverter converter = new GeoPointConverter((float) utmConverter.latitude, (float) utmConverter.longitude, false, offsetX, offsetY);
                converter.convert();
                zoneField3.setText(String.format("%02d", converter.zone));
                xField3.setText(String.format("%08d", converter.northing));
                // As on tab 1, only the six low digits of easting are shown, because the zone has
                // its own field.
                yField3.setText(String.format("%06d", converter.easting % 1000000));
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tab 4 handler: repeats the tab 2 steps to get WGS84 latitude and longitude, then converts
     * them to UTM. It prints a UTM line followed by the WGS84 line.
     */
    public void Calculate4(View v) {
        // готовим результирующие поля
        clearResultsTab4();
        try {
            // читаем данные со всех полей
            int x, y, nz, nz2;
            String inp = xField4.getText().toString().trim();
            if (inp.length() == 0) {
                stateLabel4.setText(getResources().getString(R.string.SelectX));
                return;
            }
            x = Integer.parseInt(inp);
            inp = yField4.getText().toString().trim();
            if (inp.length() == 0) {
                stateLabel4.setText(getResources().getString(R.string.SelectY));
                return;
            }
            y = Integer.parseInt(inp);
            inp = zoneField4.getText().toString().trim();
            if (inp.length() == 0) {
                stateLabel4.setText(getResources().getString(R.string.SelectNZ));
                return;
            }
            nz = Integer.parseInt(inp);
            // As in tab 2, zoneField4 is read twice, once with the >60 check and once with the >60
            // or 0 check.
            if (nz > 60) {
                stateLabel4.setText(getResources().getString(R.string.SelectNZ_p1));
                return;
            }
            inp = zoneField4.getText().toString().trim();
            if (inp.length() == 0) {
                stateLabel4.setText(getResources().getString(R.string.SelectNewNZ));
                return;
            }
            nz2 = Integer.parseInt(inp);
            if (nz2 > 60 || nz2 == 0) {
                stateLabel4.setText(getResources().getString(R.string.SelectNewNZ));
                return;
            }

            GaussKrugerPoint gaussKrugerPoint = new GaussKrugerPoint(x, nz2, y, true, offsetX, offsetY);
            gaussKrugerPoint.convertToGeo();
            Sk42ToWgsConverter converter42 = new Sk42ToWgsConverter(gaussKrugerPoint.latitude, gaussKrugerPoint.longitude);
            converter42.convertToWgs();
            float latitude = (float) converter42.wgsX;
            float longitude = (float) converter42.wgsY;
            // Built from the float WGS84 values just computed, not from the typed fields.
            UtmConverter utmConverter = new UtmConverter(latitude, longitude);
            // The UTM line is written only when computeFromWgs succeeds. Otherwise the result
            // label stays empty.
            // выводим полученные значения
            if (utmConverter.computeFromWgs()) {
                // Adding 0.5 before the int cast rounds to the nearest metre, so 6176543.6 gives
                // 6176544. The northing is padded to seven digits, the easting to six and the zone
                // to two.
                resultLabel4.setText(String.format("UTM  N:%07d    E:%06d  %02d%s  ", (int) (utmConverter.utmNorthing + 0.5), (int) (utmConverter.utmEasting + 0.5), utmConverter.utmZone, utmConverter.utmHemisphere) + System.getProperty("line.separator") + String.format("%s:%06f   %s:%06f", getResources().getString(R.string.Lat), latitude, getResources().getString(R.string.Lng), longitude));
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    // процедура для очистки результирующих полей
    public void clearResultsTab1() {
        stateLabel1.setText("");
        xField1.setText("");
        zoneField1.setText("");
        yField1.setText("");
        latLngLabel.setText("");
    }

    /**
     * Clears only the labels; the X, zone and Y inputs stay so the user can edit them and run the
     * calculation again.
     */
    public void clearResultsTab2() {
        stateLabel2.setText("");
        resultLabel2.setText("");
    }

    /**
     * Clears the status and the three result fields, but not the UTM inputs.
     */
    public void clearResultsTab3() {
        stateLabel3.setText("");
        xField3.setText("");
        zoneField3.setText("");
        yField3.setText("");
    }

    /**
     * Tab 4 counterpart of clearResultsTab2: only the status and result labels are cleared.
     */
    public void clearResultsTab4() {
        stateLabel4.setText("");
        resultLabel4.setText("");
    }

    // обработчик переключения спинера
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        LinearLayout.LayoutParams params11;
        LinearLayout.LayoutParams params12;
        LinearLayout.LayoutParams params21;
        LinearLayout.LayoutParams params22;
        int height;
        switch (parent.getId()) {
            case R.id.tab4_SelectP1:
                // Position 0 is the placeholder entry, so it clears the form. Any other position p
                // loads point p - 1 from the parallel lists.
                if (pos == 0) {
                    clearFieldsTab4();
                    clearResultsTab4();
                } else {
                    stateLabel4.setText("");
                    xField4.setText(pointXs.get(pos - 1));
                    zoneField4.setText(pointZones.get(pos - 1));
                    yField4.setText(pointYs.get(pos - 1));
                }
                break;
            case R.id.tab2_SelectP1:
                if (pos == 0) {
                    clearFieldsTab2();
                    clearResultsTab2();
                } else {
                    stateLabel2.setText("");
                    xField2.setText(pointXs.get(pos - 1));
                    zoneField2.setText(pointZones.get(pos - 1));
                    yField2.setText(pointYs.get(pos - 1));
                }
                break;
            case R.id.cnvKrd_SelectMode:

                // Whatever height row 3 declares is copied, including a MATCH_PARENT or
                // WRAP_CONTENT constant. Setting a pair's height to 0 collapses it, so only one
                // pair of input rows takes space.
                height = row3Layout.getLayoutParams().height;
                params11 = (LinearLayout.LayoutParams) row11Layout.getLayoutParams();
                params12 = (LinearLayout.LayoutParams) row12Layout.getLayoutParams();
                params21 = (LinearLayout.LayoutParams) row21Layout.getLayoutParams();
                params22 = (LinearLayout.LayoutParams) row22Layout.getLayoutParams();

                if (pos == 0) {//десятический формат
                    params11.height = height;
                    params12.height = height;
                    params21.height = 0;
                    params22.height = 0;
                    // Setting the position the spinner already shows.
                    modeSpinner.setSelection(0);
                } else {
                    params11.height = 0;
                    params12.height = 0;
                    params21.height = height;
                    params22.height = height;
                    modeSpinner.setSelection(1);

                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onTabChanged(String tab_id) {
    }

    /**
     * Reads the stored points and binds the shared adapter to the given spinner. Each call adds
     * the placeholder again, so it is meant to run once, from setupTab2.
     */
    void fillPointSpinner(Spinner spinner) {
        // считываем точки из SharedPreferences
        prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);
        // заполняем массив
        pointNames.add(getString(R.string.lab_trg0));
        // The count comes from the Points key, and entry i is stored under Name<i>, X<i>, Z<i> and
        // Y<i>.
        int num = prefs.getInt(getResources().getString(R.string.Points), 0);
        for (int i = 0; i < num; i++) {
            // читаем данные по каждой точке
            String name = prefs.getString(String.format("Name%d", i), "");
            // Reading stops early at a name that matches the empty default, so the lists can hold
            // fewer entries than the stored count.
            if (name == "") break;
            pointNames.add(name);
            // The three values are added together, which keeps the value lists the same length and
            // in step with pointNames.
            pointXs.add(prefs.getString(String.format("X%d", i), ""));
            pointZones.add(prefs.getString(String.format("Z%d", i), ""));
            pointYs.add(prefs.getString(String.format("Y%d", i), ""));
        }
        // наполняем spinner
        pointAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, pointNames);
        spinner.setAdapter(pointAdapter);
        spinner.setOnItemSelectedListener(this);
        // With no stored points, only the placeholder is left, so the spinner is disabled.
        if (pointNames.size() == 1) spinner.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_krd_converting);
        setTitle(getString(R.string.lab_trg11));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Preferences and screen size must be read before the tabs are built: colours, offsets and
        // widths all come from them.
        loadPreferences();
        readScreenSize();
        // Set before the tab builders run, because they choose field widths by orientation.
        portrait = screenWidth <= screenHeight;

        // These lists must exist before setupTab2, whose fillPointSpinner adds to them.
        pointNames = new ArrayList<>();
        pointXs = new ArrayList<>();
        pointZones = new ArrayList<>();
        pointYs = new ArrayList<>();

        mainLayout = findViewById(R.id.KrdConv_ML);
        tabHost = findViewById(R.id.KrdConv_TH);
        // setup() is needed on a TabHost found by id before tabs are added.
        tabHost.setup();
        tabHost.setOnTabChangedListener(this);

        tabSpec = tabHost.newTabSpec("tag1");
        tabSpec.setIndicator("WGS84 -> CK-42");
        // Указываем Id идентификатор Layout, который будет загружен при выборе этой вкладки

        tabSpec.setContent(R.id.KrdConv_T1);
        tabHost.addTab(tabSpec);
        // Each tab is added first and then filled through its container's id. The tab 4 builder
        // depends on the tab 2 builder having run.
        setupTab1(findViewById(R.id.KrdConv_T1));

        tabSpec = tabHost.newTabSpec("tag2");
        tabSpec.setIndicator("CK-42 -> WGS84");
        tabSpec.setContent(R.id.KrdConv_T2);
        tabHost.addTab(tabSpec);
        setupTab2(findViewById(R.id.KrdConv_T2));

        tabSpec = tabHost.newTabSpec("tag3");
        tabSpec.setIndicator("UTM -> CK-42");
        tabSpec.setContent(R.id.KrdConv_T3);
        tabHost.addTab(tabSpec);
        setupTab3(findViewById(R.id.KrdConv_T3));

        tabSpec = tabHost.newTabSpec("tag4");
        tabSpec.setIndicator("CK-42 -> UTM");
        tabSpec.setContent(R.id.KrdConv_T4);
        tabHost.addTab(tabSpec);
        setupTab4(findViewById(R.id.KrdConv_T4));

        TabWidget tabWidget = tabHost.findViewById(android.R.id.tabs);
        tabWidget.setBackgroundColor(Color.GRAY);

        if (!Main.largeScreen) {
            // On screens that are not large, each of the four tab indicators is set to 40% of the
            // screen width, for example 432 px on a 1080 px screen.
            for (int i = 0; i < 4; i++) tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = (int) (screenWidth * 0.4);
        }
        // Runs last because it sets colours on views from all four tabs.
        applyColorTheme();
    }

    /**
     * Opens the point list with the tab 1 results as extras under X_to_List, NZ_to_List and
     * Y_to_List, and an empty height under H_to_List.
     */
    public void onWriteToList(View v) {
        // переходим к списку точек
        Intent intent = new Intent(this, Activity_PointList.class);
        // Nothing happens unless both X and Y hold text; the zone field is not checked. The check
        // uses the untrimmed text, but the extras are trimmed.
        if ((xField1.getText().toString().length() > 0) && (yField1.getText().toString().length() > 0)) {
            // ecли в полях ввода есть введенное значение
            intent.putExtra("X_to_List", xField1.getText().toString().trim());
            intent.putExtra("NZ_to_List", zoneField1.getText().toString().trim());
            intent.putExtra("Y_to_List", yField1.getText().toString().trim());
            intent.putExtra("H_to_List", "");
            startActivity(intent);
        }
    }

    /**
     * Tab 3 counterpart of onWriteToList: the same extras and the same X and Y check, using the
     * tab 3 result fields.
     */
    public void onWriteToList_Tab3(View v) {
        // переходим к списку точек
        Intent intent = new Intent(this, Activity_PointList.class);
        if ((xField3.getText().toString().length() > 0) && (yField3.getText().toString().length() > 0)) {
            // ecли в полях ввода есть введенное значение
            intent.putExtra("X_to_List", xField3.getText().toString().trim());
            intent.putExtra("NZ_to_List", zoneField3.getText().toString().trim());
            intent.putExtra("Y_to_List", yField3.getText().toString().trim());
            intent.putExtra("H_to_List", "");
            startActivity(intent);
        }
    }
}
