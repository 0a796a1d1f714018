/*
 * Shows permission notes as cards in a RecyclerView and lets the current user accept or reject
 * each one, then sends that choice to the server. onBindViewHolder copies a note's fields into a
 * cached holder and attaches shared click listeners; each listener finds its row through the
 * holder stored as the clicked view's tag. The constructor sets isParent once from a stored
 * preference, and that flag decides which receiver status is shown and written and which id and
 * type go into the request. Accept and reject first check the note's start date and reservation
 * deadline, then open a confirm dialog whose OK button sends a PUT request with Ion. On success
 * the card's look and the in-memory note are both updated, so a later rebind shows the same
 * choice.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.dialog.MessageDialog;
import app.bridarix.com.e4e.model.permissionnote.PermissionNote;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.DateUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;
import app.bridarix.com.e4e.utils.StringUtils;
import app.bridarix.com.e4e.view.ExpandableTextView;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ButtonFlat;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Binds PermissionNote items to R.layout.permission_note_layout cards and handles the accept,
 * reject and expand clicks on them.
 */
public class PermissionNoteAdapter extends RecyclerView.Adapter<PermissionNoteAdapter.PermissionNoteViewHolder> {

    /**
     * Highest position that has played the entry animation so far. It starts at -1 so position 0
     * animates on its first bind, and it only ever grows.
     */
    private int lastAnimatedPosition = -1;
    private Activity activity;
    private Context context;
    private List<PermissionNote> items;
    /**
     * Set once in the constructor. It decides whether parentStatus or studentStatus is read and
     * written, which id is sent, and whether the request type is "Parent" or "Student".
     */
    private Boolean isParent;

