package app.torviNix;

import android.content.Context;

/**
 * Computes the true azimuth of the Sun or the Moon seen from a WGS-84 point at a given UT date and
 * time. Astro fills the public fields, calls calculate() and then compute(), and reads the azimuth
 * in mils of the 60 or 64 ring, the directional angle and the azimuth in degrees.
 */
public class AstroCalc
{
	public int luminary;//0 - Солнце, 2 - Луна; other codes are not supported
	// Moon only: 0 - topocentric position (parallax applied, the default), 1 - geocentric.
	public int parallax;
	// Topographic input. Astro always sends zeros here and only latitude and longitude are used.
	public int coordX, coordNz, coordY;
	public double latitude, longitude;//WGS-84, градусы; долгота к востоку, может быть 0..360
	public int year, month, day, hour, minute;//дата и время UT, месяц 1..12
	public int milRange;//число больших делений на круге: 60 или 64
	public Context owner;
	public int azimuthValue;//истинный азимут в малых делениях
	public String azimuthName;//название светила
	public int duAzimuth;//дирекционный угол в малых делениях
	public int azimuthDeg;//истинный азимут в градусах 0..359
	public int faultCode;//1-based index into FaultCod, 0 - no message

	protected final double RAD = Math.PI / 180;
	// WGS-84 ratio of the polar to the equatorial radius, 1 - f.
	private final double AXIS_RATIO = 1 - 1 / 298.257223563;
	private double azimuth, altitude;//градусы
	private double lon;//долгота 0..360
	private boolean calculated;

	AstroCalc()
	{
		azimuthName = "";
		calculated = false;
	}

