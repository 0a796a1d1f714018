/*
 * Shows a list of GalleryImage as grid cells and loads each URL with Picasso behind a loading
 * placeholder. A tap starts GalleryPagerActivity with the tapped position under "Position" and the
 * whole image list under "Gallery_images".
 */
package app.bridarix.com.e4e.NewAboutUs;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.bridarix.com.e4e.GalleryPagerActivity;

import com.bridarix.roboto.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A branch's images as grid cells; tapping one opens GalleryPagerActivity at that image.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private final Context context;
    /**
     * The list is held by reference, not copied, and it must not be null because getItemCount
     * calls size on it.
     */
    private final List<GalleryImage> images;

    public GalleryAdapter(Context context, List<GalleryImage> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Picasso.with(context).load(images.get(position).getImgUrl()).placeholder(R.drawable.loading_page).into(holder.image);
        // The listener is set on every bind because holders are recycled, and a listener left from
        // an earlier position would otherwise stay attached.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GalleryPagerActivity.class);
                // The position is read at click time rather than captured at bind, so it follows
                // items that moved after binding. It is -1 (NO_POSITION) if the holder has already
                // been removed.
                intent.putExtra("Position", holder.getAdapterPosition());
                // The extra takes an ArrayList, so the images are copied into a new one.
                intent.putParcelableArrayListExtra("Gallery_images", new ArrayList<>(images));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.gallery_item);
        }
    }
}
