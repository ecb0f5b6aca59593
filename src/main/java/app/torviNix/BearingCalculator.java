package app.torviNix;

public class BearingCalculator
{
  public int azimuthBdu;//старшая часть азимута, сотни малых делений
  public int azimuthMdu;//младшая часть азимута, малые деления
  public String directionText;
  public int siteAngle;//угол наклона прямой от старта до цели в малых делениях
  public int distance;//расстояние межту точками в координатах сетки на земельной карте
  public int sectorCount;//число больших делений на круге: 60 или 64
  public int status;//статус завершения вычислений
  protected int azimuth;//азимут в малых делениях
  public int x1, y1,h1,h2,zone2,zone1,x2,y2;
  double angleDegrees;
  protected boolean computed;
  protected String errorMessage;
  protected final double PI = Math.PI;
  private double angleStep;//угол в радианах между соседними малыми делениями

  BearingCalculator(int startX,int startZone,int startY,int startH,int endX,int endZone,int endY,int endH)
  {
    reset();
    x1=startX;
    y1=startY;
    zone1=startZone;
    h1=startH;
    x2=endX;
    y2=endY;
    zone2=endZone;
    h2=endH;
  }
  
  public void reset()
  {
    azimuthBdu=azimuthMdu=azimuth=distance=0;
    // 9999999 marks an unset value. The constructor overwrites both heights after this call.
    h1=h2=siteAngle=9999999;//9999999 - значение не задано
    computed=false;
    errorMessage="";
    status=0;
    angleDegrees=-1;
  }

  public void computeDirection()
  {
    double dx, dy, radians, length;
    computed = false;
    status = 0;
    angleDegrees = -1;
    directionText = "";
    // Any value other than 60 becomes 64. With 60, one small division is 2π/6000 rad.
    if(sectorCount!=60) sectorCount=64;//допускаются только 60 или 64
    angleStep = 2 * PI / (100 * sectorCount);//рад
    // The end point is reprojected into the start point's zone before the differences are taken.
    // On failure its error and status are copied, and computed stays false.
    if(zone1!=zone2)
    {
    	GaussKrugerProjector projector = new GaussKrugerProjector(x2, zone2, y2, zone1);
      projector.project();
      if(!projector.isProjected())
      {
        errorMessage=projector.getError();
        status=projector.status;
        return;
      }
      x2=projector.resultX;
      zone2=projector.referenceZone;
      y2=projector.resultY;
    }
    dx = x2 - x1;
    dy = y2 - y1;
    length = Math.sqrt(dx * dx + dy * dy);
    // Points closer than one grid unit count as coincident, with status 1.
    if(length <= 1){errorMessage = "Точки совпадают";status=1;return;}
    distance = (int)length;
//направление вдоль оси
    if(dx == 0)
    {
      if(dy > 0) radians = .5 * PI;
      else radians = 1.5 * PI;
    }
    else radians = Math.atan(Math.abs(dy / dx));
    if(dx < 0 && dy >= 0)radians = PI - radians;//угол во второй четверти
    if(dx < 0 && dy < 0)radians = radians + PI;//угол в третьей четверти
    if(dx > 0 && dy < 0)radians = 2 * PI - radians;//угол в четвертой четверти
    angleDegrees = 180 / PI * radians;
    directionText = formatDms(angleDegrees);
    // Rounds to the nearest small division. For 60 sectors, π gives 3000, which is azimuthBdu 30 and
    // azimuthMdu 0. A result of 6000 near 2π wraps to 0.
    azimuth = (int)(radians / angleStep + .5);
    if(azimuth >= 100 * sectorCount)azimuth -= 100 * sectorCount;
    if(azimuth < 0)azimuth += 100 * sectorCount;
    azimuthBdu = azimuth / 100;
    if(azimuthBdu == sectorCount) azimuthBdu = 0;
    azimuthMdu = (azimuth % 100);
    // Both values must be below 10000, so the sentinel counts as unset. The angle is truncated
    // toward zero.
    if(h1<10000 && h2<10000) //если оба значения заданы
    {
      if(h1==h2) siteAngle=0;
      else siteAngle=(int)(Math.atan((h2-h1)/length)/angleStep);
    }
    computed = true;
  }//end computeDirection

  String formatDms(double degrees)
  {
    return String.format("%d° %02d' %06.4f''", (int)degrees, (int)(degrees % 1.0 * 60), ((degrees % 1.0 * 60) - (int)(degrees % 1.0 * 60)) * 60);
  }

  public String getErrorMessage()
  {
    return errorMessage;
  }

  public boolean isComputed()
  {
    return computed;
  }

}//end КЛАСС
