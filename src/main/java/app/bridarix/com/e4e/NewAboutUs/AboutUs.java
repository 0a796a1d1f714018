/*
 * Holds one about-us entry's title and body as read from the "title" and "body" JSON keys; each
 * getter returns null when its key is absent.
 */
package app.bridarix.com.e4e.NewAboutUs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One about-us entry. Serializable because it travels inside a Branch parcel.
 */
public class AboutUs implements Serializable {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("body")
    @Expose
    private String body;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
