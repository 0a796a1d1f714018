// Stand-in for Google Maps' UiSettings: the map stand-in draws no toolbar or compass.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
