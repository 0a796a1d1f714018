/*
 * Pairs a Medication with one of its MedicationSchedule entries and a dose, so a list of today's
 * doses can be built and passed on. Parceling uses Java serialization of the whole bundle, so the
 * medication, the schedule and the dose all go with it, and CREATOR casts the read object back.
 */
package app.bridarix.com.e4e.checkup;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One row of today's needed medications: a medication with one of its schedules.
 */
public class MedicationBundle implements Parcelable, Serializable {

    private Medication medication;
    private MedicationSchedule schedule;
    /**
     * This is an Integer, so it may be null, and it is stored apart from the schedule's own dose
     * field.
     */
    private Integer dose;

    public MedicationBundle(Medication medication, MedicationSchedule schedule, Integer dose) {
        this.medication = medication;
        this.schedule = schedule;
        this.dose = dose;
    }

    public Medication getMedication() {
        return medication;
    }

    public MedicationSchedule getSchedule() {
        return schedule;
    }

    public static final Creator<MedicationBundle> CREATOR = new Creator<MedicationBundle>() {
        @Override
        public MedicationBundle createFromParcel(Parcel in) {
            return (MedicationBundle) in.readSerializable();
        }

        @Override
        public MedicationBundle[] newArray(int size) {
            return new MedicationBundle[size];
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
