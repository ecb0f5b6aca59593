// Stand-in for the Mapbox Maps SDK 6.x CameraUpdateFactory (the SDK's native renderer cannot run on the JVM): centre+zoom, or bounds fitted into the view (Web-Mercator, 256 px tiles).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return (current, width, height) -> new CameraPosition(latLng, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return (current, width, height) -> {
            double x0 = (bounds.getSouthWest().getLongitude() + 180) / 360;
            double x1 = (bounds.getNorthEast().getLongitude() + 180) / 360;
            double y0 = mercY(bounds.getNorthEast().getLatitude());
            double y1 = mercY(bounds.getSouthWest().getLatitude());
            double dx = Math.max(x1 - x0, 1e-12) * 256, dy = Math.max(y1 - y0, 1e-12) * 256;
            double zx = Math.log(Math.max(1, width - 2 * padding) / dx) / Math.log(2);
            double zy = Math.log(Math.max(1, height - 2 * padding) / dy) / Math.log(2);
            double cy = (y0 + y1) / 2;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * cy))));
            return new CameraPosition(new LatLng(lat, (x0 + x1) / 2 * 360 - 180), Math.min(zx, zy));
        };
    }

    private static double mercY(double lat) {
        double r = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + r / 2)) / (2 * Math.PI);
    }
}
