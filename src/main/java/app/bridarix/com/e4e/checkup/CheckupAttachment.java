/*
 * Describes one checkup attachment with an id, a type and a url read from JSON, and can be
 * parcelled or serialized. Its Labeled label is the type string. Its parcel format is a null
 * marker and an optional int for id, then the type and url strings in that order.
 */
package app.bridarix.com.e4e.checkup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.bridarix.com.e4e.callback.Labeled;

import java.io.Serializable;

public class CheckupAttachment implements Parcelable, Labeled, Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("url")
    @Expose
    private String url;

    public String getType() {
        return type;
    }

    public static final Creator<CheckupAttachment> CREATOR = new Creator<CheckupAttachment>() {
        @Override
        public CheckupAttachment createFromParcel(Parcel in) {
            return new CheckupAttachment(in);
        }

        @Override
        public CheckupAttachment[] newArray(int size) {
            return new CheckupAttachment[size];
        }
    };

    /**
     * A 0 marker leaves id null; otherwise the following int is the id. The reads must stay in the
     * same order as the writes in writeToParcel.
     */
    protected CheckupAttachment(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        type = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(type);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getLabel() {
        return getType();
    }
}
