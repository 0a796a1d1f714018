/*
 * Holds a branch's address, website and lists of phones, emails and social links as read from
 * JSON. Every part is Serializable, so the whole object can be written into a Branch parcel.
 */
package app.bridarix.com.e4e.NewAboutUs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A branch's contact details. Serializable because it travels inside a Branch parcel.
 */
public class ContactUs implements Serializable {

    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("website")
    @Expose
    private String website;
    @SerializedName("phones")
    @Expose
    private List<Phone> phones;
    @SerializedName("emails")
    @Expose
    private List<Email> emails;
    @SerializedName("socialList")
    @Expose
    private List<SocialLink> socialList;

    public String getAddress() {
        return address;
    }

    public String getWebsite() {
        return website;
    }

    public List<Phone> getPhones() {
        return phones;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public List<SocialLink> getSocialList() {
        return socialList;
    }

    /**
     * Each phone arrives as an object with a "phone" key rather than as a bare string, so the list
     * maps from entries shaped like {"phone": "..."}.
     */
    public static class Phone implements Serializable {

        @SerializedName("phone")
        @Expose
        private String phone;

        public String getPhone() {
            return phone;
        }
    }

    /**
     * Wraps one address under the "email" key, in the same way Phone wraps a number.
     */
    public static class Email implements Serializable {

        @SerializedName("email")
        @Expose
        private String email;

        public String getEmail() {
            return email;
        }
    }
}
