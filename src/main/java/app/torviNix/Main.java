package app.torviNix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import app.geo.ExpandableListTextAdapter;
import trbw.torviNix.Trg9;

/**
 * The launcher: sets the display values the other screens read, prepares the app data folder and
 * the tracker database, and lists the screens. A tap on a group starts its screen.
 */
public class Main extends Activity implements ExpandableListView.OnGroupClickListener {
    // display values read by every screen
    public static boolean largeScreen;
    public static int textSize;
    public static int buttonHeight;
    public static int fieldHeight;
    public static int defaultBackgroundColor;
    public static int screenWidth, screenHeight;
    // app data folder, without a trailing '/'; atlases are read from its OffLineMaps subfolder
    public static String appFolder;

    // menu groups and the screens they start, in the same order
    static final int[] titles = {R.string.lab_trg1, R.string.lab_trg2, R.string.lab_trg3, R.string.lab_trg4,
            R.string.lab_trg5, R.string.lab_trg6, R.string.lab_trg7, R.string.lab_trg9, R.string.lab_trg10,
            R.string.lab_trg11, R.string.lab_map, R.string.lab_points, R.string.Settings};
    static final Class<?>[] screens = {Activity_PGZ.class, Activity_OGZ.class, Activity_ToZone.class,
            Activity_SoprNabl.class, Activity_NeorientDalnomer.class, Activity_ObrZasIzmerUgl.class,
            Trg7.class, Trg9.class, Astro.class, Activity_WGS84_to_SK42.class, Map1.class,
            Activity_PointList.class, Activity_Settings.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // the same rule as DrawPlacePoints: a side over 2100 px is a large screen
        largeScreen = screenWidth > 2100 || screenHeight > 2100;
        textSize = largeScreen ? 22 : 16;
        buttonHeight = Math.max(screenWidth, screenHeight) / 14;
        fieldHeight = Math.max(screenWidth, screenHeight) / 18;
        defaultBackgroundColor = Color.rgb(214, 219, 190);

        appFolder = getExternalFilesDir(null).getAbsolutePath();
        new File(appFolder + "/OffLineMaps").mkdirs();
        // createTables drops both tables, so it runs only while the database does not exist yet
        if (!getDatabasePath("TreckersDB").exists()) new TrackerDbHelper(this).createTables();
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

        String[] groups = new String[titles.length];
        for (int i = 0; i < titles.length; i++) groups[i] = getString(titles[i]);
        ArrayList<Map<String, Map<Integer, String>>> children = new ArrayList<>(Collections.nCopies(groups.length, null));
        ExpandableListView menu = findViewById(R.id.main_menu);
        menu.setAdapter(new ExpandableListTextAdapter(this, groups, children));
        menu.setOnGroupClickListener(this);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        startActivity(new Intent(this, screens[groupPosition]));
        return true;
    }
}
