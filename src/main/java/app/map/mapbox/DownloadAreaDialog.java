/*
 * Collects a name and a zoom range for downloading the visible map area. The constructor only
 * stores sizes and zoom limits. showDialog builds and shows a separate Dialog that holds the name
 * field, the Cancel, Clear and Save controls and a two-thumb integer seekbar spanning minZoom to
 * maxZoom. Seekbar moves rewrite the Min and Max labels through valueChanged. onClick either
 * clears the name, dismisses, or dismisses and hands the trimmed name and chosen range to
 * saveListener. showDialog must run before any click or seekbar event, because it assigns the view
 * fields those handlers use.
 */
package app.map.mapbox;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.BubbleThumbRangeSeekbar;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import app.torviNix.Main;
import app.torviNix.R;

public class DownloadAreaDialog extends Dialog implements View.OnClickListener, OnRangeSeekbarChangeListener {

    /**
     * The window actually shown, created anew by each showDialog call and dismissed by onClick;
     * this instance itself is only used for its layout inflater.
     */
    Dialog dialog;
    Context context;
    /**
     * Base width from which showDialog derives the panel and button widths.
     */
    int dialogWidth;
    EditText nameInput;
    BubbleThumbRangeSeekbar zoomSeekbar;
    TextView maxZoomLabel;
    TextView minZoomLabel;
    TextView zoomLabel;
    int mapWidth;
    private OnSaveListener saveListener;
    boolean largeScreen;
    int baseZoom;
    /**
     * Upper and lower bounds of the seekbar, also shown in the labels until the user moves a
     * thumb.
     */
    int maxZoom;
    int minZoom;
    /**
     * Placement of the shown window, applied in showDialog before it is displayed.
     */
    int gravity = Gravity.CENTER;

    public DownloadAreaDialog(Context context, boolean largeScreen, int dialogWidth, int baseZoom,
                              int maxZoom, int minZoom, int mapWidth) {
        super(context);
        this.context = context;
        this.largeScreen = largeScreen;
        this.dialogWidth = dialogWidth;
        this.mapWidth = mapWidth;
        this.baseZoom = baseZoom;
        this.maxZoom = maxZoom;
        this.minZoom = minZoom;
    }

    @Override
    public void valueChanged(Number minValue, Number maxValue) {
        maxZoomLabel.setText(String.format("Max - %d", maxValue));
        minZoomLabel.setText(String.format("Min - %d", minValue));
    }


    public void setSaveListener(OnSaveListener listener) {
        saveListener = listener;
    }


    public void showDialog() {


        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#aa82a01e")));
        dialog.getWindow().setGravity(gravity);

        // Taps outside the window do not dismiss it, so a stray touch cannot lose the typed name.
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_arrea, null);
        dialog.setContentView(dialogView);
        // The panel takes 66% of dialogWidth on a large screen and 85% otherwise: 1000 gives 660
        // or 850.
        if (largeScreen)
            dialogView.findViewById(R.id.dlgDA_ML).getLayoutParams().width = (int) (dialogWidth * 0.66);
        else
            dialogView.findViewById(R.id.dlgDA_ML).getLayoutParams().width = (int) (dialogWidth * 0.85);

        TextView title = dialogView.findViewById(R.id.dlgRen_Title);
        title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
        title.setTextColor(Color.RED);
        title.setTextSize(17.0F);
        // The title size follows the global Main.largeScreen flag, not the largeScreen value
        // passed to the constructor.
        if (!Main.largeScreen)
            title.setTextSize(14.0F);
        title.setText(context.getResources().getString(R.string.LoadVisibleArrea).toUpperCase());

        dialogView.findViewById(R.id.dlgRen_subL1).setBackgroundColor(Color.RED);

        nameInput = dialogView.findViewById(R.id.dlgRen_Edit);
        nameInput.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
        ImageView removeText = dialogView.findViewById(R.id.dlgRen_btClear);
        removeText.setBackground(new ColorDrawable(Color.GRAY));
        removeText.setOnClickListener(this);
        nameInput.setHintTextColor(Color.DKGRAY);
        nameInput.setHint(context.getResources().getString(R.string.ArreaName));
        // The name starts empty on every showDialog call.
        nameInput.setText("");

        Button bt_Cancel = dialogView.findViewById(R.id.dlgRen_btCancel);
        bt_Cancel.setOnClickListener(this);
        bt_Cancel.setTextColor(Color.WHITE);
        bt_Cancel.setText(context.getResources().getString(R.string.Cancel));

        Button bt_Save = dialogView.findViewById(R.id.dlgRen_btSave);
        bt_Save.setOnClickListener(this);
        bt_Save.setTextColor(Color.WHITE);
        bt_Save.setText(context.getResources().getString(R.string.Download));


        maxZoomLabel = dialogView.findViewById(R.id.dlgRen_MaxZoom);
        minZoomLabel = dialogView.findViewById(R.id.dlgRen_MinZoom);
        zoomLabel = dialogView.findViewById(R.id.dlgRen_LabelZoom);
        maxZoomLabel.setTextColor(Color.parseColor("#aaff0000"));
        minZoomLabel.setTextColor(Color.parseColor("#aaff0000"));
        zoomLabel.setTextColor(Color.parseColor("#77ff0000"));
        // Labels start at the full range passed in; valueChanged replaces them once a thumb moves.
        maxZoomLabel.setText(String.format("Max - %d", maxZoom));
        minZoomLabel.setText(String.format("Min - %d", minZoom));

        zoomSeekbar = dialogView.findViewById(R.id.dlgRen_ZoomSeekbar);
        zoomSeekbar.setRightThumbColor(Color.parseColor("#aaff0000"));
        zoomSeekbar.setLeftThumbColor(Color.parseColor("#aaff0000"));
        zoomSeekbar.setBarHighlightColor(Color.parseColor("#77ff0000"));
        zoomSeekbar.setDataType(CrystalRangeSeekbar.DataType.INTEGER);
        // With the INTEGER data type and steps of 1, each thumb stops on whole zoom levels, so min
        // 10 and max 16 offer seven levels.
        zoomSeekbar.setMaxValue(maxZoom).setMinValue(minZoom);
        zoomSeekbar.setSteps(1.0F);
        zoomSeekbar.setOnRangeSeekbarChangeListener(this);


        // Each button takes 25% of dialogWidth on a large screen and 35% otherwise: 1000 gives 250
        // or 350 per button.
        if (largeScreen) {
            bt_Cancel.getLayoutParams().width = (int) (dialogWidth * 0.25);
            bt_Save.getLayoutParams().width = (int) (dialogWidth * 0.25);
        } else {
            bt_Cancel.getLayoutParams().width = (int) (dialogWidth * 0.35);
            bt_Save.getLayoutParams().width = (int) (dialogWidth * 0.35);
            bt_Cancel.setTextSize(14.0F);
            bt_Save.setTextSize(14.0F);
        }

        dialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlgRen_btClear:
                nameInput.setText("");
                break;
            case R.id.dlgRen_btCancel:
                dialog.dismiss();
                break;
            case R.id.dlgRen_btSave:
                dialog.dismiss();
                saveListener.onSave(nameInput.getText().toString().trim(),
                        zoomSeekbar.getSelectedMinValue().intValue(),
                        zoomSeekbar.getSelectedMaxValue().intValue());
                break;
        }
    }

    /**
     * Receiver of the chosen area; note the parameter order is minimum zoom before maximum.
     */
    public interface OnSaveListener {
        void onSave(String name, int minZoom, int maxZoom);
    }
}
