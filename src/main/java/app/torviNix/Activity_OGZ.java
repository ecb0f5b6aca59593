/*
 * Two-point screen that takes grid X, zone number, Y and height for each point, typed in or picked
 * from saved reference points, and shows the distance, bdu/mdu direction, ugmesta and a degree
 * reading produced by BearingCalculator. onCreate binds the views and calls setupSpinners, which
 * reads the scale, colour mode and saved points from preferences into parallel lists, and then
 * applies the theme and field sizes. Picking a spinner entry copies that saved point into one
 * point's fields. BtCalculate checks the fields in a fixed order and stops at the first bad one.
 * It then checks the zone pair, runs the calculator, and shows either the formatted results or a
 * fault message.
 */
package app.torviNix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.wgs.InputHelper;
import common.EditXY;

import java.util.ArrayList;

/* 
Обчислення по координатах двох точок X, Z, Y, H у зоні Nz = номеру зони
обчислюємо: 
    bdu
    mdu
    ugmesta
    відстань між точками
    
*/

public class Activity_OGZ extends Activity implements AdapterView.OnItemSelectedListener    { 
/**
 * Inputs for point 1; the matching fields for point 2 follow.
 */
EditXY        x1Edit;         // координата X
EditText      nz1Edit;        // номер зони
EditXY        y1Edit;         // координата Y
EditText      h1Edit;         // абсолютна висота
    
EditXY        x2Edit;         // координата X
EditText      nz2Edit;        // номер зони
EditXY        y2Edit;         // координата Y
EditText      h2Edit;         // висота

/**
 * Output fields; onCreate disables them, so they only show results.
 */
EditText      bduEdit;
EditText      mduEdit;
EditText      ugmestaEdit;
/**
 * Shows which scale is active, Mil6000 or Mil6400, as chosen in setupSpinners.
 */
TextView      ringLabel;
/**
 * Receives angleDegrees as degrees, minutes and seconds, and is left blank for negative values.
 */
TextView      gradLabel;
EditText      distEdit;

ScrollView   scrollView;

Spinner       spinnerP1;
Spinner       spinnerP2;
    
TextView stateLabel;

SharedPreferences  prefs = null;

/**
 * Parallel lists: index i of xList, zList, yList and hList holds saved point i, while labelList
 * has one extra leading entry, so spinner position pos maps to index pos-1 of the others.
 */
ArrayList<String> labelList=null;   // опорні назви пунктів
ArrayList<String> xList=null;
ArrayList<String> zList=null;
ArrayList<String> yList=null;
ArrayList<String> hList=null;

int   screenWidth;
int   screenHeight;
boolean isPortrait;
String tempText;
/**
 * 0, 1 or 2 selects a case in applyColorTheme and also the flash colour used by BtCalculate.
 */
int colorMode=0;
int bduMode=0;
/**
 * 60 when bduMode is 0, otherwise 64; handed to the calculator as sectorCount.
 */
int milScale;
    
//=====================================================
@Override
protected void onCreate (Bundle savedInstanceState)  {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_ogz);
// Keeps the soft keyboard hidden when the screen opens.
getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
// Orientation is locked to portrait, although isPortrait is still worked out from the reported
// screen size below.
setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    
labelList = new ArrayList<String>();
xList = new ArrayList<String>();
zList = new ArrayList<String>();
yList = new ArrayList<String>();
hList = new ArrayList<String>();
 
spinnerP1 = findViewById(R.id.trg2_SelectP1);
spinnerP2 = findViewById(R.id.trg2_SelectP2);
ringLabel = findViewById(R.id.trg2_Ring);
// Must run after ringLabel is found, because setupSpinners writes to it; it also sets colorMode,
// which applyColorTheme below depends on.
setupSpinners(spinnerP1, spinnerP2);

scrollView = findViewById (R.id.trg2_sw);  

setTitle (getString(R.string.lab_trg2)); 
   
x1Edit   = findViewById (R.id.trg2_X1); 
x1Edit.requestFocus();    
nz1Edit  = findViewById (R.id.trg2_NZ1); 
y1Edit   = findViewById (R.id.trg2_Y1); 
h1Edit   = findViewById (R.id.trg2_H1); 

x2Edit   = findViewById (R.id.trg2_X2); 
nz2Edit  = findViewById (R.id.trg2_NZ2); 
y2Edit   = findViewById (R.id.trg2_Y2); 
h2Edit   = findViewById (R.id.trg2_H2); 

bduEdit  = findViewById (R.id.trg2_bdu); 
// Disabled so the user cannot edit computed values.
bduEdit.setEnabled(false);
mduEdit  = findViewById (R.id.trg2_mdu); 
mduEdit.setEnabled(false);
ugmestaEdit=findViewById(R.id.trg2_ugmesta); 
ugmestaEdit.setEnabled(false);
distEdit  = findViewById (R.id.trg2_dist); 
distEdit.setEnabled(false);

stateLabel = findViewById (R.id.trg4_LabState);
stateLabel.setEnabled(false);
gradLabel = findViewById (R.id.trg2_Grad);

// Needs stateLabel, gradLabel and every result field already bound, or it would hit a null view.
clearResults(); //  включно  stateLabel.setText("");
applyColorTheme();

// установлюємо розміри полів незалежно від інгтерфейсу 
readScreenSize();
// визначаем ориентацию экрана
isPortrait = screenWidth <= screenHeight;

// Coordinate fields take a fixed share of the width, for example 1080 px × 0.3 = 324 px in
// portrait; landscape uses 0.2.
if(isPortrait) {
    x1Edit.getLayoutParams().width=(int)(screenWidth*0.3);
    y1Edit.getLayoutParams().width=(int)(screenWidth*0.3);
    x2Edit.getLayoutParams().width=(int)(screenWidth*0.3);
    y2Edit.getLayoutParams().width=(int)(screenWidth*0.3);
}
else
{     
    x1Edit.getLayoutParams().width=(int)(screenWidth*0.2);
    y1Edit.getLayoutParams().width=(int)(screenWidth*0.2);
    x2Edit.getLayoutParams().width=(int)(screenWidth*0.2);
    y2Edit.getLayoutParams().width=(int)(screenWidth*0.2);
}
    
    
// Sizes here come from Main and apply only when Main.largeScreen is set.
if (Main.largeScreen){   // set large fonts for Button
  
  ((TextView)findViewById (R.id.trg2_labPoint1)).setTextSize(Main.textSize-2);  
  ((TextView)findViewById (R.id.trg2_labP2)).setTextSize(Main.textSize-2);  
  ((TextView)findViewById (R.id.trg2_labResult)).setTextSize(Main.textSize-2);  
  
  findViewById(R.id.tgg2_BtCalculate).getLayoutParams().height=Main.buttonHeight;
  ((Button)findViewById(R.id.tgg2_BtCalculate)).setTextSize(Main.textSize);
   
  // distEdit and ugmestaEdit get a width of 0.2 of the screen only in this branch.
  distEdit.getLayoutParams().width=(int)(screenWidth*0.2);
  distEdit.getLayoutParams().height=Main.fieldHeight;
  distEdit.setTextSize(Main.textSize);             
            
  x1Edit.getLayoutParams().height=Main.fieldHeight;
  y1Edit.getLayoutParams().height=Main.fieldHeight;
  nz1Edit.getLayoutParams().height=Main.fieldHeight;
  h1Edit.getLayoutParams().height=Main.fieldHeight;
  
  x1Edit.setTextSize(Main.textSize);  
  y1Edit.setTextSize(Main.textSize); 
  nz1Edit.setTextSize(Main.textSize); 
  h1Edit.setTextSize(Main.textSize); 
   
  x2Edit.getLayoutParams().height=Main.fieldHeight;
  y2Edit.getLayoutParams().height=Main.fieldHeight;
  nz2Edit.getLayoutParams().height=Main.fieldHeight;
  h2Edit.getLayoutParams().height=Main.fieldHeight;
            
  x2Edit.setTextSize(Main.textSize);  
  y2Edit.setTextSize(Main.textSize);   
  nz2Edit.setTextSize(Main.textSize);   
  h2Edit.setTextSize(Main.textSize);    
  bduEdit.getLayoutParams().height=Main.fieldHeight;
  mduEdit.getLayoutParams().height=Main.fieldHeight;
  ugmestaEdit.getLayoutParams().height=Main.fieldHeight;
            
  bduEdit.setTextSize(Main.textSize);   
  mduEdit.setTextSize(Main.textSize);   
  ugmestaEdit.setTextSize(Main.textSize);   
  ugmestaEdit.getLayoutParams().width=(int)(screenWidth*0.2);
 }
    
