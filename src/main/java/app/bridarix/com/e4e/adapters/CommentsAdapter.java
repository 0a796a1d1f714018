/*
 * Renders daily report comments in a list, each row with a sender image and name, the post time
 * and the comment text. Only rows whose sender type is "STUDENT" or "PARENT" get a picture and
 * name, both taken from AppConfig.currentStudent; for other sender types these views keep the
 * layout defaults. A new row is inflated on every call and convertView is not reused.
 */
package app.bridarix.com.e4e.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.report.DailyReportComment;

import com.bridarix.roboto.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentsAdapter extends BaseAdapter {

    private Activity activity;
    private List<DailyReportComment> reportComments = null;


    public CommentsAdapter(List<DailyReportComment> comments, Activity activity){
        this.activity = activity;
        this.reportComments = comments;
    }

    @Override
    public int getCount() {
        return reportComments.size();
    }

    @Override
    public Object getItem(int position) {
        return reportComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout root's layout parameters are not resolved
            // against the list.
            vi = inflater.inflate(R.layout.daily_report_card_item_comments, null);

            ImageView commentImage = (ImageView) vi.findViewById(R.id.img);
            TextView  title = (TextView) vi.findViewById(R.id.title);
            TextView date = (TextView) vi.findViewById(R.id.date);
            // Exact, case-sensitive match; a null sender type throws NullPointerException, which
            // the handler below catches.
            if (reportComments.get(position).getSenderType().equals("STUDENT")
                    || reportComments.get(position).getSenderType().equals("PARENT")){
                Picasso.with(activity)
                        .load(AppConfig.currentStudent.getImageUrl())
                        .placeholder(R.drawable.avatar)
                        .error(R.drawable.avatar)
                        .into(commentImage);
                title.setText(AppConfig.currentStudent.getName());
            }


            // Date(long) takes milliseconds since the epoch, and the formatter uses the device's
            // default time zone. Example: 90061000 in a UTC zone shows "01-02-1970 01:01:01".
            long postTime = reportComments.get(position).getPostDate();

            Date postDate = new Date(postTime);

            // MM is the month and mm the minutes; HH gives a 24-hour clock.
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
            date.setText(formatter.format(postDate));

            TextView comment = (TextView) vi.findViewById(R.id.text);
            comment.setText(reportComments.get(position).getComment());
        } catch (NullPointerException e) {
            // The row is still returned with whatever fields were set before the exception.
            e.printStackTrace();
        }
        return vi;
    }
}
