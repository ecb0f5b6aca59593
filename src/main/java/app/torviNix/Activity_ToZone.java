/*
 * Recomputes a point's X and Y, given with its zone number, for a neighbouring target zone, and
 * shows the meridian convergence angle in protractor units. onCreate looks up the views, reads the
 * theme and protractor base from shared preferences, colours and sizes the fields, and chains
 * focus from one input to the next. BtCalculate then checks the four inputs in order and passes
 * them to GaussKrugerProjector. It writes either the formatted results or a fault message into the
 * text views that clearResults empties.
 */
package app.torviNix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import app.wgs.InputHelper;
import common.EditXY;

//------------------- UI for recalculating coordinates into a neighbouring zone -----------------------
public class Activity_ToZone extends Activity {
	/**
	 * theme selects one of the three colour schemes (0, 1, 2) handled by applyTheme. bduValue is
	 * 60 or 64 and scales the convergence angle in BtCalculate.
	 */
	int theme, bduValue;
	int screenWidth, screenHeight;
	boolean portrait;
	TextView statusLabel,zoneResult;
	EditXY xField,yField,xResult,yResult;
	/**
	 * Scratch string that BtCalculate reuses for each field's trimmed text and then for each
	 * formatted result.
	 */
	String inputText; 
	EditText nzField,nzResult,newNzField;
	ScrollView scrollView;
	SharedPreferences prefs = null;

	//-------------------------------------------------------------
	private void readScreenSize() {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
	}

	//--------------- select layout and background theme ---------------
	private void applyTheme() {
		// Only theme 0 gives the fields a translucent grey background; themes 1 and 2 change text
		// colours only. Any other value keeps the layout's colours except for the red status
		// label. Every field is dereferenced here, so this must run after onCreate has looked the
		// views up.
		switch(theme) {
		case 0: // Default theme
			scrollView.setBackgroundColor(Main.defaultBackgroundColor);
			xField.setBackgroundColor(Color.argb(120, 230, 230, 230));
			nzField.setBackgroundColor(Color.argb(120, 230, 230, 230));
			yField.setBackgroundColor(Color.argb(120, 230, 230, 230));
			newNzField.setBackgroundColor(Color.argb(120, 230, 230, 230));
			
			xResult.setBackgroundColor(Color.argb(120, 230, 230, 230));
			nzResult.setBackgroundColor(Color.argb(120, 230, 230, 230));
			yResult.setBackgroundColor(Color.argb(120, 230, 230, 230));
			
			xField.setTextColor(Color.BLACK);
			nzField.setTextColor(Color.BLACK);
			yField.setTextColor(Color.BLACK);
			newNzField.setTextColor(Color.BLACK);
			xResult.setTextColor(Color.BLUE);
			nzResult.setTextColor(Color.BLUE);
			yResult.setTextColor(Color.BLUE);
			zoneResult.setTextColor(Color.BLUE);
			break;
		case 1: scrollView.setBackgroundColor(Color.argb(130,0,0,255)); // Blue background
		xField.setTextColor(Color.YELLOW);
		nzField.setTextColor(Color.YELLOW);
		yField.setTextColor(Color.YELLOW);
		newNzField.setTextColor(Color.YELLOW);
		xResult.setTextColor(Color.YELLOW);
		nzResult.setTextColor(Color.YELLOW);
		yResult.setTextColor(Color.YELLOW);
		zoneResult.setTextColor(Color.YELLOW);
		break;
		case 2: // Day Day 
			scrollView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			xField.setTextColor(Color.BLACK);
			nzField.setTextColor(Color.BLACK);
			yField.setTextColor(Color.BLACK);
			newNzField.setTextColor(Color.BLACK);
			xResult.setTextColor(Color.BLUE);
			nzResult.setTextColor(Color.BLUE);
			yResult.setTextColor(Color.BLUE);

			zoneResult.setTextColor(Color.BLACK);
			break;
		}
		statusLabel.setTextColor(Color.RED);
	}

