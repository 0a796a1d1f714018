/*
 * Gson fills the stage as a NamedItem, the section as plain text and the features as Feature ids.
 * Nothing initializes the list, so a missing key leaves it null rather than empty.
 */
package app.bridarix.com.e4e.student;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.bridarix.com.e4e.notification.NamedItem;

/**
 * A student's current stage and section, and the app features enabled for them. A null or empty
 * feature list means the build's own feature switches apply.
 */
public class Enrollment {

    @SerializedName("stage")
    @Expose
    private NamedItem stage;
    @SerializedName("section")
    @Expose
    private String section;
    @SerializedName("features")
    @Expose
    private List<Feature> features;

    public NamedItem getStage() {
        return stage;
    }

    public String getSection() {
        return section;
    }

    public List<Feature> getFeatures() {
        return features;
    }
}
