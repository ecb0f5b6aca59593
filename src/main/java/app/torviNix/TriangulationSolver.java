package app.torviNix;

import app.geo.RotatingMarker;

/**
 * Locates a target from two observation points A and B. B is brought into A's zone, and the A-B
 * baseline gives one side and an azimuth. The two bearings give the other angles, and the target
 * is placed from each point and averaged. Angles are counted in zoneCount*100 units per circle.
 */
class TriangulationSolver {
    protected boolean solved;
    public int status;
    protected String error;
    
    protected final double pi;
    protected int targetAngleA;         //absolute direction from A to the target, in angular units
    protected int targetAngleB;         //absolute direction from B to the target, in angular units
    protected int distanceA;            //distance from A to the target
    protected int distanceB;            //distance from B to the target
    protected int referenceDistance;    //distance between A and B
    private double unitResolution;     //radians per angular unit

     public int zoneCount;              //angular units per full circle divided by 100
     protected int referenceAzimuth;    //direction from A to B, in angular units
    
    public int resultZone;
    public int resultEasting;
    public int resultNorthing;
    public int resultConvergence;
    
    //constructor parameters;
    public int eastingA;
    public int zoneA;
    public int northingA;

    public int hemisphereA;
    public int altitudeA;
    public int bearingOffsetA;
    public int reverseA;
    public int eastingB;
    public int zoneB;
    public int northingB;

    public int hemisphereB;
    public int altitudeB;

    public int bearingOffsetB;
    public int reverseB;

    /**
     * The kTargetAngle values are stored as bearing offsets; solve() derives the absolute angles.
     * zoneCount is not set here, so its default 0 becomes 64 in solve() unless 60 is set first.
     */
    TriangulationSolver(int kEastingA, int kZoneA, int kNorthingA,
                        int kHemisphereA, int kAltitudeA, int kTargetAngleA, int kReverseA,
                        int kEastingB, int kZoneB, int kNorthingB,
                        int kHemisphereB, int kAltitudeB, int kTargetAngleB, int kReverseB) {
        this.pi = 3.141592653589793;
        this.reset();

        this.eastingA = kEastingA;
        this.zoneA = kZoneA;
        this.northingA = kNorthingA;

        this.hemisphereA = kHemisphereA;
        this.altitudeA = kAltitudeA;
        this.bearingOffsetA = kTargetAngleA;
        this.reverseA = kReverseA;

        this.eastingB = kEastingB;
        this.zoneB = kZoneB;
        this.northingB = kNorthingB;

        this.hemisphereB = kHemisphereB;
        this.altitudeB = kAltitudeB;
        this.bearingOffsetB = kTargetAngleB;
        this.reverseB = kReverseB;
    }