	//-------------------------------------------------
	public void BtCalculate(View v) {
		// Results are cleared first, so a failed check below never leaves the previous answer on
		// screen.
		clearResults();
		boolean error;
		GaussKrugerProjector projector;
		inputText = xField.getText().toString().trim();
		if (inputText.length() == 0) {
			statusLabel.setText(getResources().getString(R.string.SelectX_p1));
			// On theme 0 this passes the grey that applyTheme gave the field, and 0 otherwise,
			// since only theme 0 sets a field background.
			InputHelper.flashField(xField, (theme == 0) ? Color.argb(120, 230, 230, 230) : 0);
			return;
		}
		int x = Integer.parseInt(inputText);

		inputText = yField.getText().toString().trim();
		if (inputText.length() == 0) {
			statusLabel.setText(getResources().getString(R.string.SelectY_p1));
			InputHelper.flashField(yField, (theme == 0) ? Color.argb(120, 230, 230, 230) : 0);
			return;
		}
		int y = Integer.parseInt(inputText);

		inputText = nzField.getText().toString().trim();
		if (inputText.length() == 0) {
			statusLabel.setText(getResources().getString(R.string.SelectNZ_p1));
			InputHelper.flashField(nzField, (theme == 0) ? Color.argb(120, 230, 230, 230) : 0);
			return;
		}		
		int nz = Integer.parseInt(inputText);
		// Zones outside 1..60 are refused here.
		if (nz<1 || nz>60) {
			statusLabel.setText(getResources().getString(R.string.SelectNZ_p1));
			InputHelper.flashField(nzField, (theme == 0) ? Color.argb(120, 230, 230, 230) : 0);
			return;
		}		

		inputText = newNzField.getText().toString().trim();
		if (inputText.length() == 0) {
			statusLabel.setText(getResources().getString(R.string.SelectNewNZ));
			InputHelper.flashField(newNzField, (theme == 0) ? Color.argb(120, 230, 230, 230) : 0);
			return;
		}	
		
		int newNz = Integer.parseInt(inputText);
		if (newNz<1 || newNz>60) {
			statusLabel.setText(getResources().getString(R.string.SelectNewNZ));
			InputHelper.flashField(newNzField, (theme == 0) ? Color.argb(120, 230, 230, 230) : 0);
			return;
		}	
		// Accepts the target only if it equals the source zone or sits next to it, with 60 and 1
		// wrapping round. Zone 1 pairs only with 2 or 60, zone 60 only with 59 or 1, and other
		// zones need a difference of at most one. For example, 1→60 and 7→8 pass, 3→5 fails, and
		// 1→1 fails through the zone-1 clause. Unlike the checks above, this one flashes no field.
		if (Math.abs(newNz-nz)>1 && nz>=2 && newNz>=2 || nz==1 && newNz!=60 && newNz!=2 || nz==60 && newNz!=1 && newNz!=59
				|| newNz==1 && nz!=60 && nz!=2 || newNz==60 && nz!=1 && nz!=59) {
			statusLabel.setText(getResources().getString(R.string.SelectNewNZ));
			return;
		}
		
		// Arguments go in the order X, source zone, Y, target zone, and the result fields are read
		// only after project() has run.
		projector = new GaussKrugerProjector(x,nz,y,newNz);
		
		projector.project();
		if (projector.isProjected()) {
			// X is zero-padded to 8 digits, the zone to 2 and Y to 6; nzResult shows the
			// projector's referenceZone, not the typed target.
			inputText = String.format("%08d", projector.resultX); 
			xResult.setText(inputText);
			inputText = String.format("%02d", projector.referenceZone); 
			nzResult.setText(inputText);
			inputText = String.format("%06d", projector.resultY); 
			yResult.setText(inputText);
			
			// bduValue*100 is the integer 6000 or 6400, divided by 2π to give hundredths of a
			// protractor unit. With bduValue 60 and convergence 0.01: 6000/(2π)≈954.9, times 0.01
			// ≈9.55, truncated to 9.
			int zMerid = (int)(projector.convergence*(bduValue*100/(2*Math.PI))); // convergence angle in protractor units 

			String res;
			// zMerid is split into whole units (zMerid/100) and hundredths (zMerid%100), each
			// printed without a sign. The else branch adds the minus itself, because -5 gives 0
			// and -5, which would otherwise print as "00 - 05". For example, -123 prints "-01 -
			// 23".
			if(zMerid>=0)
				res = String.format("%s  %02d - %02d", getResources().getString(R.string.PoprDU_zone), Math.abs(zMerid/100), Math.abs(zMerid%100));
			else
				res = String.format("%s  -%02d - %02d", getResources().getString(R.string.PoprDU_zone), Math.abs(zMerid/100), Math.abs(zMerid%100));
			
			zoneResult.setText(res);

		} else { // problems
			String codes[] = getResources().getStringArray(R.array.FaultCod);
			error = false;
			// status is used as a 1-based index into the FaultCod array; codes beyond its
			// length fall back to the converter's own text.
			if (projector.status<=codes.length) { // look for the error message in the specialized list
				if (projector.status<=codes.length) statusLabel.setText(codes[projector.status-1]);
				else error = true;
			} else error = true;
			if(error) { // all other errors from internal list
				statusLabel.setText(projector.getError());
			}
		}
	}

