// Stand-in for Google Maps' UiSettings (see SupportMapFragment): keeps the setting it is given.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean zoomControlsEnabled = true;
    private boolean mapToolbarEnabled = true;

    /**
     * Only stores the flag, and nothing reads it; Google Maps shows or hides the map's zoom
     * buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