 //  переходы от ноля , к следующему полю, с проверкой количества введенных значащих знаков 
 x1Edit.setAutoAdvance(7,nz1Edit); 
    
 // Focus chain for each point is X, zone, Y, height; the height fields have no watcher, so focus
 // stays there.
 nz1Edit.addTextChangedListener(new InputHelper.AutoAdvanceWatcher(nz1Edit,y1Edit,2));
    
 y1Edit.setAutoAdvance(6,h1Edit);
 
 x2Edit.setAutoAdvance(7,nz2Edit); 
              
 nz2Edit.addTextChangedListener(new InputHelper.AutoAdvanceWatcher(nz2Edit,y2Edit,2)); 
 y2Edit.setAutoAdvance(6,h2Edit); 
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
  // Nothing is inflated, so the menu has no items.
  return true;
  }

@Override
public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
   // Both spinners share this listener and one adapter, so the view id decides which point is
   // filled.
   if(parent.getId() == R.id.trg2_SelectP1) {
     if (pos == 0) clearPointOne();
     else {
        // заменяем    значения коор в PL1
        stateLabel.setText("");
        // pos-1 skips the leading label entry, for example pos 3 reads index 2 of each coordinate
        // list.
        x1Edit.setText(xList.get(pos-1));
        nz1Edit.setText(zList.get(pos-1));  
        y1Edit.setText(yList.get(pos-1));
        h1Edit.setText(hList.get(pos-1)); 
        // переход на следующую ячейку 
        x2Edit.requestFocus();
      } 
    }
      
  // Unlike point 1, filling point 2 leaves the focus where it is.
  if(parent.getId() == R.id.trg2_SelectP2){
    if (pos == 0) clearPointTwo();
    else {
    // заменяем    значения коор в PL2
     stateLabel.setText("");
    x2Edit.setText(xList.get(pos-1));
    nz2Edit.setText(zList.get(pos-1));  
    y2Edit.setText(yList.get(pos-1));
    h2Edit.setText(hList.get(pos-1)); 
}  }  }
  
