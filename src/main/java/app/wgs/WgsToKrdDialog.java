/*
 * Shows a dialog that converts a typed WGS84 latitude and longitude into either CK-42 or UTM grid
 * values, as chosen by a stored preference, and can copy the result into three caller-supplied
 * fields. The caller calls setOutputs and showDialog; Convert validates input, runs the converter
 * and keeps the result in the out_ fields, and Save later writes those fields out. The window
 * shown is a separate Dialog held in the dialog field, while this instance supplies the layout
 * inflater and click handling.
 */
package app.wgs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.torviNix.GeoPointConverter;
import app.torviNix.R;
import app.torviNix.UtmConverter;

public class WgsToKrdDialog extends Dialog implements View.OnClickListener
{
    /**
     * Background used for the input fields and restored after each error flash.
     */
    final int regularBackground = Color.argb(120, 230, 230, 230);
    Context context;
    Dialog dialog;
    EditText fieldLat;
    EditText fieldLng;
    ImageView btnExit;
    ImageView btnSave;
    ImageView btnConvert;
    TextView txtResult;

    int systemKrd;
    int prefDeltaX;
    int prefDeltaY;
    int gravity = Gravity.CENTER;
    /**
     * Last conversion result, reset to zero at the start of every Convert and read by Save.
     */
    int out_X;
    int out_Y;
    int out_Zone;
    int out_Pad;

    EditText targetX;
    EditText targetY;
    EditText targetZone;
    Spinner spnSC;

    boolean portrait;
    int screenWidth;

    public WgsToKrdDialog(Context c, boolean portrait, int screenWidth)
    {
        super(c);
        context = c;
        this.portrait = portrait;
        this.screenWidth = screenWidth;
    }

