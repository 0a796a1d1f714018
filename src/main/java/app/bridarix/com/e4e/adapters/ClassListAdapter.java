package app.bridarix.com.e4e.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.bridarix.com.e4e.model.ClassItem;
import app.bridarix.com.e4e.utils.NetworkUtils;

import com.bridarix.roboto.R;

import java.util.List;

import timber.log.Timber;

public class ClassListAdapter extends BaseAdapter {
    private Context context;
    private List<ClassItem> classes;
    /**
     * Both fields are overwritten on every getView call and only hold the row built by the latest
     * call; the click listener reads neither.
     */
    private View currentView;
    private ClassViewHolder viewHolder;

    public ClassListAdapter(Context context, List<ClassItem> classes) {
        this.context = context;
        this.classes = classes;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ClassItem at this position as an Object for the ListView.
        return getClassAt(position);
    }

    public ClassItem getClassAt(int position) {
        return classes.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceType")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        currentView = convertView;

        if (currentView == null) {
            // Loaded and attached only when a new row is inflated; recycled rows take the else
            // branch and skip it.
            final Animation animation = AnimationUtils.loadAnimation(context, R.animator.fade_in);
            currentView = LayoutInflater.from(context).inflate(R.layout.class_view_list_item, parent, false);
            viewHolder = new ClassViewHolder();
            viewHolder.enabledIcon = (ImageView) currentView.findViewById(R.id.ivEnabled);
            viewHolder.enabledIcon.setAnimation(animation);
            viewHolder.classNameView = (TextView) currentView.findViewById(R.id.tvClassName);
            viewHolder.playButton = (ImageButton) currentView.findViewById(R.id.ibPlay);
            currentView.setTag(viewHolder);
        } else {
            viewHolder = (ClassViewHolder) currentView.getTag();
        }

        final ClassItem item = classes.get(position);

        // Compared exactly against "true" and "false"; any other value leaves the icon and button
        // as the recycled row last had them, or as the layout defines them for a new row, and a
        // null status throws NullPointerException.
        if (item.getLiveStatus().equals("true")) {
            viewHolder.playButton.setVisibility(View.VISIBLE);
            viewHolder.enabledIcon.setImageResource(R.drawable.class_view_live);
        } else if (item.getLiveStatus().equals("false")) {
            viewHolder.enabledIcon.setImageResource(R.drawable.class_view_offline);
            viewHolder.playButton.setVisibility(View.INVISIBLE);
        }

        viewHolder.classNameView.setText(item.getName());

        // A new listener replaces the old one on each bind, so a recycled button always acts on
        // the position it now shows.
        viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches in order: not "false" and no network shows the no_internet toast;
                // "false" does nothing; anything else launches the stream. Example: status "true"
                // while offline gives the toast, and status "false" makes a tap do nothing even
                // though the button is hidden.
                if (!item.getLiveStatus().equals("false") && !(NetworkUtils.isNetworkAvailable(context))) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                } else if (item.getLiveStatus().equals("false")) {
                } else {

                    // Shadows the item captured at bind time and re-reads the list at click time,
                    // so the class launched is whatever sits at this position when tapped.
                    ClassItem item = classes.get(position);

                    if (item.getStreamType() == 7) {
                        try {

                            // Looked up by name so there is no compile-time reference; when the
                            // class is absent, the ClassNotFoundException path logs and shows the
                            // stream error toast.
                            Class<?> gStreamerClass = Class.forName("org.freedesktop.gstreamer.play.GStreamerActivity");

                            Intent intent = new Intent(context, gStreamerClass);
                            // The stream URL becomes the intent's data URI for the GStreamer
                            // activity.
                            intent.setData(Uri.parse(item.getStreamUrl()));
                            context.startActivity(intent);

                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();

                            Timber.e("Couldn't open gstremaer activity , error mssg: " +  e.getMessage());

                            Toast.makeText(context,
                                    context.getResources().getString(R.string.class_view_stream_error_mssg),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(item.getStreamUrl()), "video/*");
                            // ClassViewActivity, one of the players offered, plays the "URL" extra.
                            intent.putExtra("URL", item.getStreamUrl());
                            // The chooser asks the user to pick a player every time; an
                            // ActivityNotFoundException is logged and reported with the stream
                            // error toast.
                            context.startActivity(Intent.createChooser(intent, "Choose app"));
                        } catch (ActivityNotFoundException ex) {
                            Timber.e("Couldn't open ACTION_VIEW intent, error mssg: " + ex.getMessage());

                            Toast.makeText(context,
                                    context.getResources().getString(R.string.class_view_stream_error_mssg),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        return currentView;
    }

    /**
     * Caches the three views of a row so findViewById runs once per inflated row instead of once
     * per bind.
     */
    class ClassViewHolder {
        ImageView enabledIcon;
        TextView classNameView;
        ImageButton playButton;
    }
}
