/*
 * Carries one commute record and its list of changes, read from JSON by Gson and also passed
 * between Android components as a Parcelable. The parcel constructor and writeToParcel form a
 * pair: the constructor reads exactly the values writeToParcel writes, in the same order, and
 * CREATOR is how Android reaches that constructor. Nullable numbers and Booleans travel as a
 * marker byte so null survives the trip.
 */
package app.bridarix.com.e4e.bus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CommuteRecord implements Parcelable, Serializable{

    @Expose
    @SerializedName(value = "id")
    private Integer id;

    @Expose
    @SerializedName(value = "period")
    private String period;

    @Expose
    @SerializedName(value = "creationDate")
    private String creationDate;

    @Expose
    @SerializedName(value = "byParent")
    private Boolean byParent;

    @Expose
    @SerializedName(value = "byUser")
    private Boolean byUser;

    @Expose
    @SerializedName(value = "active")
    private Boolean active;

    @Expose
    @SerializedName(value = "cancelledOn")
    private String cancelledOn;

    @Expose
    @SerializedName(value = "studentCommuteHistoryList")
    private ArrayList<CommuteChange> studentCommuteHistoryList;

    @Expose
    @SerializedName(value = "Deleted")
    private Boolean deleted;

    @Expose
    @SerializedName(value = "user")
    private Object user;

    /**
     * Reads fields in the exact order writeToParcel wrote them; adding or moving one field on
     * either side shifts every later read.
     */
    protected CommuteRecord(Parcel in) {
        // A 0 marker means null; any other byte means an int follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        period = in.readString();
        creationDate = in.readString();
        byte tmpByParent = in.readByte();
        // Decodes the three-state byte: 0 gives null, 1 gives true, and 2 gives false because 2 ==
        // 1 is false.
        byParent = tmpByParent == 0 ? null : tmpByParent == 1;
        byte tmpByUser = in.readByte();
        byUser = tmpByUser == 0 ? null : tmpByUser == 1;
        byte tmpActive = in.readByte();
        active = tmpActive == 0 ? null : tmpActive == 1;
        cancelledOn = in.readString();
        byte tmpDeleted = in.readByte();
        deleted = tmpDeleted == 0 ? null : tmpDeleted == 1;
    }

    public Integer getId() {
        return id;
    }

    public String getPeriod() {
        return period;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public Boolean getActive() {
        return active;
    }

    public String getCancelledOn() {
        return cancelledOn;
    }

    public ArrayList<CommuteChange> getStudentCommuteHistoryList() {
        return studentCommuteHistoryList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id writes only the 0 marker with no int after it, which is why the reader checks
        // the marker first.
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(id);
        }
        dest.writeString(period);
        dest.writeString(creationDate);
        // Encodes null as 0, true as 1 and false as 2; for example active=false writes 2, which
        // reads back as false.
        dest.writeByte((byte) (byParent == null ? 0 : byParent ? 1 : 2));
        dest.writeByte((byte) (byUser == null ? 0 : byUser ? 1 : 2));
        dest.writeByte((byte) (active == null ? 0 : active ? 1 : 2));
        dest.writeString(cancelledOn);
        dest.writeByte((byte) (deleted == null ? 0 : deleted ? 1 : 2));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild records from a parcel and to size arrays of them.
     */
    public static final Creator<CommuteRecord> CREATOR = new Creator<CommuteRecord>() {
        @Override
        public CommuteRecord createFromParcel(Parcel in) {
            return new CommuteRecord(in);
        }

        @Override
        public CommuteRecord[] newArray(int size) {
            return new CommuteRecord[size];
        }
    };
}
