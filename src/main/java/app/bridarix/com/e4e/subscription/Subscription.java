/*
 * Holds a subscription plan read from JSON and passes it between Android components as a Parcel.
 * writeToParcel and the protected constructor form a matched pair: eleven fields are written and
 * read in one fixed order. The boxed Long and Boolean fields go through writeValue and readValue
 * so that null survives the round trip. A public no-argument constructor lets callers build an
 * instance and fill it through the setters.
 */
package app.bridarix.com.e4e.subscription;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Subscription implements Parcelable {

    @SerializedName("accountId")
    private Long accountId;
    @SerializedName("activationDate")
    private String activationDate;
    @SerializedName("creationDate")
    private String creationDate;
    @SerializedName("deleted")
    private Boolean deleted;
    @SerializedName("description")
    private String description;
    @SerializedName("id")
    private Long id;
    @SerializedName("index")
    private Long index;
    @SerializedName("name")
    private String name;
    @SerializedName("period")
    private Long period;
    @SerializedName("periodActive")
    private Boolean periodActive;

    /**
     * The field keeps the JSON key's spelling comentsActive, and getComentsActive returns null
     * when the key is absent.
     */
    @SerializedName("comentsActive")
    private Boolean comentsActive;

    public void setDescription(String description) {
        this.description = description;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long period) {
        this.period = period;
    }


    public Boolean getComentsActive() {
        return comentsActive;
    }

    /**
     * Android looks up this public static field by name to rebuild Subscription objects and
     * arrays; each object goes through the protected parcel constructor.
     */
    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before each boxed value, so a null Long or Boolean is
        // stored as a null tag rather than failing on unboxing the way writeLong would.
        dest.writeValue(this.accountId);
        dest.writeString(this.activationDate);
        dest.writeString(this.creationDate);
        dest.writeValue(this.deleted);
        dest.writeString(this.description);
        dest.writeValue(this.id);
        dest.writeValue(this.index);
        dest.writeString(this.name);
        dest.writeValue(this.period);
        dest.writeValue(this.periodActive);
        dest.writeValue(this.comentsActive);
    }

    /**
     * Needed because the only other constructor is protected and takes a Parcel; Gson also uses a
     * no-argument constructor when one exists to create the instance before it sets the fields.
     */
    public Subscription() {
    }

    /**
     * Reads the eleven values in the order writeToParcel wrote them, and adding or removing a
     * field on one side only shifts every later read. For example, dropping the activationDate
     * read would put the activation date string into creationDate.
     */
    protected Subscription(Parcel in) {
        // readValue returns an Object, so each result is cast back to its field type; a null tag
        // gives null, which the boxed fields can hold.
        this.accountId = (Long) in.readValue(Long.class.getClassLoader());
        this.activationDate = in.readString();
        this.creationDate = in.readString();
        this.deleted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.description = in.readString();
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.index = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.period = (Long) in.readValue(Long.class.getClassLoader());
        this.periodActive = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.comentsActive = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }
}
