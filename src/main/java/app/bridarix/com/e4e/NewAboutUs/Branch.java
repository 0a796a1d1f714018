/*
 * Collects one branch's name, contact, images and about-us entries, which are set only through
 * Builder or rebuilt from a Parcel. The parcel keeps a fixed field order: the name as a string,
 * the contact through Java serialization, the images as a typed list of GalleryImage and the
 * about-us entries as a generic list. The reading constructor and writeToParcel must therefore
 * change together.
 */
package app.bridarix.com.e4e.NewAboutUs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A branch page built from an AboutUsResponse through Builder, and passed to the contact and
 * gallery pages as a Parcelable. Null lists stay null after a parcel round trip.
 */
public class Branch implements Parcelable {

    private String branchName;
    private ContactUs contact;
    private List<GalleryImage> images;
    private List<AboutUs> aboutUsList;

    private Branch() {
    }

    @SuppressWarnings("unchecked")
    protected Branch(Parcel in) {
        branchName = in.readString();
        // ContactUs, Phone, Email and SocialLink are all Serializable, and Java serialization of
        // the contact needs every one of them to be.
        contact = (ContactUs) in.readSerializable();
        images = in.createTypedArrayList(GalleryImage.CREATOR);
        // The class loader lets the generic list find the AboutUs class when it reads each
        // serialized entry back.
        aboutUsList = in.readArrayList(AboutUs.class.getClassLoader());
    }

    public String getBranchName() {
        return branchName;
    }

    public ContactUs getContact() {
        return contact;
    }

    public List<GalleryImage> getImages() {
        return images;
    }

    public List<AboutUs> getAboutUsList() {
        return aboutUsList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as Branch(Parcel).
        dest.writeString(branchName);
        dest.writeSerializable(contact);
        dest.writeTypedList(images);
        dest.writeList(aboutUsList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Branch> CREATOR = new Creator<Branch>() {
        @Override
        public Branch createFromParcel(Parcel in) {
            return new Branch(in);
        }

        @Override
        public Branch[] newArray(int size) {
            return new Branch[size];
        }
    };

    public static class Builder {

        /**
         * Each Builder owns one Branch, and build returns that same instance every time, so a with
         * call made after build changes the Branch already handed out.
         */
        private final Branch branch = new Branch();

        public Builder withBranchName(String branchName) {
            branch.branchName = branchName;
            return this;
        }

        public Builder withContact(ContactUs contact) {
            branch.contact = contact;
            return this;
        }

        public Builder withImages(List<GalleryImage> images) {
            branch.images = images;
            return this;
        }

        public Builder withAboutUsList(List<AboutUs> aboutUsList) {
            branch.aboutUsList = aboutUsList;
            return this;
        }

        public Branch build() {
            return branch;
        }
    }
}
