/*
 * Serves one FoodMenuFragment per weekday tab from a FoodMenu's days list, with titles taken from
 * a supplied array. When the app language is "ar" the tab-to-day mapping is mirrored. The language
 * is checked again on every getItem call, so a language change affects only fragments built after
 * it.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import app.bridarix.com.e4e.fragments.FoodMenuFragment;
import app.bridarix.com.e4e.menu.FoodMenu;
import app.bridarix.com.e4e.utils.LangUtils;

public class TabsPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    /**
     * Indexed directly by tab position in getPageTitle.
     */
    private CharSequence[] tabTitles;
    private int numOfTabs;
    private FoodMenu dataSource;
    private Activity activity;

    /**
     * number is returned unchanged as the page count, so tabTitles needs at least that many titles and
     * the days list at least five entries.
     */
    public TabsPagerAdapter(android.support.v4.app.FragmentManager fm, CharSequence[] tabTitles, int number, FoodMenu dataSource, Activity activity) {
        super(fm);
        this.tabTitles = tabTitles;
        this.numOfTabs = number;
        this.dataSource = dataSource;
        this.activity = activity;
    }

    // In Arabic the days are taken in reverse order.
    @Override
    public Fragment getItem(int position) {

        // Position p maps to day p, or to day 4 - p in Arabic. Arabic tab 0 shows day 4 and tab 1
        // shows day 3, while tab 2 shows day 2 in both languages.
        if (position == 0) {
            if (LangUtils.getLanguage(activity).equals("ar"))
                return new FoodMenuFragment(dataSource.getFoodMenuDaysList().get(4));
            else
                return new FoodMenuFragment(dataSource.getFoodMenuDaysList().get(0));
        }

        else if (position == 1) {
            if (LangUtils.getLanguage(activity).equals("ar")) {
                return new FoodMenuFragment(dataSource.getFoodMenuDaysList().get(3));
            }
            else
                return new FoodMenuFragment(dataSource.getFoodMenuDaysList().get(1));
        }

        else if (position == 2) {
            if (LangUtils.getLanguage(activity).equals("ar")) {
                return new FoodMenuFragment(dataSource.getFoodMenuDaysList().get(2));
            }
            else
                return new FoodMenuFragment(dataSource.getFoodMenuDaysList().get(2));
            }

        else if (position == 3) {
            if (LangUtils.getLanguage(activity).equals("ar")) {
                return new FoodMenuFragment(dataSource.getFoodMenuDaysList().get(1));
                }
            else
                return new FoodMenuFragment(dataSource.getFoodMenuDaysList().get(3));
            }

        else {
            if (LangUtils.getLanguage(activity).equals("ar")) {
                return new FoodMenuFragment(dataSource.getFoodMenuDaysList().get(0));
                }
            else
                return new FoodMenuFragment(dataSource.getFoodMenuDaysList().get(4));
            }
        }


    // Page title
    @Override
    public CharSequence getPageTitle(int position) {
        // position must be below tabTitles.length.
        return tabTitles[position];
    }

    // Page count
    @Override
    public int getCount() {
        // Comes from the constructor, not from the length of tabTitles or of the days list.
        return numOfTabs;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Saved page state is ignored.
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Defers entirely to the base class, which removes the fragment and keeps its saved state.
        super.destroyItem(container, position, object);
    }
}
