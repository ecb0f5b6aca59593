/*
 * Backs an expandable list with one group per entry of the groups array. Element i of the children
 * list is a map whose entry under group name i maps child positions to display strings. Group and
 * child views inflate their layout only when no recycled view is passed in, then restyle and
 * refill every field on each call. The group view picks an up, down or circle indicator from the
 * expanded flag and the child count, and each child row is tagged with a number that encodes both
 * positions.
 */
package app.geo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import app.torviNix.R;

public class ExpandableListTextAdapter extends BaseExpandableListAdapter implements View.OnClickListener{
    LayoutInflater inflater;
    private Context context;
    String groups[]; // group names
    ArrayList<Map <String,Map<Integer,String>>> children;// children of each group, keyed by group name


    // constructor
    public ExpandableListTextAdapter(
            Context context
            , String[] groupNames
            , ArrayList<Map <String,Map<Integer,String>>> groupChildren
    ){
        this.context=context;
        groups=groupNames;
        children=groupChildren;
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child position is used as a map key, not an index, so the inner map needs keys 0 to
        // n-1 for each row to have text.
        return children.get(groupPosition).get(groups[groupPosition]).get(childPosition);
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent)
    {
        if(convertView==null)
            convertView=inflater.inflate(R.layout.item_explist_child, null);
        String text="";
        TextView textView;
        textView=convertView.findViewById(R.id.elchild_txt);
        // The typeface is loaded from the assets on every bind, including for recycled views.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
        textView.setTextSize(19.0f);
        textView.setTextColor(Color.BLACK);
        // Padding is in pixels; the large left value indents children beneath the group text.
        textView.setPadding(100,10,10,10);
        text=children.get(groupPosition).get(groups[groupPosition]).get(Integer.valueOf(childPosition));
        textView.setText(text);
        LinearLayout childLayout;
        childLayout=convertView.findViewById(R.id.elchild_ML);
        // The tag packs both positions, e.g. group 2, child 5 gives 2005; it decodes uniquely only
        // while child positions stay below 1000.
        childLayout.setTag(
                Integer.valueOf(groupPosition*1000+childPosition)
        );
        return convertView;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list element or a missing entry under the group name counts as zero children
        // rather than failing.
        return (children.get(groupPosition)!=null && children.get(groupPosition).get(groups[groupPosition])!=null ?
                children.get(groupPosition).get(groups[groupPosition]).size()
                : 0);
    }
    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }
    @Override
    public int getGroupCount() { return groups.length; }
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent)
    {
        if(convertView==null)
            convertView=inflater.inflate(R.layout.item_explist_group, null);
        TextView textView;
        textView=convertView.findViewById(R.id.elg_txt);
        ImageView indicator;
        indicator=convertView.findViewById(R.id.elg_indic);

        // The indicator size is set in pixels directly on its existing layout params on every
        // bind.
        indicator.getLayoutParams().height = 30;
        indicator.getLayoutParams().width = 30;

        textView.setPadding(20,20,20,20);
        // The up arrow and gray text appear only when the group is expanded and has children; a
        // collapsed group, or an expanded empty one, gets black text and the down arrow.
        if (isExpanded && getChildrenCount(groupPosition)>0){
            indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.vector_arraw_up));
            textView.setTextColor(Color.GRAY);
        }
        else {
            textView.setTextColor(Color.BLACK);
            indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.vector_arraw_down));
        }

        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
        textView.setTextSize(20.0f);
        textView.setText(groups[groupPosition]);
        // This runs after the arrow choice, so a childless group always ends up showing the
        // circle.
        if (getChildrenCount(groupPosition)==0){
            indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.vector_circle));
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {return true;}
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    @Override
    public void onClick(View v) {
    }

}
