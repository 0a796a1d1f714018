/*
 * Holds four string codes that Gson fills from the JSON keys named in each @SerializedName, with
 * setters so code can change them after parsing. Any of them is null when its key is missing from
 * the reply, so compare with the literal first, as in "2".equals(status).
 */
package app.bridarix.com.e4e.model.permissionnote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer and read state of a permission note for one student. Status "2" is accepted, "3"
 * rejected, anything else no answer; read status is "0" or "1".
 */
public class PermissionNoteReceiver {

    /**
     * Parent's answer code. A missing key leaves it null, which counts as no answer under the rule
     * above.
     */
    @SerializedName("parentStatus")
    @Expose
    private String parentStatus;
    @SerializedName("studentStatus")
    @Expose
    private String studentStatus;
    /**
     * The read marks are text, not booleans, so they are compared as the strings "0" and "1".
     */
    @SerializedName("parentReadStatus")
    @Expose
    private String parentReadStatus;
    @SerializedName("studentReadStatus")
    @Expose
    private String studentReadStatus;

    public String getParentStatus() {
        return parentStatus;
    }

    public void setParentStatus(String parentStatus) {
        this.parentStatus = parentStatus;
    }

    public String getStudentStatus() {
        return studentStatus;
    }

    public void setStudentStatus(String studentStatus) {
        this.studentStatus = studentStatus;
    }

    public String getParentReadStatus() {
        return parentReadStatus;
    }

    public void setParentReadStatus(String parentReadStatus) {
        this.parentReadStatus = parentReadStatus;
    }

    public String getStudentReadStatus() {
        return studentReadStatus;
    }

    public void setStudentReadStatus(String studentReadStatus) {
        this.studentReadStatus = studentReadStatus;
    }
}
