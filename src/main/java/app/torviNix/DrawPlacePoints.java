/*
 * Plots a numbered list of points on a metric grid. Other code fills xTexts and yTexts with
 * matching coordinate strings and sets mode. onDraw parses them, takes their bounding box, and
 * picks a step in metres and a cell size in pixels so the spread fits the view. X grows upward and
 * Y to the right; when the Y spread is the larger, the whole drawing turns a quarter turn so the
 * longer extent still runs along the canvas height.
 */
package app.torviNix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;

public class DrawPlacePoints extends View {

	int screenWidth,screenHeight;	
	ArrayList<Integer> xValues = new ArrayList<Integer>();
	ArrayList<Integer> yValues = new ArrayList<Integer>();

	int flag=0; 
	ArrayList<String> xTexts,yTexts;
	Context context;
	boolean largeScreen;
	int mode;
	TextView label; 
	
	public DrawPlacePoints(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Screen size is read once, here. largeScreen is true when either dimension exceeds 2100
		// px, and it enlarges text and point markers in onDraw.
		initScreenSize();
	}

	private void initScreenSize() {
		 // get current screen dimensions
		  Point p = new Point();
		  ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(p);
		  
		  screenWidth = p.x;
		  screenHeight = p.y;

		  // detect large screen
		  largeScreen = screenWidth>2100 || screenHeight>2100;
	}
	
	//----------------------------------------------------------
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paintF = new Paint();
		Paint paintB = new Paint();

		int widthC = canvas.getWidth();
		int heightC = canvas.getHeight();
		double hwRatio = (double)heightC/widthC;

		double ratio;
		switch(mode) {
		case 0: // Default theme
			paintF.setColor(Color.argb(120,180,180,120));
			break;
		case 1: // Intense Blue background
			paintF.setColor(Color.argb(170,0,0,255));
			break;
		case 2: paintF.setColor(Color.TRANSPARENT); // Day Day
			break;
		}
		canvas.drawPaint(paintF);
		
		// With no texts only the themed background is drawn. yTexts is read at the same indexes,
		// so it needs at least as many entries as xTexts.
		if(xTexts==null || xTexts.isEmpty()) return;

		xValues.clear();
		yValues.clear();

		int xCentr,yCentr;
		int minX, maxX, minY, maxY;
		boolean vertAxis;
		minX = maxX = minY = maxY = 0;
		int dx, dy;
		for (int i = 0; i < xTexts.size(); i++) {
			// Blank text counts as 0; X keeps its last seven digits and Y its last six, so a Y of
			// 7312345 becomes 312345.
			int c = (xTexts.get(i).trim().length() < 1) ? 0 : Integer.parseInt(xTexts.get(i).trim()) % 10000000;
			xValues.add(c);
			if (i == 0) minX = maxX = c;
			if (c < minX) minX = c;
			if (c > maxX) maxX = c;

			c = (yTexts.get(i).trim().length() < 1) ? 0 : Integer.parseInt(yTexts.get(i).trim()) % 1000000;
			yValues.add(c);
			if (i == 0) minY = maxY = c;
			if (c < minY) minY = c;
			if (c > maxY) maxY = c;
		}
		dx = maxX-minX;
		dy = maxY-minY;
		// ratio is the larger spread over the smaller in double arithmetic, so a zero spread gives
		// Infinity, or NaN when both are zero, rather than an exception.
		if(dx >= dy) {
			ratio = (double)dx/dy;
			vertAxis = true;
		} else {
			ratio = (double)dy/dx;
			vertAxis = false;
		}
		
		paintB.setTextSize(35);  
		if(largeScreen) paintB.setTextSize(50); 
		
		paintB.setColor(Color.BLACK);
		
