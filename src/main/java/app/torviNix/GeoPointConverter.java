package app.torviNix;

import ndk_gate.NDK_Gate;

public class GeoPointConverter
{
  public double longitude;
  public double latitude;
  public double sk42Longitude, sk42Latitude;
  final double degreesPerRadian = 57.29577951308;//180/pi
  public boolean sk42Input;
  public int zone, northing, easting;
  //Константы эллипсоидов
  final double wgs84EquatorialRadius = 6378137;//большая полуось
  final double krasovskyEquatorialRadius = 6378245;//большая полуось
  final double pz90EquatorialRadius = 6378136;//большая полуось
  final double wgs84PolarRadius = 6356752.3;//малая полуось
  final double krasovskyPolarRadius = 6356863.02;//малая полуось
  final double wgs84Flattening = 0.0033528106647474805;//flattening
  final double krasovskyFlattening = 0.003352329869259135;
  final double pz90Flattening = 0.0033528037351842955;
  public String longitudeDms,latitudeDms,sk42LongitudeDms,sk42LatitudeDms;
  int offsetX,offsetY;

  GeoPointConverter(double latitude, double longitude)
  {
    this.latitude=latitude;
    this.longitude=longitude;
    this.sk42Input=false;
    reset();
    offsetX=0;
    offsetY=0;
  }//end constructor

