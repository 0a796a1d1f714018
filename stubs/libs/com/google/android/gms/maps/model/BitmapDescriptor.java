// Stand-in for Google Maps' BitmapDescriptor (see com.google.android.gms.maps.SupportMapFragment):
// the drawable resource of a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
