/*
 * Gson reads only the "id" key. As an Integer it is null when missing, so compare ids with equals
 * rather than ==.
 */
package app.bridarix.com.e4e.student;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An app feature enabled for a student, known only by its id.
 */
public class Feature {

    @SerializedName("id")
    @Expose
    private Integer id;

    public Integer getId() {
        return id;
    }
}
