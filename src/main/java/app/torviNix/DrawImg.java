/*
 * Paints a compass dial with a red needle pointing at heading degrees, clockwise from the top.
 * Other code sets the package-level fields mode (colour scheme 0–2), heading and visible. onDraw
 * always paints the white-plus-tint background and adds the dial and needle only when visible is
 * positive.
 */
package app.torviNix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// drawing compass with current heading angle 
public class DrawImg extends View {
	int visible = 0;
	int heading = 0;
	int mode;
	
	@Override
	protected void onDraw(Canvas canvas) {
		int centerY,centerX;
		int x=0,y=0;

		super.onDraw(canvas);
		centerX = canvas.getWidth();
		centerY = canvas.getHeight();
		
		centerX/=2;
		centerY/=2;
		// Leaves 15 px between the dial and the shorter canvas edge. The filled circles of radius
		// and radius−2 leave a 2-px ring, black in mode 2 and white otherwise.
		int radius = Math.min(centerX, centerY)-15;

		Paint paintB = new Paint();
		Paint paintF = new Paint();
		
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
		paintB.setColor(Color.WHITE);
		// White goes down first, so the translucent tint always blends over white rather than over
		// whatever lies behind the view.
		canvas.drawPaint(paintB);
		canvas.drawPaint(paintF);

		if(visible>0) {
			if(mode==2) { // Day Day theme
				paintB.setColor(Color.BLACK);
				canvas.drawCircle(centerX, centerY, radius, paintB);
				paintB.setColor(Color.argb(255,225,225,225));
				canvas.drawCircle(centerX, centerY, Math.min(centerX, centerY)-17, paintB);
			}
			else {
				canvas.drawCircle(centerX, centerY, radius, paintB);
				canvas.drawCircle(centerX, centerY, Math.min(centerX, centerY)-17, paintF);
			}
			
			switch(mode) {
			case 0: // Default theme
				paintB.setColor(Color.WHITE);
				break;
			case 1: // Intense Blue background
				paintB.setColor(Color.WHITE);
				break;
			case 2: // Day Day
				paintB.setColor(Color.BLACK);
				break;
			}

			paintB.setStrokeWidth(2);

			canvas.drawLine(centerX-radius, centerY, centerX+radius, centerY, paintB);
			canvas.drawLine(centerX, centerY-radius, centerX, centerY+radius, paintB);
			paintB.setTextSize(30);
			
			canvas.drawText("W", centerX-radius-35, centerY-5, paintB);
			canvas.drawText("E", centerX+radius+10, centerY-5, paintB);

			// N-E quarter
			if(heading>=0 && heading<=90) {
				y = centerY-(int) (radius*Math.cos((double)heading/360*2*Math.PI));
				x = centerX+(int) (radius*Math.sin((double)(heading)/360*2*Math.PI));
			}
			if(heading>90 && heading<=180) {
				y = centerY+(int) (radius*Math.sin((double)(heading-90)/360*2*Math.PI));
				x = centerX+(int) (radius*Math.cos((double)(heading-90)/360*2*Math.PI));
			}
			if(heading>180 && heading<270) {
				y = centerY+(int) (radius*Math.cos((double)(heading-180)/360*2*Math.PI));
				x = centerX-(int) (radius*Math.sin((double)(heading-180)/360*2*Math.PI));
			}
			if(heading>=270 && heading<360) {
				y = centerY-(int) (radius*Math.cos((double)(360-heading)/360*2*Math.PI));
				x = centerX-(int) (radius*Math.sin((double)(360-heading)/360*2*Math.PI));
			}
			paintB.setColor(Color.RED);
			paintB.setStrokeWidth(3);
			canvas.drawLine(centerX, centerY, x, y, paintB);				
			canvas.drawCircle(x, y, 12, paintB);		
		}
	}

	public DrawImg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