		// This rotation stays in force for the rest of onDraw, so letters, grid and points are all
		// drawn in the turned frame, with width and height swapped to match it.
		if(!vertAxis) {
			 canvas.save();
			 canvas.translate(0, heightC);
			 canvas.rotate(-90);
			 heightC = canvas.getWidth();
			 widthC = canvas.getHeight();
		}
		// mark compass directions on the edges
		canvas.drawText(context.getResources().getString(R.string.N), widthC / 2 + 7, 35, paintB);
		canvas.drawText(context.getResources().getString(R.string.S), widthC / 2 + 7, heightC - 5, paintB);
		canvas.drawText(context.getResources().getString(R.string.W), 5, heightC / 2 - 7, paintB);
		canvas.drawText(context.getResources().getString(R.string.E), widthC - 30, heightC / 2 - 7, paintB);

		paintB.setStrokeWidth(1); 
		// Example: minX 5432100 and maxX 5434700 average 5433400; adding 500 before the integer
		// division gives 5433000.
		xCentr = (((maxX+minX)/2+500)/1000)*1000; // x centre rounded to the nearest kilometre
		yCentr = (((maxY+minY)/2+500)/1000)*1000; // y centre rounded to the nearest kilometre
		
		int n = 4; // number of grid lines
		// Four grid steps by default. Two when there are at most three points, or when the cross
		// spread is at most 2 km and the points are less elongated than the view.
		if(vertAxis && dy<=2000 && ratio<(double)heightC/widthC) n = 2;
		if(!vertAxis && dx<=2000 && ratio>(double)widthC/heightC) n = 2;
		if(xTexts.size()<=3) n = 2;
		
		paintF.setTextSize(30);
		if(largeScreen) paintF.setTextSize(45); 
		paintF.setColor(Color.GRAY);
		int m = 0; // grid step in metres
		
		// The step is the larger spread-per-n, rounded up to 1000, 2000, 5000 or 10000 m, or cut
		// down to a whole multiple of 10000 above that. Example: dx 7000, dy 3000 and n 4 give
		// 1750 and 750, so m becomes 2000; 23000 becomes 20000. If all points coincide, m becomes
		// 1000, so the divisions by m below stay defined.
		m = vertAxis ? dy/n : dx/n;
		int m2 = vertAxis ? dx/n : dy/n;

		if(m2>m) m = m2;
		
		if(m <= 1000) {
			// hwRatio was taken before any swap, so it is unrotated height over width. A 1000-m
			// step widens to 2000 when the cross spread exceeds the main spread times that ratio.
			if(vertAxis && dx>dy*hwRatio) {
				m = 2000; 
			} else m = 1000;
			
			if(!vertAxis && dy>dx*hwRatio) m = 2000; 
		}
		
		else if(m > 1000 && m <= 2000) m = 2000;
		else if(m > 2000 && m <= 5000) m = 5000;
		else if(m > 5000 && m <= 10000) m = 10000;
		else m = 10000*(m / 10000);

