/*
 * Computes the range to an object of known height from the angle it covers in mils, then copies
 * the rounded range into a TextView supplied by the caller. buildDialog() inflates the layout,
 * links the clear, back and calculate images to onClick(), and shows a separate inner Dialog. The
 * calculate branch checks both fields and converts mils to radians, counting divisions times 100
 * mils per circle. It then sets range = height / tan(angle).
 */
package app.torviNix;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.wgs.InputHelper;

public class OpticRangeDialog extends Dialog implements View.OnClickListener {
    //constructor vars
    Context context;
    TextView targetView;
    int screenWidth;
    int screenHeight;
    int divisions;
    /**
     * Semi-transparent light gray used for both input fields and passed to InputHelper.flashField
     * with the field it flashes.
     */
    int fieldBackground=Color.argb(120, 230, 230, 230);
    int gravity=Gravity.CENTER;
    //locals
    Dialog dialog;
    EditText milsEdit;
    EditText heightEdit;
    TextView resultView;

    public OpticRangeDialog(Context aContext, int kScreenWidth, int kScreenHeight, TextView targetText, int kDivisions) {
        super(aContext);
        this.context=aContext;
        this.targetView=targetText;
        this.screenWidth=kScreenWidth;
        this.screenHeight=kScreenHeight;
        this.divisions=kDivisions;
        // Only 60 and 64 are kept; any other value falls back to 60, giving 6000 or 6400 mils per
        // circle.
        if(this.divisions!=60)
        if(this.divisions!=64) this.divisions=60;
    }
    void buildDialog() {
        int xCMdiv2;
        int yCMdiv2;
        xCMdiv2 = (int) (this.screenWidth * 0.05);
        yCMdiv2 = (int) (this.screenWidth * 0.05);

        this.dialog = new Dialog(this.context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Main.defaultBackgroundColor));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
        this.dialog.getWindow().setGravity(gravity);
        this.dialog.setCanceledOnTouchOutside(true);

        // Inflated with no parent; setContentView on the inner dialog attaches it, and all later
        // lookups go through this view.
        View view = getLayoutInflater().inflate(R.layout.content_range_by_optic, null);

        //---layout Pad
        this.dialog.setContentView(view);
        //---layout Header
        ((ImageView) view.findViewById(R.id.WGT_img)).setImageResource(R.mipmap.sight);
        view.findViewById(R.id.WGT_img).setAlpha(0.66f);

        view.findViewById(R.id.WGT_Clear).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.WGT_Clear)).setImageResource(R.mipmap.clear_black);
        view.findViewById(R.id.WGT_Back).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.WGT_Back)).setImageResource(R.mipmap.my_cancel);
        view.findViewById(R.id.WGT_Calc).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.WGT_Calc)).setImageResource(R.mipmap.convert);
        this.milsEdit = view.findViewById(R.id.WGT_mils);
        this.heightEdit = view.findViewById(R.id.WGT_H);
        this.milsEdit.setBackgroundColor(fieldBackground);
        this.heightEdit.setBackgroundColor(fieldBackground);

        this.resultView = view.findViewById(R.id.WGT_res);
        this.resultView.setTextColor(Color.BLUE);

        //---layout Footer
        TextView footer = view.findViewById(R.id.WGT_Label);
        // The font is loaded from the app's assets each time the dialog is built.
        Typeface typeFace = Typeface.createFromAsset(this.context.getAssets(),"fonts/Roboto-Bold.ttf");
        footer.setTypeface(typeFace);
        footer.setPadding(xCMdiv2 * 2, yCMdiv2 / 3, xCMdiv2 * 2, yCMdiv2 / 3);
        footer.setTextColor(Color.DKGRAY);
        //---
        this.dialog.show();
    }
    //======================================
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		//section Header
		case R.id.WGT_Clear:
			milsEdit.setText("");
			heightEdit.setText("");
			resultView.setText("");
			break;
		case R.id.WGT_Back:
			this.dialog.dismiss();
			break;
		case R.id.WGT_Calc:
			// Cleared first so that a rejected input leaves no stale result on screen.
			resultView.setText("");
			// Empty text, or text starting with a dot, is rejected before parsing: the field
			// flashes and the method returns.
			if( ( milsEdit.getText().toString().trim().isEmpty())				) 
			{
				InputHelper.flashField(milsEdit, fieldBackground);
				return;
			}
			if(milsEdit.getText().toString().trim().startsWith(".")) 
			{
				InputHelper.flashField(milsEdit, fieldBackground);
				return;
			}
			if( ( heightEdit.getText().toString().trim().isEmpty())				) 
			{
				InputHelper.flashField(heightEdit, fieldBackground);
				return;
			}
			if(heightEdit.getText().toString().trim().startsWith(".")) 
			{
				InputHelper.flashField(heightEdit, fieldBackground);
				return;
			}				
			double mils=Double.parseDouble(milsEdit.getText().toString().trim());
			double h=Double.parseDouble(heightEdit.getText().toString().trim());
			// Below 0.02 mils or a height below 0.01 counts as out of range and flashes the
			// offending field.
			if(mils<0.02) 
			{
				InputHelper.flashField(milsEdit, fieldBackground);
				return;
			}
			if(h<0.01) 
			{
				InputHelper.flashField(heightEdit, fieldBackground);
				return;
			}
			// Example with divisions 60, mils 10 and height 1.7: the angle is 2*pi*10/6000 =
			// 0.010472 rad, its tangent is about 0.010472, and the range is about 162.3. With 64
			// divisions the same input gives about 173.
			double range=h/Math.tan(2*Math.PI*mils/(this.divisions*100));
			// Adding 0.5 before the int cast rounds the positive range to the nearest whole
			// number, so 162.3 becomes 162.
			resultView.setText(String.format("%d", (int)(range+0.5) ));
			// The dialog stays open after a calculation; only the back image or a touch outside
			// closes it.
			this.targetView.setText(resultView.getText().toString());
			break;
		}
	}
    
}
