/*
 * Holds one dose time of a medication with seven day-of-week flags, a dose, owner ids and today's
 * status. The constructor sets every field except status, so schedules built in code have a null
 * status, and only JSON fills it in. Equality and hashing look at the time and the day flags
 * alone, so a schedule rebuilt from the form matches one from the server whatever their id, dose
 * or status.
 */
package app.bridarix.com.e4e.checkup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One dose time of a medication ("HH:mm:ss" from the server) and the week days it is given on.
 */
public class MedicationSchedule implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("deleted")
    @Expose
    private boolean deleted;
    @SerializedName("accountId")
    @Expose
    private Integer accountId;
    @SerializedName("branchId")
    @Expose
    private Integer branchId;
    @SerializedName("classId")
    @Expose
    private Integer classId;
    @SerializedName("createdBy")
    @Expose
    private Integer createdBy;
    @SerializedName("saturday")
    @Expose
    private boolean saturday;
    @SerializedName("sunday")
    @Expose
    private boolean sunday;
    @SerializedName("monday")
    @Expose
    private boolean monday;
    @SerializedName("tuesday")
    @Expose
    private boolean tuesday;
    @SerializedName("wednesday")
    @Expose
    private boolean wednesday;
    @SerializedName("thursday")
    @Expose
    private boolean thursday;
    @SerializedName("friday")
    @Expose
    private boolean friday;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("dose")
    @Expose
    private Integer dose;
    @SerializedName("status")
    @Expose
    private Status status;

    /**
     * The day parameters run Saturday first, then Sunday through Friday, following the field
     * order, and callers must pass them in that order.
     */
    public MedicationSchedule(Integer id, boolean deleted, Integer accountId, Integer branchId, Integer classId, Integer createdBy,
                              boolean saturday, boolean sunday, boolean monday, boolean tuesday, boolean wednesday,
                              boolean thursday, boolean friday, String time, Integer dose) {
        this.id = id;
        this.deleted = deleted;
        this.accountId = accountId;
        this.branchId = branchId;
        this.classId = classId;
        this.createdBy = createdBy;
        this.saturday = saturday;
        this.sunday = sunday;
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.time = time;
        this.dose = dose;
    }

    public String getTime() {
        return time;
    }

    public Integer getDose() {
        return dose;
    }

    public Status getStatus() {
        return status;
    }

    public boolean getSunday() {
        return sunday;
    }

    public boolean getMonday() {
        return monday;
    }

    public boolean getTuesday() {
        return tuesday;
    }

    public boolean getWednesday() {
        return wednesday;
    }

    public boolean getThursday() {
        return thursday;
    }

    public boolean getFriday() {
        return friday;
    }

    public boolean getSaturday() {
        return saturday;
    }

    /** Schedules with the same time and week days give the same doses. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MedicationSchedule)) {
            return false;
        }
        MedicationSchedule schedule = (MedicationSchedule) other;
        // String.valueOf turns a null time into "null", so two schedules with no time and the same
        // days are equal. For example, id 3 at "08:00:00" on Monday only equals id 7 at "08:00:00"
        // on Monday only, even when their doses differ.
        return String.valueOf(time).equals(String.valueOf(schedule.time)) && saturday == schedule.saturday
                && sunday == schedule.sunday && monday == schedule.monday && tuesday == schedule.tuesday
                && wednesday == schedule.wednesday && thursday == schedule.thursday && friday == schedule.friday;
    }

    @Override
    public int hashCode() {
        // Hashing the time alone stays consistent with equals, because equal schedules always
        // share a time. Schedules at the same time on different days share a hash but are not
        // equal.
        return String.valueOf(time).hashCode();
    }

    /**
     * Today's state of this dose.
     */
    public static class Status implements Serializable {

        /**
         * This is a primitive, so a status object without a "taken" key reads as not taken.
         */
        @SerializedName("taken")
        @Expose
        private boolean taken;

        public boolean isTaken() {
            return taken;
        }
    }
}
