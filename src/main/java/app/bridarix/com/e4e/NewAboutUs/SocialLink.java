/*
 * Pairs a social network title from "socialTitle" with its link from "socialLink". It is
 * Serializable so it can sit in ContactUs's list inside a Branch parcel.
 */
package app.bridarix.com.e4e.NewAboutUs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A social page of a branch; the title names the network ("facebook", "instagram", "youtube").
 */
public class SocialLink implements Serializable {

    @SerializedName("socialTitle")
    @Expose
    private String socialTitle;
    @SerializedName("socialLink")
    @Expose
    private String socialLink;

    public String getSocialTitle() {
        return socialTitle;
    }

    public String getSocialLink() {
        return socialLink;
    }
}