@Override
public void onNothingSelected(AdapterView<?> parent)     { }
//======================================================================
public  void BtCalculate(View view) {
int x1,nz1,y1,x2,nz2,y2,h1,h2;   
// Clears earlier results first so a stale answer is not left showing when a check below returns
// early.
clearResults();
 
tempText=x1Edit.getText().toString().trim();
if (tempText.length()==0) { stateLabel.setText(getResources().getString(R.string.SelectX_p1)); x1Edit.requestFocus();
   // In mode 0 the flash ends on the same grey that applyColorTheme gives the fields; other modes
   // use transparent.
   InputHelper.flashField(x1Edit, (colorMode == 0) ? Color.argb(120, 230, 230, 230): Color.TRANSPARENT);
   return;}
else {x1=Integer.parseInt(tempText);} 
tempText=y1Edit.getText().toString().trim();
if (tempText.length()==0) { stateLabel.setText(getResources().getString(R.string.SelectY_p1));
  InputHelper.flashField(y1Edit, (colorMode == 0) ? Color.argb(120, 230, 230, 230): Color.TRANSPARENT);
   return; }
else {y1=Integer.parseInt(tempText);} 

// An empty zone counts as 0; only values above 60 are rejected.
tempText=nz1Edit.getText().toString().trim(); 
if (tempText.length()==0){nz1=0;}
else {nz1=Integer.parseInt(tempText); 
if (nz1>60) {stateLabel.setText(getResources().getString(R.string.SelectNZ_p1)); 
   InputHelper.flashField(nz1Edit, (colorMode == 0) ? Color.argb(120, 230, 230, 230): Color.TRANSPARENT);
   return; }
}

tempText=h1Edit.getText().toString().trim();
// An empty height is passed on as 9999999 instead of being rejected; the same holds for point 2.
if (tempText.length()==0) h1=9999999;
else h1=Integer.parseInt(tempText); 

// исходные координаты Т 2  
tempText=x2Edit.getText().toString().trim();
if (tempText.length()==0) { stateLabel.setText(getResources().getString(R.string.SelectX_p2));  
   InputHelper.flashField(x2Edit, (colorMode == 0) ? Color.argb(120, 230, 230, 230): Color.TRANSPARENT);
   return; }
else {x2=Integer.parseInt(tempText);} 
tempText=y2Edit.getText().toString().trim();
if (tempText.length()==0) { stateLabel.setText(getResources().getString(R.string.SelectY_p2));   
  InputHelper.flashField(y2Edit, (colorMode == 0) ? Color.argb(120, 230, 230, 230): Color.TRANSPARENT);
  return; }
else {y2=Integer.parseInt(tempText);} 

tempText=nz2Edit.getText().toString().trim();
if (tempText.length()==0) nz2=0;
else 
    { nz2=Integer.parseInt(tempText);
      if (nz2>60){stateLabel.setText(getResources().getString(R.string.SelectNZ_p2));
      InputHelper.flashField(nz2Edit, (colorMode == 0) ? Color.argb(120, 230, 230, 230): Color.TRANSPARENT);
      return;}  
    }

tempText=h2Edit.getText().toString().trim();
if (tempText.length()==0) h2=9999999;
    else h2=Integer.parseInt(tempText);

// Zones 1 and 60 count as neighbours, so a pair like 60 and 1 passes. Otherwise two zones both at
// 2 or more may differ by at most 1, and zone 1 or 60 on either point accepts only its two neighbours.
// Any other pair stops here with the InOneZone message.
if (nz2!=nz1)
   if (     Math.abs(nz2-nz1)>1 && (nz1>=2 && nz2>=2)
         ||  (nz1==1 && nz2!=60 && nz2!=2)
         ||  (nz1==60 && nz2!=1 && nz2!=59)
         ||  (nz2==1 && nz1!=60 && nz1!=2)
         ||  (nz2==60 && nz1!=1 && nz1!=59)) // нельзя расчитывать
             {stateLabel.setText(getResources().getString(R.string.InOneZone));
             return;}
        
// Reached when the zones match or are neighbours; an empty zone (0) also passes against any zone
// except 1 or 60, since the first clause of the check needs both zones to be at least 2.
BearingCalculator calc= new BearingCalculator(x1,nz1,y1,h1,x2,nz2,y2,h2);
    
// The heights are also written to h1 and h2 after construction, before the
// calculation.
calc.h1 = h1;  // подключаем параметры высот
calc.h2 = h2;
    
// Mode 0 of the bduMode preference gives 60, any other value 64.
calc.sectorCount=milScale;
calc.computeDirection();
// On success the result fields are filled; otherwise calc.status selects the message.
if(calc.isComputed()) { // рассчитано 
int deltaUgmesta;
int bdu,mdu;
double degrees;

// Distance is shown as a whole number; bdu and mdu are zero-padded to two digits, so 5 becomes
// "05".
tempText=String.format("%d", calc.distance); distEdit.setText(tempText);
tempText=String.format("%02d", calc.azimuthBdu);  bduEdit.setText(tempText);
tempText=String.format("%02d", calc.azimuthMdu);  mduEdit.setText(tempText);
// siteAngle is split into hundreds and remainder, for example 235 gives "02 - 35" and -235 gives
// "-02-35"; values of 9999 or more leave the field blank.
deltaUgmesta=calc.siteAngle;
 
if (deltaUgmesta<9999)
  {  if (deltaUgmesta>=0)
    { bdu=deltaUgmesta/100;  mdu = deltaUgmesta%100;
    tempText=String.format("%02d - %02d",bdu,mdu);}
    else
    {bdu=Math.abs(deltaUgmesta)/100;
    mdu = Math.abs(deltaUgmesta)%100;
    tempText=String.format("-%02d-%02d",bdu,mdu);}
    ugmestaEdit.setText(tempText);
  }
   
   // Decimal degrees become degrees, minutes and seconds, for example 12.5125 gives 12° 30' 45.00"
   // because 0.5125 × 60 = 30.75 and 0.75 × 60 = 45.
   degrees= calc.angleDegrees; 
   if (degrees>=0){
   gradLabel.setText(String.format("%d° %02d' %05.2f \"",(int)degrees, (int)((degrees%1)*60), ((degrees%1)*60 - (int)((degrees%1)*60))*60 )); 
} }

else {      // обработка ошибок - вывод сообщения из названий ресурчей
// Status values are 1-based, so status 2 shows the second string of FaultCod; a status beyond the
// array falls back to the calculator's own message.
String[] codes=getResources().getStringArray(R.array.FaultCod) ; 
int st=calc.status;
if(st <= codes.length) stateLabel.setText(codes[st-1]);
else stateLabel.setText(calc.getErrorMessage());
}
}
//=====================================================================
// очистка при выборе None
//=====================================================================
void clearPointOne() {
// Runs when position 0 is picked on the first spinner; computed results are left as they are.
stateLabel.setText("");
x1Edit.setText("");
nz1Edit.setText("");  
y1Edit.setText("");
h1Edit.setText("");
}
//=====================================================================
void clearPointTwo () {
stateLabel.setText("");
x2Edit.setText("");
nz2Edit.setText("");  
y2Edit.setText("");
h2Edit.setText("");
}
//=====================================================================
// сброс при перелоадинге и повороте  // 
void clearLists() {
// Called before the lists are filled again, so entries are not added twice when setupSpinners
// runs.
labelList.clear();
xList.clear();
zList.clear();
yList.clear();
hList.clear();
}

