/*
 * Screen that finds a luminary's azimuth for one observer position and moment, then shows it as
 * text and as a heading drawn on a DrawImg view. The position comes in one of three forms chosen
 * on modeSpinner: rectangular X, zone number and Y; degrees, minutes and seconds; or decimal
 * degrees. The rectangular form is first turned into latitude and longitude through
 * GaussKrugerPoint and Sk42ToWgsConverter. onCreate finds the views, loads saved points and
 * settings from SharedPreferences, then applies the colour theme. onItemSelected shows one input
 * form at a time and copies a chosen saved point into the rectangular fields. BtCalculate
 * validates every field, fills an AstroCalc, and renders either the result or a fault message.
 */
package app.torviNix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.geo.GaussKrugerPoint;
import app.geo.Sk42ToWgsConverter;
import common.EditXY;

import java.util.ArrayList;

/**
 * Also the selection listener for the luminary, mode and saved-point spinners; onItemSelected
 * tells them apart by view id.
 */
public class Astro extends Activity implements OnItemSelectedListener{

	EditXY xField, yField;
	EditText nzField, dayField, monthField, yearField, hourField, minuteField, latDegreeField, latMinuteField, latSecondField,
			longDegreeField, longMinuteField, longSecondField, latDecimalField, longDecimalField; 
	Spinner luminarySpinner, parallaxSpinner, modeSpinner, pointSpinner;
	ScrollView scrollView;
	TextView stateLabel, ringLabel, azimuthLabel; 
	DrawImg astroImage;
	LinearLayout topoLayout1, geoLayout1, topoLayout2, geoLayout2, decimalLayout1, decimalLayout2, buttonLayout, pointsLayout;
	/**
	 * savedHeight is the layout height of the input rows as inflated, kept so rows collapsed to 0
	 * can be restored; milRange is 60 or 64, from preferences; colorMode indexes the themes in
	 * applyColorTheme; the other ints hold the last parsed input.
	 */
	int savedHeight, screenWidth, screenHeight, colorMode, milRange, coordX, coordY, nzValue, dayValue, monthValue,
			yearValue, hourValue, minuteValue;
	SharedPreferences prefs = null;
	/**
	 * The four lists run in parallel: pointNames has a placeholder at index 0, so the saved point
	 * at spinner position p has its coordinates at index p - 1 of pointXs, pointZs and pointYs.
	 */
	ArrayList<String> pointNames = null;
	ArrayList<String> pointXs = null;
	ArrayList<String> pointZs = null;
	ArrayList<String> pointYs = null;
	boolean portrait;

    /**
     * Stores the default display size in pixels; onCreate compares the two values to choose
     * portrait or landscape widths.
     */
    private void readScreenSize()
    {
    	Point size = new Point();
    	getWindowManager().getDefaultDisplay().getSize(size);
    	screenWidth = size.x;
    	screenHeight = size.y;
    }
    
