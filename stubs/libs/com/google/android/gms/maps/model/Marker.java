// Stand-in for Google Maps' Marker (see com.google.android.gms.maps.SupportMapFragment): what its
// MarkerOptions gave it.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
