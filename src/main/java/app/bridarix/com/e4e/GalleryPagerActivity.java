/*
 * Pages through a gallery of parcelable images, one fragment per page, with a circle indicator.
 * onCreate reads the "Gallery_images" list and the starting "Position" from the intent extras,
 * builds an ImageGalleryPagerAdapter on the support fragment manager and jumps to the start page.
 * Only then does it attach the indicator, so the pager already holds its pages. The up arrow
 * navigates to the declared parent activity.
 */
package app.bridarix.com.e4e;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import app.bridarix.com.e4e.adapters.ImageGalleryPagerAdapter;
import app.bridarix.com.e4e.utils.ToolbarUtils;
import app.bridarix.com.e4e.view.CircleIndicator;
import app.bridarix.com.e4e.view.ViewPagerCustomDuration;

import com.bridarix.roboto.R;

import java.util.ArrayList;

public class GalleryPagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallarypager);

        // ActionBar Title:
        ToolbarUtils.setupToolbarWithBackButton(GalleryPagerActivity.this, getResources().getString(R.string.gallery), false);


        // getExtras is used without a null check, so the launching intent must carry extras;
        // Position falls back to 0.
        Bundle extras = getIntent().getExtras();
        int currentItem = extras.getInt("Position", 0);
        ArrayList gallery = extras.getParcelableArrayList("Gallery_images");

        ViewPagerCustomDuration viewPager = (ViewPagerCustomDuration) findViewById(R.id.pager);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        ImageGalleryPagerAdapter adapter = new ImageGalleryPagerAdapter(getSupportFragmentManager(), gallery);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentItem);
        indicator.setViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
