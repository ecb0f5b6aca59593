/*
 * Finds the grid coordinates of an unknown point from two known points and the measured range from
 * each of them, by solving the triangle built on the base between the known points. BtCalculate
 * reads both sides' X, zone, Y, height, site angle and range from the form and checks them. It
 * gets the base length and direction from a BearingCalculator, solves the two base angles by the
 * law of cosines, lays a RotatingMarker out from each known point along its angle, and averages
 * the two results. Saved points from SharedPreferences fill two spinners that copy a point into
 * either side, and the same preferences supply the mil ring (60 or 64) and the color scheme. The
 * result can be passed on to Activity_PointList.
 */
package app.torviNix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.geo.FocusOnFullTextWatcher;
import app.geo.RotatingMarker;
import app.wgs.InputHelper;
import common.EditXY;

import java.util.ArrayList;

/**
 * Acts as the selection listener for both point spinners; onItemSelected tells them apart by view
 * id.
 */
public class Activity_NeorientDalnomer extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * Opened by setupSpinners and kept for the life of the activity.
     */
    SharedPreferences prefs = null;
    /**
     * Spinner entries: index 0 is a header label, and entry i+1 is the saved point whose strings
     * sit at index i of the four value lists below.
     */
    ArrayList<String> names = null;
    /**
     * The value lists hold the stored strings unparsed, exactly as they are copied into the input
     * fields.
     */
    ArrayList<String> xValues = null;
    ArrayList<String> zValues = null;
    ArrayList<String>yValues= null;
    ArrayList<String>hValues= null;

    Spinner spinnerLeft;
    Spinner spinnerRight;

    ScrollView scrollView;
    EditXY leftX ;
    EditText leftNZ ;
    EditXY leftY;
    EditText leftH;
    EditText leftUgm;
    EditText leftMdu;
    EditText leftDistance;

    EditXY rightX;
    EditText rightNZ ;
    EditXY rightY ;
    EditText rightH;
    EditText rightUgm;
    EditText mduRight;
    EditText distanceRight;

    EditXY resultX;
    EditText resultNZ;
    EditXY resultY ;
    EditText resultH;

    TextView stateText;
    TextView duToPointsText;
    TextView ringLabel;

    /**
     * Scheme number read from preferences; besides applyColorScheme, BtCalculate uses it to pick
     * the flash color, grey for 0 and 0 for any other value.
     */
    int colorScheme;

    int bduSetting; // ЕСТЬ ДВА РЕЖИМА ЭКРАНА БДУ 6000 и 6400
    /**
     * Hundreds of mil units in a full circle: 60 when the stored ring setting is 0, otherwise 64,
     * so one circle is bduMil*100 units for every BearingCalculator and RotatingMarker here.
     */
    int bduMil;
    int screenWidth;
    int screenHeight;
    boolean portrait;
    /**
     * Radians per mil unit, set in BtCalculate; on a 60 ring it is 2π/6000 ≈ 0.0010472.
     */
    private double angleStep;
    /**
     * Scratch text shared by every parsing and formatting step of BtCalculate; each step
     * overwrites it before use.
     */
    String textBuffer ;

    /**
     * Fills screenWidth and screenHeight in pixels; onCreate sizes the input fields from these
     * values.
     */
    private void readScreenSize() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neorient_dalnomer);
        // Keeps the soft keyboard closed when the screen opens, although leftX gets focus below.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle(getString(R.string.lab_trg5));

        // The lists must exist before setupSpinners, which clears and fills them.
        names = new ArrayList<>();

        xValues = new ArrayList<>();
        zValues = new ArrayList<>();
        yValues = new ArrayList<>();
        hValues = new ArrayList<>();

        // ringLabel is looked up before setupSpinners because that method writes the ring name
        // into it.
        ringLabel = findViewById(R.id.trg5_Ring);
        spinnerLeft = findViewById(R.id.trg5_SelectP1);
        spinnerRight = findViewById(R.id.trg5_SelectP2);
        setupSpinners(spinnerLeft,spinnerRight);

        scrollView = findViewById(R.id.trg5_sw);
        // This color only lasts for schemes other than 0, 1 and 2, because applyColorScheme
        // replaces it for those.
        scrollView.setBackgroundColor(Color.argb(120, 180, 180, 120));

        leftX = findViewById(R.id.trg5_Xleft);
        leftX.requestFocus();
        leftNZ = findViewById(R.id.trg5_NZleft);
        leftY = findViewById(R.id.trg5_Yleft);
        leftH = findViewById(R.id.trg5_Hleft);
        leftUgm = findViewById(R.id.trg5_UGMleft);
        leftMdu = findViewById(R.id.trg5_mdu1);
        leftDistance = findViewById(R.id.trg5_Dleft);

        rightX = findViewById(R.id.trg5_Xright);
        rightNZ = findViewById(R.id.trg5_NZright);
        rightY = findViewById(R.id.trg5_Yright);
        rightH = findViewById(R.id.trg5_Hright);
        rightUgm = findViewById(R.id.trg5_UGMright);
        mduRight = findViewById(R.id.trg5_mdu2);
        distanceRight = findViewById(R.id.trg5_Dright);

        resultX = findViewById(R.id.trg5_Xrez);
        // The result fields are disabled so only BtCalculate writes them.
        resultX.setEnabled(false);
        resultNZ = findViewById(R.id.trg5_NZrez);
        resultNZ.setEnabled(false);
        resultY = findViewById(R.id.trg5_Yrez);
        resultY.setEnabled(false);
        resultH = findViewById(R.id.trg5_Hrez);
        resultH.setEnabled(false);

        stateText = findViewById(R.id.trg5_state);
        stateText.setEnabled(false);

        duToPointsText = findViewById(R.id.trg5_DU_toPoints);

        // Must run after stateText and duToPointsText are found, since clearResults writes both;
        // applyColorScheme relies on colorScheme read in setupSpinners.
        clearResults();
        applyColorScheme();

        // When a site angle field is full, focus jumps to its mil field, and from there to the
        // range field.
        leftUgm.addTextChangedListener(new FocusOnFullTextWatcher(leftUgm, leftMdu));
        leftMdu.addTextChangedListener(new FocusOnFullTextWatcher(leftMdu, leftDistance));

        rightUgm.addTextChangedListener(new FocusOnFullTextWatcher(rightUgm, mduRight));
        mduRight.addTextChangedListener(new FocusOnFullTextWatcher(mduRight, distanceRight));

        readScreenSize();
        // Width at or below height counts as portrait; for a 1080-pixel-wide screen the X fields
        // get (int)(1080*.3) = 324 pixels.
        portrait = screenWidth<=screenHeight;
        if(portrait){

            leftX.getLayoutParams().width = (int) (screenWidth * .3);
            leftY.getLayoutParams().width = (int) (screenWidth * .3);
            leftH.getLayoutParams().width=(int) (screenWidth * .15);
            leftDistance.getLayoutParams().width =(int) (screenWidth * .25);
            rightX.getLayoutParams().width = (int) (screenWidth * .3);
            rightY.getLayoutParams().width = (int) (screenWidth * .3);
            rightH.getLayoutParams().width=(int) (screenWidth * .15);
            distanceRight.getLayoutParams().width =(int) (screenWidth * .25);
            resultX.getLayoutParams().width = (int) (screenWidth * .30);
            resultY.getLayoutParams().width = (int) (screenWidth * .30);
            resultH.getLayoutParams().width = (int) (screenWidth * .15);
        } else {
            leftX.getLayoutParams().width = (int) (screenWidth * .2);
            leftY.getLayoutParams().width = (int) (screenWidth * .2);
            leftH.getLayoutParams().width=(int) (screenWidth * .12);
            leftDistance.getLayoutParams().width =(int) (screenWidth * .20);
            rightX.getLayoutParams().width = (int) (screenWidth * .2);
            rightY.getLayoutParams().width = (int) (screenWidth * .2);
            rightH.getLayoutParams().width=(int) (screenWidth * .12);
            distanceRight.getLayoutParams().width =(int) (screenWidth * .20);
            resultX.getLayoutParams().width = (int) (screenWidth * .2);
            resultY.getLayoutParams().width = (int) (screenWidth * .2);
            resultH.getLayoutParams().width = (int) (screenWidth * .12);
        }

        // On large screens, label and field text sizes and heights come from the shared values in
        // Main.
        if (Main.largeScreen) {
            ((TextView) findViewById(R.id.trg5_lab1)).setTextSize(Main.textSize - 2);
            ((TextView) findViewById(R.id.trg5_lab2)).setTextSize(Main.textSize - 2);
            ((TextView) findViewById(R.id.trg5_lab3)).setTextSize(Main.textSize - 2);
            ((TextView) findViewById(R.id.trg5_lab4)).setTextSize(Main.textSize - 2);
            ((TextView) findViewById(R.id.trg5_lab5)).setTextSize(Main.textSize - 2);
            ((TextView) findViewById(R.id.trg5_DU_toPoints)).setTextSize(Main.textSize - 2);
            findViewById(R.id.trg5_Calc).getLayoutParams().height = Main.buttonHeight;
            ((Button) findViewById(R.id.trg5_Calc)).setTextSize(Main.textSize);
            findViewById(R.id.trg5_WriteToList).getLayoutParams().height = Main.buttonHeight;
            ((Button) findViewById(R.id.trg5_WriteToList)).setTextSize(Main.textSize);
            leftX.getLayoutParams().height = Main.fieldHeight;
            leftY.getLayoutParams().height = Main.fieldHeight;
            leftNZ.getLayoutParams().height = Main.fieldHeight;
            leftH.getLayoutParams().height = Main.fieldHeight;
            leftX.setTextSize(Main.textSize);
            leftY.setTextSize(Main.textSize);
            leftNZ.setTextSize(Main.textSize);
            leftH.setTextSize(Main.textSize);
            leftUgm.getLayoutParams().height = Main.fieldHeight;
            leftUgm.setTextSize(Main.textSize);
            leftMdu.getLayoutParams().height = Main.fieldHeight;
            leftMdu.setTextSize(Main.textSize);
            leftDistance.getLayoutParams().height = Main.fieldHeight;
            leftDistance.setTextSize(Main.textSize);
            rightX.getLayoutParams().height = Main.fieldHeight;
            rightY.getLayoutParams().height = Main.fieldHeight;
            rightNZ.getLayoutParams().height = Main.fieldHeight;
            rightH.getLayoutParams().height = Main.fieldHeight;
            rightX.setTextSize(Main.textSize);
            rightY.setTextSize(Main.textSize);
            rightNZ.setTextSize(Main.textSize);
            rightH.setTextSize(Main.textSize);
            rightUgm.getLayoutParams().height = Main.fieldHeight;
            rightUgm.setTextSize(Main.textSize);
            mduRight.getLayoutParams().height = Main.fieldHeight;
            mduRight.setTextSize(Main.textSize);
            distanceRight.getLayoutParams().height = Main.fieldHeight;
            distanceRight.setTextSize(Main.textSize);
            resultX.getLayoutParams().height = Main.fieldHeight;
            resultY.getLayoutParams().height = Main.fieldHeight;
            resultNZ.getLayoutParams().height = Main.fieldHeight;
            resultH.getLayoutParams().height = Main.fieldHeight;
            resultX.setTextSize(Main.textSize);
            resultY.setTextSize(Main.textSize);
            resultNZ.setTextSize(Main.textSize);
            resultH.setTextSize(Main.textSize);
        }


        // Coordinate entry moves on by itself on both sides: X to zone, zone to Y, Y to height,
        // height to site angle, with the lengths 7, 2, 6 and 4 passed to the helpers.
        leftX.setAutoAdvance(7, leftNZ);
        leftNZ.addTextChangedListener(new InputHelper.AutoAdvanceWatcher(leftNZ, leftY, 2));
        leftY.setAutoAdvance(6, leftH);
        leftH.addTextChangedListener(new InputHelper.AutoAdvanceWatcher(leftH, leftUgm, 4));
        rightX.setAutoAdvance(7, rightNZ);
        rightNZ.addTextChangedListener(new InputHelper.AutoAdvanceWatcher(rightNZ, rightY, 2));
        rightY.setAutoAdvance(6, rightH);
        rightH.addTextChangedListener(new InputHelper.AutoAdvanceWatcher(rightH, rightUgm, 4));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added.
        return true;
    }

    /**
     * Opens the point list with the result as extras under X_to_List, NZ_to_List, Y_to_List and
     * H_to_List.
     */
    public void onWriteToList(View v){
        Intent i = new Intent(this,Activity_PointList.class);
        // Nothing happens until a result X and Y are present, that is after a successful
        // BtCalculate.
        if (resultX.getText().toString().length() > 0 && resultY.getText().toString().length() > 0) {
            i.putExtra("X_to_List", resultX.getText().toString().trim());
            i.putExtra("NZ_to_List", resultNZ.getText().toString().trim());
            i.putExtra("Y_to_List", resultY.getText().toString().trim());
            i.putExtra("H_to_List", resultH.getText().toString().trim());
            startActivity(i);
        }
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // Position 0 is the header entry and clears that side; any other position maps to index
        // pos-1 of the value lists.
        if(parent.getId() == R.id.trg5_SelectP1) {
            if( pos==0){  clearLeftInputs();    }
            else {
                stateText.setText("");
                leftX.setText(xValues.get(pos - 1));
                leftNZ.setText(zValues.get(pos - 1));
                leftY.setText(yValues.get(pos - 1));
                leftH.setText(hValues.get(pos - 1));
                // With the coordinates filled in, focus goes straight to the site angle, the next
                // value to type.
                leftUgm.requestFocus();
            }
        }

        if(parent.getId() == R.id.trg5_SelectP2){
            if( pos==0){  clearRightInputs();  }
            else {
                stateText.setText("");
                rightX.setText(xValues.get(pos - 1));
                rightNZ.setText(zValues.get(pos - 1));
                rightY.setText(yValues.get(pos - 1));
                rightH.setText(hValues.get(pos - 1));
                rightUgm.requestFocus();
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent){
    }

    /**
     * Click handler that validates both sides in order and stops at the first problem with a
     * message in stateText, then solves the triangle and fills the result fields and the bearing
     * text.
     */
    public void BtCalculate(View v) {

        int xLeft, yLeft, NZleft = 0, hLeft;
        int ugmLeftMdu, ugmLeft;
        int xRight, yRight, NZright = 0, hRight;
        int ugmRightMdu, ugmRight;
        int distanceLeft, distRight;


        // Results are cleared first, so any early return leaves them blank.
        clearResults();

        textBuffer = leftX.getText().toString().trim();
        // Each required field follows one pattern: when empty, show its message, flash the field
        // and return.
        if (textBuffer.length() == 0) {
            stateText.setText(getResources().getString(R.string.SelectX_Left));
            InputHelper.flashField(leftX,colorScheme==0?Color.argb(120, 230, 230, 230):0);
            return;
        }
        xLeft = Integer.parseInt(textBuffer);

        textBuffer = leftY.getText().toString().trim();
        if (textBuffer.length() == 0) {
            stateText.setText(getResources().getString(R.string.SelectY_Left));
            InputHelper.flashField(leftY, colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0);
            return;
        }
        yLeft = Integer.parseInt(textBuffer);

        // The zone may be left empty, in which case NZleft stays 0; a zone above 60 is rejected.
        textBuffer = leftNZ.getText().toString().trim();
        if (textBuffer.length() == 0) {
        } else {
            NZleft = Integer.parseInt(textBuffer);
            if (NZleft > 60) {
                stateText.setText(getResources().getString(R.string.SelectNZ_Left));
                InputHelper.flashField(leftNZ, colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0);
                return;
            }
        }

        textBuffer = leftH.getText().toString().trim();
        // An empty height becomes 9999999; the result height is shown only when under 9999.
        if (textBuffer.length() == 0)
            hLeft = 9999999;
        else hLeft = Integer.parseInt(textBuffer);

        // An empty mil field is written back as "00" so it parses and the user sees the assumed
        // value.
        if (leftMdu.getText().toString().trim().length() == 0)
            leftMdu.setText("00");
        ugmLeftMdu = Integer.parseInt(leftMdu.getText().toString().trim());

        textBuffer = leftUgm.getText().toString().trim();
        // An empty site angle is written back as "0" for the same reason.
        if (textBuffer.isEmpty()) {
            leftUgm.setText("0");
            textBuffer = "0";
        }
        int sign = 1;
        // Every minus sign is removed and kept in sign. A lone "-" counts as zero.
        if (textBuffer.startsWith("-")) {
            textBuffer = textBuffer.replace("-", "");
            if (textBuffer.isEmpty()) textBuffer = "0";
            sign = -1;
        }

        // Hundreds and mils combine with one sign, for example "-1" with "20" gives -100 - 20 =
        // -120, and "3" with "05" gives 305.
        ugmLeft = sign * Integer.parseInt(textBuffer) * 100 + sign * ugmLeftMdu;

        if (leftUgm.getText().toString().trim().length() == 0 && leftMdu.getText().toString().trim().length() == 0)
            ugmLeft = 99999;

        // The range from the left point is required.
        textBuffer = leftDistance.getText().toString().trim();
        if (textBuffer.length() == 0) {
            stateText.setText(getResources().getString(R.string.SelectDal_Left));
            InputHelper.flashField(leftDistance, colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0);
            return;
        }
        distanceLeft = Integer.parseInt(textBuffer);

        // right part

        textBuffer = rightX.getText().toString().trim();
        // The right side repeats the left side's checks and defaults step by step.
        if (textBuffer.length() == 0) {
            stateText.setText(getResources().getString(R.string.SelectX_R));
            InputHelper.flashField(rightX, colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0);
            return;
        }
        xRight = Integer.parseInt(textBuffer);

        textBuffer = rightY.getText().toString().trim();
        if (textBuffer.length() == 0) {
            stateText.setText(getResources().getString(R.string.SelectY_R));
            InputHelper.flashField(rightY, colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0);
            return;
        }
        yRight = Integer.parseInt(textBuffer);

        textBuffer = rightNZ.getText().toString().trim();
        if (textBuffer.length() == 0) {
        } else {
            NZright = Integer.parseInt(textBuffer);
            if (NZright > 60) {
                stateText.setText(getResources().getString(R.string.SelectNZ_R));
                InputHelper.flashField(rightNZ, colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0);
                return;
            }
        }

        textBuffer = rightH.getText().toString().trim();
        if (textBuffer.length() == 0)
            hRight = 9999999;
        else hRight = Integer.parseInt(textBuffer);

        if (mduRight.getText().toString().trim().length() == 0)
            mduRight.setText("00");
        ugmRightMdu = Integer.parseInt(mduRight.getText().toString().trim());

        textBuffer = rightUgm.getText().toString().trim();
        if (textBuffer.isEmpty()) {
            rightUgm.setText("0");
            textBuffer = "0";
        }
        sign = 1;
        if (textBuffer.startsWith("-")) {
            textBuffer = textBuffer.replace("-", "");
            if (textBuffer.isEmpty()) textBuffer = "0";
            sign = -1;
        }

        ugmRight = sign * Integer.parseInt(textBuffer) * 100 + sign * ugmRightMdu;

        if (rightUgm.getText().toString().trim().length() == 0 && mduRight.getText().toString().trim().length() == 0)
            ugmRight = 9999999;

        textBuffer = distanceRight.getText().toString().trim();
        if (textBuffer.length() == 0) {
            stateText.setText(getResources().getString(R.string.SelectDal_M));
            InputHelper.flashField(distanceRight, colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0);
            return;
        }
        distRight = Integer.parseInt(textBuffer);

        // находится ли расчетная точка в одной зоне с ОП
        if (NZright != NZleft) {
            // The points are rejected when their zones are more than one apart, with 1 and 60
            // counted as neighbours; for example zones 5 and 7 are refused while 1 and 60 pass.
            if (((Math.abs(NZright - NZleft) > 1) && (NZleft >= 2) && (NZright >= 2)) ||
                    ((NZleft == 1) && (NZright != 60) && NZright != 2) ||
                    ((NZleft == 60) && (NZright != 1) && NZright != 59) ||
                    ((NZright == 1) && (NZleft != 60) && NZleft != 2) ||
                    ((NZright == 60) && (NZleft != 1) && NZleft != 59)) {
                stateText.setText(getResources().getString(R.string.InOneZone));
                return;
            }
        }

        // Both heights go in as 9999999. Only distance, azimuth, the status of baseBearing and the
        // right point brought into the left zone (x2, zone2, y2) are read below.
        BearingCalculator baseBearing = new BearingCalculator(xLeft, NZleft, yLeft, 9999999, xRight, NZright, yRight, 9999999);

        // The ring must be set before computeDirection, so the base azimuth comes out in the same
        // units as the angles added to it below.
        baseBearing.sectorCount = bduMil;
        baseBearing.computeDirection();
        // A status within the FaultCod array selects entry status-1; a larger status falls back to
        // the calculator's own message.
        if (!baseBearing.isComputed()) {
            String[] errCodes = getResources().getStringArray(R.array.FaultCod);
            if (baseBearing.status <= errCodes.length) {
                stateText.setText(errCodes[baseBearing.status - 1]);
            } else stateText.setText(baseBearing.getErrorMessage());
            return;
        }
        String str;
        // Base length between the two known points, in the same units as the ranges.
        int base = baseBearing.distance;// distance on base

        // Two ranges that together fall short of the base cannot meet, for example D1 300 and D2
        // 500 against a base of 1000.
        if (base > distanceLeft + distRight) {
            stateText.setText("D1+D2 меньше базы");
            return;
        }
        // Nor can they meet when one range exceeds the other by more than the base.
        if (Math.abs(distanceLeft - distRight) > base) {
            stateText.setText("|D1-D2| больше базы");
            return;
        }

        // Sets the ring to 60 or 64 before it sizes angleStep and the wrap limits below.
        // baseBearing above was given bduMil before this line.
        if (bduMil != 60) bduMil = 64;
        // The two acos lines that follow use the law of cosines for the base angles in mil units;
        // for base 1000, D1 600 and D2 800 the left angle is acos(0.6)/0.0010472 ≈ 885 and the
        // right angle acos(0.8)/0.0010472 ≈ 614 on a 60 ring.
        angleStep = Math.PI * 2 / (bduMil * 100.0);// angle per one DU

        // first point on left by two distance
        int dA1 = (int) (Math.acos((Math.pow(base, 2) + Math.pow(distanceLeft, 2) - Math.pow(distRight, 2)) / (2.0 * distanceLeft * baseBearing.distance)) / angleStep);
        // second point on right by two distance
        int dA2 = (int) (Math.acos((Math.pow(baseBearing.distance, 2) + Math.pow(distRight, 2) - Math.pow(distanceLeft, 2)) / (2.0 * baseBearing.distance * distRight)) / angleStep);

        // angles on  left and right points
        int azL;
        int azR;

        // The left point looks along the base turned by dA1; with base azimuth 1000 that is 1885,
        // and a sum above one full circle wraps back by bduMil*100.
        azL = baseBearing.azimuth + dA1;
        if (azL > bduMil * 100) azL -= bduMil * 100;

        // The right point looks back along the base, adding half a circle, turned the other way by
        // dA2; with base azimuth 1000 on a 60 ring that is 1000 - 614 + 3000 = 3386.
        azR = baseBearing.azimuth - dA2 + bduMil * 50;
        if (azR > bduMil * 100) azR -= bduMil * 100;
        if (azR < 0) azR = bduMil * 100 - azR;

        // calculate coordinates on left
        RotatingMarker marker1 = new RotatingMarker(xLeft, NZleft, yLeft, hLeft);
        // The first marker goes out from the left point with the left azimuth and range, and the
        // site angle is passed negated; the two -1 radian fields are set only on this marker.
        marker1.divisions = bduMil;
        marker1.azimuth = azL;// calculated contour ( direction at left point)
        marker1.radius = distanceLeft; // radius DM on left point
        marker1.siteAngle = -ugmLeft;
        marker1.azimuthRad = -1;
        marker1.siteAngleRad = -1;
        marker1.update();

        // The error text is chosen the same way as for the base bearing.
        if (!marker1.isReady()) {
            String[] errCodes = getResources().getStringArray(R.array.FaultCod);
            if (marker1.status <= errCodes.length)
                stateText.setText(errCodes[marker1.status - 1]);
            else stateText.setText(marker1.getError());
            return;
        }

        // calculate coordinates on right
        RotatingMarker marker2 = new RotatingMarker(baseBearing.x2, baseBearing.zone2, baseBearing.y2, hRight);
        // The second marker starts from the right point as re-expressed by baseBearing in x2,
        // zone2 and y2, so both markers land in one set of coordinates before averaging.
        marker2.azimuth = azR; // calculated contour ( direction at right point)
        marker2.divisions = bduMil; // BDU  64/60
        marker2.radius = distRight;// radius DM on right point
        marker2.siteAngle = -ugmRight;
        marker2.update();

        if (!marker2.isReady()) {
            String[] errCodes = getResources().getStringArray(R.array.FaultCod);
            if (marker2.status <= errCodes.length)
                stateText.setText(errCodes[marker2.status - 1]);
            else stateText.setText(marker2.getError());
            return;
        }

        // calculate coordinates of non-orientable point as average between X1 and X2 and Y1 and Y2.
        int pointX;
        int pointY;
        // The result is the midpoint of the two marker positions, truncated by integer division.
        pointX = (marker1.pointX + marker2.pointX) / 2;
        pointY = (marker1.pointY + marker2.pointY) / 2;

        int pointH;  //elevation
        // A site angle of 2000 or more drops that side's height: both below 2000 are averaged,
        // otherwise the side that is below is used, and the right side is the fallback.
        if (ugmLeft < 2000 && ugmRight < 2000)
            pointH = (marker1.pointHeight + marker2.pointHeight) / 2;
        else if (ugmLeft < 2000) pointH = marker1.pointHeight;
        else pointH = marker2.pointHeight;

        // With a zone from 1 to 60, X is padded to 8 digits, so 5432100 shows as "05432100";
        // otherwise 5 digits are used.
        if (NZleft > 0 && NZleft < 61) {
            textBuffer = String.format("%08d", pointX);
        } else textBuffer = String.format("%05d", pointX);
        resultX.setText(textBuffer);

        // A zone of 0 leaves the zone field blank, and Y then uses 5 digits instead of 6.
        if (NZleft > 0)
            textBuffer = String.format("%02d", NZleft);
        else textBuffer = "";
        resultNZ.setText(textBuffer);

        if (NZleft > 0)
            textBuffer = String.format("%06d", pointY);
        else textBuffer = String.format("%05d", pointY);
        resultY.setText(textBuffer);

        // Heights of 9999 or more, such as those built from the 9999999 default, leave the height
        // field blank.
        if (pointH < 9999) {
            textBuffer = String.format("%d", pointH);
            resultH.setText(textBuffer);
        }

        str = "";

        // show the bearing to the point on the left
        BearingCalculator bearing = new BearingCalculator(pointX, NZleft, pointY, 0, xLeft, NZleft, yLeft, 0);

        // Bearing from the result to the left point in the current ring; heights are passed as 0.
        bearing.sectorCount = bduMil;
        bearing.computeDirection();

        if (bearing.isComputed()) {
            // Shown as hundreds and remainder, so an azimuth of 1234 reads "12 - 34".
            str = getResources().getString(R.string.LeftPoint) + "  " + getResources().getString(R.string.DU) +
                    String.format("%02d - %02d", bearing.azimuth / 100, (bearing.azimuth % 100)) + ",  "
                    + bearing.directionText;
        }
        // The same calculator is reused with its second point replaced by the right point and its
        // own zone, giving the bearing from the result to that point.
        bearing.x2 = xRight;
        bearing.zone2 = NZright;
        bearing.y2 = yRight;
        bearing.computeDirection();
        if (bearing.isComputed()) {
            str = str + System.getProperty("line.separator") + getResources().getString(R.string.RightPoint) + "  " +
                    getResources().getString(R.string.DU) +
                    String.format("%02d - %02d", bearing.azimuth / 100, (bearing.azimuth % 100)) + ",  "
                    + bearing.directionText;
        }
        // Either line of the text is dropped when its bearing could not be computed, so the text
        // can be empty.
        duToPointsText.setText(str);

        // Closes the keyboard only after a complete result; early returns leave it open.
        hideKeyboard();
    }

    /**
     * Clears only the coordinates and height, leaving site angle, mils and range as typed.
     */
    void clearLeftInputs(){
        stateText.setText("");
        leftX.setText("");
        leftNZ.setText("");
        leftY.setText("");
        leftH.setText("");
    }
    void clearRightInputs(){
        stateText.setText("");
        rightX.setText("");
        rightNZ.setText("");
        rightY.setText("");
        rightH.setText("");
    }
    /**
     * Empties all five lists together so their indexes stay aligned.
     */
    void clearLists(){
        names.clear();
        xValues.clear();
        zValues.clear();
        yValues.clear();
        hValues.clear();
    }
    /**
     * Blanks the status, the four result fields and the bearing text.
     */
    public void clearResults() {
        stateText.setText("");
        resultX.setText("");
        resultNZ.setText("");
        resultY.setText("");
        resultH.setText("");
        duToPointsText.setText("");
    }
    /**
     * When no view has focus, a new unattached View supplies the window token for the hide
     * request.
     */
    void hideKeyboard(){
        View view = getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Reads the ring and color settings, then builds the point list shared by both spinners from
     * the preferences file.
     */
    void setupSpinners(Spinner spLeft, Spinner spRight) {
        prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), Context.MODE_PRIVATE);
        // A stored value of 0, or no value, selects the 60 ring; any other value selects 64.
        bduSetting = prefs.getInt(getResources().getString(R.string.PrefBDU), 0);
        if (bduSetting == 0) {
            bduMil=60;
            ringLabel.setText(getResources().getString(R.string.Mil6000));
        } else {
            bduMil=64;
            ringLabel.setText(getResources().getString(R.string.Mil6400));
        }
        colorScheme = prefs.getInt(getResources().getString(R.string.PrefColor), 0);
        clearLists();
        names.add(getString(R.string.lab_trg0));
        // The stored count bounds the loop; each point uses the keys Name, X, Z, Y and H followed
        // by its index.
        int pointCount = prefs.getInt(getResources().getString(R.string.Points), 0);

        for (int i = 0; i < pointCount; i++) {
            String str = prefs.getString(String.format("Name%d", i), "");
            if (str == "") break;
            names.add(str);
            xValues.add(prefs.getString(String.format("X%d", i), ""));
            zValues.add(prefs.getString(String.format("Z%d", i), ""));
            yValues.add(prefs.getString(String.format("Y%d", i), ""));
            hValues.add(prefs.getString(String.format("H%d", i), ""));

        }

        // One adapter serves both spinners, so they always offer the same points.
        ArrayAdapter<String> adp = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names);
        spLeft.setAdapter(adp);
        spLeft.setOnItemSelectedListener(this);
        spRight.setAdapter(adp);
        spRight.setOnItemSelectedListener(this);
        // With only the header entry, there is nothing to choose and both spinners are disabled.
        if (names.size() == 1) {
            spLeft.setEnabled(false);
            spRight.setEnabled(false);
        }
    }

    /**
     * Sets backgrounds and text colors for scheme 0, 1 or 2; any other value leaves those views
     * unchanged.
     */
    void applyColorScheme() {
        switch (colorScheme) {
            case 0:
                scrollView.setBackgroundColor(Main.defaultBackgroundColor);
                leftX.setBackgroundColor(Color.argb(120, 230, 230, 230));
                leftNZ.setBackgroundColor(Color.argb(120, 230, 230, 230));
                leftY.setBackgroundColor(Color.argb(120, 230, 230, 230));
                leftH.setBackgroundColor(Color.argb(120, 230, 230, 230));
                leftUgm.setBackgroundColor(Color.argb(120, 230, 230, 230));
                leftMdu.setBackgroundColor(Color.argb(120, 230, 230, 230));
                leftDistance.setBackgroundColor(Color.argb(120, 230, 230, 230));
                rightUgm.setBackgroundColor(Color.argb(120, 230, 230, 230));
                mduRight.setBackgroundColor(Color.argb(120, 230, 230, 230));
                distanceRight.setBackgroundColor(Color.argb(120, 230, 230, 230));
                rightX.setBackgroundColor(Color.argb(120, 230, 230, 230));
                rightNZ.setBackgroundColor(Color.argb(120, 230, 230, 230));
                rightY.setBackgroundColor(Color.argb(120, 230, 230, 230));
                rightH.setBackgroundColor(Color.argb(120, 230, 230, 230));
                resultX.setBackgroundColor(Color.argb(120, 230, 230, 230));
                resultNZ.setBackgroundColor(Color.argb(120, 230, 230, 230));
                resultY.setBackgroundColor(Color.argb(120, 230, 230, 230));
                resultH.setBackgroundColor(Color.argb(120, 230, 230, 230));

                leftX.setTextColor(Color.BLACK);
                leftNZ.setTextColor(Color.BLACK);
                leftY.setTextColor(Color.BLACK);
                leftH.setTextColor(Color.BLACK);
                rightY.setTextColor(Color.BLACK);
                rightH.setTextColor(Color.BLACK);
                rightNZ.setTextColor(Color.BLACK);
                rightX.setTextColor(Color.BLACK);

                leftUgm.setTextColor(Color.BLACK);
                leftMdu.setTextColor(Color.BLACK);
                rightUgm.setTextColor(Color.BLACK);
                mduRight.setTextColor(Color.BLACK);
                leftDistance.setTextColor(Color.BLACK);
                distanceRight.setTextColor(Color.BLACK);

                resultX.setTextColor(Color.BLUE);
                resultNZ.setTextColor(Color.BLUE);
                resultY.setTextColor(Color.BLUE);
                resultH.setTextColor(Color.BLUE);

                ringLabel.setTextColor(Color.GRAY);
                duToPointsText.setTextColor(Color.BLUE);
                break;
            case 1:
                scrollView.setBackgroundColor(Color.argb(130, 0, 0, 255));
                leftX.setTextColor(Color.YELLOW);
                leftNZ.setTextColor(Color.YELLOW);
                leftY.setTextColor(Color.YELLOW);
                leftH.setTextColor(Color.YELLOW);
                rightY.setTextColor(Color.YELLOW);
                rightH.setTextColor(Color.YELLOW);
                rightNZ.setTextColor(Color.YELLOW);
                rightX.setTextColor(Color.YELLOW);
                resultX.setTextColor(Color.YELLOW);
                resultNZ.setTextColor(Color.YELLOW);
                resultY.setTextColor(Color.YELLOW);
                resultH.setTextColor(Color.YELLOW);
                leftUgm.setTextColor(Color.YELLOW);
                leftMdu.setTextColor(Color.YELLOW);
                rightUgm.setTextColor(Color.YELLOW);
                mduRight.setTextColor(Color.YELLOW);
                leftDistance.setTextColor(Color.YELLOW);
                distanceRight.setTextColor(Color.YELLOW);
                duToPointsText.setTextColor(Color.YELLOW);
                ringLabel.setTextColor(Color.YELLOW);
                break;
            case 2:
                scrollView.setBackgroundColor(Color.TRANSPARENT);
                leftX.setTextColor(Color.BLACK);
                leftNZ.setTextColor(Color.BLACK);
                leftY.setTextColor(Color.BLACK);
                leftH.setTextColor(Color.BLACK);
                rightY.setTextColor(Color.BLACK);
                rightH.setTextColor(Color.BLACK);
                rightNZ.setTextColor(Color.BLACK);
                rightX.setTextColor(Color.BLACK);
                leftUgm.setTextColor(Color.BLACK);
                leftMdu.setTextColor(Color.BLACK);
                rightUgm.setTextColor(Color.BLACK);
                mduRight.setTextColor(Color.BLACK);
                leftDistance.setTextColor(Color.BLACK);
                distanceRight.setTextColor(Color.BLACK);
                resultX.setTextColor(Color.BLUE);
                resultNZ.setTextColor(Color.BLUE);
                resultY.setTextColor(Color.BLUE);
                resultH.setTextColor(Color.BLUE);
                duToPointsText.setTextColor(Color.BLACK);
                ringLabel.setTextColor(Color.GRAY);
                break;
        }
        // The status text is red under every scheme.
        stateText.setTextColor(Color.RED);
    }

}
