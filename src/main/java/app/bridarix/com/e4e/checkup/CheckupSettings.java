/*
 * Carries checkup settings for an account and branch, read from JSON: tab names, a medication
 * reminder time and a health policy link. It is Serializable so it can be passed whole.
 */
package app.bridarix.com.e4e.checkup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckupSettings implements Serializable {

    @SerializedName("accountId")
    @Expose
    private Integer accountId;
    @SerializedName("branchId")
    @Expose
    private Integer branchId;
    @SerializedName("checkupTapName")
    @Expose
    private String checkupTapName;
    @SerializedName("deleted")
    @Expose
    private boolean deleted;
    @SerializedName("healthPolicyURL")
    @Expose
    private String healthPolicyURL;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("incidentTapName")
    @Expose
    private String incidentTapName;
    @SerializedName("medicationReminderTime")
    @Expose
    private String medicationReminderTime;
    @SerializedName("medicationsTapName")
    @Expose
    private String medicationsTapName;

    /**
     * The getter spells it Url while the field and the JSON key use URL. This is the only value
     * the class exposes.
     */
    public String getHealthPolicyUrl() {
        return healthPolicyURL;
    }
}