  /**
   * Two-stage datum shift through an intermediate ellipsoid built from the averaged radii and
   * flattenings. Corrections are computed in arc seconds and converted with secToRad. The result
   * is written to sk42Latitude and sk42Longitude in degrees.
   */
  void convertWgs84ToSk42 (double phi,double lambda)
  {
    //исходные параметры
    double ro = 206264.8062;//угловых секунд в радиане
    double secToRad = 1/ro;//множитель перевода поправок из угловых секунд в радианы
    double a1 = (wgs84EquatorialRadius+pz90EquatorialRadius)*.5; //средняя большая полуось
    double a2 = (krasovskyEquatorialRadius+pz90EquatorialRadius)*.5; //средняя большая полуось
    double f1 = wgs84Flattening; //полярное сжатие эллипсоида
    double f2 = pz90Flattening;
    double f3 = krasovskyFlattening;
    double B = phi*(Math.PI/180);//широта в радианах
    double L = lambda*(Math.PI/180);//долгота в радианах
    //первый этап пересчета
    double e2=(Math.pow(f1,2)+Math.pow(f2,2))*.5;
    double Mb= a1*(1-e2)*Math.pow(1-e2*Math.pow(Math.sin(B),2),-3/2.0);
    double Nb= a1*Math.pow(1-e2*Math.pow(Math.sin(B),2),-1/2.0);
    double dL1=ro/((Mb+Nb)*Math.cos(B))*(-1.08*Math.sin(L)+0.27*Math.cos(L))-0.16;//в угловых секундах
    double dB1=ro/(Mb+Nb)*(Nb/a1*e2*Math.sin(B)*Math.cos(B)*(-1)
        +(1+Math.pow(Nb,2)/Math.pow(a1,2))*Nb*Math.sin(B)*Math.cos(B)*
        (Math.pow(f1,2)-Math.pow(f2,2)*.5)-(1.08*Math.cos(L)+0.27*Math.sin(L))*Math.sin(B)+0.9*Math.cos(B))
        -e2*ro*Math.cos(B)*Math.sin(B)*0.12*Math.pow(10,-6);//в угловых секундах
    //промежуточные координаты
    double B0 = (B+dB1*secToRad)*180/Math.PI*(Math.PI/180);//в радианах
    double L0 = (L+dL1*secToRad)*180/Math.PI*(Math.PI/180);//в радианах
    //второй этап пересчета, сфероид Красовского
    double e22 = (Math.pow(f3,2)+Math.pow(f2,2))*.5;
    double Mb2 = a2*(1-e22)*Math.pow(1-e22*Math.pow(Math.sin(B0),2),-3/2.0);
    double Nb2 = a2*Math.pow(1-e22*Math.pow(Math.sin(B0),2),-1/2.0);
    double dL2 = ro/((Mb2+Nb2)*Math.cos(B0))*(25*Math.sin(L0)+141*Math.cos(L0)) +
                 Math.tan(B0)*(1-e22)*(0.35*Math.sin(L0))-0.66;//в угловых секундах
    double dB2 = ro/(Mb2+Nb2)*(Nb2/a2*e22*Math.sin(B0)*Math.cos(B0)*109
            +(1+Math.pow(Nb2,2)/Math.pow(a2,2))*Nb2*Math.sin(B0)*Math.cos(B0)*
             (Math.pow(f2,2)-Math.pow(f3,2)*.5)
             -(-25*Math.cos(L0)+141*Math.sin(L0))*Math.sin(B0)
             +80*Math.cos(B0))+0.35*Math.cos(L0)*(1+e22*Math.cos(2*B0));//в угловых секундах
    //итоговые координаты СК-42
    sk42Latitude=(B0+dB2*secToRad)*180/Math.PI;//в градусах
    sk42Longitude=(L0+dL2*secToRad)*180/Math.PI;//в градусах
  }
  /**
   * Returns 0 and leaves every output field as it was when latitude is outside -90..90 or
   * longitude exceeds 360. Otherwise fills the DMS strings, zone, northing and easting and returns
   * 1.
   */
  public int convert()
  {
    if(longitude>360 || latitude>90 || latitude<-90) return 0;
    boolean wgs84=!sk42Input;
    latitudeDms=formatDms(latitude);
    longitudeDms=formatDms(longitude);
    if(!sk42Input)//входная система WGS84
    {
      //расчет на Java; его результат заменяется результатом нативного пересчета
      convertWgs84ToSk42(latitude, longitude);

                // The native result overwrites the Java values just computed. Its inputs are
                // narrowed to float, so only float precision reaches the SK-42 fields.
                float[] val = NDK_Gate.ConvertGeo_ToSK42((float) latitude, (float) longitude);
                sk42Latitude = val[0];
                sk42Longitude = val[1];

    }
    else//входная система СК-42
    {
      sk42Latitude=latitude;
      sk42Longitude=longitude;
    }
    sk42LatitudeDms=formatDms(sk42Latitude);
    sk42LongitudeDms=formatDms(sk42Longitude);
    // The zone is truncated from sixths of longitude. For example, 37.6° gives 1+6 = 7, whose
    // central meridian is 6*6+3 = 39°.
    zone=1+(int)(sk42Longitude/6);
    northing=computeNorthing(zone,sk42Latitude,sk42Longitude,wgs84);
    easting=computeEasting(zone,sk42Latitude,sk42Longitude,wgs84);
    // computeEasting puts (10*zone+5)*100000 in front. For zone 7 that is 7,500,000 plus the
    // offset, and mod 1,000,000 keeps 500,000 plus the offset.
    easting%=1000000;//убираем номер зоны из восточной координаты
    zone=(int)(sk42Longitude/6);
    zone++;
    return 1;
  }//end convert

  /**
   * Clears only the outputs. The input coordinates and the sk42Input flag are kept.
   */
  public void reset()
  {
    longitudeDms=latitudeDms=sk42LongitudeDms=sk42LatitudeDms="";
    sk42Longitude=sk42Latitude=0;
    zone=easting=northing=0;
  }

  /**
   * Degrees, minutes and seconds are each truncated toward zero, so a negative input gives
   * negative parts.
   */
  String formatDms(double degrees)
  {
    double fractionalDeg,minutes,frac;
    fractionalDeg=degrees%1.0;
    minutes=(fractionalDeg*60.0);
    frac=minutes-(int)minutes;
    return String.format("%d° %02d' %07.4f''",(int)degrees,(int)minutes,frac*60.0);
  }

