/*
 * Shows a short toast with a custom layout holding a message in black text and an icon chosen by a
 * type code. The constructor only stores its arguments; show() inflates the layout, fills it and
 * displays the toast, and can be called again to show it anew.
 */
package app.torviNix;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ImageToast {

	String text;
	Context context;
	/**
	 * Icon code for show(): 1 to 8 pick one of the app's drawables, and any other value picks the
	 * launcher icon.
	 */
	int type;
	LayoutInflater inflater;
	TextView messageView;
	ImageView icon;
	View v;
	ViewGroup parent;

	public ImageToast(Context context, ViewGroup parent, String text, int type) {
		this.type = type;
		this.context = context;
		this.parent = parent;
		this.text = text;
	}

	void show() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is not attached to a non-null parent (which only lends its layout parameters),
		// so the toast gets the layout's own root.
		v = inflater.inflate(R.layout.toast_image, parent, false);
		messageView = v.findViewById(R.id.text_in_toast);
		messageView.setText(text);	
		messageView.setTextColor(Color.BLACK);
		
		icon = v.findViewById(R.id.imageInToast);
		
		switch (type) {
		case 1:	icon.setImageResource(R.drawable.my_add); break;
		case 2:	icon.setImageResource(R.drawable.my_edit); break;
		case 3:	icon.setImageResource(R.drawable.my_error); break;
		case 4:	icon.setImageResource(R.drawable.my_folder); break;
		case 5:	icon.setImageResource(R.drawable.my_help); break;
		case 6:	icon.setImageResource(R.drawable.my_save); break;
		case 7:	icon.setImageResource(R.drawable.my_setting); break;
		case 8:	icon.setImageResource(R.drawable.my_delete); break;
		default: icon.setImageResource(R.mipmap.ic_launcher); break;
		}
		
		LinearLayout layout = v.findViewById(R.id.ImgToast);
		// Alpha 220 of 255 makes the background a slightly see-through light grey.
		layout.setBackgroundColor(Color.argb(220, 240, 240, 240));
		
		// The application context is used for the toast itself, while the stored context inflates
		// its layout.
		Toast toast = new Toast(context.getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(v);
		toast.show();
	}
}
