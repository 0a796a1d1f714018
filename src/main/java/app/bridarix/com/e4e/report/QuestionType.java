/*
 * Holds a question type whose getName returns the title read from JSON; the class has no other
 * data.
 */
package app.bridarix.com.e4e.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuestionType {

    @SerializedName("title")
    @Expose
    private String title;

    public String getName() {
        return title;
    }
}
