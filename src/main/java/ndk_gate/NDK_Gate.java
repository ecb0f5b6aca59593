package ndk_gate;

/**
 * Datum shift WGS-84 <-> SK-42 at height 0 through PZ-90 (GOST R 51794-2001), one Molodensky
 * stage per ellipsoid pair. Longitude may be given in 0..360; the result keeps the convention.
 */
public class NDK_Gate
{
  private static final double ro = 206264.8062;//arc seconds per radian
  private static final double wgs84EquatorialRadius = 6378137;
  private static final double pz90EquatorialRadius = 6378136;
  private static final double krasovskyEquatorialRadius = 6378245;
  private static final double wgs84Flattening = 1/298.257223563;
  private static final double pz90Flattening = 1/298.257839303;
  private static final double krasovskyFlattening = 1/298.3;

  public static float[] ConvertGeo_ToSK42(float latWgs84, float lonWgs84)
  {
    double[] p = {Math.toRadians(latWgs84), Math.toRadians(lonWgs84)};
    //WGS-84 -> PZ-90
    stage(p, wgs84EquatorialRadius, wgs84Flattening, pz90EquatorialRadius, pz90Flattening,
        1.08, 0.27, 0.9, 0, 0.16, 0.12e-6);
    //PZ-90 -> SK-42
    stage(p, pz90EquatorialRadius, pz90Flattening, krasovskyEquatorialRadius, krasovskyFlattening,
        -25, 141, 80, 0.35, 0.66, 0);
    return new float[]{(float) Math.toDegrees(p[0]), (float) Math.toDegrees(p[1])};
  }

  public static float[] ConvertGeoSk42_ToGeoWgs(float latSk42, float lonSk42)
  {
    double[] p = {Math.toRadians(latSk42), Math.toRadians(lonSk42)};
    //SK-42 -> PZ-90
    stage(p, krasovskyEquatorialRadius, krasovskyFlattening, pz90EquatorialRadius, pz90Flattening,
        25, -141, -80, -0.35, -0.66, 0);
    //PZ-90 -> WGS-84
    stage(p, pz90EquatorialRadius, pz90Flattening, wgs84EquatorialRadius, wgs84Flattening,
        -1.08, -0.27, -0.9, 0, -0.16, -0.12e-6);
    return new float[]{(float) Math.toDegrees(p[0]), (float) Math.toDegrees(p[1])};
  }

  /**
   * GOST R 51794 formulas for dB, dL at H = 0 (wx = 0). p = {B, L} in radians, shifted in place.
   * Shifts in metres, rotations wy, wz in arc seconds, m as a plain scale factor.
   */
  private static void stage(double[] p, double a1, double f1, double a2, double f2,
      double dx, double dy, double dz, double wy, double wz, double m)
  {
    double e1 = 2*f1-f1*f1, e2 = 2*f2-f2*f2;
    double a = (a1+a2)*.5, da = a2-a1;//средняя большая полуось и её приращение
    double e = (e1+e2)*.5, de = e2-e1;//средний квадрат эксцентриситета и его приращение
    double sinB = Math.sin(p[0]), cosB = Math.cos(p[0]);
    double sinL = Math.sin(p[1]), cosL = Math.cos(p[1]);//periodic, so L in 0..360 is fine
    double w = 1-e*sinB*sinB;
    double N = a/Math.sqrt(w);//радиус первого вертикала
    double M = a*(1-e)/Math.pow(w, 1.5);//радиус меридиана
    double dB = ro/M*(N/a*e*sinB*cosB*da+(N*N/(a*a)+1)*N*sinB*cosB*de*.5
        -(dx*cosL+dy*sinL)*sinB+dz*cosB)
        +wy*cosL*(1+e*Math.cos(2*p[0]))-ro*m*e*sinB*cosB;//в угловых секундах
    double dL = ro/(N*cosB)*(-dx*sinL+dy*cosL)+Math.tan(p[0])*(1-e)*wy*sinL-wz;//в угловых секундах
    p[0] += dB/ro;
    p[1] += dL/ro;
  }
}
