/*
 * Adds where the file lives and what it is called to the type inherited from Attachment. Gson sets
 * the four exposed fields, which have no setters, while downloadStatus is the one field the app
 * changes.
 */
package app.bridarix.com.e4e.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One file attached to a notification. name is the server's file name, displayName the one shown
 * and saved.
 */
public class AttachmentItem extends Attachment {

    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("displayName")
    @Expose
    private String displayName;
    /**
     * Sent by the server along with url. This class does not use either to build the other.
     */
    @SerializedName("path")
    @Expose
    private String path;
    /**
     * Local state, not sent by the server: the button label, "download" until the file is stored
     * and "open" after.
     */
    private String downloadStatus;

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPath() {
        return path;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * downloadStatus is null until a caller sets it here, so code that shows the label must handle
     * null.
     */
    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
