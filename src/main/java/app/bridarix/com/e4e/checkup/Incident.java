/*
 * Holds one incident of a medical record: its id, record id, title, date and question answers. It
 * becomes Parcelable only through Java serialization, because writeToParcel writes the whole
 * object and CREATOR casts it back. Every referenced type must therefore stay Serializable, which
 * here means QuestionAnswer and, through it, Lookup and ReportAnswer.
 */
package app.bridarix.com.e4e.checkup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An incident of a medical record. Its date is "dd-MM-yyyy HH:mm".
 */
public class Incident implements Parcelable, Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("medicalRecordId")
    @Expose
    private Integer medicalRecordId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("incidentDate")
    @Expose
    private String incidentDate;
    @SerializedName("incidentQuestionAnswerList")
    @Expose
    private ArrayList<QuestionAnswer> incidentQuestionAnswerList;

    public Integer getId() {
        return id;
    }

    public Integer getMedicalRecordId() {
        return medicalRecordId;
    }

    /**
     * Writes the medicalRecordId field, the same field that getMedicalRecordId reads.
     */
    public void setRecordId(Integer medicalRecordId) {
        this.medicalRecordId = medicalRecordId;
    }

    public String getTitle() {
        return title;
    }

    public String getIncidentDate() {
        return incidentDate;
    }

    public ArrayList<QuestionAnswer> getIncidentQuestionAnswerList() {
        return incidentQuestionAnswerList;
    }

    /**
     * Replaces the whole list reference and keeps the list passed in rather than copying it.
     */
    public void setQuestionAnswerList(ArrayList<QuestionAnswer> incidentQuestionAnswerList) {
        this.incidentQuestionAnswerList = incidentQuestionAnswerList;
    }

    /**
     * The read returns the object that writeToParcel wrote, so the cast matches only while the two
     * sides stay paired.
     */
    public static final Creator<Incident> CREATOR = new Creator<Incident>() {
        @Override
        public Incident createFromParcel(Parcel in) {
            return (Incident) in.readSerializable();
        }

        @Override
        public Incident[] newArray(int size) {
            return new Incident[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
