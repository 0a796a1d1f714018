/*
 * Holds one medication of a medical record: its medicine, instructions, dose, dates, status and
 * dose schedules, plus the ids that setters fill in. Parceling writes the whole object through
 * Java serialization and CREATOR casts it back. Every field type, down to Medicine, Lookup,
 * CheckupAttachment and MedicationSchedule, must therefore be Serializable. The times list and the
 * week-day array are plain fields with no JSON key, and they are carried along in parcels with the
 * rest.
 */
package app.bridarix.com.e4e.checkup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A medication of a medical record. Dates are "dd-MM-yyyy HH:mm"; a null end date means
 * continuous. status true means the medication is active. times and selectedWeekDays only carry
 * the form's input until it is folded into medicationSchedule.
 */
public class Medication implements Parcelable, Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("medicalRecordId")
    @Expose
    private Integer medicalRecordId;
    /**
     * accountId, branchId and classId have setters but no getters here, so they are read back only
     * when the object is serialized.
     */
    @SerializedName("accountId")
    @Expose
    private Integer accountId;
    @SerializedName("branchId")
    @Expose
    private Integer branchId;
    @SerializedName("classId")
    @Expose
    private Integer classId;
    @SerializedName("medicine")
    @Expose
    private Medicine medicine;
    @SerializedName("instructions")
    @Expose
    private ArrayList<Lookup> instructions;
    /**
     * This is a primitive int, so a missing key or a newly built object gives 0 rather than null.
     */
    @SerializedName("dosageNumber")
    @Expose
    private int dosageNumber;
    @SerializedName("dosageType")
    @Expose
    private CheckupAttachment dosageType;
    @SerializedName("startDate")
    @Expose
    private String startDate;
    @SerializedName("endDate")
    @Expose
    private String endDate;
    @SerializedName("creationDate")
    @Expose
    private String creationDate;
    /**
     * This Boolean stays null when the key is missing, so callers face three states instead of
     * two.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("medicationSchedule")
    @Expose
    private ArrayList<MedicationSchedule> medicationSchedule;
    /**
     * Neither field is transient, so both travel with the medication whenever it is parceled.
     */
    private ArrayList<String> times;
    private boolean[] selectedWeekDays;

    public Integer getId() {
        return id;
    }

    public Integer getMedicalRecordId() {
        return medicalRecordId;
    }

    public void setMedicalRecordId(Integer medicalRecordId) {
        this.medicalRecordId = medicalRecordId;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public void setClassId(Integer classId) {
        this.classId = classId;
    }

    public Medicine getMedicine() {
        return medicine;
    }

    public void setMedicine(Medicine medicine) {
        this.medicine = medicine;
    }

    public ArrayList<Lookup> getInstructions() {
        return instructions;
    }

    public void setInstructions(ArrayList<Lookup> instructions) {
        this.instructions = instructions;
    }

    /**
     * Adds straight to the current list, so instructions must already be non-null, either from
     * JSON or from setInstructions, before the first call.
     */
    public void addInstruction(Lookup instruction) {
        instructions.add(instruction);
    }

    public int getDosageNumber() {
        return dosageNumber;
    }

    public void setDosageNumber(int dosageNumber) {
        this.dosageNumber = dosageNumber;
    }

    public CheckupAttachment getDosageType() {
        return dosageType;
    }

    public void setDosageType(CheckupAttachment dosageType) {
        this.dosageType = dosageType;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public Boolean getStatus() {
        return status;
    }

    public ArrayList<MedicationSchedule> getMedicationSchedule() {
        return medicationSchedule;
    }

    /**
     * Like the other list setters, this keeps the list passed in rather than copying it.
     */
    public void setMedicationSchedule(ArrayList<MedicationSchedule> medicationSchedule) {
        this.medicationSchedule = medicationSchedule;
    }

    public ArrayList<String> getTimes() {
        return times;
    }

    public void setTimes(ArrayList<String> times) {
        this.times = times;
    }

    public boolean[] getSelectedWeekDays() {
        return selectedWeekDays;
    }

    public void setSelectedWeekDays(boolean[] selectedWeekDays) {
        this.selectedWeekDays = selectedWeekDays;
    }

    /**
     * readSerializable returns whatever writeToParcel wrote, here this Medication with its whole
     * object graph, and the cast relies on the two staying paired.
     */
    public static final Creator<Medication> CREATOR = new Creator<Medication>() {
        @Override
        public Medication createFromParcel(Parcel in) {
            return (Medication) in.readSerializable();
        }

        @Override
        public Medication[] newArray(int size) {
            return new Medication[size];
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
