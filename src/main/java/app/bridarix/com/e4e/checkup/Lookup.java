/*
 * Holds a named entry with an id, name, account and deleted flag, and returns its name as the
 * Labeled label. Equality rests on id and name alone, so an entry from a fresh server list matches
 * one picked earlier even though they are different objects. Parceling writes the whole entry
 * through Java serialization.
 */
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

    /** Entries with the same id and name are the same entry, so a list finds a picked one again. */
    @Override
    public boolean equals(Object other) {
        // Both sides go through String.valueOf, so null ids or null names compare equal to each
        // other instead of throwing. accountId and deleted are ignored, and a subclass instance
        // such as a Medicine can equal a plain Lookup.
        return other instanceof Lookup && String.valueOf(id).equals(String.valueOf(((Lookup) other).id))
                && String.valueOf(name).equals(String.valueOf(((Lookup) other).name));
    }

    @Override
    public int hashCode() {
        // Hashing the name alone keeps equal entries in the same bucket, because equal entries
        // always share a name.
        return String.valueOf(name).hashCode();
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