    /**
     * Shared by every row. It flips the view's collapsed flag and redraws it, then flips the
     * note's opened flag, because onBindViewHolder rebuilds collapsed from that flag when a
     * recycled holder is bound again.
     */
    View.OnClickListener expandListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PermissionNoteViewHolder holder = (PermissionNoteViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            holder.descriptionText.collapsed = !holder.descriptionText.collapsed;
            holder.descriptionText.updateText();
            items.get(position).setOpened(!items.get(position).isOpened());
        }
    };


    /**
     * Opens the confirm dialog with status 2 only while the start date is still in the future and
     * the reservation deadline is either missing or still in the future. The start date is checked
     * first, so a null or past start date always shows the start-date message. For example, a
     * start date tomorrow with a deadline yesterday shows the deadline-reached message instead.
     */
    View.OnClickListener acceptListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PermissionNoteViewHolder holder = (PermissionNoteViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            // Millisecond difference from now, so a positive value means the date lies in the
            // future.
            if (items.get(position).getStartDate()!=null && items.get(position).getStartDate() - System.currentTimeMillis() > 0) {
                if (items.get(position).getLastReservationDate() != null && !items.get(position).getLastReservationDate().equals(0) && items.get(position).getLastReservationDate() - System.currentTimeMillis() > 0) {
                    showConfirmDialog(AppConfig.currentStudent.getId(), holder, position, 2, holder.titleText.getText().toString());
                } else if (items.get(position).getLastReservationDate() == null) {
                    showConfirmDialog(AppConfig.currentStudent.getId(), holder, position, 2, holder.titleText.getText().toString());
                } else {
                    new MessageDialog(activity, activity.getResources().getString(R.string.permission_note_deadline_reached_title), activity.getResources().getString(R.string.permission_note_deadline_reached_body)).show();
                }
            } else {
                new MessageDialog(activity, activity.getResources().getString(R.string.permission_note_startdate_reached_title), activity.getResources().getString(R.string.permission_note_startdate_reached_body)).show();
            }
        }
    };

    /**
     * Applies the same start-date and deadline checks as acceptListener, but asks to confirm
     * status 3.
     */
    View.OnClickListener rejectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            PermissionNoteViewHolder holder = (PermissionNoteViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            if (items.get(position).getStartDate() != null && items.get(position).getStartDate() - System.currentTimeMillis() > 0) {
                if (items.get(position).getLastReservationDate() != null && !items.get(position).getLastReservationDate().equals(0) && items.get(position).getLastReservationDate() - System.currentTimeMillis() > 0) {
                    showConfirmDialog(AppConfig.currentStudent.getId(), holder, position, 3, holder.titleText.getText().toString());
                } else if (items.get(position).getLastReservationDate() == null) {
                    showConfirmDialog(AppConfig.currentStudent.getId(), holder, position, 3, holder.titleText.getText().toString());
                } else {
                    new MessageDialog(activity, activity.getResources().getString(R.string.permission_note_deadline_reached_title), activity.getResources().getString(R.string.permission_note_deadline_reached_body)).show();
                }
            } else {
                new MessageDialog(activity, activity.getResources().getString(R.string.permission_note_startdate_reached_title), activity.getResources().getString(R.string.permission_note_startdate_reached_body)).show();
            }
        }
    };

    /**
     * context is used only for Picasso; activity is used for inflating views, resources, dialogs
     * and preferences.
     */
    public PermissionNoteAdapter(List<PermissionNote> items, Context context, Activity activity) {
        this.items = items;
        this.context = context;
        this.activity = activity;
        // Without a stored "parentId" (the login of a student), the user is treated as a
        // student.
        if (AppUtils.getActivityPreferences(activity).getInt("parentId", -1) != -1) {
            isParent = true;
        } else {
            isParent = false;
        }
    }

    @Override
    public PermissionNoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false applies the RecyclerView's layout params without attaching the
        // view, since RecyclerView attaches it itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.permission_note_layout, parent, false);
        return new PermissionNoteViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PermissionNoteViewHolder holder, int position)
    {
        // Every field below is set on both branches, or shown and hidden on both, because holders
        // are reused. An unset field would keep the previous note's value.
        if (!StringUtils.isBlank(items.get(position).getTitle())) {
            holder.titleText.setText(items.get(position).getTitle());

        } else {
            holder.titleText.setText("");
        }
        holder.image.setVisibility(View.VISIBLE);
        // The attachment URL loads with loading_page as both placeholder and error image. Without
        // an attachment the same drawable is loaded anyway, so a recycled ImageView does not keep
        // another note's picture.
        if (!StringUtils.isBlank(items.get(position).getAttachment())) {
            Picasso.with(context)
                    .load(items.get(position).getAttachment())
                    .placeholder(R.drawable.loading_page)
                    .error(R.drawable.loading_page)
                    .into(holder.image);
        } else {
            Picasso.with(context)
                    .load(R.drawable.loading_page)
                    .into(holder.image);
        }
        // A blank formatted date is treated the same as a missing one, and both leave the date
        // text empty.
        if (items.get(position).getStartDate() != null && !StringUtils.isBlank(DateUtils.formatDate(items.get(position).getStartDate()))) {
            holder.dateText.setText(DateUtils.formatDate(items.get(position).getStartDate()));
        } else {
            holder.dateText.setText("");
        }

        //schedule end date

        if (items.get(position).getEndDate() != null) {
            holder.endDateText.setVisibility(View.VISIBLE);

            if (!StringUtils.isBlank(DateUtils.formatDate(items.get(position).getEndDate()))) {
            // The HTML gives the "Until " label and the date two different colours. SPANNABLE
            // keeps the styled spans that Html.fromHtml produced.
            String enddateTemp= "<font color='#525252'>Until </font><font color='#919191'>"+DateUtils.formatDate(items.get(position).getEndDate())+"</font>";
                holder.endDateText.setText(Html.fromHtml(enddateTemp), TextView.BufferType.SPANNABLE);

            }
        } else {
            holder.endDateText.setVisibility(View.GONE);
           
        }
        //end schedule end date 

        if (!StringUtils.isBlank(items.get(position).getLocation())) {
            holder.locationLayout.setVisibility(View.VISIBLE);
            holder.locationText.setText(items.get(position).getLocation());
        } else {
            holder.locationLayout.setVisibility(View.GONE);
        }
        // The price row is always visible, so a null price shows an empty value rather than hiding
        // the row.
        holder.priceLayout.setVisibility(View.VISIBLE);
        if (items.get(position).getPrice() != null) {
            holder.priceText.setText(items.get(position).getPrice());
        } else {
            holder.priceText.setText("");
        }
        // The deadline row is shown whenever a last reservation date exists, even if formatting it
        // gives a blank string.
        if (items.get(position).getLastReservationDate() != null) {
            holder.deadlineLayout.setVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(DateUtils.formatDate(items.get(position).getLastReservationDate()))) {
                holder.deadlineText.setText(DateUtils.formatDate(items.get(position).getLastReservationDate()));
            }
        } else {
            holder.deadlineLayout.setVisibility(View.GONE);
        }
        // Restored from the note's opened flag, so a card expanded before it scrolled off screen
        // comes back expanded.
        holder.descriptionText.collapsed = !items.get(position).isOpened();
        holder.descriptionText.setText(items.get(position).getBody());
        // The holder tag on each clickable view is how the shared listeners find the row, through
        // getAdapterPosition.
        holder.descriptionText.setTag(holder);
        holder.descriptionText.setOnClickListener(expandListener);

        holder.bodyLayout.setTag(holder);
        holder.bodyLayout.setOnClickListener(expandListener);

        holder.acceptButton.setTag(holder);
        holder.acceptButton.setOnClickListener(acceptListener);

        holder.rejectButton.setTag(holder);
        holder.rejectButton.setOnClickListener(rejectListener);

        String status;
        // A parent and a student each answer the same note separately, so each role reads its own
        // status field of the receiver.
        if (isParent) {
            status = items.get(position).getPermissionNoteReceiver().getParentStatus();
        } else {
            status = items.get(position).getPermissionNoteReceiver().getStudentStatus();
        }
        // "2" means accepted, "3" means rejected
        switch (status) {
            case "2":
                showAccepted(holder);
                break;
            case "3":
                showRejected(holder);
                break;
            // Any other status counts as unanswered. It resets both buttons and hides the check
            // mark and state strip, which a recycled holder may still show from an accepted or
            // rejected note.
            default:
                holder.acceptButton.setEnabled(true);
                holder.acceptButton.setBackgroundColor(activity.getResources().getColor(R.color.black));
                holder.rejectButton.setEnabled(true);
                holder.rejectButton.setBackgroundColor(activity.getResources().getColor(R.color.black));
                holder.checkImage.setVisibility(View.GONE);
                holder.stateView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                holder.stateView.setVisibility(View.GONE);
                break;
        }
        // Called on every bind, but animateItem plays the animation only the first time a new,
        // higher position appears.
        animateItem(holder.cardView, position);
    }

    /**
     * Looks up all child views once per inflated card, so binding does not repeat the findViewById
     * searches.
     */
    public static class PermissionNoteViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView image;
        public ImageView checkImage;
        public View stateView;
        public TextView titleText;
        public TextView dateText;
        public TextView endDateText;
        public ExpandableTextView descriptionText;
        public RelativeLayout locationLayout;
        public TextView locationText;
        public TextView priceText;
        public RelativeLayout priceLayout;
        public RelativeLayout deadlineLayout;
        public TextView deadlineText;
        public ButtonFlat acceptButton;
        public ButtonFlat rejectButton;
        public RelativeLayout bodyLayout;

        public PermissionNoteViewHolder(View v) {
            super(v);
            locationLayout = (RelativeLayout) v.findViewById(R.id.locationRL);
            priceLayout = (RelativeLayout) v.findViewById(R.id.priceRL);
            deadlineLayout = (RelativeLayout) v.findViewById(R.id.deadlineRL);
            bodyLayout = (RelativeLayout) v.findViewById(R.id.boady);
            cardView = (CardView) v.findViewById(R.id.card_view);
            image = (ImageView) v.findViewById(R.id.image);
            stateView = v.findViewById(R.id.stateview);
            checkImage = (ImageView) v.findViewById(R.id.check_img3);
            titleText = (TextView) v.findViewById(R.id.title);
            dateText = (TextView) v.findViewById(R.id.date);
            endDateText = (TextView) v.findViewById(R.id.enddate);
            locationText = (TextView) v.findViewById(R.id.location);
            deadlineText = (TextView) v.findViewById(R.id.deadline);
            descriptionText = (ExpandableTextView) v.findViewById(R.id.description);
            priceText = (TextView) v.findViewById(R.id.price);
            acceptButton = (ButtonFlat) v.findViewById(R.id.accept);
            rejectButton = (ButtonFlat) v.findViewById(R.id.reject);
        }
    }

    /**
     * Builds the prompt from the "are you sure" text, the accept or decline word and the note
     * title. Status 2 picks accept, and any other value picks decline. Cancel only closes the
     * dialog; OK starts the server update.
     */
    public void showConfirmDialog(final int studentId,
                                  final PermissionNoteViewHolder holder,
                                  final int position,
                                  final int status,
                                  String name) {

        final Dialog confirmDialog = new Dialog(activity);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.permission_note_dialog);
        confirmDialog.setCancelable(true);
        ButtonFlat okButton = (ButtonFlat) confirmDialog.findViewById(R.id.ok);
        ButtonFlat cancelButton = (ButtonFlat) confirmDialog.findViewById(R.id.cancel);
        TextView message = (TextView) confirmDialog.findViewById(R.id.message);
        String confirm;
        if (status == 2) {
            confirm = activity.getResources().getString(R.string.accept);
        } else {
            confirm = activity.getResources().getString(R.string.decline);
        }
        String msg = activity.getResources().getString(R.string.are_you_sure_you_want_to) + " " + confirm + " " + name + " ?";
        message.setText(msg);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The waiting dialog cannot be cancelled, so the user cannot act while the request
                // runs. The callback closes it whatever the outcome.
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_waiting);
                dialog.setCancelable(false);
                confirmDialog.dismiss();
                dialog.show();
                JsonObject json = new JsonObject();
                // A parent sends their stored parentId, and a student sends the studentId passed
                // in by the listener.
                if (isParent) {
                    int parentId = AppUtils.getActivityPreferences(activity).getInt("parentId", -1);
                    json.addProperty("id", Integer.toString(parentId));
                } else {
                    json.addProperty("id", Integer.toString(studentId));
                }
                json.addProperty("openWhere", "list");
                json.addProperty("macAddress", AppConfig.macAddress);
                // Brand and model joined by a space, for example "brand model".
                json.addProperty("deviceType", android.os.Build.BRAND + " " + Build.MODEL);
                // The chosen status is sent as a string, "2" or "3", the same form the receiver's
                // status fields use.
                json.addProperty("status", Integer.toString(status));
                if (isParent) {
                    json.addProperty("type", "Parent");
                } else {
                    json.addProperty("type", "Student");
                }

                json.addProperty("name", AppConfig.currentStudent.getName());
                // The query string names the note and the student. studentId comes from
                // AppConfig.currentStudent even when a parent is answering.
                String authUrl = AppConfig.permissionNoteReceiverAuthUrl + "?permissionNoteId=" + Integer.toString(items.get(position).getId()) + "&studentId=" + Integer.toString(studentId);

                // Sends the PUT with the access token as Authorization and the JSON body. The
                // reply is parsed as a JsonObject and delivered to the callback below.
                Ion.with(activity).load("PUT", authUrl)
                        .setHeader("Authorization", AppConfig.accessToken)
                        .setHeader("Content-Type", "application/json")
                        .setJsonObjectBody(json)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {

                                // Dismissed before checking the result, so the waiting dialog
                                // closes on both success and failure.
                                dialog.dismiss();
                                // Success needs a parsed result and no exception. Otherwise a
                                // snackbar reports the connection problem, and neither the card
                                // nor the note changes.
                                if (result != null && e == null) {
                                    // Both the holder's look and the note's status are updated.
                                    // The status change keeps the choice visible after the row is
                                    // rebound.
                                    if (status == 2) {
                                        showAccepted(holder);
                                        if (isParent) {
                                            items.get(position).getPermissionNoteReceiver().setParentStatus("2");
                                        } else {
                                            items.get(position).getPermissionNoteReceiver().setStudentStatus("2");
                                        }
                                    } else if (status == 3) {
                                        showRejected(holder);
                                        if (isParent) {
                                            items.get(position).getPermissionNoteReceiver().setParentStatus("3");
                                        } else {
                                            items.get(position).getPermissionNoteReceiver().setStudentStatus("3");
                                        }
                                    }
                                } else {
                                    SnackbarHelper.showSnackbar(activity.getResources().getString(R.string.cannot_connect), activity);
                                }
                            }
                        });

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();

    }

    /**
     * Disables accept so the note cannot be accepted twice, but keeps reject enabled so the answer
     * can be changed. A green check and a green state strip mark the card.
     */
    public void showAccepted(PermissionNoteViewHolder holder) {
        holder.acceptButton.setEnabled(false);
        holder.acceptButton.setBackgroundColor(activity.getResources().getColor(R.color.md_green_700));
        holder.rejectButton.setEnabled(true);
        holder.rejectButton.setBackgroundColor(activity.getResources().getColor(R.color.black));

        holder.checkImage.setImageResource(R.drawable.accept_green);
        holder.checkImage.setColorFilter(activity.getResources().getColor(R.color.green), PorterDuff.Mode.SRC_IN);
        holder.checkImage.setVisibility(View.VISIBLE);

        holder.stateView.setBackgroundColor(activity.getResources().getColor(R.color.green));
        holder.stateView.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors showAccepted: reject is disabled, accept stays enabled, and the check mark and state
     * strip turn red.
     */
    public void showRejected(PermissionNoteViewHolder holder) {
        holder.acceptButton.setEnabled(true);
        holder.acceptButton.setBackgroundColor(activity.getResources().getColor(R.color.black));
        holder.rejectButton.setEnabled(false);
        holder.rejectButton.setBackgroundColor(activity.getResources().getColor(R.color.md_red_700));

        holder.checkImage.setImageResource(R.drawable.reject_red);
        holder.checkImage.setColorFilter(activity.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
        holder.checkImage.setVisibility(View.VISIBLE);

        holder.stateView.setBackgroundColor(activity.getResources().getColor(R.color.red));
        holder.stateView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Animates a card only when its position is beyond every one animated so far. For example,
     * positions 0, 1 and 2 animate on first display, but rebinding position 1 after scrolling back
     * does not.
     */
    private void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.animation);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

}
