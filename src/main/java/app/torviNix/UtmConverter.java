package app.torviNix;

/**
 * UTM on the WGS-84 ellipsoid (transverse Mercator, k0 0.9996, false easting 500000, false
 * northing 10000000 in the south). Both directions use the Krüger series to the fourth power of
 * the third flattening, which keeps the result within a millimetre inside a zone.
 */
public class UtmConverter
{
  //результат пересчета UTM -> WGS84, в градусах
  public double latitude, longitude;
  //результат пересчета WGS84 -> UTM под именами computeFromWgs
  public double utmNorthing, utmEasting;
  public int utmZone;
  public String utmHemisphere;
  //результат пересчета WGS84 -> UTM под именами convert
  public double northing, easting;
  public int zone;
  public String zoneLetter;
  boolean south;
  //Константы эллипсоида WGS84 и проекции
  final double a = 6378137;//большая полуось
  final double f = 1/298.257223563;//сжатие
  final double k0 = 0.9996;//масштаб на осевом меридиане
  final double falseEasting = 500000;
  final double falseNorthing = 10000000;//только для южного полушария
  final String bandLetters = "CDEFGHJKLMNPQRSTUVWXX";//полосы по 8 градусов от 80 ю.ш., X до 84 с.ш.

  public UtmConverter(int north, int east, int zone, int hemiSpinnerPos)
  {
    this.northing = north;
    this.easting = east;
    this.zone = zone;
    this.south = (hemiSpinnerPos == 1);//порядок массива HemiS: 0 - север, 1 - юг
  }//end constructor

  public UtmConverter(double latitude, double longitude)
  {
    this.latitude = latitude;
    this.longitude = longitude;
  }//end constructor

  /**
   * UTM northing, easting, zone and hemisphere to latitude and longitude in degrees. Returns false
   * and leaves them unchanged when the zone is outside 1..60.
   */
  public boolean computeUtm()
  {
    if (zone < 1 || zone > 60) return false;
    double n = f/(2-f);//третье сжатие
    double A = a/(1+n)*(1+n*n/4+n*n*n*n/64);//радиус спрямляющей окружности
    double[] beta = {n/2-2*n*n/3+37*n*n*n/96-n*n*n*n/360,
                     n*n/48+n*n*n/15-437*n*n*n*n/1440,
                     17*n*n*n/480-37*n*n*n*n/840,
                     4397*n*n*n*n/161280};
    double[] delta = {2*n-2*n*n/3-2*n*n*n+116*n*n*n*n/45,
                      7*n*n/3-8*n*n*n/5-227*n*n*n*n/45,
                      56*n*n*n/15-136*n*n*n*n/35,
                      4279*n*n*n*n/630};
    double xi = (northing-(south ? falseNorthing : 0))/(k0*A);
    double eta = (easting-falseEasting)/(k0*A);
    double xi1 = xi, eta1 = eta;
    for (int j = 1; j <= 4; j++)
    {
      xi1 -= beta[j-1]*Math.sin(2*j*xi)*Math.cosh(2*j*eta);
      eta1 -= beta[j-1]*Math.cos(2*j*xi)*Math.sinh(2*j*eta);
    }
    double chi = Math.asin(Math.sin(xi1)/Math.cosh(eta1));//конформная широта
    double phi = chi;
    for (int j = 1; j <= 4; j++) phi += delta[j-1]*Math.sin(2*j*chi);
    double zoneMeridian = 6.0*zone-183.0;//осевой меридиан зоны
    latitude = Math.toDegrees(phi);
    longitude = zoneMeridian+Math.toDegrees(Math.atan2(Math.sinh(eta1), Math.cos(xi1)));
    return true;
  }//end computeUtm

  /**
   * Latitude and longitude (longitude may be given as 0..360) to UTM. Returns false and leaves the
   * outputs unchanged outside the UTM latitude range -80..84.
   */
  public boolean convert()
  {
    if (latitude < -80 || latitude > 84) return false;
    double lon = (longitude >= 180) ? longitude-360 : longitude;//приводим 0..360 к -180..180
    zone = 1+(int)Math.floor((lon+180)/6);
    double n = f/(2-f);//третье сжатие
    double A = a/(1+n)*(1+n*n/4+n*n*n*n/64);//радиус спрямляющей окружности
    double[] alpha = {n/2-2*n*n/3+5*n*n*n/16+41*n*n*n*n/180,
                      13*n*n/48-3*n*n*n/5+557*n*n*n*n/1440,
                      61*n*n*n/240-103*n*n*n*n/140,
                      49561*n*n*n*n/161280};
    double e = Math.sqrt(f*(2-f));//эксцентриситет
    double phi = Math.toRadians(latitude);
    double l = Math.toRadians(lon-(6.0*zone-183.0));//долгота от осевого меридиана
    double t = Math.sinh(atanh(Math.sin(phi))-e*atanh(e*Math.sin(phi)));
    double xi1 = Math.atan2(t, Math.cos(l));
    double eta1 = atanh(Math.sin(l)/Math.sqrt(1+t*t));
    double xi = xi1, eta = eta1;
    for (int j = 1; j <= 4; j++)
    {
      xi += alpha[j-1]*Math.sin(2*j*xi1)*Math.cosh(2*j*eta1);
      eta += alpha[j-1]*Math.cos(2*j*xi1)*Math.sinh(2*j*eta1);
    }
    easting = falseEasting+k0*A*eta;
    northing = k0*A*xi+(latitude < 0 ? falseNorthing : 0);
    zoneLetter = String.valueOf(bandLetters.charAt((int)((latitude+80)/8)));
    return true;
  }//end convert

  /**
   * The same conversion as convert, with the results copied to the utm* fields and the
   * hemisphere given as "N" or "S".
   */
  public boolean computeFromWgs()
  {
    if (!convert()) return false;
    utmNorthing = northing;
    utmEasting = easting;
    utmZone = zone;
    utmHemisphere = (latitude < 0) ? "S" : "N";
    return true;
  }//end computeFromWgs

  double atanh(double x)
  {
    return 0.5*Math.log((1+x)/(1-x));
  }
}
