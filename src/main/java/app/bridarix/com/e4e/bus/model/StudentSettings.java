/*
 * Gathers a student's bus setup from JSON through Gson: the account's change rules, default and
 * current pickup and drop-off buses, and a list of service accounts. Any part absent from the JSON
 * stays null, so callers check each getter's result.
 */
package app.bridarix.com.e4e.bus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class StudentSettings implements Serializable{

    /**
     * The JSON key location_listenerList fills a list of ServiceAccount entries.
     */
    @Expose
    @SerializedName(value = "location_listenerList")
    private ArrayList<ServiceAccount> location_listenerList;

    @Expose
    @SerializedName(value = "accountBusConfiguration")
    private BusAccountSettings accountBusConfiguration;

    /**
     * Default and current buses come from separate keys, so the default and current bus for a tour
     * can differ.
     */
    @Expose
    @SerializedName(value = "defaultPickup")
    private Bus defaultPickup;

    @Expose
    @SerializedName(value = "defaultDropoff")
    private Bus defaultDropoff;

    @Expose
    @SerializedName(value = "pickupBus")
    private Bus pickupBus;

    @Expose
    @SerializedName(value = "dropOffBus")
    private Bus dropOffBus;

    public BusAccountSettings getAccountBusConfiguration() {
        return accountBusConfiguration;
    }

    public Bus getDefaultPickup() {
        return defaultPickup;
    }

    public Bus getDefaultDropoff() {
        return defaultDropoff;
    }

    public Bus getPickupBus() {
        return pickupBus;
    }

    public Bus getDropOffBus() {
        return dropOffBus;
    }

    public ArrayList<ServiceAccount> getLocationListenerList() {
        return location_listenerList;
    }
}