	/**
	 * The horizontal position of the luminary is found here. Only codes 0 and 2 are known; any other
	 * code leaves nothing calculated, so compute() then fails with faultCode 0.
	 */
	public void calculate()
	{
		double jd, t, lst, eps, ra, dec, x, y, z;
		calculated = false;
		azimuthName = "";
		// Any longitude, including a negative one or one in 0..360, is brought to 0..360.
		lon = longitude % 360;
		if(lon < 0) lon += 360;
		jd = julianDay();
		t = (jd - 2451545.0) / 36525;
		// Mean sidereal time at Greenwich plus the longitude gives the local sidereal time.
		lst = 280.46061837 + 360.98564736629 * (jd - 2451545.0) + 0.000387933 * t * t - t * t * t / 38710000 + lon;
		// Mean obliquity of the ecliptic.
		eps = 23.439291 - 0.0130042 * t;
		if(luminary == 0)
		{
			// Low-precision solar position (Meeus, NOAA), about 0.01 degree.
			double l0, m, c, om, lam;
			l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
			m = (357.52911 + 35999.05029 * t - 0.0001537 * t * t) * RAD;
			c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m) + (0.019993 - 0.000101 * t) * Math.sin(2 * m)
					+ 0.000289 * Math.sin(3 * m);
			om = (125.04 - 1934.136 * t) * RAD;
			// Apparent longitude: aberration and nutation are applied, and the obliquity is corrected.
			lam = (l0 + c - 0.00569 - 0.00478 * Math.sin(om)) * RAD;
			eps = (eps + 0.00256 * Math.cos(om)) * RAD;
			ra = Math.atan2(Math.cos(eps) * Math.sin(lam), Math.cos(lam));
			dec = Math.asin(Math.sin(eps) * Math.sin(lam));
			azimuthName = "Солнце";
		}
		else if(luminary == 2)
		{
			// Low-precision lunar series (Astronomical Almanac), about 0.3 degree in longitude.
			double lam, bet, par, r, rho, u;
			lam = (218.32 + 481267.881 * t + 6.29 * sinDeg(135.0 + 477198.87 * t) - 1.27 * sinDeg(259.3 - 413335.36 * t)
					+ 0.66 * sinDeg(235.7 + 890534.22 * t) + 0.21 * sinDeg(269.9 + 954397.74 * t)
					- 0.19 * sinDeg(357.5 + 35999.05 * t) - 0.11 * sinDeg(186.5 + 966404.03 * t)) * RAD;
			bet = (5.13 * sinDeg(93.3 + 483202.02 * t) + 0.28 * sinDeg(228.2 + 960400.89 * t)
					- 0.28 * sinDeg(318.3 + 6003.15 * t) - 0.17 * sinDeg(217.6 - 407332.21 * t)) * RAD;
			par = (0.9508 + 0.0518 * cosDeg(135.0 + 477198.87 * t) + 0.0095 * cosDeg(259.3 - 413335.36 * t)
					+ 0.0078 * cosDeg(235.7 + 890534.22 * t) + 0.0028 * cosDeg(269.9 + 954397.74 * t)) * RAD;
			eps = eps * RAD;
			// Equatorial vector of the Moon in Earth equatorial radii.
			r = 1 / Math.sin(par);
			x = r * Math.cos(bet) * Math.cos(lam);
			y = r * (Math.cos(eps) * Math.cos(bet) * Math.sin(lam) - Math.sin(eps) * Math.sin(bet));
			z = r * (Math.sin(eps) * Math.cos(bet) * Math.sin(lam) + Math.cos(eps) * Math.sin(bet));
			if(parallax == 0)
			{
				// The observer's vector on the ellipsoid surface is taken away, which moves the
				// Moon from the Earth's centre to the observer.
				u = Math.atan(AXIS_RATIO * Math.tan(latitude * RAD));
				rho = Math.cos(u);
				x -= rho * cosDeg(lst);
				y -= rho * sinDeg(lst);
				z -= AXIS_RATIO * Math.sin(u);
			}
			ra = Math.atan2(y, x);
			dec = Math.atan2(z, Math.sqrt(x * x + y * y));
			azimuthName = "Луна";
		}
		else return;
		horizon(lst * RAD - ra, dec, latitude * RAD);
		calculated = true;
	}

	/**
	 * Fills the outputs from the position found by calculate(). A luminary below the horizon fails
	 * with faultCode 6, and an unknown luminary with faultCode 0.
	 */
	public boolean compute()
	{
		int ring, zone;
		double gamma;
		faultCode = 0;
		if(!calculated) return false;
		if(altitude < 0){faultCode = 6; return false;}
		if(milRange != 60) milRange = 64;//допускаются только 60 или 64
		ring = milRange * 100;
		azimuthValue = toMils(azimuth, ring);
		// Directional angle: the true azimuth less the Gauss-Kruger convergence of the 6-degree
		// zone. For example, at 37.62 E and 55.75 N the zone meridian is 39 and gamma is -1.14.
		zone = (int)(lon / 6) + 1;
		gamma = (lon - (6 * zone - 3)) * Math.sin(latitude * RAD);
		duAzimuth = toMils(azimuth - gamma, ring);
		azimuthDeg = (int)Math.round(azimuth) % 360;
		return true;
	}

	/**
	 * Julian day of the entered UT date and time. Day and month are not checked, so 31 February
	 * counts as 2 or 3 March.
	 */
	private double julianDay()
	{
		int y = year, m = month, a, b;
		if(m <= 2){y -= 1; m += 12;}
		a = y / 100;
		b = 2 - a + a / 4;
		return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + day + b - 1524.5
				+ (hour + minute / 60.0) / 24;
	}

	/**
	 * Turns the hour angle and declination, in radians, into the azimuth from north clockwise and
	 * the altitude, in degrees.
	 */
	private void horizon(double ha, double dec, double lat)
	{
		altitude = Math.asin(Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(ha)) / RAD;
		azimuth = Math.atan2(-Math.cos(dec) * Math.sin(ha),
				Math.sin(dec) * Math.cos(lat) - Math.cos(dec) * Math.cos(ha) * Math.sin(lat)) / RAD;
		if(azimuth < 0) azimuth += 360;
	}

	/**
	 * Degrees to small divisions, rounded to the nearest one. For the 6000 ring, 359.99 degrees
	 * gives 6000, which wraps to 0.
	 */
	private int toMils(double degrees, int ring)
	{
		int mils;
		degrees %= 360;
		if(degrees < 0) degrees += 360;
		mils = (int)(degrees / 360 * ring + .5);
		if(mils >= ring) mils -= ring;
		return mils;
	}

	private double sinDeg(double degrees)
	{
		return Math.sin(degrees * RAD);
	}

	private double cosDeg(double degrees)
	{
		return Math.cos(degrees * RAD);
	}

}//end КЛАСС
