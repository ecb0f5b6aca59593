/*
 * Solves a two-point intersection. The user enters two observation points, each with rectangular
 * coordinates, zone, height, a direction split into a large part and a small part, and a
 * correction, and the screen hands them to TriangulationSolver to find where the two rays cross.
 * onCreate binds the views and calls loadPoints, which reads the ring limit (60 or 64), the color
 * mode and the stored point list from SharedPreferences; the color scheme and field sizes are
 * applied after that. Picking a stored point in either spinner copies its coordinates into that
 * side's fields. CalculateClicked checks the left side and then the right side, stops at the first
 * bad field with a message, runs the solver, and writes the result together with each point's
 * angle and distance; onWriteToList passes a shown result on to Activity_PointList.
 */
package app.torviNix;

import android.app.Activity;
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

import app.wgs.InputHelper;
import app.wgs.InputHelper.AutoAdvanceWatcher;
import app.geo.FocusOnFullTextWatcher;
import common.EditXY;

import java.util.ArrayList;

/*
1) Ввод двух точек стояния левая и правая. Направление в угломерах
    Их лучи пересекаются по решению Сопряжение.
 */

public class Activity_SoprNabl  extends Activity implements AdapterView.OnItemSelectedListener {
    /**
     * Opened in loadPoints from the file named by R.string.Pref_FileName; it holds the ring
     * setting, the color mode and the stored point list.
     */
    SharedPreferences prefs = null;

    /**
     * Display size in pixels, filled by readScreenSize; onCreate sizes the fields as fractions of
     * screenWidth.
     */
    int screenWidth, screenHeight;
    boolean isPortrait;
    /**
     * Read from prefs in loadPoints. applyColorScheme handles 0, 1 and 2, and CalculateClicked
     * flashes fields with the grey tint only when it is 0.
     */
    int colorMode;
    /**
     * A stored value of 0 selects the 60 ring; any other value selects the 64 ring.
     */
    int bduMode;

    ScrollView scrollView;
    /**
     * Scratch text shared by the steps of CalculateClicked; each step overwrites it before
     * parsing, so no value carries over between fields.
     */
    String inputText;

    /**
     * loadPoints sets it to 60 or 64. It caps the large part of a direction, since a bdu equal to
     * or above it is rejected, and it is handed to the solver as divisions.
     */
    int azimuthLimit; // 6000 или 6400

    /**
     * After a successful solve it shows one line per observation point, with the angle and the
     * distance to the result.
     */
    TextView fromPointData;

    /**
     * Shows the ring text that loadPoints chose from the stored setting.
     */
    TextView ringLabel;


    /**
     * Left point: X, zone, Y and height, then the direction's large part (bdu) and small part
     * (mdu), then the correction's large part (ugmLeftInput) and small part (ugm1mduInput).
     */
    EditXY xLeftInput;
    EditText nzLeftInput;
    EditXY yLeftInput;
    EditText hLeftInput;
    EditText bduLeftInput;
    EditText mduLeftInput;
    EditText ugmLeftInput;
    EditText ugm1mduInput;

    /**
     * Right point, same layout; ugmRightInput and ugm2mduInput hold the large and small parts of
     * its correction.
     */
    EditXY xRightInput;
    EditText nzRightInput;
    EditXY yRightInput;
    EditText hRightInput;
    EditText bduRightInput;
    EditText mduRightInput;
    EditText ugmRightInput;
    EditText ugm2mduInput;

    /**
     * Result fields. onCreate disables them so they only show what CalculateClicked writes, and
     * onWriteToList reads them back as text.
     */
    EditXY xResultOutput;
    EditText nzResultOutput;
    EditXY yResultOutput;
    EditText hResultOutput;

    /**
     * Holds validation and solver messages; applyColorScheme paints it red in every mode.
     */
    TextView stateLabel;

    /**
     * The point spinners list the stored points. Each mode spinner's selected index goes to the
     * solver unchanged, as left_mod or right_mod.
     */
    Spinner pointSpinnerLeft, pointSpinnerRight;
    Spinner modeSpinnerLeft, modeSpinnerRight;

    // списки для хранения точек
    ArrayList<String> pointNames = null;
    /**
     * These four lists run in parallel, one entry per stored point. pointNames has one extra
     * entry, the placeholder at index 0, so stored point i sits at pointNames index i+1 but at
     * index i here.
     */
    ArrayList<String> pointXs = null;
    ArrayList<String> pointZs = null;
    ArrayList<String> pointYs = null;
    ArrayList<String> pointHeights = null;

