// Stand-in for Google Maps' SupportMapFragment (the served play-services-maps needs AndroidX and
// the Play services app): a plain light view that draws each visible marker of its GoogleMap
// stand-in as a dot with its title, where the camera puts it; no tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        map = new GoogleMap(view);
        view.map = map;
        return view;
    }

    /** Hands the map to the callback on the main thread once the view exists. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map != null) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    private static class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        GoogleMap map;

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(232, 240, 226));
            paint.setTextSize(28);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Projection projection = map.getProjection();
            for (Marker marker : map.markers) {
                if (marker.isVisible() && marker.getPosition() != null) {
                    Point point = projection.toScreenLocation(marker.getPosition());
                    float x = getWidth() / 2f + point.x;
                    float y = getHeight() / 2f + point.y;
                    paint.setColor(Color.rgb(211, 47, 47));
                    canvas.drawCircle(x, y, 14, paint);
                    paint.setColor(Color.BLACK);
                    canvas.drawText(String.valueOf(marker.getTitle()), x + 20, y + 10, paint);
                }
            }
        }
    }
}
