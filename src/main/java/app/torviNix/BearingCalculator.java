package app.torviNix;

public class BearingCalculator
{
  public int degrees;//старшая часть азимута, сотни малых делений
  public int minuteSector;//младшая часть азимута, малые деления
  public String directionText;
  public int deltaSector;//угол наклона прямой от старта до цели в малых делениях
  public int distance;//расстояние межту точками в координатах сетки на земельной карте
  public int sectorCount;//число больших делений на круге: 60 или 64
  public int status;//статус завершения вычислений
  protected int sectorIndex;//номер сектора
  public int sourceX, sourceY,northingA,northingB,targetZone,pointZone,pointX,pointY;
  double angleDegrees;
  protected boolean computed;
  protected String errorMessage;
  protected final double PI = Math.PI;
  private double angleStep;//угол в радианах между соседними малыми делениями

  BearingCalculator(int startX,int startZone,int startY,int startNorthing,int endX,int endZone,int endY,int endNorthing)
  {
    reset();
    sourceX=startX;
    sourceY=startY;
    pointZone=startZone;
    northingA=startNorthing;
    pointX=endX;
    pointY=endY;
    targetZone=endZone;
    northingB=endNorthing;
  }
  
  public void reset()
  {
    degrees=minuteSector=sectorIndex=distance=0;
    // 9999999 marks an unset value. The constructor overwrites both northings after this call.
    northingA=northingB=deltaSector=9999999;//9999999 - значение не задано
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
    if(pointZone!=targetZone)
    {
    	GaussKrugerProjector projector = new GaussKrugerProjector(pointX, targetZone, pointY, pointZone);
      projector.project();
      if(!projector.isProjected())
      {
        errorMessage=projector.getError();
        status=projector.status;
        return;
      }
      pointX=projector.resultX;
      targetZone=projector.referenceZone;
      pointY=projector.resultY;
    }
    dx = pointX - sourceX;
    dy = pointY - sourceY;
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
    // Rounds to the nearest small division. For 60 sectors, π gives 3000, which is degrees 30 and
    // minuteSector 0. A result of 6000 near 2π wraps to 0.
    sectorIndex = (int)(radians / angleStep + .5);
    if(sectorIndex >= 100 * sectorCount)sectorIndex -= 100 * sectorCount;
    if(sectorIndex < 0)sectorIndex += 100 * sectorCount;
    degrees = sectorIndex / 100;
    if(degrees == sectorCount) degrees = 0;
    minuteSector = (sectorIndex % 100);
    // Both values must be below 10000, so the sentinel counts as unset. The angle is truncated
    // toward zero.
    if(northingA<10000 && northingB<10000) //если оба значения заданы
    {
      if(northingA==northingB) deltaSector=0;
      else deltaSector=(int)(Math.atan((northingB-northingA)/length)/angleStep);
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
