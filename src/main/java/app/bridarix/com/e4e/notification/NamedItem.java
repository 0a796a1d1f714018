/*
 * A plain id and name pair filled by Gson. The id is a boxed Integer, so it is null when the reply
 * leaves it out, and neither field can change after parsing.
 */
package app.bridarix.com.e4e.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An id with a name, such as a notification tag, a school, a class or a stage.
 */
public class NamedItem {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
