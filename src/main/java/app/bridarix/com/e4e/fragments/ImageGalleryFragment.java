/*
 * Shows one gallery image, loaded from its URL with Picasso, and opens FullScreenViewActivity with
 * that image when the view is tapped; the image travels in the arguments under "image_item".
 */
package app.bridarix.com.e4e.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.bridarix.com.e4e.FullScreenViewActivity;
import app.bridarix.com.e4e.NewAboutUs.GalleryImage;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;

public class ImageGalleryFragment extends Fragment {
    @BindView(R.id.ivGallery)
    ImageView ivGallery;
    public static Fragment newInstance(GalleryImage galleryImage) {
        Fragment imageGalleryFragment= new ImageGalleryFragment();
        Bundle bundle = new Bundle();
        // The key must match the one onCreateView reads back.
        bundle.putParcelable("image_item", galleryImage);
        imageGalleryFragment.setArguments(bundle);
        return imageGalleryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view =  inflater.inflate(R.layout.fragment_image_gallary, container, false);
        ButterKnife.bind(this,view);
        Bundle bundle = getArguments();
        GalleryImage image = bundle.getParcelable("image_item");
        // When no image is found under the key, the view stays empty and gets no click listener.
        if(image!=null) {
            Picasso.with(getActivity())
                    .load(image.getImgUrl())
                    .placeholder(R.drawable.loading_page)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(ivGallery);

            ivGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FullScreenViewActivity.class);
                    // The same parcelable image is passed on under "imageRes", so the full-screen
                    // screen receives the whole object and not only its URL.
                    intent.putExtra("imageRes", image);
                    getActivity().startActivity(intent);
                }
            });
        }

        return view;
    }
}
