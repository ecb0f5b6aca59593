package app.torviNix;

import android.content.Context;

public class OrientationCalculator {
	
	Context context;
	
	public int sectorCount;
	protected boolean ready;
	protected String message;
	public int status;
	private double angleStep;

	public int baseX, baseY, targetX, targetY, refY, refX;
	public int pivotX, pivotY, offset, bearing, spanAngle;

	public int anchor, intersectX, correction;
	
	OrientationCalculator(int baseX,
			              int baseY,
	                      int targetX,
	                      int targetY,
	                      int refY,
	                      int refX,
	                      int pivotX,
	                      int pivotY,
	                      int offset,
	                      int bearing,
	                      int spanAngle) {
		reset();
		
		this.baseX  = baseX;
		this.baseY  = baseY;
		this.targetX = targetX;
		this.targetY = targetY;
		this.refY   = refY;
		this.refX = refX;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.offset = offset;
		this.bearing = bearing;
		this.spanAngle = spanAngle;
		
		this.status = 0;			
	}	
	
	public void computeOrientation() {
	
		ready = false;
		status = 0;
		
		// Only 60 and 64 sectors are kept; any other value, including 0, becomes 64.
		if (sectorCount != 60)  sectorCount = 64;
		
		// One sector holds 100 angle units, so 64 sectors give 6400 units per full turn and one
		// unit is 2π/6400 ≈ 0.00098 rad.
		angleStep = 2 * Math.PI / (sectorCount * 100);		
		
		GaussKrugerProjector gkProj = new GaussKrugerProjector(targetY, refY, refX, baseY);
		gkProj.project();

		if (!gkProj.isProjected()) {
			message = gkProj.getError();
			status = gkProj.status;
			return;			
		}

		// Projected results overwrite the input fields, so a second call starts from projected
		// values.
		targetY = gkProj.resultX;
		refY    = gkProj.referenceZone;
		refX    = gkProj.resultY;

		// The same projector is reused for the pivot point by replacing its inputs.
		gkProj.inputX = pivotX;
		gkProj.inputZone    = pivotY;
		gkProj.inputY = offset;

		gkProj.project();

		if (gkProj.isProjected())  {
			pivotX  = gkProj.resultX;
			pivotY  = gkProj.referenceZone;
			offset  = gkProj.resultY;
			anchor  = baseY;
		}
		else {
			message = gkProj.getError();
			status  = gkProj.status;
			return;
		}	
		
		double y = ((refX-targetX)*(Math.cos(bearing*angleStep)/Math.sin(bearing*angleStep))) 
		+((targetX-offset)*(Math.cos((bearing+spanAngle)*angleStep)/Math.sin((bearing+spanAngle)*angleStep)));
		
		double alpha1 = Math.atan((y-targetY+pivotX)/
				(((targetY-baseX)*(Math.cos(bearing*angleStep)/Math.sin(bearing*angleStep)))
				+ ((baseX-pivotX)*(Math.cos((bearing+spanAngle)*angleStep)/Math.sin((bearing+spanAngle)*angleStep)))
				+ refX - offset));
		
		
		if (alpha1 < 0) alpha1 = alpha1 + 2*Math.PI;
		if (alpha1 >= 2*Math.PI) alpha1 = alpha1 - 2*Math.PI;
		double alpha2 = alpha1 + (bearing*angleStep);
		if (alpha2 < 0) alpha2 = alpha2 + 2*Math.PI;
		if (alpha2 >= 2*Math.PI) alpha2 = alpha2 - 2*Math.PI;
		
		double g = 0;
		
		// Equal tangents mean parallel directions, and the intersection below would divide by
		// zero.
		if (Math.tan(alpha1) == Math.tan(alpha2)) {
			message = String.format("Ориентиры и точка привязки на окружности. Изменить ориентир");
			status = 5;
			return;
		}
		// Adding 0.5 before the int cast rounds non-negative values to the nearest integer.
		intersectX = (int) (((baseX*Math.tan(alpha1))
				-(targetY*Math.tan(alpha2))
				+refX-targetX)/((Math.tan(alpha1))
						-(Math.tan(alpha2)))+0.5);
		correction = 0;
		
		int k=0;
		
		// This window spans about ±0.005 rad around π/2, where the tangent is too large to use.
		if ((alpha1 > 1.5657963269066553) && (alpha1 < 1.5757963266831378)) {
			// direction nearly vertical: tangent is not usable
		}
		else {
			g = targetX-((baseX - intersectX)*Math.tan(alpha1));
			correction += (int) (g+0.5);
			k++;
		}
		if ((alpha2 > 1.5657963269066553) && (alpha2 < 1.5757963266831378)) {
			// direction nearly vertical: tangent is not usable
		}
		else {
			g = refX-((targetY - intersectX)*Math.tan(alpha2));
			correction += (int) (g+0.5);
			k++;
		}
		
		// With both directions skipped, there is no estimate to average.
		if (k == 0) {
			status = 5;
			return;
		}
		// Integer division averages the one or two estimates and truncates toward zero.
		correction = correction / k;
		
		ready = true;
	}	
	
	public void reset() {
		correction = 0;
		anchor = 0;
		intersectX = 0;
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
