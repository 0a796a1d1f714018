/*
 * Holds the login details and group for one web service as Gson reads them from JSON, and also
 * passes them between Android components as a Parcelable. writeToParcel and the parcel constructor
 * must move the same fields in the same order: two nullable ints, four strings, then one
 * three-state Boolean. CREATOR hands Android that constructor. account_ID and deleted are written
 * and read but have no getters.
 */
package app.bridarix.com.e4e.bus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceAccount implements Parcelable, Serializable{

    @Expose
    @SerializedName(value = "id")
    private Integer id;

    @Expose
    @SerializedName(value = "account_ID")
    private Integer account_ID;

    @Expose
    @SerializedName(value = "username")
    private String username;

    @Expose
    @SerializedName(value = "password")
    private String password;

    @Expose
    @SerializedName(value = "webServiceName")
    private String webServiceName;

    @Expose
    @SerializedName(value = "groupName")
    private String groupName;

    @Expose
    @SerializedName(value = "deleted")
    private Boolean deleted;

    /**
     * Read order must mirror writeToParcel, or each later string lands in the wrong field.
     */
    protected ServiceAccount(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        // account_ID has its own marker byte, so id and account_ID can be null independently of
        // each other.
        if (in.readByte() == 0) {
            account_ID = null;
        } else {
            account_ID = in.readInt();
        }
        username = in.readString();
        password = in.readString();
        webServiceName = in.readString();
        groupName = in.readString();
        byte tmpDeleted = in.readByte();
        // 0 gives null, 1 gives true, and 2 gives false.
        deleted = tmpDeleted == 0 ? null : tmpDeleted == 1;
    }

    public Integer getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getWebServiceName() {
        return webServiceName;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(id);
        }
        // A non-null account_ID writes marker 1 and then the int, so a value of 7 takes a byte
        // plus four bytes.
        if (account_ID == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(account_ID);
        }
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(webServiceName);
        dest.writeString(groupName);
        // Three states fit one byte: null as 0, true as 1, false as 2.
        dest.writeByte((byte) (deleted == null ? 0 : deleted ? 1 : 2));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls createFromParcel to rebuild one account and newArray to allocate arrays of
     * them.
     */
    public static final Creator<ServiceAccount> CREATOR = new Creator<ServiceAccount>() {
        @Override
        public ServiceAccount createFromParcel(Parcel in) {
            return new ServiceAccount(in);
        }

        @Override
        public ServiceAccount[] newArray(int size) {
            return new ServiceAccount[size];
        }
    };
}
