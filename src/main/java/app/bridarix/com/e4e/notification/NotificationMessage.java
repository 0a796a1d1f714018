/*
 * Gson builds one of these per notification: the seen flags go in a nested SeenStatus, the files
 * in AttachmentItem entries, and one more Attachment in its own field. Only getters exist, so
 * callers change state through the returned objects, such as the SeenStatus setters or an item's
 * download label.
 */
package app.bridarix.com.e4e.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification as read from JSON. The attachment list defaults to empty when the key is absent.
 */
public class NotificationMessage {

    /**
     * A primitive int, so a missing id reads as 0.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("body")
    @Expose
    private String body;
    @SerializedName("dateTime")
    @Expose
    private String dateTime;
    @SerializedName("seenStatus")
    @Expose
    private SeenStatus seenStatus;
    /**
     * Gson keeps this initializer when the key is absent, but an explicit JSON null overwrites it
     * with null.
     */
    @SerializedName("attachmentsList")
    @Expose
    private List<AttachmentItem> attachmentsList = new ArrayList<>();
    @SerializedName("attachment")
    @Expose
    private Attachment attachment;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getDateTime() {
        return dateTime;
    }

    public SeenStatus getSeenStatus() {
        return seenStatus;
    }

    public List<AttachmentItem> getAttachmentsList() {
        return attachmentsList;
    }

    public Attachment getAttachment() {
        return attachment;
    }
}
