/*
 * Holds a Gauss-Kruger point given as northing, zone and easting, and converts it to latitude and
 * longitude in degrees using series expansions. The sk42default flag chooses the Krasovsky
 * constants or the WGS-84 ones. convertToGeo writes its results into the public latitude and
 * longitude fields, so callers read those fields after calling it.
 */
package app.geo;

public class GaussKrugerPoint {
    public int northing;
    public int zone;
    public int easting;
    public double latitude;
    public double longitude;
    int offsetY;
    int offsetX;
    /**
     * True selects the Krasovsky radius and northing divisor in convertToGeo; false selects the
     * WGS-84 radius and the other divisor.
     */
    boolean sk42default;
    // semi-axes and flattenings: WGS-84, Krasovsky (SK-42), PZ-90
    final double wgs84EquatorialRadius = 6378137.0;
    final double krasovskyEquatorialRadius = 6378245.0;
    final double pz90EquatorialRadius = 6378136.0;
    final double wgs84PolarRadius = 6356752.3;
    final double krasovskyPolarRadius = 6356863.02;
    final double wgs84Flattening = 0.0033528106647474805;
    final double krasovskyFlattening = 0.003352329869259135;
    final double pz90Flattening = 0.0033528037351842955;

    public GaussKrugerPoint(int northing, int zone, int easting, boolean sk42default, int offsetX, int offsetY) {
        this.northing = northing;
        this.zone = zone;
        this.easting = easting;
        this.sk42default=sk42default;
        this.offsetX=offsetX;
        this.offsetY=offsetY;
    }

    // inverse Gauss-Kruger projection: rectangular coordinates to latitude/longitude in degrees
    public int convertToGeo(){
        double b0;
        // Dividing the northing by a per-ellipsoid constant gives a first latitude estimate in
        // radians, which the next step refines to the footpoint latitude.
        if (sk42default) b0 = northing / 6367558.4968; else b0 = northing / 6367444.6500;
        double semiAxis = sk42default ? krasovskyEquatorialRadius : wgs84EquatorialRadius;
        longitude = 0.0;
        latitude = 0.0;
        // footpoint latitude, radians
        double b0x = b0 + Math.sin(b0 * 2.0) * (0.00252588685 - Math.pow(Math.sin(b0), 2.0) * 1.49186e-05
                + Math.pow(Math.sin(b0), 4.0) * 1.1904e-07);
        double sin2 = Math.pow(Math.sin(b0x), 2.0);
        double sin4 = Math.pow(Math.sin(b0x), 4.0);
        double sin6 = Math.pow(Math.sin(b0x), 6.0);
        // The zone terms cancel, so this is (easting - 500000) / (a·cos B). Easting 600000
        // is 100000 m east of the central meridian. The easting is therefore taken without a
        // zone prefix.
        double b1 = (zone * 1000000.0 + easting - (zone * 10.0 + 5.0) * 100000.0) / (semiAxis * Math.cos(b0x));
        double b1sq = Math.pow(b1, 2.0);
        // Latitude is the footpoint latitude plus a correction series in powers of b1 squared,
        // converted from radians by multiplying by 180/π.
        latitude = (b1sq * -1.0 * Math.sin(b0x * 2.0) * (0.251684631 - sin2 * 0.003369263 + sin4 * 1.1276e-05
                - b1sq * (0.10500614 - sin2 * 0.04559916 + sin4 * 0.00228901 - sin6 * 2.987e-05
                - b1sq * (0.042858 - sin2 * 0.025318 + sin4 * 0.014346 - sin6 * 0.001264
                - b1sq * (0.01672 - sin2 * 0.0063 + sin4 * 0.01188 - sin6 * 0.00328)))) + b0x) * 57.29577951308232;
        // Longitude starts at the zone's central meridian, (zone - 0.5) times 6 degrees in
        // radians, e.g. zone 7 gives 39 degrees, then adds the series in b1.
        longitude = ((zone - 0.5) * 6.0 / 57.29577951 + b1 * (1.0 - sin2 * 0.0033467108 - sin4 * 5.6002e-06
                - sin6 * 1.87e-08 - b1sq * (sin2 * 0.16273586 + 0.16778975 - sin4 * 0.0005249 - sin6 * 8.46e-06
                - b1sq * (sin2 * 0.1487407 + 0.0420025 + sin4 * 0.005942 - sin6 * 1.5e-05
                - b1sq * (sin2 * 0.09477 + 0.0125 + sin4 * 0.03282 - sin6 * 0.00034
                - b1sq * (sin2 * 0.0524 + 0.0038 + sin4 * 0.0482 + sin6 * 0.0032)))))) * 57.29577951308232;
        // The return value is always 0; the result is only in the fields.
        return 0;
    }
}
