/*
 * Shows a list of drawable resource ids as a row of images, one inflated gallery item per id, with
 * each image set as that item's background.
 */
package app.bridarix.com.e4e.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;

import java.util.List;

public class CarouselAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference. Each element must be a valid drawable resource id, or binding that row
     * fails.
     */
    private List<Integer> imageIds;

    public CarouselAdapter(List<Integer> imageIds) {
        this.imageIds = imageIds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new DataViewHolder(inflater.inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DataViewHolder) holder).item.setBackgroundResource(imageIds.get(position));
    }

    static class DataViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.gallery_item)
        ImageView item;

        private DataViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public int getItemCount() {
        // The item count follows the list directly, so an empty list shows no rows.
        return imageIds.size();
    }
}
