/*
 * Lets the user pick a date and a 24-hour time and stores it as whole seconds since the epoch in
 * Map1's start or end time. Nothing appears until buildDialog() is called. It builds and shows a
 * separate inner Dialog whose close image and Set button send their clicks back to onClick() of
 * this object. onClick() formats the picked values into text for messageView and parses that text
 * into seconds. It closes the dialog only when the chosen moment lies in the future; otherwise it
 * shows a warning and stays open.
 */
package app.torviNix;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

//--date and time picking
public class DateTimeDialog extends Dialog implements View.OnClickListener {
    //constructor vars
    Context context;
    TextView messageView;
    int screenWidth;
    int mode; // 0 - start time, otherwise end time
    int screenHeight;
    //locals
    final int closeButtonId = 111;
    /**
     * The window actually shown; both close paths dismiss this one, not the enclosing Dialog.
     */
    Dialog dialog;
    DatePicker datePicker;
    TimePicker timePicker;
    int gravity = Gravity.CENTER;
    public DateTimeDialog(Context aContext, int kScreenWidth, int kScreenHeight, TextView kMessageView, int kMode) {
        super(aContext);
        this.context = aContext;
        this.messageView = kMessageView;
        this.mode = kMode;
        this.screenWidth = kScreenWidth;
        this.screenHeight = kScreenHeight;
    }

    void buildDialog() {
        int xCMdiv2, yCMdiv2;
        xCMdiv2 = (int) (this.screenWidth * 0.05);
        yCMdiv2 = (int) (this.screenWidth * 0.05);
        // All sizes follow the screen width. With a width of 1000 px, xyCMdiv4 is 60 and the pad
        // is 900 wide. The inflated content is then 780 wide, which is 900 minus two 60 px
        // paddings, and the date picker is 660.
        int xyCMdiv4 = (int) (this.screenWidth * 0.06);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Main.defaultBackgroundColor));
        dialog.getWindow().setGravity(gravity);
        dialog.setCanceledOnTouchOutside(true);
        //--- make linear pad
        LinearLayout llPad = new LinearLayout(context);
        llPad.setOrientation(LinearLayout.VERTICAL);
        llPad.setBackgroundColor(Color.TRANSPARENT);
        // A new LinearLayout has no layout params until it has a parent, so setContentView must
        // come before getLayoutParams() below; likewise each addView precedes the size changes of
        // the view it adds.
        dialog.setContentView(llPad);
        int padWidth = (int) (this.screenWidth * 0.9);
        llPad.getLayoutParams().width = padWidth;
        //---holder for button clouse
        LinearLayout closeHolder = new LinearLayout(this.context);
        llPad.addView(closeHolder);
        closeHolder.getLayoutParams().height = xyCMdiv4;
        closeHolder.getLayoutParams().width = llPad.getLayoutParams().width;
        // Right gravity pushes the close image to the top-right corner of the pad.
        closeHolder.setGravity(Gravity.RIGHT);
        //--- First element is ImageButton
        ImageView closeImg = new ImageView(this.context);
        closeHolder.addView(closeImg);
        closeImg.getLayoutParams().height = xyCMdiv4;
        closeImg.getLayoutParams().width = xyCMdiv4;
        closeImg.setOnClickListener(this);
        closeImg.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clouse));
        closeImg.setId(closeButtonId);
        closeImg.setOnClickListener(this);
        dialog.setContentView(llPad);
        //---make dateTimePad layout
        LinearLayout dateTimePad = new LinearLayout(this.context);
        llPad.addView(dateTimePad);
        dateTimePad.getLayoutParams().width = llPad.getLayoutParams().width;
        dateTimePad.setPadding(xyCMdiv4, 0, xyCMdiv4, 0);
        // Inflated with no parent, so its layout params only exist after the addView on the next
        // line, which is why the width is set after that.
        View daTime = (getLayoutInflater()).inflate(R.layout.content_data_time, null);
        dateTimePad.addView(daTime);
        daTime.getLayoutParams().width = padWidth - 2 * xyCMdiv4;
        daTime.setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        TextView txt = daTime.findViewById(R.id.CntM1_Name);
        txt.setPadding(xCMdiv2 * 2, yCMdiv2 / 3, xCMdiv2 * 2, yCMdiv2 / 3);
        txt.setTextColor(Color.WHITE);
        //--
        this.timePicker = daTime.findViewById(R.id.DDT_Picker);
        this.datePicker = daTime.findViewById(R.id.DDT_datePicker);
        // In 24-hour view getCurrentHour() yields 0 to 23, matching the HH pattern used for
        // parsing.
        this.timePicker.setIs24HourView(true);
        this.datePicker.getLayoutParams().width = padWidth - 4 * xyCMdiv4;
        this.datePicker.setCalendarViewShown(false);
        this.datePicker.setSpinnersShown(true);
        //---show button
        Button setButton = daTime.findViewById(R.id.DDT_btSet);
        setButton.setOnClickListener(this);
        //------
        dialog.show();
    }

    //======================================
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //section Pad
            case R.id.DDT_btSet:
                String DT;
                int h, Min, Year, Mon, D;
                DateFormat format;
                Date date = null;
                h = timePicker.getCurrentHour();
                Min = timePicker.getCurrentMinute();
                Year = datePicker.getYear();
                // DatePicker months run from 0 to 11, hence Mon + 1 in the text: month index 0
                // prints as 01.
                Mon = datePicker.getMonth();
                D = datePicker.getDayOfMonth();
                // Parsing uses the device's default time zone, so the stored seconds correspond to
                // the local wall-clock time that was picked.
                format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                DT = String.format("%d.%02d.%02d   %02d:%02d", Year, Mon + 1, D, h, Min);
                try {
                    date = format.parse(DT);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                this.messageView.setText(DT);
                long timeInSeconds = date.getTime() / 1000;
                // Mode 0 writes the start time and any other value writes the end time. The value
                // is stored before the future check, so a past time is still kept.
                if (this.mode == 0) Map1.startTime = timeInSeconds;
                if (this.mode != 0) Map1.endTime = timeInSeconds;
                // Only a time strictly later than the current clock, compared in whole seconds,
                // closes the dialog.
                if (timeInSeconds > (System.currentTimeMillis()) / 1000) {
                    dialog.dismiss();
                } else {
                    ImageToast msg = new ImageToast(this.context, findViewById(R.id.ImgToast), context.getResources().getString(R.string.BadTime), 3);
                    msg.show();
                }
                break;
            case closeButtonId:  // close request
                dialog.dismiss();
                break;
        }
    }

}
