/*
 * Pages through a notification's attachments, building one AttachmentFragment per item; each
 * fragment also gets the activity and the whole list.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;

import app.bridarix.com.e4e.fragments.AttachmentFragment;
import app.bridarix.com.e4e.notification.AttachmentItem;

import java.util.List;

public class MediaPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    Activity activity;
    List<AttachmentItem> media;

    public MediaPagerAdapter(android.support.v4.app.FragmentManager fm, List<AttachmentItem> media, Activity activity) {
        super(fm);
        this.media = media;
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment for every requested position; getCount() keeps position inside the
        // list.
        return new AttachmentFragment(media.get(position), activity, media);
    }

    @Override
    public int getCount() {
        return media.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Defers to the base behaviour, which treats existing pages as unchanged.
        return super.getItemPosition(object);
    }
}
