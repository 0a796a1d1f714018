/*
 * Holds a medical record's id, its origin and its three optional parts as read from JSON. The
 * record and every part are Serializable, so the whole record can be written through Java
 * serialization.
 */
package app.bridarix.com.e4e.checkup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A medical record: its medications, incident and checkup (each may be null). createdFrom is
 * "mob" for records made in the app.
 */
public class MedicalRecord implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("createdFrom")
    @Expose
    private String createdFrom;
    @SerializedName("medications")
    @Expose
    private MedicationList medications;
    @SerializedName("incident")
    @Expose
    private Incident incident;
    @SerializedName("checkup")
    @Expose
    private Checkup checkup;

    public Integer getId() {
        return id;
    }

    public String getCreatedFrom() {
        return createdFrom;
    }

    public MedicationList getMedications() {
        return medications;
    }

    public Incident getIncident() {
        return incident;
    }

    public Checkup getCheckup() {
        return checkup;
    }

    /**
     * The medications arrive wrapped in an object with an "items" array, as in {"medications":
     * {"items": [...]}}, and this class unwraps that extra level.
     */
    public static class MedicationList implements Serializable {

        @SerializedName("items")
        @Expose
        private ArrayList<Medication> items;

        public ArrayList<Medication> getItems() {
            return items;
        }
    }
}
