/*
 * Supplies a spinner with one plain color swatch per entry of the int palette. getCount reports
 * the palette length, so the ArrayAdapter superclass, built with no items, never decides the row
 * count. The closed spinner view and each dropdown row are built by the same method, which fills
 * the row container with the color at that position and hides the row's image and text.
 */
package app.geo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.torviNix.R;

public class ColorSpinnerAdapter extends ArrayAdapter<Integer> {
    Context context; LayoutInflater inflater;
    /**
     * Each adapter keeps its own palette and count.
     */
    public int[] colors;
    public ColorSpinnerAdapter(Context context, int resource, int[] colors) {
        super(context, resource);
        this.colors=colors;
        this.context=context;
        // The inflater is fetched once here and reused for every row that buildItemView creates.
        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public View buildItemView(int position, View convertView, ViewGroup parent){
        View itemView;
        // A fresh row is inflated on every call and convertView is ignored, so each row starts
        // from the layout's defaults.
        itemView= inflater.inflate(R.layout.img_spinner_item,parent,false);
        ImageView image; TextView txt;
        image=itemView.findViewById(R.id.image_ImgSpinner);
        txt=itemView.findViewById(R.id.txt_ImgSpinner);
        // A position past the palette keeps the layout's own background instead of failing on the
        // array.
        if (position < colors.length) {
            LinearLayout cnt;
            cnt=itemView.findViewById(R.id.cnt_ImgSpinner);
            cnt.setBackgroundColor(colors[position]);
        }
        image.setVisibility(View.INVISIBLE);
        txt.setVisibility(View.INVISIBLE);
        return itemView;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildItemView(position,convertView,parent);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildItemView(position,convertView,parent);
    }
    @Override
    public int getCount() {
        return colors.length;
    }

}
