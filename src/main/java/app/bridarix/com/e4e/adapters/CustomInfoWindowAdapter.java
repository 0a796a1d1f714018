package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bridarix.roboto.R;

public class CustomInfoWindowAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {

    private Activity activity;

    public CustomInfoWindowAdapter(Activity context) {
        this.activity = context;
    }

    @Override
    public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
        // A new view is inflated with no parent on every call; nothing is reused between markers.
        View view = activity.getLayoutInflater().inflate(R.layout.custominfowindow,
                null);
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageButton editImageButton = (ImageButton) view.findViewById(R.id.btn_edit);


        // The text and the home check both read marker.getTitle(); the edit button shows only on an
        // exact, case-sensitive match with R.string.home in the current locale.
        title.setText(marker.getTitle());

        // The edit button is only shown on the home marker.
        if (marker.getTitle().equals(activity.getString(R.string.home)))
            editImageButton.setVisibility(View.VISIBLE);
        else
            editImageButton.setVisibility(View.GONE);

        return view;
    }


}
