/*
 * Shows strings in the platform select_dialog_item row with an icon to the left of each text and
 * 12dp of padding between them. The icons list is indexed by the same position as the text list.
 */
package app.bridarix.com.e4e.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.bridarix.com.e4e.helper.App;

import java.util.List;

public class IconArrayAdapter extends ArrayAdapter<String> {

    private List<Drawable> icons;
    /**
     * A transparent drawable for the top, right and bottom drawable slots, taken from the
     * application context when the adapter is built.
     */
    Drawable blankIcon = App.getAppContext().getResources().getDrawable(android.R.color.transparent);

    public IconArrayAdapter(Context context, List<String> text, List<Drawable> icon) {
        super(context, android.R.layout.select_dialog_item, text);
        this.icons = icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Use super class to create the View
        View v = super.getView(position, convertView, parent);
        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        //put the image on the TextView and add a margin for better structure
        tv.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), blankIcon, blankIcon, blankIcon);

        // Converts 12dp to pixels for the screen density, truncated by the cast; at density 2.0
        // this gives 24 px.
        tv.setCompoundDrawablePadding(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        getContext().getResources().getDisplayMetrics()));

        return v;
    }
}
