/*
 * Holds a checkup request as exchanged through Gson, and also acts as an observable source for
 * data binding. The setters for complaint, hasFever, complaintStartDate and temperature report the
 * change to bound views through notifyPropertyChanged with fixed numeric ids; the other setters
 * only assign the field. A nested Checkup and the raw student JSON object are carried along with
 * it, and Serializable is declared so it can be passed whole.
 */
package app.bridarix.com.e4e.checkup;

import android.databinding.BaseObservable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class CheckupRecord extends BaseObservable implements Serializable {

    public String getComplaint() {
        return complaint;
    }

    public void setComplaint(String complaint) {
        // The field is assigned before the notification is sent, because observers that react to
        // it read the getter and must see the new value.
        this.complaint = complaint;
        // binding id of the complaint property
        notifyPropertyChanged(5);
    }

    public boolean getHasFever() {
        return hasFever;
    }

    public void setHasFever(boolean hasFever) {
        this.hasFever = hasFever;
        // binding id of the hasFever property
        notifyPropertyChanged(4);
    }

    /**
     * Stores the student JSON object as given; no fields are extracted from it and no change is
     * notified.
     */
    public void setStudent(JsonObject student) {
        this.student = student;
    }

    @SerializedName("administeredMedications")
    @Expose
    private String administeredMedications;
    /**
     * Primitive fields such as approved, deleted, hasFever and temperature read as false or 0.0
     * when the JSON leaves them out, while the Integer ids stay null.
     */
    @SerializedName("approved")
    @Expose
    private boolean approved;
    @SerializedName("branchId")
    @Expose
    private Integer branchId;
    /**
     * Nested checkup. Checkup in turn holds a CheckupRecord under requestCheckup, so each type can
     * appear inside the other's JSON.
     */
    @SerializedName("checkup")
    @Expose
    private Checkup checkup;
    @SerializedName("classId")
    @Expose
    private Integer classId;
    @SerializedName("comments")
    @Expose
    private String comments;
    @SerializedName("complaint")
    @Expose
    private String complaint;
    @SerializedName("complaintStartDate")
    @Expose
    private String complaintStartDate;
    @SerializedName("creationDate")
    @Expose
    private String creationDate;
    @SerializedName("deleted")
    @Expose
    private boolean deleted;
    @SerializedName("doctorComments")
    @Expose
    private String doctorComments;
    @SerializedName("feverEndDate")
    @Expose
    private String feverEndDate;
    @SerializedName("feverStartDate")
    @Expose
    private String feverStartDate;
    @SerializedName("hasFever")
    @Expose
    private boolean hasFever;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("student")
    @Expose
    private JsonObject student;
    @SerializedName("temperature")
    @Expose
    private double temperature;
    @SerializedName("accountId")
    @Expose
    private Integer accountId;

    public String getComplaintStartDate() {
        return complaintStartDate;
    }

    public void setComplaintStartDate(String complaintStartDate) {
        this.complaintStartDate = complaintStartDate;
        // binding id of the complaintStartDate property
        notifyPropertyChanged(10);
    }

    public String getFeverStartDate() {
        return feverStartDate;
    }

    /**
     * The fever start and end setters assign without notifying, so bound views are not told about
     * the change by these calls.
     */
    public void setFeverStartDate(String feverStartDate) {
        this.feverStartDate = feverStartDate;
    }

    public String getFeverEndDate() {
        return feverEndDate;
    }

    public void setFeverEndDate(String feverEndDate) {
        this.feverEndDate = feverEndDate;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
        // binding id of the temperature property
        notifyPropertyChanged(6);
    }

    public String getAdministeredMedications() {
        return administeredMedications;
    }

    public String getDoctorComments() {
        return doctorComments;
    }

    public String getComments() {
        return comments;
    }

    /**
     * The account, branch, class and creation-date setters only assign; nothing here validates the
     * values or notifies observers.
     */
    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public void setClassId(Integer classId) {
        this.classId = classId;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }
}
