/*
 * Holds one dated change to a student's pickup or drop-off bus, read by Gson from JSON and kept in
 * CommuteRecord's history list. Only the two changed flags are readable through getters.
 */
package app.bridarix.com.e4e.bus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommuteChange implements Serializable{

    @Expose
    @SerializedName(value = "id")
    private Integer id;

    @Expose
    @SerializedName(value = "dropOffBus")
    private Bus dropOffBus;

    @Expose
    @SerializedName(value = "date")
    private String date;

    @Expose
    @SerializedName(value = "deleted")
    private Boolean deleted;

    /**
     * Field names and JSON keys are spelled the same here, and the keys must match the incoming
     * JSON exactly to be filled.
     */
    @Expose
    @SerializedName(value = "permanant_PickupBus")
    private Boolean permanant_PickupBus;

    @Expose
    @SerializedName(value = "changedPickup")
    private Boolean changedPickup;

    @Expose
    @SerializedName(value = "permanant_dropoffBus")
    private Boolean permanant_dropoffBus;

    @Expose
    @SerializedName(value = "changedDropoff")
    private Boolean changedDropoff;

    @Expose
    @SerializedName(value = "pickupBus")
    private Bus pickupBus;

    @Expose
    @SerializedName(value = "notes")
    private String notes;

    /**
     * Returns null, not false, when the key was absent, so compare with Boolean.TRUE.equals before
     * branching.
     */
    public Boolean getChangedPickup() {
        return changedPickup;
    }

    public Boolean getChangedDropoff() {
        return changedDropoff;
    }
}
