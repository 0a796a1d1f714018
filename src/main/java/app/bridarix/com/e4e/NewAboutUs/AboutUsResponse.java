/*
 * Maps one branch object from the server onto its name, about-us list, contact details and gallery
 * list. Each getter returns Gson's value unchanged, or null when the key is missing.
 */
package app.bridarix.com.e4e.NewAboutUs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One branch of the school as the server sends it: its name, about-us entries, contact details
 * and gallery.
 */
public class AboutUsResponse {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("aboutUsList")
    @Expose
    private List<AboutUs> aboutUsList;
    /**
     * A single nested object rather than a list, so each branch has one ContactUs.
     */
    @SerializedName("contactUs")
    @Expose
    private ContactUs contactUs;
    @SerializedName("galleryList")
    @Expose
    private List<GalleryImage> galleryList;

    public String getName() {
        return name;
    }

    public List<AboutUs> getAboutUsList() {
        return aboutUsList;
    }

    public ContactUs getContactUs() {
        return contactUs;
    }

    public List<GalleryImage> getGalleryList() {
        return galleryList;
    }
}
