/*
 * Supplies one ContactUsPagerFragment page per Branch in the given list, titled with that branch's
 * name. Page count, titles and fragments all index the same list, which is held by reference and
 * not copied.
 */
package app.bridarix.com.e4e.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.fragments.ContactUsPagerFragment;

import java.util.List;

public class ContactUsPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private List<Branch> contactUsList;

    public ContactUsPagerAdapter(android.support.v4.app.FragmentManager fm, List<Branch> contactUsList) {
        super(fm);
        this.contactUsList = contactUsList;
    }

    // Fragment for the page at the given position
    @Override
    public Fragment getItem(int position) {
        // Each call builds a fresh fragment that carries both the page index and its Branch.
        return ContactUsPagerFragment.newInstance(position, contactUsList.get(position));
    }

    // Page title
    @Override
    public CharSequence getPageTitle(int position) {
        return contactUsList.get(position).getBranchName();
    }

    // Page count
    @Override
    public int getCount() {
        return contactUsList.size();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Saved page state is ignored.
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
