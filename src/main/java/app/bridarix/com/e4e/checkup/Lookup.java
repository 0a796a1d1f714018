package app.bridarix.com.e4e.checkup;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.bridarix.com.e4e.callback.Labeled;

import java.io.Serializable;

/**
 * A named list entry (an instruction, a question type), labeled by its name.
 */
public class Lookup implements Labeled, Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("accountId")
    @Expose
    private Integer accountId;
    @SerializedName("deleted")
    @Expose
    private boolean deleted;

    public Lookup(Integer id, String name, Integer accountId, boolean deleted) {
        this.id = id;
        this.name = name;
        this.accountId = accountId;
        this.deleted = deleted;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getLabel() {
        return name;
    }

    public static final Creator<Lookup> CREATOR = new Creator<Lookup>() {
        @Override
        public Lookup createFromParcel(Parcel in) {
            return (Lookup) in.readSerializable();
        }

        @Override
        public Lookup[] newArray(int size) {
            return new Lookup[size];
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