    /////////////////////////////////////////////////
    private void readScreenSize() {
        // Fills screenWidth and screenHeight; it must run before the portrait test in onCreate.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }
    ////////////////////////////////////////////
    private void applyColorScheme()
    {
        // Mode 0 gives grey translucent field backgrounds with black input text and blue result
        // text. Mode 1 gives yellow text on the app's default background, and mode 2 gives a
        // transparent page with black and blue text. Modes 1 and 2 set no field backgrounds, and
        // any other value changes nothing except stateLabel.
        switch (colorMode)
        {
            case 0:
                scrollView.setBackgroundColor(Main.defaultBackgroundColor);
                xLeftInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                nzLeftInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yLeftInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                hLeftInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                bduLeftInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                mduLeftInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                ugmLeftInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                ugm1mduInput.setBackgroundColor(Color.argb(120, 230, 230, 230));

                xRightInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                nzRightInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yRightInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                hRightInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                ugmRightInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                ugm2mduInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                bduRightInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                mduRightInput.setBackgroundColor(Color.argb(120, 230, 230, 230));

                xResultOutput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                nzResultOutput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yResultOutput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                hResultOutput.setBackgroundColor(Color.argb(120, 230, 230, 230));

                xLeftInput.setTextColor(Color.BLACK);
                nzLeftInput.setTextColor(Color.BLACK);
                yLeftInput.setTextColor(Color.BLACK);
                hLeftInput.setTextColor(Color.BLACK);

                yRightInput.setTextColor(Color.BLACK);
                hRightInput.setTextColor(Color.BLACK);
                nzRightInput.setTextColor(Color.BLACK);
                xRightInput.setTextColor(Color.BLACK);

                bduLeftInput.setTextColor(Color.BLACK);
                bduRightInput.setTextColor(Color.BLACK);
                mduLeftInput.setTextColor(Color.BLACK);
                mduRightInput.setTextColor(Color.BLACK);
                ugmLeftInput.setTextColor(Color.BLACK);
                ugm1mduInput.setTextColor(Color.BLACK);
                ugmRightInput.setTextColor(Color.BLACK);
                ugm2mduInput.setTextColor(Color.BLACK);



                xResultOutput.setTextColor(Color.BLUE);
                nzResultOutput.setTextColor(Color.BLUE);
                yResultOutput.setTextColor(Color.BLUE);
                hResultOutput.setTextColor(Color.BLUE);

                ringLabel.setTextColor(Color.GRAY);
                break;
            case 1:
                scrollView.setBackgroundColor(Main.defaultBackgroundColor);

                yRightInput.setTextColor(Color.YELLOW);
                hRightInput.setTextColor(Color.YELLOW);
                nzRightInput.setTextColor(Color.YELLOW);
                xRightInput.setTextColor(Color.YELLOW);

                xLeftInput.setTextColor(Color.YELLOW);
                nzLeftInput.setTextColor(Color.YELLOW);
                yLeftInput.setTextColor(Color.YELLOW);
                hLeftInput.setTextColor(Color.YELLOW);

                xResultOutput.setTextColor(Color.YELLOW);
                nzResultOutput.setTextColor(Color.YELLOW);
                yResultOutput.setTextColor(Color.YELLOW);
                hResultOutput.setTextColor(Color.YELLOW);

                ringLabel.setTextColor(Color.YELLOW);

                bduLeftInput.setTextColor(Color.YELLOW);
                bduRightInput.setTextColor(Color.YELLOW);
                mduLeftInput.setTextColor(Color.YELLOW);
                mduRightInput.setTextColor(Color.YELLOW);
                ugmLeftInput.setTextColor(Color.YELLOW);
                ugm1mduInput.setTextColor(Color.YELLOW);
                ugmRightInput.setTextColor(Color.YELLOW);
                ugm2mduInput.setTextColor(Color.YELLOW);

                break;
            case 2:
                scrollView.setBackgroundColor(Color.TRANSPARENT);

                xLeftInput.setTextColor(Color.BLACK);
                nzLeftInput.setTextColor(Color.BLACK);
                yLeftInput.setTextColor(Color.BLACK);
                hLeftInput.setTextColor(Color.BLACK);

                yRightInput.setTextColor(Color.BLACK);
                hRightInput.setTextColor(Color.BLACK);
                nzRightInput.setTextColor(Color.BLACK);
                xRightInput.setTextColor(Color.BLACK);

                bduLeftInput.setTextColor(Color.BLACK);
                bduRightInput.setTextColor(Color.BLACK);
                mduLeftInput.setTextColor(Color.BLACK);
                mduRightInput.setTextColor(Color.BLACK);
                ugmLeftInput.setTextColor(Color.BLACK);
                ugm1mduInput.setTextColor(Color.BLACK);
                ugmRightInput.setTextColor(Color.BLACK);
                ugm2mduInput.setTextColor(Color.BLACK);


                xResultOutput.setTextColor(Color.BLUE);
                nzResultOutput.setTextColor(Color.BLUE);
                yResultOutput.setTextColor(Color.BLUE);
                hResultOutput.setTextColor(Color.BLUE);

                ringLabel.setTextColor(Color.GRAY);
                break;
        }
        stateLabel.setTextColor(Color.RED);
    }
    ////////////////////////////////////////////////////////////////
    public void CalculateClicked(View v)
    {
        // Reads the left point, its direction and its correction, then the same for the right
        // point, in screen order. The first missing or out-of-range required field sets a message,
        // flashes that field and returns before any solving.
        int left_X, left_Y, left_NZ, left_H, left_Az;
        int right_X, right_Y, right_NZ, right_H, right_Az;
        int left_mod, right_mod;
        int bdu, mdu;

        // Clears the results and the message, so an early return leaves the result area empty.
        clearResults();

        fromPointData.setText("");

        clearResults();
        //--------------------------------------------
        inputText = xLeftInput.getText().toString().trim();
        if (inputText.length() == 0)
        {
            stateLabel.setText(getResources().getString(R.string.SelectX_Left));
            // flashField receives the field's normal background: the grey tint in color mode 0,
            // transparent in other modes.
            InputHelper.flashField(xLeftInput, (colorMode == 0)?Color.argb(120, 230,230,230):Color.TRANSPARENT);
            return;
        }
        // X and Y are required on both sides; zone, height and the correction parts may be left
        // empty.
        left_X = Integer.parseInt(inputText);
        //------------------------------------
        inputText = yLeftInput.getText().toString();
        if (inputText.length() == 0)
        {
            stateLabel.setText(getResources().getString(R.string.SelectY_Left));
            InputHelper.flashField(yLeftInput, (colorMode == 0)?Color.argb(120, 230,230,230):Color.TRANSPARENT);
            return;
        }
        left_Y = Integer.parseInt(inputText);
        // при пустом вводе узнаем свой номером зоны
        //------------------------------------------------------{H}
        inputText = nzLeftInput.getText().toString().trim();
        // The zone is optional. An empty field becomes 0, meaning unknown, and any value above 60
        // stops the calculation.
        if (inputText.length() != 0)
        {
            left_NZ = Integer.parseInt(inputText);
            if (left_NZ > 60)
            {
                stateLabel.setText(getResources().getString(R.string.SelectNZ_Left));
                InputHelper.flashField(nzLeftInput, (colorMode == 0)?Color.argb(120, 230,230,230):Color.TRANSPARENT);
                return;
            }
        }
        else
        {
            left_NZ = 0;// 0 Значит неизвестен
        }
        // ----------------------------------------
        inputText = hLeftInput.getText().toString().trim();
        if (inputText.length() != 0)
        {
            left_H = Integer.parseInt(inputText);
        }
        else
        {
            // 9999999 tells the solver that the height is unknown.
            left_H = 9999999; // высота неизвестна
        }
        //----------------------------
        // ---всегда нужен Азимут
        // ----------------------------------------
        inputText = bduLeftInput.getText().toString().trim();
        if (inputText.length() != 0)
        {
            bdu = Integer.parseInt(inputText);
            // With the 60 ring, a large part of 60 or more is refused, so 59 is the highest
            // accepted; with the 64 ring the highest is 63.
            if (bdu >= azimuthLimit)
            {
                stateLabel.setText(getResources().getString(R.string.SelectAzimut));
                bduLeftInput.requestFocus();
                InputHelper.flashField(bduLeftInput, (colorMode == 0)?Color.argb(120, 230,230,230):Color.TRANSPARENT);
                return;
            }
        }
        else {
            // An empty large part and a typed 0 both leave bdu at 0, and the small-part step
            // treats that as no direction given.
            bdu = 0;
        }// 0 Значит неизвестен
        // ----------------------------------------
        inputText = mduLeftInput.getText().toString().trim();
        if (inputText.length() != 0)
        {
            mdu = Integer.parseInt(inputText);
        }
        else
        {
            // Without a small part, the direction needs a nonzero large part. In that case the
            // field is filled with "00" so the screen shows the value used. Example: bdu 12 with
            // an empty mdu gives left_Az 1200; both fields empty stops here.
            if (bdu == 0)
            {
                stateLabel.setText(getResources().getString(R.string.SelectDir_Left));
                mduLeftInput.requestFocus();
                InputHelper.flashField(mduLeftInput, (colorMode == 0)?Color.argb(120, 230,230,230):Color.TRANSPARENT);
                return;
            }
            mduLeftInput.setText("00");
            mdu = 0;
        }
        // Joins the two parts into one number: bdu 12 and mdu 35 give 1235.
        left_Az = mdu + bdu*100;
        //----------------------------
        left_mod = modeSpinnerLeft.getSelectedItemPosition();
        //----------------------------
        //---Считай поправку
        int siLeft = 1; // Знак поправки
        int ugmLeft;
        // The small part of the correction is read first, and the large part times 100 is added to
        // it afterwards.
        inputText = ugm1mduInput.getText().toString().trim();
        if (inputText.length() != 0)
        {
            ugmLeft = Integer.parseInt(inputText);
        }
        else
        {
            ugmLeft = 0;
        }
        inputText = ugmLeftInput.getText().toString().trim();
        if (inputText.length() != 0)
        {
            if ((inputText.length() == 1) && (inputText.charAt(0) == '-'))
            {
                siLeft = -1;
            }
            else
            {
                // The correction is built from a large part times 100 plus a small part: "2" and
                // "15" give 215, "-2" and "15" give -215. A lone "-" in the large-part field adds
                // nothing but makes the correction negative.
                if (inputText.charAt(0) == '-') siLeft = -1;
                ugmLeft += Math.abs(Integer.parseInt(inputText)) * 100;
            }
        }
        // The sign is applied only to a positive total. With both correction fields empty, ugmLeft
        // stays 0 and is passed as 0.
        if (ugmLeft > 0)
        {
            ugmLeft = siLeft * ugmLeft;
        }
        //------------------------------Xpr
        inputText = xRightInput.getText().toString().trim();
        // The right point goes through the same checks as the left, with the right-point messages,
        // so a left-side error always shows first.
        if (inputText.length() == 0)
        {
            stateLabel.setText(getResources().getString(R.string.SelectX_R));
                InputHelper.flashField(xRightInput, (colorMode == 0)?Color.argb(120, 230,230,230):Color.TRANSPARENT);

            return;
        }
        else
        {
            right_X = Integer.parseInt(inputText);
        }

        //------------------------------Ypr
        inputText = yRightInput.getText().toString().trim();
        if (inputText.length() == 0)
        {
            stateLabel.setText(getResources().getString(R.string.SelectY_R));
                InputHelper.flashField(yRightInput, (colorMode == 0)?Color.argb(120, 230,230,230):Color.TRANSPARENT);
            return;
        }
        else
        {
            right_Y = Integer.parseInt(inputText);
        }

        //-----------------------NZpola
        inputText = nzRightInput.getText().toString().trim();
        if (inputText.length() != 0)
        {
            right_NZ = Integer.parseInt(inputText);
            // Same rule as the left zone: empty means 0, unknown, and values above 60 are refused.
            if (right_NZ > 60)
            {
                stateLabel.setText(getResources().getString(R.string.SelectNZ_R));
                InputHelper.flashField(nzRightInput, (colorMode == 0)?Color.argb(120, 230,230,230):Color.TRANSPARENT);

                return;
            }
        }
        else
        {
            right_NZ = 0;// 0 Значит неизвестен
        }

        //--------------------Hpr
        inputText = hRightInput.getText().toString().trim();
        if (inputText.length() != 0)
        {
            right_H = Integer.parseInt(inputText);
        }
        else
        {
            // Same unknown-height marker as for the left point.
            right_H = 9999999; // высота неизвестна
        }

        //-----------------
        inputText = bduRightInput.getText().toString().trim();
        if (inputText.length() != 0)
        {
            bdu = Integer.parseInt(inputText);
            // The same ring limit applies to the right direction's large part.
            if (bdu >= azimuthLimit)
            {
                stateLabel.setText(getResources().getString(R.string.SelectAzimut));

                bduRightInput.requestFocus();
                InputHelper.flashField(bduRightInput, (colorMode == 0)?Color.argb(120, 230,230,230):Color.TRANSPARENT);
                return;
            }
        }
        else {
            bdu = 0;
        }// 0 Значит неизвестен
//----------------------------
        inputText = mduRightInput.getText().toString().trim();
        if (inputText.length() != 0)
        {
            mdu = Integer.parseInt(inputText);
        }
        else
        {
            // As on the left, an empty small part is accepted only when the large part is nonzero,
            // and the field is then filled with "00".
            if (bdu == 0)
            {
                stateLabel.setText(getResources().getString(R.string.SelectDir_R));
                InputHelper.flashField(mduRightInput, (colorMode == 0)?Color.argb(120, 230,230,230):Color.TRANSPARENT);
                return;
            }
            mduRightInput.setText("00");
            mdu = 0;
        }
        // Same join as for the left point: bdu 30 and mdu 5 give 3005.
        right_Az = mdu + bdu*100;
        //----------------------------
        right_mod = modeSpinnerRight.getSelectedItemPosition();
        //----------------------------
        //---Считай поправку
        int siRight = 1; // Знак поправки
        int ugmRight;
        inputText = ugm2mduInput.getText().toString().trim();
        if (inputText.length() != 0)
        {
            // The right correction is built the same way as the left one, small part first.
            ugmRight = Integer.parseInt(inputText);
        }
        else
        {
            ugmRight = 0;
        }
        inputText = ugmRightInput.getText().toString().trim();
        if (inputText.length() != 0)
        {
            // Example: a lone "-" here with "40" in ugm2mduInput gives ugmRight -40, while "3"
            // with "40" gives 340.
            if ((inputText.length() == 1) && (inputText.charAt(0) == '-'))
            {
                siRight = -1;
            }
            else
            {
                if (inputText.charAt(0) == '-') siRight = -1;
                ugmRight += Math.abs(Integer.parseInt(inputText)) * 100;
            }
        }
        if (ugmRight > 0)
        {
            ugmRight = siRight * ugmRight;
        }
        //-------------
        //---------------Есть ли сообщения о ошибках
        if (right_NZ != left_NZ)
        {
            // Differing zones are accepted only when they are neighbours, with 60 and 1 counted as
            // adjacent. Examples: 5 and 7 fail the first test, 1 and 3 fail the second, and 60 and
            // 1 pass. An unknown zone 0 against 5 passes all five tests, but 0 against 1 or 60 is
            // refused. This check only runs after both sides have been read.
            if (((Math.abs(right_NZ - left_NZ) > 1) && (left_NZ >= 2) && (right_NZ >= 2))
                ||  ((left_NZ == 1) && (right_NZ != 60) && (right_NZ != 2))
                ||  ((left_NZ == 60) && (right_NZ != 1) && (right_NZ != 59))
                ||  ((right_NZ == 1) && (left_NZ != 60) && (left_NZ != 2))
                ||  ((right_NZ == 60) && (left_NZ != 1) && (left_NZ != 59))
                )
            {
                stateLabel.setText(getResources().getString(R.string.SelectNewNZ));
                return;
            }
        }
        // Передаем все эменяем в классе и получаем резухтат расчета
        TriangulationSolver solver =
                new TriangulationSolver (
                                    left_X, left_NZ, left_Y, left_H, ugmLeft, left_Az, left_mod,
                                    right_X, right_NZ, right_Y, right_H, ugmRight, right_Az, right_mod
                                    );
        // нужно задать систему координат
        solver.divisions = azimuthLimit;
        // divisions is set just above, before solve(), so the solver gets the 60 or 64 ring setting.
        solver.solve();
        // The solver takes both points with their values in the same order: X, zone, Y, height,
        // correction, full direction, mode.
        if (solver.isSolved())
        {
            // ПОЛУЧИЛИ РЕШЕНИЕ ТОЧНОЙ ТОЧКИ

            //--------------------ВЫВОД РАЗУЛЬТАТА
            String rezVal;
            // With a known zone, X is padded to 8 digits, Y to 6 digits and the zone to 2, so
            // resultX 1234 shows as 00001234. When resultZone is 0 or less, X and Y are padded to
            // 5 digits and the zone field stays empty.
            if (solver.resultZone > 0)
            {
                rezVal = String.format("%08d", solver.resultX);
            }
            else
            {
                rezVal = String.format("%05d", solver.resultX);
            }
            xResultOutput.setText(rezVal);
                 //------------------
            if ( solver.resultZone > 0)
            {
                rezVal = String.format("%02d", solver.resultZone);
            }
            else
            {
                rezVal = "";
            }
            nzResultOutput.setText(rezVal);
            //-------------------------------------
            if (solver.resultZone > 0)
            {
                rezVal = String.format("%06d", solver.resultY);
            }
            else
            {
                rezVal = String.format("%05d", solver.resultY);
            }
            yResultOutput.setText(rezVal);

            int h = solver.resultHeight;
            // Only heights below 9999 are written; otherwise the height field keeps the blank that
            // clearResults left.
            if (h < 9999)
            {
                rezVal = String.format("%d", h);
                hResultOutput.setText(rezVal);
            }
            // Each line shows the point label and the direction as large-small, so targetAngleA
            // 1235 shows as 12-35, followed by the distance and the Cyrillic letter м.
            fromPointData.setText(
                String.format("%s - %s%02d-%02d,  %d\u043c", getResources().getString(R.string.LeftPoint) , getResources().getString(R.string.DU), solver.targetAngleA/100, solver.targetAngleA%100, solver.distanceA ) +
                 System.getProperty("line.separator") +
                String.format("%s - %s%02d-%02d,  %d\u043c", getResources().getString(R.string.RightPoint), getResources().getString(R.string.DU), solver.targetAngleB/100, solver.targetAngleB%100, solver.distanceB) );

        }
        else
        {
            // status is looked up 1-based in the FaultCod array, so status 1 shows element 0; a
            // status past the end of the array falls back to the solver's own error text.
            String [] errorNames = getResources().getStringArray(R.array.FaultCod);
            if (solver.status <= errorNames.length)
            {
                stateLabel.setText(errorNames[solver.status - 1]);
            }
            else
            {
                stateLabel.setText(solver.getError());
            }
        }
        // Reached after every solve attempt, whether it succeeded or not. The early returns during
        // validation leave the keyboard open on the flashed field.
        hideKeyboard();
    }

    /**
     * Clears only the left point's coordinates and the message, keeping direction, correction and
     * results; onItemSelected calls it when the placeholder is picked.
     */
    void clearLeftInputs()
    {
        stateLabel.setText("");

        xLeftInput.setText("");
        nzLeftInput.setText("");
        yLeftInput.setText("");
        hLeftInput.setText("");
    }

    /**
     * Right-side counterpart of clearLeftInputs, used for the placeholder in the right spinner.
     */
    void clearRightInputs()
    {
        stateLabel.setText("");

        xRightInput.setText("");
        nzRightInput.setText("");
        yRightInput.setText("");
        hRightInput.setText("");
    }

    /**
     * Empties all five lists before loadPoints refills them, so running loadPoints again does not
     * duplicate entries.
     */
    void clearPointLists()
    {
        pointNames.clear();
        pointXs.clear();
        pointZs.clear();
        pointYs.clear();
        pointHeights.clear();
    }
    ////////////////////////////////////////////////////////////////
    public void clearResults( )
    {
        // Also clears the message, so only a message set later in the same action stays visible.
        stateLabel.setText("");

        xResultOutput.setText("");
        yResultOutput.setText("");
        nzResultOutput.setText("");
        hResultOutput.setText("");
    }
    ////////////////////////////////////////////
    void hideKeyboard()
    {
        // The window token is taken from the focused view; when nothing has focus, a new View that
        // is not attached to the window is used.
        View view = getCurrentFocus();
        if (view == null) view = new View(this);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    //////////////////////////////////////////
    void loadPoints(Spinner sLp, Spinner sRp)
    {
        //--------------- Обрабатываем и это в том числе
        // Задаем систему координат
        prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);
        // This method writes to ringLabel, so it must run after that label is bound; onCreate
        // calls it right after finding the label and the spinners.
        bduMode = prefs.getInt(getResources().getString(R.string.PrefBDU), 0);
        if (bduMode == 0) {
            azimuthLimit = 60;
            ringLabel.setText(getResources().getString(R.string.Mil6000));
        }
        else
        {
            azimuthLimit = 64;
            ringLabel.setText(getResources().getString(R.string.Mil6400));
        }
        //----------------------------------
        colorMode = prefs.getInt(getResources().getString(R.string.PrefColor), 0); // цвета

        //------------------------------

        clearPointLists();

        // Index 0 is the lab_trg0 placeholder and has no coordinates, so onItemSelected clears the
        // fields for position 0 and reads position - 1 for every other position.
        pointNames.add(getString(R.string.lab_trg0));

        // Points are stored under the keys Name0, X0, Z0, Y0, H0, then Name1 and so on. The Points
        // count bounds the loop, and the first empty name ends it early, so all five lists stay
        // the same length.
        int nPoints = prefs.getInt(getResources().getString(R.string.Points), 0);

        String name;
        for (int i = 0; i < nPoints; i++)
        {
            name = prefs.getString(String.format("Name%d", i), "");
            if (name.isEmpty()) {
                break;
            }

            pointNames.add(name);

            pointXs.add(prefs.getString(String.format("X%d", i), ""));
            pointZs.add(prefs.getString(String.format("Z%d", i), ""));
            pointYs.add(prefs.getString(String.format("Y%d", i), ""));
            pointHeights.add(prefs.getString(String.format("H%d", i), ""));
        }

        // One adapter serves both spinners, so both list the same points, and this activity
        // receives the selections from both.
        ArrayAdapter<String> pointSpinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, pointNames);
        sLp.setAdapter(pointSpinnerArrayAdapter);
        sLp.setOnItemSelectedListener(this);
        sRp.setAdapter(pointSpinnerArrayAdapter);
        sRp.setOnItemSelectedListener(this);
        // A list holding only the placeholder means no stored points, so both point spinners are
        // disabled.
        if (pointNames.size() == 1) {
            sLp.setEnabled(false);
            sRp.setEnabled(false);
        }

    }
    //////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views in an order later steps rely on. The lists and ringLabel exist before
        // loadPoints runs, and loadPoints sets colorMode before applyColorScheme reads it. Every
        // field is bound before the color, size and watcher steps touch it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sopr_nabl);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The orientation is locked to portrait, but the width-based portrait test below still
        // decides the field sizes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setTitle( getString(R.string.lab_trg4));

