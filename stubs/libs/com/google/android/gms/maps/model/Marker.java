// Stand-in for Google Maps' Marker: keeps its position, title and visibility.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final String title;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
