/*
 * Binds notification cards in a RecyclerView: title, date, body, a share button and the
 * notification's attachments. The date's digits are localized when the app language is "ar".
 * Attachments appear either as one tappable image that opens FullScreenViewActivity or in a nested
 * ViewPager backed by MediaPagerAdapter, with a page indicator. Both click listeners are shared by
 * all rows and find their row through the holder stored in the clicked view's tag. Sharing uses
 * the pager's current page to pick an attachment, and a flag blocks further shares until one
 * second after each share is handed off.
 */
package app.bridarix.com.e4e.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import app.bridarix.com.e4e.FullScreenViewActivity;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.notification.AttachmentItem;
import app.bridarix.com.e4e.notification.NotificationMessage;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.LangUtils;
import app.bridarix.com.e4e.utils.ShareHelper;
import app.bridarix.com.e4e.utils.StringUtils;
import app.bridarix.com.e4e.view.AspectRatioImageView;
import app.bridarix.com.e4e.view.CircleIndicator;

import com.bridarix.roboto.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * Held by reference; every lookup indexes this list by adapter position.
     */
    private List<NotificationMessage> notifications;
    /**
     * Passed to each MediaPagerAdapter, which adds the attachment fragments through it.
     */
    private android.support.v4.app.FragmentManager fragmentManager;
    private Activity activity;
    /**
     * Highest position animated so far; -1 means none yet, so position 0 animates the first time
     * it is bound.
     */
    private int lastAnimatedPosition = -1;
    // Set while a share is in progress to ignore repeated clicks
    boolean isClickLocked;
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // On API 23 and up, with the storage permission granted the share runs at once;
            // otherwise Nammu asks for it and the share runs only from permissionGranted(), while
            // permissionRefused() does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below API 23 permissions are granted at install time, which is why the else
                // branch shares at once without this runtime check.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED)
                    onShareClick(v);
                else
                    pl.tajchert.nammu.Nammu.askForPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new pl.tajchert.nammu.PermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            onShareClick(v);
                        }


                        @Override
                        public void permissionRefused() {
                        }
                    });
            } else
                onShareClick(v);
        }
    };
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads getAdapterPosition() of the holder stored in the tag at bind time.
            int position = ((NotificationViewHolder) v.getTag()).getAdapterPosition();
            // Opens the notification's first attachment, whatever image was tapped.
            openFullScreenImage(activity, position);
        }
    };

    public NotificationAdapter(List<NotificationMessage> notifications, android.support.v4.app.FragmentManager fragmentManager, Activity activity) {
        this.notifications = notifications;
        this.fragmentManager = fragmentManager;
        this.activity = activity;
    }

    @Override
    public  NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);

        return new NotificationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder( NotificationViewHolder holder, int position) {

        // Every field is set again on each bind because holders are recycled across notifications.
        holder.headerText.setText(notifications.get(position).getTitle());

        String date = "";

        // The language is read for each row; only the digits of the date are localized.
        if (LangUtils.getLanguage(activity).equals("ar")) {
            date = LangUtils.localizeDigits(notifications.get(position).getDateTime());
        } else {
            date = notifications.get(position).getDateTime();
        }

        holder.dateText.setText(date);
        holder.descriptionText.setText(notifications.get(position).getBody());

        // The holder goes into the tag so shareClickListener and onShareClick can find the row's
        // pager and position.
        holder.shareButton.setTag(holder);

        holder.shareButton.setOnClickListener(shareClickListener);

        // Three layouts: no attachments hides all media; exactly one IMAGE shows the single image
        // view and hides the pager; anything else uses the pager, an attachment of no type
        // too.
        if (notifications.get(position).getAttachmentsList() != null && notifications.get(position).getAttachmentsList().size() > 0) {
            // An image is recognized only by the exact type string "IMAGE", so a single "image" or
            // "VIDEO" item takes the pager branch.
            if (notifications.get(position).getAttachmentsList().size() == 1 && "IMAGE".equals(notifications.get(position).getAttachmentsList().get(0).getType())) {
                // A blank URL hides the image, but the single-image layout is still chosen, so the
                // pager stays hidden too.
                if (StringUtils.isBlank(notifications.get(position).getAttachmentsList().get(0).getUrl()))
                    holder.defaultImage.setVisibility(View.GONE);
                else {
                    holder.defaultImage.setVisibility(View.VISIBLE);
                    Picasso.with(activity).
                            load(notifications.get(position).getAttachmentsList().get(0).getUrl())
                            .placeholder(R.drawable.loading_page)
                            .memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE)
                            .into(holder.defaultImage);
                    // The tag and click listener are set only when an image is shown.
                    holder.defaultImage.setTag(holder);
                    holder.defaultImage.setOnClickListener(imageClickListener);
                }
                holder.mediaPager.setVisibility(View.GONE);
                holder.pageIndicator.setVisibility(View.GONE);
            } else {
                // A new MediaPagerAdapter is built on every bind and kept on the holder.
                holder.mediaAdapter = new MediaPagerAdapter(fragmentManager, notifications.get(position).getAttachmentsList(), activity);

                // Fragments are attached to their container by view id, so each row's pager gets a
                // fresh id before setAdapter. View.generateViewId exists only from API 17; older
                // devices use AppUtils.nextUniqueId instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    holder.mediaPager.setId(View.generateViewId());
                else
                    holder.mediaPager.setId(AppUtils.nextUniqueId());

                holder.mediaPager.setVisibility(View.VISIBLE);
                holder.defaultImage.setVisibility(View.GONE);
                holder.mediaPager.setAdapter(holder.mediaAdapter);
                // The indicator appears only for two or more pages, so a lone non-image attachment
                // sits in the pager with no indicator.
                if (holder.mediaAdapter.getCount() > 1) {
                    holder.pageIndicator.setVisibility(View.VISIBLE);
                    holder.pageIndicator.setViewPager(holder.mediaPager);
                } else
                    holder.pageIndicator.setVisibility(View.GONE);
            }


        } else {
            holder.defaultImage.setVisibility(View.GONE);
            holder.mediaPager.setVisibility(View.GONE);
            holder.pageIndicator.setVisibility(View.GONE);
        }

        animateItem(holder.cardView, position);

    }


    /**
     * Animates only positions beyond any already animated, so scrolling back does not replay it.
     * After rows 0 to 5 have appeared, binding row 3 again does nothing, while row 6 animates and
     * moves the mark to 6.
     */
    private void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.animation));
            lastAnimatedPosition = position;
        }
    }


    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Clears isClickLocked on a background thread one second after being called; if the thread is
     * interrupted, the flag stays set.
     */
    private void unlockClicksAfterDelay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    isClickLocked = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Does nothing while isClickLocked is set; otherwise it locks, shares one item and schedules
     * the unlock. With attachments it shares the one on the pager's current page; without any it
     * shares the notification as plain text.
     */
    public void onShareClick(View view) {
        if (!isClickLocked) {
            isClickLocked = true;
            final NotificationViewHolder viewHolder = (NotificationViewHolder) view.getTag();
            final int position = viewHolder.getAdapterPosition();
            if (notifications.get(position).getAttachmentsList() != null && notifications.get(position).getAttachmentsList().size() > 0) {
                // The pager's current page decides which attachment is shared.
                final int currentItem = viewHolder.mediaPager.getCurrentItem();
                String fileName = extractFileName(notifications.get(position).getAttachmentsList().get(viewHolder.mediaPager.getCurrentItem()));
                // An empty extracted name falls back to the attachment's own name; for example, a
                // URL with no "?" yields "".
                if (fileName.length() == 0)
                    fileName = notifications.get(position).getAttachmentsList().get(currentItem).getName();
                if ("IMAGE".equals(notifications.get(position).getAttachmentsList().get(viewHolder.mediaPager.getCurrentItem()).getType())) {
                    // Ion fetches the image as a Bitmap asynchronously, and the lock stays set
                    // until its callback runs.
                    com.koushikdutta.ion.Ion.with(activity).load(notifications.get(position).getAttachmentsList().get(viewHolder.mediaPager.getCurrentItem()).getUrl()).asBitmap().setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // Image attachments are shared as a Bitmap with
                            // AppConfig.imageMime; other types go as a file name with anyMime,
                            // and no attachments as plain text with index 0.
                            if (result != null)
                                ShareHelper.share(activity, AppConfig.imageMime, notifications.get(position), result, notifications.get(position).getAttachmentsList().get(currentItem).getDisplayName(), currentItem);
                            // Reached on both success and failure, so a failed load (null bitmap)
                            // shares nothing but still releases the lock.
                            unlockClicksAfterDelay();

                        }
                    });
                } else {
                    ShareHelper.share(activity, AppConfig.anyMime, notifications.get(position), null, fileName, currentItem);
                    unlockClicksAfterDelay();
                }

            } else {
                ShareHelper.share(activity, AppConfig.textPlainMime, notifications.get(position), null, null, 0);
                unlockClicksAfterDelay();
            }
        }
    }


    /**
     * Uses the first attachment, which is the single-image layout where this listener is set.
     * Exceptions, such as one from an empty attachment list, are caught and printed instead of
     * propagating.
     */
    public void openFullScreenImage(Activity activity, int position) {
        try {
            if (StringUtils.isNotBlank(notifications.get(position).getAttachmentsList().get(0).getUrl())) {
                Intent i = new Intent(activity, FullScreenViewActivity.class);
                i.putExtra("imageURL", notifications.get(position).getAttachmentsList().get(0).getUrl());
                i.putExtra("imageName", notifications.get(position).getAttachmentsList().get(0).getDisplayName());
                activity.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Takes the file name between the encoded "%2F" and the query string of the URL.
    public String extractFileName(AttachmentItem item) {
        // Stays "" when the URL is null or lacks "%2F" or "?".
        String newName = "";
        if (item.getUrl() != null) {

            int start = item.getUrl().indexOf("%2F");
            int end = item.getUrl().indexOf("?");
            if (end != -1 && start != -1 && end < item.getUrl().length()) {
                // Takes the text after the first "%2F" up to the first "?" and swaps '*' for '_':
                // ".../files%2Fmy*pic.jpg?x=1" gives "my_pic.jpg".
                newName = item.getUrl().substring(start + 3, end).replace('*', '_');
                // If that text still holds a literal slash, the second slash-separated segment is
                // returned as is and skips the whitespace removal: "dir/a b.jpg" gives "a b.jpg".
                if (newName.contains("/")) {
                    String[] names = newName.split("/");
                    return names[1];
                }
            }
        }
        // Removes all whitespace, so "my pic.jpg" becomes "mypic.jpg".
        newName = newName.replaceAll("\\s+", "");
        return newName;
    }

    /**
     * Holds one card's views, plus the attachment pager and the adapter last set on it.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {

        public ViewPager mediaPager;
        public android.support.v4.view.PagerAdapter mediaAdapter;
        public ImageButton shareButton;
        public TextView headerText, dateText, descriptionText;
        public AspectRatioImageView defaultImage;
        public CircleIndicator pageIndicator;
        public CardView cardView;

        public NotificationViewHolder(final View itemView) {
            super(itemView);
            mediaPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            shareButton = (ImageButton) itemView.findViewById(R.id.buttonShare);
            headerText = (TextView) itemView.findViewById(R.id.tvCardHeader);
            dateText = (TextView) itemView.findViewById(R.id.tvCardDate);
            descriptionText = (TextView) itemView.findViewById(R.id.tvCardDescription);
            defaultImage = (AspectRatioImageView) itemView.findViewById(R.id.defaultImage);
            pageIndicator = (CircleIndicator) itemView.findViewById(R.id.indicator);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            // Scales pages down as they move away from the center
            mediaPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View view, float position) {
                    // Scale is 1 at the center (position 0), 0.75 half a page away and 0.5 a full
                    // page away (position -1 or 1): |(|0.5| - 1)| / 2 + 0.5 = 0.75.
                    float scale = Math.abs(Math.abs(position) - 1) / 2 + 0.5f;
                    view.setScaleX(scale);
                    view.setScaleY(scale);

                }
            });
        }
    }
}