        scrollView = findViewById(R.id.trg4_sw);

        // Создаем списки для хранения точек
        pointNames = new ArrayList<String>();

        pointXs = new ArrayList<String>();
        pointZs = new ArrayList<String>();
        pointYs = new ArrayList<String>();
        pointHeights = new ArrayList<String>();

        ringLabel = findViewById(R.id.trg4_Ring);

        pointSpinnerLeft = findViewById(R.id.trg4_SelectP1);
        pointSpinnerRight = findViewById(R.id.trg4_SelectP2);

        loadPoints(pointSpinnerLeft, pointSpinnerRight);

        // The ModeSN array backs both mode spinners through one adapter, so an index means the
        // same thing on either side.
        ArrayAdapter<CharSequence> modeSpinnerArrayAdapter = ArrayAdapter.createFromResource(this, R.array.ModeSN, android.R.layout.simple_spinner_item);
        modeSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        modeSpinnerLeft = findViewById(R.id.trg4_splLeft);
        modeSpinnerLeft.setAdapter(modeSpinnerArrayAdapter);

        modeSpinnerRight = findViewById(R.id.trg4_splRight);
        modeSpinnerRight.setAdapter(modeSpinnerArrayAdapter);

        xLeftInput = findViewById(R.id.trg4_Xleft);
        xLeftInput.requestFocus();

