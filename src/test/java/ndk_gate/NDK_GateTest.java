/*
 * Tests NDK_Gate.ConvertGeo_ToSK42 and ConvertGeoSk42_ToGeoWgs: a round trip from 55.75, 37.62
 * must land within one metre, and the forward shift near Kyiv must be about 17.9 m north and 121.8
 * m east.
 */
package ndk_gate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NDK_GateTest
{
  private static final double metresPerDegree = 111195;//mean, enough for a 1 m check

  @Test
  public void roundTripWithinOneMetre()
  {
    float[] sk = NDK_Gate.ConvertGeo_ToSK42(55.75f, 37.62f);
    float[] wgs = NDK_Gate.ConvertGeoSk42_ToGeoWgs(sk[0], sk[1]);
    assertEquals(55.75, wgs[0], 1/metresPerDegree);
    // A degree of longitude shrinks by cos(latitude), so one metre here is 1/(111195 × 0.563) ≈
    // 1.6e-5 degrees.
    assertEquals(37.62, wgs[1], 1/(metresPerDegree*Math.cos(Math.toRadians(55.75))));
  }

  @Test
  public void shiftAtKyivMatchesHelmert()
  {
    float[] sk = NDK_Gate.ConvertGeo_ToSK42(50.45f, 30.52f);
    double north = (sk[0]-50.45f)*metresPerDegree;
    double east = (sk[1]-30.52f)*metresPerDegree*Math.cos(Math.toRadians(50.45));
    assertEquals(17.9, north, 1.5);
    assertEquals(121.8, east, 1.5);
  }
}
