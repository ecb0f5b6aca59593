/*
 * Builds a settings screen from preference headers, where each header's fragment loads an XML
 * preference set and binds its preferences to one shared change listener that writes the chosen
 * entry into the summary. In the map fragment, three list preferences are linked through static
 * fields. The service choice rewrites the entries of the map type list. When the service is the
 * last title, the type list instead shows .mbtiles files from a folder picked with a document-tree
 * picker, whose result arrives in onActivityResult. onCreate must set the static activity before
 * any fragment builds, and onDestroy copies several string settings as integers into a separate
 * named preferences file.
 */
package app.torviNix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Activity_Settings extends PreferenceActivity {
    /**
     * Set in onCreate; the static helpers and every fragment reach resources and default
     * preferences through it.
     */
    static Activity_Settings activity;
    /**
     * Named preferences file from R.string.Pref_FileName; sharePointsFile reads point data from it
     * and onDestroy writes converted settings into the same file name.
     */
    static SharedPreferences prefs;
    public static int accentColor = Color.argb(255, 130, 160, 30);
    static long startTime;
    static List<Header> headers;
    static List<String> atlasFiles;
    static List<String> atlasServiceTitles;
    static ListPreference mapServicePref, mapTypePref, mapFolderPref;
    /**
     * Parallel arrays replaced together by loadAtlasFiles: entries hold file names and values hold
     * their positions as strings, e.g. two files give entries {"a.mbtiles","b.mbtiles"} and values
     * {"0","1"}.
     */
    static String[] atlasEntries, atlasValues;
    /**
     * While true, the next MapFolder change is treated as a sync: index 0 does nothing and index 1
     * shows the stored folder instead of opening the picker. Each MapFolder call resets it to
     * false.
     */
    static boolean awaitingFolderPick = false;

    /**
     * Shared by all bound preferences and also called directly by bindPreference and
     * applyMapServiceEntries to push a stored value into a summary. Returning true lets the
     * preference persist the new value.
     */
    private static Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {
            String strVal = newValue.toString();
            if (p instanceof ListPreference) {
                ListPreference listPref = (ListPreference) p;
                // index is -1 when the value is not among the current entries. The summary then
                // becomes null.
                int index = listPref.findIndexOfValue(strVal);
                CharSequence entValue = null;
                if (index >= 0) {
                    entValue = listPref.getEntries()[index];
                }

                p.setSummary(entValue);
                // The service list is recognised by its title, not its key. Rebuilding the type
                // list with value "0" means a change of service always resets the map type to the
                // first entry.
                if (p.getTitle().toString().equals(activity.getString(R.string.MapService))) {
                    Log.e("new MapService", p.getSummary().toString());
                    if (mapTypePref != null) {
                        applyMapServiceEntries(mapTypePref, p.getSummary().toString(), "0");
                    }
                }
                if (p.getTitle().toString().equals(activity.getString(R.string.Atlas))) {
                    // The Atlas title is only on the type list in atlas mode, so the file name is
                    // stored under "Atlas" only then. The bounds check covers index -1 and an
                    // index left over from a longer file list.
                    if (index >= 0 && index < atlasEntries.length) {
                        Log.e("new Atlas", atlasEntries[index]);
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                .putString("Atlas", atlasEntries[index]).commit();
                    }
                }

                // Matching is case-insensitive. Entry 0 of the folder list means the default
                // folder under Main.appFolder, and entry 1 means a folder picked by the user.
                if (p.getKey().toUpperCase().equals("MapFolder".toUpperCase())) {
                    if (index == 0 && !awaitingFolderPick) {
                        // Only in atlas mode (service summary equals the last service title) does
                        // choosing the default folder reload the file list. Clearing
                        // SelectedAtlasFolder makes the next onCreate read the default folder as
                        // well.
                        if (mapServicePref.getSummary().toString().equals(atlasServiceTitles.get(atlasServiceTitles.size() - 1))) {
                            String atlasPath = Main.appFolder + "/OffLineMaps";
                            loadAtlasFiles(atlasPath);
                            p.setSummary(atlasPath);
                            mapTypePref.setEntries(atlasEntries);
                            mapTypePref.setEntryValues(atlasValues);
                            if (atlasValues != null && atlasValues.length > 0) {
                                applyMapServiceEntries(mapTypePref, mapServicePref.getSummary().toString(), "0");
                            } else {
                                mapTypePref.setSummary("");
                            }
                            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                    .putString("SelectedAtlasFolder", "").commit();
                        } else if (mapTypePref != null) {
                            // The folder summary is passed as the service title. Unless it equals
                            // one of the titles, the entries stay as they are and only the type
                            // summary is refreshed by the final listener call.
                            applyMapServiceEntries(mapTypePref, p.getSummary().toString(), "0");
                        }
                    }
                    if (index == 1) {
                        if (awaitingFolderPick) {
                            // onActivityResult has already saved the picked folder, so a sync call
                            // shows that stored path rather than the entry text.
                            p.setSummary(PreferenceManager.getDefaultSharedPreferences(activity)
                                    .getString("SelectedAtlasFolder", ""));
                        } else {
                            // The picker's result comes back to onActivityResult under request
                            // code 12347, which updates the summary and file list there.
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            intent.putExtra("CONTENT_TYPE", "*/folder");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            try {
                                Log.e("OfflineMaps Folder", "index " + index);
                                activity.startActivityForResult(intent, 12347);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(activity, "Can't open File Manager.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Cleared after every MapFolder call so that the next real change by the user
                    // acts in full.
                    awaitingFolderPick = false;
                }

            } else {
                p.setSummary(strVal);
            }
            return true;
        }
    };

    /**
     * Returns null when the folder is missing or cannot be listed. It returns an empty list when
     * nothing matches, or a partial list if an exception stops the loop. The extension test
     * ignores case, so "Map.MBTILES" counts, while directories and hidden files are skipped. The
     * order is whatever listFiles gives.
     */
    static ArrayList<String> listMbtilesFiles(String folderPath) {
        ArrayList<String> filteredFiles = new ArrayList<>();
        try {
            File folder = new File(folderPath);
            if (!folder.exists()) return null;
            File[] files = folder.listFiles();
            if (files == null) return null;
            for (File file : files) {
                if (!file.isDirectory() && !file.isHidden() && file.getName().toUpperCase().endsWith(".mbtiles".toUpperCase())) {
                    filteredFiles.add(file.getName());
                }
            }
        } catch (Exception e) {
            Log.e("Task Err.", e.toString());
        }
        return filteredFiles;
    }

    private static void loadAtlasFiles(String folderPath) {
        // Resetting first means a null or empty listing leaves zero-length arrays, never the
        // previous folder's files.
        atlasEntries = new String[0];
        atlasValues = new String[0];
        atlasFiles = listMbtilesFiles(folderPath);
        if (atlasFiles != null && !atlasFiles.isEmpty()) {
            atlasEntries = new String[atlasFiles.size()];
            atlasValues = new String[atlasFiles.size()];
            for (int i = 0; i < atlasFiles.size(); i++) {
                atlasEntries[i] = atlasFiles.get(i);
                // Values are positions, so in atlas mode the stored MapType "0" selects the first
                // file found, not a fixed file.
                atlasValues[i] = "" + i;
            }
        }
    }

    /**
     * Chooses the type list's arrays by comparing stringValue with R.array.MapServiceTitle:
     * positions 0, 1 and 2 use fixed resource arrays, and the last title uses the loaded atlas
     * arrays and retitles the list as Atlas. The last-title check is separate, so if it matches
     * one of the first three positions, the atlas arrays win. With no match, the entries are left
     * unchanged.
     */
    private static void applyMapServiceEntries(ListPreference mapTypePref, String stringValue, String storedValue) {
        List<String> mapServiceTitles = Arrays.asList(activity.getResources().getStringArray(R.array.MapServiceTitle));
        if (stringValue.equals(mapServiceTitles.get(0))) {
            mapTypePref.setEntries(R.array.GoogleMapType);
            mapTypePref.setEntryValues(R.array.GoogleMapValues);
            mapTypePref.setValue(storedValue);
            mapTypePref.setTitle(activity.getResources().getString(R.string.MapType));
        } else if (stringValue.equals(mapServiceTitles.get(1))) {
            mapTypePref.setEntries(R.array.ArcGisMapType);
            mapTypePref.setEntryValues(R.array.ArcGisValues);
            mapTypePref.setValue(storedValue);
            mapTypePref.setTitle(activity.getResources().getString(R.string.MapType));
        } else if (stringValue.equals(mapServiceTitles.get(2))) {
            mapTypePref.setEntries(R.array.MapboxMapType);
            mapTypePref.setEntryValues(R.array.MapboxValues);
            mapTypePref.setValue(storedValue);
            mapTypePref.setTitle(activity.getResources().getString(R.string.MapType));
        }
        if (stringValue.equals(mapServiceTitles.get(mapServiceTitles.size() - 1))) {
            mapTypePref.setTitle(activity.getResources().getString(R.string.Atlas));
            mapTypePref.setEntries(atlasEntries);
            mapTypePref.setEntryValues(atlasValues);
            mapTypePref.setValue(storedValue);
        }
        // setValue has just persisted storedValue under the type key, so this reads it back and
        // the listener sets the matching entry as the summary. If the value is not among the new
        // values, the summary becomes null.
        changeListener.onPreferenceChange(mapTypePref,
                PreferenceManager.getDefaultSharedPreferences(mapTypePref.getContext())
                        .getString(mapTypePref.getKey(), ""));
    }

    /**
     * Attaches the shared listener, then replays the stored string (or "" when the key is unset)
     * so the summary is filled as soon as the screen opens. For a list, "" usually matches no
     * value and the summary becomes null.
     */
    static void bindPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(changeListener);
        changeListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if ((requestCode == 12347) && (data != null)) {
                // Turn the document tree path into a plain file system path
                String atlasFolder = data.getData().getPath();
                if (atlasFolder.contains("/tree/primary:")) {
                    atlasFolder = atlasFolder.replace("/tree/primary:", Environment
                            .getExternalStorageDirectory().toString() + File.separator);
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putBoolean("AtlasOnSD", false).commit();
                } else if (atlasFolder.contains("/tree/") && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    atlasFolder = "/storage/" + atlasFolder.replace("/tree/", "").replace(":", "/");
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putBoolean("AtlasOnSD", true).commit();
                }
                Log.e("data.getData", atlasFolder);
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString("SelectedAtlasFolder", atlasFolder).commit();
                if (mapFolderPref != null) {
                    mapFolderPref.setSummary(atlasFolder);
                }
                // In atlas mode the first file is selected and its name is stored under "Atlas",
                // so the MapType value "0" and the Atlas name describe the same file.
                if (mapServicePref.getSummary().toString().equals(atlasServiceTitles.get(atlasServiceTitles.size() - 1))) {
                    loadAtlasFiles(atlasFolder);
                    mapTypePref.setTitle(activity.getResources().getString(R.string.Atlas));
                    mapTypePref.setEntries(atlasEntries);
                    mapTypePref.setEntryValues(atlasValues);
                    if (atlasValues != null && atlasValues.length > 0) {
                        mapTypePref.setValue("0");
                        mapTypePref.setSummary(atlasEntries[0]);
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                .putString("Atlas", atlasEntries[0]).commit();
                    } else {
                        mapTypePref.setSummary("");
                    }
                }
            }
            // A cancelled picker returns null data. The summary then falls back to the saved
            // folder, or is left as is when none is saved.
            if ((requestCode == 12347) && (data == null)) {
                String savedFolder = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getString("SelectedAtlasFolder", "");
                if (!savedFolder.isEmpty() && mapFolderPref != null) {
                    mapFolderPref.setSummary(savedFolder);
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, including one from a null data URI or a null summary,
            // so the screen keeps its previous state.
            Log.e("Setection AtlasesFolder", e.toString());
        }
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
        // Keeps the loaded header list in a static field so other code can reach it.
        headers = target;
    }

    /**
     * Builds the map page and aligns the type list with the stored service before any binding.
     */
    public static class MapPreference extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_maps);

            atlasServiceTitles = Arrays.asList(activity.getResources()
                    .getStringArray(R.array.MapServiceTitle));

            // Stored service "2", "3" and "4" map to titles 1, 2 and 3. A missing or any other
            // value gives title 0. For example, "3" selects the third title, so the type list gets
            // that service's arrays.
            String mapService = atlasServiceTitles.get(0);
            String storedValue = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString("MapsService", null);
            if (storedValue != null) {
                if (storedValue.equals("2")) mapService = atlasServiceTitles.get(1);
                if (storedValue.equals("3")) mapService = atlasServiceTitles.get(2);
                if (storedValue.equals("4")) mapService = atlasServiceTitles.get(3);
            }

            String mapType = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString("MapType", "0");

            ListPreference mapTypePrefRef = (ListPreference) findPreference("MapType");
            // Entries must be set before MapType is bound. Otherwise the stored value finds no
            // entry and the summary is null. On a first build onCreate has cleared mapTypePref, so
            // the service binding below skips its own rebuild.
            applyMapServiceEntries(mapTypePrefRef, mapService, mapType);

            bindPreference(findPreference("MapsService"));
            bindPreference(findPreference("MapsGrid"));
            bindPreference(findPreference("MapType"));
            bindPreference(findPreference("MarkerStyle"));

            // The static references are assigned after the first four bindings. Listener branches
            // that run later, on user changes and from onActivityResult, read them.
            mapServicePref = (ListPreference) findPreference("MapsService");
            mapTypePref = (ListPreference) findPreference("MapType");
            mapFolderPref = (ListPreference) findPreference("MapFolder");
            // MapFolder is bound last because its listener branch reads mapServicePref. Its first
            // sync call is passive each time this fragment is built.
            awaitingFolderPick = true;
            bindPreference(mapFolderPref);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // The home item is consumed here without any action.
            if (id == android.R.id.home) {
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each of the four action preferences posts its Runnable to a Handler, so the work runs after
     * the click callback has returned. Returning false leaves the preference's default click
     * handling in place.
     */
    public static class DoDataActsPreference extends PreferenceFragment {

        /**
         * Differs from readDeviceAdding only in the int passed to FileDialog (1 versus 0).
         * writeDeviceData passes true instead of false.
         */
        private void readDeviceReplacing() {
          try {
              new FileDialog(activity, false,1);
          }  catch (Exception io) {
              Toast.makeText(activity.getApplicationContext(),
                      "Device reading error", Toast.LENGTH_SHORT).show(); }
        }

        private void writeDeviceData() {
            try {
                new FileDialog(activity, true,0);
            }  catch (Exception io) {
                Toast.makeText(activity.getApplicationContext(),
                        "Device writing error", Toast.LENGTH_SHORT).show(); }
        }

        /**
         * Builds a text with a "# app name" header and one line per point from 0 to Points-1. For
         * example, name "Hill top" with X "10" gives "Name:Hill_top X:10 Z:… Y:… H:…". The same
         * text is sent as EXTRA_TEXT and written to filesDir/my_doc/PointsData.txt, which is
         * attached as the stream.
         */
        private void sharePointsFile() {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                String msg = "# " + activity.getResources().getString(R.string.my_app_name)
                        + System.getProperty("line.separator");
                String msgB;
                // The point count key comes from a string resource. A count of zero yields only
                // the header line.
                int ptsCount = prefs.getInt(activity.getResources().getString(R.string.Points), 0);
                for (int idx = 0; idx < (ptsCount); idx++) {
                    msgB = new String(
                            "Name:" + prefs.getString(String.format("Name%d", idx), "")
                            ).replace(" ", "_");
                    msg += msgB + " ";
                    msg += "X:" + prefs.getString(String.format("X%d", idx), "") + " ";
                    msg += "Z:" + prefs.getString(String.format("Z%d", idx), "") + " ";
                    msg += "Y:" + prefs.getString(String.format("Y%d", idx), "") + " ";
                    msg += "H:" + prefs.getString(String.format("H%d", idx), "") + " ";
                    msg += System.getProperty("line.separator");
                }
                sendIntent.setType("*/*");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT
                        , activity.getResources().getString(R.string.my_app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                File my_doc = new File(activity.getFilesDir(), "my_doc");
                // The folder is created on first use. FileWriter then overwrites any earlier
                // PointsData.txt.
                if (!my_doc.exists()) my_doc.mkdirs();
                File pointsFile = new File(my_doc.getAbsolutePath(), "PointsData.txt");
                FileWriter fileWriter = new FileWriter(pointsFile.getAbsoluteFile());
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(msg.toCharArray());
                bufferedWriter.close();
                // Before Android N a plain file URI is attached. From N on, exposing a file URI to
                // another app throws, so a FileProvider URI under the package name plus
                // ".provider" is attached with a read grant.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    sendIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(pointsFile));
                } else {
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri fileURI = FileProvider.getUriForFile(activity,
                            activity.getPackageName() + ".provider", pointsFile);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
                }
                startActivity(Intent.createChooser(sendIntent
                        , activity.getResources().getString(R.string.app_name)));
            } catch (Exception e) {
                Log.e("onSend", e.toString());
                Toast.makeText(activity.getApplicationContext(),
                        "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        private void readDeviceAdding() {
            try {
                new FileDialog(activity, false,0);
            }  catch (Exception io) {
                Toast.makeText(activity.getApplicationContext(),
                        "Device reading error", Toast.LENGTH_SHORT).show(); }
        }

        public DoDataActsPreference() {
        }

        /**
         * The Runnables are held as fields, so each click posts the same instance for its action.
         */
        Runnable shareRunner = () -> sharePointsFile();

        Runnable saveRunner = () -> writeDeviceData();

        Runnable readRunner = () -> readDeviceReplacing();

        Runnable addRunner = () -> readDeviceAdding();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_acts);

            bindPreference(findPreference("DataPlace"));
            bindPreference(findPreference("DataFormat"));

            Preference pref;

            pref = findPreference("DataSend");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Log.e("DataSend", " CLICK");
                    // A new Handler binds to the calling thread's looper, which is the main thread
                    // for a preference click.
                    new Handler().post(shareRunner);
                    return false;
                }
            });

            pref = findPreference("SaveData");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Log.e("SaveData", " CLICK");
                    new Handler().post(saveRunner);
                    return false;
                }
            });

            pref = findPreference("SaveTrg");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Log.e("ReadData", " CLICK");
                    new Handler().post(readRunner);
                    return false;
                }
            });

            pref = findPreference("AddTrg");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Log.e("prefAdd", " CLICK");
                    new Handler().post(addRunner);
                    return false;
                }
            });
        }
    }

    public static class MillsPreference extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_shkala);

            // The stored scale choice is converted to an int in onDestroy.
            bindPreference(findPreference("ShkalaMills"));
        }
    }

    public static class ColorPreference extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_color);

            bindPreference(findPreference("ColorStyle"));
            bindPreference(findPreference("MainWinMode"));

            // The app_ver category title shows the package version name and the device's
            // ANDROID_ID. A missing package entry only prints the stack trace.
            PreferenceCategory prf = (PreferenceCategory) findPreference("app_ver");
            try {
                String devId = Settings.Secure.getString(activity.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                prf.setTitle(getResources().getString(R.string.AppVer) + " " +
                        activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).versionName
                        + "\nID:" + devId);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), 0);
            int newMillNabor = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("ShkalaMills"
                    , "0"));
            prefs.edit().putInt(getResources().getString(R.string.PrefBDU), newMillNabor).commit();
            int newColorStyle = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("ColorStyle"
                    , "0"));
            prefs.edit().putInt(getResources().getString(R.string.PrefColor), newColorStyle).commit();
            int newMarkerStyle = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("MarkerStyle"
                    , "0"));
            prefs.edit().putInt(getResources().getString(R.string.MarkerPref), newMarkerStyle).commit();
            int newMapType = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("MapType"
                    , "0"));
            prefs.edit().putInt(getResources().getString(R.string.MapPref), newMapType).commit();
            int newMapGrid = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("MapsGrid"
                    , "0"));
            prefs.edit().putInt("MapGrid", newMapGrid).commit();
            int newMapService = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("MapsService"
                    , "0"));
            prefs.edit().putInt("MapService", newMapService).commit();
        } catch (Exception e) {
            Log.e("Convert Sett.Err.", e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        startTime = System.currentTimeMillis();
        mapTypePref = null;
        // The result is set to OK with the launching intent up front, so the caller gets OK
        // however the screen is left.
        setResult(RESULT_OK, getIntent());
        prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), 0);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTitle(getResources().getString(R.string.Settings));
        getActionBar().setIcon(R.mipmap.settings);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Main.defaultBackgroundColor));
        // Makes the first MapFolder binding passive, so opening the screen never launches the
        // folder picker.
        awaitingFolderPick = true;
        String selectedFolder = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("SelectedAtlasFolder", "");
        // The saved folder takes precedence, and the default OffLineMaps folder under
        // Main.appFolder is read otherwise. This way the atlas arrays are ready when MapPreference
        // applies the last service's entries.
        if (selectedFolder != null && !selectedFolder.isEmpty()) {
            loadAtlasFiles(selectedFolder);
        } else {
            loadAtlasFiles(Main.appFolder + "/OffLineMaps");
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
        if (!Main.largeScreen) getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        // Removes the padding of the list's parent so the list reaches the window edges.
        final ViewGroup vg = (ViewGroup) getListView().getParent();
        vg.setPadding(0, 0, 0, 0);
        getListView().setBackgroundColor(Color.argb(220, 130, 160, 30));
    }
}