    /**
     * Without a focused view, a new unattached View is used, so its window token is null.
     */
    void hideSoftKeyboard()
    {
        View view = getCurrentFocus();
        if (view == null)
        {
            view = new View(context);
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showDialog()
    {
        // Settings are reread on each showDialog; SysKrd defaults to 1 and the two offsets default
        // to 0.
        systemKrd = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), Context.MODE_PRIVATE).getInt("SysKrd", 1);
        prefDeltaX = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), Context.MODE_PRIVATE).getInt("dX", 0);
        prefDeltaY = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), Context.MODE_PRIVATE).getInt("dY", 0);

        // 1. create dialog
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
        dialog.getWindow().setGravity(gravity);
        dialog.setCanceledOnTouchOutside(true);
        if (systemKrd == 1) dialog.setTitle("WGS84 -> CK-42");
        if (systemKrd == 2) dialog.setTitle("WGS84 -> UTM");

        // 2. setup layout for Dialog
        final View layoutDialog = getLayoutInflater().inflate(R.layout.dialog_wgs_to_krd, null);
        // Width is set after setContentView, since a view inflated with a null root has no layout
        // params until attached; a 1080 px screen gives 648 px in portrait and 540 px otherwise.
        dialog.setContentView(layoutDialog);

        //set layout dimensions
        if (portrait) layoutDialog.getLayoutParams().width = (int) (0.6 * screenWidth);
        else layoutDialog.getLayoutParams().width = (int) (0.5 * screenWidth);

        // 3. setup input fields
        fieldLat = layoutDialog.findViewById(R.id.wgs_Lat);
        fieldLng = layoutDialog.findViewById(R.id.wgs_Lng);
        fieldLat.setBackgroundColor(regularBackground);
        fieldLng.setBackgroundColor(regularBackground);

        // 4. setup buttons
        btnExit = layoutDialog.findViewById(R.id.wgs_Exit);
        btnExit.setOnClickListener(this);
        btnSave = layoutDialog.findViewById(R.id.wgs_Save);
        btnSave.setOnClickListener(this);
        btnConvert = layoutDialog.findViewById(R.id.wgs_Convert);
        btnConvert.setOnClickListener(this);

        // 5. setup preview
        txtResult = layoutDialog.findViewById(R.id.wgs_Rez);
        txtResult.setText("");

        dialog.show();
    }

    /**
     * Both color changes are posted to the main looper: the red tint next, then the regular
     * background 350 ms later.
     */
    void flashError(EditText field)
    {
        (new Handler(Looper.getMainLooper())).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (field != null)
                    field.setBackgroundColor(Color.argb(80, 255, 0, 0));
            }
        });

        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (field != null)
                    field.setBackgroundColor(regularBackground);
            }
        }, 350);
    }

    /**
     * Must be called before Save is tapped, because Save writes into these three fields.
     */
    public void setOutputs(EditText outX, EditText outZone, EditText outY, Spinner spnSC)
    {
        this.targetX = outX;
        this.targetZone = outZone;
        this.targetY = outY;
        this.spnSC = spnSC;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.wgs_Convert:
                txtResult.setText("");
                // Clearing the result first means a failed validation leaves zeros, so a later
                // Save writes 0000000, 00 and 000000.
                out_Zone = 0;
                out_Y = 0;
                out_X = 0;
                out_Pad = 0;

                // A lone sign is rejected before parsing along with empty text; each rejection
                // flashes the offending field and leaves the switch.
                if (fieldLat.getText().toString().trim().isEmpty() || fieldLat.getText().toString().trim().equals("-") || fieldLat.getText().toString().trim().equals("+"))
                {
                    flashError(fieldLat);
                    break;
                }
                float wgs_lat;
                try { wgs_lat = Float.parseFloat(fieldLat.getText().toString().trim()); }
                catch (NumberFormatException e) { flashError(fieldLat); break; }
                if (wgs_lat > 90 || wgs_lat < -90)
                {
                    flashError(fieldLat);
                    break;
                }

                if (fieldLng.getText().toString().trim().isEmpty() || fieldLng.getText().toString().trim().equals("-") || fieldLng.getText().toString().trim().equals("+"))
                {
                    flashError(fieldLng);
                    break;
                }
                float wgs_lng;
                try { wgs_lng = Float.parseFloat(fieldLng.getText().toString().trim()); }
                catch (NumberFormatException e) { flashError(fieldLng); break; }
                // Longitude accepts -180 to 360; negatives are shifted up by 360, so -30 becomes
                // 330 and every value passed on lies in 0 to 360.
                if (wgs_lng > 360 || wgs_lng < -180)
                {
                    flashError(fieldLng);
                    break;
                }
                double lng = wgs_lng;
                if (lng < 0)
                    lng += 360; // переводим

                // Any stored system below 2, not just 1, takes the CK-42 path; the converter's
                // boolean argument is true only when systemKrd is not 1.
                if (systemKrd < 2)
                {
                    GeoPointConverter converter = new GeoPointConverter(wgs_lat, lng, (systemKrd != 1), prefDeltaX, prefDeltaY);
                    converter.convert();
                    out_X = converter.northing;
                    // Only the last six easting digits are kept, with the zone shown separately;
                    // an easting of 7412345 keeps 412345.
                    out_Y = converter.easting % 1000000;
                    out_Zone = converter.zone;

                    txtResult.setText(String.format("CK-42\nX:%07d Y: %02d %06d", converter.northing, converter.zone, converter.easting % 1000000));
                }
                else if (systemKrd == 2)
                {
                    UtmConverter converter = new UtmConverter(wgs_lat, lng);
                    // A failed UTM conversion is reported on the latitude field and leaves the
                    // outputs at zero.
                    if (!converter.convert())
                    {
                        flashError(fieldLat);
                        break;
                    }
                    // Rounded to the metre, as the atlas shows a tap's UTM.
                    out_X = (int) (converter.northing + 0.5);
                    // Adding 0.5 before truncating rounds half up for positive values, so 412345.5
                    // becomes 412346.
                    out_Y = (int) (converter.easting + 0.5);
                    out_Zone = converter.zone;

                    txtResult.setText(String.format("UTM\nN:%07d E: %02d%s %06d", out_X, out_Zone, converter.zoneLetter, out_Y));
                }

                break;

            case R.id.wgs_Save:
                // Zero-padded to 7, 2 and 6 digits, so zone 5 is written as 05.
                targetX.setText(String.format("%07d", out_X));
                targetZone.setText(String.format("%02d", out_Zone));
                targetY.setText(String.format("%06d", out_Y));
                dialog.dismiss();
                hideSoftKeyboard();
                break;

            // Exit discards any converted result without touching the target fields.
            case R.id.wgs_Exit:
                dialog.dismiss();
                hideSoftKeyboard();
                break;

            default:
                break;
        }
    }
}
