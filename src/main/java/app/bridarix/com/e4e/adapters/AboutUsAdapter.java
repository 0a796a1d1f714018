/*
 * Shows a list of AboutUs entries in a RecyclerView, each row a title plus a justified body whose
 * alignment follows the first character of the body text. onCreateViewHolder and onBindViewHolder
 * hand off to the public inflateViewHolder and bindViewHolder, and the bind path casts every
 * holder to AboutUsViewHolder, so the adapter must only be given holders it created. Each newly
 * inflated row fades in over 500 ms, and on every bind the title fades in over 1000 ms and the
 * body over 1500 ms, so the text appears in stages.
 */
package app.bridarix.com.e4e.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import app.bridarix.com.e4e.NewAboutUs.AboutUs;
import app.bridarix.com.e4e.view.JustifiedTextView;

import com.bridarix.roboto.R;

import java.util.List;

public class AboutUsAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference as passed to the constructor, so the caller's later edits to the list show
     * up here and must be followed by a notify call for the view to redraw.
     */
    private List<AboutUs> items;
    private Context context;

    public AboutUsAdapter(Context context, List<AboutUs> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AboutUsViewHolder) holder, position);
    }

    public AboutUsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.about_us_recyclerview_layout, parent, false);
        fadeIn(view, 500);
        return new AboutUsViewHolder(view);
    }

    public void bindViewHolder(AboutUsViewHolder holder, int position) {
        AboutUs aboutUs = items.get(position);
        // Set on every bind because holders are recycled, so a row that last showed right-to-left
        // text would otherwise keep right alignment. Example: a body starting with a character in
        // 0x590..0x6ff gets Paint.Align.RIGHT, while one starting with 'A' gets LEFT.
        holder.bodyView.setAlignment(isRtl(aboutUs.getBody()) ? Paint.Align.RIGHT : Paint.Align.LEFT);
        holder.titleView.setText(aboutUs.getTitle());
        holder.bodyView.setText(aboutUs.getBody());
        // Both animations restart each time a holder is bound, including when a recycled holder is
        // rebound while scrolling.
        fadeIn(holder.titleView, 1000);
        fadeIn(holder.bodyView, 1500);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Runs alpha from 0 to 1 over the given milliseconds; startAnimation replaces any animation
     * already running on that view.
     */
    private void fadeIn(View view, long duration){
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(duration);
        view.startAnimation(fadeIn);
    }

    /**
     * Only the first char is checked. It counts when it lies in 0x590..0x6ff inclusive, and firstRtl
     * and lastRtl are the lower and upper bounds. Null or empty gives false, and 'A' (0x41) gives
     * false.
     */
    public static boolean isRtl(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        char firstRtl = 0x590;
        char lastRtl = 0x6ff;
        char ch = str.charAt(0);
        return (ch >= firstRtl && ch <= lastRtl);
    }

    public static class AboutUsViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public JustifiedTextView bodyView;

        public AboutUsViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            bodyView = (JustifiedTextView) itemView.findViewById(R.id.body);
            // Set once per holder when it is created, since the same holder and view are reused
            // across many binds.
            bodyView.setLineSpacing(10);
        }
    }
}
