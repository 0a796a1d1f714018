package app.bridarix.com.e4e.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.fragments.ContactUsPagerFragment;

import java.util.List;

public class ContactUsPagerAdapter extends android.support.v4.app.q {
    private List<Branch> contactUsList;

    /**
     * contactUsList is stored by reference, not copied, and must be non-null; pages, titles and
     * the count all read it directly.
     */
    public ContactUsPagerAdapter(android.support.v4.app.k fm, List<Branch> contactUsList) {
        super(fm);
        this.contactUsList = contactUsList;
    }

    // Fragment for the page at the given position
    @Override
    public Fragment a(int position) {
        // Each page gets its index and its Branch, so position must be below contactUsList.size().
        return ContactUsPagerFragment.newInstance(position, contactUsList.get(position));
    }

    // Page title
    @Override
    public CharSequence c(int position) {
        return contactUsList.get(position).getBranchName();
    }

    // Page count
    @Override
    public int b() {
        return contactUsList.size();
    }

    /**
     * super is never called here, which is what drops the state.
     */
    @Override
    public void a(Parcelable state, ClassLoader loader) {
        // Saved page state is ignored.
    }

    /**
     * Does exactly what super does.
     */
    @Override
    public void a(ViewGroup container, int position, Object object) {
        super.a(container, position, object);
    }
}
