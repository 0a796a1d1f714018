/*
 * Carries one parameter label from the "label" key, or null when the key is absent. It is
 * Serializable so it survives inside a QuestionAnswer parcel.
 */
package app.bridarix.com.e4e.checkup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One labeled parameter of a question's answer.
 */
public class ReportAnswer implements Serializable {

    @SerializedName("label")
    @Expose
    private String label;

    public String getLabel() {
        return label;
    }
}
