package app.geo;

/**
 * Places a point on a circle around (centerX, centerY). pointHeight 999999 means no height.
 */
public class RotatingMarker {
    public int centerX, centerY, siteAngle;
    public int zone, azimuth, radius;
    public int status;
    public int pointZone;
    public int pointX, pointY;
    public int pointHeight, height;
    public double siteAngleRad;
    public int divisions;
    public double azimuthRad;
    private double angleStep;
    protected String error;
    protected boolean ready;
    protected final double PI=3.141592653589793;

    public RotatingMarker(int centerX, int zone, int centerY, int height) {
        reset();
        this.centerX=centerX;
        this.centerY=centerY;
        this.zone=zone;
        this.height=height;
        // A negative azimuthRad selects step mode, where angles come from siteAngle and azimuth.
        azimuthRad=-1;
    }

    public void update(){
        reset();
        status=0;
        pointZone = zone; // зона исходной точки
        if (azimuthRad < 0.0) {
            // Any division count other than 60 is forced to 64.
            if (divisions != 60) {
                divisions = 64;
            }
            // 64 divisions gives 6400 steps per turn, about 0.000982 rad per step.
            angleStep = (PI * 2.0) / ((double) (divisions * 100)); // угловой шаг на одно деление

            // From a siteAngle of 1499 up, h is the full radius and pointHeight stays unset.
            if (height < 999999 && siteAngle < 1500 - 1) {
                pointHeight = height + (int) ((float) radius * Math.sin((double) siteAngle * angleStep));
            }
            float h;
            if (siteAngle < 1500 - 1) {
                h=(float)radius * (float) Math.cos((double) siteAngle * angleStep);
            } else h = radius;
            pointX = centerX + (int) (h * Math.cos((double) (azimuth) * angleStep));
            pointY = centerY + (int) (h * Math.sin((double) (azimuth) * angleStep));
        } else {
            if (height< 999999) pointHeight=height+(int)((float)radius*Math.sin(siteAngleRad));
            float h=(float)radius*(float)Math.cos(siteAngleRad);
            pointX=centerX+(int)(h*Math.cos(azimuthRad));
            pointY=centerY+(int)(h*Math.sin(azimuthRad));
        }
        ready=true;
    }
    public void reset(){
        pointZone=0;
        pointX=pointY=0;
        pointHeight=999999;
        ready=false;
        error="";
    }
    public String getError(){return error;}
    public boolean isReady(){return ready;}


}
