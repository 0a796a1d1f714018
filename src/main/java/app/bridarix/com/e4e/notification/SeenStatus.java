/*
 * Two flags Gson reads from the reply. As primitives, a missing key reads as false, meaning not
 * seen. The setters let code mark a notification seen locally without fetching it again.
 */
package app.bridarix.com.e4e.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether the parent and the student have seen a notification.
 */
public class SeenStatus {

    @SerializedName("seenByParent")
    @Expose
    private boolean seenByParent;
    @SerializedName("seenByStudent")
    @Expose
    private boolean seenByStudent;

    public boolean isSeenByParent() {
        return seenByParent;
    }

    public void setSeenByParent(boolean seenByParent) {
        this.seenByParent = seenByParent;
    }

    public boolean isSeenByStudent() {
        return seenByStudent;
    }

    public void setSeenByStudent(boolean seenByStudent) {
        this.seenByStudent = seenByStudent;
    }
}