        nzLeftInput = findViewById(R.id.trg4_NZleft);

        yLeftInput = findViewById(R.id.trg4_Yleft);

        hLeftInput = findViewById(R.id.trg4_Hleft);

        bduLeftInput = findViewById(R.id.trg4_bduLeft);

        mduLeftInput = findViewById(R.id.trg4_mduLeft);

        ugmLeftInput = findViewById(R.id.trg4_ugmLeft);

        ugm1mduInput = findViewById(R.id.trg4_ugm1mdu);

        xRightInput = findViewById(R.id.trg4_Xright);

        nzRightInput = findViewById(R.id.trg4_NZright);

        yRightInput = findViewById(R.id.trg4_Yright);

        hRightInput = findViewById(R.id.trg4_Hright);

        bduRightInput = findViewById(R.id.trg4_bduRight);

        mduRightInput = findViewById(R.id.trg4_mduRight);

        ugmRightInput = findViewById(R.id.trg4_ugmRight);

        ugm2mduInput = findViewById(R.id.trg4_ugm2mdu);

        xResultOutput = findViewById(R.id.trg4_Xrez);
        // Results are display-only; CalculateClicked fills them and onWriteToList reads them.
        xResultOutput.setEnabled(false);

        nzResultOutput = findViewById(R.id.trg4_NZrez);
        nzResultOutput.setEnabled(false);