		int cell; // grid step in pixels
		if(vertAxis) {
			// paint the grid lines
			cell = widthC / (n + 1);

			for (int i = 0; i <= n; i++) {   // vertical
				int x0 = i * cell + cell / 2;
				canvas.drawLine(x0, 0, x0, heightC, paintB);
			}
		
			// Horizontal lines run out from the centre both ways, each labelled xCentr plus or
			// minus i steps, so cell pixels always stand for m metres.
			for (int i = 0; i <= heightC / 2 / cell; i++) {
				int y = heightC / 2 - i * cell;
				canvas.drawLine(0, y, widthC, y, paintB);
				canvas.drawText(String.format("%05d", (xCentr + i * m) % 100000), 40, y - 5, paintF);
				y = heightC / 2 + i * cell;
				canvas.drawLine(0, y, widthC, y, paintB);
				canvas.drawText(String.format("%05d", (xCentr - i * m) % 100000), 40, y - 5, paintF);
			}
			// After translating by the height and rotating −90°, text x measures distance up from
			// the bottom edge and text y becomes screen x. The Y labels therefore run upward at
			// the centre line and one or two cells to either side.
			canvas.save();
			canvas.translate(0, heightC);
			canvas.rotate(-90);
			canvas.drawText(String.format("%05d", yCentr % 100000), 20, widthC / 2 - 5, paintF);
			canvas.drawText(String.format("%05d", (yCentr - m ) % 100000), 20, widthC / 2 - cell - 5, paintF);
			canvas.drawText(String.format("%05d", (yCentr + m ) % 100000), 20, widthC / 2 + cell - 5, paintF);
			
			if(n==4) canvas.drawText(String.format("%05d", (yCentr + m*2) % 100000), 20, widthC / 2 + cell*2 - 5, paintF); // 5th
			
			canvas.restore();
		} else { // horizontal
			cell = heightC / (n + 1);
			
			int cn = 0;
			
			for (int i = 0; i <= n; i++) {  // horizontal 
				cn+=2;
				int y = heightC / 2 - i * cell;
				canvas.drawLine(0, y, widthC, y, paintB);
				canvas.drawText(String.format("%05d", (xCentr + i * m) % 100000), 40, y - 5, paintF);
				y = heightC / 2 + i * cell;
				canvas.drawLine(0, y, widthC, y, paintB);
				canvas.drawText(String.format("%05d", (xCentr - i * m) % 100000), 40, y - 5, paintF);
			}
			
			for (int i = 0; i <= widthC / 2 / cell; i++) { // vertical
				canvas.drawLine(widthC / 2 - i * cell, 0, widthC / 2 - i * cell, heightC, paintB);
				canvas.drawLine(widthC / 2 + i * cell, 0, widthC / 2 + i * cell, heightC, paintB);
			}
			canvas.save();
			canvas.translate(0, heightC);
			canvas.rotate(-90);
			canvas.drawText(String.format("%05d", yCentr % 100000), 20, widthC / 2 - 5, paintF);
			canvas.drawText(String.format("%05d", (yCentr - m) % 100000), 20, widthC / 2 - cell - 5, paintF);
			canvas.drawText(String.format("%05d", (yCentr + m) % 100000), 20, widthC / 2 + cell - 5, paintF);
			
			// cn ends at 2·(n+1), so this fifth label is drawn for both n = 2 and n = 4.
			if(cn>=4) canvas.drawText(String.format("%05d", (yCentr + m*2) % 100000), 20, widthC / 2 + cell*2 - 5, paintF); // 5th
			
			canvas.restore();
		}
		
		paintF.setColor(Color.BLUE);
		paintB.setTextSize(30);
		if(largeScreen) paintB.setTextSize(50); 
		paintB.setColor(Color.BLUE);

		if (mode == 1) { // Intense Blue background
			paintF.setColor(Color.YELLOW);
			paintB.setColor(Color.YELLOW);
		}

		int x0, y0,x,y;
		int w = largeScreen ? 15 : 7;
		
		// Both branches map points the same way, since the frame is already turned when needed.
		// Metres from the centre scale by cell/m into pixels: with m 1000 and cell 200, a point
		// 500 m north of xCentr lands 100 px above the middle.
		if (vertAxis) {
			for (int i = 0; i < xTexts.size(); i++) {
				x = (int) ((double) (xValues.get(i) - xCentr) / m * cell);
				y = (int) ((double) (yValues.get(i) - yCentr) / m * cell);
				x0 = widthC / 2 + y;
				y0 = heightC / 2 - x;

				canvas.drawCircle(x0, y0, w, paintB);
				canvas.drawText(String.format("%d", i + 1), x0, y0 - 8, paintF);
			}
		} else { // Horizontal
			for (int i = 0; i < xTexts.size(); i++) {
				x = (int) ((double) (xValues.get(i) - xCentr) / m * cell);
				y = (int) ((double) (yValues.get(i) - yCentr) / m * cell);
				x0 = widthC / 2 + y;
				y0 = heightC / 2 - x;

				canvas.drawCircle(x0, y0, w, paintB);
				canvas.drawText(String.format("%d", i + 1), x0, y0 - 8, paintF);
			}
		}
	}
}
