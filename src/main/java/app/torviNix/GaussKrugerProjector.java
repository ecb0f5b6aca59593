/*
 * Moves a Gauss-Krüger point into another six-degree zone. The constructor resets the state and
 * then stores the inputs; a caller may set forceRecalc before calling project(). project() writes
 * resultX, resultY, status and projected, and also fills in latitude, longitude and the
 * convergence fields. It scales the input by c and removes the series terms in b to reach
 * intermediate angles. It then shifts them by the zone difference and rebuilds planar coordinates
 * with the series terms in l. isProjected() and getError() report the outcome of the last call.
 */
package app.torviNix;

/**
 * Reprojects a Gauss-Krüger point from inputZone into referenceZone. inputY carries the
 * 500000 offset, while inputX is used as is. Results land in resultX, resultY and
 * convergence.
 */
public class GaussKrugerProjector {
    public int status;
    protected String error;
    public int inputX;
    public int inputY;
    public int inputZone;
    public int referenceZone;

    public int resultX;
    public int resultY;
    /**
     * When true, project() computes the angles and the convergence even if both zones match,
     * instead of only copying the input.
     */
    public boolean forceRecalc;
    public double convergence;

    protected boolean projected;
    double latitude; //value in radians
    double longitude;
    double convergenceShift;
    protected final double pi;
    protected final double milRad; //one mil (1/6000 of a circle) in radians

    public GaussKrugerProjector(final int kX, int kZone, final int kY, int kReferenceZone) {
        this.pi = 3.141592653589793;
        this.milRad = 0.0010471975511965976;
        this.reset();
        this.inputX = kX;
        this.inputY = kY;
        this.inputZone = kZone;
        this.referenceZone = kReferenceZone;
    }

    public void project() {
        double yOffset = 500000.0;

        //series coefficients of the inverse (b) and the forward (l) transform
        double[] b = {0.000837612099, 5.9045e-08, 1.72e-10, 6.777e-13};
        double[] l = {0.000837611754, 7.60631e-07, 1.203e-09, 2.948e-12};
        double x, y;
        int i, k;
        double eta, xi;
        double sum1, sum2;
        double beta, z, p, delta, q, xp, yp;

        double c = 6367558.4969;

        this.projected = false;
        this.status = 0;
        // Same zone without forceRecalc is a plain copy; latitude, longitude and the convergence
        // fields keep whatever an earlier call left.
        if ((this.inputZone == this.referenceZone) && (this.forceRecalc == false)) {
            this.projected = true;
            this.resultX = this.inputX;
            this.resultY = this.inputY;
            this.referenceZone = this.inputZone;
            return;
        }
        x = this.inputX / c;
        // Only y carries the 500000 offset, so it is removed before scaling; x is scaled as is.
        y = (this.inputY - yOffset) / c;
        k = 2;
        sum1 = 0;
        sum2 = 0;
        // k takes the values 2, 4, 6 and 8, pairing each coefficient with the next even multiple
        // of the scaled coordinates.
        for (i = 0; i < 4; i++) {
            sum1 = sum1 + b[i] * Math.sin(k * x) * Math.cosh(k * y);
            sum2 = sum2 + b[i] * Math.cos(k * x) * Math.sinh(k * y);
            k = k + 2;
        }
        xi = x - sum1;
        eta = y - sum2;

        double cosXi = Math.cos(xi);
        // Nudging an exact zero keeps the division inside atan finite.
        if (cosXi == 0) cosXi = cosXi + 0.0000000001;
        beta = Math.atan(Math.sinh(eta) / cosXi);
        double coshEta = Math.cosh(eta);
        if (coshEta == 0) coshEta = coshEta + 0.0000000001;
        z = Math.asin(Math.sin(xi) / coshEta);
        if (this.inputZone != this.referenceZone) {
            // One zone is pi/30 radians, six degrees, so input 8 and reference 7 give p = pi/30.
            // Gaps of 30 or more wrap around the 60 zones: input 2 and reference 59 give 2 + 60 -
            // 59 = 3 zones, 18 degrees.
            if (Math.abs(this.inputZone - this.referenceZone) < 30)
                p = (this.inputZone - this.referenceZone) * pi / 30.0;
            else {
                if (this.inputZone > this.referenceZone)
                    p = (this.inputZone - this.referenceZone + 60) * pi / 30.0;
                else p = (this.inputZone + 60 - this.referenceZone) * pi / 30.0;
            }
        } else p = 0;
        // p adds the zone offset to beta, giving the angle that the rest of the code uses for the
        // reference zone.
        p = p + beta;
        double cosP = Math.cos(p);
        if (cosP == 0)
            cosP = cosP + 0.0000000001;
        delta = Math.atan(Math.tan(z) / cosP);
        double sinQ = Math.cos(z) * Math.sin(p);
        // With sinQ equal to 1 the log argument would be infinite; the nudge keeps q finite. The
        // expression equals atanh(sinQ).
        if (sinQ == 1.0)
            sinQ = sinQ - 0.0000000001;
        q = Math.log(Math.sqrt((sinQ + 1.0) / (1.0 - sinQ)));

        latitude = Math.atan((Math.cos(2.0 * z) * 4e-06 + 1.0067348) * Math.tan(z));
        // The central meridian of the input zone is zone*6-3 degrees, converted to radians; zone 7
        // gives 39 degrees. beta is then added to it.
        longitude = (this.inputZone * 6.0 - 3.0) / 57.29577951308 + beta;

        if (this.inputZone != this.referenceZone) {
            xp = 0;
            yp = 0;
            k = 2;
            for (i = 0; i < 4; i++) {
                xp = xp + l[i] * Math.sin(k * delta) * Math.cosh(k * q);
                yp = yp + l[i] * Math.cos(k * delta) * Math.sinh(k * q);
                k = k + 2;
            }
            // Adding 0.5 rounds to nearest; for resultY the 500000 offset is added back in the
            // same step.
            this.resultX = (int) ((delta + xp) * c + 0.5);
            this.resultY = (int) (500000.5 + (q + yp) * c);
            // A zero resultX or a non-positive resultY is reported as status 3 with an empty
            // message.
            if ((this.resultX == 0) || (this.resultY <= 0)) {
                this.error = "";
                this.status = 3;
                return;
            }
        } else {
            // forceRecalc within one zone: the point stays as it is.
            this.resultX = this.inputX;
            this.resultY = this.inputY;
        }

        // Reached after a zone change and after forceRecalc within one zone, so the convergence
        // values are refreshed in both cases.
        double sinLat = Math.sin(latitude), cosLat = Math.cos(latitude);
        convergence = beta * sinLat + beta * beta * beta / 3.0 * sinLat * (cosLat * cosLat);
        // convergence is based on beta, the offset from the input zone's meridian.
        // convergenceShift applies the same formula to p and keeps the difference between the two.
        convergenceShift = p * sinLat + p * p * p / 3.0 * sinLat * (cosLat * cosLat) - convergence;
        this.projected = true;
    }

    /**
     * Clears the results, error, status and forceRecalc. The inputs, latitude, longitude and
     * convergence values keep their current values; the constructor calls this before it stores
     * the inputs.
     */
    public void reset() {
        this.resultY = 0;
        this.resultX = 0;
        this.projected = false;
        this.error = "";
        this.forceRecalc = false;
        this.status = 0;
    }

    public String getError() {
        return error;
    }

    public boolean isProjected() {
        return projected;
    }

}
