/*
 * Moves the stored point list between the app's private SharedPreferences file and a user-chosen
 * file, either as space-separated text lines or as XML, depending on the DataFormat preference. A
 * caller builds a manager with the direction, the add-or-replace mode and the path, then calls
 * transferPoints. Text transfers run at once on the calling thread, while XML transfers are handed
 * to an AsyncTask that shows a spinner. Imports fill the imported* lists, optionally load the
 * stored list into the second set of lists, combine the two with mergeImported and write the
 * result back with savePoints. Points live under indexed keys such as Name0, X0 and Lat0, plus a
 * count key.
 */
package app.torviNix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import app.geo.GaussKrugerPoint;
import app.geo.Sk42ToWgsConverter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class PointListManager {
    Context context;
    boolean writeMode = true;
    int transferMode = 0;          // 0 - добавление точек к существующим, иначе - замена существующих точек на загруженные
    String filePath = "";
    /**
     * Text lines longer than this, measured after trimming, are skipped entirely when reading.
     */
    final int maxLineLength = 80;
    /**
     * Every write back to preferences stops at this many points, so imported points beyond the cap
     * are dropped.
     */
    final int maxPoints = Activity_PointList.maxPoints;
    /**
     * Loaded from the "dX" and "dY" preferences by loadOffsets and passed to every
     * GaussKrugerPoint built during an import.
     */
    int offsetX = 0;
    int offsetY = 0;

    /**
     * Parallel lists for points parsed from a file: index i in every one of the eight lists
     * describes the same point, so they must always grow together.
     */
    ArrayList<String> importedNames = null;
    ArrayList<String> importedX = null;
    ArrayList<String> importedZ = null;
    ArrayList<String> importedY = null;
    ArrayList<String> importedH = null;
    ArrayList<Float> importedLats = null;
    ArrayList<Float> importedLngs = null;
    ArrayList<Integer> importedImages = null;

    /**
     * Parallel lists holding the stored point list; loadPoints fills them, mergeImported appends
     * the imports, and savePoints writes them back.
     */
    ArrayList<String> names = null;
    ArrayList<String> xValues = null;
    ArrayList<String> zValues = null;
    ArrayList<String> yValues = null;
    ArrayList<String> hValues = null;
    ArrayList<Float> lats = null;
    ArrayList<Float> lngs = null;
    ArrayList<Integer> images = null;

    // true - формат XML, иначе текстовый формат
    boolean useXmlFormat = false;

    /**
     * Scratch fields for the text reader; they are reset to empty at the start of each line, so a
     * field missing from a line never keeps the previous line's value.
     */
    String xValue, zValue, yValue, hValue, nameValue;


    /**
     * Offsets and the data format are read once here, so preference changes made after
     * construction are not seen by this instance.
     */
    PointListManager(Context conx, boolean wMode, int tMode, String fPath) {
        context = conx;
        writeMode = wMode;
        transferMode = tMode;
        filePath = fPath;
        loadOffsets();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Any stored value other than "0" selects XML; a missing key falls back to "0", which
        // means text.
        useXmlFormat = !pref.getString("DataFormat", "0").equals("0");
    }

    /**
     * Appends the imported points to the stored lists, renaming clashes first. Both sets of lists
     * must have been created by clearLists and filled beforehand.
     */
    private void mergeImported() {
        // поиск точек с одинаковыми именами и переименовывание импортируемых точек
        for (int e = 0; e < importedNames.size(); e++) {
            for (int ee = 0; ee < names.size(); ee++) {
                if (importedNames.get(e).equals(names.get(ee))) {
                    importedNames.set(e, importedNames.get(e) + " (2)");
                    break;
                }
            }
        }
        // объединение списков
        for (int i = 0; i < importedNames.size(); i++) {
            names.add(importedNames.get(i));
            xValues.add(importedX.get(i));
            zValues.add(importedZ.get(i));
            yValues.add(importedY.get(i));
            hValues.add(importedH.get(i));
            lats.add(importedLats.get(i));
            lngs.add(importedLngs.get(i));
            images.add(importedImages.get(i));
        }
    }

    /**
     * Replaces all sixteen lists with fresh empty ones. This must run before loadPoints or any
     * import, because those only add to the lists and the fields start out null.
     */
    private void clearLists() {
        importedNames = new ArrayList<>();
        importedX = new ArrayList<>();
        importedZ = new ArrayList<>();
        importedY = new ArrayList<>();
        importedH = new ArrayList<>();
        importedLngs = new ArrayList<>();
        importedLats = new ArrayList<>();
        importedImages = new ArrayList<>();
        importedNames.clear();
        importedX.clear();
        importedZ.clear();
        importedY.clear();
        importedH.clear();
        importedLats.clear();
        importedLngs.clear();

        names = new ArrayList<>();
        xValues = new ArrayList<>();
        zValues = new ArrayList<>();
        yValues = new ArrayList<>();
        hValues = new ArrayList<>();
        lngs = new ArrayList<>();
        lats = new ArrayList<>();
        images = new ArrayList<>();
        names.clear();
        xValues.clear();
        zValues.clear();
        yValues.clear();
        hValues.clear();
        lats.clear();
        lngs.clear();
    }

    /**
     * Prints six decimals with two spaces between latitude and longitude, e.g. 55.7512345, 37.6
     * gives "55.751235  37.600000". Commas are turned into dots because String.format follows the
     * default locale, which may use a comma as the decimal separator.
     */
    private String formatLatLng(LatLng latLng) {
        return (String.format("%.6f", latLng.latitude) + "  " + String.format("%.6f", latLng.longitude)).replace(",", ".");
    }

    /**
     * Appends the stored points to the working lists, reading the count key and then the keys
     * Name0, X0 and so on up to count-1. Missing keys give empty strings, 0.0f, or image 0.
     */
    private void loadPoints(SharedPreferences localPref) {
        int ptCount = localPref.getInt(context.getResources().getString(R.string.Points), 0);
        for (int i = 0; i < ptCount; i++) {
            names.add(localPref.getString(String.format("Name%d", i), ""));
            xValues.add(localPref.getString(String.format("X%d", i), ""));
            zValues.add(localPref.getString(String.format("Z%d", i), ""));
            yValues.add(localPref.getString(String.format("Y%d", i), ""));
            hValues.add(localPref.getString(String.format("H%d", i), ""));
            lats.add(localPref.getFloat(String.format("Lat%d", i), 0.0f));
            lngs.add(localPref.getFloat(String.format("Lng%d", i), 0.0f));
            images.add(localPref.getInt(String.format("Img%d", i), 0));
        }
    }

    /**
     * Rewrites the working lists to preferences starting at index 0, then stores the count. Keys
     * left over from a longer earlier list stay in the file but lie past the new count, so
     * loadPoints never reads them.
     */
    private void savePoints(SharedPreferences localPref) {
        if (localPref == null) {
            return;
        }
        SharedPreferences.Editor sPref = localPref.edit();
        int ptCount = 0;
        if (sPref != null) {
            // ptCount always equals i here, so points are renumbered without gaps and the loop
            // stops at maxPoints even if the lists are longer.
            for (int i = 0; i < names.size() && i < maxPoints; i++) {
                sPref.putString(String.format("Name%d", ptCount), names.get(i));
                // Each commit writes synchronously, which is why this method and the replace
                // branch below run on the calling thread or inside the background task.
                sPref.commit();
                sPref.putString(String.format("X%d", ptCount), xValues.get(i));
                sPref.commit();
                sPref.putString(String.format("Z%d", ptCount), zValues.get(i));
                sPref.commit();
                sPref.putString(String.format("Y%d", ptCount), yValues.get(i));
                sPref.commit();
                sPref.putString(String.format("H%d", ptCount), hValues.get(i));
                sPref.commit();
                sPref.putFloat(String.format("Lat%d", ptCount), lats.get(i));
                sPref.commit();
                sPref.putFloat(String.format("Lng%d", ptCount), lngs.get(i));
                sPref.commit();
                sPref.putInt(String.format("Img%d", ptCount), images.get(i));
                sPref.commit();
                ptCount++;
            }
        }
        // The count is written last, after all indexed entries.
        sPref.putInt(context.getResources().getString(R.string.Points), ptCount);
        sPref.commit();
    }

    /**
     * Dispatches on writeMode and useXmlFormat, so exactly one of the four branches below runs.
     * The two text branches finish before returning, while the two XML branches only start a task
     * and return at once.
     */
    void transferPoints() {
        // выполняется  в потоке UI
        SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), context.MODE_PRIVATE);
        File fPath = new File(filePath);
        String content;


        if (writeMode && !useXmlFormat) {
            // запись точек в файл.
            int ptCount = 0;
            try {
                // createNewFile returns false when the file already exists, which is fine here.
                // FileWriter then truncates it, so the export replaces the old content rather than
                // appending.
                fPath.createNewFile();
                if (!fPath.exists()) {
                    return;
                }
                FileWriter fw = new FileWriter(fPath.getAbsoluteFile());
                BufferedWriter bw = new BufferedWriter(fw);
                // The header line starts with '#', which the text reader skips.
                content = "# " + context.getResources().getString(R.string.my_app_name) + System.getProperty("line.separator");
                ptCount = pref.getInt(context.getResources().getString(R.string.Points), 0);
                for (int i = 0; i < ptCount; i++) {
                    // Spaces in names become underscores because the reader splits lines on single
                    // spaces. Only Name, X, Z, Y and H are written; latitude, longitude and image
                    // index are recomputed or reset on import.
                    content += "Name:" + pref.getString(String.format("Name%d", i), "").replace(" ", "_") + " ";
                    content += "X:" + pref.getString(String.format("X%d", i), "") + " ";
                    content += "Z:" + pref.getString(String.format("Z%d", i), "") + " ";
                    content += "Y:" + pref.getString(String.format("Y%d", i), "") + " ";
                    content += "H:" + pref.getString(String.format("H%d", i), "") + " ";
                    content += System.getProperty("line.separator");
                }
                bw.write(content.toCharArray());
                bw.close();

            } catch (IOException e) {
                Toast.makeText(context.getApplicationContext(), "Error writing: " + e.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(context.getApplicationContext(), String.format("%s -  %d", context.getResources().getString(R.string.Saved), ptCount), Toast.LENGTH_SHORT).show();
        }

        if (!writeMode && !useXmlFormat) {
            // чтение точек из файла
            // загрузка строк с кординатами в список
            List<String> pointLines = new ArrayList<String>();
            try {
                BufferedReader br = new BufferedReader(new FileReader(filePath));
                String line;
                while ((line = br.readLine()) != null) {
                    // A line is kept only if, after trimming, it is non-empty, does not start with
                    // '#', and is at most maxLineLength characters long.
                    if (!line.trim().isEmpty() && line.trim().charAt(0) != '#' && (line.trim().length() <= maxLineLength)) {
                        pointLines.add(line);
                    }
                }
                br.close();
            } catch (Exception e) {
                System.err.format("Err: reading '%s'.", filePath);
                e.printStackTrace();
                Toast.makeText(context.getApplicationContext(), "Error reading: " + e.toString(), Toast.LENGTH_SHORT).show();
                return;
            }

            // The file is read fully before the lists are reset, so a read error leaves the
            // previous list contents untouched.
            clearLists();

            int Xi = 0;
            int Yi = 0;
            int Zi = 0;
            int lineCount = pointLines.size();
            int readCounter = 0;
            Float lat = 0.0f, lng = 0.0f;
            GaussKrugerPoint gPoint;
            Sk42ToWgsConverter wgsConverter;

            // заполнение списков с параметрами точек
            for (int l = 0; l < lineCount; l++) {
                xValue = zValue = yValue = hValue = nameValue = "";
                // Each token is matched by the first prefix it contains, in the order Name, X, Z,
                // Y, H. For example, "Name:Well_3 X:6065123.7 Z:12 Y:4412345 H:150" sets all five
                // fields. A later token with the same prefix overwrites an earlier one, and a bare
                // prefix with no value is ignored.
                String[] buf = pointLines.get(l).split(" ");
                for (int i = 0; i < buf.length; i++) {
                    if (buf[i].contains("Name:")) {
                        buf[i] = buf[i].replace("Name:", " ").trim();
                        if (buf[i].length() > 0) {
                            nameValue = buf[i];
                        }
                        continue;
                    }
                    if (buf[i].contains("X:")) {
                        buf[i] = buf[i].replace("X:", " ").trim();
                        if (buf[i].length() > 0) {
                            xValue = buf[i];
                        }
                        continue;
                    }
                    if (buf[i].contains("Z:")) {
                        buf[i] = buf[i].replace("Z:", " ").trim();
                        if (buf[i].length() > 0) {
                            zValue = buf[i];
                        }
                        continue;
                    }
                    if (buf[i].contains("Y:")) {
                        buf[i] = buf[i].replace("Y:", " ").trim();
                        if (buf[i].length() > 0) {
                            yValue = buf[i];
                        }
                        continue;
                    }
                    if (buf[i].contains("H:")) {
                        buf[i] = buf[i].replace("H:", " ").trim();
                        if (buf[i].length() > 0) {
                            hValue = buf[i];
                        }
                        continue;
                    }
                }
                // A line becomes a point only with a name, X and Y present; Z and H may be empty.
                if (nameValue.length() > 0 && xValue.length() > 0 && yValue.length() > 0) {
                    boolean convert = true;
                    try {
                        // Values are parsed as floats and truncated toward zero, e.g. "6065123.7"
                        // becomes 6065123.
                        Xi = (int) Float.parseFloat(xValue);
                        Yi = (int) Float.parseFloat(yValue);
                        if (zValue.length() > 0) {
                            Zi = (int) Float.parseFloat(zValue);
                        } else {
                            Zi = 0;
                        }
                        // Z values above 60 or below 0 become 0, so "Z:75" gives no conversion and
                        // a 0,0 position.
                        if (Zi > 60) {
                            Zi = 0;
                        }
                        if (Zi < 0) {
                            Zi = 0;
                        }
                    } catch (Exception ex) {
                        Toast.makeText(context.getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                        convert = false;
                    }

                    // Conversion happens only when parsing succeeded and Z ended up greater than
                    // 0. It goes through GaussKrugerPoint and then Sk42ToWgsConverter, and wgsX
                    // and wgsY are taken as latitude and longitude.
                    if (convert && Zi > 0) {
                        // конвертация в широту/долготу
                        gPoint = new GaussKrugerPoint(Xi, Zi, Yi, true, offsetX, offsetY);
                        gPoint.convertToGeo();
                        wgsConverter = new Sk42ToWgsConverter(gPoint.latitude, gPoint.longitude);
                        wgsConverter.convertToWgs();
                        lat = (float) wgsConverter.wgsX;
                        lng = (float) wgsConverter.wgsY;
                    } else {
                        lat = 0.f;
                        lng = 0.f;
                    }
                    importedNames.add(nameValue);
                    importedX.add(xValue);
                    importedZ.add(zValue);
                    importedY.add(yValue);
                    importedH.add(hValue);
                    importedLats.add(lat);
                    importedLngs.add(lng);
                    // Imported text points always get image index 0.
                    importedImages.add(0);
                    readCounter++;

                }
            }
            // Add mode loads the stored list, merges the imports into it and saves the result. The
            // toast reports readCounter, which can exceed the number actually saved once maxPoints
            // is reached.
            if (transferMode == 0) {
                // загрузка точек из файлов в существующий список
                loadPoints(pref);
                mergeImported();
                savePoints(pref);
                Toast.makeText(context.getApplicationContext(), String.format("%s -  %d", context.getResources().getString(R.string.Added), readCounter), Toast.LENGTH_SHORT).show();
            } else {
                // Replace mode writes the imported lists straight over the stored indices, without
                // loading or merging.
                if (pref == null) {
                    return;
                }
                SharedPreferences.Editor sPref = pref.edit();
                if (sPref != null) {
                    for (int i = 0; i < readCounter && i < maxPoints; i++) {
                        sPref.putString(String.format("Name%d", i), importedNames.get(i));
                        sPref.commit();
                        sPref.putString(String.format("X%d", i), importedX.get(i));
                        sPref.commit();
                        sPref.putString(String.format("Z%d", i), importedZ.get(i));
                        sPref.commit();
                        sPref.putString(String.format("Y%d", i), importedY.get(i));
                        sPref.commit();
                        sPref.putString(String.format("H%d", i), importedH.get(i));
                        sPref.commit();
                        sPref.putFloat(String.format("Lat%d", i), importedLats.get(i));
                        sPref.commit();
                        sPref.putFloat(String.format("Lng%d", i), importedLngs.get(i));
                        sPref.commit();
                        sPref.putInt(String.format("Img%d", i), importedImages.get(i));
                        sPref.commit();
                    }
                }
                // The count is capped to match the loop above, e.g. 600 read points with a cap of
                // 500 store a count of 500.
                sPref.putInt(context.getResources().getString(R.string.Points), Math.min(readCounter, maxPoints));
                sPref.commit();
                Toast.makeText(context.getApplicationContext(), String.format("%s -  %d", context.getResources().getString(R.string.Readed), readCounter), Toast.LENGTH_SHORT).show();
            }

        }


        // The XML export runs asynchronously, so this method returns before the file is written
        // and the task shows its own result toast.
        if (writeMode && useXmlFormat) {
            new XmlExportTask().execute();
        }


        if (!writeMode && useXmlFormat) {
            if (transferMode == 0) {
                // The lists are reset on the UI thread before execute, so the background task
                // always starts from empty lists.
                clearLists();
                new XmlImportTask(true).execute();
            } else {
                clearLists();
                new XmlImportTask(false).execute();
            }
        }

    }

    /**
     * Returns the whole file as one string, or null if opening or reading fails. Bytes are read
     * one at a time into a memory buffer.
     */
    public String readXmlFile(String filePath) {
        File file = new File(filePath);
        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (IOException e) {
            Log.e("XmlFromFile Err0", filePath + " " + e.toString());
            return null;
        }

        int ch;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            ch = is.read();
            while (ch != -1) {
                buffer.write(ch);
                ch = is.read();
            }

            is.close();
            // ByteArrayOutputStream.toString() decodes with the platform default charset.
            return buffer.toString();
        } catch (IOException e) {
            Log.e("XmlFromFile Err1", filePath + " " + e.toString());
            return null;
        }
    }


    /**
     * Writes the stored points to an XML file on a background thread, with a blocking spinner
     * shown from onPreExecute until onPostExecute.
     */
    private class XmlExportTask extends AsyncTask<Void, Integer, String> {

        FileOutputStream fos;
        String message = "";
        String filePath;
        ProgressDialog progressDialog;
        int ptCount;

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground. Any exception text saved in message
            // there turns into an error toast.
            progressDialog.dismiss();
            if (!message.isEmpty()) {
                Toast.makeText(context.getApplicationContext(), "Error writing: " + message, Toast.LENGTH_SHORT).show();
            } else if (filePath != null) {
                Toast.makeText(context.getApplicationContext(), String.format("%s -  %d", context.getResources().getString(R.string.Saved), ptCount), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until the export finishes.
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(context.getResources().getString(R.string.DataSaving));
            progressDialog.setMessage("");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            message = "";


        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), context.MODE_PRIVATE);
                if (sharedPref == null) {
                    return "";
                }

                // The outer path is copied here, and a non-null value tells onPostExecute that the
                // export got past the preferences check.
                filePath = PointListManager.this.filePath;
                fos = new FileOutputStream(filePath);
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(fos, "UTF-8");
                serializer.startDocument(null, true);
                // Indentation is a serializer feature switched on after startDocument, so each
                // point lands on its own indented line.
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                // The header comment holds the app name and the local time of export.
                serializer.comment(context.getResources().getString(R.string.my_app_name)   + "  " + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(System.currentTimeMillis())));

                serializer.startTag(null, "data");

                //сохранять метки
                ptCount = sharedPref.getInt(context.getResources().getString(R.string.Points), 0);
                for (int i = 0; i < ptCount; i++) {
                    serializer.startTag(null, "point");
                    serializer.attribute(null, "name", sharedPref.getString(String.format("Name%d", i), "").replace(" ", "_"));
                    serializer.attribute(null, "X", sharedPref.getString(String.format("X%d", i), ""));
                    // Z and H are written only when non-empty, so the importer gets null for them
                    // and skips conversion when Z is missing.
                    if (!sharedPref.getString(String.format("Z%d", i), "").isEmpty()) {
                        serializer.attribute(null, "Z", sharedPref.getString(String.format("Z%d", i), ""));
                    }
                    serializer.attribute(null, "Y", sharedPref.getString(String.format("Y%d", i), ""));
                    if (!sharedPref.getString(String.format("H%d", i), "").isEmpty()) {
                        serializer.attribute(null, "H", sharedPref.getString(String.format("H%d", i), ""));
                    }
                    float lat = sharedPref.getFloat(String.format("Lat%d", i), 0.0f);
                    float lng = sharedPref.getFloat(String.format("Lng%d", i), 0.0f);
                    // A value of 0 for either coordinate counts as "no position", and the LatLng
                    // attribute is then left out.
                    if (lat!=0 && lng!=0) {
                        serializer.attribute(null, "LatLng", formatLatLng(new LatLng(lat, lng)));
                    }
                    // The image index is written whenever it is zero or positive, which includes
                    // the default 0 for a missing key.
                    if (sharedPref.getInt(String.format("Img%d", i), 0) >= 0) {
                        serializer.attribute(null, "img", "" + sharedPref.getInt(String.format("Img%d", i), 0));
                    }
                    serializer.endTag(null, "point");
                }

                serializer.endTag(null, "data");
                serializer.endDocument();
                serializer.flush();
                fos.close();

            } catch (Exception e) {
                Log.e("Task_ExportToXml  Err.", e.toString());
                message = e.toString();
            }
            return "";
        }
    }

    /**
     * Reads points from an XML file on a background thread and then either adds them to the stored
     * list or replaces it, depending on addMode.
     */
    private class XmlImportTask extends AsyncTask<Void, Integer, String> {
        boolean addMode = false;
        String message = "";
        String filePath;
        ProgressDialog progressDialog;
        int importedCount = 0;

        /**
         * true merges with the stored points, while false replaces them.
         */
        XmlImportTask(boolean addToList) {
            addMode = addToList;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            if (!message.isEmpty()) {
                Toast.makeText(context.getApplicationContext(), "Error reading: " + message, Toast.LENGTH_SHORT).show();
                return;
            }
            // The two success toasts differ only in their label, and both report importedCount.
            if (filePath != null && addMode) {
                Toast.makeText(context.getApplicationContext(), String.format("%s -  %d", context.getResources().getString(R.string.Added), importedCount), Toast.LENGTH_SHORT).show();
            }
            if (filePath != null && !addMode) {
                Toast.makeText(context.getApplicationContext(), String.format("%s -  %d", context.getResources().getString(R.string.Readed), importedCount), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(context.getResources().getString(R.string.ReadData));
            progressDialog.setMessage("");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            message = "";
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), context.MODE_PRIVATE);
                if (sharedPref == null) {
                    return "";
                }

                filePath = PointListManager.this.filePath;
                //reading full file
                String fileText = readXmlFile(filePath);
                //file into stringreader
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                // When readXmlFile returns null, constructing the StringReader throws, and the
                // outer catch reports it as a read error.
                parser.setInput(new StringReader(fileText));


                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    // getName is non-null only for tag events, and it is used only in the
                    // START_TAG case.
                    String tagname = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (tagname.equals("point")) {

                                try {
                                    String pointName = parser.getAttributeValue(null, "name");
                                    // X and Y are required: a missing attribute makes replace
                                    // throw, the per-point catch skips that point, and nothing has
                                    // been added yet. Commas in X and Y become dots so
                                    // Float.parseFloat accepts them.
                                    String x = parser.getAttributeValue(null, "X").replace(",", ".");
                                    String y = parser.getAttributeValue(null, "Y").replace(",", ".");
                                    String z = parser.getAttributeValue(null, "Z");
                                    String h = parser.getAttributeValue(null, "H");
                                    String img = parser.getAttributeValue(null, "img");
                                    // The LatLng attribute written by the export is not read.
                                    // Latitude and longitude are recomputed below from X, Z and Y.
                                    importedCount++;
                                    importedNames.add(pointName);
                                    importedX.add(x);
                                    importedZ.add(z);
                                    importedY.add(y);
                                    importedH.add(h);
                                    int imgIndex = 0;
                                    if (img != null && !img.isEmpty()) {
                                        imgIndex = Integer.parseInt(img);
                                    }
                                    importedImages.add(imgIndex);

                                    Float lat = 0.0f, lng = 0.0f;
                                    // Conversion needs a non-empty Z as well as X and Y, and uses
                                    // the same truncate-then-convert steps as the text reader.
                                    // Without Z, the point keeps 0,0.
                                    if (z != null && !z.isEmpty() && !x.isEmpty() && !y.isEmpty()) {
                                        // конвертация в широту/долготу
                                        GaussKrugerPoint gPoint = new GaussKrugerPoint((int) Float.parseFloat(x), (int) Float.parseFloat(z), (int) Float.parseFloat(y), true, offsetX, offsetY);
                                        gPoint.convertToGeo();
                                        Sk42ToWgsConverter wgsConverter = new Sk42ToWgsConverter(gPoint.latitude, gPoint.longitude);
                                        wgsConverter.convertToWgs();
                                        lat = (float) wgsConverter.wgsX;
                                        lng = (float) wgsConverter.wgsY;
                                    }
                                    importedLats.add(lat);
                                    importedLngs.add(lng);

                                } catch (Exception e) {
                                    Log.e("XML point import", e.toString());
                                }
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
                // Stored points are loaded only in add mode. In replace mode the working lists are
                // still empty from clearLists, so mergeImported just copies the imports and
                // savePoints overwrites the stored list.
                if (addMode) {
                    loadPoints(sharedPref);
                }
                mergeImported();
                savePoints(sharedPref);
            } catch (Exception e) {
                Log.e("Task_ExportToXml  Err.", e.toString());
                message = e.toString();
            }
            return "";
        }
    }

    /**
     * Reads the grid offsets used for every Gauss-Kruger conversion, with 0 when the keys are
     * absent. The constructor calls this before any transfer.
     */
    void loadOffsets() {
        SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), context.MODE_PRIVATE);
        offsetX = pref.getInt("dX", 0);
        offsetY = pref.getInt("dY", 0);
    }
}
