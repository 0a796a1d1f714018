/*
 * Holds one question, its answer text, its type entry and a list of labeled parameters as read
 * from JSON. Parceling writes the whole object through Java serialization and CREATOR casts it
 * back, which works because Lookup and ReportAnswer are Serializable too.
 */
package app.bridarix.com.e4e.checkup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A question of a checkup or incident report with its answer. The question type's name picks how
 * the answer is shown.
 */
public class QuestionAnswer implements Parcelable, Serializable {

    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("answer")
    @Expose
    private String answer;
    /**
     * The type is a Lookup, so its getName gives the type name, and two types with the same id and
     * name compare equal.
     */
    @SerializedName("questionType")
    @Expose
    private Lookup questionType;
    /**
     * This list is null when the key is missing, and each entry carries only a label.
     */
    @SerializedName("parametersList")
    @Expose
    private ArrayList<ReportAnswer> parametersList;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public Lookup getQuestionType() {
        return questionType;
    }

    public ArrayList<ReportAnswer> getParametersList() {
        return parametersList;
    }

    public static final Creator<QuestionAnswer> CREATOR = new Creator<QuestionAnswer>() {
        @Override
        public QuestionAnswer createFromParcel(Parcel in) {
            return (QuestionAnswer) in.readSerializable();
        }

        @Override
        public QuestionAnswer[] newArray(int size) {
            return new QuestionAnswer[size];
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
