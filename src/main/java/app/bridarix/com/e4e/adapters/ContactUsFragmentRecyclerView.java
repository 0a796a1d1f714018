/*
 * Shows a list of Contact entries as rows with an icon, a title and a text, and turns taps on a
 * row into actions. onCreateViewHolder inflates a row, and the row's ViewHolder binds its views
 * and fades the row in. onBindViewHolder fills the row from the item at that position. It also
 * attaches a click listener that dials, mails, or opens a page or a map according to the contact
 * type, and a long-click listener that copies the label to the clipboard. Every bind and every
 * listener uses the item list and context given to the constructor.
 */
package app.bridarix.com.e4e.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.model.Contact;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.IntentUtils;
import app.bridarix.com.e4e.utils.LangUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;

import java.util.List;

public class ContactUsFragmentRecyclerView extends RecyclerView.Adapter<ContactUsFragmentRecyclerView.ViewHolder> {

    private List<Contact> items;
    private Context context;

    public ContactUsFragmentRecyclerView(List<Contact> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_us_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // contact is final so both anonymous listeners can capture the item for this position; a
        // later rebind of the holder replaces both listeners with ones for the new item.
        final Contact contact = items.get(position);
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppUtils.copyToClipboard(context, contact.getLabel());
                // Returning true marks the long press as consumed, so no ordinary click follows
                // it.
                return true;
            }
        };
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (contact.getType()) {
                    // Mobile and landline numbers share one branch and both dial the label text.
                    case MOBILE:
                    case LANDLINE:
                        IntentUtils.callNumber(context, contact.getLabel());
                        break;
                    // Facebook, Instagram and YouTube open the contact's value, while the website
                    // case below opens its label.
                    case FACEBOOK:
                        IntentUtils.openUrl(context, contact.getValue());
                        break;
                    case INSTAGRAM:
                        IntentUtils.openUrl(context, contact.getValue());
                        break;
                    case YOUTUBE:
                        IntentUtils.openUrl(context, contact.getValue());
                        break;
                    case WEBSITE:
                        IntentUtils.openUrl(context, contact.getLabel());
                        break;
                    case ADDRESS:
                        // Addresses pick one of five fixed branch coordinate pairs by contact id;
                        // any id outside 1 to 5 makes the tap do nothing.
                        if (contact.getId() == 1) {
                            IntentUtils.openMap(context, AppConfig.branch1Longitude, AppConfig.branch1Latitude);
                        } else if (contact.getId() == 2) {
                            IntentUtils.openMap(context, AppConfig.branch2Longitude, AppConfig.branch2Latitude);
                        } else if (contact.getId() == 3) {
                            IntentUtils.openMap(context, AppConfig.branch3Longitude, AppConfig.branch3Latitude);
                        } else if (contact.getId() == 4) {
                            IntentUtils.openMap(context, AppConfig.branch4Longitude, AppConfig.branch4Latitude);
                        } else if (contact.getId() == 5) {
                            IntentUtils.openMap(context, AppConfig.branch5Longitude, AppConfig.branch5Latitude);
                        }
                        break;
                    case EMAIL:
                        IntentUtils.sendEmail(context, contact.getLabel());
                        break;
                    default:
                        break;
                }
            }
        };
        holder.tvContactUsContent.setText(items.get(position).getLabel());
        // The title is chosen by comparing this capitalized enum name with fixed strings such as
        // "Landline" or "Youtube".
        String type = AppUtils.capitalize(items.get(position).getType().toString());
        // A "None" type gets an empty title whatever the language.
        if (type.equals("None")) {
            holder.tvContactUsTitle.setText("");
        } else if(LangUtils.getLanguage(context).equals("ar")){
            if (type.equals("Landline")) {
                holder.tvContactUsTitle.setText("\u062e\u0637 \u0623\u0631\u0636\u064a");
            } else if (type.equals("Mobile")) {
                holder.tvContactUsTitle.setText("\u0627\u0644\u062a\u0644\u064a\u0641\u0648\u0646 \u0627\u0644\u0645\u062d\u0645\u0648\u0644");
            } else if (type.equals("Website")) {
                holder.tvContactUsTitle.setText("\u0627\u0644\u0645\u0648\u0642\u0639 \u0627\u0644\u0627\u0644\u0643\u062a\u0631\u0648\u0646\u064a");
            } else if (type.equals("Facebook")) {
                holder.tvContactUsTitle.setText("\u0627\u0644\u0641\u064a\u0633\u0628\u0648\u0643");
            } else if (type.equals("Address")) {
                holder.tvContactUsTitle.setText("\u0627\u0644\u0639\u0646\u0648\u0627\u0646 ");
            } else if (type.equals("Email")) {
                holder.tvContactUsTitle.setText("\u0627\u0644\u0628\u0631\u064a\u062f \u0627\u0644\u0625\u0644\u0643\u062a\u0631\u0648\u0646\u064a");
            } else if (type.equals("Instagram")) {
                holder.tvContactUsTitle.setText("\u0625\u064a\u0646\u0633\u062a\u0627\u062c\u0631\u0627\u0645");
            } else if (type.equals("Youtube")) {
                holder.tvContactUsTitle.setText("\u064a\u0648\u062a\u064a\u0648\u0628");
            }
        }else if(LangUtils.getLanguage(context).equals("de")){
            if (type.equals("Landline")) {
                holder.tvContactUsTitle.setText("Festnetznummer");
            } else if (type.equals("Mobile")) {
                holder.tvContactUsTitle.setText("Handynummer");
            } else if (type.equals("Website")) {
                holder.tvContactUsTitle.setText("Webseite");
            } else if (type.equals("Facebook")) {
                holder.tvContactUsTitle.setText("Facebook-Seite");
            } else if (type.equals("Address")) {
                holder.tvContactUsTitle.setText("Adresse");
            } else if (type.equals("Email")) {
                holder.tvContactUsTitle.setText("E-mail-Adresse");
            } else if (type.equals("Instagram")) {
                holder.tvContactUsTitle.setText("Instagram");
            } else if (type.equals("Youtube")) {
                holder.tvContactUsTitle.setText("YouTube");
            }
        }else {
            // Any other language shows the capitalized type name itself as the title.
            holder.tvContactUsTitle.setText(type);
        }
        // The item's order value is used as a drawable resource id. A value of 0 skips
        // setImageResource, so a recycled row keeps its previous image.
        if(items.get(position).getOrder() != 0)
            holder.ivContactUsIcon.setImageResource(items.get(position).getOrder());

        // An order equal to the platform transparent color id gets a transparent filter. Every
        // other row, including order 0, is tinted with the primary color; SRC_ATOP colors only the
        // pixels the icon draws.
        if(items.get(position).getOrder() == android.R.color.transparent){
            holder.ivContactUsIcon.setColorFilter(App.getAppContext().getResources().getColor(android.R.color.transparent), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }else{
            holder.ivContactUsIcon.setColorFilter(App.getAppContext().getResources().getColor(R.color.primaryColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        // Both listeners go on the whole row layout, so a tap or long press anywhere on the row
        // triggers them.
        holder.MainLayout.setOnClickListener(onClickListener);
        holder.MainLayout.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the four row views, which ButterKnife fills in the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivContactUsIcon)
        ImageView ivContactUsIcon;
        @BindView(R.id.tvContactUsTitle)
        TextView tvContactUsTitle;
        @BindView(R.id.tvContactUsContent)
        TextView tvContactUsContent;
        @BindView(R.id.MainLayout)
        LinearLayout MainLayout;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // The one-second fade runs only when a new holder is created, not when a recycled
            // holder is rebound to another position.
            startFadeIn(v, 1000);
        }

        /**
         * Animates the view's alpha from fully transparent to opaque over mDuration milliseconds.
         */
        private void startFadeIn(View view, long mDuration) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(mDuration);
            view.startAnimation(anim);
        }
    }
}
