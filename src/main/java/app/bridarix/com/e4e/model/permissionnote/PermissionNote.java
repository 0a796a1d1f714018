/*
 * Holds one permission note's text, image, location, price, dates and receiver as read from JSON,
 * plus the opened flag. The getters return the parsed values unchanged, and opened is the only
 * field that can be changed afterwards.
 */
package app.bridarix.com.e4e.model.permissionnote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A permission note as read from JSON. Dates are milliseconds and null when absent. attachment is
 * an image URL.
 */
public class PermissionNote {

    /**
     * This is a primitive int, so a note without an "id" key reads as 0.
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
    @SerializedName("attachment")
    @Expose
    private String attachment;
    @SerializedName("location")
    @Expose
    private String location;
    /**
     * The price is kept as the string that was sent, not as a number, so no parsing or rounding
     * happens here.
     */
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("startDate")
    @Expose
    private Long startDate;
    @SerializedName("endDate")
    @Expose
    private Long endDate;
    @SerializedName("lastReservationDate")
    @Expose
    private Long lastReservationDate;
    /**
     * This nested object stays null when its key is missing.
     */
    @SerializedName("permissionNoteReceiver")
    @Expose
    private PermissionNoteReceiver permissionNoteReceiver;
    /**
     * Local state: whether the description is expanded.
     */
    private boolean opened;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getLocation() {
        return location;
    }

    public String getPrice() {
        return price;
    }

    public Long getStartDate() {
        return startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public Long getLastReservationDate() {
        return lastReservationDate;
    }

    public PermissionNoteReceiver getPermissionNoteReceiver() {
        return permissionNoteReceiver;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Notes start closed because the flag defaults to false, and a fresh parse builds new objects,
     * which resets the flag.
     */
    public void setOpened(boolean opened) {
        this.opened = opened;
    }
}
