/*
 * Computes the coordinates of a second point from a known first point (X, zone, Y, height), an
 * azimuth, a site angle and a range, and shows the result in read-only fields. onCreate binds the
 * views and calls setupPointSpinner, which loads the ring size, colour scheme and saved points
 * from shared preferences; only after that does applyColorScheme run. The shared onItemSelected
 * handler either copies a saved point into the first-point fields or switches the azimuth input
 * between mils and degrees-minutes-seconds. BtCalculate validates the form, converts the angles,
 * hands everything to a RotatingMarker and writes its result or an error into stateLabel.
 * onWriteToList passes a computed point on to Activity_PointList.
 */
package app.torviNix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.geo.FocusOnFullTextWatcher;
import app.geo.RotatingMarker;
import app.wgs.InputHelper;
import common.EditXY;

import java.util.ArrayList;

public class Activity_PGZ extends Activity implements AdapterView.OnItemSelectedListener,
View.OnClickListener {
	/**
	 * Assigned in setupPointSpinner, which reads every stored setting and saved point through it.
	 */
	SharedPreferences prefs = null;
	/**
	 * milsRing is 60 when bduMode is 0 and 64 otherwise; BtCalculate uses it as the exclusive
	 * upper bound of the big azimuth division, and it is also passed to the marker and the optic
	 * dialog.
	 */
	int colorScheme, bduMode, milsRing;	// color scheme, mils mode, divisions of the ring (60 or 64)
	/**
	 * Scratch buffer shared by the steps of BtCalculate and overwritten at each step, so its value
	 * means nothing once a step is done.
	 */
	String inputText;		//buffer for input text
	//**dialogs**
	OpticRangeDialog opticDialog;
	/**
	 * Filled by readScreenSize; onCreate uses the pair to pick portrait or landscape field widths.
	 */
	int screenWidth, screenHeight;
	/**
	 * Entry 0 of pointNames is the placeholder label, so spinner position p matches index p-1 in
	 * the four coordinate lists below; all five lists are filled together in setupPointSpinner.
	 */
	ArrayList<String> pointNames = null;
	ArrayList<String> xList = null;
	ArrayList<String> zoneList = null;
	ArrayList<String> yList = null;
	ArrayList<String> hList = null;
	/**
	 * Read from the "dX" and "dY" preference keys in setupPointSpinner, defaulting to 0.
	 */
	int offsetX = 0;
	int offsetY = 0;
	//elements on form
	ScrollView scrollView;
	Spinner pointSpinner;
	EditXY x1Field;
	EditText zone1Field;
	EditXY y1Field;
	EditText h1Field;
	/**
	 * In mils mode the four angle fields hold big and small divisions of azimuth and site. In DMS
	 * mode siteBigField holds site degrees and siteSmallField holds site minutes.
	 */
	EditText bigDivField, smallDivField, siteBigField, siteSmallField, distanceField;
	/**
	 * The x2, zone2, y2 and h2 fields are disabled in onCreate; only BtCalculate writes them, and
	 * onWriteToList reads them.
	 */
	EditXY x2Field;
	EditText zone2Field;
	EditXY y2Field;
	EditText h2Field;
	TextView ringLabel, stateLabel;
	/**
	 * Position 0 is mils input and position 1 is degrees-minutes-seconds; BtCalculate treats any
	 * position other than 0 as DMS.
	 */
	Spinner modeSpinner;
	EditText  degreesField, minutesField, secondsField;
	/**
	 * onItemSelected shows one of milsLayout and dmsLayout by giving it secondLineLayout's height
	 * and sets the other's height to 0.
	 */
	LinearLayout milsLayout, dmsLayout, secondLineLayout;
	TextView gradLabel,minuteLabel;
	// is portrait mode
	boolean isPortrait;
	
	  /**
	   * Stores the default display's size in pixels in screenWidth and screenHeight.
	   */
	  private void readScreenSize()
	  {
	    Point size = new Point();
	    Activity_PGZ.this.getWindowManager().getDefaultDisplay().getSize(size);
	    screenWidth = size.x;
	    screenHeight = size.y;
	}
	
	/**
	 * Scheme 0 also gives the input and result fields a translucent grey background. Schemes 1 and
	 * 2 change only text colours and the scroll view background. Any other value leaves the
	 * colours from the layout, except stateLabel, which is red under every scheme. The grey used
	 * here is the colour BtCalculate passes to InputHelper.flashField under scheme 0; under the
	 * other schemes it passes 0.
	 */
	private void applyColorScheme() {
		if (colorScheme == 0) {
			scrollView.setBackgroundColor(Main.defaultBackgroundColor);
			x1Field.setBackgroundColor(Color.argb(120, 230, 230, 230));
			zone1Field.setBackgroundColor(Color.argb(120, 230, 230, 230));
			y1Field.setBackgroundColor(Color.argb(120, 230, 230, 230));
			h1Field.setBackgroundColor(Color.argb(120, 230, 230, 230));
			bigDivField.setBackgroundColor(Color.argb(120, 230, 230, 230));
			smallDivField.setBackgroundColor(Color.argb(120, 230, 230, 230));
			siteBigField.setBackgroundColor(Color.argb(120, 230, 230, 230));
			siteSmallField.setBackgroundColor(Color.argb(120, 230, 230, 230));
			distanceField.setBackgroundColor(Color.argb(120, 230, 230, 230));
			x2Field.setBackgroundColor(Color.argb(120, 230, 230, 230));
			zone2Field.setBackgroundColor(Color.argb(120, 230, 230, 230));
			y2Field.setBackgroundColor(Color.argb(120, 230, 230, 230));
			h2Field.setBackgroundColor(Color.argb(120, 230, 230, 230));	
			degreesField.setBackgroundColor(Color.argb(120, 230, 230, 230));
			minutesField.setBackgroundColor(Color.argb(120, 230, 230, 230));
			secondsField.setBackgroundColor(Color.argb(120, 230, 230, 230));
			
			
			degreesField.setTextColor(0xff000000);
			minutesField.setTextColor(0xff000000);
			secondsField.setTextColor(0xff000000);
			// Result fields are blue and input fields black, which tells the computed point apart
			// from the known one.
			x2Field.setTextColor(0xff0000ff);
			zone2Field.setTextColor(0xff0000ff);
			y2Field.setTextColor(0xff0000ff);
			h2Field.setTextColor(0xff0000ff);
			x1Field.setTextColor(0xff000000);
			zone1Field.setTextColor(0xff000000);
			y1Field.setTextColor(0xff000000);
			h1Field.setTextColor(0xff000000);
			bigDivField.setTextColor(0xff000000);
			smallDivField.setTextColor(0xff000000);
			siteBigField.setTextColor(0xff000000);
			siteSmallField.setTextColor(0xff000000);
			distanceField.setTextColor(0xff000000);
			ringLabel.setTextColor(0xff888888);
		}
		if (colorScheme == 1) {// yellow on blue
			scrollView.setBackgroundColor(android.graphics.Color.argb(130, 0, 0, 255));
			x2Field.setTextColor(0xffffff00);
			zone2Field.setTextColor(0xffffff00);
			y2Field.setTextColor(0xffffff00);
			h2Field.setTextColor(0xffffff00);
			x1Field.setTextColor(0xffffff00);
			zone1Field.setTextColor(0xffffff00);
			y1Field.setTextColor(0xffffff00);
			h1Field.setTextColor(0xffffff00);
			bigDivField.setTextColor(0xffffff00);
			smallDivField.setTextColor(0xffffff00);
			siteBigField.setTextColor(0xffffff00);
			siteSmallField.setTextColor(0xffffff00);
			distanceField.setTextColor(0xffffff00);
			ringLabel.setTextColor(0xffffff00);
			degreesField.setTextColor(0xffffff00);
			minutesField.setTextColor(0xffffff00);
			secondsField.setTextColor(0xffffff00);
		}
		if (colorScheme == 2) {//color white
			scrollView.setBackgroundColor(0);// transparent
			x2Field.setTextColor(0xff0000ff);
			zone2Field.setTextColor(0xff0000ff);
			y2Field.setTextColor(0xff0000ff);
			h2Field.setTextColor(0xff0000ff);
			x1Field.setTextColor(0xff000000);
			zone1Field.setTextColor(0xff000000);
			y1Field.setTextColor(0xff000000);
			h1Field.setTextColor(0xff000000);
			bigDivField.setTextColor(0xff000000);
			smallDivField.setTextColor(0xff000000);
			siteBigField.setTextColor(0xff000000);
			siteSmallField.setTextColor(0xff000000);
			distanceField.setTextColor(0xff000000);
			ringLabel.setTextColor(0xff888888);
			degreesField.setTextColor(0xff000000);
			minutesField.setTextColor(0xff000000);
			secondsField.setTextColor(0xff000000);
		}
		stateLabel.setTextColor(0xffff0000);
		
	}
	  
	   /**
	    * Layout click handler for the calculate button. Each check writes a message to stateLabel,
	    * usually focuses and flashes the field, and returns before any later field is read, so
	    * only the first problem is reported. clearResults runs first, so a rejected input leaves
	    * no old result on screen.
	    */
	   public void BtCalculate(View view)
	   {
	    clearResults();
	    //заполнение переменных
	    //--Trg1
    //--X1,Y1,H1
	    inputText = x1Field.getText().toString().trim();
	    // X1 is required; Y1 below is also required, while zone and height are optional.
	    if (inputText.length() == 0) {
	      stateLabel.setText(this.getResources().getString(R.string.SelectX_p1));
	      x1Field.requestFocus();
	      InputHelper.flashField(x1Field,colorScheme==0?Color.argb(120, 230, 230, 230):0);
	      return;
	    }
	    int xArg = Integer.parseInt(this.inputText);
	    
	    inputText = this.y1Field.getText().toString().trim();
	    if (inputText.length() == 0) {
	      stateLabel.setText(this.getResources().getString(R.string.SelectY_p1));
	      this.y1Field.requestFocus();
	      InputHelper.flashField(y1Field,colorScheme==0?Color.argb(120, 230, 230, 230):0);
	      return;
	    }
	    int yArg = Integer.parseInt(this.inputText);
	    
	    inputText = this.zone1Field.getText().toString().trim();
	    int nzArg;
	    // An empty zone becomes 0, which later selects the 5-digit output format with no zone;
	    // values above 60 are rejected.
	    if (inputText.length() == 0) {
	      nzArg = 0;
	    } else {
	      nzArg = Integer.parseInt(this.inputText);
	      if (nzArg > 60)
	      {
	        stateLabel.setText(this.getResources().getString(R.string.SelectNZ_p1));
	        this.zone1Field.requestFocus();
	        InputHelper.flashField(zone1Field,colorScheme==0?Color.argb(120, 230, 230, 230):0);
	        return;
	      }
	    }
	    inputText = this.h1Field.getText().toString().trim();
	    // With no height given, 9999999 is passed on. The result height is written only when
	    // pointHeight is below 9999.
	    int hArg = (inputText.length() == 0) ? 9999999 : Integer.parseInt(this.inputText);
	    //--Trg
	    //azimuth
	    int siteMils =-1;
	    double azMils = -1;
	    double azRads = -1;
	    double siteRads = -1;
		if (modeSpinner.getSelectedItemPosition() != 0) {
			// All three azimuth parts empty is an error; if only some are empty, each missing part
			// is written back as "0" so the form shows what was assumed.
			if (degreesField.getText().toString().trim().length() == 0
					 && minutesField.getText().toString().trim().length() == 0
					 && secondsField.getText().toString().trim().length() == 0) {
				stateLabel.setText(getResources().getString(R.string.SelectAzimut));
				return;
			}
			if (degreesField.getText().toString().trim().length() == 0)
				degreesField.setText("0");
			int degrees = Integer.parseInt(degreesField.getText().toString().trim());
			if ((degrees < 0) || (degrees > 359)) {
				stateLabel.setText(getResources().getString(R.string.SelectAzimut));
				this.degreesField.requestFocus();
				InputHelper.flashField(degreesField, colorScheme==0?Color.argb(120, 230, 230, 230):0);
				return;
			}
			// degrees to radians
			azRads = degrees * 0.017453292519943295 + 0.0;

			if (minutesField.getText().toString().trim().length() == 0)
				minutesField.setText("0");
			int minutes = Integer.parseInt(minutesField.getText().toString().trim());
			if ((minutes > 59) || (minutes < 0)) {
				stateLabel.setText(getResources().getString(R.string.SelectAzimut));
				minutesField.requestFocus();
				InputHelper.flashField(minutesField, colorScheme==0?Color.argb(120, 230, 230, 230):0);
				return;
			}
			// minutes to radians
			azRads += minutes * 0.0002908882086657216;

			// Float.parseFloat throws on a lone ".", so that input is replaced by "0" before
			// parsing.
			if ((secondsField.getText().toString().trim().length() == 1)
					&& ".".equals(secondsField.getText().toString().trim())) {
				secondsField.setText("0");
			}
			if (secondsField.getText().toString().trim().length() == 0)
				secondsField.setText("0");
			float seconds = Float.parseFloat(secondsField.getText().toString().trim());
			// Negative seconds, or seconds past the 59.59 bound as this comparison evaluates it,
			// are rejected.
			if (seconds < 0.0F
					|| seconds > 59.59) {
				stateLabel.setText(getResources().getString(R.string.SelectAzimut));
				secondsField.requestFocus();
				InputHelper.flashField(secondsField, colorScheme==0?Color.argb(120, 230, 230, 230):0);
				return;
			}
			// seconds to radians
			azRads = seconds * 4.84813681109536e-06 + azRads;
			// The site minutes are converted with the same per-minute factor as the azimuth
			// minutes.
			if (siteSmallField.getText().toString().trim().length() == 0)
				siteSmallField.setText("0");
			siteRads = Integer.parseInt(siteSmallField.getText().toString().trim()) * 0.0002908882086657216;
			if (this.siteBigField.getText().toString().trim().length() == 0)
				this.siteBigField.setText("0");
			// A "-" in the degrees field makes the minutes negative too: "-1" and "30" give -1° 30'.
			// A lone "-" means zero degrees.
			if ((this.siteBigField.getText().toString().trim().length() == 1)
					&& (this.siteBigField.getText().toString().trim().charAt(0) == '-')){ 

				siteRads = -siteRads;
				
			} else {
				// Example: "-2" and "15" first give -15 minutes, then add -2 degrees, so -0.03491
				// - 0.00436 = -0.03927 rad.
				if (this.siteBigField.getText().toString().trim().startsWith("-")) siteRads = -siteRads;
				siteRads = siteRads
						+ Integer.parseInt(this.siteBigField.getText()
								.toString().trim()) * 0.017453292519943295;
			}
			// In DMS mode the marker receives zero mils for both angles.
			siteMils = 0;
			azMils = 0;
		} else {
			// Mils site angle = 100 * big + small, and the sign comes from the big field. Example:
			// "-1" and "05" give -(100 + 5) = -105, while "-" and "05" give -5.
			inputText = siteSmallField.getText().toString().trim();
			if (inputText.isEmpty()) {
				siteSmallField.setText("00");
				siteMils = 0;
			} else
				siteMils = Integer.parseInt(inputText);
			inputText = siteBigField.getText().toString().trim();
			if (inputText.isEmpty()) {
				siteBigField.setText("0");
				inputText = "0";
			}
			if (inputText.startsWith("-")) {
				// Every "-" is removed; a bare "-" leaves an empty string, which is read as 0.
				inputText = inputText.replace("-", "");
				if (inputText.isEmpty())
					inputText = "0";
				siteMils = -(100 * Integer.parseInt(inputText) + siteMils);
			} else
				siteMils += 100 * Integer.parseInt(inputText);
			// Empty big azimuth counts as 0, and big must be below milsRing. With a 60 ring, "59"
			// and "99" give 5999, but "60" is rejected.
			inputText = bigDivField.getText().toString().trim();
			azMils = (inputText.length() == 0) ? 0 : Integer.parseInt(inputText);
			if (azMils >= this.milsRing) {
				stateLabel.setText(getResources().getString(R.string.SelectAzimut));
				bigDivField.requestFocus();
				InputHelper.flashField(bigDivField, colorScheme==0?Color.argb(120, 230, 230, 230):0);
				return;
			}
			inputText = smallDivField.getText().toString().trim();
			// An empty small division is an error only when big is also 0. Otherwise it is assumed
			// "00", so big "12" gives 1200. "0" with "00" is accepted as azimuth 0.
			if (inputText.length() == 0)
				if (azMils == 0) {// both 0
					stateLabel.setText(getResources().getString(R.string.SelectAzimut));
					return;
				} else {
					smallDivField.setText("00");
					azMils = azMils * 100;
				}
			else {
				azMils = azMils * 100 + Integer.parseInt(inputText);
			}
		}
		//*** range
	    inputText = distanceField.getText().toString().trim();
	    if (inputText.length() == 0)
	    {
	      stateLabel.setText(getResources().getString(R.string.SelectD));
	      distanceField.requestFocus();
	      InputHelper.flashField(distanceField, colorScheme==0?Color.argb(120, 230, 230, 230):0);
	      return;
	    }
	    int range = Integer.parseInt(this.inputText);
	    
	    // hArg carries 9999999 when no height was entered, as noted above.
	    RotatingMarker marker = new RotatingMarker( xArg, nzArg, yArg, hArg) ;
	    marker.azimuthRad = azRads;
    	marker .siteAngleRad = siteRads;
    	marker.radius = range;
    	marker.azimuth = (int) azMils;
    	marker.siteAngle = siteMils;
    	// All the angle and range fields must be set before update(), and isReady() is only read
    	// after it.
    	marker.divisions = this.milsRing;
    	marker.update();
	    if (marker.isReady()) {
	    	// With a zone, the output uses 8-digit X, 2-digit zone and 6-digit Y. Without one, X
	    	// and Y are padded to 5 digits and the zone is left blank; for example, pointX 1234
	    	// becomes "01234".
	    	if (nzArg > 0)
	    		inputText = String.format("%08d", Integer.valueOf(marker.pointX));
	    	else
	    		inputText = String.format("%05d", Integer.valueOf(marker.pointX));	    		
	    	x2Field.setText(inputText);	     
	    	if (nzArg > 0)
		    	inputText = String.format("%02d", Integer.valueOf(marker.pointZone));
	    	else
	    		inputText = "";
	    	zone2Field.setText(inputText);	
	    	if (nzArg > 0)
		    	inputText = String.format("%06d", Integer.valueOf(marker.pointY));
	    	else
	    		inputText = String.format("%05d", Integer.valueOf(marker.pointY));
	    	y2Field.setText(inputText);
	    	// When the height is skipped, h2Field stays empty because clearResults emptied it at
	    	// the start.
	    	if (marker.pointHeight < 9999)
	    	{
	    		inputText = String.format("%d", Integer.valueOf(marker.pointHeight));
	    		h2Field.setText(inputText);
	    		}
	    } else
	    {
	      String[] codes = this.getResources().getStringArray(R.array.FaultCod);
	      // status is a 1-based index into FaultCod. A status beyond the array falls back to the
	      // marker's own error text.
	      if (marker.status <= codes.length) {
		    stateLabel.setText(codes[marker.status - 1]);
	      } else
	        stateLabel.setText(marker.getError());
	    }
	    // Runs only after a calculation that reached the marker; each earlier return skips it.
	    toggleKeyboard();
	  }

	/**
	 * Used when the spinner placeholder is chosen; it leaves the azimuth, site and range fields as
	 * they are.
	 */
	void clearInputs() {
		stateLabel.setText("");
		x1Field.setText("");
		zone1Field.setText("");
		y1Field.setText("");
		h1Field.setText("");
	}

	/**
	 * Clears all five lists so that reloading in setupPointSpinner does not add entries after old
	 * ones.
	 */
	void clearPointLists() {
		pointNames.clear();
		xList.clear();
		zoneList.clear();
		yList.clear();
		hList.clear();
	}
	
	/**
	 * Empties the result fields; onWriteToList relies on them being empty when there is no valid
	 * result.
	 */
	public void clearResults()
	  {
	    stateLabel.setText("");
	    this.x2Field.setText("");
	    zone2Field.setText("");
	    y2Field.setText("");
	    h2Field.setText("");
	  }
	
	/**
	 * toggleSoftInput flips the keyboard state, so it shows the keyboard when it is hidden as well
	 * as hiding it when it is shown.
	 */
	void toggleKeyboard() {
		View view = getCurrentFocus();
		if (view == null)
			view = new View(this);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Besides the spinner, this sets bduMode, milsRing, ringLabel, colorScheme and the offsets, so
	 * it must run before applyColorScheme and after ringLabel is bound. Saved point i is read from
	 * the keys Name i, X i, Z i, Y i and H i. A missing name returns the "" default literal and
	 * ends the loop, so points after a gap are not loaded.
	 */
	void setupPointSpinner(Spinner spinner) {
	    prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName),
	      0);
	    bduMode = prefs.getInt(getResources().getString(R.string.PrefBDU), 0);
	    if (bduMode == 0) {
	      this.milsRing = 60;
	      this.ringLabel.setText(getResources().getString(R.string.Mil6000));
	    } else {
	      this.milsRing = 64;
	      this.ringLabel.setText(getResources().getString(R.string.Mil6400));
	    }
	    colorScheme = prefs.getInt(getResources().getString(R.string.PrefColor), 0);
	    clearPointLists();
	    pointNames.add(getString(R.string.lab_trg0));
	    int pointCount = prefs.getInt(getResources().getString(R.string.Points),
	      0);
	    for (int i = 0; i < pointCount; i++) {
	      String name = prefs.getString(String.format("Name%d", i), "");
	      if (name != "") {
	        pointNames.add(name);
	        xList.add(prefs.getString(String.format("X%d", i), ""));
	        zoneList.add(prefs.getString(String.format("Z%d", i), ""));
	        this.yList.add(prefs.getString(String.format("Y%d", i), ""));
	        this.hList.add(prefs.getString(String.format("H%d", i), ""));
	      } else
	        break;
	    }
	    // The adapter wraps pointNames, whose entry 0 is the placeholder added above.
	    spinner.setAdapter(new ArrayAdapter(this,
	      android.R.layout.simple_spinner_dropdown_item, pointNames));
	    spinner.setOnItemSelectedListener(this);
	    // With no saved points only the placeholder is listed, so the spinner is disabled.
	    if (pointNames.size() == 1)
	      spinner.setEnabled(false);
	    offsetX = prefs.getInt("dX", 0);
	    offsetY = prefs.getInt("dY", 0);
	  }	

	@Override
	public void onClick(View view)
	  {
	    // Only the optic button is routed here; the dialog receives the distance field and the
	    // ring size.
	    if (view.getId() == R.id.trg1_btOptic)
	    {
	      this.opticDialog = new OpticRangeDialog(this, Main.screenWidth, Main.screenHeight, this.distanceField, this.milsRing);
	      this.opticDialog.buildDialog();
	    }
	}
	
	/**
	 * Binding order matters: ringLabel must be bound before setupPointSpinner, and
	 * applyColorScheme needs both every field and colorScheme.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pgz);
		
		setTitle(getString(R.string.lab_trg1));
		// Keeps the soft keyboard hidden when the activity opens, even though x1Field takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		pointNames = new ArrayList();
		xList = new ArrayList();
		zoneList = new ArrayList();
		yList = new ArrayList();
		hList = new ArrayList();
        scrollView =  findViewById(R.id.trg1_sw);
		x1Field = findViewById(R.id.trg1_X1);
		x1Field.requestFocus();
		zone1Field = findViewById(R.id.trg1_NZ1);
		y1Field = findViewById(R.id.trg1_Y1);
		h1Field = findViewById(R.id.trg1_H1);
		bigDivField = findViewById(R.id.trg1_bdu);
		smallDivField = findViewById(R.id.trg1_mdu);
		siteBigField = findViewById(R.id.trg1_ugmesta);
		siteSmallField = findViewById(R.id.trg1_ugmMdU);
		distanceField = findViewById(R.id.trg1_dist);
		x2Field = findViewById(R.id.trg1_X2);
		x2Field.setEnabled(false);
		zone2Field = findViewById(R.id.trg1_nz2);
		zone2Field.setEnabled(false);
		y2Field = findViewById(R.id.trg1_Y2);
		y2Field.setEnabled(false);
		h2Field = findViewById(R.id.trg1_H2);
		h2Field.setEnabled(false);
		stateLabel = findViewById(R.id.trg1_LabState);
		stateLabel.setEnabled(false);
		ringLabel = findViewById(R.id.trg1_Ring);
		ringLabel.setEnabled(false);
		pointSpinner = findViewById(R.id.trg1_Selectpoint);
		// Called here because ringLabel was bound above and applyColorScheme further down needs
		// the colorScheme it reads.
		setupPointSpinner(pointSpinner);
		degreesField = findViewById(R.id.t1_Degre);
		minutesField = findViewById(R.id.t1_Min);
		secondsField = findViewById(R.id.t1_Sek);
		ArrayAdapter modeAdapter = ArrayAdapter.createFromResource(this,
				R.array.ModeDir,
				android.R.layout.simple_spinner_item);
		modeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeSpinner = findViewById(R.id.trg1_Mode);
		modeSpinner.setAdapter(modeAdapter);
		// Both spinners share one listener, and onItemSelected tells them apart by view id.
		modeSpinner.setOnItemSelectedListener(this);
		
		modeSpinner.setSelection(0);
		milsLayout = findViewById(R.id.layot_MILS);
		dmsLayout = findViewById(R.id.Layot_DMS);
		gradLabel = findViewById(R.id.trg1_minus2);
	    minuteLabel = findViewById(R.id.trg1_minus3);
	    secondLineLayout = findViewById(R.id.trg1_LYZ); // вторая линия с данными расчетной точки	
	    
	    clearResults();
	    applyColorScheme();
		// Each watcher links a field to the next one, forming the chain big division, small
		// division, site big, site small, distance.
		bigDivField.addTextChangedListener(new FocusOnFullTextWatcher(this.bigDivField, this.smallDivField));
		smallDivField.addTextChangedListener(new FocusOnFullTextWatcher(this.smallDivField, this.siteBigField));
		siteBigField.addTextChangedListener(new FocusOnFullTextWatcher(this.siteBigField, this.siteSmallField));
		siteSmallField.addTextChangedListener(new FocusOnFullTextWatcher(this.siteSmallField, this.distanceField));
		readScreenSize();
		// A square screen counts as portrait. Coordinate fields take 30% of the width in portrait
		// and 20% in landscape; for example, a width of 1080 gives 324 px.
		isPortrait = screenWidth <= screenHeight;
	    if (isPortrait)
	    {
	      this.x1Field.getLayoutParams().width = (int)(screenWidth * 0.3D);
	      this.y1Field.getLayoutParams().width = (int)(screenWidth * 0.3D);
	      this.x2Field.getLayoutParams().width = (int)(screenWidth * 0.3D);
	      this.y2Field.getLayoutParams().width = (int)(screenWidth * 0.3D);
	    }
	    else
	    {
	      this.x1Field.getLayoutParams().width = (int)(screenWidth * 0.2D);
	      this.y1Field.getLayoutParams().width = (int)(screenWidth * 0.2D);
	      this.x2Field.getLayoutParams().width = (int)(screenWidth * 0.2D);
	      this.y2Field.getLayoutParams().width = (int)(screenWidth * 0.2D);
	    }
	    //задание высоты и размера шрифта в соответствии с настройками
	    if (Main.largeScreen == true)
	    {
	      // 1. кнопка «Расчет» и кнопка «Записать в список»
	      findViewById(R.id.tgg1_BtCalculate).getLayoutParams().height = Main.buttonHeight;
	      ((Button)findViewById(R.id.tgg1_BtCalculate)).setTextSize(Main.textSize);
	      findViewById(R.id.trg1_WriteToList).getLayoutParams().height = Main.buttonHeight;
	      ((Button) findViewById(R.id.trg1_WriteToList)).setTextSize(Main.textSize);
	      // 1.1. надписи «Известная точка» и «Полученная точка»
	      ((TextView) findViewById(R.id.trg1_labPoint1)).setTextSize(Main.textSize - 2);
	      ((TextView)findViewById(R.id.trg1_labResult)).setTextSize(Main.textSize - 2);
	      // 1.2. поля X,Z,Y,H
	      this.x1Field.getLayoutParams().height = Main.fieldHeight;
	      this.y1Field.getLayoutParams().height = Main.fieldHeight;
	      this.zone1Field.getLayoutParams().height = Main.fieldHeight;
	      this.h1Field.getLayoutParams().height = Main.fieldHeight;
	      this.x1Field.setTextSize(Main.textSize);
	      this.y1Field.setTextSize(Main.textSize);
	      this.zone1Field.setTextSize(Main.textSize);
	      this.h1Field.setTextSize(Main.textSize);
	      // 1.3. результаты
	      this.x2Field.getLayoutParams().height = Main.fieldHeight;
	      this.y2Field.getLayoutParams().height = Main.fieldHeight;
	      this.zone2Field.getLayoutParams().height = Main.fieldHeight;
	      this.h2Field.getLayoutParams().height = Main.fieldHeight;
	      this.x2Field.setTextSize(Main.textSize);
	      this.y2Field.setTextSize(Main.textSize);
	      this.zone2Field.setTextSize(Main.textSize);
	      this.h2Field.setTextSize(Main.textSize);
	      // 2. поля «Азимут» и «Расстояние»
	      // измерения в мрадах
	      this.distanceField.getLayoutParams().height = Main.fieldHeight;
	      this.distanceField.setTextSize(Main.textSize);
	      // измерения в градусах, минутах и секундах
	      this.degreesField.getLayoutParams().height = Main.fieldHeight;
	      this.minutesField.getLayoutParams().height = Main.fieldHeight;
	      this.secondsField.getLayoutParams().height = Main.fieldHeight;
	      this.degreesField.setTextSize(Main.textSize);
	      this.minutesField.setTextSize(Main.textSize);
	      this.secondsField.setTextSize(Main.textSize);
	      // azimuth and site angle in mils
	      this.bigDivField.getLayoutParams().height = Main.fieldHeight;
	      this.smallDivField.getLayoutParams().height = Main.fieldHeight;
	      this.siteBigField.getLayoutParams().height = Main.fieldHeight;
	      this.siteSmallField.getLayoutParams().height = Main.fieldHeight;
	      this.bigDivField.setTextSize(Main.textSize);
	      this.smallDivField.setTextSize(Main.textSize);
	      this.siteBigField.setTextSize(Main.textSize);
	      this.siteSmallField.setTextSize(Main.textSize);
	    }
	    // Auto-advance chain for the first point: X1 to zone (7 passed), zone to Y1 (watcher with
	    // 2), and Y1 to H1 (6 passed).
	    x1Field.setAutoAdvance(7, zone1Field);
	    
	    zone1Field.addTextChangedListener(new InputHelper.AutoAdvanceWatcher(zone1Field, y1Field, 2));
	    y1Field.setAutoAdvance(6, h1Field);
	    
	    // Listener for open sightning dialog
	    findViewById(R.id.trg1_btOptic).setOnClickListener(this);
	    ((ImageView) findViewById(R.id.trg1_btOptic)).setImageResource(R.mipmap.sight);
	}
	

	/**
	 * Adds no items to the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Handles both spinners. h, the height of the result line, is the height given to whichever
	 * angle layout becomes visible. A point choice copies from index pos-1 of the parallel lists,
	 * and position 0 clears the first point instead. A mode change empties both site fields,
	 * because their units differ between modes (mils divisions versus degrees and minutes).
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long arg3) {
		int h = this.secondLineLayout.getLayoutParams().height;
		if (parent.getId() == R.id.trg1_Selectpoint) {
			if (pos == 0) {
				clearInputs();
			} else {
				stateLabel.setText("");
				this.x1Field.setText((CharSequence) this.xList.get(pos - 1));
				this.zone1Field.setText((CharSequence) this.zoneList.get(pos - 1));
				this.y1Field.setText((CharSequence) this.yList.get(pos - 1));
				this.h1Field.setText((CharSequence) this.hList.get(pos - 1));
				// After a saved point is loaded, input continues with the azimuth.
				this.bigDivField.requestFocus();
			}

		}
		if (parent.getId() == R.id.trg1_Mode) {
			if (pos == 0) {/* mils */
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) milsLayout
						.getLayoutParams();
				milsLayout.setEnabled(true);
				param.height = h;
				dmsLayout.getLayoutParams().height = 0;
				dmsLayout.setEnabled(false);
				
				
				modeSpinner.setSelection(0);
				// In mils mode the separator labels show " - " and blanks in place of the degree
				// and minute captions.
				gradLabel.setText(" - ");
				minuteLabel.setText("   ");
				siteBigField.setText("");
	            siteSmallField.setText("");
			}
			if (pos == 1) {/* DMS */
				
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) milsLayout
						.getLayoutParams();
				milsLayout.setEnabled(false);
				param.height = 0;
				LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) dmsLayout
						.getLayoutParams();
				dmsLayout.setEnabled(true);
				param2.height = h;
				modeSpinner.setSelection(1);
				gradLabel.setText(getResources().getString(R.string.gradus));
				minuteLabel.setText(getResources().getString(R.string.minuta));
				siteBigField.setText("");	           
				siteSmallField.setText("");
			
			}
		}
	}	

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}
	
	/**
	 * Starts the point list only when both X2 and Y2 hold text, which in practice means after a
	 * successful calculation. The zone and height extras may be empty strings.
	 */
	public void onWriteToList(View view)
	  {
	    Intent intent = new Intent(this,Activity_PointList.class);
	    if ((this.x2Field.getText().toString().length() > 0) && (this.y2Field.getText().toString().length() > 0))
	    {
	      intent.putExtra("X_to_List", this.x2Field.getText().toString().trim());
	      intent.putExtra("NZ_to_List", this.zone2Field.getText().toString().trim());
	      intent.putExtra("Y_to_List", this.y2Field.getText().toString().trim());
	      intent.putExtra("H_to_List", this.h2Field.getText().toString().trim());
	      startActivity(intent);
	    }
	}
}