//======================================================================
public void clearResults(){
// Clears the status text as well as every output, including the degree label.
stateLabel.setText("");  
bduEdit.setText("");
mduEdit.setText("");
ugmestaEdit.setText("");
distEdit.setText("");
gradLabel.setText("");     
}

//=====================================================================
void setupSpinners(Spinner spin1,Spinner spin2) {
// позиционируем списки и спинеры в соответствии с установками 
// скопируем номера опорных пунктов в список для выбора вместо ручного ввода
int n;
String str;
// Reads settings from a private preferences file whose name comes from a resource.
prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE); // мода приватная для программы
bduMode=prefs.getInt(getResources().getString(R.string.PrefBDU),0);	 
 // bduMode 0 selects the 60 scale; any other stored value selects 64.
 if(bduMode==0) {
    milScale=60;
    ringLabel.setText(getResources().getString(R.string.Mil6000));
    }
 else { milScale=64;
    ringLabel.setText(getResources().getString(R.string.Mil6400));    
    }

// Read here, before applyColorTheme runs in onCreate.
colorMode=prefs.getInt(getResources().getString(R.string.PrefColor),0);	 
clearLists();

// Entry 0 is a label with no coordinates; selecting it clears the point's fields.
labelList.add(getString(R.string.lab_trg0));
n=prefs.getInt(getResources().getString(R.string.Points), 0);
// Reads up to the stored count, but stops at the first empty name, so with a count of 5 and an
// empty Name2 only two points are listed.
for (int i=0; i<n; i++) {
  str=prefs.getString(String.format("Name%d", i),""); if ("".equals(str)) break;
  labelList.add(str);
  // Coordinates are kept as strings and copied into the fields unchanged when chosen.
  xList.add(prefs.getString(String.format("X%d", i),""));
  zList.add(prefs.getString(String.format("Z%d", i),""));
  yList.add(prefs.getString(String.format("Y%d", i),""));
  hList.add(prefs.getString(String.format("H%d", i),""));
  }
