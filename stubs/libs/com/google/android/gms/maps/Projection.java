// Stand-in for Google Maps' Projection (see SupportMapFragment): a flat (equirectangular)
// projection around the camera target, 256 pixels for 360 degrees at zoom 0, doubling with each
// zoom level.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final LatLng center;
    private final double pixelsPerDegree;

    Projection(CameraPosition camera) {
        center = camera.target;
        pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round((location.longitude - center.longitude) * pixelsPerDegree),
                (int) Math.round((center.latitude - location.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(center.latitude - point.y / pixelsPerDegree, center.longitude + point.x / pixelsPerDegree);
    }
}
