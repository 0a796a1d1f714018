// Stand-in for Google Maps' GoogleMapOptions (see SupportMapFragment): no options are used.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
