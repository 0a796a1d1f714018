/*
 * Backs a ViewPager with one ImageGalleryFragment per GalleryImage. As a FragmentPagerAdapter it
 * keeps the page fragments it creates in the FragmentManager instead of saving their state and
 * destroying them.
 */
package app.bridarix.com.e4e.adapters;

import android.support.v4.app.Fragment;

import app.bridarix.com.e4e.NewAboutUs.GalleryImage;
import app.bridarix.com.e4e.fragments.ImageGalleryFragment;

import java.util.ArrayList;

public class ImageGalleryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    ArrayList<GalleryImage> images;
    public ImageGalleryPagerAdapter(android.support.v4.app.FragmentManager fm, ArrayList<GalleryImage> images) {
        super(fm);
        this.images = images;

    }



    @Override
    public Fragment getItem(int position) {
        // Called only when no fragment exists yet for that position.
        return ImageGalleryFragment.newInstance(images.get(position));
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        images = null;
    }

}
