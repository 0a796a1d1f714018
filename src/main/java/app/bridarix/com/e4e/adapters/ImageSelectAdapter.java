/*
 * Shows images loaded by Picasso from path strings. When one is tapped, it returns that item's
 * position to whichever activity started the hosting activity, then closes the hosting activity.
 * The holder is stored in the image view's tag at bind time, so one shared click listener can look
 * up the row's current adapter position.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.bridarix.com.e4e.utils.StringUtils;

import com.bridarix.roboto.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.ImageViewHolder> {

    private ArrayList<String> imagePaths;
    private Activity activity;
    // Returns the clicked position to the calling activity
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place even after items shift, but it is
            // RecyclerView.NO_POSITION (-1) while a change is pending.
            int position = ((ImageViewHolder) v.getTag()).getAdapterPosition();
            // The activity's own launching intent is reused as the result, so its existing extras
            // go back alongside POSITION.
            Intent returnIntent = activity.getIntent();
            returnIntent.putExtra("POSITION", position);
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        }
    };

    public ImageSelectAdapter(ArrayList<String> imagePaths, Activity activity) {
        this.imagePaths = imagePaths;
        this.activity = activity;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_text_view, parent, false);

        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // The tag and listener are set again on every bind because a recycled holder may come back
        // at a new position.
        holder.imageView.setTag(holder);
        holder.imageView.setOnClickListener(itemClickListener);
        // Blank paths are not loaded; the request uses MemoryPolicy.NO_CACHE.
        if (!StringUtils.isBlank(imagePaths.get(position))) {
            Picasso.with(activity)
                    .load(imagePaths.get(position))
                    .memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.loading_page)
                    .error(R.drawable.loading_page)
                    .into(holder.imageView);
        }
    }


    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ImageViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);
        }
    }
}
