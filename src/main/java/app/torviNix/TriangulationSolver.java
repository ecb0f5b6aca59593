package app.torviNix;

import app.geo.RotatingMarker;

/**
 * Locates a target from two observation points A and B. B is brought into A's zone, and the A-B
 * baseline gives one side and an azimuth. The two bearings give the other angles, and the target
 * is placed from each point and averaged. Angles are counted in divisions*100 units per circle.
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

     public int divisions;              //angular units per full circle divided by 100
     protected int referenceAzimuth;    //direction from A to B, in angular units
    
    public int resultZone;
    public int resultX;
    public int resultY;
    public int resultHeight;
    
    //constructor parameters;
    public int xA;
    public int zoneA;
    public int yA;

    public int heightA;
    public int siteAngleA;
    public int directionA;
    public int fromBaseA;
    public int xB;
    public int zoneB;
    public int yB;

    public int heightB;
    public int siteAngleB;

    public int directionB;
    public int fromBaseB;

    /**
     * kDirectionA and kDirectionB are stored as given; solve() derives the absolute angles.
     * divisions is not set here, so its default 0 becomes 64 in solve() unless 60 is set first.
     */
    TriangulationSolver(int kXA, int kZoneA, int kYA,
                        int kHeightA, int kSiteAngleA, int kDirectionA, int kFromBaseA,
                        int kXB, int kZoneB, int kYB,
                        int kHeightB, int kSiteAngleB, int kDirectionB, int kFromBaseB) {
        this.pi = 3.141592653589793;
        this.reset();

        this.xA = kXA;
        this.zoneA = kZoneA;
        this.yA = kYA;

        this.heightA = kHeightA;
        this.siteAngleA = kSiteAngleA;
        this.directionA = kDirectionA;
        this.fromBaseA = kFromBaseA;

        this.xB = kXB;
        this.zoneB = kZoneB;
        this.yB = kYB;

        this.heightB = kHeightB;
        this.siteAngleB = kSiteAngleB;
        this.directionB = kDirectionB;
        this.fromBaseB = kFromBaseB;
    }

    public void solve() {
        int errCode = 0;
        this.reset();
        this.status = 0;
        this.solved = false;

        // Only 60 or 64 remain, giving 6000 or 6400 units per circle. With 64, one unit is 2π/6400
        // ≈ 0.000982 rad.
        if (this.divisions != 60)
            this.divisions = 64;

        this.unitResolution = 2 * Math.PI / (this.divisions * 100);
        //--- project second point into the zone of the first; get distance & azimuth A->B
        GaussKrugerProjector projectorB = new GaussKrugerProjector(this.xB, this.zoneB, this.yB, this.zoneA);
        projectorB.project();
        if (projectorB.isProjected()) {
            this.xB = projectorB.resultX;
            this.yB = projectorB.resultY;
            this.zoneB = projectorB.referenceZone;
            BearingCalculator bearingAB = new BearingCalculator(this.xA, this.zoneA, this.yA, 9999999,
                    this.xB, this.zoneB, this.yB, 9999999);
            bearingAB.sectorCount = this.divisions;
            bearingAB.computeDirection();
            if (bearingAB.isComputed()) {
                this.referenceAzimuth = bearingAB.azimuth;
                this.referenceDistance = bearingAB.distance;
                //-- calc absolute targetAngles from input directionA&B and correct for angles from the base if needed
                if (this.fromBaseA == 1) {
                    this.targetAngleA = this.referenceAzimuth - this.directionA;
                    if (this.targetAngleA < 0)
                        this.targetAngleA = (this.divisions * 100) + this.targetAngleA;
                    if (this.targetAngleA > (this.divisions * 100))
                        this.targetAngleA -= (this.divisions * 100);
                } else this.targetAngleA = this.directionA;
                // With fromBaseB set, the offset is taken from the B-to-A direction, which is the
                // baseline azimuth plus half a circle.
                if (this.fromBaseB == 1) {
                    this.targetAngleB = this.referenceAzimuth + (this.divisions * 100 / 2) + this.directionB;
                    if (this.targetAngleB < 0)
                        this.targetAngleB = (this.divisions * 100) + this.targetAngleB;
                    while (this.targetAngleB > (this.divisions * 100))
                        this.targetAngleB -= (this.divisions * 100);
                } else this.targetAngleB = this.directionB;

                // These are the interior angles of the triangle at A and at B, each between 0 and
                // half a circle.
                int angleA = this.angleDifference(this.targetAngleA, this.referenceAzimuth);
                int angleB = this.angleDifference(this.targetAngleB, (this.referenceAzimuth + (this.divisions * 100 / 2)) % (this.divisions * 100));
                if (angleB > (this.divisions * 100))
                    angleB -= (this.divisions * 100);
                if (angleB < 0)
                    angleB = (this.divisions * 100) + angleB;
                // The angle at the target is what remains of half a circle. Example with 6000
                // units: 3000 − (1000 + 1500) = 500, i.e. 30°. Below 1 the rays are parallel or
                // diverge, and this is reported as error 4.
                int triangleAngle = (this.divisions * 100 / 2) - (angleA + angleB);
                if (triangleAngle < 1) {
                    errCode = 4;
                    this.error = "Направления наблюдений не пересекаются";
                } else {
                    // Law of sines: the side from A lies opposite the angle at B. Example:
                    // baseline 1000, angle at B 1500 (90°) and target angle 500 (30°) give
                    // 1000·1/0.5 = 2000.
                    this.distanceA = (int) ((double) this.referenceDistance * Math.sin(this.unitResolution * angleB)
                            / Math.sin(this.unitResolution * triangleAngle));
                    //project inside A
                    RotatingMarker markerA = new RotatingMarker(this.xA, this.zoneA, this.yA, this.heightA);
                    markerA.divisions = this.divisions;
                    markerA.azimuth = this.targetAngleA;
                    markerA.radius = this.distanceA;
                    markerA.siteAngle = this.siteAngleA;
                    markerA.update();

                    if (!markerA.isReady()) {
                        this.error = markerA.getError();
                        errCode = markerA.status;
                    } else {
                        // This runs only after A's marker succeeded. By the same rule, the side
                        // from B lies opposite the angle at A.
                        this.distanceB = (int) ((double) this.referenceDistance * Math.sin(this.unitResolution * angleA)
                                / Math.sin(this.unitResolution * triangleAngle));
                        RotatingMarker markerB = new RotatingMarker(this.xB, this.zoneB, this.yB, this.heightB);
                        markerB.divisions = this.divisions;
                        markerB.azimuth = this.targetAngleB;
                        markerB.radius = this.distanceB;
                        markerB.siteAngle = this.siteAngleB;
                        markerB.update();
                        if (!markerB.isReady()) {
                            this.error = markerB.getError();
                            errCode = markerB.status;
                        } else {
                            // The result averages the two placements and truncates. Example: 1000
                            // and 1003 give 2003.5·0.5 = 1001.75, stored as 1001.
                            this.resultX = (int) ((double) (markerA.pointX + markerB.pointX + 0.5) * 0.5);
                            this.resultY = (int) ((double) (markerA.pointY + markerB.pointY + 0.5) * 0.5);
                            this.resultZone = this.zoneA;
                            // The height is averaged when both site angles are below 2000.
                            // Otherwise A's value is used if A is below 2000, else B's.
                            if (this.siteAngleA < 2000 && this.siteAngleB < 2000)
                                this.resultHeight = (markerA.pointHeight + markerB.pointHeight) / 2;
                            else
                            if (this.siteAngleA < 2000) this.resultHeight = markerA.pointHeight;
                            else
                                this.resultHeight = markerB.pointHeight;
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
        this.resultY = 0;
        this.resultX = 0;
        // 999999 stays as the height unless a solution is found.
        this.resultHeight = 999999;
        this.solved = false;
        this.error = "";
        this.status = 0;
    }
     /**
      * Returns the smallest angle between two directions, from 0 to half a circle. With 6000
      * units, 5900 and 100 differ by 5800, which is returned as 6000 − 5800 = 200.
      */
     int angleDifference(int angle1, int angle2) {
        int diff;
        if (angle1 > angle2)
            diff = angle1 - angle2;
        else
            diff = angle2 - angle1;
        if (Math.abs(diff) <= (this.divisions * 100 / 2))
            return Math.abs(diff);
        else
            return (this.divisions * 100) - diff;
    }
    public String getError() {
        return error;
    }

    public boolean isSolved() {
        return solved;
    }
}