        yResultOutput = findViewById(R.id.trg4_Yrez);
        yResultOutput.setEnabled(false);

        hResultOutput = findViewById(R.id.trg4_Hrez);
        hResultOutput.setEnabled(false);

        stateLabel = findViewById(R.id.trg4_LabState);
        // The message label is disabled, so it cannot be edited; it only shows text.
        stateLabel.setEnabled(false);

        // Starts the screen with empty results and no message.
        clearResults();

        //-------------
        applyColorScheme();
        //-----------------------------------
        bduLeftInput.addTextChangedListener(new FocusOnFullTextWatcher(bduLeftInput, mduLeftInput));
        //--------------------------------------
        bduRightInput.addTextChangedListener(new FocusOnFullTextWatcher(bduRightInput, mduRightInput));
        //----------------------------
        fromPointData = findViewById(R.id.trg4_FromPointData);
        fromPointData.setText("");
        //--------------------------------
//-------------
        //-----------------СокрЭкран
        readScreenSize();
        // Portrait is judged from the measured size, and fields get a wider share of the width
        // there. On a screen 1080 pixels wide, the X and Y fields get 324 pixels and the height
        // fields 162.
        isPortrait = (screenWidth <= screenHeight);

        if (isPortrait){
            xLeftInput.getLayoutParams().width = (int)(screenWidth * 0.3);
            yLeftInput.getLayoutParams().width = (int)(screenWidth * 0.3);
            xRightInput.getLayoutParams().width = (int)(screenWidth * 0.3);
            yRightInput.getLayoutParams().width = (int)(screenWidth * 0.3);
            hLeftInput.getLayoutParams().width = (int)(screenWidth * 0.15);
            hRightInput.getLayoutParams().width = (int)(screenWidth * 0.15);

            xResultOutput.getLayoutParams().width = (int)(screenWidth * 0.3);
            yResultOutput.getLayoutParams().width = (int)(screenWidth * 0.3);

            findViewById(R.id.trg4_WriteToList).getLayoutParams().width = (int)(screenWidth * 0.4);
            // In portrait, the mode spinners take 40% of the width on large screens and 55%
            // otherwise.
            if  (Main.largeScreen)
            {
                modeSpinnerLeft.getLayoutParams().width = (int)(screenWidth * 0.4);
                modeSpinnerRight.getLayoutParams().width = (int)(screenWidth * 0.4);
            }
            else
            {
                modeSpinnerLeft.getLayoutParams().width = (int)(screenWidth * 0.55);
                modeSpinnerRight.getLayoutParams().width = (int)(screenWidth * 0.55);
            }
        }
        else
        {
            // In landscape the shares shrink: on a screen 1920 pixels wide, the X and Y fields get
            // 384 pixels and the height fields 230.
            xLeftInput.getLayoutParams().width = (int)(screenWidth * 0.2);
            yLeftInput.getLayoutParams().width = (int)(screenWidth * 0.2);
            xRightInput.getLayoutParams().width = (int)(screenWidth * 0.2);
            yRightInput.getLayoutParams().width = (int)(screenWidth * 0.2);
            hLeftInput.getLayoutParams().width = (int)(screenWidth * 0.12);
            hRightInput.getLayoutParams().width = (int)(screenWidth * 0.12);

            xResultOutput.getLayoutParams().width = (int)(screenWidth * 0.2);
            yResultOutput.getLayoutParams().width = (int)(screenWidth * 0.2);
            modeSpinnerLeft.getLayoutParams().width = (int)(screenWidth * 0.25);
            modeSpinnerRight.getLayoutParams().width = (int)(screenWidth * 0.25);
            findViewById(R.id.trg4_WriteToList).getLayoutParams().width = (int)(screenWidth * 0.3);
        }
        //------------ Гигантизация экьюана
        if (Main.largeScreen)
        {
            ((TextView)findViewById((R.id.trg4_labPoint1))).setTextSize(Main.textSize - 2);
            ((TextView)findViewById((R.id.trg4_labPoint2))).setTextSize(Main.textSize - 2);
            ((TextView)findViewById((R.id.trg4_labResult))).setTextSize(Main.textSize - 2);
            ((TextView)findViewById((R.id.trg4_FromPointData))).setTextSize(Main.textSize - 2);

            // Large screens get Main's bigger button height, field height and text size; the
            // section labels use a text size two smaller.
            findViewById((R.id.trg4_BtCalculate)).getLayoutParams().height = Main.buttonHeight;
            ((Button)findViewById((R.id.trg4_BtCalculate))).setTextSize(Main.textSize);
            findViewById((R.id.trg4_WriteToList)).getLayoutParams().height = Main.buttonHeight;
            ((Button)findViewById((R.id.trg4_WriteToList))).setTextSize(Main.textSize);

            xLeftInput.getLayoutParams().height = Main.fieldHeight;
            yLeftInput.getLayoutParams().height = Main.fieldHeight;
            nzLeftInput.getLayoutParams().height = Main.fieldHeight;
            hLeftInput.getLayoutParams().height = Main.fieldHeight;
            xLeftInput.setTextSize(Main.textSize);
            yLeftInput.setTextSize(Main.textSize);
            nzLeftInput.setTextSize(Main.textSize);
            hLeftInput.setTextSize(Main.textSize);

            ugmLeftInput.getLayoutParams().height = Main.fieldHeight;
            ugmLeftInput.setTextSize(Main.textSize);
            ugm1mduInput.getLayoutParams().height = Main.fieldHeight;
            ugm1mduInput.setTextSize(Main.textSize);
            bduLeftInput.getLayoutParams().height = Main.fieldHeight;
            bduLeftInput.setTextSize(Main.textSize);
            mduLeftInput.getLayoutParams().height = Main.fieldHeight;
            mduLeftInput.setTextSize(Main.textSize);

            xRightInput.getLayoutParams().height = Main.fieldHeight;
            yRightInput.getLayoutParams().height = Main.fieldHeight;
            nzRightInput.getLayoutParams().height = Main.fieldHeight;
            hRightInput.getLayoutParams().height = Main.fieldHeight;
            xRightInput.setTextSize(Main.textSize);
            yRightInput.setTextSize(Main.textSize);
            nzRightInput.setTextSize(Main.textSize);
            hRightInput.setTextSize(Main.textSize);

            ugmRightInput.getLayoutParams().height = Main.fieldHeight;
            ugmRightInput.setTextSize(Main.textSize);
            ugm2mduInput.getLayoutParams().height = Main.fieldHeight;
            ugm2mduInput.setTextSize(Main.textSize);
            bduRightInput.getLayoutParams().height = Main.fieldHeight;
            bduRightInput.setTextSize(Main.textSize);
            mduRightInput.getLayoutParams().height = Main.fieldHeight;
            mduRightInput.setTextSize(Main.textSize);

            xResultOutput.getLayoutParams().height = Main.fieldHeight;
            yResultOutput.getLayoutParams().height = Main.fieldHeight;
            nzResultOutput.getLayoutParams().height = Main.fieldHeight;
            hResultOutput.getLayoutParams().height = Main.fieldHeight;
            xResultOutput.setTextSize(Main.textSize);
            yResultOutput.setTextSize(Main.textSize);
            nzResultOutput.setTextSize(Main.textSize);
            hResultOutput.setTextSize(Main.textSize);
        }

