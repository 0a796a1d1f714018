/*
 * Shows the image gallery of a branch as a two-column staggered grid, or an error message when the
 * branch carries no image list. newInstance puts the branch and a position into the fragment's
 * arguments. onCreateView inflates the layout and binds the views with ButterKnife, then calls
 * loadImages, which reads the branch back from the arguments. loadImages then either gives the
 * image list to the RecyclerView through GalleryAdapter or shows the retry layout with a text
 * taken from resources.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.NewAboutUs.GalleryAdapter;
import app.bridarix.com.e4e.NewAboutUs.GalleryImage;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import logging.util.Logger;

import java.util.List;

public class GalleryPagerFragment extends Fragment {
    @BindView(R.id.gallery_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.progressBar)
    ProgressBarCircularIndeterminate progressBar;
    @BindView(R.id.hint)
    TextView tvHint;
    @BindView(R.id.tryAgain)
    Button btnTryAgain;
    @BindView(R.id.retry_layout)
    RelativeLayout retryRelativeLayout;
    List<GalleryImage> images;

    /**
     * The branch is stored under "branch_item", the key loadImages reads, so the two strings must
     * stay the same.
     */
    public static Fragment newInstance(int position,Branch branch) {
        Fragment gallaryFragment = new GalleryPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("branch_item", branch);
        bundle.putInt("position",position);
        gallaryFragment.setArguments(bundle);
        return gallaryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        // Binding must happen before loadImages, because showImages and showError both use the
        // bound views.
        ButterKnife.bind(this,view);
        loadImages();
        return view;
    }

    /**
     * If the branch argument is null, neither the grid nor the error is shown, and the progress
     * bar stays visible. An empty but non-null list still goes to showImages.
     */
    private void loadImages() {
        Branch branch;
        Bundle bundle = getArguments();
        branch = bundle.getParcelable("branch_item");
        if(branch!=null) {
            images = branch.getImages();

            if ( images!= null)
                showImages(images);
            else
                showError(getActivity().getResources().getString(R.string.cannot_connect));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void showImages(List<GalleryImage> images) {
        Logger.info("Images", "showImages: "+images.size());
        // With two vertical spans, each item goes into the column that is currently shorter, so
        // images of different heights pack together.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The adapter receives the field this.images, which loadImages has just set to the same
        // list passed as the parameter.
        mRecyclerView.setAdapter(new GalleryAdapter(getActivity(), this.images));
        progressBar.setVisibility(View.GONE); //stop progress bar
    }

    private void showError(String error) {
        // The progress bar is not hidden here, so it stays visible beside the retry layout.
        retryRelativeLayout.setVisibility(View.VISIBLE);
        tvHint.setText(error); //show Custom Error
    }
}
