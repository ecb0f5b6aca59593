package app.torviNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Reference azimuths and altitudes (degrees, no refraction) were computed independently with the
 * VSOP87/ELP-based astronomy-engine library for the same places and UT times.
 */
public class AstroCalcTest
{
	// Moscow, 55.75 N 37.62 E, 21 June 2024 09:00 UT: the Sun at azimuth 166.629, altitude 57.17.
	static final double SUN_MOSCOW_AZ = 166.629;
	// Gauss-Kruger convergence there: zone 7, central meridian 39, (37.62 - 39) * sin 55.75.
	static final double GAMMA_MOSCOW = -1.1407;

	/**
	 * The calculator is filled the way Astro fills it, and calculate() has run.
	 */
	private static AstroCalc run(int luminary, int parallax, double lat, double lon, int year, int month, int day,
			int hour, int minute, int milRange)
	{
		AstroCalc ac = new AstroCalc();
		ac.luminary = luminary;
		ac.parallax = parallax;
		ac.latitude = lat;
		ac.longitude = lon;
		ac.year = year;
		ac.month = month;
		ac.day = day;
		ac.hour = hour;
		ac.minute = minute;
		ac.milRange = milRange;
		ac.calculate();
		return ac;
	}

	private static double milsToDeg(int mils, int ring)
	{
		return mils * 360.0 / ring;
	}

	@Test
	public void azimuthAgreesWithReference()
	{
		AstroCalc ac = run(0, 0, 55.75, 37.62, 2024, 6, 21, 9, 0, 64);
		assertTrue(ac.compute());
		assertEquals(SUN_MOSCOW_AZ, milsToDeg(ac.azimuthValue, 6400), 1.0);
		assertEquals(167, ac.azimuthDeg);
		// New York, 40.71 N 74.01 W, 21 December 2024 17:00 UT: the Sun at 181.418. The longitude
		// is given both as -74.01 and as 285.99.
		ac = run(0, 0, 40.71, -74.01, 2024, 12, 21, 17, 0, 64);
		assertTrue(ac.compute());
		assertEquals(181.418, milsToDeg(ac.azimuthValue, 6400), 1.0);
		int west = ac.azimuthValue;
		ac = run(0, 0, 40.71, 285.99, 2024, 12, 21, 17, 0, 64);
		assertTrue(ac.compute());
		assertEquals(west, ac.azimuthValue);
		// Moscow, 21 June 2024 22:00 UT: the Moon (code 2, topocentric) at 187.896, altitude 4.62.
		ac = run(2, 0, 55.75, 37.62, 2024, 6, 21, 22, 0, 64);
		assertTrue(ac.compute());
		assertEquals(187.896, milsToDeg(ac.azimuthValue, 6400), 1.0);
	}

	@Test
	public void belowHorizonFailsWithCode6()
	{
		// Moscow, 21 June 2024 22:00 UT: the Sun at altitude -10.59.
		AstroCalc ac = run(0, 0, 55.75, 37.62, 2024, 6, 21, 22, 0, 64);
		assertFalse(ac.compute());
		assertEquals(6, ac.faultCode);
		// Moscow, 21 June 2024 18:52 UT, moonrise: the Moon at topocentric altitude -0.47 but
		// geocentric altitude +0.49, so only the geocentric choice (parallax 1) gives a result.
		ac = run(2, 0, 55.75, 37.62, 2024, 6, 21, 18, 52, 64);
		assertFalse(ac.compute());
		assertEquals(6, ac.faultCode);
		ac = run(2, 1, 55.75, 37.62, 2024, 6, 21, 18, 52, 64);
		assertTrue(ac.compute());
		assertEquals(0, ac.faultCode);
	}

	@Test
	public void milsOnRing64And60()
	{
		// Within one mil of the reference on each ring, for the azimuth and for the directional
		// angle, which is the azimuth less the convergence.
		AstroCalc ac = run(0, 0, 55.75, 37.62, 2024, 6, 21, 9, 0, 64);
		assertTrue(ac.compute());
		assertEquals(SUN_MOSCOW_AZ / 360 * 6400, ac.azimuthValue, 1.0);
		assertEquals((SUN_MOSCOW_AZ - GAMMA_MOSCOW) / 360 * 6400, ac.duAzimuth, 1.0);
		ac = run(0, 0, 55.75, 37.62, 2024, 6, 21, 9, 0, 60);
		assertTrue(ac.compute());
		assertEquals(SUN_MOSCOW_AZ / 360 * 6000, ac.azimuthValue, 1.0);
		assertEquals((SUN_MOSCOW_AZ - GAMMA_MOSCOW) / 360 * 6000, ac.duAzimuth, 1.0);
	}
}
