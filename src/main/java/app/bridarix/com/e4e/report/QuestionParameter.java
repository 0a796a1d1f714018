/*
 * Wraps the single value string of one report question parameter, read from the JSON key value.
 */
package app.bridarix.com.e4e.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuestionParameter {

    @SerializedName("value")
    @Expose
    private String value;

    public String getValue() {
        return value;
    }
}