    /**
     * Needs initLists, ringLabel and pointSpinner to be ready first, and must run before
     * applyColorTheme, because it sets colorMode.
     */
    private void loadPoints()
    {
    	
    	String nam;
    	prefs = this.getSharedPreferences(getResources().getString(R.string.Pref_FileName), Context.MODE_PRIVATE);
		// A stored value of 0, or a missing key, selects a 60 range; any other value selects 64.
		// The value goes to AstroCalc as milRange.
		if(prefs.getInt(getResources().getString(R.string.PrefBDU), 0) == 0)
		{
			milRange = 60;
			ringLabel.setText(getResources().getString(R.string.Mil6000));
		}
		else
		{
			milRange = 64;
			ringLabel.setText(getResources().getString(R.string.Mil6400));
		}
		colorMode = prefs.getInt(getResources().getString(R.string.PrefColor), 0);
    	// Position 0 of the point spinner is this label, not a stored point; onItemSelected treats
    	// it as "no point".
    	pointNames.add(getString(R.string.lab_trg0));
    	// Points are stored under numbered keys Name<i>, X<i>, Z<i> and Y<i>. The count key limits
    	// how many indices are read. The loop also stops at a name that compares equal to the
    	// empty default.
    	int pointCount = prefs.getInt(getResources().getString(R.string.Points), 0);
    	for (int i = 0; i < pointCount; i++)
    	{
    		nam = prefs.getString(String.format("Name%d", i), "");
    		if(nam == "")
    			break;
    		pointNames.add(nam);
    		pointXs.add(prefs.getString(String.format("X%d", i), ""));
    		pointZs.add(prefs.getString(String.format("Z%d", i), ""));
    		pointYs.add(prefs.getString(String.format("Y%d", i), ""));
    	}
       	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, pointNames);
        pointSpinner.setAdapter(adapter);
    	pointSpinner.setOnItemSelectedListener(this);
    	// With only the placeholder there is nothing to pick, so the spinner is disabled.
    	if(pointNames.size() == 1) pointSpinner.setEnabled(false); 
    }
        
    /**
     * Picks text and background colours from colorMode: 0 gives fields a translucent light grey
     * (alpha 120) with black text; 1 gives a translucent blue page (alpha 130) with yellow text; 2
     * gives a transparent page with black text. Any other value leaves the layout colours and only
     * runs the common tail.
     */
    private void applyColorTheme()
    {
    	switch (colorMode)
    	{
    	case 0:
    		scrollView.setBackgroundColor(Main.defaultBackgroundColor);
    		xField.setBackgroundColor(Color.argb(120, 230, 230, 230));
    		yField.setBackgroundColor(Color.argb(120, 230, 230, 230));
    		nzField.setBackgroundColor(Color.argb(120, 230, 230, 230));
    		dayField.setBackgroundColor(Color.argb(120, 230, 230, 230));
    		monthField.setBackgroundColor(Color.argb(120, 230, 230, 230));
    		yearField.setBackgroundColor(Color.argb(120, 230, 230, 230));
    		hourField.setBackgroundColor(Color.argb(120, 230, 230, 230));
    		minuteField.setBackgroundColor(Color.argb(120, 230, 230, 230));
    		latDegreeField.setBackgroundColor(Color.argb(120, 230, 230, 230));          
    		latMinuteField.setBackgroundColor(Color.argb(120, 230, 230, 230));          
    		latSecondField.setBackgroundColor(Color.argb(120, 230, 230, 230));          
    		longDegreeField.setBackgroundColor(Color.argb(120, 230, 230, 230));         
    		longMinuteField.setBackgroundColor(Color.argb(120, 230, 230, 230));         
    		longSecondField.setBackgroundColor(Color.argb(120, 230, 230, 230));         
    		
    		xField.setTextColor(Color.BLACK);
    		yField.setTextColor(Color.BLACK);
    		nzField.setTextColor(Color.BLACK);
    		dayField.setTextColor(Color.BLACK);
    		monthField.setTextColor(Color.BLACK);
    		yearField.setTextColor(Color.BLACK);
    		hourField.setTextColor(Color.BLACK);
    		minuteField.setTextColor(Color.BLACK);
    		latDegreeField.setTextColor(Color.BLACK);          
    		latMinuteField.setTextColor(Color.BLACK);          
    		latSecondField.setTextColor(Color.BLACK);          
    		longDegreeField.setTextColor(Color.BLACK);         
    		longMinuteField.setTextColor(Color.BLACK);         
    		longSecondField.setTextColor(Color.BLACK);         
    		latDecimalField.setBackgroundColor(Color.argb(120, 230, 230, 230));
    		longDecimalField.setBackgroundColor(Color.argb(120, 230, 230, 230));
    		latDecimalField.setTextColor(Color.BLACK);
    		longDecimalField.setTextColor(Color.BLACK);
    		
    		azimuthLabel.setTextColor(Color.BLUE);
    		ringLabel.setTextColor(Color.GRAY);
    		break;
    	case 1:
    		scrollView.setBackgroundColor(Color.argb(130, 0, 0, 255));
    		xField.setTextColor(Color.YELLOW);
    		yField.setTextColor(Color.YELLOW);
    		nzField.setTextColor(Color.YELLOW);
    		dayField.setTextColor(Color.YELLOW);
    		monthField.setTextColor(Color.YELLOW);
    		yearField.setTextColor(Color.YELLOW);
    		hourField.setTextColor(Color.YELLOW);
    		minuteField.setTextColor(Color.YELLOW);
    		ringLabel.setTextColor(Color.YELLOW);
    		azimuthLabel.setTextColor(Color.YELLOW);
    		latDegreeField.setTextColor(Color.YELLOW);          
    		latMinuteField.setTextColor(Color.YELLOW);          
    		latSecondField.setTextColor(Color.YELLOW);          
    		longDegreeField.setTextColor(Color.YELLOW);         
    		longMinuteField.setTextColor(Color.YELLOW);         
    		longSecondField.setTextColor(Color.YELLOW);         
    		latDecimalField.setTextColor(Color.YELLOW);
    		longDecimalField.setTextColor(Color.YELLOW);
    		break;
    	case 2:
    		scrollView.setBackgroundColor(Color.TRANSPARENT);
    		xField.setTextColor(Color.BLACK);
    		yField.setTextColor(Color.BLACK);
    		nzField.setTextColor(Color.BLACK);
    		dayField.setTextColor(Color.BLACK);
    		monthField.setTextColor(Color.BLACK);
    		yearField.setTextColor(Color.BLACK);
    		hourField.setTextColor(Color.BLACK);
    		minuteField.setTextColor(Color.BLACK);
    		latDegreeField.setTextColor(Color.BLACK);          
    		latMinuteField.setTextColor(Color.BLACK);          
    		latSecondField.setTextColor(Color.BLACK);          
    		longDegreeField.setTextColor(Color.BLACK);         
    		longMinuteField.setTextColor(Color.BLACK);         
    		longSecondField.setTextColor(Color.BLACK);         
    		latDecimalField.setTextColor(Color.BLACK);
    		longDecimalField.setTextColor(Color.BLACK);
    		azimuthLabel.setTextColor(Color.BLUE);
    		ringLabel.setTextColor(Color.GRAY);
    		break;
    	}
        // Runs for every mode. visible = 0 hides the heading drawing until a calculation succeeds,
        // and mode passes the theme on to the image.
        stateLabel.setTextColor(Color.RED);
        astroImage.visible = 0;
        astroImage.mode = colorMode;
        astroImage.invalidate();
    }
    
	/**
	 * Click handler for the calculate button. Each check that fails writes its message to
	 * stateLabel, focuses the offending field where it has one, and returns before AstroCalc is
	 * built. Non-numeric text in the integer fields is handed straight to Integer.parseInt.
	 */
	public void BtCalculate(View view)
	{
		double wgsX, wgsY;
		String input;
		
		// Clears the state and position values so a previous run cannot leak into this one. In
		// modes 1 and 2, coordX, nzValue and coordY stay 0.
		stateLabel.setText("");
		nzValue = 0;
		coordY = 0;
		coordX = 0;
        wgsX = wgsY = 0;
		// Mode 0: rectangular X, zone number and Y.
		if(modeSpinner.getSelectedItemPosition() == 0)
        {
			input = xField.getText().toString().trim();
        	if(input.length() == 0)
        	{
        		stateLabel.setText(getResources().getString(R.string.SelectX));
        		xField.requestFocus();
        		return;
        	}
        	coordX = Integer.parseInt(input);
        	
        	input = nzField.getText().toString().trim();
        	if(input.length() == 0)
        	{
        		stateLabel.setText(getResources().getString(R.string.SelectNZ));
        		nzField.requestFocus();
        		return;
        	}
        	nzValue = Integer.parseInt(input);
        	// Zero and values above 60 are rejected for the zone.
        	if(nzValue == 0 || nzValue > 60)
        	{
        		stateLabel.setText(getResources().getString(R.string.SelectNZ));
        		nzField.requestFocus();
        		return;
        	}
        	
        	input = yField.getText().toString().trim();
        	if(input.length() == 0)
        	{
        		stateLabel.setText(getResources().getString(R.string.SelectY));
        		yField.requestFocus();
        		return;
        	}
        	coordY = Integer.parseInt(input);
        	
        	// Converts X, zone and Y to geographic latitude and longitude. Those are then passed
        	// through Sk42ToWgsConverter, whose wgsX and wgsY become the latitude and longitude
        	// used below. Both go through float before being stored in the double variables.
        	GaussKrugerPoint gk = new GaussKrugerPoint(coordX, nzValue , coordY, true, 0, 0);
        	gk.convertToGeo();
        	Sk42ToWgsConverter sk42 = new Sk42ToWgsConverter(gk.latitude, gk.longitude);
        	sk42.convertToWgs();
        	wgsX = (float)sk42.wgsX;
        	wgsY = (float)sk42.wgsY;
        	// Once converted, the rectangular values are cleared again, so AstroCalc gets zeros in
        	// coordX, coordNz and coordY in every mode. Only latitude and longitude carry the
        	// position.
        	coordY = nzValue = coordX = 0;
        }
        // Mode 1: degrees, minutes and seconds for both axes.
        if(1 == modeSpinner.getSelectedItemPosition())
        {
        	input = latDegreeField.getText().toString().trim();
        	if(input.length() < 1)
        	{
        		stateLabel.setText(getResources().getString(R.string.SelectLatit));
        		latDegreeField.requestFocus();
        		return;
        	}
        	int latDegrees  = Integer.parseInt(input);
        	// Degrees must lie in -90..90; minutes are checked against 59 below, and seconds are
        	// not range-checked.
        	if(latDegrees > 90 || latDegrees < -90)
        	{
        		stateLabel.setText(getResources().getString(R.string.SelectLatit));
        		latDegreeField.requestFocus();
        		return;
        	}
        	input = latMinuteField.getText().toString().trim();
        	// An empty minutes field is filled with "00" in the UI itself and then read back, so
        	// the user sees the assumed value. The same applies to seconds and to the longitude
        	// parts.
        	if(input.length() < 1)
        		latMinuteField.setText("00");
        	int latMinutes = Integer.parseInt(latMinuteField.getText().toString().trim());
        	if(latMinutes > 59)
        	{
        		stateLabel.setText(getResources().getString(R.string.SelectLatit));
        		latMinuteField.requestFocus();
        		return;
        	}
        	input = latSecondField.getText().toString().trim(); 
        	if(input.length() < 1)
        		latSecondField.setText("00");
        	int latSeconds = Integer.parseInt(latSecondField.getText().toString().trim());
        	
        	input = longDegreeField.getText().toString().trim();
        	if(input.length() < 1)
        	{
        		stateLabel.setText(getResources().getString(R.string.SelectLongit));
        		longDegreeField.requestFocus();
        		return;
        	}
        	int longDegrees = Integer.parseInt(longDegreeField.getText().toString().trim());
        	
        	input = longMinuteField.getText().toString().trim();
        	if(input.length() < 1)
        		longMinuteField.setText("00");
        	int longMinutes = Integer.parseInt(longMinuteField.getText().toString().trim());
        	if(longMinutes > 59)
        	{
        		stateLabel.setText(getResources().getString(R.string.SelectLongit));
        		longMinuteField.requestFocus();
        		return;
        	}
        	input = longSecondField.getText().toString().trim();
        	if(input.length() < 1)
        		longSecondField.setText("00");
        	int longSeconds = Integer.parseInt(longSecondField.getText().toString().trim());
        	
        	// Converts to decimal degrees. For example, 55°45'30" gives 55 + 45/60 + 30/3600 = 55
        	// + 0.75 + 0.008333 = 55.758333. The minutes and seconds are added to the degrees
        	// whatever the sign of the degrees.
        	wgsX = latDegrees + latMinutes / 60.0 + latSeconds / 3600.0;
           	wgsY = longDegrees + longMinutes / 60.0 + longSeconds / 3600.0;
        }
		// Mode 2: decimal degrees typed directly.
		if(modeSpinner.getSelectedItemPosition() == 2)
        {
        	// A field holding only "-" is a sign with no number yet and is refused like an empty
        	// one. These two failures set no focus.
        	if(latDecimalField.getText().toString().length() > 0 && !latDecimalField.getText().toString().trim().equals("-"))
        		wgsX = Float.parseFloat(latDecimalField.getText().toString());
        	else
        	{
        		stateLabel.setText(getResources().getString(R.string.SelectLatit));
        		return;
        	}
        	
        	if(longDecimalField.getText().toString().length() > 0 && !longDecimalField.getText().toString().trim().equals("-"))
        		wgsY = Float.parseFloat(longDecimalField.getText().toString());
        	else
        	{
        		stateLabel.setText(getResources().getString(R.string.SelectLongit));
        		return;
        	}
        }
		// The date and time checks are shared by all three modes. The day must be 1..31; it is not
		// checked against the length of the month.
		input = dayField.getText().toString().trim();
		if(input.length() == 0)
    	{
    		stateLabel.setText(getResources().getString(R.string.SelectDD));
    		dayField.requestFocus();
    		return;
    	}
		dayValue = Integer.parseInt(input);
		if(dayValue == 0 || dayValue > 31)
    	{
    		stateLabel.setText(getResources().getString(R.string.SelectDD));
    		dayField.requestFocus();
    		return;
    	}
		input = monthField.getText().toString().trim();
		if(input.length() == 0)
    	{
    		stateLabel.setText(getResources().getString(R.string.SelectMM));
    		monthField.requestFocus();
    		return;
    	}
		monthValue = Integer.parseInt(input);
		if(monthValue == 0 || monthValue > 12)
    	{
    		stateLabel.setText(getResources().getString(R.string.SelectMM));
    		monthField.requestFocus();
    		return;
    	}
		input = yearField.getText().toString().trim();
		if(input.length() == 0)
    	{
    		stateLabel.setText(getResources().getString(R.string.SelectGGGG));
    		yearField.requestFocus();
    		return;
    	}
		yearValue = Integer.parseInt(input);
		// Only years 1990 through 2025 are accepted. Outside that window a different message,
		// NoDataGGGG, is shown instead of the plain "select" prompt.
		if(yearValue < 1990 || yearValue > 2025){
    		stateLabel.setText(getResources().getString(R.string.NoDataGGGG));
    		yearField.requestFocus();
    		return;
    	}
		input = hourField.getText().toString().trim();
		if(input.length() == 0)
    	{
    		stateLabel.setText(getResources().getString(R.string.SelectHH));
    		hourField.requestFocus();
    		return;
    	}
		hourValue = Integer.parseInt(input);
		// Hours above 23 and minutes above 59 are rejected; the time is taken exactly as typed.
		if(hourValue > 23)
    	{
    		stateLabel.setText(getResources().getString(R.string.SelectHH));
    		hourField.requestFocus();
    		return;
    	}
		input = minuteField.getText().toString().trim();
		if(input.length() == 0)
    	{
    		stateLabel.setText(getResources().getString(R.string.SelectMin));
    		minuteField.requestFocus();
    		return;
    	}
		minuteValue = Integer.parseInt(input);
		if(minuteValue > 59)
    	{
    		stateLabel.setText(getResources().getString(R.string.SelectMin));
    		minuteField.requestFocus();
    		return;
    	}
		// The fields are filled first; calculate() runs before compute(). compute() decides
		// between the result branch and the fault branch.
		AstroCalc AC = new AstroCalc();
		AC.luminary = luminarySpinner.getSelectedItemPosition();
		// Spinner position 1 is sent as luminary code 2. Every other position is sent unchanged,
		// for example position 0 stays 0.
		if(AC.luminary == 1) AC.luminary = 2;
		AC.parallax = parallaxSpinner.getSelectedItemPosition();
		AC.coordX = coordX;
		AC.coordNz = nzValue;
		AC.coordY = coordY;
		AC.latitude = wgsX;
		AC.longitude = wgsY;
		AC.year = yearValue;
		AC.month = monthValue;
		AC.day = dayValue;
		AC.hour = hourValue;
		AC.minute = minuteValue;
		AC.milRange = milRange;
		AC.owner = this;
		AC.calculate();
		if(AC.compute())
		{
			// Both azimuths are split into a hundreds part and a remainder. For example,
			// azimuthValue 1534 prints as "15 - 34", and 507 prints as "05 - 07". The line
			// separator puts the second value on its own line.
			azimuthLabel.setText(getResources().getString (R.string.AzSvetila) + ": " + 
				String.format("%02d - %02d, %s", AC.azimuthValue / 100, AC.azimuthValue % 100, AC.azimuthName) +
				System.getProperty("line.separator") +
				getResources().getString (R.string.DU) +
				String.format("%02d - %02d", AC.duAzimuth / 100, AC.duAzimuth % 100));
			// Passes the theme and AC.azimuthDeg to the image and makes it visible; invalidate
			// forces a redraw with the new heading.
			astroImage.mode = colorMode;
			astroImage.heading = AC.azimuthDeg;
			astroImage.visible = 1;
			astroImage.invalidate();
		}
		else
		{
			// faultCode is 1-based into the FaultCod string array. A code of 0, or one beyond the
			// array, leaves stateLabel blank, since it was cleared at the start. The image is
			// hidden and its heading set to -1 in every failure case.
			String fault [] = getResources().getStringArray(R.array.FaultCod);
			if(AC.faultCode > 0 && AC.faultCode <= fault.length)	stateLabel.setText(fault[AC.faultCode - 1]);
			astroImage.visible = 0;
			astroImage.heading = -1;
			astroImage.invalidate();
		}
	}
	/**
	 * Creates the four parallel point lists. It must run before loadPoints, which adds to them.
	 */
	void initLists()
	{
		pointNames = new ArrayList<String>();
		pointXs = new ArrayList<String>();
		pointZs = new ArrayList<String>();
		pointYs = new ArrayList<String>();
		pointNames.clear();
		pointXs.clear();
		pointZs.clear();
		pointYs.clear();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout is set before any findViewById call, and portrait orientation is requested
		// for this screen.
		setContentView(R.layout.activity_trg10_astro);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTitle(getString(R.string.lab_trg10));
  	   	// These views are found outside the try because loadPoints and the catch block use them.
  	   	scrollView  = findViewById(R.id.trg10_sw);
   	   	ringLabel = findViewById(R.id.trg10_Ring);
    	stateLabel = findViewById(R.id.trg10_state); 
    	stateLabel.setText("");
    	pointSpinner = findViewById(R.id.trg10_Selectpoint);
        // Any exception during setup is shown as text in stateLabel. Views assigned before the
        // failure stay set, and later ones stay null.
        try {

        	initLists();
        	loadPoints();
        	xField = findViewById(R.id.trg10_X1);
       		nzField = findViewById(R.id.trg10_NZ1);
       		yField = findViewById(R.id.trg10_Y1);
       		azimuthLabel = findViewById(R.id.trg10_az);
        	// Prefills the rectangular fields from the X_to_Astro, Y_to_Astro and NZ_to_Astro
        	// extras of the starting intent.
        	xField.setText(getIntent().getStringExtra("X_to_Astro"));
    		yField.setText(getIntent().getStringExtra("Y_to_Astro"));
    		nzField.setText(getIntent().getStringExtra("NZ_to_Astro"));
    		ArrayAdapter<CharSequence> parallaxAdapter = ArrayAdapter.
    				createFromResource(this, R.array.Paralax, android.R.layout.simple_spinner_item);
    		parallaxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		parallaxSpinner = findViewById(R.id.kray);
    		parallaxSpinner.setAdapter(parallaxAdapter);
    		// The parallax spinner starts invisible. onItemSelected enables it only when the
    		// luminary at position 1 is chosen, and resets it to 0 otherwise.
    		parallaxSpinner.setVisibility(android.view.View.INVISIBLE);
    	   	ArrayAdapter<CharSequence> luminaryAdapter = ArrayAdapter.
  	    			createFromResource(this, R.array.Svetilo, android.R.layout.simple_spinner_item);
   		   	luminaryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
   		   	luminarySpinner = findViewById(R.id.svetilo);
   		   	luminarySpinner.setAdapter(luminaryAdapter);
   		   	luminarySpinner.setOnItemSelectedListener(this);
   		   	latDegreeField = findViewById(R.id.trg10_latDegre);          
    		latMinuteField = findViewById(R.id.trg10_latMin);          
    		latSecondField = findViewById(R.id.trg10_latSek);          
    		longDegreeField = findViewById(R.id.trg10_longDegre);         
    		longMinuteField = findViewById(R.id.trg10_longMin);         
    		longSecondField = findViewById(R.id.trg10_longSek);  
        	ArrayAdapter<CharSequence> modeAdapter = ArrayAdapter.
        			createFromResource(this, R.array.KrdMode, android.R.layout.simple_spinner_item);
        	modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            modeSpinner = findViewById(R.id.trg10_mode);
            modeSpinner.setAdapter(modeAdapter);
        	modeSpinner.setOnItemSelectedListener(this);
        	dayField = findViewById(R.id.trg10_DD);
        	monthField = findViewById(R.id.trg10_MM);
        	yearField = findViewById(R.id.trg10_GGGG);
           	hourField = findViewById(R.id.trg10_HH);
           	minuteField = findViewById(R.id.trg10_Min);
        	azimuthLabel.setText("");
      		astroImage = findViewById(R.id.astro_img); 
      		topoLayout1 = findViewById(R.id.az_topo1);
      		topoLayout2 = findViewById(R.id.az_topo2);
      		geoLayout1 = findViewById(R.id.az_geo1);
      		geoLayout2 = findViewById(R.id.az_geo2);
      		buttonLayout = findViewById(R.id.trg10_BL);
            // Starts in rectangular mode. The rows of the other forms are collapsed by
            // onItemSelected when it handles the mode selection.
            modeSpinner.setSelection(0);
            decimalLayout1 = findViewById(R.id.trg10_LD3);
            decimalLayout2 = findViewById(R.id.trg10_LD31);
            latDecimalField = findViewById(R.id.trg10_latDegre3);
         	longDecimalField = findViewById(R.id.trg10_longDegre3);
            pointsLayout = findViewById(R.id.trg10_LPoints);
           	// Taken from the inflated layout before any mode switch changes it, so it is the
           	// height the rows return to.
           	savedHeight = topoLayout1.getLayoutParams().height;
           	Time timeNow = new Time(Time.getCurrentTimezone());
           	timeNow.setToNow();
           	yearField.setText(String.format("%d", timeNow.year));
           	// Time.month counts from 0, so 1 is added; March, stored as 2, is shown as 3.
           	monthField.setText(String.format("%d", timeNow.month + 1));
           	dayField.setText(String.format("%d", timeNow.monthDay));
           	// Must follow loadPoints, which sets colorMode, and the lookup of every field it
           	// colours.
           	applyColorTheme();
       		readScreenSize();
           	// A square display counts as portrait.
           	portrait = screenWidth <= screenHeight;
       		if(portrait)
       		{
       			// Widths are fractions of the screen width. For example, at 1080 px in portrait X
       			// and Y get 324, the zone field 162, and the luminary spinner 324 on a large
       			// screen or 486 otherwise. In landscape at 1920 px X, Y and the luminary spinner
       			// get 384 and the zone field 192.
       			xField.getLayoutParams().width = (int)(screenWidth * 0.3);
       			yField.getLayoutParams().width = (int)(screenWidth * 0.3);
       			nzField.getLayoutParams().width = (int)(screenWidth * 0.15);
       			if(Main.largeScreen) luminarySpinner.getLayoutParams().width = (int)(screenWidth * 0.3);
       			else luminarySpinner.getLayoutParams().width = (int)(screenWidth * 0.45);
       		}
       		else
       		{
       			luminarySpinner.getLayoutParams().width = (int)(screenWidth * 0.2);
       			xField.getLayoutParams().width = (int)(screenWidth * 0.2);
       			yField.getLayoutParams().width = (int)(screenWidth * 0.2);
       			nzField.getLayoutParams().width = (int)(screenWidth * 0.1);
       		}
           	// On large screens the labels, button and fields take the shared sizes from Main, and
           	// the azimuth image is given half the screen height.
           	if(Main.largeScreen)
           	{
           		 ((TextView)findViewById(R.id.trg10_lab1)).setTextSize(Main.textSize - 2);
           		 ((TextView)findViewById(R.id.trg10_lab1)).setTextSize(Main.textSize - 2);
           		 ((TextView)findViewById(R.id.trg10_LabGrTime)).setTextSize(Main.textSize - 2);
           		 ((TextView)findViewById(R.id.trg10_LabGrTime)).setTextSize(Main.textSize - 2);
           		 ((TextView)findViewById(R.id.trg10_az)).setTextSize(Main.textSize - 2);
           		 ((TextView)findViewById(R.id.trg10_az)).setTextSize(Main.textSize - 2);
           		 findViewById(R.id.trg10_BtCalculate).getLayoutParams().height = Main.buttonHeight;
           	 	 ((Button)findViewById(R.id.trg10_BtCalculate)).setTextSize(Main.textSize);
           	 	 xField.getLayoutParams().height = Main.fieldHeight;
           	 	 yField.getLayoutParams().height = Main.fieldHeight;
           	 	 nzField.getLayoutParams().height = Main.fieldHeight;
           	 	 xField.setTextSize(Main.textSize);
           	 	 yField.setTextSize(Main.textSize);
           	 	 nzField.setTextSize(Main.textSize);
           		 latDegreeField.getLayoutParams().height = Main.fieldHeight;          
           		 latDegreeField.setTextSize(Main.textSize);
           		 latMinuteField.getLayoutParams().height = Main.fieldHeight;          
           		 latMinuteField.setTextSize(Main.textSize);
           		 latSecondField.getLayoutParams().height = Main.fieldHeight;          
           		 latSecondField.setTextSize(Main.textSize);
           		 longDegreeField.getLayoutParams().height = Main.fieldHeight;         
           		 longDegreeField.setTextSize(Main.textSize);
           		 longMinuteField.getLayoutParams().height = Main.fieldHeight;         
           		 longMinuteField.setTextSize(Main.textSize);
           		 longSecondField.getLayoutParams().height = Main.fieldHeight;         
           		 longSecondField.setTextSize(Main.textSize);  
           		 longSecondField.getLayoutParams().height = Main.fieldHeight;         
           		 longSecondField.setTextSize(Main.textSize);  
           		 longSecondField.getLayoutParams().height = Main.fieldHeight;         
           		 longSecondField.setTextSize(Main.textSize);  
           		 latDecimalField.getLayoutParams().height = Main.fieldHeight;         
           		 latDecimalField.setTextSize(Main.textSize);  
           		 longDecimalField.getLayoutParams().height = Main.fieldHeight;         
           		 longDecimalField.setTextSize(Main.textSize);
           		 dayField.getLayoutParams().height = Main.fieldHeight;      
           		 monthField.getLayoutParams().height = Main.fieldHeight;    
           		 yearField.getLayoutParams().height = Main.fieldHeight;     
           		 hourField.getLayoutParams().height = Main.fieldHeight;     
           		 minuteField.getLayoutParams().height = Main.fieldHeight;   
           		 dayField.setTextSize(Main.textSize);     
           		 monthField.setTextSize(Main.textSize);   
           		 yearField.setTextSize(Main.textSize);    
           		 hourField.setTextSize(Main.textSize);    
           		 minuteField.setTextSize(Main.textSize); 
           		 astroImage.getLayoutParams().height = screenHeight / 2; 
           	}
        	xField.setAutoAdvance(7, nzField);
        }
        catch (Exception e) {
        	stateLabel.setText(e.toString());
        }
	}

	/**
	 * Returns true without adding items, so the menu has no entries.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}

	/**
	 * One handler serves three spinners and branches on the id of the spinner that fired.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		int pos;
		// Selecting the luminary at position 1 enables the parallax choice. Any other luminary
		// forces parallax back to position 0 and disables it, so AstroCalc always gets 0 for
		// those.
		if(parent.getId() == R.id.svetilo)
		{
			pos = luminarySpinner.getSelectedItemPosition();
			if(pos == 1) parallaxSpinner.setEnabled(true);
			else
			{
				parallaxSpinner.setSelection(0);
				parallaxSpinner.setEnabled(false);
			}
		}
		// Shows one input form by giving its rows savedHeight and every other form's rows height
		// 0. Mode 0 also shows the saved-point row, using the mode spinner's height.
		if(parent.getId() == R.id.trg10_mode)
		{
			pos = modeSpinner.getSelectedItemPosition();
			if(pos == 0)
			{
				pointSpinner.getLayoutParams().height = modeSpinner.getLayoutParams().height;
				pointsLayout.getLayoutParams().height = modeSpinner.getLayoutParams().height ;
				topoLayout1.getLayoutParams().height = savedHeight;
				topoLayout2.getLayoutParams().height = savedHeight;
				geoLayout1.getLayoutParams().height = 0;
				geoLayout2.getLayoutParams().height = 0;
				decimalLayout1.getLayoutParams().height = 0;
				decimalLayout2.getLayoutParams().height = 0;
				modeSpinner.setSelection(0);
			}
			if(pos == 1)
			{
				pointSpinner.getLayoutParams().height = 0;
				pointsLayout.getLayoutParams().height = 0;
				topoLayout1.getLayoutParams().height = 0;
				topoLayout2.getLayoutParams().height = 0;
				geoLayout1.getLayoutParams().height = savedHeight;
				geoLayout2.getLayoutParams().height = savedHeight;
				decimalLayout1.getLayoutParams().height = 0;
				decimalLayout2.getLayoutParams().height = 0;
				modeSpinner.setSelection(1);
			}
			if(pos == 2)
			{
				pointSpinner.getLayoutParams().height = 0;
				pointsLayout.getLayoutParams().height = 0;
				topoLayout1.getLayoutParams().height = 0;
				topoLayout2.getLayoutParams().height = 0;
				geoLayout1.getLayoutParams().height = 0;
				geoLayout2.getLayoutParams().height = 0;
				decimalLayout1.getLayoutParams().height = savedHeight;
				decimalLayout2.getLayoutParams().height = savedHeight;
				modeSpinner.setSelection(2);
			}
		}
		// Position 0 is the placeholder and only clears the state message. Any other position p
		// copies entry p - 1 of the parallel lists into the X, zone and Y fields.
		if(parent.getId() == R.id.trg10_Selectpoint)
		{
			pos = pointSpinner.getSelectedItemPosition();
			if(pos == 0) stateLabel.setText("");
			else
			{
				xField.setText(pointXs.get(pos - 1));
				nzField.setText(pointZs.get(pos - 1));
				yField.setText(pointYs.get(pos - 1));
			}
		}
	}

	/**
	 * Nothing is reset when a spinner loses its selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
