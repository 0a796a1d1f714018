package app.bridarix.com.e4e.fragments;

import static app.bridarix.com.e4e.stubserver.TestSession.login;
import static app.bridarix.com.e4e.stubserver.TestSession.show;
import static app.bridarix.com.e4e.stubserver.TestSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import app.bridarix.com.e4e.config.AppConfig;

import com.bridarix.roboto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoodMenuMainFragmentTest {

    @Test
    public void weekMenuShowsItsPeriodAndFiveDayTabsEachListingItsMeals() throws Exception {
        login("sara.haddad@e4e.school", "sara-2018", 0);
        final View view = show(new FoodMenuMainFragment()).getView();
        waitFor(() -> view.findViewById(R.id.pager).getVisibility() == View.VISIBLE);
        assertEquals("From 16-12 To 20-12", ((TextView) view.findViewById(R.id.dateTextView)).getText().toString());

        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) view.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(5, tabStrip.getChildCount());
        assertEquals("Thursday", ((TextView) tabStrip.getChildAt(4)).getText().toString());

        tabStrip.getChildAt(1).performClick();
        waitFor(() -> true);
        ViewPager pager = view.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        RecyclerView meals = pager.getChildAt(1).findViewById(R.id.food_menu_pager);
        assertEquals(3, meals.getAdapter().getItemCount());
        assertEquals("Pasta with tomato sauce", ((TextView) meals.getChildAt(1).findViewById(R.id.DescriptionTV)).getText().toString());
        assertEquals("Lunch", ((TextView) meals.getChildAt(1).findViewById(R.id.titleTV)).getText().toString());
    }

    @Test
    public void noMenuShowsTheEmptyStateAndTryAgainReloads() throws Exception {
        login("mona.haddad@e4e.school", "mona-2018", 1);
        final View view = show(new FoodMenuMainFragment()).getView();
        waitFor(() -> view.findViewById(R.id.noFoodMenuRL).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.pager).getVisibility());

        // With no student selected there is no menu either.
        AppConfig.currentStudent = null;
        view.findViewById(R.id.tryAgain).performClick();
        waitFor(() -> view.findViewById(R.id.noFoodMenuRL).getVisibility() == View.VISIBLE);

        AppConfig.currentStudent = AppConfig.students.get(0);
        view.findViewById(R.id.tryAgain).performClick();
        waitFor(() -> view.findViewById(R.id.pager).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.noFoodMenuRL).getVisibility());
    }

    @Test
    public void dayPagesTheSystemBuildsAgainAfterARotationListTheirMeals() throws Exception {
        login("sara.haddad@e4e.school", "sara-2018", 0);
        final View view = show(new FoodMenuMainFragment()).getView();
        waitFor(() -> view.findViewById(R.id.pager).getVisibility() == View.VISIBLE);

        ((Activity) view.getContext()).recreate();
        waitFor(() -> true);
        Activity rotated = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        int pages = 0;
        for (Fragment page : ((FragmentActivity) rotated).getSupportFragmentManager().getFragments()) {
            if (page instanceof FoodMenuFragment) {
                assertEquals(3, ((RecyclerView) page.getView()).getAdapter().getItemCount());
                pages++;
            }
        }
        assertEquals(2, pages);
    }
}