        // Установка переходов
        xLeftInput.setAutoAdvance(7, nzLeftInput);
        // Each point's fields are chained X to zone to Y to height, with the lengths 7, 2 and 6
        // passed to the helpers.
        nzLeftInput.addTextChangedListener(new AutoAdvanceWatcher(nzLeftInput, yLeftInput, 2));

        yLeftInput.setAutoAdvance(6, hLeftInput);

        xRightInput.setAutoAdvance(7, nzRightInput);
        nzRightInput.addTextChangedListener(new AutoAdvanceWatcher(nzRightInput, yRightInput, 2));

        yRightInput.setAutoAdvance(6, hRightInput);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu is empty.
        return true;
    }
    /////////////////////////////////////////////////////////

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both point spinners share this listener, so the view id decides which side to fill.
        // Position 0 clears that side; any other position copies the stored point at position - 1
        // and moves focus to the direction's large-part field.
        if (parent.getId() == R.id.trg4_SelectP1) {
            if (position == 0) {
                clearLeftInputs();
            } else {
                stateLabel.setText("");
                //------------
                xLeftInput.setText(pointXs.get(position - 1));
                nzLeftInput.setText(pointZs.get(position - 1));
                yLeftInput.setText(pointYs.get(position - 1));

                hLeftInput.setText(pointHeights.get(position - 1));
                bduLeftInput.requestFocus();
            }
        }
        if (parent.getId() == R.id.trg4_SelectP2) {
            if (position == 0) {
                clearRightInputs();
            } else {
                stateLabel.setText("");
                xRightInput.setText(pointXs.get(position - 1));
                nzRightInput.setText(pointZs.get(position - 1));
                yRightInput.setText(pointYs.get(position - 1));
                hRightInput.setText(pointHeights.get(position - 1));
                bduRightInput.requestFocus();
            }
        }
    }

    /**
     * Nothing to do when the selection goes away; the fields keep their current text.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    public void onWriteToList(View v)
    {
        // The result is sent only when both the X and Y fields hold text; otherwise the button
        // does nothing. Zone and height may be passed as empty strings.
        Intent intent = new Intent(this, Activity_PointList.class);
        // есть X и Y
        if ((xResultOutput.getText().toString().length() > 0)
            && (yResultOutput.getText().toString().length() > 0) ) {
            //------------
            intent.putExtra("X_to_List", xResultOutput.getText().toString().trim());
            intent.putExtra("NZ_to_List", nzResultOutput.getText().toString().trim());
            intent.putExtra("Y_to_List", yResultOutput.getText().toString().trim());
            intent.putExtra("H_to_List", hResultOutput.getText().toString().trim());
            startActivity(intent);
        }
    }

}
