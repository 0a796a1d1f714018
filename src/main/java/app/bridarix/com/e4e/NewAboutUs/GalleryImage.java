/*
 * Carries one gallery image URL read from the "imgUrl" key. Its parcel holds only that string,
 * which writeToParcel writes and the Parcel constructor reads back, so a list of images can pass
 * between screens.
 */
package app.bridarix.com.e4e.NewAboutUs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One gallery image of a branch, passed to the gallery and full-screen screens as a Parcelable.
 */
public class GalleryImage implements Parcelable {

    @SerializedName("imgUrl")
    @Expose
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * This public no-argument constructor lets code and Gson create an image whose URL starts as
     * null.
     */
    public GalleryImage() {
    }

    protected GalleryImage(Parcel in) {
        imgUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalleryImage> CREATOR = new Creator<GalleryImage>() {
        @Override
        public GalleryImage createFromParcel(Parcel in) {
            return new GalleryImage(in);
        }

        @Override
        public GalleryImage[] newArray(int size) {
            return new GalleryImage[size];
        }
    };
}
