/*
 * Renders chat messages in a ListView, choosing a right-side layout with the current student's
 * picture for messages the user sent and a left-side layout for all others. Each row shows the
 * message text and a date built by AppUtils.formatDate from the sent time, parsed as a long.
 * AppConfig.currentStudent is read as shared global state.
 */
package app.bridarix.com.e4e.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.model.Message;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.StringUtils;
import app.bridarix.com.e4e.view.CircleImageView;
import app.bridarix.com.e4e.view.TightTextView;

import com.bridarix.roboto.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    private Activity activity;
    private List<Message> messages;

    public ChatMessageAdapter(List<Message> messages, Activity activity) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when messages are inserted or removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated fresh on every call and convertView is replaced rather than reused,
        // because the sender side decides which of two layouts is needed.
        Message m = messages.get(position);
        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

            if (messages.get(position).isSentByMe()) {
                // Inflated with a null parent, which is why InflateParams is suppressed; the
                // layout root's own layout parameters are not resolved against the list.
                convertView = inflater.inflate(R.layout.chat_list_item_message_right, null);

                // Only the user's own messages show the user's picture
                CircleImageView userImage = (CircleImageView) convertView.findViewById(R.id.userImage);
                // With a blank image URL no load is started and the image view keeps whatever the
                // layout gives it.
                if (!StringUtils.isBlank(AppConfig.currentStudent.getImageUrl())) {
                    Picasso.with(activity)
                            .load(AppConfig.currentStudent.getImageUrl())
                            .placeholder(R.drawable.main_img)
                            .error(R.drawable.main_img)
                            .into(userImage);
                }
            } else
                convertView = inflater.inflate(R.layout.chat_list_item_message_left, null);


            TightTextView messageText = (TightTextView) convertView.findViewById(R.id.txtMsg);
            TextView dateText = (TextView) convertView.findViewById(R.id.tvDate);
            messageText.setText(m.getMessage());
            // getDateTimeSent must hold a decimal long; a non-numeric string throws
            // NumberFormatException, which the NullPointerException handler below does not catch.
            dateText.setText(AppUtils.formatDate(Long.parseLong(m.getDateTimeSent())));

        } catch (NullPointerException e) {
            // A NullPointerException, for example when no current student is set, is logged and
            // the partly filled row is still returned.
            e.printStackTrace();
        }

        return convertView;
    }
}