	//------------------------------------------------------------------------
	public void clearResults() {
		statusLabel.setText("");
		xResult.setText("");
		yResult.setText("");
		nzResult.setText("");
		zoneResult.setText("");
	}

	//-------------------------------------------------------------------
	void loadPreferences() {
		// Retrieve the global preferences
		prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), 0);

		// Retrieve the values
		theme = prefs.getInt(getResources().getString(R.string.PrefColor), 0);

		// A stored PrefBDU of 0 selects 60; any other value selects 64.
		if(prefs.getInt(getResources().getString(R.string.PrefBDU), 0)==0) // BDU60
			bduValue = 60;
		else
			bduValue = 64; // BDU64
}

	//--------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_zone);
		setTitle(getString(R.string.lab_trg3));

		// keep the soft keyboard hidden when the screen opens
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		//------------- First locate all screen layout objects by their ID --------------
		scrollView = findViewById(R.id.trg3_sw);

		// reference coordinates
		xField = findViewById(R.id.trg3_X);
		xField.requestFocus();

		nzField = findViewById(R.id.trg3_NZ);
		yField = findViewById(R.id.trg3_Y);
		
		newNzField = findViewById(R.id.trg3_toNZ);
		statusLabel = findViewById(R.id.trg3_labState);

		// results for neighbor zone
		xResult = findViewById(R.id.trg3_Xrez);
		// Result fields are disabled, so they show output but cannot be typed into.
		xResult.setEnabled(false);
		yResult = findViewById(R.id.trg3_Yrez);
		yResult.setEnabled(false);
		nzResult = findViewById(R.id.trg3_NZrez);
		nzResult.setEnabled(false);
		
		zoneResult = findViewById(R.id.trg3_PoprDU);
		
		clearResults();
		
		loadPreferences();
		// applyTheme needs the theme set by loadPreferences and the views found above, so these
		// calls keep this order.
		applyTheme();
		
		// get screen size values
		readScreenSize();
		// A square screen counts as portrait. X, Y and their results get 30% of the width in
		// portrait and 20% otherwise, e.g. 324 px each on a 1080-px-wide screen.
		portrait = screenWidth <= screenHeight;
		
		if(portrait) {
			// input edit fields width
			xField.getLayoutParams().width = (int) (screenWidth*0.3);
			yField.getLayoutParams().width = (int) (screenWidth*0.3);
			// results fields width
			xResult.getLayoutParams().width = (int) (screenWidth*0.3);
			yResult.getLayoutParams().width = (int) (screenWidth*0.3);
		} else  {
			// input edit fields width
			xField.getLayoutParams().width = (int) (screenWidth*0.2);
			yField.getLayoutParams().width = (int) (screenWidth*0.2);
			// results fields width
			xResult.getLayoutParams().width = (int) (screenWidth*0.2);
			yResult.getLayoutParams().width = (int) (screenWidth*0.2);
		}
		
		// for large screens
		if(Main.largeScreen) {
			((TextView) findViewById(R.id.trg3_lab1)).setTextSize(Main.textSize-2);
			((TextView) findViewById(R.id.trg3_lab2)).setTextSize(Main.textSize-2);

			findViewById(R.id.trg3_Calc).getLayoutParams().height = Main.buttonHeight;
			((Button) findViewById(R.id.trg3_Calc)).setTextSize(Main.textSize);

			// Zone and result fields get the same height and text size as X and Y; zoneResult
			// keeps its layout size.
			xField.getLayoutParams().height = Main.fieldHeight;
			yField.getLayoutParams().height = Main.fieldHeight;
			nzField.getLayoutParams().height = Main.fieldHeight;
			newNzField.getLayoutParams().height = Main.fieldHeight;		
			xField.setTextSize(Main.textSize);
			yField.setTextSize(Main.textSize);
			nzField.setTextSize(Main.textSize);
			newNzField.setTextSize(Main.textSize);

			xResult.getLayoutParams().height = Main.fieldHeight;
			yResult.getLayoutParams().height = Main.fieldHeight;
			nzResult.getLayoutParams().height = Main.fieldHeight;
			xResult.setTextSize(Main.textSize);
			yResult.setTextSize(Main.textSize);
			nzResult.setTextSize(Main.textSize);
		}
		// X passes focus on to the zone field after 7 characters, and the zone field passes to Y
		// after 2. Y passes on to the new zone after 6.
		xField.setAutoAdvance(7,nzField);
		nzField.addTextChangedListener(new InputHelper.AutoAdvanceWatcher(nzField, yField, 2));
		yField.setAutoAdvance(6,newNzField);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so this screen contributes no menu entries.
		return true;
	}
}
