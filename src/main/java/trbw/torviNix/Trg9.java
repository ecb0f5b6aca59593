/*
 * Measures a sound delay with a stopwatch, turns each delay into a distance, records up to six
 * readings with a direction, and averages them into one point. Start/Stop runs a Timer that every
 * 200 ms posts to a main-thread Handler, which writes the elapsed seconds into the time field.
 * Write converts that time to metres with a temperature-corrected speed of sound and appends one
 * row to five parallel lists, three of which feed the list adapter as labels. Calculate averages
 * the rows, replaces them with a single summary row and, when a start point is entered, passes
 * direction and distance to RotatingMarker for the result coordinates. The direction scale (60 or
 * 64 hundreds) and the colour scheme come from shared preferences read once in onCreate.
 */
package trbw.torviNix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.geo.RotatingMarker;
import app.torviNix.Main;
import app.torviNix.PointListAdapter.ListItemAdapter;
import app.torviNix.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Trg9 extends Activity {
	SharedPreferences prefs = null;

	
	boolean stopped;	//состояние секундомера
	boolean isPortrait; 
	/**
	 * rangeLimit is the number of hundreds in a full circle; a direction is stored as BDU*100+MDU,
	 * so valid values run from 0 to rangeLimit*100-1, for example 0 to 5999 when it is 60.
	 */
	int screenWidth, 	//ширина экрана
		screenHeight, 	//высота экрана
		rangeLimit, //предел диапазона 60 или 64
		colorMode, 		//цвет дисплея
		bduMode, //режим бду
		temperature;	//температура воздуха
	long startMillis, 	//время старта секундомера
		nowMillis; 		//текущее время секундомера
	/**
	 * Cap on rows; onClickWrite refuses a new row once the list holds this many.
	 */
	int maxRecords = 6;

	/**
	 * The five lists are parallel: index i in each belongs to the same row, so every add, remove
	 * and clear must touch all five. azimuthValues holds -1 for a row written without a direction.
	 */
	ArrayList<String> distanceLabels;
	ArrayList<String> azimuthLabels;
	ArrayList<String> timeLabels;
	ArrayList<Integer> azimuthValues;
	ArrayList<Integer> distanceValues;
	
	
	ListView resultList;
	ListItemAdapter adapter;
	Handler handler;
	Timer timer;
	
	//представления
	LinearLayout rootLayout;
	EditText
		tempEdit, //температура
		xEdit, //начальная координата
		yEdit, //начальная координата
		bduEdit, //бду
		mduEdit, //мду
		timeEdit; //время

	TextView ringLabel;

	TextView
		xResultView,
		yResultView;
	
	Button startButton; //кнопка счета интервалов времени
	
	/**
	 * Runs on the main thread because tick() posts it through handler. An elapsed 3507 ms shows as
	 * "3.507".
	 */
	Runnable tickRunnable= new Runnable() {
		
		@Override
		public void run() {
			if(stopped) return; // a tick queued before Stop keeps the final time
			nowMillis= System.currentTimeMillis();
			timeEdit.setText(String.format("%d.%03d",(nowMillis-startMillis)/1000, (nowMillis-startMillis)%1000));
			
		}
	};
	
	
	/**
	 * ringLabel must already be looked up, since the scale choice sets its text here. Any stored
	 * BDU mode other than 0 selects the 64-hundred scale.
	 */
	private void loadPreferences(){
		prefs= getSharedPreferences(getResources().getString(
				R.string.Pref_FileName), MODE_PRIVATE);

		bduMode = prefs.getInt(getResources().getString(R.string.PrefBDU), 0);
			
		if(bduMode==0) {
			rangeLimit = 60;
			ringLabel.setText(getResources().getString(R.string.Mil6000));
		} else { 
			rangeLimit = 64;
			ringLabel.setText(getResources().getString(R.string.Mil6400));
		} 
		this.colorMode = prefs.getInt(getResources().getString(R.string.PrefColor), 0);
	}
	
	
	/**
	 * Each case sets colours only on the views it names; any other mode leaves the layout colours
	 * as they are. Mode 2 makes the root background fully transparent.
	 */
	private void applyColorTheme() {
		switch(colorMode) {
		case 0: //WhiteBlack
		{
			this.rootLayout.setBackgroundColor(Main.defaultBackgroundColor);
			
			this.tempEdit.setBackgroundColor(Color.argb(0x78, 0xE6, 0xE6, 0xE6));
			this.xEdit.setBackgroundColor(Color.argb(0x78, 0xE6, 0xE6, 0xE6));
			this.yEdit.setBackgroundColor(Color.argb(0x78, 0xE6, 0xE6, 0xE6));
			
			this.bduEdit.setBackgroundColor(Color.argb(0x78,0xE6, 0xE6, 0xE6));
			this.mduEdit.setBackgroundColor(Color.argb(0x78, 0xE6, 0xE6, 0xE6));

			this.resultList.setBackgroundColor(Color.argb(0x79, 0xB4, 0xB4, 0x78));
			this.xResultView.setBackgroundColor(Color.argb(0x78, 0xE6, 0xE6, 0xE6));
			this.yResultView.setBackgroundColor(Color.argb(0x78, 0xE6, 0xE6, 0xE6));
			this.timeEdit.setBackgroundColor(Color.argb(0x78,0xE6, 0xE6, 0xE6));
			
			this.timeEdit.setTextColor(Color.BLACK);
			this.xResultView.setTextColor(Color.BLUE);
			this.yResultView.setTextColor(Color.BLUE);
			
			this.xEdit.setTextColor(Color.BLACK);
			this.yEdit.setTextColor(Color.BLACK);
			this.bduEdit.setTextColor(Color.BLACK);
			this.mduEdit.setTextColor(Color.BLACK);
			this.tempEdit.setTextColor(Color.BLACK);
			this.ringLabel.setTextColor(Color.GRAY);
			break;	
		}
		case 1: { //yellow on blue
			this.rootLayout.setBackgroundColor(Color.argb(0x82, 0, 0, 255));
			this.xResultView.setTextColor(Color.YELLOW);
			this.yResultView.setTextColor(Color.YELLOW);
			
			this.yEdit.setTextColor(Color.YELLOW);
			this.xEdit.setTextColor(Color.YELLOW);
			this.bduEdit.setTextColor(Color.YELLOW);
			this.mduEdit.setTextColor(Color.YELLOW);
			this.timeEdit.setTextColor(Color.YELLOW);
			this.tempEdit.setTextColor(Color.YELLOW);
			this.ringLabel.setTextColor(Color.YELLOW);
			break;
		}
		case 2: { //blue on clear
			this.rootLayout.setBackgroundColor(0x00);
			this.xResultView.setTextColor(Color.BLUE);
			this.yResultView.setTextColor(Color.BLUE);
			
			this.timeEdit.setTextColor(Color.BLACK);
			this.yEdit.setTextColor(Color.BLACK);
			this.bduEdit.setTextColor(Color.BLACK);
			this.mduEdit.setTextColor(Color.BLACK);
			this.tempEdit.setTextColor(Color.BLACK);
			this.xEdit.setTextColor(Color.BLACK);
			this.ringLabel.setTextColor(Color.GRAY);
			break;
		}
		default:
			break;
		}
	}
		
	private void readScreenSize(){
		Display display = getWindowManager().getDefaultDisplay();
		android.graphics.Point size = new android.graphics.Point();
		display.getSize(size);
		this.screenWidth = size.x;
		this.screenHeight = size.y;
	}
	
	public void BtDelClicked(View v){
		int size= resultList.getCount();
		if (size<1) return;
		// Walking from the last index down keeps the indices of rows not yet checked valid while
		// earlier removals shift the lists.
		for(int i=size-1; i>=0; i--){
			// Children are only the rows on screen, counted from the first visible one; a row off
			// screen has no child, and its box is unchecked, since each row is inflated anew.
			View row = resultList.getChildAt(i - resultList.getFirstVisiblePosition());
			if (row != null && ((CheckBox)row.findViewById(R.id.lv_chBox)).isChecked()){ 
				distanceLabels.remove(i);
				azimuthLabels.remove(i);
				timeLabels.remove(i);
				azimuthValues.remove(i);
				distanceValues.remove(i);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	public void BtStartClicked(View v){
		if(stopped){
			stopped= false;
			startButton.setText(R.string.Stop);
			timeEdit.setText("");
			startMillis= System.currentTimeMillis();
			// The Handler is created here on the main thread, so runnables posted from the Timer
			// thread run there; the Timer fires at once and then every 200 ms.
			handler= new Handler();
			timer= new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {tick();					
				}
			}, 0, 200);
		} else {
			// Stopping writes the exact final time itself; a tick still queued afterwards returns
			// early on stopped and leaves this value.
			stopped= true;
			startButton.setText(R.string.Start);
			timer.cancel();
			nowMillis= System.currentTimeMillis();
			timeEdit.setText(String.format("%d.%03d",(nowMillis-startMillis)/1000, (nowMillis-startMillis)%1000));
		}
		
	}
	void clearLists(){
		distanceLabels.clear();
		azimuthLabels.clear();
		timeLabels.clear();
		azimuthValues.clear();
		distanceValues.clear();
	}
	/**
	 * Called on the Timer thread, so the UI update is handed to handler instead of touching views
	 * here.
	 */
	protected void tick() {
		handler.post(tickRunnable);
	}
	/**
	 * Производит расчет данных по строкам ведомости
	 */
	public void onClickCalculate(View v){
		//определяем размер списка ведомости
		
		final int size= resultList.getCount();
		if (size<1) return;
		
		//вычисляем среднее азимута
		int midAzi= -1; // -1: азимут не задан
		
		// The running direction starts from the first row that has one; rows holding -1 are
		// skipped throughout.
		if(azimuthValues.get(0)>=0) midAzi=azimuthValues.get(0);
		for(int i=1; i<size; i++){
			if(azimuthValues.get(i)<0) continue;
			if(midAzi<0) {
				midAzi=azimuthValues.get(i);
				continue;
			}
			// Each step averages the running value with the next reading, so later rows carry more
			// weight. Across zero one side is shifted down a full circle first: with rangeLimit
			// 60, 5900 and 100 become -100 and 100, giving (0)*0.5+0.5 = 0 after truncation; a
			// negative result is wrapped back by adding 6000.
			float fMidAzi=midAzi, fCurAzi= azimuthValues.get(i);
			//применить поправку на переход через ноль
			if((fMidAzi>rangeLimit*100/4*3 && fMidAzi<=rangeLimit*100-1)
					&&(fCurAzi>=0 && fCurAzi<rangeLimit*100/4)){
				fMidAzi-= rangeLimit*100;
			} else
			if((fCurAzi>rangeLimit*100/4*3 && fCurAzi<=rangeLimit*100-1)
					&&(fMidAzi>=0 && fMidAzi<rangeLimit*100/4)) {
				fCurAzi-= rangeLimit*100; //производим исправление текущего измерения
			}
			//среднее двух значений с округлением
			midAzi=(int)((fMidAzi+fCurAzi)*0.5+0.5);
			if (midAzi<0){midAzi+= rangeLimit*100;} 
		}//for(...;i<size;...)
		
		//вычисляем среднюю дальность
		int midDist = 0;
		float midTime=0;
		for(int i=0; i<size; i++){
			midDist+= distanceValues.get(i);
			int tLen=timeLabels.get(i).length();
			String tStr=timeLabels.get(i).substring(0,tLen);
			midTime+=Float.parseFloat(tStr);
		}
		try {
			// size is at least 1 here, so both divisions are defined; midDist is an integer
			// division and drops the remainder.
			midDist/=size; midTime/=size;
		} catch(Exception ex){ex.printStackTrace();}
		

		// All rows are replaced by one summary row, so a second Calculate averages only that row.
		clearLists();
		
		//добавляем данные в ведомость
		if(midAzi>=0 && midAzi<rangeLimit*100) {
			azimuthLabels.add(String.format("Az: %02d-%02d", midAzi/100, midAzi%100));
			bduEdit.setText(String.format("%02d", midAzi/100));
			mduEdit.setText(String.format("%02d", midAzi%100));
		} else {
			azimuthLabels.add("Az: ----");
		}
		azimuthValues.add(midAzi);
		distanceLabels.add(String.format("D: %d м", midDist));
		distanceValues.add(midDist);
		timeLabels.add(String.format("%d.%03d", (int) midTime, (int)(1000*(midTime%1))));
		

		adapter.notifyDataSetChanged();
		
		// The summary row is already shown; the point is computed only when both start coordinates
		// and a direction exist.
		if(this.xEdit.getText().toString().length()==0){ return; }
		if(this.yEdit.getText().toString().length()==0){ return; }
				
		if(midAzi<0){return;}

		
		//расчет точки
		int zone;
		// Y carries the zone above its last six digits: 7412345 gives zone 7 and 412345 within the
		// zone.
		RotatingMarker rm= new RotatingMarker(
				Integer.parseInt(xEdit.getText().toString().trim()),
				zone= Integer.parseInt(yEdit.getText().toString().trim())/1000000,
				Integer.parseInt(yEdit.getText().toString().trim())%1000000, 0);
		rm.azimuth=midAzi; 
		rm.radius=midDist; 
		rm.azimuthRad=-1;
		rm.siteAngleRad=-1; 
		rm.divisions=rangeLimit;
		rm.update();
		if(rm.isReady()){
			// With a zone, X is padded to eight digits and Y is printed as a two-digit zone
			// followed by six digits; without one, both use five digits.
			String xtxt;
			if(zone>0) xtxt= String.format("%08d", rm.pointX);
			else xtxt=String.format("%05d", rm.pointX);
			xResultView.setText(xtxt);

			String ytxt;
			if(zone>0) ytxt= String.format("%02d%06d", rm.pointZone, rm.pointY);
			else ytxt=String.format("%05d", rm.pointY);
			yResultView.setText(ytxt);
		}
		
	}
	/** 
	 *  занесение информации в ведомость
	 */
	public void onClickWrite(View v){
		// A row needs free space in the list and a non-blank time field.
		if(resultList.getCount()>=maxRecords) return;
		if(this.timeEdit.getText().toString().trim().length()<1) return;
		
		//проверяем БДУ
		int BDU, MDU;
		int azimuth= -1;
		String buf;
		BDU=-1; MDU=-1;
		buf= bduEdit.getText().toString();
		// BDU must lie in 0..rangeLimit-1; a single digit is redisplayed with a leading zero, for
		// example 7 as "07". MDU is only checked for being non-negative.
		if(buf.length()>0){
			BDU= Integer.parseInt(buf);	
			if(BDU>=rangeLimit || BDU < 0) {
				Toast.makeText(getApplicationContext(), "Недопустимое значение бду", Toast.LENGTH_SHORT).show();
				return;
			}else{
				if(BDU<10) bduEdit.setText(String.format("%02d", BDU));
			}
		}
		buf= mduEdit.getText().toString();
		if(buf.length()>0){
			MDU= Integer.parseInt(buf);
			if(MDU<0) {
				Toast.makeText(getApplicationContext(), "Недопустимое значение мду", Toast.LENGTH_SHORT).show();
				return;
			}else{
				if(MDU<10) mduEdit.setText(String.format("%02d", MDU));
			}
		}
		// If only one part is filled, the other is set to "00" and 0; for example BDU 12 with MDU
		// 35 stores 1235.
		if(BDU<0 && MDU<0) {
			azimuthLabels.add("ДУ: не задано");
		} else {
			if(BDU<0) {
				bduEdit.setText("00");
				BDU=0;
			}
			if(MDU<0) {
				mduEdit.setText("00");
				MDU=0;
			}
			azimuthLabels.add("ДУ: "+bduEdit.getText().toString()+"-"+mduEdit.getText().toString());
			azimuth= BDU*100+MDU;
		}
		azimuthValues.add(azimuth);

		
		// The time label is stored before parsing. On a parse failure the row's direction and time
		// are taken back below, so no row is kept and all five lists keep the same length.
		timeLabels.add(this.timeEdit.getText().toString());
		//проверяем температуру. при неверных данных - сбрасываем на ноль
		if(tempEdit.getText().toString().length()>0){
			try{
				temperature= Integer.parseInt(tempEdit.getText().toString());
			}catch(NumberFormatException ex){
				temperature= Integer.MAX_VALUE; // a lone sign: out of range, so ignored below
			}
			if(temperature<-45 || temperature>60){
				Toast.makeText(getApplicationContext(), "Значение температуры игнорируется", Toast.LENGTH_SHORT).show();
				temperature=0;
			}
		} else temperature=0;
		
		
		
		String strTime= this.timeEdit.getText().toString().trim();
		float fTime= 0;
		float
			sndSpeed=0,		//скорость звука
			lastDist=0;		//расстояние
		
		try{
			fTime= Float.parseFloat(strTime);
		}catch(NumberFormatException ex){
			azimuthLabels.remove(azimuthLabels.size()-1);
			azimuthValues.remove(azimuthValues.size()-1);
			Toast.makeText(getApplicationContext(), "Ошибочен формат времени", Toast.LENGTH_SHORT).show();
			timeLabels.remove(timeLabels.size()-1);
			return;
		}
		
		//V= 331.6 + 0.6 * t
		sndSpeed = (float) (331.6 + 0.6*temperature);
		lastDist = sndSpeed * fTime;
		//add
		distanceLabels.add(String.format("Д: %d м", (int)lastDist));
		distanceValues.add((int)lastDist);		
		// Clearing the time field means the same reading cannot be written twice without a new
		// measurement.
		timeEdit.setText("");
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trg9);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setTitle(this.getString(R.string.lab_trg9));
		this.rootLayout = this.findViewById(R.id.trg9_ml);
		this.tempEdit = this.findViewById(R.id.trg9_tmpr);
		this.xEdit = this.findViewById(R.id.trg9_X);
		this.yEdit = this.findViewById(R.id.trg9_Y);
		this.bduEdit = this.findViewById(R.id.trg9_bdu);
		this.mduEdit = this.findViewById(R.id.trg9_mdu);
		this.timeEdit = this.findViewById(R.id.trg9_sek);
		this.startButton= this.findViewById(R.id.trg9_start); 
		this.xResultView = this.findViewById(R.id.trg9_Xrez);
		this.yResultView = this.findViewById(R.id.trg9_Yrez);

		distanceLabels = new ArrayList<String>();
		azimuthLabels = new ArrayList<String>();
		timeLabels= new ArrayList<String>();
		azimuthValues= new ArrayList<Integer>();
		distanceValues = new ArrayList<Integer>();
		
		adapter = new ListItemAdapter(this, distanceLabels, azimuthLabels, timeLabels);
		resultList = this.findViewById(R.id.trg9_lv);
		resultList.setAdapter(adapter);
		// The stopwatch starts in the stopped state, so the first Start press takes the branch
		// that creates the timer.
		clearLists();
		this.stopped= true;
		this.startButton.setText(R.string.Start);
		this.ringLabel = this.findViewById(R.id.trg9_Ring);
		// ringLabel is assigned just above because loadPreferences writes to it; textMode is
		// copied after the preferences are read so the list rows use the same scheme.
		loadPreferences();
		this.adapter.textMode = colorMode;
		applyColorTheme();
		readScreenSize();
		// Width no greater than height counts as portrait; coordinate fields then take 30% of the
		// screen width, otherwise 20%.
		isPortrait= screenWidth<=screenHeight;
		/* элементы, требующие настройки размера */
		if(isPortrait){
			this.xEdit.getLayoutParams().width = (int) (0.3 * screenWidth);
			this.yEdit.getLayoutParams().width = (int) (0.3 * screenWidth);
			this.xResultView.getLayoutParams().width = (int) (0.3 * screenWidth); 
			this.yResultView.getLayoutParams().width = (int) (0.3 * screenWidth);
		} else {
			this.xEdit.getLayoutParams().width = (int) (0.2 * screenWidth);
			this.yEdit.getLayoutParams().width = (int) (0.2 * screenWidth);
			this.xResultView.getLayoutParams().width = (int) (0.2 * screenWidth); 
			this.yResultView.getLayoutParams().width = (int) (0.2 * screenWidth);
		}
		
		
		
		// On large screens fixed heights and text sizes from Main replace the layout values for
		// labels, buttons and fields.
		if(Main.largeScreen) {
			((TextView) this.findViewById(R.id.trg9_lab1)).setTextSize(Main.textSize - 2);
			((TextView) this.findViewById(R.id.trg9_labResult)).setTextSize(Main.textSize - 2);
			
			this.findViewById(R.id.trg9_delete).getLayoutParams().height = Main.buttonHeight;
			((Button) this.findViewById(R.id.trg9_delete)).setTextSize(Main.textSize);
			this.findViewById(R.id.trg9_calcul).getLayoutParams().height = Main.buttonHeight;
			((Button) this.findViewById(R.id.trg9_calcul)).setTextSize(Main.textSize);
			this.findViewById(R.id.trg9_write).getLayoutParams().height = Main.buttonHeight;
			((Button) this.findViewById(R.id.trg9_write)).setTextSize(Main.textSize);
			this.findViewById(R.id.trg9_start).getLayoutParams().height = Main.buttonHeight;
			((Button) this.findViewById(R.id.trg9_start)).setTextSize(Main.textSize);
			
			this.xEdit.getLayoutParams().height = Main.fieldHeight;
			this.yEdit.getLayoutParams().height = Main.fieldHeight;
			this.bduEdit.getLayoutParams().height = Main.fieldHeight;
			this.mduEdit.getLayoutParams().height = Main.fieldHeight;
			this.timeEdit.getLayoutParams().height = Main.fieldHeight;
			this.xResultView.getLayoutParams().height = Main.fieldHeight;
			this.yResultView.getLayoutParams().height = Main.fieldHeight;
			
			this.xEdit.setTextSize(Main.textSize);
			this.yEdit.setTextSize(Main.textSize);
			this.bduEdit.setTextSize(Main.textSize);
			this.mduEdit.setTextSize(Main.textSize);
			this.timeEdit.setTextSize(Main.textSize);
			this.xResultView.setTextSize(Main.textSize);
			this.yResultView.setTextSize(Main.textSize);
			
		}
		
	}

	@Override
	protected void onDestroy() {
		// A running stopwatch ends with the screen, so its timer thread stops posting ticks.
		if(!stopped){ stopped= true; timer.cancel(); }
		super.onDestroy();
	}

	/**
	 * No menu items are added; returning true still lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
