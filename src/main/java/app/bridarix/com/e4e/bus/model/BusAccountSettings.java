/*
 * Holds the account's rules for changing pickup and drop-off buses, read by Gson from JSON and
 * carried inside StudentSettings. Time values stay raw strings with no parsing here, and the
 * on/off settings are boxed Booleans that may be null. The four is...Enabled methods combine a
 * tour's change flag with a period flag into plain booleans, so callers need no null checks of
 * their own.
 */
package app.bridarix.com.e4e.bus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BusAccountSettings implements Serializable {

    /**
     * These two flags switch changes on per tour and feed every is...Enabled method.
     */
    @Expose
    @SerializedName(value = "changeDropoffTimes")
    private Boolean changeDropoffTimes;
    @Expose
    @SerializedName(value = "changePickupTimes")
    private Boolean changePickupTimes;
    @Expose
    @SerializedName(value = "deleted")
    private Boolean deleted;
    /**
     * Start and end times are kept as the JSON strings; any comparison or formatting happens in
     * the caller.
     */
    @Expose
    @SerializedName(value = "dropoffBusChangeEndTime")
    private String dropoffBusChangeEndTime;
    @Expose
    @SerializedName(value = "dropoffBusChangeStartTime")
    private String dropoffBusChangeStartTime;
    @Expose
    @SerializedName(value = "accountId")
    private Integer accountId;
    /**
     * Period flags are read by the enabled checks, and only the day and tomorrow ones are used
     * there; week and month are reached only through their getters.
     */
    @Expose
    @SerializedName(value = "periodDay")
    private Boolean periodDay;
    @Expose
    @SerializedName(value = "periodTomorrow")
    private Boolean periodTomorrow;
    @Expose
    @SerializedName(value = "periodWeek")
    private Boolean periodWeek;
    @Expose
    @SerializedName(value = "periodMonth")
    private Boolean periodMonth;

    @Expose
    @SerializedName(value = "endDropoffTime")
    private String endDropoffTime;

    @Expose
    @SerializedName(value = "endPickupTime")
    private String endPickupTime;

    @Expose
    @SerializedName(value = "id")
    private Integer id;

    @Expose
    @SerializedName(value = "pickupBusChangeEndTime")
    private String pickupBusChangeEndTime;

    @Expose
    @SerializedName(value = "pickupBusChangeStartTime")
    private String pickupBusChangeStartTime;

    @Expose
    @SerializedName(value = "startDropoffTime")
    private String startDropoffTime;

    @Expose
    @SerializedName(value = "startPickupTime")
    private String startPickupTime;

    public Boolean getChangePickupTimes() {
        return changePickupTimes;
    }

    public Boolean getChangeDropoffTimes() {
        return changeDropoffTimes;
    }

    public Boolean getPeriodDay() {
        return periodDay;
    }

    public Boolean getPeriodTomorrow() {
        return periodTomorrow;
    }

    public Boolean getPeriodWeek() {
        return periodWeek;
    }

    public Boolean getPeriodMonth() {
        return periodMonth;
    }

    public String getDropoffBusChangeEndTime() {
        return dropoffBusChangeEndTime;
    }

    public String getDropoffBusChangeStartTime() {
        return dropoffBusChangeStartTime;
    }

    public String getPickupBusChangeEndTime() {
        return pickupBusChangeEndTime;
    }

    public String getPickupBusChangeStartTime() {
        return pickupBusChangeStartTime;
    }

    public String getStartPickupTime() {
        return startPickupTime;
    }

    public String getEndPickupTime() {
        return endPickupTime;
    }

    public String getStartDropoffTime() {
        return startDropoffTime;
    }

    public String getEndDropoffTime() {
        return endDropoffTime;
    }

    /**
     * A change for today or for tomorrow is possible when that tour's changes are on and the
     * account offers the day or tomorrow period.
     */
    public boolean isTodayPickupEnabled() {
        // Boolean.TRUE.equals turns null into false instead of throwing on unboxing:
        // changePickupTimes=true with periodDay=null gives false, and both true gives true.
        return Boolean.TRUE.equals(changePickupTimes) && Boolean.TRUE.equals(periodDay);
    }

    /**
     * Same rule for drop-off: changeDropoffTimes=true and periodDay=true give true, and a false or
     * null in either gives false.
     */
    public boolean isTodayDropoffEnabled() {
        return Boolean.TRUE.equals(changeDropoffTimes) && Boolean.TRUE.equals(periodDay);
    }

    /**
     * Pairs the pickup flag with periodTomorrow, so a day-only account (periodDay=true,
     * periodTomorrow=false) gets false here.
     */
    public boolean isTomorrowPickupEnabled() {
        return Boolean.TRUE.equals(changePickupTimes) && Boolean.TRUE.equals(periodTomorrow);
    }

    /**
     * Drop-off counterpart of the tomorrow check; a null flag counts as false.
     */
    public boolean isTomorrowDropoffEnabled() {
        return Boolean.TRUE.equals(changeDropoffTimes) && Boolean.TRUE.equals(periodTomorrow);
    }
}
