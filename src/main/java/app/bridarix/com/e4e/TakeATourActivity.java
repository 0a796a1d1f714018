/*
 * Presents a tour screen whose navigation drawer switches among About Us, Contact Us and Gallery
 * fragments in one container. onCreate builds the drawer from three items with identifiers 1 to 3,
 * marks item 1 as selected and puts an AboutUsFragment in place. currentTabId records the shown
 * item, so picking the current item again creates nothing. The drawer's state is saved into the
 * instance bundle and passed back to the builder on recreation.
 */
package app.bridarix.com.e4e;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import app.bridarix.com.e4e.NewAboutUs.GalleryMainFragment;
import app.bridarix.com.e4e.fragments.AboutUsFragment;
import app.bridarix.com.e4e.fragments.ContactUsFragment;
import app.bridarix.com.e4e.utils.LangUtils;

import com.bridarix.roboto.R;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class TakeATourActivity extends AppCompatActivity {

    private Drawer drawer = null;
    /**
     * Starts at 1 to match the AboutUsFragment that onCreate installs. It is not saved, so after
     * recreation it returns to 1 along with that fragment.
     */
    private int currentTabId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_a_tour);


        LangUtils.applyLanguage(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title is cleared here and set to the About Us string once the drawer and first
        // fragment are in place.
        setTitle("");

        drawer =new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(true)
                .withActionBarDrawerToggleAnimated(true)
                .withSavedInstance(savedInstanceState)
                .addDrawerItems(

                        new PrimaryDrawerItem().withName(R.string.about_us).withIcon(R.drawable.test_ic_aboutus).withIconTintingEnabled(true).withIdentifier(1L),

                        new PrimaryDrawerItem().withName(R.string.contact_us).withIcon(R.drawable.test_ic_contactus).withIconTintingEnabled(true).withIdentifier(2L),
                        new PrimaryDrawerItem().withName(R.string.gallery).withIcon(R.drawable.test_ic_gallery).withIconTintingEnabled(true).withIdentifier(3L)

                ).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override

            public boolean onItemClick(View view, int i, IDrawerItem drawerItem) {

                if (drawerItem != null) {

                    Fragment f = null;

                    // Identifiers are compared with the values given to the three items above. Any
                    // other identifier leaves f null, and nothing is replaced.
                    if (drawerItem.getIdentifier() == 1) {

                        if (currentTabId != 1) {
                            currentTabId = 1;
                            f = new AboutUsFragment();
                            getSupportActionBar().setTitle(getResources().getString(R.string.about_us));
                        }
                    }

                    else
                    if (drawerItem.getIdentifier() == 2) {

                        if (currentTabId != 2) {
                            currentTabId = 2;
                            f = new ContactUsFragment();
                            getSupportActionBar().setTitle(getResources().getString(R.string.contact_us));
                        }
                    }
                    else

                    if (drawerItem.getIdentifier() == 3) {
                        if (currentTabId != 3) {
                            currentTabId = 3;
                            f = new GalleryMainFragment();
                            getSupportActionBar().setTitle(getResources().getString(R.string.gallery));
                        }

                    }

                    // f is non-null only when the chosen item differs from currentTabId. For
                    // example, tapping Contact Us twice replaces the fragment once.
                    if (f != null) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame_container, f);
                        transaction.commit();
                    }
                }


                // Returning false means the click is not reported as consumed, so the drawer's own
                // handling continues.
                return false;
            }
        })
                .build();

        // Marks About Us in the drawer. Because currentTabId is already 1, a click for item 1
        // would add no second fragment.
        drawer.setSelection(1L);
        AboutUsFragment aboutUsFragment = new AboutUsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, aboutUsFragment);
        transaction.commit();
        //setting up the title (heading)
        setTitle(getResources().getString(R.string.about_us));


    }



    // Resume the Activity
    @Override
    protected void onResume() {
        super.onResume();
    }

    // Start the Activity
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        outState = drawer.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    // Pause the Activity
    @Override
    protected void onPause() {
        super.onPause();
    }

    // Stop the Activity
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (drawer != null) {
            // Drops the reference so that onBackPressed and onSaveInstanceState skip the drawer
            // from here on.
            drawer = null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up navigation goes through onBackPressed, so an open drawer closes first instead
                // of leaving the screen.
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer; only when it is closed does the usual back action run.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }

    }
}
