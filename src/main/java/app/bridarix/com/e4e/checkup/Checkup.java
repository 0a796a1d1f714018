/*
 * Holds one checkup as Gson maps it from JSON, and can be passed between Android components as a
 * Parcel or by Java serialization. Parcel support is a matched pair: the protected constructor
 * reads fields in exactly the order writeToParcel writes them, and a one-byte null marker comes
 * before each nullable Integer. Each instance can also serve as a Comparator that orders checkups
 * by the calendar day taken from the checkupDate string, so any Checkup can be handed to a sort
 * call.
 */
package app.bridarix.com.e4e.checkup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class Checkup implements Parcelable, Serializable, Comparator<Checkup> {

    @SerializedName("requestCheckup")
    @Expose
    private CheckupRecord requestCheckup;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("accountId")
    @Expose
    private Integer accountId;
    @SerializedName("branchId")
    @Expose
    private Integer branchId;
    @SerializedName("classId")
    @Expose
    private Integer classId;
    /**
     * The JSON key is checkupTemplate while the field is checkupTemplateId; Gson matches on the
     * annotation value, not the field name.
     */
    @SerializedName("checkupTemplate")
    @Expose
    private Integer checkupTemplateId;
    @SerializedName("medicalRecordId")
    @Expose
    private Integer medicalRecordId;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Expected as a dash-separated day-month-year date, optionally followed by a space and more
     * text; compareByDate relies on that layout.
     */
    @SerializedName("checkupDate")
    @Expose
    private String checkupDate;
    @SerializedName("deleted")
    @Expose
    private Boolean deleted;
    /**
     * Stays null when the JSON omits it. A null list comes back as null after a parcel round trip,
     * because writeTypedList and createTypedArrayList both handle the null case.
     */
    @SerializedName("checkupQuestionAnswerList")
    @Expose
    private ArrayList<QuestionAnswer> checkupQuestionAnswerList;

    public ArrayList<QuestionAnswer> getCheckupQuestionAnswerList() {
        return checkupQuestionAnswerList;
    }

    public void setQuestionAnswerList(ArrayList<QuestionAnswer> checkupQuestionAnswerList) {
        this.checkupQuestionAnswerList = checkupQuestionAnswerList;
    }

    public String getCheckupDate() {
        return checkupDate;
    }

    /**
     * Assigns medicalRecordId despite the setter's name, which is the same value
     * getMedicalRecordId returns.
     */
    public void setRecordId(Integer medicalRecordId) {
        this.medicalRecordId = medicalRecordId;
    }

    public Integer getMedicalRecordId() {
        return medicalRecordId;
    }

    public String getTitle() {
        return title;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Android looks up this public static field by name to rebuild Checkup objects and arrays from
     * a Parcel; each object goes through the protected parcel constructor.
     */
    public static final Creator<Checkup> CREATOR = new Creator<Checkup>() {
        @Override
        public Checkup createFromParcel(Parcel in) {
            return new Checkup(in);
        }

        @Override
        public Checkup[] newArray(int size) {
            return new Checkup[size];
        }
    };

    // Compares the day part of the "d-m-y ..." checkup dates
    public int compareByDate(Checkup checkup1, Checkup checkup2) {
        // For "15-03-2020 10:00", the text before the first space is "15-03-2020", and its parts
        // give CalendarDay.from(2020, 3, 15), since Integer.valueOf drops the leading zero. A null
        // date, a part that is not a number, or fewer than three dash-separated parts throws
        // instead of comparing.
        CalendarDay startDate1 = CalendarDay.from(Integer.valueOf(checkup1.getCheckupDate().split(" ")[0].split("-")[2]),
                Integer.valueOf(checkup1.getCheckupDate().split(" ")[0].split("-")[1]),
                Integer.valueOf(checkup1.getCheckupDate().split(" ")[0].split("-")[0]));
        CalendarDay startDate2 = CalendarDay.from(Integer.valueOf(checkup2.getCheckupDate().split(" ")[0].split("-")[2]),
                Integer.valueOf(checkup2.getCheckupDate().split(" ")[0].split("-")[1]),
                Integer.valueOf(checkup2.getCheckupDate().split(" ")[0].split("-")[0]));
        // Only the day is compared, so two checkups on the same date at different times return 0.
        if (startDate1.isBefore(startDate2))
            return -1;
        else if (startDate1.isAfter(startDate2))
            return 1;
        return 0;
    }

    @Override
    public int compare(Checkup o1, Checkup o2) {
        // Delegates to compareByDate, so sorting with a Checkup as the comparator puts the
        // earliest day first.
        return compareByDate(o1, o2);
    }

    @Override
    public Comparator<Checkup> reversed() {
        return null;
    }

    /**
     * Reads six marker-plus-int pairs, then two strings, the deleted byte and the answer list,
     * which is the same order writeToParcel uses. Changing one side without the other misaligns
     * every later field.
     */
    protected Checkup(Parcel in) {
        // A 0 marker means the Integer was null and no int follows; any other byte means the next
        // int is the value.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        if (in.readByte() == 0) {
            accountId = null;
        } else {
            accountId = in.readInt();
        }
        if (in.readByte() == 0) {
            branchId = null;
        } else {
            branchId = in.readInt();
        }
        if (in.readByte() == 0) {
            classId = null;
        } else {
            classId = in.readInt();
        }
        if (in.readByte() == 0) {
            checkupTemplateId = null;
        } else {
            checkupTemplateId = in.readInt();
        }
        if (in.readByte() == 0) {
            medicalRecordId = null;
        } else {
            medicalRecordId = in.readInt();
        }
        title = in.readString();
        checkupDate = in.readString();
        // 0 = null, 1 = true, anything else = false
        byte tmpDeleted = in.readByte();
        deleted = tmpDeleted == 0 ? null : tmpDeleted == 1;
        checkupQuestionAnswerList = in.createTypedArrayList(QuestionAnswer.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nullable Integer is written as marker 1 followed by the int, or as marker 0 alone,
        // because writeInt cannot carry null.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        if (accountId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(accountId);
        }
        if (branchId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(branchId);
        }
        if (classId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(classId);
        }
        if (checkupTemplateId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(checkupTemplateId);
        }
        if (medicalRecordId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(medicalRecordId);
        }
        dest.writeString(title);
        dest.writeString(checkupDate);
        // Encodes deleted as 0 for null, 1 for true and 2 for false; the constructor decodes it
        // back the same way.
        dest.writeByte((byte) (deleted == null ? 0 : deleted ? 1 : 2));
        // requestCheckup is not written here, so it is null after a parcel round trip and only
        // travels through JSON or Java serialization.
        dest.writeTypedList(checkupQuestionAnswerList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
