/*
 * Converts an SK-42 coordinate pair to WGS-84 through a native call, narrowing both inputs to
 * float and storing the two returned values in wgsX and wgsY.
 */
package app.geo;

import ndk_gate.NDK_Gate;

public class Sk42ToWgsConverter {
    public double sk42X, sk42Y;
    public double wgsX, wgsY;
    public Sk42ToWgsConverter(double sk42X, double sk42Y) {
        this.sk42X=sk42X;
        this.sk42Y=sk42Y;

    }
    public void convertToWgs(){
        float[] values=NDK_Gate.ConvertGeoSk42_ToGeoWgs((float)sk42X, (float)sk42Y);
        wgsX=values[0];
        wgsY=values[1];
    }
}
