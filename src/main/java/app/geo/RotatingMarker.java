package app.geo;

/**
 * Places a point on a circle around (centerX, centerY). labelY 999999 means no label position.
 */
public class RotatingMarker {
    public int centerX, centerY, index;
    public int startIndex, stepIndex, radius;
    public int phase;
    public int currentIndex;
    public int pointX, pointY;
    public int labelY, baseY;
    public double angle;
    public int divisions;
    public double fixedAngle;
    private double angleStep;
    protected String label;
    protected boolean ready;
    protected final double PI=3.141592653589793;

    public RotatingMarker(int centerX, int startIndex, int centerY, int baseY) {
        reset();
        this.centerX=centerX;
        this.centerY=centerY;
        this.startIndex=startIndex;
        this.baseY=baseY;
        // A negative fixedAngle selects step mode, where angles come from index and stepIndex.
        fixedAngle=-1;
    }

    public void update(){
        reset();
        phase=0;
        currentIndex = startIndex; // стартовое положение
        if (fixedAngle < 0.0) {
            // Any division count other than 60 is forced to 64.
            if (divisions != 60) {
                divisions = 64;
            }
            // 64 divisions gives 6400 steps per turn, about 0.000982 rad per step.
            angleStep = (PI * 2.0) / ((double) (divisions * 100)); // угловой шаг на одно деление

            // From index 1499 up, h is the full radius and labelY stays unset.
            if (baseY < 999999 && index < 1500 - 1) {
                labelY = baseY + (int) ((float) radius * Math.sin((double) index * angleStep));
            }
            float h;
            if (index < 1500 - 1) {
                h=(float)radius * (float) Math.cos((double) index * angleStep);
            } else h = radius;
            pointX = centerX + (int) (h * Math.cos((double) (stepIndex) * angleStep));
            pointY = centerY + (int) (h * Math.sin((double) (stepIndex) * angleStep));
        } else {
            if (baseY< 999999) labelY=baseY+(int)((float)radius*Math.sin(angle));
            float h=(float)radius*(float)Math.cos(angle);
            pointX=centerX+(int)(h*Math.cos(fixedAngle));
            pointY=centerY+(int)(h*Math.sin(fixedAngle));
        }
        ready=true;
    }
    public void reset(){
        currentIndex=0;
        pointX=pointY=0;
        labelY=999999;
        ready=false;
        label="";
    }
    public String getLabel(){return label;}
    public boolean isReady(){return ready;}


}
