// Stand-in for Google Maps' Marker (see com.google.android.gms.maps.SupportMapFragment): what its
// MarkerOptions gave it.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private LatLng position;
    private boolean visible = true;

    /**
     * In Google Maps, markers come only from GoogleMap.addMarker, never from this constructor.
     */
    public Marker(MarkerOptions options) {
        this.options = options;
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
