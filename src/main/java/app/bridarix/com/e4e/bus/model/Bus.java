/*
 * Holds one bus as Gson reads it from JSON, each field bound to the key in its @SerializedName,
 * and is Serializable so it can sit inside the other Serializable bus models; only the id, bus
 * number, system id and owner have getters.
 */
package app.bridarix.com.e4e.bus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Bus implements Serializable {

    /**
     * Boxed types stay null when a key is missing from the JSON, so callers must check before
     * unboxing.
     */
    @Expose
    @SerializedName(value = "busNumber")
    private Integer busNumber;

    @Expose
    @SerializedName(value = "busOwner")
    private String busOwner;

    @Expose
    @SerializedName(value = "deleted")
    private Boolean deleted;

    @Expose
    @SerializedName(value = "id")
    private Integer id;

    @Expose
    @SerializedName(value = "plateNumber")
    private String plateNumber;

    @Expose
    @SerializedName(value = "systemId")
    private Integer systemId;

    public Integer getId() {
        return id;
    }

    public Integer getBusNumber() {
        return busNumber;
    }

    public Integer getSystemId() {
        return systemId;
    }

    public String getBusOwner() {
        return busOwner;
    }
}
