// Stand-in for Play services' Place (the Places picker is shut down and not served): a picked
// place's position and address.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();

    CharSequence getAddress();
}
