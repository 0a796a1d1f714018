/*
 * Shows one image full screen in a pager page, loaded with Picasso without using its memory cache,
 * with a placeholder drawable on error. Tapping the image opens FullScreenViewActivity with the
 * url and a file name made from it. When an activity was passed in, Ion also downloads the image
 * into a folder named after the app on external storage. Pending Ion requests for that activity
 * are cancelled when the view is destroyed and again on detach.
 */
package app.bridarix.com.e4e.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.bridarix.com.e4e.FullScreenViewActivity;
import app.bridarix.com.e4e.utils.StringUtils;

import com.bridarix.roboto.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;

import java.io.File;

public class FullScreenImageFragment extends Fragment {

    /**
     * Set by the argument constructor and reset from the arguments in onCreate, so it is also set
     * after recreation.
     */
    private String imageUrl;
    /**
     * Only the argument constructor sets this; it gates both the download and the Ion
     * cancellation.
     */
    private Activity activity;

    public FullScreenImageFragment() {
    }

    /**
     * The activity is kept from construction. The url is kept in the arguments too, so a fragment
     * the system re-creates through the no-arg constructor shows it again; its activity stays
     * null, and the download below is then skipped.
     */
    @SuppressLint("ValidFragment")
    public FullScreenImageFragment(String url, Activity activity) {
        this.imageUrl = url;
        this.activity = activity;
        Bundle args = new Bundle();
        args.putString("imageURL", url);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the url back from the arguments, so Picasso and the click handler have it in both
        // creation paths.
        if (getArguments() != null) {
            imageUrl = getArguments().getString("imageURL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.full_screen_gallery_pager_fragment, container, false);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.image);

        // NO_CACHE skips the memory cache for both reading and writing, so each page load fetches
        // the image again.
        Picasso.with(getActivity())
                .load(imageUrl)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .error(R.drawable.loading_page)
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the same url to the full-screen activity, along with a file name that
                // StringUtils builds from it.
                Intent intent = new Intent(getActivity(), FullScreenViewActivity.class);
                intent.putExtra("imageURL", imageUrl);
                intent.putExtra("imageName", StringUtils.generateFileName(imageUrl, getActivity()));
                getActivity().startActivity(intent);
            }
        });

        if (activity != null) {
            // Target path is external storage, then the app_name string, then nine characters
            // taken from the url ending one before its last character, plus ".jpg". For a url
            // ending in "abcdefghijk", the name is "bcdefghij.jpg". The completion callback does
            // nothing with its result.
            Ion.with(activity).load(imageUrl).write(new File(Environment.getExternalStorageDirectory().getPath() + "/" +
                    activity.getResources().getString(R.string.app_name) + "/" + imageUrl.substring(imageUrl.length() - 10, imageUrl.length() - 1) + ".jpg")).setCallback(new FutureCallback<File>() {
                @Override
                public void onCompleted(Exception e, File file) {

                }
            });
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        // Runs the same Ion call as onDestroyView(), and only when an activity was supplied.
        if (activity != null) {
            Ion.getDefault(activity).cancelAll(activity);
        }
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        if (activity != null) {
            // Cancels the Ion requests for this activity, including the download started in
            // onCreateView, so the download does not continue after the view is gone.
            Ion.getDefault(activity).cancelAll(activity);
        }
        super.onDestroyView();
    }
}
