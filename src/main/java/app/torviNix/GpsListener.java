/*
 * Turns each location fix into text for a set of fields: degree-minute-second coordinates, the
 * sk42 pair, zone, northing and easting, all from GeoPointConverter, plus a running fix count.
 * When a reference point is set, it also shows distance and direction to that point via
 * BearingCalculator. The constructor sets only the latitude and longitude fields, so the owner
 * must assign the other views, context and milRange before the first fix arrives.
 */
package app.torviNix;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

public class GpsListener implements LocationListener {
    EditText latField;
    EditText lonField;

    EditText sk42LatField;
    EditText sk42LonField;
    EditText zoneField;
    EditText xField;
    EditText yField;

    TextView statusView;
    TextView distanceView;
    int fixCount;
    Context context;
    /**
     * Offsets passed unchanged to GeoPointConverter for every fix.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    int milRange;
    /**
     * Reference point; a value of 0 or less in any of refZone, refY or refX means none is set and
     * no distance is shown.
     */
    public int refZone;
    public int refY;
    public int refX;

    GpsListener(EditText latitudeField, EditText longitudeField) {
        resetCount();
        latField = latitudeField;
        lonField = longitudeField;
    }

    /**
     * After a reset the next fix is shown as number 1.
     */
    void resetCount() {
        fixCount = 0;
    }

    @Override
    public void onLocationChanged(Location location) {
        double lon = location.getLongitude();
        // Longitude is used in the 0..360 range
        if (lon < 0.0) lon += 360.0;
        GeoPointConverter point = new GeoPointConverter(location.getLatitude(), lon, false, offsetX, offsetY);
        point.convert();

        latField.setText(point.latitudeDms);
        lonField.setText(point.longitudeDms);

        sk42LatField.setText(point.sk42LatitudeDms);
        sk42LonField.setText(point.sk42LongitudeDms);

        // Zero-padded output, e.g. zone 7 gives "07"; the easting keeps only its part below
        // 1,000,000, so 7412345 is shown as "412345".
        zoneField.setText(String.format("%02d", point.zone));
        xField.setText(String.format("%08d", point.northing));
        yField.setText(String.format("%06d", point.easting % 1000000));

        // Pre-increment, so the first fix shows "1".
        statusView.setText(String.format("%d", ++fixCount));

        if (refX > 0 && refZone > 0 && refY > 0) {
            // The current fix and the reference point are passed in the same order: northing,
            // zone, six-digit easting, then 0.
            BearingCalculator bCalc = new BearingCalculator(point.northing, point.zone, point.easting % 1000000, 0, refX, refZone, refY, 0);
            // milRange sets how many sectors a full turn is divided into.
            bCalc.sectorCount = milRange;
            bCalc.computeDirection();
            if (bCalc.isComputed()) {
                double angle = bCalc.angleDegrees;
                // The angle is split into degrees, minutes and seconds, e.g. 12.5125 gives 12°,
                // 0.5125 × 60 = 30.75 so 30', and 0.75 × 60 = 45.0".
                distanceView.setText(String.format("%s%d  %s %02d-%02d, %s",
                        context.getResources().getString(R.string.distanse),
                        bCalc.distance,
                        context.getResources().getString(R.string.DU),
                        bCalc.azimuthBdu, bCalc.azimuthMdu,
                        String.format("%d\u00B0 %02d' %03.1f \"", (int)angle, ((int)(angle % 1.0 * 60.0)),
                                (angle % 1 * 60.0 - (int)(angle % 1.0 * 60.0)) * 60.0)));
            }
        }
    }


    @Override
    public void onProviderDisabled(String provider) {
        // Replaces the fix count shown in statusView with a fixed message.
        statusView.setText("Сервис GPS выключен");
    }

    @Override
    public void onProviderEnabled(String provider) {
        statusView.setText("Сервис GPS включен");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
