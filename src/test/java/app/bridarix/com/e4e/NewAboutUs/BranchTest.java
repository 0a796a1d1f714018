/*
 * Checks that a Branch built from a Gson-parsed AboutUsResponse keeps its name, contact, gallery
 * and about-us entries after a trip through a Bundle written to a Parcel and read back. build
 * copies the four response fields into Branch.Builder, and throughBundle does the round trip under
 * the key branch_item.
 */
package app.bridarix.com.e4e.NewAboutUs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BranchTest {

    private static Branch build(AboutUsResponse f) {
        return new Branch.Builder()
                .withBranchName(f.getName())
                .withContact(f.getContactUs())
                .withImages(f.getGalleryList())
                .withAboutUsList(f.getAboutUsList())
                .build();
    }

    private static Branch throughBundle(Branch branch) {
        Bundle b = new Bundle();
        b.putParcelable("branch_item", branch);
        Parcel parcel = Parcel.obtain();
        b.writeToParcel(parcel, 0);
        // Rewinds the parcel, which would otherwise be read from the end of the written data.
        parcel.setDataPosition(0);
        // Branch's class loader lets the bundle find the parcelable classes when the entry is read
        // back.
        Bundle read = parcel.readBundle(Branch.class.getClassLoader());
        parcel.recycle();
        return read.getParcelable("branch_item");
    }

    @Test
    public void serverBranchReachesTheContactAndGalleryPages() {
        AboutUsResponse response = new Gson().fromJson("{\"name\":\"Main\","
                + "\"aboutUsList\":[{\"title\":\"Vision\",\"body\":\"Learn\"}],"
                + "\"contactUs\":{\"address\":\"Main St 1\",\"phones\":[{\"phone\":\"111\"}],"
                + "\"socialList\":[{\"socialTitle\":\"facebook\",\"socialLink\":\"http://fb\"}]},"
                + "\"galleryList\":[{\"imgUrl\":\"http://img/1.jpg\"}]}", AboutUsResponse.class);

        Branch copy = throughBundle(build(response));

        assertEquals("Main", copy.getBranchName());
        assertEquals("111", copy.getContact().getPhones().get(0).getPhone());
        assertEquals("http://fb", copy.getContact().getSocialList().get(0).getSocialLink());
        assertEquals("http://img/1.jpg", copy.getImages().get(0).getImgUrl());
        assertEquals("Learn", copy.getAboutUsList().get(0).getBody());
    }

    @Test
    public void branchWithoutListsKeepsThemNullSoTheGalleryShowsItsError() {
        // The JSON holds only a name, so Gson leaves the lists and contact null, and the round
        // trip must keep them null rather than empty.
        Branch copy = throughBundle(build(new Gson().fromJson("{\"name\":\"Empty\"}", AboutUsResponse.class)));

        assertNull(copy.getImages());
        assertNull(copy.getAboutUsList());
        assertNull(copy.getContact());
    }
}
