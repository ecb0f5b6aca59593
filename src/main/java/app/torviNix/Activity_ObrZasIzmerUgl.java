/*
 * Solves a resection: the position is found from three known points and the two angles measured
 * between them. Each point is typed in as X, zone and Y, or picked from points saved in shared
 * preferences through three spinners. BtCalculate checks the fields in a fixed order and passes
 * them to OrientationCalculator, which computes the position. The result is shown, and
 * BearingCalculator then gives the distance and direction from that position back to the left
 * point. set_points reads the angle-ring size from preferences into mil_dole, and both calculators
 * and the angle checks depend on it. onWriteToList hands the result on to the point list screen.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import common.EditXY;
import app.geo.FocusOnFullTextWatcher;
import app.wgs.InputHelper;

import java.util.ArrayList;

/**
 * Обратная засечка по трём точкам с измеренными углами между ними.
 */

public class Activity_ObrZasIzmerUgl extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * Preferences handle, assigned in set_points and read there for the ring mode, colour scheme
     * and saved points.
     */
    SharedPreferences sp = null ;

    ScrollView sw;
    Spinner p1_sl, p2_sl, p3_sl;
    TextView ring_view, stateText, ToLeftPoint;

    EditXY x1, y1, x2, y2, x3, y3;
    EditText nz1, nz2, nz3;
    EditText bd1, bd2, md1, md2;
    EditText x_rez, nz_rez, y_rez;
    /**
     * Raw ring-mode preference: 0 selects a 60-division ring and any other value selects 64.
     */
    int 	bduMode;
    /**
     * Either 60 or 64. Big-division entries must be below this value, and it is passed as
     * sectorCount to both calculators.
     */
    int     mil_dole;

    /**
     * Parallel lists of saved points. nam_lst also starts with a placeholder entry, so spinner
     * position p maps to index p-1 in the X, zone, Y and H lists.
     */
    ArrayList<String> nam_lst = null, x_lst = null, nz_lst = null, y_lst = null, h_lst = null;
    /**
     * Colour scheme read from preferences; setColors handles the values 0, 1 and 2.
     */
    int 	colorScheme = 0;

    //---------------------------------------------------------
    String tmp_str;
    //-------------------------------------------------------------------------------
    int     screenWidth;
    /**
     * Display size in pixels, filled by readScreenSize and used only to size the coordinate fields
     * in onCreate.
     */
    int     screenHeight;
    /**
     * True when the width does not exceed the height; it chooses between the 30% and 20% field
     * widths.
     */
    boolean portrait;

    //-------------------------------------------------------------------------------
    private void readScreenSize() {
        // Reads the default display size into screenWidth and screenHeight. It must run before the
        // field widths are computed.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    /**
     * Applies the stored scheme. Scheme 0 gives the input and result fields a translucent
     * light-grey background, scheme 1 uses a blue background with yellow text, and scheme 2 uses a
     * transparent background. Any other value leaves the fields unchanged, but the status text
     * always turns red. Every view it touches must already be looked up, so onCreate calls it
     * after all findViewById calls.
     */
    private void setColors() {
        switch (colorScheme) {
            case 0: {
                sw.setBackgroundColor(Main.defaultBackgroundColor);
                x1.setBackgroundColor(Color.argb(120,230,230,230));
                nz1.setBackgroundColor(Color.argb(120,230,230,230));
                y1.setBackgroundColor(Color.argb(120,230,230,230));
                x2.setBackgroundColor(Color.argb(120,230,230,230));
                nz2.setBackgroundColor(Color.argb(120,230,230,230));
                y2.setBackgroundColor(Color.argb(120,230,230,230));
                x3.setBackgroundColor(Color.argb(120,230,230,230));
                nz3.setBackgroundColor(Color.argb(120,230,230,230));
                y3.setBackgroundColor(Color.argb(120,230,230,230));
                x_rez.setBackgroundColor(Color.argb(120,230,230,230));
                nz_rez.setBackgroundColor(Color.argb(120,230,230,230));
                y_rez.setBackgroundColor(Color.argb(120,230,230,230));
                bd1.setBackgroundColor(Color.argb(120,230,230,230));
                md1.setBackgroundColor(Color.argb(120,230,230,230));
                bd2.setBackgroundColor(Color.argb(120,230,230,230));
                md2.setBackgroundColor(Color.argb(120,230,230,230));

                x1.setTextColor(Color.BLACK);
                nz1.setTextColor(Color.BLACK);
                y1.setTextColor(Color.BLACK);
                x2.setTextColor(Color.BLACK);
                nz2.setTextColor(Color.BLACK);
                y3.setTextColor(Color.BLACK);
                x3.setTextColor(Color.BLACK);
                nz3.setTextColor(Color.BLACK);
                y3.setTextColor(Color.BLACK);
                y2.setTextColor(Color.BLACK);
                bd1.setTextColor(Color.BLACK);
                md1.setTextColor(Color.BLACK);
                bd2.setTextColor(Color.BLACK);
                md2.setTextColor(Color.BLACK);

                x_rez.setTextColor(Color.BLUE);
                nz_rez.setTextColor(Color.BLUE);
                y_rez.setTextColor(Color.BLUE);
                ring_view.setTextColor(Color.GRAY);
                ToLeftPoint.setTextColor(Color.BLUE);
                break;
            }
            case 1: {
                sw.setBackgroundColor(Color.argb(130, 0, 0, 255));
                x1.setTextColor(Color.YELLOW);
                nz1.setTextColor(Color.YELLOW);
                y1.setTextColor(Color.YELLOW);
                x2.setTextColor(Color.YELLOW);
                nz2.setTextColor(Color.YELLOW);
                y3.setTextColor(Color.YELLOW);
                x3.setTextColor(Color.YELLOW);
                nz3.setTextColor(Color.YELLOW);
                y3.setTextColor(Color.YELLOW);
                y2.setTextColor(Color.YELLOW);
                bd1.setTextColor(Color.YELLOW);
                md1.setTextColor(Color.YELLOW);
                bd2.setTextColor(Color.YELLOW);
                md2.setTextColor(Color.YELLOW);

                x_rez.setTextColor(Color.YELLOW);
                nz_rez.setTextColor(Color.YELLOW);
                y_rez.setTextColor(Color.YELLOW);
                ring_view.setTextColor(Color.YELLOW);
                ToLeftPoint.setTextColor(Color.YELLOW);
                break;
            }
            case 2:{
                sw.setBackgroundColor(Color.TRANSPARENT);
                x1.setTextColor(Color.BLACK);
                nz1.setTextColor(Color.BLACK);
                y1.setTextColor(Color.BLACK);
                x2.setTextColor(Color.BLACK);
                nz2.setTextColor(Color.BLACK);
                y3.setTextColor(Color.BLACK);
                x3.setTextColor(Color.BLACK);
                nz3.setTextColor(Color.BLACK);
                y3.setTextColor(Color.BLACK);
                y2.setTextColor(Color.BLACK);
                bd1.setTextColor(Color.BLACK);
                md1.setTextColor(Color.BLACK);
                bd2.setTextColor(Color.BLACK);
                md2.setTextColor(Color.BLACK);

                x_rez.setTextColor(Color.BLUE);
                nz_rez.setTextColor(Color.BLUE);
                y_rez.setTextColor(Color.BLUE);
                ring_view.setTextColor(Color.GRAY);
                ToLeftPoint.setTextColor(Color.BLACK);
                break;
            }
        }
        stateText.setTextColor(Color.RED);
    }

    /**
     * Fields are read in screen order, left point first and angles last. The first empty or
     * out-of-range field sets a message in stateText, flashes that field and ends the method, so
     * later fields are not checked.
     */
    public void BtCalculate(View v){ // 	Расчет обратной засечки по трём точкам и двум измеренным углам

        int x_left, nz_left, y_left, x_mid, nz_mid, y_mid, x_right, nz_right, y_right;
        int bd, md, angle1, angle2;

        // Old results are cleared first, so a failed check leaves the result fields empty instead
        // of showing values from an earlier run.
        ClearResults();

        //----------------------------------------------------------------
        tmp_str = x1.getText().toString().trim();
        // X and Y of each point are required, while the zone field is optional.
        if( tmp_str.length() == 0) {
            stateText.setText(getResources().getString(R.string.SelectX_Left));
            // The flash restores the field to the grey used by scheme 0. Other schemes pass 0,
            // which is Color.TRANSPARENT, to match their transparent field backgrounds.
            InputHelper.flashField(x1, colorScheme == 0 ? Color.argb(120,230,230,230) : 0);
            return;
        }
        x_left = Integer.parseInt(tmp_str);

        tmp_str = y1.getText().toString().trim();
        if( tmp_str.length() == 0) {
            stateText.setText(getResources().getString(R.string.SelectY_Left));
            InputHelper.flashField(y1, colorScheme == 0 ? Color.argb(120,230,230,230) : 0);
            return;
        }
        y_left = Integer.parseInt(tmp_str);

        tmp_str = nz1.getText().toString().trim();

        // An empty zone counts as 0. A typed zone above 60 is rejected, so 60 is accepted and 61
        // shows the left-point zone message.
        if( tmp_str.length() == 0)  nz_left = 0;
        else {
            nz_left = Integer.parseInt(tmp_str);
            if(nz_left>60) {
                stateText.setText(getResources().getString(R.string.SelectNZ_Left));
                InputHelper.flashField(nz1, colorScheme == 0 ? Color.argb(120,230,230,230) : 0);
                return;
            }
        }

        //----------------------------------------------------------------
        tmp_str = x2.getText().toString().trim();
        if( tmp_str.length() == 0) {
            stateText.setText(getResources().getString(R.string.SelectX_M));
            InputHelper.flashField(x2, colorScheme == 0 ? Color.argb(120,230,230,230) : 0);
            return;
        }
        x_mid = Integer.parseInt(tmp_str);

        tmp_str = y2.getText().toString().trim();
        if( tmp_str.length() == 0) {
            stateText.setText(getResources().getString(R.string.SelectY_M));
            InputHelper.flashField(y2, colorScheme == 0 ? Color.argb(120,230,230,230) : 0);
            return;
        }
        y_mid = Integer.parseInt(tmp_str);

        tmp_str = nz2.getText().toString().trim();

        if( tmp_str.length() == 0)  nz_mid = 0;
        else {
            nz_mid = Integer.parseInt(tmp_str);
            if(nz_mid>60) {
                stateText.setText(getResources().getString(R.string.SelectNZ_M));
                InputHelper.flashField(nz2, colorScheme == 0 ? Color.argb(120,230,230,230) : 0);
                return;
            }
        }

        //----------------------------------------------------------------
        tmp_str = x3.getText().toString().trim();
        if( tmp_str.length() == 0) {
            stateText.setText(getResources().getString(R.string.SelectX_R));
            InputHelper.flashField(x3, colorScheme == 0 ? Color.argb(120,230,230,230) : 0);
            return;
        }
        x_right = Integer.parseInt(tmp_str);

        tmp_str = y3.getText().toString().trim();
        if( tmp_str.length() == 0) {
            stateText.setText(getResources().getString(R.string.SelectY_R));
            InputHelper.flashField(y3, colorScheme == 0 ? Color.argb(120,230,230,230) : 0);
            return;
        }
        y_right = Integer.parseInt(tmp_str);

        tmp_str = nz3.getText().toString().trim();
        if( tmp_str.length() == 0)  nz_right = 0;
        else {
            nz_right = Integer.parseInt(tmp_str);
            if(nz_right>60) {
                stateText.setText(getResources().getString(R.string.SelectNZ_R));
                InputHelper.flashField(nz3, colorScheme == 0 ? Color.argb(120,230,230,230) : 0);
                return;
            }
        }

        //----------------------------------------------------------------
        tmp_str = bd1.getText().toString().trim();
        // An empty big-division field counts as 0. A value must be below mil_dole: on the 60 ring,
        // 59 is accepted and 60 is rejected.
        if( tmp_str.length() == 0)  bd = 0;
        else {
            bd = Integer.parseInt(tmp_str);
            if(bd >= mil_dole) {
                stateText.setText(getResources().getString(R.string.BetweenLefMiddle));
                InputHelper.flashField(bd1, colorScheme == 0 ? Color.argb(120,230,230,230) : 0);
                return;
            }
        }

        tmp_str = md1.getText().toString().trim();
        // An empty small-division field is allowed only when the big division is non-zero. In that
        // case it is written back as "00" so the screen shows the value used.
        if( tmp_str.length() == 0) {
            if(bd == 0) {
                stateText.setText(getResources().getString(R.string.BetweenLefMiddle));
                InputHelper.flashField(md1, colorScheme == 0 ? Color.argb(120,230,230,230) : 0);
                return;
            }
            md1.setText("00");
            md = 0;
        }
        else
            md = Integer.parseInt(tmp_str);

        // For example, big division 12 and small division 35 give 1235. The small division is not
        // range-checked here.
        angle1 = bd*100 + md; // Угол между левой и средней точками

        // This catches the case where both fields are filled but both are zero, such as "0" and
        // "00".
        if(angle1 == 0) {
            stateText.setText(getResources().getString(R.string.BetweenLefMiddle));
            return;
        }

        //----------------------------------------------------------------
        tmp_str = bd2.getText().toString().trim();
        if( tmp_str.length() == 0)  bd = 0;
        else {
            bd = Integer.parseInt(tmp_str);
            if(bd >= mil_dole) {
                stateText.setText(getResources().getString(R.string.BetweenMiddleRight));
                InputHelper.flashField(bd2, colorScheme == 0 ? Color.argb(120,230,230,230) : 0);
                return;
            }
        }

        tmp_str = md2.getText().toString().trim();
        if( tmp_str.length() == 0) {
            if(bd == 0) {
                stateText.setText(getResources().getString(R.string.BetweenMiddleRight));
                InputHelper.flashField(md2, colorScheme == 0 ? Color.argb(120,230,230,230) : 0);
                return;
            }
            md2.setText("00");
            md = 0;
        }
        else {
            md = Integer.parseInt(tmp_str);
        }

        // Built in the same way as angle1 from the second pair of fields; the same empty-field and
        // zero rules apply.
        angle2 = bd*100 + md; // Угол между средней и правой точками
        if(angle2 == 0) {
            stateText.setText(getResources().getString(R.string.BetweenMiddleRight));
            return;
        }

        //---------------------------------------------------------

        OrientationCalculator oz = new OrientationCalculator(x_left, nz_left, y_left,
                x_mid, nz_mid, y_mid,
                x_right, nz_right, y_right,
                angle1, angle2);

        // The ring size and context are set on the calculator before computeOrientation runs.
        oz.sectorCount = mil_dole;
        oz.context = this;
        oz.computeOrientation();

        // On success the position is shown and the back-bearing to the left point is computed. On
        // failure a status code is turned into a message.
        if(oz.isReady()) {
            // A positive resultZone selects the long form: 8-digit X, 2-digit zone, 6-digit Y.
            // Otherwise X and Y are padded to 5 digits and the zone field stays empty. For
            // example, 1234567 with resultZone 5 shows as "01234567" and "05".
            if( oz.resultZone > 0)
                tmp_str = String.format("%08d", oz.resultX);
            else
                tmp_str = String.format("%05d", oz.resultX);
            // Result fields are disabled in onCreate, so these values can only change through this
            // method or ClearResults.
            x_rez.setText(tmp_str);

            if( oz.resultZone > 0)
                tmp_str = String.format( "%02d", oz.resultZone);
            else
                tmp_str = "";
            nz_rez.setText(tmp_str);

            if( oz.resultZone > 0)
                tmp_str = String.format("%06d", oz.resultY);
            else
                tmp_str = String.format("%05d", oz.resultY);
            y_rez.setText(tmp_str);

            //--------- расчет на левую точку ----------------------------

            BearingCalculator bear = new BearingCalculator(oz.resultX, oz.resultZone, oz.resultY,
                    0,
                    x_left, nz_left, y_left, 0);
            // The bearing is computed from the new position (height 0) to the left point (height
            // 0) on the same ring as the resection.
            bear.sectorCount = mil_dole;
            bear.computeDirection();

            // The text has the label on one line, then the distance and the direction split into
            // two-digit pairs. For example, azimuth 1235 is shown as "12 - 35", followed by the
            // calculator's direction text.
            if( bear.isComputed()) {
                tmp_str = getResources().getString(R.string.LeftPoint)+System.getProperty("line.separator") +
                        getResources().getString(R.string.distanse) +  String.format("%d" , bear.distance) + "  "+
                        getResources().getString(R.string.DU) +
                        String.format("%02d - %02d" , bear.azimuth / 100, bear.azimuth % 100) + ",  "  +
                        bear.directionText;
                ToLeftPoint.setText(tmp_str);
            }
        }
        else {
            // A status code selects entry status-1 of the FaultCod array, so status 1 shows the
            // first entry. Codes beyond the array length fall back to the calculator's own
            // message.
            String[] descriptors = getResources().getStringArray(R.array.FaultCod);
            int status = oz.status;
            if (status <= descriptors.length)
                stateText.setText(descriptors[status - 1]);
            else
                stateText.setText(oz.getMessage());
        }
    }

    /**
     * Used when the placeholder entry is chosen in the first spinner. It also clears the status
     * text.
     */
    void ClearPoint1(){
        stateText.setText("");
        x1.setText("");
        nz1.setText("");
        y1.setText("");
    }

    /**
     * Same as ClearPoint1, for the middle point and the second spinner.
     */
    void ClearPoint2(){
        stateText.setText("");
        x2.setText("");
        nz2.setText("");
        y2.setText("");
    }

    /**
     * Same as ClearPoint1, for the right point and the third spinner.
     */
    void ClearPoint3(){
        stateText.setText("");
        x3.setText("");
        nz3.setText("");
        y3.setText("");
    }

    /**
     * Empties all five parallel lists so set_points can reload them from scratch without
     * duplicates.
     */
    void ClearLists(){

        nam_lst.clear();
        x_lst.clear();
        nz_lst.clear();
        y_lst.clear();
        h_lst.clear();
    }

    /**
     * Clears the three result fields, the back-bearing text and the status line. It is used before
     * each calculation and once at startup.
     */
    public void ClearResults(){
        stateText.setText("");
        x_rez.setText("");
        nz_rez.setText("");
        y_rez.setText("");
        ToLeftPoint.setText("");
    }

    /**
     * Loads the ring mode, colour scheme and saved points, then attaches one shared adapter and
     * this activity as listener to all three spinners. It uses ring_view, so that view must be
     * found first.
     */
    void set_points(Spinner p1, Spinner p2, Spinner p3) {

        // All settings and saved points come from one private preferences file whose name is a
        // string resource.
        sp = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);

        bduMode = sp.getInt(getResources().getString(R.string.PrefBDU), 0);
        if (bduMode == 0) {
            mil_dole = 60;
            ring_view.setText(getResources().getString(R.string.Mil6000));
        } else {
            mil_dole = 64;
            ring_view.setText(getResources().getString(R.string.Mil6400));
        }

        colorScheme = sp.getInt(getResources().getString(R.string.PrefColor), 0);

        ClearLists();
        nam_lst.add(getString(R.string.lab_trg0));

        // Stored count of saved points. Each point i uses the keys Name i, X i, Z i, Y i and H i,
        // for example Name0 and X0.
        int total_points = sp.getInt(getResources().getString(R.string.Points), 0); // количество сохраненных точек

        for (int i = 0; i < total_points; i++) { // восстановим точки
            String name = sp.getString(String.format("Name%d", i), "");
            // Loading stops at the first empty name even if the stored count is larger, so the
            // lists stay aligned with the names actually added.
            if ("".equals(name)) break;
            nam_lst.add(name);

            x_lst.add(sp.getString(String.format("X%d", i), ""));
            nz_lst.add(sp.getString(String.format("Z%d", i), ""));
            y_lst.add(sp.getString(String.format("Y%d", i), ""));
            h_lst.add(sp.getString(String.format("H%d", i), ""));
        }

        // One adapter over nam_lst serves all three spinners, so they always offer the same
        // choices.
        ArrayAdapter<String> adp2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, nam_lst);

        p1.setAdapter(adp2);
        p1.setOnItemSelectedListener(this);

        p2.setAdapter(adp2);
        p2.setOnItemSelectedListener(this);

        p3.setAdapter(adp2);
        p3.setOnItemSelectedListener(this);

        // Only the placeholder entry is present, meaning no saved points, so selection is turned
        // off and points must be typed in.
        if (nam_lst.size() == 1) {
            p1.setEnabled(false);
            p2.setEnabled(false);
            p3.setEnabled(false);
        }
    }

    /**
     * The steps below depend on order: lists, then spinners and ring_view, then set_points, then
     * the edit fields, colours, listeners and sizes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obrzas_zmugl);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The screen is locked to portrait. The width check below still decides which field widths
        // to use.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sw = findViewById(R.id.trg6_sw);
        // This background is temporary; setColors replaces it for every scheme it handles.
        sw.setBackgroundColor(Color.argb(120,180,180,120));

        setTitle(getString(R.string.lab_trg6));

        // The lists must exist before set_points, because it clears them and fills them at once.
        nam_lst = new ArrayList<String>();
        x_lst = new ArrayList<String>();
        nz_lst = new ArrayList<String>();
        y_lst = new ArrayList<String>();
        h_lst = new ArrayList<String>();

        p1_sl = findViewById(R.id.trg6_SelectP1);
        p2_sl = findViewById(R.id.trg6_SelectP2);
        p3_sl = findViewById(R.id.trg6_SelectP3);
        // ring_view is found before set_points runs, because set_points writes the ring label into
        // it.
        ring_view = findViewById(R.id.trg6_Ring);

        set_points(p1_sl, p2_sl, p3_sl);

        x1 = findViewById(R.id.trg6_x1);
        nz1 = findViewById(R.id.trg6_nz1);
        y1 = findViewById(R.id.trg6_y1);

        x2 = findViewById(R.id.trg6_x2);
        nz2 = findViewById(R.id.trg6_nz2);
        y2 = findViewById(R.id.trg6_y2);

        x3 = findViewById(R.id.trg6_x3);
        nz3 = findViewById(R.id.trg6_nz3);
        y3 = findViewById(R.id.trg6_y3);

        bd1 = findViewById(R.id.trg6_bdu1);
        md1 = findViewById(R.id.trg6_mdu1);

        bd2 = findViewById(R.id.trg6_bdu2);
        md2 = findViewById(R.id.trg6_mdu2);

        x_rez = findViewById(R.id.trg6_xRez);
        // Result fields are disabled so they show computed values but cannot be edited.
        x_rez.setEnabled(false);

        nz_rez = findViewById(R.id.trg6_nzRez);
        nz_rez.setEnabled(false);

        y_rez = findViewById(R.id.trg6_yRez);
        y_rez.setEnabled(false);

        stateText = findViewById(R.id.trg6_state);
        stateText.setEnabled(false);

        ToLeftPoint = findViewById(R.id.trg6_ToLeftPoint);

        // Clears the output fields and status line at startup.
        ClearResults();

        // The colour scheme was loaded by set_points earlier, so the stored scheme is applied
        // here.
        setColors();

        // Typing moves the cursor along the angle fields, big division 1 to small 1 to big 2 to
        // small 2, once each is full.
        bd1.addTextChangedListener(new FocusOnFullTextWatcher(bd1, md1));
        md1.addTextChangedListener(new FocusOnFullTextWatcher(md1, bd2));
        bd2.addTextChangedListener(new FocusOnFullTextWatcher(bd2, md2));

        readScreenSize();
        // Coordinate fields get 30% of the width in portrait and 20% otherwise. For example, a
        // 1080-pixel-wide portrait screen gives 324-pixel fields.
        portrait = screenWidth <= screenHeight;
        if(portrait) {
            x1.getLayoutParams().width = (int)(screenWidth*.30);
            y1.getLayoutParams().width = (int)(screenWidth*.30);
            x2.getLayoutParams().width = (int)(screenWidth*.30);
            y2.getLayoutParams().width = (int)(screenWidth*.30);
            x3.getLayoutParams().width = (int)(screenWidth*.30);
            y3.getLayoutParams().width = (int)(screenWidth*.30);

            x_rez.getLayoutParams().width = (int)(screenWidth*.30);
            y_rez.getLayoutParams().width = (int)(screenWidth*.30);
        }
        else {
            x1.getLayoutParams().width = (int)(screenWidth*.20);
            y1.getLayoutParams().width = (int)(screenWidth*.20);
            x2.getLayoutParams().width = (int)(screenWidth*.20);
            y2.getLayoutParams().width = (int)(screenWidth*.20);
            x3.getLayoutParams().width = (int)(screenWidth*.20);
            y3.getLayoutParams().width = (int)(screenWidth*.20);

            x_rez.getLayoutParams().width = (int)(screenWidth*.20);
            y_rez.getLayoutParams().width = (int)(screenWidth*.20);
        }

        //-------------------------------------------------------------------------------
        // переформатируем экран для больших экранов
        if (Main.largeScreen) {

            ((TextView) findViewById(R.id.trg6_lab1)).setTextSize(Main.textSize-2);
            ((TextView) findViewById(R.id.trg6_lab2)).setTextSize(Main.textSize-2);
            ((TextView) findViewById(R.id.trg6_lab3)).setTextSize(Main.textSize-2);
            ((TextView) findViewById(R.id.trg6_lab4)).setTextSize(Main.textSize-2);
            ((TextView) findViewById(R.id.trg6_lab5)).setTextSize(Main.textSize-2);
            ((TextView) findViewById(R.id.trg6_ToLeftPoint)).setTextSize(Main.textSize-2);

            // On large screens the buttons, labels and fields take their heights and text sizes
            // from the values held in Main.
            findViewById(R.id.trg6_Calc).getLayoutParams().height = Main.buttonHeight;
            ((Button) findViewById(R.id.trg6_Calc)).setTextSize(Main.textSize);
            findViewById(R.id.trg6_WriteToList).getLayoutParams().height = Main.buttonHeight;
            ((Button) findViewById(R.id.trg6_WriteToList)).setTextSize(Main.textSize);

            x1.getLayoutParams().height	= Main.fieldHeight;
            y1.getLayoutParams().height	= Main.fieldHeight;
            nz1.getLayoutParams().height	= Main.fieldHeight;
            x1.setTextSize(Main.textSize);
            y1.setTextSize(Main.textSize);
            nz1.setTextSize(Main.textSize);

            x2.getLayoutParams().height	= Main.fieldHeight;
            y2.getLayoutParams().height	= Main.fieldHeight;
            nz2.getLayoutParams().height	= Main.fieldHeight;
            x2.setTextSize(Main.textSize);
            y2.setTextSize(Main.textSize);
            nz2.setTextSize(Main.textSize);

            x3.getLayoutParams().height	= Main.fieldHeight;
            y3.getLayoutParams().height	= Main.fieldHeight;
            nz3.getLayoutParams().height	= Main.fieldHeight;
            x3.setTextSize(Main.textSize);
            y3.setTextSize(Main.textSize);
            nz3.setTextSize(Main.textSize);

            bd1.getLayoutParams().height	= Main.fieldHeight;
            bd1.setTextSize(Main.textSize);
            md1.getLayoutParams().height	= Main.fieldHeight;
            md1.setTextSize(Main.textSize);
            bd2.getLayoutParams().height	= Main.fieldHeight;
            bd2.setTextSize(Main.textSize);
            md2.getLayoutParams().height	= Main.fieldHeight;
            md2.setTextSize(Main.textSize);

            x_rez.getLayoutParams().height	= Main.fieldHeight;
            y_rez.getLayoutParams().height	= Main.fieldHeight;
            nz_rez.getLayoutParams().height	= Main.fieldHeight;
            x_rez.setTextSize(Main.textSize);
            y_rez.setTextSize(Main.textSize);
            nz_rez.setTextSize(Main.textSize);
        }

        // Auto-advance links the coordinate fields: X moves on after 7 digits to the zone, the
        // zone after 2 digits to Y, and Y after 6 digits to the next point. The third point's Y
        // moves to the first angle field.
        x1.setAutoAdvance(7, nz1);
        nz1.addTextChangedListener(new InputHelper.AutoAdvanceWatcher(nz1, y1, 2));  // больше двух цифр тут быть не может
        y1.setAutoAdvance(6, x2);                // не более шести цифр
        x2.setAutoAdvance(7, nz2);
        nz2.addTextChangedListener(new InputHelper.AutoAdvanceWatcher(nz2, y2, 2));  // больше двух цифр тут быть не может
        y2.setAutoAdvance(6, x3);                // не более шести цифр
        x3.setAutoAdvance(7, nz3);
        nz3.addTextChangedListener(new InputHelper.AutoAdvanceWatcher(nz3, y3, 2));  // больше двух цифр тут быть не может
        y3.setAutoAdvance(6, bd1);                // не более шести цифр
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the placeholder and clears that point. Any other position copies saved
        // point position-1, so position 3 loads the third saved point. The handled spinners are
        // told apart by view id.
        if( parent.getId() == R.id.trg6_SelectP1) {
        		if (position == 0) {
						            	ClearPoint1();
        							}
        		else {
						            stateText.setText("");
						            x1.setText(x_lst.get(position-1));
						            nz1.setText(nz_lst.get(position-1));
						            y1.setText(y_lst.get(position-1));
        							}
                }

        // Same mapping as for the left point, filling the middle point's fields.
        if( parent.getId() == R.id.trg6_SelectP2) {
			    	if (position == 0) {
        								ClearPoint2();
    								}
			    	else {
    										stateText.setText("");
    										x2.setText(x_lst.get(position-1));
    										nz2.setText(nz_lst.get(position-1));
    										y2.setText(y_lst.get(position-1));
    								}
				}

        // Same mapping as for the left point. Here the cursor also moves to the first angle field,
        // since the right point is the last one entered.
        if( parent.getId() == R.id.trg6_SelectP3) { 
        		if (position == 0) {
            								ClearPoint3();
        								}
        		else {
						            stateText.setText("");
						            x3.setText(x_lst.get(position-1));
						            nz3.setText(nz_lst.get(position-1));
						            y3.setText(y_lst.get(position-1));

					            	bd1.requestFocus();  // ставим курсор в поле ввода угла

        								}
				}
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    //----------------------------------------------------------------
    public void onWriteToList(View view) {

        // Opens the point list only when both the X and Y result fields have text, which happens
        // only after a successful calculation. The height is passed as an empty string.
        Intent intent = new Intent(this, Activity_PointList.class);

        //- переходим в список точек с передачей результатов ------------------
        if( x_rez.getText().toString().length() > 0) {
            // The zone is passed even when it is empty, which is the short form used when the
            // result has no zone.
            if( y_rez.getText().toString().length() > 0) {
                intent.putExtra("X_to_List", x_rez.getText().toString().trim());
                intent.putExtra("NZ_to_List", nz_rez.getText().toString().trim());
                intent.putExtra("Y_to_List", y_rez.getText().toString().trim());
                intent.putExtra("H_to_List", "");
                startActivity(intent);
            }
        }
        //-------------------------------------------------------------------------------------------------------------------------------
    }
}
