/*
 * Locates an unknown point from three known points and two measured angles and gives its
 * coordinates in point one's zone. The constructor stores the inputs and clears the results.
 * computeOrientation projects points two and three into zone1, overwriting their fields, and
 * intersects two sight lines. Callers then read isReady, status and getMessage.
 */
package app.torviNix;

import android.content.Context;

public class OrientationCalculator {
	
	Context context;
	
	public int sectorCount;
	protected boolean ready;
	protected String message;
	public int status;
	private double angleStep;

	public int x1, zone1, y1, x2, zone2, y2;
	public int x3, zone3, y3, angle1, angle2;

	public int resultZone, resultX, resultY;
	
	OrientationCalculator(int x1,
			              int zone1,
	                      int y1,
	                      int x2,
	                      int zone2,
	                      int y2,
	                      int x3,
	                      int zone3,
	                      int y3,
	                      int angle1,
	                      int angle2) {
		reset();
		
		this.x1  = x1;
		this.zone1  = zone1;
		this.y1 = y1;
		this.x2 = x2;
		this.zone2   = zone2;
		this.y2 = y2;
		this.x3 = x3;
		this.zone3 = zone3;
		this.y3 = y3;
		this.angle1 = angle1;
		this.angle2 = angle2;
		
		this.status = 0;			
	}	
	
	public void computeOrientation() {
	
		ready = false;
		status = 0;
		
		// Any value but 60 becomes 64. Angles count hundredths of a sector: with 64 sectors a turn
		// is 6400 units, so angle1 = 1600 gives π/2.
		if (sectorCount != 60)  sectorCount = 64;
		
		angleStep = 2 * Math.PI / (sectorCount * 100);		
		
		GaussKrugerProjector gkProj = new GaussKrugerProjector(x2, zone2, y2, zone1);
		gkProj.project();

		if (!gkProj.isProjected()) {
			message = gkProj.getError();
			status = gkProj.status;
			return;			
		}

		x2 = gkProj.resultX;
		zone2    = gkProj.referenceZone;
		y2    = gkProj.resultY;

		// The same projector is reused for the third point by replacing its inputs.
		gkProj.inputX = x3;
		gkProj.inputZone    = zone3;
		gkProj.inputY = y3;

		gkProj.project();

		if (gkProj.isProjected())  {
			x3  = gkProj.resultX;
			zone3  = gkProj.referenceZone;
			y3  = gkProj.resultY;
			resultZone  = zone1;
		}
		else {
			message = gkProj.getError();
			status  = gkProj.status;
			return;
		}	
		
		double y = ((y2-y1)*(Math.cos(angle1*angleStep)/Math.sin(angle1*angleStep))) 
		+((y1-y3)*(Math.cos((angle1+angle2)*angleStep)/Math.sin((angle1+angle2)*angleStep)));
		
		double alpha1 = Math.atan((y-x2+x3)/
				(((x2-x1)*(Math.cos(angle1*angleStep)/Math.sin(angle1*angleStep)))
				+ ((x1-x3)*(Math.cos((angle1+angle2)*angleStep)/Math.sin((angle1+angle2)*angleStep)))
				+ y2 - y3));
		
		
		// atan returns a value in (-π/2, π/2), so after this wrap alpha1 lies in [0, π/2) or
		// (3π/2, 2π).
		if (alpha1 < 0) alpha1 = alpha1 + 2*Math.PI;
		if (alpha1 >= 2*Math.PI) alpha1 = alpha1 - 2*Math.PI;
		double alpha2 = alpha1 + (angle1*angleStep);
		if (alpha2 < 0) alpha2 = alpha2 + 2*Math.PI;
		if (alpha2 >= 2*Math.PI) alpha2 = alpha2 - 2*Math.PI;
		
		double g = 0;
		
		// Equal tangents mean parallel sight lines, which never intersect.
		if (Math.tan(alpha1) == Math.tan(alpha2)) {
			message = String.format("Ориентиры и точка привязки на окружности. Изменить ориентир");
			status = 5;
			return;
		}
		// Intersects the line through point one with slope tan(alpha1) and the line through point
		// two with slope tan(alpha2). The +0.5 rounds positive values to nearest.
		resultX = (int) (((x1*Math.tan(alpha1))
				-(x2*Math.tan(alpha2))
				+y2-y1)/((Math.tan(alpha1))
						-(Math.tan(alpha2)))+0.5);
		resultY = 0;
		
		int k=0;
		
		// Within 0.005 rad of π/2 the tangent is too large, so this line is left out of the Y
		// average.
		if ((alpha1 > 1.5657963269066553) && (alpha1 < 1.5757963266831378)) {
			// direction nearly vertical: tangent is not usable
		}
		else {
			g = y1-((x1 - resultX)*Math.tan(alpha1));
			resultY += (int) (g+0.5);
			k++;
		}
		if ((alpha2 > 1.5657963269066553) && (alpha2 < 1.5757963266831378)) {
			// direction nearly vertical: tangent is not usable
		}
		else {
			g = y2-((x2 - resultX)*Math.tan(alpha2));
			resultY += (int) (g+0.5);
			k++;
		}
		
		// k counts usable lines, and resultY becomes their integer mean.
		if (k == 0) {
			status = 5;
			return;
		}
		resultY = resultY / k;
		
		ready = true;
	}	
	
	/**
	 * Leaves sectorCount and the point inputs unchanged.
	 */
	public void reset() {
		resultY = 0;
		resultZone = 0;
		resultX = 0;
		ready = false;
		message = "";
		status = 0;
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean isReady() {
		return ready;
	}
	
		
}
