/*
 * Shows a dialog where the user types a latitude and a longitude, then centres the map there.
 * start() builds and shows a separate Dialog from the dialog_tile_download layout, sized to the
 * screen width, and makes this object the click listener of its two buttons. On Go, the latitude
 * field is checked before the longitude field; the first field that fails is flashed and the click
 * ends. When both fields pass, the map controller is centred on the point, the view is redrawn and
 * the dialog closes. Exit only closes the dialog.
 */
package app.offline;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

import app.torviNix.R;
import app.wgs.InputHelper;

/**
 * The atlas's "go to WGS-84" dialog, shaped like WgsToKrdDialog: the user enters a latitude and a
 * longitude and the atlas is centred there. Nothing is downloaded (the atlas runs without a data
 * connection). setMap must run before start.
 */
public class TileDownloadTask extends Dialog implements View.OnClickListener
{
    /**
     * Translucent light grey given to both fields, and passed to flashField each time a field
     * fails.
     */
    final int regularBackground = Color.argb(120, 230, 230, 230);
    Context context;
    /**
     * Made anew on every start() call; onClick dismisses it, so clicks rely on start having run.
     */
    Dialog dialog;
    EditText fieldLat;
    EditText fieldLng;
    ImageView btnExit;
    ImageView btnGo;
    MapView mapView;
    MapController mapController;
    int gravity = Gravity.CENTER;

    boolean portrait;
    int screenWidth;

    public TileDownloadTask(Context c, boolean portrait, int screenWidth)
    {
        super(c);
        context = c;
        this.portrait = portrait;
        this.screenWidth = screenWidth;
    }

    public void setMap(MapView mapView, MapController mapController)
    {
        this.mapView = mapView;
        this.mapController = mapController;
    }

    public void start()
    {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
        dialog.getWindow().setGravity(gravity);
        dialog.setCanceledOnTouchOutside(true);

        final View layoutDialog = getLayoutInflater().inflate(R.layout.dialog_tile_download, null);
        dialog.setContentView(layoutDialog);
        // Portrait takes 60% of the screen width and landscape 50%; a 1080 px portrait width gives
        // 648 px.
        if (portrait) layoutDialog.getLayoutParams().width = (int) (0.6 * screenWidth);
        else layoutDialog.getLayoutParams().width = (int) (0.5 * screenWidth);

        fieldLat = layoutDialog.findViewById(R.id.tdl_Lat);
        fieldLng = layoutDialog.findViewById(R.id.tdl_Lng);
        fieldLat.setBackgroundColor(regularBackground);
        fieldLng.setBackgroundColor(regularBackground);
        btnExit = layoutDialog.findViewById(R.id.tdl_Exit);
        btnExit.setOnClickListener(this);
        btnGo = layoutDialog.findViewById(R.id.tdl_Go);
        btnGo.setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tdl_Go:
                String latText = fieldLat.getText().toString().trim();
                // A lone sign would make parseDouble throw, so it is rejected together with an
                // empty field.
                if (latText.isEmpty() || latText.equals("-") || latText.equals("+"))
                {
                    InputHelper.flashField(fieldLat, regularBackground);
                    break;
                }
                double lat = Double.parseDouble(latText);
                // The bounds themselves are accepted: 90 and -90 pass, 90.5 is flashed.
                if (lat > 90 || lat < -90)
                {
                    InputHelper.flashField(fieldLat, regularBackground);
                    break;
                }
                String lngText = fieldLng.getText().toString().trim();
                // The longitude is read only after the latitude is valid, so at most one field is
                // flashed per click.
                if (lngText.isEmpty() || lngText.equals("-") || lngText.equals("+"))
                {
                    InputHelper.flashField(fieldLng, regularBackground);
                    break;
                }
                double lng = Double.parseDouble(lngText);
                // As in WgsToKrdDialog, -180..360 is accepted (signed or 0..360); the map takes
                // -180..180, so 330 becomes -30.
                if (lng > 360 || lng < -180)
                {
                    InputHelper.flashField(fieldLng, regularBackground);
                    break;
                }
                if (lng > 180)
                    lng -= 360;
                // GeoPoint takes latitude first, then the longitude already folded into -180..180.
                mapController.setCenter(new GeoPoint(lat, lng));
                // The map view is redrawn so the new centre shows at once.
                mapView.invalidate();
                dialog.dismiss();
                break;

            case R.id.tdl_Exit:
                dialog.dismiss();
                break;

            default:
                break;
        }
    }
}
