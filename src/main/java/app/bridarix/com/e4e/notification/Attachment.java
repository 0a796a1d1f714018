/*
 * Gson fills the one type field from the "type" key and there is no setter, so the type stays as
 * read; AttachmentItem adds the file details.
 */
package app.bridarix.com.e4e.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An attachment known by its type: "IMAGE", "PDF", "WORD", "EXCEL", "POWERPOINT", "TXT", "VIDEO"
 * or "AUDIO".
 */
public class Attachment {

    @SerializedName("type")
    @Expose
    private String type;

    public String getType() {
        return type;
    }
}