  int computeNorthing(int zone,double latitude,double longitude, boolean wgs84)
  {
    double zoneMeridian=6.0*(zone-1)+3.0;//координата центрального осевого меридиана
   //rounding at the end
    double N;
    // A WGS-84 input has been shifted to SK-42 by now, so both take the Krasovsky series.
    if (wgs84)N = 6367558.4969;
    else N = 6367558.4969;

    // l is the offset from the zone's central meridian in radians, and b is its square for the
    // series.
    double l = (longitude-zoneMeridian)/degreesPerRadian; //Долгота от Центрального меридиана пояса
    double B = latitude*0.017453292519943295; //широта в радианах
    double b = Math.pow(l,2);
    double Bsin = Math.sin(B);
    double nfdA = N*B; //первое слагаемое в северной координате
    double nfdB = 16002.89+66.9607*Math.pow(Bsin,2)+0.3515*Math.pow(Bsin,4); //второе слагаемое
    double nfdC = 1594561.25+5336.535*Math.pow(Bsin,2)+26.790*Math.pow(Bsin,4)+0.149*Math.pow(Bsin,6);//третье слагаемое
    double nfdD = 672483.4-811219.9*Math.pow(Bsin, 2)+5420.0*Math.pow(Bsin,4)-10.6*Math.pow(Bsin,6)+b*(278194.0-830174.0*Math.pow(Bsin,2)+572434.0*Math.pow(Bsin,4)-16010.0*Math.pow(Bsin,6)+b*(109500.0-574700.0*Math.pow(Bsin,2)+863700.0*Math.pow(Bsin,4)-398600.0*Math.pow(Bsin,6)));
    // Adding 0.5 before the int cast rounds positive northings to the nearest metre.
    double nfd = nfdA - (Math.sin(2*B)*(nfdB-b*(nfdC+b*(nfdD))))+0.5;
    return (int)nfd;
  }

  int computeEasting(int zone,double latitude,double longitude, boolean wgs84)
  {
    double zoneMeridian=6.0*(zone-1)+3.0;//координата центрального осевого меридиана

    int n = 10*zone+5; //номер зоны и смещение 500 км
    double l = (longitude-zoneMeridian)/degreesPerRadian; //Долгота от Центрального меридиана пояса
    double B = latitude*0.017453292519943295; //широта в радианах
    double b = Math.pow(l,2);
    double Bsin = Math.sin(B);
    // The sign of the latitude's sine decides whether 0.5 is added or subtracted before
    // truncation.
    double latitudeSign=(Bsin<0) ? -1 : 1;  double a=0;
    // Krasovsky's semi-major axis for both inputs, as the series' other terms are Krasovsky's.
    if (wgs84) a = 6378245.0;
    else a = 6378245.0;
   //rounding at the end
    double eA = n*100000.0;// первое слагаемое в восточной координате
    double eB = a+21346.1415*Math.pow(Bsin,2)+107.159*Math.pow(Bsin,4)+0.5977*Math.pow(Bsin,6);//второе слагаемое
    double eC = 1070204.16-2136826.66*Math.pow(Bsin,2)+17.98*Math.pow(Bsin,4)-11.99*Math.pow(Bsin,6)+b*(270806-1523417*Math.pow(Bsin,2)+1327645.0*Math.pow(Bsin,4)-21701.0*Math.pow(Bsin,6)+b*(79690.0-866190.0*Math.pow(Bsin,2)+1730360.0*Math.pow(Bsin,4)-945460.0*Math.pow(Bsin,6)));
    double eD = eA+(l*Math.cos(B)*(eB+b*eC));
    double eF = eD + (0.5*latitudeSign);
    return (int)eF;
  }

  public GeoPointConverter(double latitude, double longitude, boolean sk42Input, int offsetX, int offsetY)
  {
    this.latitude = latitude;
    this.longitude = longitude;
    this.sk42Input = sk42Input;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    reset();
  }//end constructor
}
