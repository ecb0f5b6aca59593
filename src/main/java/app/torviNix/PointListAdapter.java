/*
 * Backs a list of stored points with one row per title, reading eight parallel lists that the
 * caller passes in and that stay shared by reference, so one index means the same point in each.
 * Tick state lives in selected as one 0 or 1 per position; getView shows it and onClick updates it
 * through the position held in the checkbox tag. sortEntries reorders all lists in place by title
 * and then clears the ticks. ListItemAdapter is a separate, simpler adapter for three-line text
 * rows.
 */
package app.torviNix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PointListAdapter extends BaseAdapter implements View.OnClickListener{

	Context context;
	LayoutInflater inflater;
	ArrayList<String> titles;
	ArrayList<String> xs; 
	ArrayList<String> ys; 
	ArrayList<String> zones; 
	ArrayList<String> alts; 
	ArrayList<Float> latitudes; 
	ArrayList<Float> longitudes; 
	ArrayList<Integer> colorIndexes; 
	/**
	 * getView reads it by position, so count must be at least the number of rows.
	 */
	ArrayList<Integer> selected; 

	PointViewHolder holder = null;
	boolean showColor;
	/**
	 * Colour scheme: 1 gives yellow text, 0 and 2 black, and any other value leaves the colours
	 * already on the row.
	 */
	int textMode;
	int count;

	public PointListAdapter(Context context, ArrayList<String> titles,
			ArrayList<String> xs, ArrayList<String> ys,
			ArrayList<String> zones, ArrayList<String> alts, ArrayList<Float> latitudes,
			ArrayList<Float> longitudes, ArrayList<Integer> colorIndexes,	 int textMode, int count,
			boolean showColor) {
		this.context = context;
		this.titles = titles;
		this.xs = xs; 
		this.ys = ys;
		this.zones = zones;
		this.alts = alts;
		this.latitudes = latitudes;
		this.longitudes = longitudes;
		this.colorIndexes = colorIndexes;
		this.textMode = textMode;
		this.count = count;
		this.showColor = showColor;
		selected = new ArrayList<Integer>();
		fillZeros(count, selected);
	}
	
	/**
	 * Replaces the list's contents with len zeros.
	 */
	void fillZeros(int len, ArrayList<Integer> array){
		array.clear();
		for(int i = 0; i < len; i++){
			array.add(0);
		}
	}
	
	public void clearSelection(){
		fillZeros(count, selected);
	}
	
	// Sorts the titles and reorders all parallel lists to match.
	void sortEntries() {
		if (!titles.isEmpty()){
			// Titles are used as keys, each to its indices in list order, so duplicate titles keep
			// their own entries.
			Map<String, ArrayList<Integer>> sortMap = new HashMap<String, ArrayList<Integer>>();
			// E.g. titles [B, A, B] give the map B → [0, 2] and A → [1].
			for(int i=0; i<titles.size(); i++){
				if (!sortMap.containsKey(titles.get(i))) sortMap.put(titles.get(i), new ArrayList<Integer>());
				sortMap.get(titles.get(i)).add(i);
			}
			// Natural String order, so case matters: upper-case titles sort before lower-case
			// ones.
			Collections.sort(titles);
			ArrayList<String> xStr = new ArrayList<String>();
			ArrayList<String> yStr = new ArrayList<String>();
			ArrayList<String> zoneStr = new ArrayList<String>();
			ArrayList<String> altStr = new ArrayList<String>();
			ArrayList<Integer> clrIndex = new ArrayList<Integer>();
			ArrayList<Float> sortedLats = new ArrayList<Float>();
			ArrayList<Float> sortedLngs = new ArrayList<Float>();
			for (int i=0; i<titles.size(); i++){
				// Taking the lowest index left keeps equal titles in their old order; for [B, A,
				// B], sorted to [A, B, B], the indices come out as 1, 0, 2.
				int ind = sortMap.get(titles.get(i)).remove(0);
				xStr.add(xs.get(ind));
				yStr.add(ys.get(ind));	
				zoneStr.add(zones.get(ind));
				altStr.add(alts.get(ind));
				clrIndex.add(colorIndexes.get(ind));
				sortedLats.add(latitudes.get(ind));	
				sortedLngs.add(longitudes.get(ind));	
			}
			// Clearing and refilling keeps the same list objects, so the caller and this adapter
			// still share them.
			xs.clear();
			ys.clear();
			zones.clear();
			alts.clear();
			colorIndexes.clear();
			latitudes.clear();
			longitudes.clear();
			xs.addAll(xStr);
			ys.addAll(yStr);
			zones.addAll(zoneStr);
			alts.addAll(altStr);
			colorIndexes.addAll(clrIndex);
			latitudes.addAll(sortedLats);
			longitudes.addAll(sortedLngs);
			// Positions have moved, so every tick is reset rather than left on the wrong point.
			fillZeros(count, selected);
			notifyDataSetChanged();
		}	
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null) {
			holder = new PointViewHolder();
			view = inflater.inflate(R.layout.point_list_item, viewGroup, false);
			holder.nameView = view.findViewById(R.id.PointL_Name);
			holder.xView = view.findViewById(R.id.PointL_X);
			holder.yView = view.findViewById(R.id.PointL_Y);
			holder.altView = view.findViewById(R.id.PointL_H);
			holder.checkBox = view.findViewById(R.id.PointL_checkBox);
			holder.imageView = view.findViewById(R.id.Point_image);
			// The tag is set on every call, so a recycled checkbox reports its current row's
			// position.
			holder.checkBox.setTag(position);
			view.setTag(holder);
		} else {
			holder = (PointViewHolder) view.getTag();
			holder.checkBox.setTag(position);
		}
		holder.checkBox.setOnClickListener(this);
		// A recycled view shows this row's tick, not the one of the row it was made for.
		holder.checkBox.setChecked(selected.get(position) == 1);
		switch (textMode) {
			case 0: {
				holder.nameView.setTextColor(Color.BLACK);
				holder.xView.setTextColor(Color.BLACK);
				holder.yView.setTextColor(Color.BLACK);
				holder.altView.setTextColor(Color.BLACK);
				break;
			}
			case 1:{
				holder.nameView.setTextColor(Color.YELLOW);
				holder.xView.setTextColor(Color.YELLOW);
				holder.yView.setTextColor(Color.YELLOW);
				holder.altView.setTextColor(Color.YELLOW);
				break;
			}
			case 2:{
				holder.nameView.setTextColor(Color.BLACK);
				holder.xView.setTextColor(Color.BLACK);
				holder.yView.setTextColor(Color.BLACK);
				holder.altView.setTextColor(Color.BLACK);
				break;
			}
		}

		// E.g. position 2 with title "Hill" shows "3.  Hill".
		holder.nameView.setText(String.format("%d.  ", position+1) + titles.get(position)); 
		holder.xView.setText("X: " + xs.get(position));
		holder.yView.setText("Y: " + ys.get(position)+ "  " + zones.get(position));
		holder.altView.setText(context.getResources().getString(R.string.Alt) + alts.get(position));
		
		if(showColor){
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setImageBitmap(null);
			// The marker is sized from Main.buttonHeight, e.g. a value of 400 gives 30 pixels
			// wide, with a fixed height of 20 pixels.
			holder.imageView.getLayoutParams().width = (int)(Main.buttonHeight*0.075);
			holder.imageView.getLayoutParams().height = 20;
			// A colour index outside markerColors, such as -1, falls back to the first colour.
			if(colorIndexes.get(position) < Activity_PointList.markerColors.length && colorIndexes.get(position)>=0) {
				holder.imageView.setImageDrawable(new ColorDrawable(Activity_PointList.markerColors[colorIndexes.get(position)]));
			} else {
				holder.imageView.setImageDrawable(new ColorDrawable(Activity_PointList.markerColors[0]));
			}
		} else {
			// INVISIBLE rather than GONE, so the marker still holds its space in the row.
			holder.imageView.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Stores 1 or 0 at the position taken from the checkbox's tag, matching the box's new
		// state.
		if (v.getId() == R.id.PointL_checkBox) {
			if (((CheckBox) v).isChecked()){
				int i = (Integer)v.getTag();
				selected.set(i,1);
			}
			else{
				int i = (Integer)v.getTag();
				selected.set(i,0);
			}
		}
	}	

	static class PointViewHolder {
		TextView nameView;
		TextView xView;
		TextView yView;
		TextView altView;
		CheckBox checkBox;
		ImageView imageView;
	}

	/**
	 * This adapter inflates a new view on every call and does no recycling. textMode is the colour
	 * scheme, set by its user (Trg9): 1 gives yellow text, 0 and 2 black.
	 */
	public static class ListItemAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		ArrayList<String> titles;
		ArrayList<String> subtitles;
		ArrayList<String> extras;
		public int textMode;
		
		public ListItemAdapter(Context context, ArrayList<String> titles,
				ArrayList<String> subtitles, ArrayList<String> extras) {
			this.context = context;
			this.titles = titles;
			this.subtitles = subtitles;		
			this.extras = extras;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The view passed in is ignored, so each row is built from the layout with fresh text
			// views.
			view = inflater.inflate(R.layout.listview_item, viewGroup, false); 
			TextView mainTxtView = view.findViewById(R.id.lv_cur_TxtMain);
			TextView extTxtView = view.findViewById(R.id.lv_cur_TxtAdd);	
			TextView extTxt2View = view.findViewById(R.id.lv_CurTxtAdd2);


			// Any textMode other than 0, 1 or 2 leaves the colours set in the layout.
			switch (textMode) {
				case 0: {
					mainTxtView.setTextColor(Color.BLACK);
					extTxtView.setTextColor(Color.BLACK);
					extTxt2View.setTextColor(Color.BLACK);
					break;
				}
				case 1: {
					mainTxtView.setTextColor(Color.YELLOW);
					extTxtView.setTextColor(Color.YELLOW);
					extTxt2View.setTextColor(Color.YELLOW);
					break;
				}
				case 2: {
					mainTxtView.setTextColor(Color.BLACK);
					extTxtView.setTextColor(Color.BLACK);
					extTxt2View.setTextColor(Color.BLACK);
					break;
				}
			}
			mainTxtView.setText(titles.get(position));
			extTxtView.setText(subtitles.get(position));
			// The third line is the extra text followed by the suffix " c.".
			extTxt2View.setText(extras.get(position) + " c.");
			return view;
		}
	}
}
