/*
 * Checks UtmConverter in both directions. The four-argument constructor takes northing, easting,
 * zone and a last argument that is 0 in the northern case and 1 in the southern one; computeUtm
 * then yields latitude and longitude. The two-argument constructor takes degrees; convert or
 * computeFromWgs then fills the zone, band letter, northing and easting.
 */
package app.torviNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtmConverterTest
{
  @Test
  public void northRoundTripWithinOneMetre()
  {
    UtmConverter inverse = new UtmConverter(6179000, 413000, 37, 0);
    assertTrue(inverse.computeUtm());
    UtmConverter forward = new UtmConverter(inverse.latitude, inverse.longitude);
    assertTrue(forward.convert());
    assertEquals(37, forward.zone);
    assertEquals("U", forward.zoneLetter);
    assertEquals(6179000, forward.northing, 1);
    assertEquals(413000, forward.easting, 1);
  }

  @Test
  public void southernHemisphereThroughBothForms()
  {
    UtmConverter forward = new UtmConverter(-33.9f, 18.4f);
    assertTrue(forward.computeFromWgs());
    assertEquals(34, forward.utmZone);
    assertEquals("S", forward.utmHemisphere);
    assertEquals("H", forward.zoneLetter);
    assertEquals(6.24e6, forward.utmNorthing, 1e4);

    // Adding 0.5 before the int cast rounds the positive coordinates to the nearest metre.
    UtmConverter inverse = new UtmConverter((int) (forward.utmNorthing + 0.5), (int) (forward.utmEasting + 0.5), 34, 1);
    assertTrue(inverse.computeUtm());
    assertEquals(-33.9, inverse.latitude, 1e-5);
    assertEquals(18.4, inverse.longitude, 1e-5);
  }

  @Test
  public void longitudeFrom0To360MatchesNegativeLongitude()
  {
    UtmConverter negative = new UtmConverter(-22.9, -43.2);
    UtmConverter shifted = new UtmConverter(-22.9, -43.2 + 360);
    assertTrue(negative.convert());
    assertTrue(shifted.convert());
    // Zone 23: (-43.2 + 180) / 6 = 22.8, floored to 22, plus 1. 316.8 must land in that same zone
    // with the same coordinates.
    assertEquals(23, shifted.zone);
    assertEquals(negative.zone, shifted.zone);
    assertEquals(negative.easting, shifted.easting, 1e-6);
    assertEquals(negative.northing, shifted.northing, 1e-6);
  }
}