ArrayAdapter<String> adapter;
// One adapter serves both spinners, so both offer the same points.
adapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_dropdown_item, labelList);
spin1.setAdapter(adapter); 
spin1.setOnItemSelectedListener(this);
spin2.setAdapter(adapter); 
spin2.setOnItemSelectedListener(this);
// A size of 1 means no saved point was read, so both spinners are disabled.
if (labelList.size()==1) // если не добавтьлось 
    {spin1.setEnabled(false);
    spin2.setEnabled(false);}
}
//======================================================================
// выбор цветов
private void applyColorTheme() {
// Mode 0 sets translucent grey field backgrounds as well as text colours; modes 1 and 2 change
// only the scroll background and text colours; any other value skips the switch.
switch (colorMode){
    case 0:
        scrollView.setBackgroundColor(Main.defaultBackgroundColor); 
        x1Edit.setBackgroundColor(Color.argb(120, 230, 230, 230));      x2Edit.setBackgroundColor(Color.argb(120, 230, 230, 230));  
        nz1Edit.setBackgroundColor(Color.argb(120, 230, 230, 230));     nz2Edit.setBackgroundColor(Color.argb(120, 230, 230, 230));  
        y1Edit.setBackgroundColor(Color.argb(120, 230, 230, 230));      y2Edit.setBackgroundColor(Color.argb(120, 230, 230, 230));  
        h1Edit.setBackgroundColor(Color.argb(120, 230, 230, 230));      h2Edit.setBackgroundColor(Color.argb(120, 230, 230, 230));  

        bduEdit.setBackgroundColor(Color.argb(120, 230, 230, 230));     x2Edit.setBackgroundColor(Color.argb(120, 230, 230, 230));  
        mduEdit.setBackgroundColor(Color.argb(120, 230, 230, 230));     nz2Edit.setBackgroundColor(Color.argb(120, 230, 230, 230));  
        distEdit.setBackgroundColor(Color.argb(120, 230, 230, 230));    y2Edit.setBackgroundColor(Color.argb(120, 230, 230, 230));  
        ugmestaEdit.setBackgroundColor(Color.argb(120, 230, 230, 230)); h2Edit.setBackgroundColor(Color.argb(120, 230, 230, 230)); 
            
            
        x2Edit.setBackgroundColor(Color.argb(120, 230, 230, 230)); 
        nz2Edit.setBackgroundColor(Color.argb(120, 230, 230, 230)); 
        y2Edit.setBackgroundColor(Color.argb(120, 230, 230, 230)); 
        h2Edit.setBackgroundColor(Color.argb(120, 230, 230, 230)); 
        x2Edit.setBackgroundColor(Color.argb(120, 230, 230, 230)); 
        nz2Edit.setBackgroundColor(Color.argb(120, 230, 230, 230)); 

        y2Edit.setTextColor(Color.BLACK); 
        h2Edit.setTextColor(Color.BLACK); 
        nz2Edit.setTextColor(Color.BLACK); 
        x2Edit.setTextColor(Color.BLACK); 
        x1Edit.setTextColor(Color.BLACK); 
        nz1Edit.setTextColor(Color.BLACK); 
        y1Edit.setTextColor(Color.BLACK); 
        h1Edit.setTextColor(Color.BLACK); 
        
        bduEdit.setTextColor(Color.BLUE);
        mduEdit.setTextColor(Color.BLUE); 
        ugmestaEdit.setTextColor(Color.BLUE); 
        distEdit.setTextColor(Color.BLUE);
        ringLabel.setTextColor(Color.GRAY);
        gradLabel.setTextColor(Color.BLUE);
        break;

    case 1:         
        // Translucent blue background with yellow text for inputs and outputs alike.
        scrollView.setBackgroundColor(Color.argb(130,0,0,255)); 
        y2Edit.setTextColor(Color.YELLOW); 
        h2Edit.setTextColor(Color.YELLOW); 
        nz2Edit.setTextColor(Color.YELLOW); 
        x2Edit.setTextColor(Color.YELLOW); 
        x1Edit.setTextColor(Color.YELLOW); 
        nz1Edit.setTextColor(Color.YELLOW); 
        y1Edit.setTextColor(Color.YELLOW); 
        h1Edit.setTextColor(Color.YELLOW); 
       
        
        bduEdit.setTextColor(Color.YELLOW); 
        mduEdit.setTextColor(Color.YELLOW); 
        ugmestaEdit.setTextColor(Color.YELLOW);
        distEdit.setTextColor(Color.YELLOW); 
        ringLabel.setTextColor(Color.YELLOW);
        gradLabel.setTextColor(Color.YELLOW);
        break;
    
    case 2:
        // Transparent background with black text; the labels keep the grey and blue used by mode
        // 0.
        scrollView.setBackgroundColor(Color.TRANSPARENT);  
        y2Edit.setTextColor(Color.BLACK); 
        h2Edit.setTextColor(Color.BLACK); 
        nz2Edit.setTextColor(Color.BLACK); 
        x2Edit.setTextColor(Color.BLACK); 
        x1Edit.setTextColor(Color.BLACK); 
        nz1Edit.setTextColor(Color.BLACK); 
        y1Edit.setTextColor(Color.BLACK); 
        h1Edit.setTextColor(Color.BLACK); 
        
        bduEdit.setTextColor(Color.BLACK);
        mduEdit.setTextColor(Color.BLACK);
        ugmestaEdit.setTextColor(Color.BLACK);
        distEdit.setTextColor(Color.BLACK);

        ringLabel.setTextColor(Color.GRAY);
        gradLabel.setTextColor(Color.BLUE);
        break;
    }
   // The status line is red in every mode, including unknown ones.
   stateLabel.setTextColor(Color.RED);
}
//=====================================================================
private void readScreenSize() {
Point size = new Point();
// Fills the point with the display size in pixels; onCreate uses it to decide orientation and
// field widths.
getWindowManager().getDefaultDisplay().getSize(size);
screenWidth = size.x;    
screenHeight = size.y;
}
//=====================================================================
}