    public void solve() {
        int errCode = 0;
        this.reset();
        this.status = 0;
        this.solved = false;

        // Only 60 or 64 remain, giving 6000 or 6400 units per circle. With 64, one unit is 2π/6400
        // ≈ 0.000982 rad.
        if (this.zoneCount != 60)
            this.zoneCount = 64;

        this.unitResolution = 2 * Math.PI / (this.zoneCount * 100);
        //--- project second point into the zone of the first; get distance & azimuth A->B
        GaussKrugerProjector projectorB = new GaussKrugerProjector(this.eastingB, this.zoneB, this.northingB, this.zoneA);
        projectorB.project();
        if (projectorB.isProjected()) {
            this.eastingB = projectorB.resultX;
            this.northingB = projectorB.resultY;
            this.zoneB = projectorB.referenceZone;
            BearingCalculator bearingAB = new BearingCalculator(this.eastingA, this.zoneA, this.northingA, 9999999,
                    this.eastingB, this.zoneB, this.northingB, 9999999);
            bearingAB.sectorCount = this.zoneCount;
            bearingAB.computeDirection();
            if (bearingAB.isComputed()) {
                this.referenceAzimuth = bearingAB.azimuth;
                this.referenceDistance = bearingAB.distance;
                //-- calc absolute targetAngles from input bearingOffsetA&B and correct for reversed targets if needed
                if (this.reverseA == 1) {
                    this.targetAngleA = this.referenceAzimuth - this.bearingOffsetA;
                    if (this.targetAngleA < 0)
                        this.targetAngleA = (this.zoneCount * 100) + this.targetAngleA;
                    if (this.targetAngleA > (this.zoneCount * 100))
                        this.targetAngleA -= (this.zoneCount * 100);
                } else this.targetAngleA = this.bearingOffsetA;
                // With reverseB set, the offset is taken from the B-to-A direction, which is the
                // baseline azimuth plus half a circle.
                if (this.reverseB == 1) {
                    this.targetAngleB = this.referenceAzimuth + (this.zoneCount * 100 / 2) + this.bearingOffsetB;
                    if (this.targetAngleB < 0)
                        this.targetAngleB = (this.zoneCount * 100) + this.targetAngleB;
                    while (this.targetAngleB > (this.zoneCount * 100))
                        this.targetAngleB -= (this.zoneCount * 100);
                } else this.targetAngleB = this.bearingOffsetB;

                // These are the interior angles of the triangle at A and at B, each between 0 and
                // half a circle.
                int angleSetA = this.angleDifference(this.targetAngleA, this.referenceAzimuth);
                int angleSetB = this.angleDifference(this.targetAngleB, (this.referenceAzimuth + (this.zoneCount * 100 / 2)) % (this.zoneCount * 100));
                if (angleSetB > (this.zoneCount * 100))
                    angleSetB -= (this.zoneCount * 100);
                if (angleSetB < 0)
                    angleSetB = (this.zoneCount * 100) + angleSetB;
                // The angle at the target is what remains of half a circle. Example with 6000
                // units: 3000 − (1000 + 1500) = 500, i.e. 30°. Below 1 the rays are parallel or
                // diverge, and this is reported as error 4.
                int triangleAngle = (this.zoneCount * 100 / 2) - (angleSetA + angleSetB);
                if (triangleAngle < 1) {
                    errCode = 4;
                    this.error = "Направления наблюдений не пересекаются";
                } else {
                    // Law of sines: the side from A lies opposite the angle at B. Example:
                    // baseline 1000, angle at B 1500 (90°) and target angle 500 (30°) give
                    // 1000·1/0.5 = 2000.
                    this.distanceA = (int) ((double) this.referenceDistance * Math.sin(this.unitResolution * angleSetB)
                            / Math.sin(this.unitResolution * triangleAngle));
                    //project inside A
                    RotatingMarker markerA = new RotatingMarker(this.eastingA, this.zoneA, this.northingA, this.hemisphereA);
                    markerA.divisions = this.zoneCount;
                    markerA.azimuth = this.targetAngleA;
                    markerA.radius = this.distanceA;
                    markerA.siteAngle = this.altitudeA;
                    markerA.update();

                    if (!markerA.isReady()) {
                        this.error = markerA.getError();
                        errCode = markerA.status;
                    } else {
                        // This runs only after A's marker succeeded. By the same rule, the side
                        // from B lies opposite the angle at A.
                        this.distanceB = (int) ((double) this.referenceDistance * Math.sin(this.unitResolution * angleSetA)
                                / Math.sin(this.unitResolution * triangleAngle));
                        RotatingMarker markerB = new RotatingMarker(this.eastingB, this.zoneB, this.northingB, this.hemisphereB);
                        markerB.divisions = this.zoneCount;
                        markerB.azimuth = this.targetAngleB;
                        markerB.radius = this.distanceB;
                        markerB.siteAngle = this.altitudeB;
                        markerB.update();
                        if (!markerB.isReady()) {
                            this.error = markerB.getError();
                            errCode = markerB.status;
                        } else {
                            // The result averages the two placements and truncates. Example: 1000
                            // and 1003 give 2003.5·0.5 = 1001.75, stored as 1001.
                            this.resultEasting = (int) ((double) (markerA.pointX + markerB.pointX + 0.5) * 0.5);
                            this.resultNorthing = (int) ((double) (markerA.pointY + markerB.pointY + 0.5) * 0.5);
                            this.resultZone = this.zoneA;
                            // Convergence is averaged when both altitudes are below 2000.
                            // Otherwise A's value is used if A is below 2000, else B's.
                            if (this.altitudeA < 2000 && this.altitudeB < 2000)
                                this.resultConvergence = (markerA.pointHeight + markerB.pointHeight) / 2;
                            else
                            if (this.altitudeA < 2000) this.resultConvergence = markerA.pointHeight;
                            else
                                this.resultConvergence = markerB.pointHeight;
                            this.solved = true;
                        }
                    }
                }
            } else {
                this.error = bearingAB.getErrorMessage();
                errCode = bearingAB.status;
            }
        } else {
            this.error = projectorB.getError();
            errCode = projectorB.status;
        }
        // Status is 0 on success; otherwise it holds the code from whichever step failed, and
        // error holds that step's message.
        this.status = errCode;
        return;
    }
    public void reset() {
        this.resultZone = 0;
        this.resultNorthing = 0;
        this.resultEasting = 0;
        // 999999 stays as the convergence unless a solution is found.
        this.resultConvergence = 999999;
        this.solved = false;
        this.error = "";
        this.status = 0;
    }
     /**
      * Returns the smallest angle between two directions, from 0 to half a circle. With 6000
      * units, 5900 and 100 differ by 5800, which is returned as 6000 − 5800 = 200.
      */
     int angleDifference(int angle1, int angle2) {
        int temp;
        if (angle1 > angle2)
            temp = angle1 - angle2;
        else
            temp = angle2 - angle1;
        if (Math.abs(temp) <= (this.zoneCount * 100 / 2))
            return Math.abs(temp);
        else
            return (this.zoneCount * 100) - temp;
    }
    public String getError() {
        return error;
    }

    public boolean isSolved() {
        return solved;
    }
}
