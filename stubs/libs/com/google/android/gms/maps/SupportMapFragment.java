// Stand-in for Google Maps' SupportMapFragment (play-services-maps needs the Play services app):
// shows a plain area instead of map tiles, with the markers drawn as dots, and hands its one
// GoogleMap to each getMapAsync callback.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                map.drawMarkers(canvas, getWidth(), getHeight());
            }
        };
        view.setBackgroundColor(Color.rgb(0xCF, 0xE8, 0xC8));
        return view;
    }

    /** The callback gets the map on the main thread, after this call returns. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
